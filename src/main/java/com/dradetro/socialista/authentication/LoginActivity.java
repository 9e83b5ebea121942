/*
 * Signs a user in against the app backend and then Firebase Auth, and records their profile for
 * the rest of the app. checkValidation copies the two fields into email and password, and login
 * sends the user name, cached messaging token and a SHA-512 hash of the password.
 * handleLoginResponce reads the server's data object and tries Firebase sign-in with the typed
 * password, then with a second fixed password, then account creation. Each successful attempt
 * stores profile values in Prefs and writes a Users/<id> record through addUserData before
 * MainActivity opens. The back row and back press reopen VideoDetailActivity only when the
 * isUnivarsalLink extra is true.
 */
package com.dradetro.socialista.authentication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.helper.OnItemClick;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FabricActivity {

    Button mBtnSignIn;
    LinearLayout mLinProgressBar;
    EditText mEtEmail, mEtPassword;
    TextView mTvTitle, mTvSignUp, mTvForgotPassword;
    LinearLayout mLlBack;
    View mHeader;
    /**
     * Messaging token read from Prefs in login and reused by addUserData for the fcmtoken field,
     * so it is null until login has run.
     */
    String refreshedToken;
    private FirebaseAuth auth;
    /**
     * Profile values parsed from the server's data object in handleLoginResponce and parsed again
     * in addUserData; the Firebase callbacks read them after the parse has finished.
     */
    private String user_id;
    private String user_name;
    private String full_name;
    private String country;
    /**
     * Holds the typed login text after checkValidation, but handleLoginResponce overwrites it with
     * the server's email before any Firebase call.
     */
    private String email;
    private String city;
    /**
     * Plain typed password set by checkValidation: only its hash goes to the backend, while
     * Firebase sign-in, reauthentication and updatePassword use it unchanged.
     */
    private String password;
    private String image_path;
    ScrollView mScrollView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_login);

        mTvTitle                    = (TextView) findViewById(R.id.tvTitleAuth);
        mHeader                     = (View) findViewById(R.id.header);
        mLlBack                     = (LinearLayout) findViewById (R.id.linBack);
        mLinProgressBar             = (LinearLayout) findViewById (R.id.linProgressBar);
        mTvSignUp                   = (TextView) findViewById (R.id.tvSignUp);
        mTvForgotPassword           = (TextView) findViewById (R.id.tvForgotPassword);
        mBtnSignIn                  = (Button) findViewById (R.id.btnSignIn);
        mEtEmail                    = (EditText) findViewById (R.id.etUserName);
        mEtPassword                 = (EditText) findViewById (R.id.etPassword);
        mScrollView                 = (ScrollView) findViewById(R.id.scrollView);

        mTvTitle.setText(getResources().getString(R.string.login));

        // Locks orientation only where the portrait_only boolean resource is true, so that
        // resource can differ by device configuration.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        auth = FirebaseAuth.getInstance ();

        // The header and back row are shown only when the isUnivarsalLink extra is present and
        // true; a missing or false extra hides them. INVISIBLE keeps the header's space in the
        // layout, while GONE removes the back row.
        if (getIntent () != null && getIntent ().hasExtra ("isUnivarsalLink")) {
            if (getIntent ().getBooleanExtra ("isUnivarsalLink", false)) {
                mLlBack.setVisibility (View.VISIBLE);
                mHeader.setVisibility (View.VISIBLE);
            }else{
                mLlBack.setVisibility (View.GONE);
                mHeader.setVisibility (View.INVISIBLE);
            }
        }else {
            mLlBack.setVisibility (View.GONE);
            mHeader.setVisibility (View.INVISIBLE);

        }
        mLlBack.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Passes the same flag back to VideoDetailActivity and finishes, so this screen is
                // not left on the back stack.
                startActivity (new Intent (LoginActivity.this, VideoDetailActivity.class)
                        .putExtra ("isUnivarsalLink", true));
                finish ();
            }
        });

        // Caches the current messaging token in Prefs under DEVICE_TOKEN, which login reads later.
        // An unsuccessful task is logged here and also reaches the failure listener, which falls
        // back to generateDeviceToken; cancellation is only logged.
        FirebaseMessaging.getInstance().getToken().
                addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Utils.isLogReadThree("Device Token","getInstanceId failed", task.getException());
                            return;
                        }

                        // requireNonNull throws inside the callback if a successful task returns
                        // no token, so nothing is stored in that case.
                        String token = Objects.requireNonNull(task.getResult());
                        Prefs.putString(Constants.DEVICE_TOKEN,token);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utils.isLogRead("Firebase Token2", ": false");
                generateDeviceToken();
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Utils.isLogRead("Firebase Token3", ": false");
            }
        });
        // With both fields filled, the keyboard is hidden and the button is swapped for the
        // progress row before the request starts, so it cannot be pressed twice.
        // handleLoginResponce swaps them back on failure.
        mBtnSignIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    Utils.hideKeyboard (LoginActivity.this);
                    mEtEmail.clearFocus ();
                    mEtPassword.clearFocus ();
                    mBtnSignIn.setVisibility (View.GONE);
                    mLinProgressBar.setVisibility (View.VISIBLE);
                    login ();
                }else {
                    // The button stays disabled until the text watcher or the Done action finds
                    // both fields non-empty again.
                    mBtnSignIn.setEnabled (false);
                    mBtnSignIn.setBackground (ContextCompat.getDrawable (LoginActivity.this, R.drawable.disable_button_theme));
                }
            }
        });

        mTvForgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity (new Intent (LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
        // Both fields share one listener pair, so the Done key and every keystroke in either field
        // re-run checkValidation and set the button state.
        setEditorOption (mEtEmail, mBtnSignIn);
        setEditorOption (mEtPassword, mBtnSignIn);
        addTextChangedListener (mEtEmail, mBtnSignIn);
        addTextChangedListener (mEtPassword, mBtnSignIn);

        SpannableString ss = new SpannableString (LoginActivity.this.getResources ().getString (R.string.sign_up_note));
        ClickableSpan clickableSpan = new ClickableSpan () {
            @Override
            public void onClick(View textView) {
                startActivity (new Intent (LoginActivity.this, SignUpActivity.class));

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState (ds);
                ds.setColor (ContextCompat.getColor (LoginActivity.this, R.color.subtheme_color));
                ds.setUnderlineText (false);
            }
        };
        // Offsets 23 to 30 are fixed character positions in sign_up_note, end exclusive, so only
        // those seven characters are clickable. If that string changes, the range must change with
        // it, and setSpan throws IndexOutOfBoundsException if the text is shorter than 30
        // characters.
        ss.setSpan (clickableSpan, 23, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mTvSignUp.setMovementMethod (LinkMovementMethod.getInstance ());
        mTvSignUp.setText (ss);
        // Any touch on the scroll area hides the keyboard and clears focus. Returning false leaves
        // the event unconsumed, so the ScrollView still scrolls.
        mScrollView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard (LoginActivity.this);
                mEtEmail.clearFocus();
                mEtPassword.clearFocus();
                return false;
            }
        });
        // Back handling matches the back row: only a true isUnivarsalLink extra reopens
        // VideoDetailActivity, and every other case just finishes.
        getOnBackPressedDispatcher().addCallback (this, new OnBackPressedCallback (true) {
            @Override
            public void handleOnBackPressed() {
                if (getIntent () != null && getIntent ().hasExtra ("isUnivarsalLink")) {
                    if (getIntent ().getBooleanExtra ("isUnivarsalLink", false)){

                        startActivity (new Intent (LoginActivity.this, VideoDetailActivity.class)
                                .putExtra ("isUnivarsalLink",true));
                        finish();
                    }else {
                        finish();
                    }
                }else {
                    finish();
                }

            }
        });

    }

    /**
     * Fallback when fetching the token fails: it copies a token from the "ah_firebase" preferences
     * file into Prefs. If that value is null or empty, Prefs is left as it was, so login sends
     * whatever was cached before, or "" by default.
     */
    private void generateDeviceToken() {

        Utils.isLogRead("Firebase Token5",": false");

        SharedPreferences pref = getSharedPreferences("ah_firebase",MODE_PRIVATE);
        String regId = pref.getString(Constants.DEVICE_TOKEN, null);

        if (!TextUtils.isEmpty(regId)) {
            Log.v("Firebase Reg Id", ": " + regId);
            Prefs.putString(Constants.DEVICE_TOKEN, regId);
        }
        else{
            Log.v("Not Received", "Firebase Reg Id is not received yet!");
        }
    }

    /**
     * Only IME_ACTION_DONE is handled. Returning false leaves the editor's default Done handling
     * in place.
     */
    private void setEditorOption(EditText etText, final Button btnSend){
        etText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkValidation()) {
                        mBtnSignIn.setEnabled (true);
                        mBtnSignIn.setBackground (ContextCompat.getDrawable (LoginActivity.this, R.drawable.button_theme));
                    }else {
                        mBtnSignIn.setEnabled (false);
                        mBtnSignIn.setBackground (ContextCompat.getDrawable (LoginActivity.this, R.drawable.disable_button_theme));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Re-validates on every change, so the button is enabled exactly when both fields are
     * non-empty. For example, deleting the last character of the password disables it at once.
     */
    private void addTextChangedListener(EditText etText, final Button btnSend){
        etText.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (checkValidation ()) {
                    mBtnSignIn.setEnabled (true);
                    mBtnSignIn.setBackground (ContextCompat.getDrawable (LoginActivity.this, R.drawable.button_theme));
                }else {
                    mBtnSignIn.setEnabled (false);
                    mBtnSignIn.setBackground (ContextCompat.getDrawable (LoginActivity.this, R.drawable.disable_button_theme));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reading the fields here is also what keeps email and password current, and every later step
     * uses those two fields. Only an empty string is rejected: a password of " " passes, and so
     * does any email text, which is checked only by the server.
     */
    private boolean checkValidation() {
        email = mEtEmail.getText().toString();
        password = mEtPassword.getText().toString();
        boolean ret = true;
        if (email.equals("")) {
            ret = false;
        }
        if (password.equals("")) {
            ret = false;
        }
        return ret;
    }

    /**
     * Posts the credentials and passes only the response string on. The exception argument is
     * ignored, so a failed request shows up only as a null result, which handleLoginResponce
     * treats as authentication failure.
     */
    private void login() {
        Utils.hideKeyboard (LoginActivity.this);
        // The backend receives only the hash from the Utils helper, called here with an empty
        // first argument. The typed password itself stays in the password field for the Firebase
        // steps.
        String securePassword = Utils.get_SHA_512_SecurePassword ("", password);
        // Defaults to "" when no token has been cached yet, so the request still carries an
        // fcm_token property.
        refreshedToken = Prefs.getString (Constants.DEVICE_TOKEN, "");
        JsonObject jsonObject = new JsonObject ();
        jsonObject.addProperty ("user_name", email);
        jsonObject.addProperty ("fcm_token", refreshedToken);
        jsonObject.addProperty ("password", securePassword);

        Ion.with(this).load("POST", "https://backend.example/app/authentication/login")
                .setJsonObjectBody (jsonObject).asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        handleLoginResponce (result);
                    }
                });

    }

    /**
     * Runs after Firebase sign-in succeeds with the typed password. It reauthenticates the current
     * user with their email and that password, sets the same password, and opens MainActivity and
     * marks the user online only if both steps succeed. If no Firebase user is signed in, nothing
     * happens.
     */
    private void updatePassword() {

        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(), password);

            // Re-authenticate, then keep the Firebase account on the user's own password
            user.reauthenticate(credential)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                user.updatePassword(password)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    Utils.userOnline();
                                                }else{
                                                    Utils.isLogRead("ChangePassword","not done");
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }

    }

    /**
     * A null result, a JSON error and a rejected login each restore the sign-in button; only a
     * "yes" in success starts the Firebase chain. The JSON text is parsed again for each field
     * read.
     */
    private void handleLoginResponce(String result) {
        if(result != null){

            try {

                // getString throws when success is missing, and the catch below reports a generic
                // failure.
                if(new JSONObject(result).getString("success").equals("yes")){



                    // data is read as a string and parsed again for each field. Every listed key
                    // must be present, or the catch reports failure before Firebase is touched.
                    String data = new JSONObject(result).getString("data");
                    user_id = new JSONObject(data).getString("id");
                    user_name = new JSONObject(data).getString("user_name");
                    full_name = new JSONObject(data).getString("full_name");
                    country = new JSONObject(data).getString("country");
                    city = new JSONObject(data).getString("city");
                    image_path = new JSONObject(data).getString("profile_picture");
                    // Replacing email with the server's value lets the user type a user name while
                    // Firebase still gets the account email.
                    email = new JSONObject(data).getString("email");

                    // First attempt: sign in with the typed password. The activity-scoped listener
                    // is dropped if the activity stops before completion.
                    auth.signInWithEmailAndPassword(email, password)
                            .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        Prefs.putString ("user_id",user_id);
                                        Prefs.putString ("user_name",user_name);
                                        Prefs.putString ("image_path",image_path);
                                        Prefs.putString ("COUNTRY", country);
                                        Prefs.putString ("city", city);
                                        Prefs.putBoolean(Constants.IS_AUTO_PLAY_VIDEO, true);
                                        try {
                                            addUserData (new JSONObject (data));
                                        } catch (JSONException e) {
                                            e.printStackTrace ();
                                        }
                                        // MainActivity opens only from inside updatePassword,
                                        // after reauthentication and the password update both
                                        // succeed.
                                        updatePassword();
                                    }else{
                                        // Retry with the former shared password and move the account to the user's own, else create the account
                                        auth.signInWithEmailAndPassword(email, "FIREBASE_SHARED_PASSWORD")
                                                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                                        if (task.isSuccessful()) {
                                                            Prefs.putString ("user_id",user_id);
                                                            Prefs.putString ("user_name",user_name);
                                                            Prefs.putString ("image_path",image_path);
                                                            Prefs.putString ("COUNTRY", country);
                                                            Prefs.putString ("city", city);
                                                            Prefs.putBoolean(Constants.IS_AUTO_PLAY_VIDEO, true);
                                                            try {
                                                                addUserData (new JSONObject (data));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace ();
                                                            }
                                                            // The password switch is not awaited. MainActivity
                                                            // opens straight away whether or not the update
                                                            // succeeds.
                                                            auth.getCurrentUser ().updatePassword (password);
                                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                            Utils.userOnline();

                                                        }else{
                                                            try {

                                                                // Last attempt: creates the Firebase account from
                                                                // the server email and typed password. A failure
                                                                // restores the button and shows the exception text
                                                                // in the toast.
                                                                auth.createUserWithEmailAndPassword (email, password)
                                                                        .addOnCompleteListener (LoginActivity.this, new OnCompleteListener<AuthResult> () {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                                                if (task.isSuccessful ()) {
                                                                                    Prefs.putString ("user_id", user_id);
                                                                                    Prefs.putString("user_name", user_name);
                                                                                    Prefs.putString("Full_NAME", full_name);
                                                                                    Prefs.putString ("image_path", image_path);
                                                                                    Prefs.putString ("COUNTRY", country);
                                                                                    Prefs.putString ("city", city);
                                                                                    Prefs.putBoolean(Constants.IS_AUTO_PLAY_VIDEO, true);
                                                                                    try {
                                                                                        addUserData (new JSONObject (data));
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace ();
                                                                                    }
                                                                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                                                    startActivity(intent);
                                                                                    finish();
                                                                                    Utils.userOnline();

                                                                                } else {
                                                                                    // If sign in fails, display a message to the user.
                                                                                    mLinProgressBar.setVisibility (View.GONE);
                                                                                    mBtnSignIn.setVisibility (View.VISIBLE);
                                                                                    Toast.makeText (LoginActivity.this, "Authentication failed." + task.getException (),
                                                                                            Toast.LENGTH_SHORT).show ();

                                                                                }
                                                                            }
                                                                        });

                                                            }catch (Exception e)
                                                            {
                                                                e.printStackTrace ();
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });

                }else{

                    // The server rejected the login. The button comes back disabled until the
                    // fields are edited, and the server's message is shown in a dialog whose
                    // callback does nothing.
                    mLinProgressBar.setVisibility (View.GONE);
                    mBtnSignIn.setVisibility (View.VISIBLE);
                    mBtnSignIn.setEnabled (false);
                    mBtnSignIn.setBackground (ContextCompat.getDrawable (LoginActivity.this, R.drawable.disable_button_theme));
                    // A missing message key throws here and falls through to the generic failure
                    // toast.
                    DialogAlert.show_dialog_ok(LoginActivity.this, new JSONObject(result).getString("message"), new OnItemClick () {
                        @Override
                        public void OnItemClickListener(int pos) {
                            return;
                        }
                    });
                }
            } catch (Exception e) {
                // Parse errors show the same toast as a null response, so the server message is
                // lost in that case.
                e.printStackTrace();
                mLinProgressBar.setVisibility (View.GONE);
                mBtnSignIn.setVisibility (View.VISIBLE);
                Toast.makeText (LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show ();
            }
        }else{
            mLinProgressBar.setVisibility (View.GONE);
            mBtnSignIn.setVisibility (View.VISIBLE);
            Toast.makeText (LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show ();
        }
    }

    /**
     * Parses the data object again into the profile fields and writes a flat map of them under
     * Users/<user_id> in the Realtime Database. The write is not awaited and its result is not
     * checked. A missing key throws before the write, so no partial record is stored.
     */
    private void addUserData(JSONObject data) {

        DatabaseReference reference = FirebaseDatabase.getInstance ().getReference ();
        try {
            user_id = data.getString ("id");
            user_name = data.getString ("user_name");
            full_name = data.getString ("full_name");
            country = data.getString ("country");
            city = data.getString ("city");
            image_path = data.getString("profile_picture");
            email = data.getString ("email");

            Map<Object, Object> mapMessage = new HashMap<>();

            mapMessage.put("userId", user_id);
            mapMessage.put("email", email);
            // Picture and thumbnail get the same value: the backend host prefix joined to the
            // relative profile_picture path.
            mapMessage.put("picture", "https://backend.example/" + image_path);
            mapMessage.put("thumbnail", "https://backend.example/" + image_path);
            // refreshedToken is set by login, so the record carries the token sent to the backend,
            // or "".
            mapMessage.put("fcmtoken", refreshedToken);
            mapMessage.put("dbUserID", user_id);
            mapMessage.put("user_name", user_name);
            mapMessage.put("name", full_name);
            mapMessage.put("city", city);
            mapMessage.put("country", country);
            mapMessage.put("loginMethod", "Email");
            mapMessage.put("objectId", user_id);
            mapMessage.put("deviceName", "android");
            mapMessage.put("deviceType", "android");
            mapMessage.put("updatedAt", 0);
            // setValue replaces the whole node, so on every login any other children under
            // Users/<user_id> are removed and only these fifteen keys remain.
            reference.child ("Users").child(user_id).setValue (mapMessage);

        } catch (JSONException e) {
            e.printStackTrace ();
        }

    }


}
