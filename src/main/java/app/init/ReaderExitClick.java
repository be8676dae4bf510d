/*
 * Dialog button handler for the custom reader that dismisses the dialog and then finishes the
 * reader activity it was built with, so pressing the button closes the reader screen. The dialog
 * is closed while its activity is still alive.
 */
package app.init;

import android.app.Activity;
import android.content.DialogInterface;

import com.quadetec.books.fortyfarameenemustafa.activities.CustomReaderActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ReaderExitClick implements DialogInterface.OnClickListener {
    public final CustomReaderActivity activity;

    public ReaderExitClick(CustomReaderActivity customReaderActivity) {
        this.activity = customReaderActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Activity readerActivity = this.activity;
        int flag = CustomReaderActivity.NO_FLAGS;
        Intrinsics.checkNotNullParameter(readerActivity, "this$0");
        dialog.dismiss();
        readerActivity.finish();
    }
}
