/*
 * Crops an image file named by the "filePath" intent extra, then lets the user place a draggable
 * text label with a chosen color, size and font, add a frame overlay, and save the composed
 * picture as a JPEG in the cache directory. onCreate loads the file into the crop view
 * asynchronously. The crop button copies the cropped bitmap into ivImagePic, where scaleImage fits
 * it to a dp-based bounding box and records the scaled size in imageWidth and imageHeight, which
 * then size the rlEditedImage container; only after that are the frame and color lists built. The
 * text label is driven by shared state (isFocus, change, the drag offsets) touched by onTouch,
 * onClick and the text watcher. Saving captures the container on the calling thread, writes it on
 * an executor, then either returns the path to the caller or opens PostVideoImageActivity,
 * depending on isEdit.
 */
package com.dradetro.socialista.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.ColorSelectionAdapter;
import com.dradetro.socialista.adapter.PhotoFrameAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.ColorSelectionList;
import com.dradetro.socialista.model.PhotoFrameList;
import com.dradetro.socialista.textStickers.FontFamilyAdapter;
import com.dradetro.socialista.textStickers.FontFamilyModel;
import com.dradetro.socialista.textStickers.FontProvider;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own click listener for the toolbar, tab and container views and as the touch
 * listener for the text label, so onClick and onTouch both dispatch on the view id.
 */
public class ImageEditActivity extends FabricActivity implements View.OnClickListener,
        View.OnTouchListener {

    private Button btnCrop, btnSave;
    private ImageView ivImagePic, ivPhotoFrame, ivTextSticker, ivTextColor, ivTextSize, ivImageFrame, ivTextDelete, ivTextStyle;
    private RelativeLayout rlEditedImage;
    private FontProvider fontProvider;
    private RecyclerView rvPhotoFrame, rvColorSelection;
    private ArrayList<PhotoFrameList> photoFrameLists;
    private ArrayList<ColorSelectionList> colorSelectionLists;
    private LinearLayout llTextTools, llFrameList, llTextStickers;
    private TextView tvSetText, tvText, tvFrame;
    private EditText etChange;
    private SeekBar skTextSize;
    /**
     * Offset from the finger's raw screen position to the label's position, taken at ACTION_DOWN;
     * adding it to later raw positions keeps the label under the same point of the finger.
     */
    float dX;
    float dY;
    /**
     * Last handled touch action; an ACTION_UP that directly follows ACTION_DOWN with no move in
     * between counts as a tap.
     */
    int lastAction;
    /**
     * Finger-to-label distances from ACTION_DOWN, used to derive the left and top layout margins
     * while dragging.
     */
    private float xDelta;
    private float yDelta;
    /**
     * Latest text typed into etChange; when editing ends, null or empty hides the label.
     */
    private String change;
    /**
     * True while the label is being edited; set by a tap on the label, toggled by clicks on
     * rlEditedImage.
     */
    private boolean isFocus = false;
    /**
     * Pixel size of the bitmap produced by the last scaleImage call, copied into rlEditedImage's
     * layout params so the container matches the picture.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Screen width in pixels, read in Init; scaleImage uses it to choose between the 300dp and
     * 400dp bounding box.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Read from the intent; decides whether a save hands the path back as a result or opens the
     * next screen.
     */
    private boolean isEdit = false;
    /**
     * Capture of rlEditedImage, made on the calling thread in savePhotoTask and then compressed
     * and recycled by the executor task.
     */
    private Bitmap bitmap;

    private CropImageView cropImageView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, including those inside Init.
        setContentView(R.layout.activity_image_edit);
        Prefs.putBoolean(Constants.Is_Chat_open, false);

        cropImageView = findViewById(R.id.cropImageView);

        // btnCrop is only assigned inside Init, so Init has to run before btnCrop is used further
        // down.
        Init();

        ivImagePic = findViewById(R.id.ivImagePic);
        btnSave = findViewById(R.id.btnSave);

        TextView tv_title = findViewById(R.id.tvTitle);
        tv_title.setText("Image Crop");

        // Defaults to false when the extra is absent, which leads the save to the
        // PostVideoImageActivity branch.
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        findViewById(R.id.linBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Replaces the title set above, so "Image Editor" is the text that stays on screen.
        tv_title.setText("Image Editor");

        // The caller must supply this extra; new File(null) throws NullPointerException.
        final String path = getIntent().getStringExtra("filePath");
        Utils.isLogRead("ImagePath", path);


        // Decoding runs asynchronously, so the crop button can be pressed before a picture is
        // present; its handler checks for that.
        cropImageView.setImageUriAsync(Uri.fromFile(new File(path)));


        btnCrop.setVisibility(View.VISIBLE);


        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropped = cropImageView.getCroppedImage();
                // No picture yet (still loading, or unreadable): nothing to crop.
                if (cropped == null) {
                    return;
                }
                // setImageBitmap wraps the bitmap in a BitmapDrawable, the only drawable type
                // scaleImage can read; any other type makes it throw NoSuchElementException.
                ivImagePic.setImageBitmap(cropped);
                cropImageView.setVisibility(View.GONE);
                ivImagePic.setVisibility(View.VISIBLE);
                btnCrop.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);

                // scaleImage sets imageWidth and imageHeight, so it has to run before the two
                // lines that read them.
                scaleImage(ivImagePic);
                rlEditedImage.getLayoutParams().width = imageWidth;
                rlEditedImage.getLayoutParams().height = imageHeight;
                // The frame and color pickers are built only once a cropped image exists; every
                // crop click rebuilds both lists with fresh adapters.
                setPhotoFrameList();
                ColorSelection();

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bitmap cropped = cropImageView.getCroppedImage();

                savePhotoTask(cropped);

            }
        });


    }


    /**
     * Looks up the editor views, records the screen size in pixels and wires up the listeners; the
     * listener setup needs the views found first.
     */
    private void Init() {
        btnCrop = findViewById(R.id.btnCrop);
        rlEditedImage = findViewById(R.id.rlEditedImage);
        fontProvider = new FontProvider(getResources());
        rvPhotoFrame = findViewById(R.id.rvPhotoFrame);
        ivPhotoFrame = findViewById(R.id.ivPhotoFrame);
        llTextTools = findViewById(R.id.llTextTools);
        tvSetText = findViewById(R.id.tvSetText);
        etChange = findViewById(R.id.etChange);
        ivTextSticker = findViewById(R.id.ivTextSticker);
        ivTextColor = findViewById(R.id.ivTextColor);
        ivTextSize = findViewById(R.id.ivTextSize);
        ivImageFrame = findViewById(R.id.ivImageFrame);
        ivTextDelete = findViewById(R.id.ivTextDelete);
        skTextSize = findViewById(R.id.skTextSize);
        ivTextStyle = findViewById(R.id.ivTextStyle);
        llFrameList = findViewById(R.id.llFrameList);
        llTextStickers = findViewById(R.id.llTextStickers);
        rvColorSelection = findViewById(R.id.rvColorSelection);
        tvText = findViewById(R.id.tvText);
        tvFrame = findViewById(R.id.tvFrame);

        // DisplayMetrics reports pixels, not dp, so displayWidth is compared against 720 pixels in
        // scaleImage.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        displayHeight = height;
        displayWidth = width;


        Utils.isLogRead("HeightWidthScreen", "Height: " + String.valueOf(height) + " Width : " + String.valueOf(width));

        ClickListener();
        TouchListener();
        EditTextListener();
        SeekBar();

    }

    /**
     * Maps the seek bar progress to a text size in sp, in bands of ten: 0 gives 18sp, 1–9 gives
     * 22sp, and each further band adds 4sp, up to 58sp for 90–99. For example, progress 35 falls
     * through to the "< 40" branch and gives 34sp.
     */
    private void SeekBar() {

        skTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (progress == 0) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if (progress < 10) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else if (progress < 20) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                } else if (progress < 30) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                } else if (progress < 40) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
                } else if (progress < 50) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
                } else if (progress < 60) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
                } else if (progress < 70) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46);
                } else if (progress < 80) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                } else if (progress < 90) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54);
                } else if (progress < 100) {
                    tvSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 58);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Builds and shows a dialog that lists nine fonts, each pairing a display name with an asset
     * path; picking one applies it to the label and closes the dialog.
     */
    private void FontStyleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditActivity.this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflating with the content view as parent but without attaching it lets the layout's
        // root params resolve before the view is placed in the dialog.
        View dialogView = LayoutInflater.from(ImageEditActivity.this).inflate(R.layout.dialog_font_family, viewGroup, false);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        final ArrayList<FontFamilyModel> fontFamilyLists = new ArrayList<>();
        fontFamilyLists.add(new FontFamilyModel("Chalk Board", "fonts/chalkboard_se_regular.ttf"));
        fontFamilyLists.add(new FontFamilyModel("Lobster Two", "fonts/lobster_two_bold.ttf"));
        fontFamilyLists.add(new FontFamilyModel("Noteworthy Bold", "fonts/noteworthy_bold.ttf"));
        fontFamilyLists.add(new FontFamilyModel("Noteworthy Light", "fonts/noteworthy_lite.ttf"));
        fontFamilyLists.add(new FontFamilyModel("Roboto Regular", "fonts/roboto_regular.ttf"));
        fontFamilyLists.add(new FontFamilyModel("Times New Roman", "fonts/times_new_roman.ttf"));
        fontFamilyLists.add(new FontFamilyModel("Trebuchet Regular", "fonts/trebuchet_ms.ttf"));
        fontFamilyLists.add(new FontFamilyModel("Trebuchet Bold", "fonts/trebuchet_ms_bold.ttf"));
        fontFamilyLists.add(new FontFamilyModel("Chalk Duster", "fonts/chalk_duster.ttf"));

        final RecyclerView rvFontFamily = dialogView.findViewById(R.id.rvFontFamily);
        rvFontFamily.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter reports a position in fontFamilyLists, so the click index maps straight back
        // to the entry added above.
        final FontFamilyAdapter adapter = new FontFamilyAdapter(this, fontFamilyLists, new OnItemClick() {
            @Override
            public void OnItemClickListener(int i) {
                // Each pick loads the typeface from the app's assets again; the path must match a
                // file under assets/fonts.
                Typeface typeface = Typeface.createFromAsset(getAssets(), fontFamilyLists.get(i).getFontTypeFace());
                tvSetText.setTypeface(typeface);
                alertDialog.dismiss();

            }
        });
        rvFontFamily.setAdapter(adapter);
        alertDialog.show();

    }

    /**
     * Fills a horizontal picker with 27 fixed colors, white and black first, followed by ARGB ints
     * in list order; a click sets the label's text color to the entry at that position.
     */
    private void ColorSelection() {
        colorSelectionLists = new ArrayList<>();

        colorSelectionLists.add(new ColorSelectionList(Color.WHITE));
        colorSelectionLists.add(new ColorSelectionList(Color.BLACK));
        colorSelectionLists.add(new ColorSelectionList(-13133840));
        colorSelectionLists.add(new ColorSelectionList(-9387952));
        colorSelectionLists.add(new ColorSelectionList(-79013));
        colorSelectionLists.add(new ColorSelectionList(-94926));
        colorSelectionLists.add(new ColorSelectionList(-1161388));
        colorSelectionLists.add(new ColorSelectionList(-3078039));
        colorSelectionLists.add(new ColorSelectionList(-6092870));
        colorSelectionLists.add(new ColorSelectionList(-1244141));
        colorSelectionLists.add(new ColorSelectionList(-1145715));
        colorSelectionLists.add(new ColorSelectionList(-11565));
        colorSelectionLists.add(new ColorSelectionList(-4900));
        colorSelectionLists.add(new ColorSelectionList(-15486));
        colorSelectionLists.add(new ColorSelectionList(-2977977));
        colorSelectionLists.add(new ColorSelectionList(-6790305));
        colorSelectionLists.add(new ColorSelectionList(-12508894));
        colorSelectionLists.add(new ColorSelectionList(-14923224));
        colorSelectionLists.add(new ColorSelectionList(-14342875));
        colorSelectionLists.add(new ColorSelectionList(-13224394));
        colorSelectionLists.add(new ColorSelectionList(-11119018));
        colorSelectionLists.add(new ColorSelectionList(-9211021));
        colorSelectionLists.add(new ColorSelectionList(-6710887));
        colorSelectionLists.add(new ColorSelectionList(-5066062));
        colorSelectionLists.add(new ColorSelectionList(-3684409));
        colorSelectionLists.add(new ColorSelectionList(-2434342));
        colorSelectionLists.add(new ColorSelectionList(-1052689));

        rvColorSelection.setLayoutManager(new LinearLayoutManager(ImageEditActivity.this,
                RecyclerView.HORIZONTAL, false));
        ColorSelectionAdapter colorSelectionAdapter = new ColorSelectionAdapter(ImageEditActivity.this, colorSelectionLists, position -> tvSetText.setTextColor(colorSelectionLists.get(position).getColorSelect()));
        rvColorSelection.setAdapter(colorSelectionAdapter);
    }

    /**
     * Fills a horizontal picker with ten frame drawables; picking one rescales the picture,
     * resizes the container to match, sets the overlay and hides the text tool panel.
     */
    private void setPhotoFrameList() {
        photoFrameLists = new ArrayList<>();
        photoFrameLists.add(new PhotoFrameList(R.drawable.ic_null));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame1));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame2));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame3));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame4));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame5));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame6));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame7));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame8));
        photoFrameLists.add(new PhotoFrameList(R.drawable.frame9));

        rvPhotoFrame.setLayoutManager(new LinearLayoutManager(ImageEditActivity.this, RecyclerView.HORIZONTAL, false));
        PhotoFrameAdapter photoFrameAdapter = new PhotoFrameAdapter(ImageEditActivity.this, photoFrameLists, new OnItemClick() {
            @Override
            public void OnItemClickListener(int i) {
                // The picture is rescaled on every pick; since it already fits the bounding box,
                // its size stays about the same, and imageWidth and imageHeight are refreshed
                // before the container is resized.
                scaleImage(ivImagePic);
                rlEditedImage.getLayoutParams().width = imageWidth;
                rlEditedImage.getLayoutParams().height = imageHeight;
                // Entry 0 shows ic_null in the list but applies frame0 to the overlay; every other
                // entry applies its own drawable.
                if (i == 0)
                    ivPhotoFrame.setImageResource(R.drawable.frame0);
                else
                    ivPhotoFrame.setImageResource(photoFrameLists.get(i).getPhotoFrame());
                llTextTools.setVisibility(View.GONE);
            }
        });
        rvPhotoFrame.setAdapter(photoFrameAdapter);
    }

    /**
     * Renders a view through its drawing cache and returns a bitmap of its current on-screen look,
     * including child views such as the frame overlay and text label.
     */
    private static Bitmap getScreenShot(View view) {
        view.setDrawingCacheEnabled(true);
        // The cache bitmap is copied, so the result stays valid after the cache is turned off
        // again on the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Shows a progress dialog and renders rlEditedImage, then on a single-thread executor writes it
     * to a JPEG in the cache directory and leaves this screen. The timestamp has second
     * resolution. Two saves within the same second share one file name, and the existing file is
     * deleted first, so the later save wins.
     */
    public void savePhotoTask(final Bitmap bitm) {
        // The progress dialog is shown on the calling thread before any work starts.
        ProgressDialogFragment finalDialog = new ProgressDialogFragment();
        finalDialog.show(getSupportFragmentManager(), finalDialog.getTag());
        // Each save creates its own single-thread executor.
        ExecutorService service = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        View v1 = findViewById(R.id.rlEditedImage);

        // The capture happens here, before the task is submitted, so the executor only does
        // encoding and file I/O; the field is how the task reaches the bitmap.
        bitmap = getScreenShot(v1);

        service.execute(new Runnable() {
            @Override
            public void run() {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date());
                // Directories are created one level at a time, parent first, because mkdir fails
                // when the parent is missing; the mkdirs call below also covers the full chain.
                File fileParent = new File(getCacheDir() + "/Socialista");
                if (!fileParent.exists()) {
                    fileParent.mkdir();
                }
                File file = new File(getCacheDir() + "/Socialista/Socialista_image/");
                if (!file.exists()) {
                    file.mkdir();
                }
                File file1 = new File(getCacheDir() + "/Socialista/Socialista_image/", "Socialista_image" + timeStamp + ".jpg");
                if (file1.exists()) {
                    file1.delete();
                }
                try {
                    file1.getParentFile().mkdirs();
                    // The JPEG is encoded into memory at quality 100 and then written to the file
                    // in one call.
                    FileOutputStream fos = new FileOutputStream(file1.getPath());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    // The capture is recycled once its bytes are taken and must not be drawn or
                    // compressed again.
                    bitmap.recycle();
                    fos.write(bitmapdata);
                    fos.close();


                } catch (IOException e) {
                    e.printStackTrace();
                }


                finalDialog.dismiss();
                // In edit mode, the path goes back to the launching activity with RESULT_OK;
                // otherwise it is passed on to PostVideoImageActivity. Both branches finish this
                // screen.
                if (isEdit) {
                    Intent intent = new Intent();
                    intent.putExtra("filePath", file1.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(ImageEditActivity.this, PostVideoImageActivity.class);
                    intent.putExtra("filePath", file1.getAbsolutePath());
                    startActivity(intent);
                    finish();
                }


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.isLogRead("exexcption", "kjxkjs");
                    }
                });
            }


        });


    }

    /**
     * Inserts a MediaStore images row that describes an existing JPEG at the given path, using the
     * current time as the date taken.
     */
    private void imageCaptured(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Resets both tab labels to the unselected look and then highlights the one passed in; the
     * reset has to come first or it would overwrite the highlight.
     */
    private void TextSelection(TextView textView) {
        tvText.setBackground(null);
        tvFrame.setBackground(null);
        tvText.setTextColor(ContextCompat.getColor(ImageEditActivity.this, R.color.tab_unselected));
        tvFrame.setTextColor(ContextCompat.getColor(ImageEditActivity.this, R.color.tab_unselected));
        textView.setBackgroundResource(R.drawable.image_edit_selection);
        textView.setTextColor(ContextCompat.getColor(ImageEditActivity.this, R.color.black));

    }

    /**
     * Copies the edit text into the label on every change, so the label always shows what has been
     * typed, and keeps the same string in change for the check done when editing ends.
     */
    private void EditTextListener() {
        etChange.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                change = etChange.getText().toString();
                tvSetText.setText(change);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Drags the text label with the finger and treats a tap without movement as a request to edit
     * its text.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        // Only the label is handled; touches on any other view are consumed without effect.
        if (id != R.id.tvSetText) {
            return true;
        }
        // Raw coordinates are relative to the screen, so moving the label does not shift them; the
        // int cast drops the fractional part.
        float x = (int) event.getRawX();
        float y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                xDelta = x - tvSetText.getX();
                yDelta = y - tvSetText.getY();
                // Example: a label at x 100 touched at raw x 300 gives dX -200; when the finger
                // moves to raw x 350, the label is placed at 150.
                dX = tvSetText.getX() - event.getRawX();
                dY = tvSetText.getY() - event.getRawY();
                lastAction = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_UP:
                // Only a tap, with no ACTION_MOVE since the press, opens the keyboard on etChange
                // and marks editing as active.
                if (lastAction == MotionEvent.ACTION_DOWN) {
                    etChange.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(etChange, InputMethodManager.SHOW_IMPLICIT);
                    }
                    isFocus = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Utils.isLogRead("XY", "XT : " + String.valueOf(tvSetText.getX()) + " YT : " + String.valueOf(tvSetText.getY()));
                Utils.isLogRead("XY", "XM : " + String.valueOf(event.getRawX()) + " YM : " + String.valueOf(event.getRawY()));
                Utils.isLogRead("XY", "XD : " + String.valueOf(dX) + " YD : " + String.valueOf(dY));
                Utils.isLogRead("XY", "X : " + String.valueOf(event.getRawX() + dX) + " Y : " + String.valueOf(event.getRawY() + dY));
                // Right and bottom margins are cleared so only the left and top margins set below
                // position the label.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;
                float dx = event.getRawX() + dX;
                float dy = event.getRawY() + dY;

                // Each axis is updated only when the new position is positive, so a drag cannot
                // place the label at zero or a negative coordinate; for example, dx of -5 leaves X
                // unchanged while Y can still move.
                if (dx > 0) {
                    tvSetText.setX(event.getRawX() + dX);
                    layoutParams.leftMargin = (int) (x - xDelta);
                    view.setLayoutParams(layoutParams);
                }
                if (dy > 0) {
                    tvSetText.setY(event.getRawY() + dY);
                    layoutParams.topMargin = (int) (y - yDelta);
                    view.setLayoutParams(layoutParams);
                }

                lastAction = MotionEvent.ACTION_MOVE;
                break;
            // Other actions, such as cancel, are not consumed and skip the invalidate below.
            default:
                return false;
        }
        // Redraws the container so the moved label shows at once.
        rlEditedImage.invalidate();
        return true;
    }


    private void TouchListener() {
        tvSetText.setOnTouchListener(this);

    }

    /**
     * Routes clicks on the tool icons, the two tabs and the image container to onClick.
     */
    private void ClickListener() {
        ivTextSticker.setOnClickListener(this);
        ivTextColor.setOnClickListener(this);
        ivTextSize.setOnClickListener(this);
        ivImageFrame.setOnClickListener(this);
        ivTextDelete.setOnClickListener(this);
        ivTextStyle.setOnClickListener(this);
        rlEditedImage.setOnClickListener(this);
        tvText.setOnClickListener(this);
        tvFrame.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivTextSticker:
                break;
            case R.id.ivTextDelete:
                break;
            case R.id.ivTextColor:
                // Three cases: with the panel hidden, it opens showing colors; with colors
                // showing, everything closes; with the size bar showing, it switches to colors.
                if (llTextTools.getVisibility() == View.GONE) {
                    llTextTools.setVisibility(View.VISIBLE);
                    rvColorSelection.setVisibility(View.VISIBLE);
                    skTextSize.setVisibility(View.GONE);
                } else {
                    if (rvColorSelection.getVisibility() == View.VISIBLE) {
                        llTextTools.setVisibility(View.GONE);
                        rvColorSelection.setVisibility(View.GONE);
                        skTextSize.setVisibility(View.GONE);
                    } else {
                        rvColorSelection.setVisibility(View.VISIBLE);
                        skTextSize.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ivTextSize:
                // Same three-way toggle as the color icon, but for the size bar: open with the
                // bar, close if the bar is already showing, or switch from colors to the bar.
                if (llTextTools.getVisibility() == View.GONE) {
                    llTextTools.setVisibility(View.VISIBLE);
                    skTextSize.setVisibility(View.VISIBLE);
                    rvColorSelection.setVisibility(View.GONE);
                } else {
                    if (skTextSize.getVisibility() == View.VISIBLE) {
                        llTextTools.setVisibility(View.GONE);
                        skTextSize.setVisibility(View.GONE);
                        rvColorSelection.setVisibility(View.GONE);
                    } else {
                        skTextSize.setVisibility(View.VISIBLE);
                        rvColorSelection.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ivTextStyle:
                FontStyleDialog();
                break;
            // Selects the Text tab and, if the text tools are hidden, shows them and hides the
            // frame list.
            case R.id.tvText:
                TextSelection(tvText);
                if (llTextStickers.getVisibility() == View.GONE) {
                    llTextStickers.setVisibility(View.VISIBLE);
                    rvPhotoFrame.setVisibility(View.GONE);
                    llFrameList.setVisibility(View.GONE);
                    llFrameList.setVisibility(View.GONE);
                    rvPhotoFrame.setVisibility(View.GONE);
                }
                break;
            // Selects the Frame tab and, if the frame list is hidden, shows it and hides the text
            // tools and the tool panel.
            case R.id.tvFrame:
                TextSelection(tvFrame);
                if (llFrameList.getVisibility() == View.GONE) {
                    llFrameList.setVisibility(View.VISIBLE);
                    llTextStickers.setVisibility(View.GONE);
                    rvPhotoFrame.setVisibility(View.VISIBLE);
                    llTextTools.setVisibility(View.GONE);
                }
                break;
            // A click on the picture closes the tool panel and then toggles text editing, showing
            // or hiding etChange and the keyboard based on isFocus.
            case R.id.rlEditedImage:
                if (llTextTools.getVisibility() == View.VISIBLE) {
                    llTextTools.setVisibility(View.GONE);
                    skTextSize.setVisibility(View.GONE);
                    rvPhotoFrame.setVisibility(View.GONE);
                }
                if (isFocus) {
                    etChange.setVisibility(View.GONE);
                    etChange.clearFocus();
                    // Ending an edit with nothing typed hides the label, so an empty label is not
                    // left on the picture.
                    if (change == null || change.equals("")) {
                        tvSetText.setVisibility(View.GONE);
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(etChange.getWindowToken(), 0);
                    isFocus = false;
                } else {
                    etChange.setVisibility(View.VISIBLE);
                    etChange.requestFocus();
                    tvSetText.setVisibility(View.VISIBLE);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.showSoftInput(etChange, InputMethodManager.SHOW_IMPLICIT);
                    isFocus = true;
                }
                break;
        }
    }

    /**
     * Scales the view's bitmap so that its larger side matches a square bounding box, keeping the
     * aspect ratio, then sizes the view to the result and stores that size in imageWidth and
     * imageHeight. Throws NoSuchElementException when the view has no drawable or the drawable is
     * not a BitmapDrawable.
     */
    private void scaleImage(ImageView view) throws NoSuchElementException {
        // Get bitmap from the the ImageView.
        Bitmap bitmap = null;

        try {
            Drawable drawing = view.getDrawable();
            bitmap = ((BitmapDrawable) drawing).getBitmap();
        } catch (NullPointerException e) {
            throw new NoSuchElementException("No drawable on given view");
        } catch (ClassCastException e) {
            // bitmap stays null and is reported below
        }
        // Get current dimensions AND the desired bounding box
        int width = 0;

        try {
            width = bitmap.getWidth();
        } catch (NullPointerException e) {
            throw new NoSuchElementException("Can't find bitmap on given view/drawable");
        }

        int height = bitmap.getHeight();
        int bounding;
        // Screens 720 pixels wide or narrower get a 300dp box; wider screens get 400dp.
        if (displayWidth <= 720) {
            bounding = dpToPx(300);
        } else {
            bounding = dpToPx(400);
        }
        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box AND either x/y axis touches it.
        Utils.isLogRead("Test", "original width = " + Integer.toString(width));
        Utils.isLogRead("Test", "original height = " + Integer.toString(height));
        Utils.isLogRead("Test", "bounding = " + Integer.toString(bounding));
        // Example: at density 2.75 a 400dp box is 1100px; a 2000x1000 bitmap gives xScale 0.55 and
        // yScale 1.1, so scale is 0.55 and the result is 1100x550. A 500x250 bitmap would be
        // enlarged by 2.2 to the same size.
        float xScale = ((float) bounding) / width;
        float yScale = ((float) bounding) / height;
        float scale = (xScale <= yScale) ? xScale : yScale;
        Utils.isLogRead("Test", "xScale = " + Float.toString(xScale));
        Utils.isLogRead("Test", "yScale = " + Float.toString(yScale));
        Utils.isLogRead("Test", "scale = " + Float.toString(scale));

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Create a new bitmap and convert it to a format understood by the ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = scaledBitmap.getWidth(); // re-use
        height = scaledBitmap.getHeight(); // re-use
        BitmapDrawable result = new BitmapDrawable(scaledBitmap);
        Utils.isLogRead("Test", "scaled width = " + Integer.toString(width));
        Utils.isLogRead("Test", "scaled height = " + Integer.toString(height));

        imageHeight = height;
        imageWidth = width;

        // Apply the scaled bitmap
        view.setImageDrawable(result);

        // Now change ImageView's dimensions to match the scaled image
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);

        Utils.isLogRead("Test", "done");
    }

    /**
     * Converts dp to pixels with the display density, rounded to the nearest int; for example,
     * 300dp at density 2.0 gives 600px.
     */
    private int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


}
