/*
 * Builds a plain layout in code with two separate seek bars for start and end, where the library
 * view shows a strip of frame thumbnails under a single two-thumb range bar.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/*
 * Stands in for K4LVideoTrimmer of the life.knowledge4 video trimmer library (not served): a view
 * that previews the source video and lets the user choose a range of at most the maximum
 * duration (start and end seek bars; by default from the start to min(duration, maximum)).
 * Save copies that range, without re-encoding, into a new mp4 file in the destination folder
 * (MediaExtractor and MediaMuxer) and hands the listener the file's Uri; Cancel calls the
 * listener's cancelAction. Both calls arrive on the main thread.
 */
public class K4LVideoTrimmer extends FrameLayout {
    private static final String TAG = "K4LVideoTrimmer";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoView videoView;
    private final TextView tvRange;
    private final SeekBar sbStart;
    private final SeekBar sbEnd;
    private final Button btnCancel;
    private final Button btnSave;
    private OnTrimVideoListener listener;
    private Uri src;
    private String destinationPath;
    private int maxDurationMs = Integer.MAX_VALUE;
    private int durationMs = 0;
    private int rotation = 0;
    private int startMs = 0;
    private int endMs = 0;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        videoView = new VideoView(context);
        root.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        tvRange = new TextView(context);
        tvRange.setTextColor(Color.WHITE);
        tvRange.setGravity(Gravity.CENTER);
        tvRange.setPadding(0, 16, 0, 16);
        root.addView(tvRange, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sbStart = new SeekBar(context);
        root.addView(sbStart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sbEnd = new SeekBar(context);
        root.addView(sbEnd, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnCancel = new Button(context);
        btnCancel.setText(android.R.string.cancel);
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        btnSave = new Button(context);
        btnSave.setText("Save");
        buttons.addView(btnSave, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        videoView.setOnPreparedListener(mp -> {
            if (durationMs <= 0 && mp.getDuration() > 0) {
                durationMs = mp.getDuration();
                endMs = Math.min(durationMs, maxDurationMs);
                updateRange();
            }
            videoView.seekTo(startMs);
            videoView.start();
        });
        // A preview that cannot play is only logged: the range can still be saved.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "preview error " + what + "/" + extra);
            return true;
        });
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });

        sbStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // The end follows the start so the range stays within the maximum.
                startMs = progress;
                if (endMs < startMs) {
                    endMs = startMs;
                }
                if (endMs - startMs > maxDurationMs) {
                    endMs = startMs + maxDurationMs;
                }
                if (durationMs > 0 && endMs > durationMs) {
                    endMs = durationMs;
                }
                updateRange();
                videoView.seekTo(startMs);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbEnd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // The start follows the end so the range stays within the maximum.
                endMs = progress;
                if (startMs > endMs) {
                    startMs = endMs;
                }
                if (endMs - startMs > maxDurationMs) {
                    startMs = endMs - maxDurationMs;
                }
                updateRange();
                videoView.seekTo(startMs);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnCancel.setOnClickListener(v -> {
            videoView.stopPlayback();
            if (listener != null) {
                listener.cancelAction();
            }
        });
        btnSave.setOnClickListener(v -> save());
    }

    public void setMaxDuration(int maxDurationSeconds) {
        maxDurationMs = maxDurationSeconds * 1000;
        if (endMs - startMs > maxDurationMs) {
            endMs = startMs + maxDurationMs;
            updateRange();
        }
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        listener = onTrimVideoListener;
    }

    /**
     * The folder the trimmed file is written to.
     */
    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoURI(Uri videoURI) {
        src = videoURI;
        readMetadata();
        startMs = 0;
        // With the duration unknown, the range ends at the maximum (or at the video's end).
        endMs = durationMs > 0 ? Math.min(durationMs, maxDurationMs) : maxDurationMs;
        updateRange();
        videoView.setVideoURI(videoURI);
    }

    private void readMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), src);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = duration != null ? Integer.parseInt(duration) : 0;
            String degrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation = degrees != null ? Integer.parseInt(degrees) : 0;
        } catch (Exception e) {
            Log.w(TAG, "no metadata for " + src, e);
            durationMs = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void updateRange() {
        int max = durationMs > 0 ? durationMs : endMs;
        sbStart.setMax(max);
        sbEnd.setMax(max);
        sbStart.setProgress(startMs);
        sbEnd.setProgress(endMs);
        tvRange.setText(format(startMs) + " - " + format(endMs) + "  (" + format(endMs - startMs) + ")");
    }

    private static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void save() {
        if (src == null || destinationPath == null) {
            return;
        }
        btnSave.setEnabled(false);
        btnCancel.setEnabled(false);
        videoView.pause();
        new Thread(() -> {
            try {
                File out = trim();
                mainHandler.post(() -> {
                    videoView.stopPlayback();
                    if (listener != null) {
                        listener.getResult(Uri.fromFile(out));
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "trim failed", e);
                mainHandler.post(() -> {
                    btnSave.setEnabled(true);
                    btnCancel.setEnabled(true);
                    Toast.makeText(getContext(), "Trimming failed", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Copies the samples of every audio and video track from the sync frame at or before the
     * start up to the end into a new mp4, with times counted from the first copied sample.
     */
    private File trim() throws Exception {
        File dir = new File(destinationPath);
        dir.mkdirs();
        File out = new File(dir, "trimmed_" + System.currentTimeMillis() + ".mp4");
        long startUs = startMs * 1000L;
        long endUs = endMs * 1000L;
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(getContext(), src, null);
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    trackMap[i] = -1;
                }
            }
            muxer.setOrientationHint(rotation);
            muxer.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                if (timeUs > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                info.presentationTimeUs = timeUs - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                int track = trackMap[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
        } catch (Exception e) {
            out.delete();
            throw e;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
        return out;
    }
}
