package com.valbefen.lyricallyvideomaker.adapter;

import android.app.Activity;
import android.view.View;

import com.pesonal.adsdk.AdManager;

/**
 * Runs after the interstitial for a subcategory tap. It records the selection, gives the listener
 * the full list, marks the row and then readies the next interstitial.
 */
class SubCategorySelectAdCallback implements AdManager.AdCompletionListener {
    final SubCategoryAdapter adapter;
    final SubCategoryAdapter.SubCategoryViewHolder holder;
    final int position;

    SubCategorySelectAdCallback(SubCategoryAdapter subCategoryAdapter, int i, SubCategoryAdapter.SubCategoryViewHolder subCategoryViewHolder) {
        this.adapter = subCategoryAdapter;
        this.position = i;
        this.holder = subCategoryViewHolder;
    }

    @Override
    public void onAdCompleted() {
        this.adapter.dismissLoader();
        SubCategoryAdapter subCategoryAdapter = this.adapter;
        int i = this.position;
        subCategoryAdapter.selectedPosition = i;
        // Called without a null check, so the adapter's listener must be set before any tap.
        subCategoryAdapter.listener.onSubCategorySelected(i, subCategoryAdapter.subCategories);
        this.holder.selectIcon.setVisibility(View.VISIBLE);
        this.holder.titleText.setTextColor(-1);
        // Rebinds every row so that only selectedPosition keeps the selected icon and text color.
        this.adapter.notifyDataSetChanged();
        AdManager.getInstance((Activity) this.adapter.context).loadInterstitial();
        AdManager.getInstance((Activity) this.adapter.context).preloadInterstitial();
    }
}
