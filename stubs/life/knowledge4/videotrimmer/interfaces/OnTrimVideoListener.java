package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

/*
 * Stands in for OnTrimVideoListener of the life.knowledge4 video trimmer library (not served):
 * the trimmer view hands over the trimmed file, or reports that the user cancelled.
 */
public interface OnTrimVideoListener {

    void getResult(final Uri uri);

    void cancelAction();
}
