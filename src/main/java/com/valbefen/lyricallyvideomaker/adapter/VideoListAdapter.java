/*
 * Shows RemoteVideo thumbnails in a RecyclerView, with null list entries drawn as native ad slots.
 * Ad slots alternate between two forms on successive binds, driven by the showNativeAd flag. A
 * thumbnail tap passes through the static AdManager.canShowInterstitial gate. When the gate is
 * open, the tap closes it and shows an interstitial behind a loader; on completion it reopens the
 * gate and calls the VideoClickListener. The listener must be set before the first ad completes.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.config.AppConfig;
import com.valbefen.lyricallyvideomaker.data.model.RemoteVideo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pesonal.adsdk.AdManager;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListViewHolder> {

    Activity activity;
    List<RemoteVideo> videos;
    /**
     * Flips on every ad-slot bind in this adapter, not per position, so rebinding the same slot
     * can switch its form.
     */
    boolean showNativeAd = false;
    public VideoClickListener listener;
    Dialog loaderDialog = null;

    public VideoListAdapter(Activity activity, List<RemoteVideo> videos) {
        this.activity = activity;
        this.videos = videos;
        initLoader();
    }

    final void dismissLoader() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    private void initLoader() {
        // Built with the activity so the loader can be shown over it.
        loaderDialog = new Dialog(activity);
        loaderDialog.setContentView(R.layout.dialog_loader);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loaderDialog.setCancelable(false);
        loaderDialog.setCanceledOnTouchOutside(false);
    }

    final void showLoader() {
        if (loaderDialog != null && !loaderDialog.isShowing()) {
            loaderDialog.show();
        }
    }

    @Override
    public VideoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        if (viewType == 0) {
            // Both view types use VideoListViewHolder; ids missing from the inflated layout leave
            // those fields null.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_view, parent, false);
        } else if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        } else {
            return new VideoListViewHolder(v);
        }

        return new VideoListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoListViewHolder holder, int position) {

        int viewType = holder.getItemViewType();

        if (viewType == 0) {

            // Trace from the initial false value: the first bound ad slot takes the else branch
            // and shows the full native ad in the placeholder. The second shows the custom image
            // layout, the third the full ad again, and so on.
            if (showNativeAd) {
                showNativeAd = false;
                holder.nativeAdPlaceholder.setVisibility(View.GONE);
                holder.nativeAdLayout.setVisibility(View.VISIBLE);
                AdManager.getInstance(activity).loadNativeAdImage(holder.nativeAdIcon);
            } else {
                showNativeAd = true;
                holder.nativeAdPlaceholder.setVisibility(View.VISIBLE);
                holder.nativeAdLayout.setVisibility(View.GONE);
                AdManager.getInstance(activity).showNativeAd(holder.nativeAdPlaceholder);
            }

        } else if (viewType == 1) {
            RemoteVideo video = videos.get(position);
            // The two parts are joined with no separator added, so any slash between them must
            // come from mediaBaseUrl or from the thumb path.
            String url = AppConfig.mediaBaseUrl + video.getThumbUrl();
            Glide.with(activity).load(url).apply(RequestOptions.placeholderOf(R.drawable.bg_card)).into(holder.thumb);
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thumb stays unclickable and the loader stays up until the ad completes,
                    // so repeated taps cannot start a second ad; a tap while the gate is closed
                    // is dropped.
                    holder.thumb.setClickable(false);
                    showLoader();
                    // canShowInterstitial is a static flag on AdManager, so an ad started anywhere
                    // else that clears it also blocks this tap.
                    if (AdManager.canShowInterstitial) {
                        AdManager.canShowInterstitial = false;
                        AdManager.getInstance(activity).showInterstitial(activity, new AdManager.AdCompletionListener() {
                            @Override
                            public void onAdCompleted() {
                                dismissLoader();
                                holder.thumb.setClickable(true);
                                // The gate is reopened before the listener runs, so the listener
                                // is free to start another gated ad.
                                AdManager.canShowInterstitial = true;
                                // position and video are the values captured when the row was
                                // bound.
                                listener.onItemClick(position, video, v, video.getVideoType());
                            }
                        }, AdManager.interstitialAdId);
                    } else {
                        // Another ad is running: this tap is dropped and the row stays usable.
                        dismissLoader();
                        holder.thumb.setClickable(true);
                    }
                }
            });
        }
    }

    public void setListener(VideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is an ad slot (type 0); any other entry is a video row.
        return videos.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public interface VideoClickListener {
        void onItemClick(int position, RemoteVideo video, View view, int videoType);
    }

    /**
     * Extending VideoNewAdapter.VideoNewViewHolder runs that constructor's lookups too. The
     * nativeAdPlaceholder and nativeAdLayout declared here hide the inherited fields of the same
     * name, and this adapter reads only these.
     */
    public static class VideoListViewHolder extends VideoNewAdapter.VideoNewViewHolder {

        ImageView thumb;
        FrameLayout nativeAdPlaceholder;
        RelativeLayout nativeAdLayout;
        ImageView nativeAdIcon;

        public VideoListViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_image);
            nativeAdIcon = itemView.findViewById(R.id.IV_custom_native);
            nativeAdLayout = itemView.findViewById(R.id.RV_custom_native_lay);
            nativeAdPlaceholder = itemView.findViewById(R.id.native_adplaceholder);
        }
    }
}
