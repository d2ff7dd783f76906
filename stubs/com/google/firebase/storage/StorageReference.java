// Stand-in for Firebase Storage's StorageReference: a path in the stand-in's storage folder.
package com.google.firebase.storage;

import android.app.AppGlobals;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) { this.storage = storage; this.path = path; }

    public StorageReference child(String pathString) {
        String p = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, p);
    }

    private File file() { return new File(storage.root, path); }

    /** Copies the bytes of a file: or content: Uri to this path; the task ends with the copy done. */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File target = file();
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : AppGlobals.getInitialApplication().getContentResolver().openInputStream(uri)) {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new UploadTask.TaskSnapshot(this));
        } catch (Exception e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    /** Already complete: the file: Uri of the stored copy, or a failure when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File f = file();
        // Plain Exception here; the library fails with a StorageException whose code is
        // ERROR_OBJECT_NOT_FOUND.
        return f.isFile() ? Tasks.forResult(Uri.fromFile(f))
                : Tasks.forException(new Exception("Object does not exist at location."));
    }
}
