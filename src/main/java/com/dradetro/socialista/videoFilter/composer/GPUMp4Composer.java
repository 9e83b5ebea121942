package com.dradetro.socialista.videoFilter.composer;

import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.epf.filter.GlFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Stand-in for the GL mp4 composer (decode, draw each frame through the filter, encode, mux); no
 * GL renderer is rebuilt here. start() writes the output file as a copy of the input on a
 * background thread and reports progress, completion or failure to the Listener from that thread.
 * The fill mode and filter are kept.
 */
public class GPUMp4Composer {
    private static final String TAG = "GPUMp4Composer";
    private final String srcPath;
    private final String destPath;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private GlFilter filter;
    private Listener listener;

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public GPUMp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public GPUMp4Composer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File src = new File(srcPath);
                File dest = new File(destPath);
                long total = src.length();
                long done = 0;
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (listener != null && total > 0) {
                            listener.onProgress((double) done / total);
                        }
                    }
                } catch (IOException e) {
                    Utils.isLogRead(TAG, "compose failed: " + e.getMessage());
                    dest.delete();
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        }).start();
        return this;
    }

    public interface Listener {
        /**
         * progress runs from 0 to 1.
         */
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
