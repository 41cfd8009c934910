/*
 * Binds LiveFilterItem entries into cells that show a title, an image and a selection frame, and
 * tracks which absolute position is highlighted. Full binds set the cell size, text, accessibility
 * text, image and click handling. Partial binds with an Integer payload only swap the thumbnail or
 * toggle the frame, and setFilter and updateFilterThumb use them to refresh cells. setFilter moves
 * the highlight and then calls every registered listener in array order. updateFilterThumb cuts
 * one tile per real filter from a shared preview into that item's own thumbnail bitmap.
 */
package com.syteza.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.util.RoundImageDrawable;

import java.util.List;

/*
 *  All positions used in the Adapter are absolute positions, including the blank ones
 *  at both ends, which let the first and last filters scroll to the center of the list.
 */

public class LiveFilterViewAdapter extends RecyclerView.Adapter<LiveFilterViewAdapter.LiveFilterViewHolder> {
    private final List<LiveFilterItem> mDataList;
    private final Context mContext;
    private static final int THUMBNAIL_OFFSET = 171; // 159 + 12
    private static final int THUMBNAIL_WIDTH = 159;
    private static final int THUMBNAIL_GAP = 12;
    /**
     * Payload codes for partial binds; only the first payload is examined, and any other integer
     * is ignored.
     */
    private static final int UPDATE_THUMB = 256;
    private static final int HIDE_SELECTED_RECT = UPDATE_THUMB + 1;
    private static final int SHOW_SELECTED_RECT = UPDATE_THUMB + 2;
    /**
     * With the feature adjustment below, this gives the number of leading blanks, which is also
     * the absolute position of the first real filter; LiveFilterView.getBlankItemCountEachEnd
     * applies the same rule.
     */
    private static final int BLANK_ITEMS = 3;
    /**
     * Both stay 0 until updateItemLayout runs, and full binds copy them into every cell unless
     * ZUI_PAD_COMPATIBLE is on.
     */
    private int mItemWidth;
    private int mItemHeight;
    // default select position
    private int mLastCenterPosition;
    /**
     * The feature check is made only once, when the class is initialized.
     */
    private static final int mOriginalPosition = AppFeatures
            .supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE) ? BLANK_ITEMS + 1 : BLANK_ITEMS;

    public interface FilterItemClickListener {
        void onFilterSelected(int position);
    }
    /**
     * Null until setOnItemClickListeners is called; while it is null, setFilter does nothing at
     * all.
     */
    private FilterItemClickListener[] mListeners;

    public LiveFilterViewAdapter(List<LiveFilterItem> dataList, Context context) {
        mDataList = dataList;
        mContext = context;
        mLastCenterPosition = mOriginalPosition;
    }

    @Override
    public LiveFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_filter_item_view, parent, false);
        return new LiveFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LiveFilterViewHolder holder, int position) {
        // Holders are marked non-recyclable, so they are not returned to the recycled view pool.
        holder.setIsRecyclable(false);
        if (!AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.width = mItemWidth;
            layoutParams.height = mItemHeight;
            holder.itemView.setLayoutParams(layoutParams);
        }
        if (position == mLastCenterPosition) {
            holder.selectRect.setVisibility(View.VISIBLE);
        } else {
            holder.selectRect.setVisibility(View.INVISIBLE);
        }
        LiveFilterItem item = mDataList.get(position);
        if (null != item.title) {
            holder.title.setText(item.title);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setFocusableInTouchMode(false);
            holder.title.setFocusable(false);
            holder.title.setSelected(true);
            // Announces the title followed by ",N of M", where N and M count only real filters:
            // with 3 blanks and 10 filters, position 3 gives ",1 of 10".
            holder.itemView.setContentDescription(String.valueOf(holder.title.getText())
                    + "," + (position + 1 - mOriginalPosition) + " of " + (mDataList.size() - (2 * mOriginalPosition)));
        }
        // Cells with neither a title nor a drawable, the blanks, are hidden.
        if(item.drawableId ==0 && item.title == null){
            holder.itemView.setVisibility(View.GONE);
        }
        // A generated thumbnail takes priority; otherwise the drawable resource is decoded on
        // every full bind and drawn with rounded corners.
        if (null != item.thumbnailBmp) {
            holder.image.setImageBitmap(item.thumbnailBmp);
        } else if (mContext != null && item.drawableId != 0 && item.title != null) {
             Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    item.drawableId);
            RoundImageDrawable roundDrawable = new RoundImageDrawable(bitmap);
            roundDrawable.setRound(10);
            holder.image.setImageDrawable(roundDrawable);
        }
        // The lambda keeps the position from bind time; items without a drawable, including the
        // blanks, ignore clicks.
        holder.itemView.setOnClickListener(v -> {
            if (mDataList.get(position).drawableId == 0) {
                return;
            }
            setFilter(position);
        });
    }

    @Override
    public void onBindViewHolder(@NonNull LiveFilterViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the first payload is read, so
        // any payloads merged after it are dropped. Unlike a full bind, the frame cases also set
        // the cell's selected state.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.get(0) instanceof Integer)
                switch ((int) payloads.get(0)) {
                    case UPDATE_THUMB:
                        LiveFilterItem item = mDataList.get(position);
                        holder.image.setImageBitmap(item.thumbnailBmp);
                        break;
                    case HIDE_SELECTED_RECT:
                        holder.selectRect.setVisibility(View.INVISIBLE);
                        holder.itemView.setSelected(false);
                        break;
                    case SHOW_SELECTED_RECT:
                        holder.selectRect.setVisibility(View.VISIBLE);
                        holder.itemView.setSelected(true);
                        break;
                }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Orders the two sizes by the flag: given 160 and 200, true yields 200 wide by 160 high and
     * false yields 160 by 200. Every cell is then rebound at the new size.
     */
    public void updateItemLayout(boolean bLandscape, int itemWidth, int itemHeight) {
        if (bLandscape) {
            mItemWidth = Math.max(itemWidth,itemHeight);
            mItemHeight = Math.min(itemWidth,itemHeight);;
        } else {
            mItemWidth = Math.min(itemWidth,itemHeight);
            mItemHeight = Math.max(itemWidth,itemHeight);;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListeners(FilterItemClickListener[] listeners) {
        mListeners = listeners;
    }

    /**
     * Moves the highlight when position differs from the current one, then reports position to the
     * listeners even if it was unchanged. Positions in the leading blanks highlight the first real
     * filter instead, while the listeners still get the raw position; trailing blanks are not
     * remapped. With 3 blanks, current 5 and position 1, cell 5 is hidden, cell 3 is shown and the
     * listeners get 1.
     */
    public void setFilter(int position) {
        if (mListeners == null) return;
        if (position != mLastCenterPosition) {
            // Positions inside the leading blank items fall back to the first real item.
            int targetPosition = position;
            // The hide is skipped only when the target falls back to the first real filter and
            // that filter is already highlighted, since it is shown again just after.
            if (position >= mOriginalPosition || mLastCenterPosition != mOriginalPosition) {
                notifyItemChanged(mLastCenterPosition, HIDE_SELECTED_RECT);
            }
            if (position < mOriginalPosition) {
                targetPosition = mOriginalPosition;
            }
            mLastCenterPosition = targetPosition;
            notifyItemChanged(targetPosition, SHOW_SELECTED_RECT);
        }
        for (FilterItemClickListener listener : mListeners) {
            listener.onFilterSelected(position);
        }
    }

    /**
     * Treats preview as a row or column of 159 px tiles, 12 px apart, one per real filter in list
     * order, running along its longer side. In landscape with three leading blanks, item 5 takes
     * x 342..501 and y 0..159.
     */
    public void updateFilterThumb(Bitmap preview) {
        // A square preview counts as portrait.
        boolean landscape = (preview.getWidth() > preview.getHeight());
        // src is reused across items: its top stays 0 in landscape and its left stays 0 in
        // portrait, so only the moving edges are set. In portrait with 3 blanks, item 5 takes y
        // 342..501 at x 0..159.
        Rect src = new Rect(0, 0, 0, 0);
        // Each tile is scaled into the full 159 px thumbnail.
        Rect dst = new Rect(0, 0, THUMBNAIL_WIDTH, THUMBNAIL_WIDTH);
        Paint paint = new Paint();
        for (int i = 0; i < mDataList.size(); i++) {
            LiveFilterItem item = mDataList.get(i);
            if (item.drawableId == 0) {
                continue;
            }
            if (landscape) {
                src.left = (i - mOriginalPosition) * THUMBNAIL_OFFSET;
                src.right = src.left + THUMBNAIL_WIDTH;
                src.bottom = THUMBNAIL_WIDTH;
            } else {
                src.right = THUMBNAIL_WIDTH;
                src.bottom = ((i - mOriginalPosition) * THUMBNAIL_OFFSET) + THUMBNAIL_WIDTH;
                src.top = src.bottom - THUMBNAIL_WIDTH;
            }
            // Clearing first keeps transparent parts of the preview from showing the previous
            // thumbnail; every item with a drawable needs a thumbnailCanvas here.
            item.thumbnailCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            item.thumbnailCanvas.drawBitmap(preview, src, dst, paint);
            notifyItemChanged(i, UPDATE_THUMB);
        }
    }

    /**
     * Holds the title, image and selection-frame views of one cell; its itemView field refers to
     * the same view as the base class's.
     */
    final class LiveFilterViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView image;
        private final ImageView selectRect;
        private final View itemView;

        public LiveFilterViewHolder(View view) {
            super(view);
            itemView = view;
            title = view.findViewById(R.id.live_filter_title);
            image = view.findViewById(R.id.live_filter_image);
            selectRect = view.findViewById(R.id.filter_selected_rect);
        }
    }
}
