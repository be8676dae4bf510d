/*
 * Routes a view click to one of four handlers chosen at construction: a download-button refresh on
 * the audio or book detail screen, or an item-click callback from the audio or book list adapters.
 * Each constructor fixes kind and stores three untyped references in target, first and second.
 * onClick casts them back according to kind, so the fields only make sense together with the kind
 * that filled them. Before dispatch, each stored reference passes a Kotlin null check, which
 * throws rather than call the handler with null.
 */
package app.init;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity;
import com.quadetec.books.fortyfarameenemustafa.activities.BookDetailActivity;

import adapters.AudioDetailAdapter;
import adapters.BookAdapter;
import listeners.BookItemActionListener;
import listeners.ItemActionListener;
import kotlin.jvm.internal.Intrinsics;
import models.MessageItem;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which of the four click handlers runs.
    public final int kind;
    /**
     * Receiver of the handler: an activity for kinds 0 and 1, a callback listener for kinds 2 and
     * 3.
     */
    public final Object target;
    /**
     * The text view for kinds 0 and 1, or the row's view holder for kinds 2 and 3.
     */
    public final Object first;
    /**
     * The image view for kinds 0 and 1, or the clicked row's MessageItem for kinds 2 and 3.
     */
    public final Object second;

    /**
     * Kind 0: a click asks the audio screen to redraw its download button from these two views.
     */
    public ActionClickListener(AudioDetailActivity activity, TextView textView, ImageView imageView) {
        this.kind = 0;
        this.target = activity;
        this.first = textView;
        this.second = imageView;
    }

    public ActionClickListener(BookDetailActivity activity, TextView textView, ImageView imageView) {
        this.kind = 1;
        this.target = activity;
        this.first = textView;
        this.second = imageView;
    }

    /**
     * Kind 2: a click reports the holder's row view and its item to the callbacks.
     */
    public ActionClickListener(ItemActionListener callbacks, AudioDetailAdapter.AudioViewHolder holder, MessageItem infoModel) {
        this.kind = 2;
        this.target = callbacks;
        this.first = holder;
        this.second = infoModel;
    }

    public ActionClickListener(BookItemActionListener callbacks, BookAdapter.BookViewHolder holder, MessageItem infoModel) {
        this.kind = 3;
        this.target = callbacks;
        this.first = holder;
        this.second = infoModel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind == 0) {
            AudioDetailActivity audioActivity = (AudioDetailActivity) this.target;
            TextView textView = (TextView) this.first;
            ImageView imageView = (ImageView) this.second;
            int flag = AudioDetailActivity.DEFAULT_FLAG;
            Intrinsics.checkNotNullParameter(audioActivity, "this$0");
            Intrinsics.checkNotNullParameter(textView, "$textView");
            Intrinsics.checkNotNullParameter(imageView, "$imageView");
            audioActivity.updateDownloadButton(textView, imageView);
            return;
        }
        if (kind == 1) {
            BookDetailActivity bookActivity = (BookDetailActivity) this.target;
            TextView textView2 = (TextView) this.first;
            ImageView imageView2 = (ImageView) this.second;
            int flag2 = BookDetailActivity.NO_FLAGS;
            Intrinsics.checkNotNullParameter(bookActivity, "this$0");
            Intrinsics.checkNotNullParameter(textView2, "$textView");
            Intrinsics.checkNotNullParameter(imageView2, "$imageView");
            bookActivity.updateDownloadButton(textView2, imageView2);
            return;
        }
        if (kind == 2) {
            ItemActionListener mCallBacks = (ItemActionListener) this.target;
            AudioDetailAdapter.AudioViewHolder audioHolder = (AudioDetailAdapter.AudioViewHolder) this.first;
            MessageItem infoModel = (MessageItem) this.second;
            int flag3 = AudioDetailAdapter.AudioViewHolder.viewType;
            Intrinsics.checkNotNullParameter(mCallBacks, "$mCallBacks");
            Intrinsics.checkNotNullParameter(audioHolder, "this$0");
            Intrinsics.checkNotNullParameter(infoModel, "$infoModel");
            // The callback gets the holder's itemView, not the view passed to onClick, so it
            // always receives the whole row.
            View view2 = audioHolder.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            mCallBacks.onItemClick(view2, infoModel);
            return;
        }
        // Any kind other than 0, 1 or 2 ends here and is handled as kind 3. The casts below only
        // succeed for fields set by the fourth constructor.
        BookItemActionListener mCallBacks2 = (BookItemActionListener) this.target;
        BookAdapter.BookViewHolder bookHolder = (BookAdapter.BookViewHolder) this.first;
        MessageItem infoModel2 = (MessageItem) this.second;
        int flag4 = BookAdapter.BookViewHolder.viewType;
        Intrinsics.checkNotNullParameter(mCallBacks2, "$mCallBacks");
        Intrinsics.checkNotNullParameter(bookHolder, "this$0");
        Intrinsics.checkNotNullParameter(infoModel2, "$infoModel");
        View view3 = bookHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(view3, "itemView");
        mCallBacks2.onItemClick(view3, infoModel2);
    }
}
