/*
 * Asks the backend to start a password reset for an email address. Typing strips spaces and calls
 * forgotPassword in check-only mode to toggle the OK button. The Done key or the OK button checks
 * the address format and then calls forgotPassword in send mode, which posts the email as a
 * multipart form field. handleresponce shows the server's message: on success in a dialog whose OK
 * closes the screen, otherwise after restoring the button.
 */
package com.dradetro.socialista.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.helper.OnItemClick;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {
    TextView mTvTitle;
    View mHeader;
    LinearLayout mIvBtnBack,mLinProgressBar;
    EditText mEtEmail;
    Button mBtnOk;
    ScrollView mScrollView;
    /**
     * Holds the success text between parsing the reply and the dialog runnable that displays it.
     */
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_activity);
        boolean portrait = getResources().getBoolean(R.bool.portrait_only);
        if (portrait) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        mIvBtnBack = (LinearLayout) findViewById(R.id.linBack);
        mTvTitle = (TextView) findViewById(R.id.tvTitleAuth);
        mEtEmail = (EditText) findViewById(R.id.email_address);
        mBtnOk = (Button) findViewById(R.id.ok_btn);
        mHeader = findViewById(R.id.header);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mLinProgressBar = (LinearLayout) findViewById(R.id.linProgressBar);
        mTvTitle.setText(getString(R.string.forgot_password));
        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled first, then forgotPassword(true) disables it again if the
                // field is empty. Deleting the last character therefore ends with a disabled
                // button.
                mBtnOk.setEnabled(true);
                mBtnOk.setBackground(ContextCompat.getDrawable(ForgotPasswordActivity.this, R.drawable.button_theme));
                forgotPassword(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String withoutSpaces = s.toString().replaceAll(" ","");
                if(!s.toString().equals(withoutSpaces)) {
                    mEtEmail.setText(withoutSpaces);
                }
                mEtEmail.setSelection(withoutSpaces.length());
            }
        });
        // Touching the scroll area dismisses the keyboard. Returning false lets the touch still
        // scroll the view.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEtEmail.clearFocus();
                Utils.hideKeyboard(ForgotPasswordActivity.this);
                return false;
            }
        });
        mIvBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                Utils.hideKeyboard(ForgotPasswordActivity.this);
            }
        });
        mEtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mEtEmail.clearFocus();
                    String email = mEtEmail.getText().toString();
                    // An empty email skips the format dialog and reaches forgotPassword(false),
                    // which only disables the button and refocuses the field. A non-empty
                    // malformed address shows the dialog and keeps focus. Returning true consumes
                    // the Done action.
                    if (!email.equals("") && !Utils.isValidEmail(email)) {
                        mEtEmail.requestFocus();
                        DialogAlert.show_dialog(ForgotPasswordActivity.this,getString(R.string.valid_email));
                    }else{
                        forgotPassword(false);
                    }
                    return true;
                }
                return false;
            }
        });
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtEmail.clearFocus();
                String email = mEtEmail.getText().toString();
                // Same check as the Done action, so both routes behave alike.
                if (!email.equals("") && !Utils.isValidEmail(email)) {
                    mEtEmail.requestFocus();
                    DialogAlert.show_dialog(ForgotPasswordActivity.this,getString(R.string.valid_email));
                }else{
                    forgotPassword(false);
                }
            }
        });

    }
    /**
     * isTextChanged true only updates the button state. False also hides the keyboard, swaps the
     * button for the progress bar and sends the request, but only for a non-empty email.
     */
    private void forgotPassword(boolean isTextChanged){
        String email = mEtEmail.getText().toString();
        if (email.equals("")) {
            mEtEmail.requestFocus();
            mBtnOk.setEnabled(false);
            mBtnOk.setBackground(ContextCompat.getDrawable(ForgotPasswordActivity.this, R.drawable.disable_button_theme));
        }else{
            if (!isTextChanged){
               Utils.hideKeyboard(this);
               Utils.hideKeyboard(this);
               mEtEmail.clearFocus();
               mBtnOk.setVisibility(View.GONE);
               mLinProgressBar.setVisibility(View.VISIBLE);
                // The email goes as a multipart form parameter. The callback ignores the exception
                // argument and passes only the result on.
                Ion.with(this)
                        .load("POST","https://backend.example/socialista/app/authentication/ForgotPassword")
                        .setMultipartParameter("email", email)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                handleresponce(result);
                            }
                        });
            }else{
                mBtnOk.setEnabled(true);
                mBtnOk.setBackground(ContextCompat.getDrawable(ForgotPasswordActivity.this, R.drawable.button_theme));
            }
        }
    }

    /**
     * A "yes" reply shows a dialog whose OK closes the screen. Any other reply, a parse error or a
     * null result restores the button and shows an alert.
     */
    private void handleresponce(String result){
        if (result != null) {
            try {
                JSONObject data = new JSONObject(result);
                if (data.getString("success").equals("yes")) {
                    message = new JSONObject(result).getString("message");
                    Utils.isLogRead("Message",message);
                    // The progress bar is left showing here because the dialog's OK button
                    // finishes the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                            builder.setMessage(message);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    });
                }else{
                    // Restores the button, enabled, so the user can correct the address and try
                    // again.
                    mLinProgressBar.setVisibility(View.GONE);
                    mBtnOk.setVisibility(View.VISIBLE);
                    mBtnOk.setEnabled(true);
                    mBtnOk.setBackground(ContextCompat.getDrawable(this, R.drawable.button_theme));
                    DialogAlert.show_dialog_ok(this,new JSONObject(result).getString("message"), new OnItemClick() {
                        @Override
                        public void OnItemClickListener(int position) {
                        }
                    });
                }
            } catch (Exception e) {
                // A reply that is not JSON, or lacks a success or message key, lands here and gets
                // a generic message with the button re-enabled.
                e.printStackTrace();
                mLinProgressBar.setVisibility(View.GONE);
                mBtnOk.setVisibility(View.VISIBLE);
                mBtnOk.setEnabled(true);
                mBtnOk.setBackground(ContextCompat.getDrawable(ForgotPasswordActivity.this, R.drawable.button_theme));
                DialogAlert.show_dialog_ok(ForgotPasswordActivity.this,"Some thing went wrong", new OnItemClick() {
                    @Override
                    public void OnItemClickListener(int position) {
                    }
                });
            }
        } else {
            // A null result restores the button's visibility without changing its enabled state.
            mLinProgressBar.setVisibility(View.GONE);
            mBtnOk.setVisibility(View.VISIBLE);
            DialogAlert.show_dialog_ok(ForgotPasswordActivity.this,"Some thing went wrong", new OnItemClick() {
                @Override
                public void OnItemClickListener(int position) {
                }
            });
        }
    }
}
