/*
 * Extends ImageView and draws the crop window onto it itself, unlike the library's CropImageView,
 * which is a FrameLayout holding an image view and a separate crop overlay view.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/*
 * Stands in for CropImageView of the Android-Image-Cropper library
 * (com.theartofdev.edmodo:android-image-cropper, not served): an ImageView that shows the picture
 * with a crop window over it. The window covers the whole picture until the user moves it (drag
 * inside) or resizes it (drag a corner). getCroppedImage() gives the part of the picture inside
 * the window.
 */
public class CropImageView extends ImageView {
    private static final String TAG = "CropImageView";
    private static final int MAX_SIDE = 2048;
    private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * The crop window in picture pixels.
     */
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private Future<Bitmap> pendingLoad;
    private int touchMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        // Crop attributes that layouts set on the library view, such as guidelines or aspect
        // ratio, are not read here; attrs only reach ImageView.
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    /**
     * Decodes the picture off the main thread (scaled down to at most 2048 px a side, turned
     * upright by its EXIF orientation) and then shows it.
     */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        final AtomicReference<Future<Bitmap>> self = new AtomicReference<>();
        self.set(LOADER.submit(() -> {
            Bitmap decoded = decode(context, uri);
            mainHandler.post(() -> {
                if (pendingLoad == self.get() && bitmap != decoded && decoded != null) {
                    setImageBitmap(decoded);
                }
            });
            return decoded;
        }));
        pendingLoad = self.get();
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) {
                return null;
            }
            int degrees = 0;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degrees = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degrees = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degrees = 270;
                }
            } catch (Exception ignored) {
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            }
            return decoded;
        } catch (Exception e) {
            Log.e(TAG, "cannot load " + uri, e);
            return null;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm != null) {
            cropRect.set(0, 0, bm.getWidth(), bm.getHeight());
        }
        invalidate();
    }

    /**
     * The part of the picture inside the crop window. A load still running is waited for; null
     * when there is no picture.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null && pendingLoad != null) {
            try {
                Bitmap loaded = pendingLoad.get();
                if (loaded != null) {
                    setImageBitmap(loaded);
                }
            } catch (Exception e) {
                Log.e(TAG, "load failed", e);
            }
        }
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(cropRect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(cropRect.bottom));
        if (right - left <= 0 || bottom - top <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * The crop window in view pixels.
     */
    private RectF windowOnView() {
        RectF rect = new RectF(cropRect);
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF window = windowOnView();
        canvas.drawRect(0, 0, getWidth(), window.top, shadePaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shadePaint);
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF window = windowOnView();
                float slop = 24 * getResources().getDisplayMetrics().density;
                // Only the four corners and the inside are handles in this stub; the library's
                // overlay also resizes the window by dragging any one of its edges.
                if (near(x, y, window.left, window.top, slop)) {
                    touchMode = TOP_LEFT;
                } else if (near(x, y, window.right, window.top, slop)) {
                    touchMode = TOP_RIGHT;
                } else if (near(x, y, window.left, window.bottom, slop)) {
                    touchMode = BOTTOM_LEFT;
                } else if (near(x, y, window.right, window.bottom, slop)) {
                    touchMode = BOTTOM_RIGHT;
                } else if (window.contains(x, y)) {
                    touchMode = MOVE;
                } else {
                    touchMode = NONE;
                    return false;
                }
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] values = new float[9];
                getImageMatrix().getValues(values);
                float scale = values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
                moveWindow((x - lastX) / scale, (y - lastY) / scale);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
        }
        return true;
    }

    private static boolean near(float x, float y, float px, float py, float slop) {
        return Math.abs(x - px) <= slop && Math.abs(y - py) <= slop;
    }

    /**
     * dx and dy are in picture pixels. The window stays inside the picture and at least 1/10 of
     * its smaller side wide and high.
     */
    private void moveWindow(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float min = Math.min(width, height) / 10f;
        if (touchMode == MOVE) {
            dx = Math.max(-cropRect.left, Math.min(width - cropRect.right, dx));
            dy = Math.max(-cropRect.top, Math.min(height - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            return;
        }
        if (touchMode == TOP_LEFT || touchMode == BOTTOM_LEFT) {
            cropRect.left = Math.max(0, Math.min(cropRect.right - min, cropRect.left + dx));
        } else {
            cropRect.right = Math.min(width, Math.max(cropRect.left + min, cropRect.right + dx));
        }
        if (touchMode == TOP_LEFT || touchMode == TOP_RIGHT) {
            cropRect.top = Math.max(0, Math.min(cropRect.bottom - min, cropRect.top + dy));
        } else {
            cropRect.bottom = Math.min(height, Math.max(cropRect.top + min, cropRect.bottom + dy));
        }
    }
}
