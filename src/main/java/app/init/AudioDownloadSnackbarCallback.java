/*
 * Snackbar callback that, unless the snackbar's own action closed it, removes the downloaded audio
 * for the current item's language and then redraws the activity's download button. The file path
 * is rebuilt from the app-specific music folder on each dismissal instead of being stored, so it
 * follows the activity's audioModel at that moment.
 */
package app.init;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity;

import app.task.FilePaths;
import kotlin.jvm.internal.Intrinsics;
import downloads.DownloadDeleter;

import java.io.File;

/**
 * On a dismissal other than Undo, deletes the audio file and then refreshes the download button.
 */
public final class AudioDownloadSnackbarCallback extends Snackbar.Callback {
    public final AudioDetailActivity activity;
    public final ImageView imageView;
    public final TextView textView;

    public AudioDownloadSnackbarCallback(AudioDetailActivity audioDetailActivity, TextView textView, ImageView imageView) {
        this.activity = audioDetailActivity;
        this.textView = textView;
        this.imageView = imageView;
    }

    @Override
    public void onDismissed(Snackbar sb, int event) {
        // Event 1 is a dismissal through the snackbar action.
        if (event != 1) {
            AudioDetailActivity audioActivity = this.activity;
            // The item's language names the file; FilePaths.buildPath joins the Audio folder, a
            // slash, this language and the .mp3 extension.
            String language = audioActivity.audioModel.language;
            Intrinsics.checkNotNullParameter(language, "language");
            // Stays empty when the external music folder is unavailable, and the deleter is still
            // called with it.
            String filePath1 = "";
            File folders1 = audioActivity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            if (folders1 != null) {
                String path1 = folders1.getAbsolutePath() + "/Audio";
                File dir = new File(path1);
                // Creates the Audio folder if it is missing, so the built path points into an
                // existing directory.
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
                filePath1 = FilePaths.buildPath(path1, '/', language, ".mp3");
            }
            // The button is refreshed only when a file was deleted; otherwise nothing changes.
            if (new DownloadDeleter().delete(filePath1)) {
                this.activity.updateDownloadButton(this.textView, this.imageView);
            }
        }
    }

    @Override
    public void onShown(Snackbar sb) {
    }
}
