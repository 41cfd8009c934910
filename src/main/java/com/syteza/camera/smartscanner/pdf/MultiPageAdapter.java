/*
 * Binds page thumbnails from a PdfImageInfoManager into a grid, loading each page's enhanced image
 * file when it has one and its original otherwise. Selection is kept in two places: each
 * PdfImageInfo's select flag, which drives the checkboxes and the select-all status, and
 * mSelectBgMap, keyed by adapter position, which drives the highlight overlay. The click,
 * long-click and checkbox handlers update both. updateSelectState switches select mode and rebinds
 * every row. Outside select mode, a click records the manager's current position and reaches the
 * listener only while mClickable is set. After check changes, checkStateChange publishes
 * select-all, deselect-all and delete-state updates on ScannerEventBus.
 */
package com.syteza.camera.smartscanner.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.events.smartscanner.BaseType;
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus;
import com.syteza.camera.smartscanner.R;
import com.syteza.camera.smartscanner.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiPageAdapter extends RecyclerView.Adapter<MultiPageViewHolder> {
    private static final Log.Tag TAG = new Log.Tag("MultiPageAdapter");
    private final Context mContext;
    private final PdfImageInfoManager mPdfImageInfoManager;
    private final DisplayImageOptions mOptions;
    private OnItemClickListener mItemClickListener;
    private boolean isSelectMode = false;
    private boolean mClickable=true;
    private int firstImageOrientation=0;
    /**
     * Loading flags keyed by item id; a true entry shows the processing indicator when the row is
     * bound.
     */
    private final HashMap<Long, Boolean> mLoadingStateMap = new HashMap<>();
    /**
     * Highlight visibility keyed by adapter position, not by page, so removeItem must shift the
     * entries down when a page leaves.
     */
    private final Map<Integer,Boolean> mSelectBgMap = new HashMap<>();

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemLongClick();
    }

    /**
     * Starts with every page's select flag false and a false highlight for every current position,
     * so the grid opens with nothing selected.
     */
    public MultiPageAdapter(Context context, PdfImageInfoManager pdfImageInfoManager, OnItemClickListener listener) {
        this.mContext = context;
        this.mPdfImageInfoManager = pdfImageInfoManager;
        this.mItemClickListener = listener;
        // The loader keeps no memory or disk cache, so rebinding a row decodes the file again;
        // RGB_565 uses two bytes per pixel instead of four.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)                   //不保存在内存
                .cacheOnDisk(false)                     //不保存磁盘
                .considerExifParams(true)               //启用EXIF和JPEG图像格式
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        updateCheckList();
        initSelectBgMap();
    }

    @Override
    public MultiPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.multi_pages_grid_item, parent, false);
        return new MultiPageViewHolder(view);
    }
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull MultiPageViewHolder holder, int position) {
        if ( mPdfImageInfoManager!=null &&  !mPdfImageInfoManager.getImageList().isEmpty()) {
            PdfImageInfo imageInfo = mPdfImageInfoManager.getImageInfoAt(position);
            Resources resources = mContext.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // The target starts at the screen size and is narrowed to the view's own size, but it
            // is only logged and is not passed to displayImage.
            ImageSize targetSize = new ImageSize(metrics.widthPixels, metrics.heightPixels);
            targetSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(holder.imageView),targetSize);
            Log.i(TAG, "targetSize is "+targetSize);

            if (TextUtils.isEmpty(imageInfo.getEnhancedImagePath())) {
                ImageLoader.getInstance().displayImage("file:///" + imageInfo.getOriginalImagePath(), holder.imageView, mOptions);
            } else {
                ImageLoader.getInstance().displayImage("file:///" + imageInfo.getEnhancedImagePath(), holder.imageView, mOptions);
            }
            // Only page 0 measures orientation, from its shown file upright, with width >= height
            // meaning 1. Every page then uses that same value.
            if (position==0){
                // Takes the third point of the file's default border and treats it as the far
                // corner, so comparing its x and y stands in for comparing width and height.
                Point corner = FileUtils.Companion.getDefaultBorder(new File(TextUtils.isEmpty(imageInfo.getEnhancedImagePath())
                        ? imageInfo.getOriginalImagePath() : imageInfo.getEnhancedImagePath())).points[2];
                if (corner.x >= corner.y){
                    firstImageOrientation=1; //0为竖屏 1为横屏
                }else {
                    firstImageOrientation=0;
                }
            }
                // A row bound before page 0 in this adapter's life gets the initial value 0.
                holder.imageView.setImageOrientation(firstImageOrientation);

            holder.number.setText(String.valueOf(position + 1));
            holder.number.setVisibility(View.GONE);
            // The listener is detached before setChecked so that restoring the state on a recycled
            // holder does not fire the previous page's listener.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(mPdfImageInfoManager.getImageInfoAt(position).isSelect());
            // The listener captures the imageInfo and position from this bind; after a removal,
            // notifyDataSetChanged rebinds the rows, so stale positions are replaced.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                imageInfo.setSelect(isChecked);
                holder.selectBackground.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                updateSelectBg(position, isChecked);
                checkStateChange();
            });

            if (isSelectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if (Boolean.TRUE.equals(mLoadingStateMap.get(getItemId(position)))) {
                holder.processing.setVisibility(View.VISIBLE);
            } else {
                holder.processing.setVisibility(View.GONE);
            }

            // In select mode the overlay is set from the flag before it flips, and
            // updateItemCheckState then flips it, publishes the status and rebinds the row. The
            // final updateSelectBg stores the overlay state, which by then matches the new flag.
            holder.imageView.setOnClickListener(v -> {
                if (isSelectMode) {
                    if (Boolean.FALSE.equals(imageInfo.isSelect())){
                        holder.selectBackground.setVisibility(View.VISIBLE);
                    }else {
                        holder.selectBackground.setVisibility(View.GONE);
                    }
                    updateItemCheckState(position, !imageInfo.isSelect());
                    updateSelectBg(position,(holder.selectBackground.getVisibility()==View.VISIBLE));
                } else {

                    if (mClickable){
                        mPdfImageInfoManager.setCurrentPosition(position);
                       mItemClickListener.onItemClick(position);
                    }

                }
            });

            // Returning false leaves the press unconsumed, so on release the view's click handler
            // can also run. By then select mode is on, and that click checks the pressed page.
            holder.imageView.setOnLongClickListener(v->{
                if (!isSelectMode&&mClickable){
                    holder.selectBackground.setVisibility(View.VISIBLE);
                    updateSelectBg(position, true);
                    updateSelectState(true);
                    mItemClickListener.onItemLongClick();
                }
                return false;
            });

            // The first bind of a position with no entry (for example one added after
            // construction) records false and hides the overlay.
            if (mSelectBgMap.get(position)==null) {
                mSelectBgMap.put(position, false);
                holder.selectBackground.setVisibility(View.GONE);
            }else {
                holder.selectBackground.setVisibility(Boolean.TRUE.equals(mSelectBgMap.get(position))? View.VISIBLE:View.GONE);
            }
        }
    }

    /**
     * mClickable is read only when a click happens; the rebind refreshes all rows.
     */
    public void setClickable(boolean clickable) {
        mClickable = clickable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPdfImageInfoManager.getImageCount();
    }

    /**
     * Collects the distinct check values: one distinct value means all pages agree, and page 0
     * then decides which. For example, [true, true] gives {true} and SELECT_ALL, while [true,
     * false] gives two values and DESELECT_ALL. An empty list gives an empty set and DESELECT_ALL.
     * UPDATE_DELETE_STATE is published after each call.
     */
    public void checkStateChange() {
        HashSet<Boolean> holder = new HashSet<>();
        for (int i = 0; i < mPdfImageInfoManager.getImageList().size(); i++) {
            holder.add(isItemChecked(i));
        }
        if (holder.size()==1){
            if (isItemChecked(0)){
                ScannerEventBus.status().setValue(BaseType.Status.PDF_SELECT_ALL);
            }else {
                ScannerEventBus.status().setValue(BaseType.Status.PDF_DESELECT_ALL);
            }
        }else {
            ScannerEventBus.status().setValue(BaseType.Status.PDF_DESELECT_ALL);
        }
        ScannerEventBus.status().setValue(BaseType.Status.UPDATE_DELETE_STATE);
    }

    public boolean isItemChecked(int position) {
        return mPdfImageInfoManager.getImageInfoAt(position).isSelect();
    }

    /**
     * Writes the page flag and the highlight map together, publishes the status, then rebinds the
     * row so the checkbox and overlay match.
     */
    public void updateItemCheckState(int position, boolean isChecked) {
        mPdfImageInfoManager.getImageInfoAt(position).setSelect(isChecked);
        updateSelectBg(position,isChecked);
        checkStateChange();
        notifyItemChanged(position);
    }

   public void updateSelectBg(int position,boolean check) {
        mSelectBgMap.put(position,check);
    }

    /**
     * Resets only the highlights to false for every current position; the page select flags are
     * left as they are.
     */
    public void updateSelectBgAll() {
        initSelectBgMap();
    }

    private void initSelectBgMap() {
        for(int i=0;i<mPdfImageInfoManager.getImageCount();i++) {
            updateSelectBg(i,false);
        }
    }

    public int itemCheckedCounts() {
        int result = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (isItemChecked(i)) result++;
        }
        return result;
    }

    /**
     * Records the flag under the image id, then requests a rebind for each page in the list, not
     * only the one whose id changed.
     */
    public void updateLoadingState(long imageId, boolean isLoading) {
        mLoadingStateMap.put(imageId, isLoading);
        List<PdfImageInfo> enhancementDatas = mPdfImageInfoManager.getImageList();
        Iterator<PdfImageInfo> iterator = enhancementDatas.iterator();
        while (iterator.hasNext()) {
            int position = enhancementDatas.indexOf(iterator.next());
            notifyItemChanged(position);
        }
    }

    /**
     * Rebinds every row so the checkbox visibility follows the new mode.
     */
    public void updateSelectState(boolean isSelect) {
        this.isSelectMode = isSelect;
        notifyItemRangeChanged(0, mPdfImageInfoManager.getImageCount());
    }

    /**
     * Shifts the highlight entries down past the removed index. For example, with 4 pages {0:f,
     * 1:t, 2:f, 3:t}, removing 1 leaves a count of 3; i=1 takes 2's f and i=2 takes 3's t, then
     * key 3 is dropped, giving {0:f, 1:f, 2:t}.
     */
    public void removeItem(int position) {
        mPdfImageInfoManager.removePathAt(position);
        int count = mPdfImageInfoManager.getImageCount();
        for (int i = position; i < count; i++) {
            Boolean next = mSelectBgMap.get(i + 1);
            if (next == null) mSelectBgMap.remove(i); else mSelectBgMap.put(i, next);
        }
        mSelectBgMap.remove(count);
        notifyDataSetChanged();
    }

    public void clearCheckList() {
        mPdfImageInfoManager.clearSelectInfo();
    }

    /**
     * Clears the manager's selection info, then also sets each page's select flag false directly.
     */
    public void updateCheckList() {
        clearCheckList();
        for (int i = 0; i < mPdfImageInfoManager.getImageCount(); i++) {
            mPdfImageInfoManager.getImageList().get(i).setSelect(false);
        }
    }

}
