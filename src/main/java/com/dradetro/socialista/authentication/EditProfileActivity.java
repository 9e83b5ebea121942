/*
 * Lets the signed-in user edit their profile. It loads the current values from a backend endpoint
 * into six text fields and a round avatar, and it lets the user replace the avatar with a camera
 * shot or a gallery pick. The edited fields are sent as a multipart request, with the chosen image
 * file attached only when it rendered. Text watchers and IME Done listeners rerun checkValidation,
 * which also copies the field text into the member strings that updateProfile sends, so validation
 * must run before each update. After a successful update, the values are cached in Prefs and the
 * name and picture are written to Firebase Realtime Database, then copied into matching Recent and
 * Messages nodes.
 */
package com.dradetro.socialista.authentication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.Messages;
import com.dradetro.socialista.model.Recent;
import com.dradetro.socialista.transformation.CircleTransform;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the form state shared by the click listeners, the activity-result callbacks and the
 * network callbacks. All launchers are registered as field initializers because the Activity
 * Result API requires registration before the activity reaches STARTED.
 */
public class EditProfileActivity extends FabricActivity {
    LinearLayout mIvBtnBack;
    LinearLayout mlinProgressBar;
    TextView mTvTitle;
    ImageView mIvUserProfile;
    EditText mEtFullName, mEtUserName, mEtEmail, mEtCity, mEtAddress, mEtTagLine;
    Button mBtnEdit;
    private DatabaseReference mDatabase;
    /**
     * Each checkValidation call overwrites these strings from the current field text, so
     * updateProfile sends whatever the last validation read. user_id is instead loaded from Prefs
     * in onCreate and replaced by the server's value after an update.
     */
    private String user_id, full_name, userName, email, tag_line, city, address;
    /**
     * Absolute path of a newly chosen local image, or empty when there is none. An empty value
     * makes updateProfile send the request without a file part.
     */
    private String profileImage = "";
    /**
     * Set by handleProfileResponce from the profile response and echoed back in every update
     * request. It stays null if the profile response never arrived or failed to parse.
     */
    private String current_image;
    private static final int IMAGE_CAPTURE = 2;
    private static final int IMAGE_PICK = 1;
    /**
     * File Uri handed to the camera as EXTRA_OUTPUT below API Q; the capture callback reads the
     * saved image back from it.
     */
    private Uri fileUri;
    /**
     * Becomes true only when Glide reports that the chosen local image decoded and rendered. Each
     * new pick or failed load resets it, and updateProfile clears profileImage unless it is true,
     * so an unreadable file is never uploaded.
     */
    private Boolean isNotPlaceHolder = false;
    ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;

    /**
     * Requests runtime permissions and scans the result map. It does nothing further, so after
     * granting, the user taps the avatar again to open the photo chooser.
     */
    public ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                Boolean areAllGranted = true;
                // Stops at the first denial. For example, {CAMERA=true, READ_MEDIA_IMAGES=false}
                // leaves the flag false after the second entry.
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    if (!entry.getValue()) {
                        areAllGranted = false;
                        break;
                    }
                }
            });


    // GET RESULT FROM TAKE NEW PHOTO
    @SuppressLint("SetTextI18n")
    ActivityResultLauncher<Intent> imageCapture = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK is handled. If the camera is cancelled, the current avatar,
                    // profileImage and flag are left as they were.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Cleared before loading so that a success flag from an earlier image
                        // cannot let this new one upload before it has actually rendered.
                        isNotPlaceHolder = false;
                        // Names the file after whole seconds since the epoch. For example,
                        // 12345678 ms gives "IMG_12345.jpg", so two captures in the same second
                        // get the same name.
                        String fileName = "IMG_" + System.currentTimeMillis() / 1000 + ".jpg";
                        try {
                            // From API Q on, captureImage sets no EXTRA_OUTPUT, so the camera
                            // returns a small Bitmap in the "data" extra. That Bitmap is written
                            // to shared storage through Utils.saveBitmap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Bitmap bitmap = (Bitmap) result.getData().getExtras().get("data");
                                // The path is built and shown only when saveBitmap reports
                                // success. Otherwise the flag stays false, so no file is uploaded.
                                if (Utils.saveBitmap(EditProfileActivity.this, bitmap, Bitmap.CompressFormat.JPEG, Constants.IMAGE_MIME_TYPE_JPEG, fileName, Constants.IMAGE_PATH)) {
                                    // Must point at the same place saveBitmap wrote to, because
                                    // both Glide below and the multipart upload read the file from
                                    // this path.
                                    profileImage = Constants.ROOT_PATH + Constants.IMAGE_PATH + "/" + fileName;
                                    Glide.with(EditProfileActivity.this)
                                            .load(new File(profileImage))
                                            .error(R.drawable.no_avatar)
                                            .placeholder(R.drawable.no_avatar)
                                            .circleCrop()
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    isNotPlaceHolder = false;
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    // Marks that the picture really decoded, which is
                                                    // what allows updateProfile to attach it.
                                                    isNotPlaceHolder = true;
                                                    return false;
                                                }
                                            })
                                            .into(mIvUserProfile);
                                }
                            } else {
                                // Below API Q, the camera wrote the full-size image to fileUri,
                                // which captureImage prepared. When fileUri is null, nothing is
                                // displayed and the flag stays false.
                                if (fileUri != null) {
                                    // fileUri was built with Uri.fromFile, so getPath yields a
                                    // plain file system path usable by File and by the upload.
                                    profileImage = new File(fileUri.getPath()).getAbsolutePath();
                                    Glide.with(EditProfileActivity.this)
                                            .load(new File(profileImage))
                                            .error(R.drawable.no_avatar)
                                            .placeholder(R.drawable.no_avatar)
                                            .circleCrop()
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    isNotPlaceHolder = false;
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    isNotPlaceHolder = true;
                                                    return false;
                                                }
                                            })
                                            .into(mIvUserProfile);

                                }
                            }
                        } catch (IOException e) {
                            // An IOException from saveBitmap is only logged. The avatar is left
                            // unchanged and the cleared flag prevents any upload.
                            e.printStackTrace();
                        }
                    }
                }
            });

    // GET RESULT FROM GALLERY PHOTO
    ActivityResultLauncher<Intent> pickImage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Needs both RESULT_OK and a returned Intent, whose data is the content Uri of
                    // the picked image.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        // Asks MediaStore for the DATA column, a file path, because Glide here and
                        // the multipart upload both work from a File rather than a content Uri.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        isNotPlaceHolder = false;
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // A missing or null column yields "". Glide then fails to load new
                        // File(""), which leaves the flag false, so no file is sent.
                        profileImage = columnIndex < 0 || cursor.isNull(columnIndex) ? "" : cursor.getString(columnIndex);
                        Glide.with(EditProfileActivity.this)
                                .load(new File(profileImage))
                                .error(R.drawable.no_avatar)
                                .placeholder(R.drawable.no_avatar)
                                .circleCrop()
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        isNotPlaceHolder = false;
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        isNotPlaceHolder = true;
                                        return false;
                                    }
                                })
                                .into(mIvUserProfile);

                        // Closed after the Glide request is queued. Glide reads from the file
                        // path, not from the cursor.
                        cursor.close();
                    }
                }
            });



    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());                 // SET VM POLICY FOR CAPTURE IMAGE.
        mIvBtnBack = findViewById(R.id.linBack);
        mlinProgressBar = findViewById(R.id.linProgressBar);
        mTvTitle = findViewById(R.id.tvTitle);
        mIvUserProfile = findViewById(R.id.user_profile);
        mEtFullName = findViewById(R.id.fullname);
        mEtUserName = findViewById(R.id.username);
        mEtEmail = findViewById(R.id.email);
        mEtCity = findViewById(R.id.city);
        mEtAddress = findViewById(R.id.address);
        mEtTagLine = findViewById(R.id.etTagline);
        mBtnEdit = findViewById(R.id.update_btn);


        // The orientation is locked only when the boolean resource asks for portrait, so
        // configurations can differ per device type.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only obtains the FirebaseAuth instance; the return value is discarded.
        FirebaseAuth.getInstance();                                     // FIREBASE AUTHENTICATION INSTANCE...

        mIvBtnBack.setOnClickListener(new View.OnClickListener() {      // BACK BUTTON CLICK
            @Override
            public void onClick(View view) {
                // Goes through the dispatcher so that any registered back callbacks run before the
                // default finish.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        mTvTitle.setText(getString(R.string.edit_profile));

        // Only the username field passes true, which makes its watcher strip spaces as the user
        // types.
        addTextChangedListener(mEtFullName, mBtnEdit, false);
        addTextChangedListener(mEtUserName, mBtnEdit, true);
        addTextChangedListener(mEtEmail, mBtnEdit, false);
        addTextChangedListener(mEtCity, mBtnEdit, false);
        addTextChangedListener(mEtAddress, mBtnEdit, false);
        addTextChangedListener(mEtTagLine, mBtnEdit, false);
        // The Done key reruns the full validation, which can show the tagline-length dialog, and
        // updates the button state.
        setEditorOption(mEtEmail);
        setEditorOption(mEtAddress);
        setEditorOption(mEtTagLine);
        setEditorOption(mEtFullName);
        setEditorOption(mEtCity);
        setEditorOption(mEtUserName);
        // Returns "" when nothing is stored. The same id is sent as both ids in getProfile and as
        // user_id in updates.
        user_id = Prefs.getString("user_id", "");

        mIvUserProfile.setOnClickListener(new View.OnClickListener() {  // BUTTON EDIT PROFILE PHOTO CLICK
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // On API 34 and above, a granted READ_MEDIA_VISUAL_USER_SELECTED opens the
                // chooser. Otherwise five permissions are requested and the chooser is not shown
                // on this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (ContextCompat.checkSelfPermission(
                            EditProfileActivity.this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                            == PackageManager.PERMISSION_GRANTED) {
                        select_photo_popup(EditProfileActivity.this);
                    } else {
                        requestPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED});

                    }
                } else {
                    // Below API 34, checkPermission may launch a request and return false, in
                    // which case the popup is skipped until the next tap.
                    if (checkPermission()) {
                        select_photo_popup(EditProfileActivity.this);
                    }
                }
            }
        });

        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false enables the dialog for a tagline over 60 characters. The call also
                // refreshes the strings that updateProfile sends.
                if (checkValidation(false)) {
                    Utils.hideKeyboard(EditProfileActivity.this);
                    // The format check runs only after every field is non-empty, so an empty email
                    // never reaches this dialog.
                    if (Utils.isValidEmail(mEtEmail.getText().toString())) {
                        // The button stays hidden behind the progress bar until an update callback
                        // restores it, so the form cannot be submitted twice while a request is
                        // running.
                        mBtnEdit.setVisibility(View.GONE);
                        mlinProgressBar.setVisibility(View.VISIBLE);
                        updateProfile();
                    } else {
                        DialogAlert.show_dialog(EditProfileActivity.this, getString(R.string.valid_email));
                    }
                }
            }
        });
        // Called last, after the watchers are attached. The setText calls in handleProfileResponce
        // then fire the watchers and enable the button once every loaded field is non-empty.
        getProfile();
    }

    /**
     * Attaches an IME listener that revalidates when the user presses Done. Returning false leaves
     * the default Done handling, such as closing the keyboard, in place.
     */
    private void setEditorOption(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkValidation(false)) {
                        mBtnEdit.setEnabled(true);
                        mBtnEdit.setBackground(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.button_theme));
                    } else {
                        mBtnEdit.setEnabled(false);
                        mBtnEdit.setBackground(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.disable_button_theme));
                    }

                }
                return false;
            }
        });
    }

    /**
     * Attaches a watcher that revalidates the whole form on every change and switches the shared
     * button between enabled and disabled styles. When isSpaceRemove is true, it also strips
     * spaces from this field.
     */
    private void addTextChangedListener(EditText edittext, Button button_edit, boolean isSpaceRemove) {
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                if (isSpaceRemove) {
                    // Removes only the ASCII space character; for example, "john doe" becomes
                    // "johndoe".
                    String trim = text.toString().replaceAll(" ", "");
                    // setText fires this watcher again. The equality guard stops the recursion,
                    // because the second pass finds no spaces left.
                    if (!text.toString().equals(trim)) {
                        edittext.setText(trim);
                    }
                    // Moves the cursor to the end on every change of a space-stripping field, even
                    // when nothing was removed.
                    edittext.setSelection(trim.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passing true suppresses the tagline-length dialog while the user is typing, so
                // the limit is enforced only on Done or on submit.
                if (checkValidation(true)) {
                    button_edit.setEnabled(true);
                    button_edit.setBackground(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.button_theme));
                } else {
                    button_edit.setEnabled(false);
                    button_edit.setBackground(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.disable_button_theme));
                }
            }
        });
    }

    /**
     * Returns true when the needed permissions are already held; otherwise it launches a request
     * and returns false. API 33 and above needs READ_MEDIA_IMAGES and CAMERA, API 23 to 32 needs
     * read and write external storage plus CAMERA, and older versions grant permissions at
     * install.
     */
    private boolean checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.CAMERA});
                return false;
            }

        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA});
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Copies all six fields into member strings and returns true only when each is non-empty. A
     * tagline over 60 characters fails only when isTextChanged is false, which also shows a
     * dialog. For example, a 61-character tagline passes while typing but fails on Done.
     */
    private boolean checkValidation(boolean isTextChanged) {
        userName = mEtUserName.getText().toString();
        full_name = mEtFullName.getText().toString();
        email = mEtEmail.getText().toString();
        city = mEtCity.getText().toString();
        address = mEtAddress.getText().toString();
        tag_line = mEtTagLine.getText().toString();
        boolean is_valid = true;
        // An empty tagline is always invalid. The length rule is checked only for a non-empty
        // tagline, and equals("") means a tagline of spaces only counts as filled.
        if (!tag_line.equals("")) {
            if (!isTextChanged) {
                if (tag_line.length() > 60) {
                    DialogAlert.show_dialog_ok(EditProfileActivity.this, getResources().getString(R.string.tagline_length), new OnItemClick() {
                        @Override
                        public void OnItemClickListener(int position) {
                        }
                    });
                    is_valid = false;
                }
            }
        } else {
            is_valid = false;
        }

        // Every remaining field only has to be non-empty; each check just clears the flag, so all
        // fields are read even after one fails.
        if (address.equals("")) {
            is_valid = false;
        }

        if (city.equals("")) {
            is_valid = false;
        }

        if (email.equals("")) {
            is_valid = false;
        }

        if (userName.equals("")) {
            is_valid = false;
        }

        if (full_name.equals("")) {
            is_valid = false;
        }
        return is_valid;
    }

    /**
     * Posts a JSON body in which userid and logged_id carry the same stored id, because user_id
     * was read from the same Prefs key in onCreate.
     */
    private void getProfile() {                                                 // API CALL TO FETCH USER PROFILE
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userid", user_id);
        jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));
        Ion.with(EditProfileActivity.this)
                .load("POST", "https://backend.example/socialista/app/authentication/user_info?")
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The exception is ignored. On a network failure, result is null and
                        // handleProfileResponce does nothing, leaving the fields empty.
                        handleProfileResponce(result);
                    }
                });
    }

    private void updateProfile() {
        // A chosen image that never rendered is dropped here, so the request goes out without a
        // file part.
        if (!isNotPlaceHolder) {
            profileImage = "";
        }
        // Both branches send the same text fields and current_image; only the second one attaches
        // profileImage as the profile_picture file.
        if (profileImage.equals("")) {
            Ion.with(EditProfileActivity.this)
                    .load("https://backend.example/socialista/app/authentication/update_profile?")
                    .setMultipartParameter("full_name", full_name)
                    .setMultipartParameter("user_name", mEtUserName.getText().toString())
                    .setMultipartParameter("tag_line", tag_line)
                    .setMultipartParameter("user_id", user_id)
                    .setMultipartParameter("country", address)
                    .setMultipartParameter("city", city)
                    .setMultipartParameter("email", email)
                    .setMultipartParameter("current_image", current_image)

                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            try {
                                // The UI is restored before parsing, so even a null or malformed
                                // response brings the button back, disabled until the next edit.
                                mlinProgressBar.setVisibility(View.GONE);
                                mBtnEdit.setVisibility(View.VISIBLE);
                                mBtnEdit.setEnabled(false);
                                mBtnEdit.setBackground(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.disable_button_theme));
                                // A null result from a network error makes this throw; the catch
                                // then shows the generic failure dialog.
                                JSONObject jsonObject = new JSONObject(result);

                                // CHECK API CALL SUCCEED OR NOT..
                                if (jsonObject.getString("success").equals("yes")) {
                                    JSONObject jo = jsonObject.getJSONObject("data");
                                    // The server's user_id replaces both the member field and the
                                    // Prefs value that the Firebase updates below read.
                                    user_id = jo.getString("user_id");
                                    String img = jo.getString("profile_picture");

                                    Prefs.putString("user_id", user_id);
                                    Prefs.putString("Full_NAME", mEtFullName.getText().toString());
                                    Prefs.putString("user_name", mEtUserName.getText().toString());
                                    Prefs.putString("image_path", img);
                                    // The address field is cached under "COUNTRY", matching the
                                    // "country" parameter it was sent as.
                                    Prefs.putString("COUNTRY", mEtAddress.getText().toString());
                                    Prefs.putString("city", mEtCity.getText().toString());
                                    JSONObject json = new JSONObject(result);
                                    String messages = json.getString("message");

                                    // Pressing OK finishes the activity. The Firebase writes below
                                    // start right away and do not wait for the dialog.
                                    DialogAlert.show_dialog_ok(EditProfileActivity.this, messages, new OnItemClick() {
                                        @Override
                                        public void OnItemClickListener(int position) {
                                            finish();
                                        }
                                    });

                                    // Receives the picture path returned by the server, which may
                                    // be empty.
                                    updateUserData(img);
                                } else {
                                    JSONObject json = new JSONObject(result);
                                    String message = json.getString("message");
                                    DialogAlert.show_dialog_ok(EditProfileActivity.this, message, new OnItemClick() {
                                        @Override
                                        public void OnItemClickListener(int position) {

                                        }
                                    });
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                DialogAlert.show_dialog(EditProfileActivity.this, "The profile could not be updated");
                            }
                        }
                    });
        } else {

            // Same request as above, with the picked file added as a multipart file part.
            Ion.with(EditProfileActivity.this)
                    .load("https://backend.example/socialista/app/authentication/update_profile?")
                    .setMultipartParameter("full_name", full_name)
                    .setMultipartParameter("tag_line", tag_line)
                    .setMultipartParameter("user_id", user_id)
                    .setMultipartParameter("user_name", userName)
                    .setMultipartParameter("country", address)
                    .setMultipartParameter("city", city)
                    .setMultipartParameter("email", email)
                    .setMultipartParameter("current_image", current_image)
                    .setMultipartFile("profile_picture", "image/png", new File(profileImage))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            try {
                                // This handler repeats the other branch: restore the UI, cache
                                // values in Prefs on success, then update Firebase.
                                mlinProgressBar.setVisibility(View.GONE);
                                mBtnEdit.setVisibility(View.VISIBLE);
                                mBtnEdit.setEnabled(false);
                                mBtnEdit.setBackground(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.disable_button_theme));
                                JSONObject jsonObject = new JSONObject(result);

                                // CHECK API CALL SUCCEED OR NOT..
                                if (jsonObject.getString("success").equals("yes")) {
                                    JSONObject jo = jsonObject.getJSONObject("data");
                                    user_id = jo.getString("user_id");
                                    String img = jo.getString("profile_picture");

                                    Prefs.putString("user_id", user_id);
                                    Prefs.putString("Full_NAME", mEtFullName.getText().toString());
                                    Prefs.putString("user_name", mEtUserName.getText().toString());
                                    Prefs.putString("image_path", img);
                                    Prefs.putString("COUNTRY", mEtAddress.getText().toString());
                                    Prefs.putString("city", mEtCity.getText().toString());
                                    JSONObject json = new JSONObject(result);
                                    String messages = json.getString("message");

                                    DialogAlert.show_dialog_ok(EditProfileActivity.this, messages, new OnItemClick() {
                                        @Override
                                        public void OnItemClickListener(int position) {
                                            finish();
                                        }
                                    });

                                    updateUserData(img);
                                } else {
                                    JSONObject json = new JSONObject(result);
                                    String message = json.getString("message");
                                    DialogAlert.show_dialog_ok(EditProfileActivity.this, message, new OnItemClick() {
                                        @Override
                                        public void OnItemClickListener(int position) {

                                        }
                                    });
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                DialogAlert.show_dialog(EditProfileActivity.this, "The profile could not be updated");
                            }
                        }
                    });
        }
    }

    /**
     * Writes the edited full name to Users/<id>/name, using the id just stored in Prefs. It also
     * sets mDatabase, which both table updates below rely on, so it must run before them.
     */
    private void updateUserData(String img) {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("Users").child(Prefs.getString("user_id", "")).child("name").setValue(mEtFullName.getText().toString());
        // updateProfile has already stored this name under Full_NAME, so this normally changes
        // nothing.
        if (!Prefs.getString("Full_NAME", "").equals(mEtFullName.getText().toString())) {
            Prefs.putString("Full_NAME", mEtFullName.getText().toString());
        }
        // The picture path is cached and written to Firebase, prefixed with the backend base
        // address, only when the server returned a non-empty path.
        if (!img.equals("")) {
            Prefs.putString("user_profileimage", img);
            mDatabase.child("Users").child(Prefs.getString("user_id", "")).child("picture").setValue("https://backend.example/socialista/" + img);
        }
        updateDataRecentTable();
    }

    /**
     * Runs only while a Firebase user is signed in. It finds every Recent node whose member2
     * equals the stored id and rewrites its description with the full name and its memberImage
     * with the cached picture.
     */
    private void updateDataRecentTable() {
        FirebaseUser users = FirebaseAuth.getInstance().getCurrentUser();
        if (users != null) {
            Query recentQuery = mDatabase.child("Recent").orderByChild("member2").equalTo(Prefs.getString("user_id", ""));
            recentQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @SuppressLint("WrongViewCast")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Recent recent = postSnapshot.getValue(Recent.class);
                            mDatabase.child("Recent").child(recent.getObjectId()).child("description").setValue(mEtFullName.getText().toString());
                            // Reads image_path from Prefs, which updateProfile set before calling
                            // updateUserData.
                            mDatabase.child("Recent").child(recent.getObjectId()).child("memberImage").setValue("https://backend.example/socialista/" + Prefs.getString("image_path", ""));
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // Started right after the Recent query is registered, not after it finishes, so the
            // two queries run independently.
            updateDataMessageTable();
        }

    }

    /**
     * For a signed-in Firebase user, rewrites senderName on every Messages node whose senderId is
     * the stored id. If the query is cancelled, the activity finishes.
     */
    private void updateDataMessageTable() {
        FirebaseUser users = FirebaseAuth.getInstance().getCurrentUser();
        if (users != null) {
            Query query = mDatabase.child("Messages").orderByChild("senderId").equalTo(Prefs.getString("user_id", ""));
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @SuppressLint("WrongViewCast")
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Messages messages = postSnapshot.getValue(Messages.class);
                            mDatabase.child("Messages").child(messages.getObjectId()).child("senderName").setValue(mEtFullName.getText().toString());
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    EditProfileActivity.this.finish();
                    return;
                }
            });
        }
    }

    /**
     * Ignores a null result. Every getString throws if its key is missing, and the catch only
     * logs. All values are read before any setText, so a response missing a key fills no field,
     * though current_image may already be set.
     */
    private void handleProfileResponce(String result) {
        try {
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("success").equals("yes")) {
                    // "data" is taken as a string and parsed again for each field.
                    String data = new JSONObject(result).getString("data");

                    String user_name = new JSONObject(data).getString("user_name");
                    String full_name = new JSONObject(data).getString("full_name");
                    String tag_line = new JSONObject(data).getString("tag_line");
                    String city = new JSONObject(data).getString("city");
                    String country = new JSONObject(data).getString("country");
                    String email = new JSONObject(data).getString("email");
                    current_image = new JSONObject(data).getString("current_image");
                    String image = new JSONObject(data).getString("profile_picture");

                    mEtUserName.setText(user_name);
                    mEtFullName.setText(full_name);
                    mEtEmail.setText(email);
                    mEtCity.setText(city);
                    mEtAddress.setText(country);
                    mEtTagLine.setText(tag_line);
                    // Shows the server avatar through Picasso with the base address prepended.
                    // This does not touch isNotPlaceHolder, so only a newly picked local image can
                    // be uploaded.
                    Picasso.get().load("https://backend.example/socialista/" + image).placeholder(R.drawable.no_avatar).transform(new CircleTransform()).into(mIvUserProfile);
                } else {
                    String message = new JSONObject(result).getString("message");
                    DialogAlert.show_dialog_ok(EditProfileActivity.this, message, new OnItemClick() {
                        @Override
                        public void OnItemClickListener(int position) {
                        }
                    });
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the photo-source dialog on the UI thread: full screen width, centered, with its
     * background image. Choosing a source or cancel dismisses it.
     */
    private void select_photo_popup(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Overridden by setCancelable(true) below, so the final dialog can be cancelled
                // with the back key.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                int width = context.getResources().getDisplayMetrics().widthPixels;
                layoutParams.gravity = Gravity.CENTER;
                // Clears only the FLAG_DIM_BEHIND bit in the window attributes and leaves the
                // other flags as they were.
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(R.drawable.popup_bg);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.select_photo_popup);

                dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

                // Opens the system picker on MediaStore images; the chosen item comes back through
                // pickImage.
                dialog.getWindow().findViewById(R.id.llCameraRoll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickImage.launch(galleryIntent);
                        dialog.dismiss();
                    }
                });

                dialog.getWindow().findViewById(R.id.llTakePhoto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // May only request CAMERA and return; in that case the camera does not
                        // open and the user picks again.
                        captureImage();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Checks CAMERA again because this can be reached after checkPermission passed on the API 34
     * path without it. Below API Q it creates an output file through Utils.getOutputMediaFile so
     * the full-size photo is saved there. From Q on, no output is given and the camera returns a
     * small Bitmap instead.
     */
    private void captureImage() {                       // METHOD FOR CAPTURING NEW IMAGE
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
            return;
        }
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            fileUri = Uri.fromFile(Utils.getOutputMediaFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        imageCapture.launch(intent);
    }
}
