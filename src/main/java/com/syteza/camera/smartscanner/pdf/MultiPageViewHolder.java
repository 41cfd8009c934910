/*
 * Holds the views of one multi_pages_grid_item cell, looked up once when the holder is created so
 * that MultiPageAdapter can set them on each bind. The number label is hidden on every bind,
 * processing shows the loading state, and selectBackground is the selection highlight overlay.
 */
package com.syteza.camera.smartscanner.pdf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.smartscanner.R;

class MultiPageViewHolder extends RecyclerView.ViewHolder {
    public PaperA4ImageVIew imageView;
    public TextView number;
    public CheckBox checkBox;
    public ImageView processing;
    public FrameLayout selectBackground;

    public MultiPageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.item_image);
        number = itemView.findViewById(R.id.item_number);
        checkBox = itemView.findViewById(R.id.item_checkbox);
        processing = itemView.findViewById(R.id.processing);
        selectBackground = itemView.findViewById(R.id.scanner_select_background);
    }
}
