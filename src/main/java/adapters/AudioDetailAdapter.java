/*
 * Shows a mixed list of header, info and message rows, picking each row's kind from the item's
 * runtime class. getItemViewType maps an item to a type number, onCreateViewHolder inflates the
 * layout for that number, and onBindViewHolder fills the holder, telling the kinds apart by holder
 * class. Header and message rows pass their clicks to the shared ItemActionListener, which also
 * sets how the download button looks. The adapter holds the items list by reference, so it sees
 * whatever the caller puts in it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.books.fortyfarameenemustafa.R;

import app.init.ActionClickListener;
import listeners.ItemActionListener;
import models.AudioHeaderItem;
import models.AudioInfoItem;
import models.MessageItem;

import java.util.List;

/**
 * The rows of the audio and book detail screens: message rows, a header with the download and
 * share buttons, and info rows.
 */
public class AudioDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header and info types; message rows use AudioViewHolder.viewType, which is 0, so the three
     * kinds stay distinct.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_INFO = 2;

    private final LayoutInflater inflater;
    private final ItemActionListener listener;
    /**
     * Every element that is neither an AudioHeaderItem nor an AudioInfoItem must be a MessageItem,
     * since binding casts it to one.
     */
    private List<Object> items;

    public AudioDetailAdapter(Context context, ItemActionListener listener, List<Object> items) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = items;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Only swaps the reference; RecyclerView is not told, so the caller has to notify the adapter
     * afterwards.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list of header, info and message gives types 1, 2 and 0; an item of any other
        // class also gets 0.
        Object item = items.get(position);
        if (item instanceof AudioHeaderItem) {
            return TYPE_HEADER;
        }
        return item instanceof AudioInfoItem ? TYPE_INFO : AudioViewHolder.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_header, parent, false));
        }
        if (viewType == TYPE_INFO) {
            return new InfoViewHolder(inflater.inflate(R.layout.item_info, parent, false));
        }
        // Type 0 and any type not matched above inflate the message layout.
        return new AudioViewHolder(inflater.inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Branches on the holder class, not the type number; the two agree because
        // onCreateViewHolder builds one holder class per type.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.image.setImageResource(((AudioHeaderItem) item).image);
            // Runs on every bind, so a recycled header shows the listener's current download state
            // rather than the one drawn last.
            listener.refreshDownloadButton(header.downloadText, header.downloadIcon);
            // The click passes the label and icon along so the listener can change them in place.
            header.download.setOnClickListener(view -> listener.onDownloadClick(view, header.downloadText, header.downloadIcon));
            header.share.setOnClickListener(listener::onHandleShareAction);
        } else if (holder instanceof InfoViewHolder) {
            InfoViewHolder info = (InfoViewHolder) holder;
            AudioInfoItem infoItem = (AudioInfoItem) item;
            info.icon.setImageResource(infoItem.icon);
            info.label.setText(infoItem.label);
            info.value.setText(infoItem.value);
        } else {
            AudioViewHolder message = (AudioViewHolder) holder;
            MessageItem messageItem = (MessageItem) item;
            message.icon.setImageResource(messageItem.icon);
            message.text.setText(messageItem.text);
            // A new ActionClickListener on every bind replaces the one a recycled view held, so a
            // click reports the item now shown in that row.
            message.itemView.setOnClickListener(new ActionClickListener(listener, message, messageItem));
        }
    }

    /**
     * Holder for the message layout; its viewType is what getItemViewType returns for anything
     * that is not a header or info item.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public static final int viewType = 0;
        public final ImageView icon;
        public final TextView text;

        public AudioViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageViewIcon);
            text = itemView.findViewById(R.id.textViewMessage);
        }
    }

    /**
     * Holds the header image, the download area with its icon and label, and the share view, all
     * of which onBindViewHolder wires to the listener.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final View download;
        public final ImageView downloadIcon;
        public final TextView downloadText;
        public final View share;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageViewHeader);
            download = itemView.findViewById(R.id.layoutDownload);
            downloadIcon = itemView.findViewById(R.id.imageViewDownload);
            downloadText = itemView.findViewById(R.id.textViewDownload);
            share = itemView.findViewById(R.id.textViewShare);
        }
    }

    /**
     * Reads imageViewIcon from the info layout; the message layout has its own view with the same
     * id.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;
        public final TextView value;

        public InfoViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageViewIcon);
            label = itemView.findViewById(R.id.textViewLabel);
            value = itemView.findViewById(R.id.textViewValue);
        }
    }
}
