/*
 * Collects a new account's profile fields, a profile picture and terms acceptance, then registers
 * the user with a remote server and with Firebase Authentication before opening the main screen.
 * Every text watcher, editor action, checkbox change and image-load result calls checkValidation,
 * which copies the form into member fields and enables or disables the sign-up button. The shared
 * profileImage path and isNotPlaceHolder flag decide whether a picture counts as chosen. Pictures
 * come from a camera or gallery launcher opened through a popup once runtime permissions are
 * granted. On submit, doSignUp posts a multipart request, then creates the Firebase user; doLogin
 * signs in and parses the server reply, and addUserData writes the database record and navigates
 * away.
 */
package com.dradetro.socialista.authentication;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.helper.OnItemClick;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 *SignUpActivity used to SignUp User through email
 */

public class SignUpActivity extends AppCompatActivity {
	EditText mEtEmail, mEtPassword, mEtConfirmPass, mEtUserName, mEtFullName, mEtAddress, mEtCity, mEtTagLine;
	LinearLayout mIvBtnBack, mLinProgressBar;
	RoundedImageView mIvUserProfile;
	/**
	 * Absolute file path of the chosen picture, sent as the multipart file by doSignUp; an empty
	 * string means no picture, and checkValidation(false) refuses to pass while it is empty.
	 */
	private String profileImage = "";
	private DatabaseReference mDatabase;
	String refreshedToken;
	ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
	/**
	 * Launcher shared by the avatar click handler, checkPermission and captureImage to request
	 * runtime permissions. Its callback does not open the picker afterwards, so after granting,
	 * the user taps the avatar again to reach select_photo_popup.
	 */
	public ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions(), map -> map.containsValue(true));
	/**
	 * These values are refreshed from the EditTexts on every checkValidation call, and doSignUp,
	 * doLogin and addUserData read them, so they hold whatever the form contained at the last
	 * validation.
	 */
	private String user_id, userName, fullname, email, password, city, address, tagline;
	private FirebaseAuth auth;
	/**
	 * Set by captureImage only below Android Q, where the camera writes the full image to this
	 * file; the capture callback reads its path back.
	 */
	private Uri fileUri;
	/**
	 * True only after Glide has displayed the chosen picture; while false, every validation entry
	 * point clears profileImage, so a picture that failed to load never satisfies the image check.
	 */
	private Boolean isNotPlaceHolder = false;
	/**
	 * Set nowhere in this class; it exists only as a field.
	 */
	private boolean isNotValidOnlyEmail = false;
	ScrollView mScroll;
	TextView mTvTitle, mTvTerms;
	Button mBtnSignUp;
	CheckBox mCbTerms;
	private final static int IMAGE_PICK = 1;
	private final static int IMAGE_CAPTURE = 2;

	/**
	 * Handles the camera result. On Q and newer no output file was requested, so the small bitmap
	 * in the "data" extra is saved with Utils.saveBitmap under a name built from the current
	 * second, for example 5000 ms gives "IMG_5.jpg"; older versions use the file the camera wrote
	 * to fileUri. Either way the path goes into profileImage and is loaded into the avatar.
	 */
	ActivityResultLauncher<Intent> imageCapture = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			if (result.getResultCode() == Activity.RESULT_OK) {
				// Reset before loading so the flag only turns true if this new image actually
				// loads.
				isNotPlaceHolder = false;
				String imageName = "IMG_" + System.currentTimeMillis() / 1000 + ".jpg";
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						Bitmap imageBitmap = (Bitmap) result.getData().getExtras().get("data");
						boolean saved = Utils.saveBitmap(SignUpActivity.this, imageBitmap, Bitmap.CompressFormat.JPEG, Constants.IMAGE_MIME_TYPE_JPEG, imageName, Constants.IMAGE_PATH);
						if (saved) {
							// The path is only set when saveBitmap reports success, so a failed
							// save leaves the previous profileImage and avatar untouched.
							profileImage = Constants.ROOT_PATH + Constants.IMAGE_PATH + "/" + imageName;
							Glide.with(SignUpActivity.this).load(new File(profileImage)).error(R.drawable.no_avatar).placeholder(R.drawable.no_avatar).circleCrop().listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									// A failed load marks the picture as absent; the next
									// validation then clears profileImage and asks for an image.
									isNotPlaceHolder = false;
									if (checkValidation(false)) {
										Utils.hideKeyboard(SignUpActivity.this);
										mBtnSignUp.setEnabled(true);
										mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
									} else {
										mBtnSignUp.setEnabled(false);
										mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
									}
									// Returning false lets Glide go on to show the error drawable
									// in the view.
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									// Only a successful load marks the picture as real, which
									// keeps profileImage from being cleared by later validation.
									isNotPlaceHolder = true;
									if (checkValidation(false)) {
										Utils.hideKeyboard(SignUpActivity.this);
										mBtnSignUp.setEnabled(true);
										mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
									} else {
										mBtnSignUp.setEnabled(false);
										mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
									}
									return false;
								}
							}).into(mIvUserProfile);
						}
					} else {
						// fileUri is null unless captureImage ran on this API level, so nothing is
						// loaded in that case.
						if (fileUri != null) {
							File imagePath = new File(fileUri.getPath());
							profileImage = imagePath.getAbsolutePath();
							Glide.with(SignUpActivity.this).load(new File(profileImage)).error(R.drawable.no_avatar).placeholder(R.drawable.no_avatar).circleCrop().listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									isNotPlaceHolder = false;
									if (checkValidation(false)) {
										Utils.hideKeyboard(SignUpActivity.this);
										mBtnSignUp.setEnabled(true);
										mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
									} else {
										mBtnSignUp.setEnabled(false);
										mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
									}
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									isNotPlaceHolder = true;
									if (checkValidation(false)) {
										Utils.hideKeyboard(SignUpActivity.this);
										mBtnSignUp.setEnabled(true);
										mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
									} else {
										mBtnSignUp.setEnabled(false);
										mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
									}
									return false;
								}
							}).into(mIvUserProfile);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	});

	/* Gallery Image picker open and result from activity for result Api */

	ActivityResultLauncher<Intent> pickImage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			// Handles the gallery pick. The returned content Uri is resolved to a file path
			// through the MediaStore DATA column; a missing column or a null value yields an empty
			// path, Glide's load then fails, and the picture stays unset.
			if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
				Uri filepath = result.getData().getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				// The cursor is dereferenced directly, so a provider that returns null here would
				// throw before any image is loaded.
				Cursor cursor = getContentResolver().query(filepath, filePathColumn, null, null, null);
				cursor.moveToFirst();
				isNotPlaceHolder = false;
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				profileImage = columnIndex < 0 || cursor.isNull(columnIndex) ? "" : cursor.getString(columnIndex);
				Glide.with(SignUpActivity.this).load(new File(profileImage)).error(R.drawable.no_avatar).placeholder(R.drawable.no_avatar).circleCrop()
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								isNotPlaceHolder = false;
								if (checkValidation(false)) {
									Utils.hideKeyboard(SignUpActivity.this);
									mBtnSignUp.setEnabled(true);
									mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
								} else {
									mBtnSignUp.setEnabled(false);
									mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
								}
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								isNotPlaceHolder = true;
								if (checkValidation(false)) {
									Utils.hideKeyboard(SignUpActivity.this);
									mBtnSignUp.setEnabled(true);
									mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
								} else {
									mBtnSignUp.setEnabled(false);
									mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
								}
								return false;
							}
						}).into(mIvUserProfile);
				// The cursor is closed only after the Glide request is built, since profileImage
				// was already copied out of it.
				cursor.close();
			}
		}
	});

	/**
	 * Binds the form views, attaches the validation listeners, wires the terms link, avatar, back
	 * and submit handlers, and starts fetching the messaging token that doSignUp later sends as
	 * fcm_token.
	 */
	@
	Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseApp.initializeApp(SignUpActivity.this);
		setContentView(R.layout.signup_activity);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		mIvBtnBack = (LinearLayout) findViewById(R.id.linBack);
		mTvTitle = (TextView) findViewById(R.id.tvTitleAuth);
		mTvTerms = findViewById(R.id.terms_conditions);
		mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
		mEtEmail = (EditText) findViewById(R.id.email);
		mEtUserName = (EditText) findViewById(R.id.username);
		mEtFullName = (EditText) findViewById(R.id.fullname);
		mEtAddress = findViewById(R.id.address);
		mEtPassword = (EditText) findViewById(R.id.password);
		mEtConfirmPass = findViewById(R.id.confirm_password);
		mEtCity = findViewById(R.id.city);
		mLinProgressBar = findViewById(R.id.linProgressBar);
		mEtTagLine = findViewById(R.id.etTagline);
		mCbTerms = findViewById(R.id.chkTermsCondition);
		mScroll = findViewById(R.id.scroll);
		mIvUserProfile = findViewById(R.id.user_profile);
		auth = FirebaseAuth.getInstance();
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mTvTitle.setText(getString(R.string.sign_up));
		// Only the email and user-name fields strip spaces as they are typed; the others keep
		// them.
		addTextChangedListener(mEtEmail, mBtnSignUp, true);
		addTextChangedListener(mEtAddress, mBtnSignUp, false);
		addTextChangedListener(mEtCity, mBtnSignUp, false);
		addTextChangedListener(mEtPassword, mBtnSignUp, false);
		addTextChangedListener(mEtConfirmPass, mBtnSignUp, false);
		addTextChangedListener(mEtTagLine, mBtnSignUp, false);
		addTextChangedListener(mEtFullName, mBtnSignUp, false);
		addTextChangedListener(mEtUserName, mBtnSignUp, true);

		setEditorOption(mEtEmail);
		setEditorOption(mEtAddress);
		setEditorOption(mEtTagLine);
		setEditorOption(mEtFullName);
		setEditorOption(mEtCity);
		setEditorOption(mEtUserName);
		setEditorOption(mEtPassword);
		setEditorOption(mEtConfirmPass);

		SpannableString spanTxt = new SpannableString(getResources().getString(R.string.i_agree));
		// Characters 15 up to, but not including, 35 of the agreement string become a link that
		// opens TermsCondition, drawn in the theme color without underline; the string must be at
		// least 35 characters long or setSpan throws.
		spanTxt.setSpan(new ClickableSpan() {
			@
			Override
			public void onClick(View widget) {
				Intent intent = new Intent(SignUpActivity.this, TermsCondition.class);
				startActivity(intent);
			}

			@
			Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.theme_color));
				ds.setUnderlineText(false);
			}
		}, 15, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what lets taps on the ClickableSpan reach onClick.
		mTvTerms.setMovementMethod(LinkMovementMethod.getInstance());
		mTvTerms.setText(spanTxt);
		mScroll.setOnTouchListener(new View.OnTouchListener() {
			@
			Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				Utils.hideKeyboard(SignUpActivity.this);
				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls
				// after hiding the keyboard.
				return false;
			}
		});

		mIvBtnBack.setOnClickListener(new View.OnClickListener() {
			@
			Override
			public void onClick(View v) {
				getOnBackPressedDispatcher().onBackPressed();
				Utils.hideKeyboard(SignUpActivity.this);
			}
		});

		mIvUserProfile.setOnClickListener(new View.OnClickListener() {
			@
			Override
			public void onClick(View v) {

				/* Open popup on camera click to get image from camera or from Gallery */

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					// On Android 14 and newer, a grant of user-selected visual media alone is
					// enough to open the picker; otherwise the full media, audio and camera set is
					// requested.
					if (ContextCompat.checkSelfPermission(SignUpActivity.this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
						select_photo_popup(SignUpActivity.this);
					} else {
						requestPermissionLauncher.launch(new String[]{
								Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
						});
					}
				} else if (checkPermission()) {
					select_photo_popup(SignUpActivity.this);
				}
			}
		});

		mCbTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@
			Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Same guard as in checkValidation: an image that never loaded is not kept as the
				// profile picture.
				if (!isNotPlaceHolder) {
					profileImage = "";
				}
				if (checkValidation(false)) {
					Utils.hideKeyboard(SignUpActivity.this);
					mBtnSignUp.setEnabled(true);
					mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
				} else {
					mBtnSignUp.setEnabled(false);
					mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
				}
			}
		});

		mBtnSignUp.setOnClickListener(new View.OnClickListener() {
			@
			Override
			public void onClick(View v) {
				if (!isNotPlaceHolder) {
					profileImage = "";
				}
				// checkValidation(false) shows the first dialog that applies, so a failing submit
				// both explains the problem and disables the button.
				if (checkValidation(false)) {
					Utils.hideKeyboard(SignUpActivity.this);
					// The email format is only checked on submit, after all fields are known to be
					// non-empty.
					if (Utils.isValidEmail(mEtEmail.getText().toString())) {
						// The button is hidden and the progress bar shown; doSignUp's failure
						// paths and addUserData reverse this.
						mBtnSignUp.setVisibility(View.GONE);
						mLinProgressBar.setVisibility(View.VISIBLE);
						doSignUp();
					} else {
						DialogAlert.show_dialog(SignUpActivity.this, getString(R.string.valid_email));
					}
				} else {
					mBtnSignUp.setEnabled(false);
					mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
				}
			}
		});
		/* Get Firebase Reg Id and store it to shared prefrence */

		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@
			Override
			public void onComplete(@NonNull Task < String > task) {
				// A failed task returns here; the failure listener below runs separately and tries
				// the stored fallback.
				if (!task.isSuccessful()) {
					Utils.isLogReadThree("Device Token", "getInstanceId failed", task.getException());
					return;
				} else {
					// Get new Instance ID token
					String mToken = Objects.requireNonNull(task.getResult());
					// The token is stored in Prefs, where doSignUp and addUserData read it; if the
					// user submits before this completes they send an empty token.
					Prefs.putString(Constants.DEVICE_TOKEN, mToken);
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@
			Override
			public void onFailure(@NonNull Exception e) {
				Utils.isLogRead("Firebase Token2", ": " + false);
				generateDeviceToken();
			}
		}).addOnCanceledListener(new OnCanceledListener() {
			@
			Override
			public void onCanceled() {
				Utils.isLogRead("Firebase Token3", ": " + false);
			}
		});
	}

	/**
	 * Fallback used when the messaging token request fails: copies a token kept in the
	 * "ah_firebase" preferences into Prefs, and does nothing if that entry is missing or empty.
	 */
	private void generateDeviceToken() {
		Utils.isLogRead("Firebase Token5", ": " + false);
		String regId;
		SharedPreferences pref = getSharedPreferences("ah_firebase", MODE_PRIVATE);
		regId = pref.getString(Constants.DEVICE_TOKEN, null);
		if (!TextUtils.isEmpty(regId)) {
			Log.v("Firebase Reg Id", ": received");
			Prefs.putString(Constants.DEVICE_TOKEN, regId);
		} else
			Log.v("Not Received", "Firebase Reg Id is not received yet!");
	}

	/* Store data on text-change of edittext for validation */

	private void addTextChangedListener(final EditText editText, Button button, final boolean blnRemoveWS) {
		// Each keystroke revalidates with isTextChanged true, so the button state follows the form
		// without showing any dialog while typing.
		editText.addTextChangedListener(new TextWatcher() {
			@
			Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!isNotPlaceHolder) {
					profileImage = "";
				}
				/* Check data validation on text change */

				if (checkValidation(true)) {
					mBtnSignUp.setEnabled(true);
					mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
				} else {
					mBtnSignUp.setEnabled(false);
					mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
				}
			}

			@
			Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@
			Override
			public void afterTextChanged(Editable s) {
				// Removing spaces calls setText, which fires this watcher again; the second pass
				// finds no spaces and stops. For "a b" the field becomes "ab" and the cursor moves
				// to position 2.
				if (blnRemoveWS == true) {
					String withoutSpaces = s.toString().replaceAll(" ", "");
					if (!s.toString().equals(withoutSpaces)) {
						editText.setText(withoutSpaces);
					}
					editText.setSelection(withoutSpaces.length());
				}
			}
		});
	}

	/* Check Camera and Storage permissions */

	private boolean checkPermission() {
		// Returns true only when the permissions needed for the popup are already held. Android 13
		// and newer need media-images and camera; 6 through 12 need external storage read and
		// write plus camera; older versions grant at install. When something is missing a request
		// is launched and false is returned.
		int currentAPIVersion = Build.VERSION.SDK_INT;
		if (currentAPIVersion >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
				return true;
			else {
				// Request the necessary permissions using the ActivityResultLauncher
				requestPermissionLauncher.launch(new String[]{
						Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA
				});
			}
		} else if (currentAPIVersion >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else
				requestPermissionLauncher.launch(new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
				});

		} else {
			return true;
		}
		return false;
	}

	/* Get done option on keyboard while typing in last EdiText */

	private void setEditorOption(EditText editText) {
		// Only the Done action triggers validation with dialogs; returning false lets the keyboard
		// handle the action as usual.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@
			Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (!isNotPlaceHolder) {
						profileImage = "";
					}
					if (checkValidation(false)) {
						mBtnSignUp.setEnabled(true);
						mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.button_theme));
					} else {
						mBtnSignUp.setEnabled(false);
						mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
					}
				}
				return false;
			}
		});
	}

	/* Check Validation and give errors */

	private boolean checkValidation(boolean isTextChanged) {
		// Copies every field into the member fields, then decides whether the form is complete.
		// With isTextChanged true it only checks emptiness and shows nothing. With false it shows
		// at most one dialog, checked in order: password length, password rules, password match,
		// tagline length, then missing picture, then unchecked terms.
		boolean ret = true;
		userName = mEtUserName.getText().toString();
		fullname = mEtFullName.getText().toString();
		email = mEtEmail.getText().toString();
		password = mEtPassword.getText().toString();
		String confirmPassword = mEtConfirmPass.getText().toString();
		city = mEtCity.getText().toString();
		address = mEtAddress.getText().toString();
		tagline = mEtTagLine.getText().toString();
		if (!isNotPlaceHolder) {
			profileImage = "";
		}
		if (TextUtils.isEmpty(tagline))
			ret = false;

		if (TextUtils.isEmpty(confirmPassword)) ret = false;
		if (!TextUtils.isEmpty(password)) {
			// A password needs at least 7 characters; "abc123" has 6, so submitting it shows the
			// minimum-length dialog and returns false at once, skipping the other checks.
			if (!isTextChanged && !(password.length() > 6)) {
				DialogAlert.show_dialog_ok(this, getResources().getString(R.string.min_length), new OnItemClick() {
					public void OnItemClickListener(int position) {}
				});
				return false;
			} else if (!isTextChanged && !Utils.isPasswordValid(password)) {
				DialogAlert.show_dialog_ok(this, getResources().getString(R.string.valid_pass), new OnItemClick() {
					public void OnItemClickListener(int position) {}
				});
				ret = false;
			} else if (!isTextChanged && !confirmPassword.equals(password)) {
				DialogAlert.show_dialog_ok(this, getResources().getString(R.string.same_password), new OnItemClick() {
					public void OnItemClickListener(int position) {}
				});
				ret = false;
			} else if (!isTextChanged && tagline.length() > 60) {
				DialogAlert.show_dialog_ok(this, getResources().getString(R.string.tagline_length), new OnItemClick() {
					public void OnItemClickListener(int position) {}
				});
				ret = false;
			}
		} else ret = false;
		if (TextUtils.isEmpty(address)) ret = false;
		if (TextUtils.isEmpty(city)) ret = false;
		if (TextUtils.isEmpty(email)) ret = false;
		if (TextUtils.isEmpty(userName)) ret = false;
		if (TextUtils.isEmpty(fullname)) ret = false;
		// The picture and terms checks run only when every text check passed, so their dialogs
		// never appear together with a password dialog.
		if (ret && !isTextChanged) {
			if (profileImage.equals("")) {
				DialogAlert.show_dialog(this, getResources().getString(R.string.select_image_msg));
				ret = false;
			} else if (!mCbTerms.isChecked()) {
				DialogAlert.show_dialog(this, getResources().getString(R.string.accept_terms_condition));
				ret = false;
			}
		}
		return ret;
	}

	/* Do Login API call to get user details from server */

	private void doLogin(String result) {
		// Signs in with the plain email and password just registered, then parses the server
		// registration reply passed in as result. On "success" equal to "yes" it stores the
		// returned user_id and picture path plus form values in Prefs and calls addUserData;
		// otherwise it shows the server's message. A sign-in that does not succeed leaves the
		// progress bar showing.
		try {
			auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(SignUpActivity.this, new OnCompleteListener < AuthResult > () {
				@
				Override
				public void onComplete(@NonNull Task < AuthResult > task) {
					if (task.isSuccessful()) {
						try {
							JSONObject json = new JSONObject(result);
							// The success branch reads the id and picture path from the nested
							// "data" object.
							if (json.getString("success").equals("yes")) {
								JSONObject data = json.getJSONObject("data");

								user_id = data.getString("user_id");
								String profile_picture = data.getString("profile_picture");
								Prefs.putString("user_id", user_id);
								Prefs.putString("user_name", userName);
								Prefs.putString("image_path", profile_picture);
                                // The address field is saved under the "COUNTRY" key and sent as
                                // "country" elsewhere.
                                Prefs.putString("COUNTRY",  address);
                                Prefs.putString("city",  city);
								Prefs.putBoolean(Constants.IS_AUTO_PLAY_VIDEO, true);
								addUserData(profile_picture, user_id);
							} else {
								JSONObject mJsonObject;
								String message;
								mJsonObject = new JSONObject(result);
								message = mJsonObject.getString("message");
								DialogAlert.show_dialog(SignUpActivity.this, message);
							}
						} catch (Exception ex) {
							// Any JSON error is only logged here; the online-status update below
							// still runs after a successful sign-in.
							ex.printStackTrace();
						}
						/* update online status */

						Utils.userOnline();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*  
     * 	Registers the user on the server with a multipart request, then creates the Firebase account
     */

	private void doSignUp() {
		// Reads the messaging token stored by onCreate; an empty string is sent if none arrived
		// yet.
		refreshedToken = Prefs.getString(Constants.DEVICE_TOKEN, "");
		// The server receives the password hashed by Utils.get_SHA_512_SecurePassword, while
		// Firebase in the steps after this receives the plain password.
		String convertedPass = Utils.get_SHA_512_SecurePassword("", password);
		// Sends the form values as multipart fields, with the file at profileImage as the picture.
		// Only a reply with "success" equal to "yes" leads to Firebase account creation; any other
		// reply shows its message and restores the button.
		Ion.with(this).load("https://api.example/socialista/app/authentication/registration?")
				.setMultipartParameter("full_name", fullname)
				.setMultipartParameter("user_name", userName)
				.setMultipartParameter("email", email)
				.setMultipartParameter("password", convertedPass)
				.setMultipartParameter("country", address)
				.setMultipartParameter("fcm_token", refreshedToken)
				.setMultipartParameter("city", city)
				.setMultipartParameter("tag_line", tagline)
				.setMultipartFile("profile_picture", "image/png", new File(profileImage))
				.asString().setCallback(new FutureCallback < String > () {
					@
					Override
					public void onCompleted(Exception e, String result) {
						try {
							// If the request failed, result is null and parsing throws, which
							// lands in the catch below and restores the button.
							JSONObject json = new JSONObject(result);
							if (json.getString("success").equals("yes")) {
								final String email = mEtEmail.getText().toString();
								// mDatabase is first assigned here, so addUserData must only run
								// after this successful reply.
								mDatabase = FirebaseDatabase.getInstance().getReference();
								auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(SignUpActivity.this, new OnCompleteListener < AuthResult > () {
									@
									Override
									public void onComplete(@NonNull Task < AuthResult > task) {
										if (task.isSuccessful()) {
											// The registration reply is passed along so doLogin
											// can take the server-assigned user id from it.
											doLogin(result);
										} else {
											// The button returns visible but disabled; the next
											// validation re-enables it.
											mLinProgressBar.setVisibility(View.GONE);
											mBtnSignUp.setEnabled(false);
											mBtnSignUp.setVisibility(View.VISIBLE);
											mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
										}
									}
								});
							} else {
								mLinProgressBar.setVisibility(View.GONE);
								mBtnSignUp.setEnabled(false);
								mBtnSignUp.setVisibility(View.VISIBLE);
								mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
								JSONObject mJsonObject;
								String message;
								mJsonObject = new JSONObject(result);
								message = mJsonObject.getString("message");
								DialogAlert.show_dialog(SignUpActivity.this, message);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							mLinProgressBar.setVisibility(View.GONE);
							mBtnSignUp.setEnabled(false);
							mBtnSignUp.setVisibility(View.VISIBLE);
							mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_theme));
						}
					}
				});

	}

	/*****
	 * Show a popup to take a photo with the camera or pick one from the gallery
	 ******/

	private void select_photo_popup(final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			// Runs on the UI thread of the given context, which must be an Activity because of the
			// cast. Builds a full-width, undimmed dialog offering camera capture, gallery pick or
			// cancel; the later setCancelable(true) is the setting in effect.
			public void run() {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				int width = context.getResources().getDisplayMetrics().widthPixels;
				wlp.gravity = Gravity.CENTER;
				wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
				window.setBackgroundDrawableResource(R.drawable.popup_bg);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.select_photo_popup);
				View RLTakePhoto, RLCameraRoll;
				RLTakePhoto = dialog.getWindow().findViewById(R.id.llTakePhoto);
				RLCameraRoll = dialog.getWindow().findViewById(R.id.llCameraRoll);

				/* Get image from camera */

				RLTakePhoto.setOnClickListener(new View.OnClickListener() {
					@
					Override
					public void onClick(View v) {
						// captureImage may only request the camera permission and return, in which
						// case no camera opens.
						captureImage();
						dialog.dismiss();
					}
				});
				RLCameraRoll.setOnClickListener(new View.OnClickListener() {
					@
					Override
					public void onClick(View v) {
						Intent galleryIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						pickImage.launch(galleryIntent);
						dialog.dismiss();
					}
				});
				dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@
					Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	/*  
     * 	Add current user details in firebase real time database
     */

	private void addUserData(String path, String userId) {
		// Writes the user record under Users/<userId> in the Realtime Database, with picture and
		// thumbnail both built from the server base address plus the returned path, then restores
		// the button and opens MainActivity.
		auth.getCurrentUser().getUid();
		refreshedToken = Prefs.getString(Constants.DEVICE_TOKEN, "");
		Map < String, Object > hashMap = new HashMap < > ();
		hashMap.put("userId", userId);
		hashMap.put("email", mEtEmail.getText().toString());
		hashMap.put("picture", "https://api.example/socialista/" + path);
		hashMap.put("thumbnail", "https://api.example/socialista/" + path);
		hashMap.put("fcmtoken", refreshedToken);
		hashMap.put("dbUserID", userId);
		hashMap.put("user_name", mEtUserName.getText().toString());
		hashMap.put("name", mEtFullName.getText().toString());
		hashMap.put("city", city);
		hashMap.put("country", mEtAddress.getText().toString());
		hashMap.put("loginMethod", "Email");
		hashMap.put("objectId", userId);
		hashMap.put("deviceName", "android");
		hashMap.put("deviceType", "android");
		hashMap.put("updatedAt", 0);
		// setValue is not awaited, so navigation continues whether or not the write succeeds.
		mDatabase.child("Users").child(userId).setValue(hashMap);
		mLinProgressBar.setVisibility(View.GONE);
		mBtnSignUp.setEnabled(false);
		mBtnSignUp.setVisibility(View.VISIBLE);
		mBtnSignUp.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.disable_button_signup_theme));
		Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
		// NEW_TASK with CLEAR_TASK removes the sign-up screens from the back stack, so back from
		// the main screen does not return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();

	}

	/* Methods of Camera */

	private void captureImage() {
		// Without the camera permission, only the request is launched; the user has to choose Take
		// Photo again after granting it.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
			return;
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Below Q the camera writes the full image to a file from Utils.getOutputMediaFile; on Q
		// and newer no output is given, so the capture callback reads the thumbnail bitmap
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			fileUri = Uri.fromFile(Utils.getOutputMediaFile());

			// set the image file name
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		}

		// start the image capture Intent
		imageCapture.launch(intent);

	}
}
