/*
 * Binds a flat list of MessageItem rows, all using the message layout, and passes each row's click
 * through ActionClickListener to the BookItemActionListener. There is only one view type, so
 * onCreateViewHolder ignores viewType. The list is held by reference; MainActivity replaces it
 * through the items setter and then calls notifyDataSetChanged.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.books.fortyfarameenemustafa.R;

import app.init.ActionClickListener;
import listeners.BookItemActionListener;
import models.MessageItem;

import java.util.List;

/** The main list: one row for each dua, audio and book. */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    private final BookItemActionListener listener;
    private List<MessageItem> items;

    public BookAdapter(BookItemActionListener listener, List<MessageItem> items) {
        this.listener = listener;
        this.items = items;
    }

    public List<MessageItem> getItems() {
        return items;
    }

    /**
     * Swaps the list without notifying RecyclerView, so callers follow it with a notify call.
     */
    public void setItems(List<MessageItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the adapter does not have to keep a Context.
        return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        MessageItem item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.text.setText(item.text);
        // Set on every bind so a recycled row's click carries the item now shown there.
        holder.itemView.setOnClickListener(new ActionClickListener(listener, holder, item));
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        public static final int viewType = 0;
        public final ImageView icon;
        public final TextView text;

        public BookViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageViewIcon);
            text = itemView.findViewById(R.id.textViewMessage);
        }
    }
}
