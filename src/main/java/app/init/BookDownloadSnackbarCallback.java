/*
 * Snackbar callback for the book detail screen. Unless the snackbar's own action closed it, it
 * deletes the current book's PDF from the app-specific documents folder and asks the activity to
 * redraw its download button. The path is derived on each dismissal from the language of the
 * activity's bookModel, so it follows whatever book the activity holds when the snackbar closes.
 */
package app.init;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.quadetec.books.fortyfarameenemustafa.activities.BookDetailActivity;

import app.task.FilePaths;
import kotlin.jvm.internal.Intrinsics;
import downloads.DownloadDeleter;
import app.data.entity.BookEntity;

import java.io.File;

/**
 * On a dismissal other than Undo, deletes the book PDF and then refreshes the download button.
 */
public final class BookDownloadSnackbarCallback extends Snackbar.Callback {
    public final BookDetailActivity activity;
    public final ImageView imageView;
    public final TextView textView;

    public BookDownloadSnackbarCallback(BookDetailActivity bookDetailActivity, TextView textView, ImageView imageView) {
        this.activity = bookDetailActivity;
        this.textView = textView;
        this.imageView = imageView;
    }

    @Override
    public void onDismissed(Snackbar sb, int event) {
        // Event 1 is a dismissal through the snackbar action.
        if (event != 1) {
            BookDetailActivity bookActivity = this.activity;
            BookEntity bookEntity = bookActivity.bookModel;
            // Stays empty when the documents folder is unavailable, and the deleter is still
            // called with it.
            String filePath1 = "";
            // bookModel must be set by the time the snackbar closes; if it is not, the late-init
            // check at the end throws.
            if (bookEntity != null) {
                String language = bookEntity.language;
                Intrinsics.checkNotNullParameter(language, "language");
                File folders1 = bookActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                if (folders1 != null) {
                    String path1 = folders1.getAbsolutePath() + "/Book";
                    File dir = new File(path1);
                    // Creates the Book folder if it is missing, so the built path points into an
                    // existing directory.
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    filePath1 = FilePaths.buildPath(path1, '/', language, ".pdf");
                }
                // The button is refreshed only when a file was deleted; otherwise nothing
                // changes.
                if (new DownloadDeleter().delete(filePath1)) {
                    this.activity.updateDownloadButton(this.textView, this.imageView);
                    return;
                }
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("bookModel");
            throw null;
        }
    }

    @Override
    public void onShown(Snackbar sb) {
    }
}
