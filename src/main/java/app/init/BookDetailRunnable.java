/*
 * Two-stage press effect and open action for a button on the book detail screen. Kind 0 animates
 * the view back to full scale over 100 ms and, when that animation ends, runs a kind 1 instance
 * with the same activity and view, so the open step follows the release animation. Kind 1 checks
 * for a running download, then for the book PDF under Book in the app-specific documents folder.
 * It opens the book in CustomReaderActivity when the reader_external preference is set, or
 * otherwise in an external PDF viewer through a FileProvider URI. Each failure ends in a snackbar
 * or a dialog.
 */
package app.init;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.quadetec.books.fortyfarameenemustafa.activities.BookDetailActivity;
import com.quadetec.books.fortyfarameenemustafa.activities.CustomReaderActivity;

import kotlin.jvm.internal.Intrinsics;
import downloads.DownloadPrefs;
import app.data.entity.BookEntity;

import java.io.File;

public final class BookDetailRunnable implements Runnable {
    // 0 scales the view back, 1 opens the downloaded book.
    public final int kind;
    public final BookDetailActivity activity;
    public final View view;

    /**
     * Argument order (view, activity) builds kind 0; the reversed order below builds kind 1.
     */
    public BookDetailRunnable(View view, BookDetailActivity bookDetailActivity) {
        this.kind = 0;
        this.view = view;
        this.activity = bookDetailActivity;
    }

    public BookDetailRunnable(BookDetailActivity bookDetailActivity, View view) {
        this.kind = 1;
        this.activity = bookDetailActivity;
        this.view = view;
    }

    @Override
    public void run() {
        if (this.kind == 0) {
            View view2 = this.view;
            BookDetailActivity bookActivity = this.activity;
            int flag = BookDetailActivity.NO_FLAGS;
            Intrinsics.checkNotNullParameter(bookActivity, "this$0");
            // withEndAction holds back the open step until the scale has reached 1.0.
            view2.animate().setDuration(100L).scaleX(1.0f).scaleY(1.0f).withEndAction(new BookDetailRunnable(bookActivity, view2)).start();
            return;
        }
        BookDetailActivity bookActivity = this.activity;
        View fab = this.view;
        int flag = BookDetailActivity.NO_FLAGS;
        Intrinsics.checkNotNullParameter(bookActivity, "this$0");
        Intrinsics.checkNotNullExpressionValue(fab, "fab");
        String message;
        // A running download takes precedence over every other check, so nothing is opened.
        if (bookActivity.isDownloading()) {
            message = "Please wait, while book is downloading.";
        } else {
            BookEntity bookModel = bookActivity.bookModel;
            // bookModel is a late-initialized property; reading it before it is set throws instead
            // of going on with null.
            if (bookModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bookModel");
                throw null;
            }
            String language = bookModel.language;
            Intrinsics.checkNotNullParameter(language, "language");
            File folders = bookActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            // Filled only by the second folder lookup below.
            String readerPath = "";
            String bookPath;
            if (folders != null) {
                String path = Intrinsics.stringPlus(folders.getAbsolutePath(), "/Book");
                File dir = new File(path);
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
                // For a language "en" this gives <documents dir>/Book/en.pdf.
                bookPath = path + "/" + language + ".pdf";
            } else {
                bookPath = "";
            }
            // The two strings only encode whether the PDF is a regular file; any other result
            // falls through to the download-first snackbar.
            if (Intrinsics.areEqual(new File(bookPath).isFile() ? "media_available" : "media_not_available",
                    "media_available")) {
                DownloadPrefs prefs = DownloadPrefs.INSTANCE;
                // With reader_external set (default false), the in-app reader opens and receives
                // only the book id, not the file path.
                if (DownloadPrefs.getBoolean(bookActivity, "reader_external", false)) {
                    BookEntity bookModel1 = bookActivity.bookModel;
                    if (bookModel1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("bookModel");
                        throw null;
                    }
                    int bookId = bookModel1.id;
                    Intent intent = new Intent(bookActivity, CustomReaderActivity.class);
                    intent.putExtra("arg_book_id", bookId);
                    // The scale-up starts at the button's centre with zero size; for example, a
                    // 112 by 112 pixel button grows from (56, 56).
                    bookActivity.startActivity(intent,
                            ActivityOptions.makeScaleUpAnimation(fab, fab.getWidth() / 2, fab.getHeight() / 2, 0, 0)
                                    .toBundle());
                    return;
                }
                BookEntity bookModel1 = bookActivity.bookModel;
                if (bookModel1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bookModel");
                    throw null;
                }
                // The same folder-plus-language path is derived again here for the external
                // viewer.
                String language1 = bookModel1.language;
                Intrinsics.checkNotNullParameter(language1, "language");
                File folders1 = bookActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                if (folders1 != null) {
                    String path = Intrinsics.stringPlus(folders1.getAbsolutePath(), "/Book");
                    File dir = new File(path);
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    readerPath = path + "/" + language1 + ".pdf";
                }
                if (new File(readerPath).exists()) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setType("application/pdf");
                    // A content URI from the app's FileProvider authority lets another app read
                    // the private file; the read-permission flag grants that access.
                    intent.setData(FileProvider.getUriForFile(bookActivity, "com.quadetec.books.fortyfarameenemustafa.provider",
                            new File(readerPath)));
                    // FLAG_ACTIVITY_CLEAR_TOP | FLAG_GRANT_READ_URI_PERMISSION
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        bookActivity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        bookActivity.showDialog("Message!", "No application is found to view PDF file.");
                        return;
                    }
                }
                // Reached when the rebuilt path does not exist, for example when the second
                // documents-folder lookup returned null.
                bookActivity.showDialog("Message!", "File format error, file can't be opened.");
                return;
            }
            message = "Please download this book first.";
        }
        // Both the downloading case and the not-downloaded case end with this snackbar.
        bookActivity.showSnackbar(message);
    }
}
