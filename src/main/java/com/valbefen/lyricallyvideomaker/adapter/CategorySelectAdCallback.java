/*
 * Runs after the interstitial started by a CategoryAdapter row tap ends. It hides the loader,
 * records the tapped index as selectedPosition, passes that index and the adapter's list to the
 * listener, and repaints the tapped row. It then refreshes the whole list and asks AdManager to
 * load and preload the next interstitial.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.pesonal.adsdk.AdManager;

class CategorySelectAdCallback implements AdManager.AdCompletionListener {
    final CategoryAdapter adapter;
    final CategoryAdapter.CategoryViewHolder holder;
    final int position;

    CategorySelectAdCallback(CategoryAdapter categoryAdapter, int i, CategoryAdapter.CategoryViewHolder categoryViewHolder) {
        this.adapter = categoryAdapter;
        this.position = i;
        this.holder = categoryViewHolder;
    }

    @Override
    public void onAdCompleted() {
        this.adapter.dismissLoader();
        CategoryAdapter categoryAdapter = this.adapter;
        int i = this.position;
        categoryAdapter.selectedPosition = i;
        // listener must already be set through CategoryAdapter.setListener, or this line throws.
        categoryAdapter.listener.onCategorySelected(i, categoryAdapter.categories);
        this.holder.selectIcon.setVisibility(View.VISIBLE);
        this.holder.titleText.setTextColor(Color.WHITE);
        // Rebinding every row removes the highlight from the previously selected row; the direct
        // holder changes above show the new selection at once.
        this.adapter.notifyDataSetChanged();
        AdManager.getInstance((Activity) this.adapter.context).loadInterstitial();
        AdManager.getInstance((Activity) this.adapter.context).preloadInterstitial();
    }
}
