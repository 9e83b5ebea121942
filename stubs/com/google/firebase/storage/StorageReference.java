// Stands in for the Firebase Storage SDK (not served), written from the app's calls.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A path in the storage folder ('/' separates its parts).
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path + "/" + pathString;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /**
     * Copies the file of a file:// Uri to this path on a background thread; the task then gives the
     * snapshot, or the exception if the copy failed.
     */
    public UploadTask putFile(Uri uri) {
        final File source = new File(uri.getPath());
        final File target = file();
        final TaskCompletionSource<UploadTask.TaskSnapshot> upload = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    target.getParentFile().mkdirs();
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    upload.setResult(new UploadTask.TaskSnapshot(new StorageMetadata(StorageReference.this)));
                } catch (IOException | RuntimeException e) {
                    upload.setException(e);
                }
            }
        }, "storage-upload").start();
        return new UploadTask(upload.getTask());
    }

    /**
     * A file:// Uri of the stored file, which image loaders and players open directly.
     */
    public Task<Uri> getDownloadUrl() {
        File stored = file();
        if (!stored.isFile())
            return Tasks.forException(new FileNotFoundException("No file stored at " + path));
        return Tasks.forResult(Uri.fromFile(stored));
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }
}
