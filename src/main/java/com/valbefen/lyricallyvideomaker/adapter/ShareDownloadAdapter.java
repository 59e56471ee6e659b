/*
 * Binds one full-size row per RemoteVideo, with download, share and WhatsApp buttons. All three
 * forward a tap to a single ShareDownloadListener. The listener receives the row's current adapter
 * position, the video at that position and the tapped view, so the view is what tells the three
 * actions apart. The count fields are looked up but never filled in.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.data.model.RemoteVideo;

import java.util.ArrayList;

public class ShareDownloadAdapter extends RecyclerView.Adapter<ShareDownloadAdapter.ShareDownloadViewHolder> {

    private final Activity activity;
    private final ArrayList<RemoteVideo> items;
    /**
     * Supplied only through the constructor; there is no setter, so every row reports to this one
     * listener.
     */
    private final ShareDownloadListener listener;

    public ShareDownloadAdapter(Activity activity, ArrayList<RemoteVideo> items, ShareDownloadListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ShareDownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home1, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
        ));

        return new ShareDownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShareDownloadViewHolder holder, int position) {
        try {
            // The position is read at tap time through getAdapterPosition, so a row that has moved
            // since binding reports its current index and the matching item.
            holder.downloadButton.setOnClickListener(v -> listener.onItemAction(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()), v));
            holder.shareButton.setOnClickListener(v -> listener.onItemAction(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()), v));
            holder.whatsappButton.setOnClickListener(v -> listener.onItemAction(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()), v));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ShareDownloadListener {
        /**
         * view is the tapped button (share, download or wpDownload), which tells the listener
         * which action was asked for.
         */
        void onItemAction(int position, RemoteVideo video, View view);
    }

    public class ShareDownloadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout shareButton, downloadButton, whatsappButton;
        TextView shareCount, downloadCount;

        public ShareDownloadViewHolder(View itemView) {
            super(itemView);

            shareButton = itemView.findViewById(R.id.share);
            downloadButton = itemView.findViewById(R.id.download);
            shareCount = itemView.findViewById(R.id.share_count);
            downloadCount = itemView.findViewById(R.id.download_count);
            whatsappButton = itemView.findViewById(R.id.wpDownload);
        }
    }
}
