/*
 * Adds the same padding on all four sides of each grid cell: the horizontal spacing dimension on
 * the left and right, and the vertical spacing dimension on the top and bottom. Adjacent cells are
 * therefore separated by twice each value. onDraw draws nothing of its own.
 */
package com.syteza.camera.smartscanner.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.smartscanner.R;

class MultiPageItemItemDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;

    public MultiPageItemItemDecoration(Context context) {
        this.mContext = context;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Both dimensions are read from resources on every offset query, once per item layout.
        int horizontalSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.multi_pages_grid_item_horizontal_spacing);
        int verticalSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.multi_pages_grid_item_vertical_spacing);
        outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
    }

}
