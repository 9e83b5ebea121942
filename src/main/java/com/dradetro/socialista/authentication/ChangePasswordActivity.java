/*
 * Lets a signed-in user change their password in two stages, first on the backend and then in
 * Firebase Auth. Edits and the keyboard Done action call checkValidation in lenient or strict mode
 * to enable or grey out the change button. A click that passes strict validation swaps the button
 * for a progress bar and calls changePassword, which posts both hashed passwords with the stored
 * user id. handleChangePasswordResponse then calls updatePassword on a "yes" reply, and
 * updatePassword reauthenticates the Firebase user and sets the new password. The fields
 * oldpassword and newpassword are refreshed on every checkValidation call and read later by these
 * asynchronous steps.
 */
package com.dradetro.socialista.authentication;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.helper.OnItemClick;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    EditText mEtOldPass,mEtNewPass,mEtConfirmPass;
    LinearLayout mIvBtnBack,mLinProgressBar;
    TextView mTvTitle;
    Button mBtnChangePass;
    /**
     * Plain-text copies of the field contents, overwritten by each checkValidation call.
     * changePassword hashes them for the request, while updatePassword hands them to Firebase as
     * they are, so they hold whatever the fields contained at the last validation.
     */
    private String oldpassword,newpassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mTvTitle = (TextView)findViewById(R.id.tvTitle);
        mBtnChangePass = (Button)findViewById(R.id.change_btn);
        mEtOldPass = (EditText)findViewById(R.id.currentPassword);
        mEtNewPass = (EditText)findViewById(R.id.newPassword);
        mEtConfirmPass = (EditText)findViewById(R.id.confirmPassword);
        mIvBtnBack = (LinearLayout)findViewById(R.id.linBack);
        mLinProgressBar = (LinearLayout)findViewById(R.id.linProgressBar);
        // The orientation lock depends on the portrait_only resource flag, so each device
        // configuration can decide whether rotation is allowed.
        boolean portrait = getResources().getBoolean(R.bool.portrait_only);
        if (portrait) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        mTvTitle.setText(getString(R.string.change_password));
        mIvBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        mBtnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strict mode (false) runs the length, format and match checks and may show a
                // dialog. The button and progress bar are swapped only when it passes, and the
                // request callback swaps them back.
                if(checkValidation(false)){
                    mBtnChangePass.setVisibility(View.GONE);
                    mLinProgressBar.setVisibility(View.VISIBLE);
                    changePassword();
                }
            }
        });
        //Text Change Listener
        addTextChangedListener(mEtOldPass);
        addTextChangedListener(mEtConfirmPass);
        addTextChangedListener(mEtNewPass);
        //Editor action Listener
        setEditorOption(mEtNewPass);
        setEditorOption(mEtOldPass);
        setEditorOption(mEtConfirmPass);
    }

    /**
     * On the keyboard Done action, runs strict validation, which may show an error dialog, and
     * enables or greys out the button to match. It returns false so the event is not consumed and
     * the default Done handling still runs.
     */
    private void setEditorOption(EditText edittext){
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ) {
                    if (checkValidation(false)) {
                        mBtnChangePass.setEnabled(true);
                        mBtnChangePass.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this, R.drawable.button_theme));
                    }else{
                        mBtnChangePass.setEnabled(false);
                        mBtnChangePass.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this, R.drawable.disable_button_theme));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Lenient mode (true) only checks for empty fields, so typing never pops up dialogs.
     */
    private void addTextChangedListener(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (checkValidation(true)) {
                    mBtnChangePass.setEnabled(true);
                    mBtnChangePass.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this, R.drawable.button_theme));
                }else{
                    mBtnChangePass.setEnabled(false);
                    mBtnChangePass.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this, R.drawable.disable_button_theme));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Returns true when the form is acceptable. The else-if chain stops at the first failing
     * check, so one call shows at most one dialog. For example, old "abc", new "secret1" and
     * confirm "secret2" pass in lenient mode and enable the button. In strict mode, assuming both
     * pass Utils.isPasswordValid, the same input reaches the last branch, shows same_password and
     * returns false.
     */
    private boolean checkValidation(boolean isTextChanged) {
        boolean isInvalid = false;
        oldpassword = mEtOldPass.getText().toString();
        newpassword = mEtNewPass.getText().toString();
        String confirmPassword = mEtConfirmPass.getText().toString();
        // An empty old password marks the form invalid but does not stop the chain, so the new and
        // confirm checks below still run and may still show a dialog.
        if (oldpassword.equals("")) {
            isInvalid = true;
        }
        // In strict mode a new password shorter than 7 characters fails here silently, with no
        // dialog, before the format check is reached.
        if (newpassword.equals("") || (!isTextChanged && newpassword.length() < 7)) {
            isInvalid = true;
        } else if ((!isTextChanged && !Utils.isPasswordValid(newpassword))) {
            DialogAlert.show_dialog_ok(ChangePasswordActivity.this, getResources().getString(R.string.new_valid_pass), new OnItemClick() {
                @Override
                public void OnItemClickListener(int position) {
                }
            });
            isInvalid = true;
        } else if (confirmPassword.equals("")) {
            isInvalid = true;
        } else if (!isTextChanged && !Utils.isPasswordValid(confirmPassword)) {
            DialogAlert.show_dialog_ok(ChangePasswordActivity.this, getResources().getString(R.string.con_valid_pass), new OnItemClick() {
                @Override
                public void OnItemClickListener(int position) {
                }
            });
            isInvalid = true;
        } else if (!isTextChanged && !confirmPassword.equals(newpassword)) {
            DialogAlert.show_dialog_ok(ChangePasswordActivity.this, getResources().getString(R.string.same_password), new OnItemClick() {
                @Override
                public void OnItemClickListener(int position) {
                }
            });
            isInvalid = true;
        }
        return !isInvalid;
    }

    /**
     * Both values are hashed with Utils.get_SHA_512_SecurePassword before being sent. The plain
     * fields stay untouched for the later Firebase step.
     */
    private void changePassword(){
        Utils.hideKeyboard(this);
        String secure_newPassword = Utils.get_SHA_512_SecurePassword("",newpassword);
        String secure_oldPassword = Utils.get_SHA_512_SecurePassword("",oldpassword);
        // When offline, nothing is sent; the progress bar is swapped back for the button and an
        // alert is shown.
        if (Utils.isConnectingToInternet(this)) {
            final JsonObject jObj = new JsonObject();
            jObj.addProperty("user_id",Prefs.getString("user_id",""));
            jObj.addProperty("old_password",secure_oldPassword);
            jObj.addProperty("new_password",secure_newPassword);
            Utils.isLogRead("ServerRestApi","Url:- https://backend.example/socialista/app/authentication/changePassword?");
            Ion.with(this)
                    .load("POST","https://backend.example/socialista/app/authentication/changePassword?")
                    .setJsonObjectBody(jObj)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Whatever the outcome, the button returns but stays disabled until
                            // the next edit or Done re-validates the form. The exception argument
                            // is not inspected, so only the result string drives what happens
                            // next.
                            mLinProgressBar.setVisibility(View.GONE);
                            mBtnChangePass.setVisibility(View.VISIBLE);
                            mBtnChangePass.setEnabled(false);
                            mBtnChangePass.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this, R.drawable.disable_button_theme));
                            handleChangePasswordResponse(result);
                        }
                    });
        } else {
            mLinProgressBar.setVisibility(View.GONE);
            mBtnChangePass.setVisibility(View.VISIBLE);
            DialogAlert.show_dialog_ok(this, "No internet connection", new OnItemClick() {
                @Override
                public void OnItemClickListener(int position) {
                }
            });
        }
    }

    /**
     * Parses the reply as JSON. A success value of "yes" moves on to the Firebase update, and any
     * other value shows the server's message. A null result does nothing, and parse errors,
     * including a missing success or message key, are only printed.
     */
    private void handleChangePasswordResponse(String result){
        if (result != null) {
            try {
                JSONObject data = new JSONObject(result);
                if (data.getString("success").equals("yes")) {
                   // The raw reply is passed along so its message can be shown once Firebase has
                   // finished.
                   updatePassword(oldpassword,result);
                }else{
                    DialogAlert.show_dialog_ok(this,new JSONObject(result).getString("message"), new OnItemClick() {
                        @Override
                        public void OnItemClickListener(int position) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Firebase requires a recent sign-in before a password change, so this first reauthenticates
     * with the account's email and the old plain password, and only then sets newpassword. Nothing
     * happens when no Firebase user is signed in.
     */
    private void updatePassword(String oldPassword, final String result) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(),oldPassword);
            user.reauthenticate(credential)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                user.updatePassword(newpassword)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // The server's message is shown and the form cleared
                                                // only after the backend, the reauthentication and
                                                // the Firebase update have all succeeded.
                                                if (task.isSuccessful()) {
                                                    try {
                                                        String message = new JSONObject(result).getString("message");
                                                        DialogAlert.show_dialog_ok(ChangePasswordActivity.this, message, new OnItemClick() {
                                                            @Override
                                                            public void OnItemClickListener(int position) {
                                                            }
                                                        });
                                                        // Emptying the fields fires the text watchers, and
                                                        // lenient validation then disables the button
                                                        // because the fields are empty.
                                                        mEtOldPass.setText("");
                                                        mEtNewPass.setText("");
                                                        mEtConfirmPass.setText("");
                                                        if (getCurrentFocus() != null){
                                                            getCurrentFocus().clearFocus();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // A failed Firebase update is only logged; the form
                                                    // keeps its contents.
                                                    Utils.isLogRead("ChangePassword","not done");
                                                }
                                            }
                                        });
                            } else {
                                // When reauthentication fails, the backend's message is still
                                // shown and the fields are cleared in the same way as on success.
                                try {
                                   String message = new JSONObject(result).getString("message");
                                   DialogAlert.show_dialog_ok(ChangePasswordActivity.this, message, new OnItemClick() {
                                       @Override
                                       public void OnItemClickListener(int position) {
                                       }
                                   });
                                   mEtOldPass.setText("");
                                   mEtNewPass.setText("");
                                   mEtConfirmPass.setText("");
                                   if (getCurrentFocus() != null){
                                       getCurrentFocus().clearFocus();
                                   }
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                            }
                        }
                    });
        }
    }
}
