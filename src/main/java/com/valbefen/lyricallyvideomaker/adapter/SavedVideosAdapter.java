/*
 * Lists saved video files by path as thumbnails and treats null entries as native ad slots.
 * Tapping a video row shows a loader and an interstitial; SaveVideoAdCallback then hides the
 * loader and opens the player. The delete button asks for confirmation, deletes the file, removes
 * the path and refreshes the list. paths is the list passed in, not a copy, so removals here also
 * change the caller's list.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.lyricallyvideomaker.R;
import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AdManager;

import java.io.File;
import java.util.ArrayList;

public class SavedVideosAdapter extends RecyclerView.Adapter<SavedVideosAdapter.SavedVideoViewHolder> {

    final Context context;
    /**
     * Both this adapter and SaveVideoAdCallback read entries by index; a null entry marks an ad
     * slot.
     */
    final ArrayList<String> paths;
    Dialog loaderDialog = null;

    public SavedVideosAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        initLoader();
    }

    final void dismissLoader() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    private void initLoader() {
        loaderDialog = new Dialog(context);
        loaderDialog.setContentView(R.layout.dialog_loader);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loaderDialog.setCancelable(false);
        loaderDialog.setCanceledOnTouchOutside(false);
    }

    private void showLoader() {
        if (loaderDialog != null && !loaderDialog.isShowing()) {
            loaderDialog.show();
        }
    }

    @Override
    public SavedVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the native ad layout and type 1 the album item. The holder looks up the
        // ids from both layouts, so views missing from the inflated layout are null.
        View v = null;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_old, parent, false);
        } else if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        } else {
            return new SavedVideoViewHolder(v);
        }

        return new SavedVideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SavedVideoViewHolder holder, int position) {

        int viewType = holder.getItemViewType();

        if (viewType == 0) {
            // An ad row loads a fresh native ad each time it is bound.
            AdManager.getInstance((Activity) context).loadNativeAd(holder.nativeAdPlaceholder);
        } else if (viewType == 1) {
            // Glide decodes the thumbnail from the local file path and shows bg_card until it is
            // ready.
            Glide.with(context).load(paths.get(position)).placeholder(R.drawable.bg_card).into(holder.thumb);

            holder.itemView.setOnClickListener(view -> {
                showLoader();
                // position is fixed at bind time; if a delete shifts the list before the ad
                // completes, the callback opens whichever path now sits at that index.
                AdManager.getInstance((Activity) context).showInterstitial(context, new SaveVideoAdCallback(this, position), AdManager.interstitialAdId);
            });

            //Delete Video
            holder.deleteButton.setOnClickListener(v -> {
                final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Sure to Delete?");
                alert.setCancelable(true);
                // Deletes the video file and removes its entry from the list.
                alert.setPositiveButton("Yes", (dialogInterface, i) -> {
                    try {
                        // The size check skips a stale index. For example, once the list has
                        // shrunk from 3 entries to 2, a dialog still holding position 2 deletes
                        // nothing.
                        if (paths.size() > position) {
                            new File(paths.get(position)).delete();
                            paths.remove(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A full refresh rebinds every row, so later rows capture their shifted
                    // positions for taps and deletes.
                    notifyDataSetChanged();
                }).setNegativeButton("NO", (dialogInterface, i) -> dialogInterface.dismiss());
                alert.create();
                alert.show();
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a null path makes a row an ad slot (type 0); any non-null string is a video row.
        return paths.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class SavedVideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumb;
        private final ImageView deleteButton;
        FrameLayout nativeAdPlaceholder;

        public SavedVideoViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.c_myImage);
            deleteButton = itemView.findViewById(R.id.delete);
            nativeAdPlaceholder = itemView.findViewById(R.id.native_adplaceholder);
        }
    }
}
