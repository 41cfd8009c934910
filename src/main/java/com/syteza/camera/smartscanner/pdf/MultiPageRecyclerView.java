/*
 * Grid view for the PDF pages that uses 5 columns in landscape and 3 otherwise, and rebuilds the
 * layout manager on configuration changes. It adds spacing around the cells and attaches a touch
 * helper that allows no drag or swipe. setAdapter must receive a MultiPageAdapter, and
 * setPdfImageInfoManager must be called, before the selection and clearing methods, which
 * dereference both. Select mode is also tracked here so that the back key can leave it.
 */
package com.syteza.camera.smartscanner.pdf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.smartscanner.utils.FileUtils;

public class MultiPageRecyclerView extends RecyclerView {

    private PdfImageInfoManager mPdfImageInfoManager;
    private MultiPageAdapter mMultiPageAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private boolean isSelectMode = false;
    private final MultiPageItemTouchCallback mItemTouchCallback;


    public MultiPageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mItemTouchCallback = new MultiPageItemTouchCallback(context);
        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallback);
        setSpanCount();
        addItemDecoration(new MultiPageItemItemDecoration(getContext()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while in select mode; otherwise the key goes to the normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSelectMode) {
            selectExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isItemChecked(int position) {
        return mMultiPageAdapter.isItemChecked(position);
    }

    public void updateItemCheckState(int position, boolean isChecked){
        mMultiPageAdapter.updateItemCheckState(position, isChecked);
    }

    /**
     * Requires an adapter to have been set. Removing the item animator stops the full-range rebind
     * from animating every cell.
     */
    public void selectEntry() {
        isSelectMode = true;
        mMultiPageAdapter.updateSelectState(true);
        setItemAnimator(null);
    }

    /**
     * Unchecks each page through the adapter, so each page publishes its own status events and
     * rebinds its row. The manager must be set whenever an adapter is present.
     */
    public void selectExit() {
        isSelectMode = false;

        if (mMultiPageAdapter != null) {
            mMultiPageAdapter.updateSelectState(false);
            for (int i = 0; i < mPdfImageInfoManager.getImageCount(); i++) {
                mMultiPageAdapter.updateItemCheckState(i, false);
            }
        }
            setItemAnimator(null);
    }

    /**
     * A non-null adapter is cast to MultiPageAdapter and throws ClassCastException for any other
     * type; null keeps the previous reference. Reattaching the same view is a no-op in
     * ItemTouchHelper.
     */
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            mMultiPageAdapter = (MultiPageAdapter) adapter;
        }
        mItemTouchHelper.attachToRecyclerView(this);
    }

    public void setPdfImageInfoManager(PdfImageInfoManager pdfImageInfoManager) {
        mPdfImageInfoManager =   pdfImageInfoManager;
    }

    /**
     * Deletes the listed files through FileUtils using the given position, then empties the
     * manager and rebinds.
     */
    public void clearData(int position) {
        FileUtils.Companion.deleteFileList(mPdfImageInfoManager.getImageList(), position);
        clearData();
    }

    private void clearData() {
        mPdfImageInfoManager.clear();
        if (mMultiPageAdapter != null) {
            mMultiPageAdapter.clearCheckList();
            mMultiPageAdapter.notifyDataSetChanged();
        }
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSpanCount();
    }

    /**
     * Each call installs a new GridLayoutManager, replacing the old one along with its state.
     */
    private void setSpanCount() {
        int spanCount = MultiDisplayManagerKt.isLandscapeView(getContext()) ? 5 : 3;
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public Bitmap getBitmapFromView() {
        // Sized to the current view; Bitmap.createBitmap throws if the view has not been laid out
        // and its width or height is zero.
        Bitmap returnedBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        this.layout(0,0,this.getWidth(), this.getHeight()); //  get the bitmap totally, it should be invoked, after complete view refresh
        this.draw(canvas);
        this.requestLayout(); //  after complete the bitmap process, request to relayout the recyclerview
        return returnedBitmap;
    }
}
