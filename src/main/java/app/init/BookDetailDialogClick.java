/*
 * Stateless dialog button handler for the book detail screen, shared through INSTANCE. A click
 * only reads a constant from BookDetailActivity and does not touch the dialog itself.
 */
package app.init;

import android.content.DialogInterface;

import com.quadetec.books.fortyfarameenemustafa.activities.BookDetailActivity;

public final class BookDetailDialogClick implements DialogInterface.OnClickListener {
    public static final BookDetailDialogClick INSTANCE = new BookDetailDialogClick();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int flag = BookDetailActivity.NO_FLAGS;
    }
}
