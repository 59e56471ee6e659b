/*
 * Shows a list of category titles in a RecyclerView, highlights one selected row, and reports a
 * tap only after an interstitial ad has finished. A tap shows a non-cancellable loader dialog and
 * hands a CategorySelectAdCallback to AdManager. That callback reads selectedPosition, listener,
 * categories and context directly. It hides the loader, moves the selection and calls the
 * listener. setListener must be called before any tapped ad completes, because the callback calls
 * listener with no null check.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.model.CategoryImage;
import com.pesonal.adsdk.AdManager;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    List<CategoryImage> categories;
    String categoryType;
    Context context;
    /**
     * Index of the highlighted row. It starts at 0, so the first row shows as selected before any
     * tap, and CategorySelectAdCallback overwrites it when an ad completes.
     */
    public int selectedPosition = 0;
    CategorySelectListener listener;
    /**
     * Created once in the constructor and reused for every tap; showLoader and dismissLoader check
     * isShowing, so repeated calls neither stack dialogs nor dismiss one that is hidden.
     */
    Dialog loaderDialog = null;

    public CategoryAdapter(Context context, List<CategoryImage> categories, String categorytype) {
        this.context = context;
        this.categories = categories;
        this.categoryType = categorytype;
        initLoader();
    }

    /**
     * Package-visible so CategorySelectAdCallback can hide the loader once the ad is done.
     */
    final void dismissLoader() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    private void initLoader() {
        loaderDialog = new Dialog(context);
        loaderDialog.setContentView(R.layout.dialog_loader);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both flags off, neither the back key nor a tap outside closes the loader; only
        // dismissLoader removes it.
        loaderDialog.setCancelable(false);
        loaderDialog.setCanceledOnTouchOutside(false);
    }

    private void showLoader() {
        if (loaderDialog != null && !loaderDialog.isShowing()) {
            loaderDialog.show();
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        // The highlight is chosen by the holder's adapter position, not the position argument:
        // white text and a visible icon mark the selected row, and R.color.textcolor marks the
        // others.
        if (holder.getAdapterPosition() == selectedPosition) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            selectedPosition = holder.getAdapterPosition();
            holder.titleText.setTextColor(Color.WHITE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.textcolor));
        }

        CategoryImage category = categories.get(position);
        // Text is set only for the "makersubcat" type; for any other type a recycled row keeps
        // whatever title it showed before.
        if (categoryType.equals("makersubcat")) {
            holder.titleText.setText(category.getSubcategory());
        }
        // position is captured at bind time, so the callback reports the index the row had when it
        // was last bound.
        holder.itemView.setOnClickListener(v -> {
            showLoader();
            // The cast requires the context given to the constructor to be an Activity.
            AdManager.getInstance((Activity) context).showInterstitial(context, new CategorySelectAdCallback(this, position, holder), AdManager.interstitialAdId);
        });

    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    public interface CategorySelectListener {
        void onCategorySelected(int selectedIndex, List<CategoryImage> categorylist);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final ImageView selectIcon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            selectIcon = (ImageView) itemView.findViewById(R.id.selectcategory);
            titleText = (TextView) itemView.findViewById(R.id.cat_title);
        }
    }
}
