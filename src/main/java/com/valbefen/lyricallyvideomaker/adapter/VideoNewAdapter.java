/*
 * Shows VideoModel rows with a cleaned title and a thumbnail, draws null entries as native ad
 * slots, and turns a thumbnail tap into an ad followed by a preview. Downloaded videos go through
 * a rewarded ad with VideoRewardAdCallback. Other videos show a loader and an interstitial handled
 * by VideoPreviewAdCallback, which reads this adapter's activity, videos and videoClickListener
 * fields. A tap only proceeds while the static AppConfig.clickEnabled flag is true.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.config.AppConfig;
import com.valbefen.lyricallyvideomaker.model.VideoModel;
import com.valbefen.lyricallyvideomaker.util.AppUtils;
import com.pesonal.adsdk.AdManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoNewAdapter extends RecyclerView.Adapter<VideoNewAdapter.VideoNewViewHolder> {

    final Activity activity;
    /**
     * Positions whose ad slot has already been set up. A rebind at a listed position skips the ad
     * setup, so the holder keeps whatever ad views it already has.
     */
    List<Integer> shownAdPositions = new ArrayList<>();
    ArrayList<VideoModel> videos;
    /**
     * Flips on each new ad slot: the first one gets the full native ad in the placeholder, the
     * second the custom image layout, then it alternates.
     */
    boolean showNativeAd = false;
    Dialog loaderDialog = null;
    OnVideoClickListener videoClickListener;

    public VideoNewAdapter(Activity activity, ArrayList<VideoModel> videos) {
        this.activity = activity;
        this.videos = videos;
        initLoader();
    }

    /**
     * Cuts the last length characters when the final space-separated word is "v" in either case,
     * and otherwise returns the title as given. With length 1, "Love Song V" becomes "Love Song "
     * with the trailing space kept, and "Love Song" is unchanged. A title with no space counts as
     * one word, so "v" alone becomes "".
     */
    public static String removeVersionSuffix(String title, int length) {
        if (title != null && !title.isEmpty()) {
            // This substring runs before the "v" check, so the title must be at least length
            // characters long or substring throws.
            String withoutVersion = title.substring(0, title.length() - length);
            String lastWord = title.substring(title.lastIndexOf(" ") + 1);

            lastWord = lastWord.trim().toLowerCase();
            if (lastWord.equals("v")) {
                return withoutVersion;
            }
        }
        return title;
    }

    final void dismissLoader() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    private void initLoader() {
        loaderDialog = new Dialog(activity);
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
    public VideoNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_view, parent, false);
        } else if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videonew, parent, false);
        } else {
            return new VideoNewViewHolder(v);
        }

        return new VideoNewViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoNewViewHolder holder, int position) {

        int viewType = holder.getItemViewType();

        if (viewType == 0) {
            // Each ad position is set up only on its first bind, which keeps the alternation in
            // step with distinct slots rather than rebinds.
            if (!shownAdPositions.contains(position)) {
                shownAdPositions.add(position);

                if (showNativeAd) {
                    showNativeAd = false;
                    holder.nativeAdPlaceholder.setVisibility(View.GONE);
                    holder.nativeAdLayout.setVisibility(View.VISIBLE);
                    AdManager.getInstance(activity).loadNativeAdImage(holder.nativeAdImage);
                } else {
                    showNativeAd = true;
                    holder.nativeAdPlaceholder.setVisibility(View.VISIBLE);
                    holder.nativeAdLayout.setVisibility(View.GONE);
                    AdManager.getInstance(activity).showNativeAd(holder.nativeAdPlaceholder);
                }
            }
        } else if (viewType == 1) {
            //Set Premium Badge
            if (videos.get(position).isDownloaded()) {
                holder.premiumBadge.setVisibility(View.VISIBLE);
            } else {
                holder.premiumBadge.setVisibility(View.GONE);
            }

            //Set Video Details
            String name = AppUtils.cleanTitle(videos.get(position).getTitle().trim().replaceAll("[0-9]", "").replace("_", " ").replace("boo", ""));
            String title = removeVersionSuffix(name.trim(), 1);
            holder.titleText.setText(title);

            // A null thumb becomes an empty string so the trim below cannot fail.
            String thumbUrl = videos.get(position).getVideoThumb() != null ? videos.get(position).getVideoThumb() : "";
            // Picasso rejects an empty path; a null one shows the placeholder.
            Picasso.get().load(thumbUrl.trim().isEmpty() ? null : thumbUrl).placeholder(R.drawable.bg_card).into(holder.thumbnail);

            // Preview of Video
            holder.thumbnail.setOnClickListener(v -> {
                // clickEnabled is static in AppConfig, so it is shared with any other code that
                // reads it; a tap made while it is false does nothing.
                if (AppConfig.clickEnabled) {
                    AppConfig.clickEnabled = false;
                    // The Handler is created on the thread that runs the click, the UI thread, so
                    // ClickDelayRunnable is posted to run there 1500 ms later.
                    new Handler().postDelayed(new ClickDelayRunnable(this), 1500);
                    holder.getAdapterPosition();

                    if (videos.get(position).isDownloaded()) {
                        // rewardedAdCount is a String parsed on every tap; a non-numeric value
                        // throws NumberFormatException.
                        AdManager.getInstance(activity).showRewardedAd(activity, new VideoRewardAdCallback(this, position), Integer.parseInt(AdManager.rewardedAdCount));
                    } else {
                        showLoader();
                        // position is the bind-time index that VideoPreviewAdCallback uses to look
                        // up the video.
                        AdManager.getInstance(activity).showInterstitial(activity, new VideoPreviewAdCallback(this, position), AdManager.interstitialAdId);
                    }
                }
            });

        }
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

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.videoClickListener = listener;
    }

    /**
     * Told after a tap has made its video VideoState.currentVideo.
     */
    public interface OnVideoClickListener {
        void onVideoClick();
    }

    /**
     * Also the base of VideoListAdapter's holder. It looks up ids from both the video and ad
     * layouts, and any id missing from the inflated layout stays null.
     */
    public static class VideoNewViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView titleText;
        private final TextView premiumBadge;
        FrameLayout nativeAdPlaceholder;
        RelativeLayout nativeAdLayout;
        ImageView nativeAdImage;

        public VideoNewViewHolder(View itemView) {
            super(itemView);
            premiumBadge = (TextView) itemView.findViewById(R.id.premium);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_thumb);
            titleText = (TextView) itemView.findViewById(R.id.video_name);
            nativeAdImage = itemView.findViewById(R.id.IV_custom_native);
            nativeAdLayout = itemView.findViewById(R.id.RV_custom_native_lay);
            nativeAdPlaceholder = itemView.findViewById(R.id.native_adplaceholder);
        }
    }
}
