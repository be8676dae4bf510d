/*
 * Serves as the click listener for the fab of both detail screens, choosing its action by which
 * constructor built it.
 */
package listeners;

import android.view.View;

import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity;
import com.quadetec.books.fortyfarameenemustafa.activities.BookDetailActivity;

import app.init.BookDetailRunnable;
import app.task.TaskRunnable;

/**
 * The detail screens' fab. kind 0 plays or pauses the audio; kind 1 presses the fab in, and the
 * press animation ends in BookDetailRunnable, which scales it back and opens the book.
 */
public final class DownloadClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors, so the cast in onClick always matches the activity's real
     * type.
     */
    public final int kind;
    public final Object activity;

    public DownloadClickListener(AudioDetailActivity audioDetailActivity) {
        this.kind = 0;
        this.activity = audioDetailActivity;
    }

    public DownloadClickListener(BookDetailActivity bookDetailActivity) {
        this.kind = 1;
        this.activity = bookDetailActivity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            // The task runs directly on the clicking thread, not posted or queued.
            new TaskRunnable((AudioDetailActivity) activity).run();
            return;
        }
        // The 100 ms shrink to 90 percent plays first, so the book action waits until the
        // animation ends.
        view.animate().setDuration(100L).scaleX(0.9f).scaleY(0.9f)
                .withEndAction(new BookDetailRunnable(view, (BookDetailActivity) activity)).start();
    }
}
