/*
 * Dialog button handler for the main screen that dismisses the dialog whatever button was pressed.
 * It holds no state, so one INSTANCE can serve many dialogs.
 */
package app.init;

import android.content.DialogInterface;

import com.quadetec.books.fortyfarameenemustafa.activities.MainActivity;

public final class MainDismissClick implements DialogInterface.OnClickListener {
    public static final MainDismissClick INSTANCE = new MainDismissClick();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int flag = MainActivity.DEFAULT_FLAG;
        dialog.dismiss();
    }
}
