/*
 * Stateless dialog button handler for the audio detail screen, shared through INSTANCE. A click
 * only reads a constant from AudioDetailActivity and does not touch the dialog itself.
 */
package app.init;

import android.content.DialogInterface;

import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity;

public final class AudioDetailDialogClick implements DialogInterface.OnClickListener {
    public static final AudioDetailDialogClick INSTANCE = new AudioDetailDialogClick();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int flag = AudioDetailActivity.DEFAULT_FLAG;
    }
}
