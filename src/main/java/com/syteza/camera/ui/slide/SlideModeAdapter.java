/*
 * Shows a list of ModeBean entries as ModeItemView cells in a RecyclerView and applies
 * adapter-wide settings (mirroring, orientation, item status, background) to every cell it binds.
 * A full bind copies the bean's circle type, progress, drawable, text, title and icon and sets the
 * cell's accessibility from the title string. A partial bind with an Integer payload refreshes
 * only some of those fields. setData and setOrientation rebind every row, but mirror, status and
 * background are only stored and show up on the next bind. Cell clicks go to the registered
 * OnLabelClickListener.
 */
package com.syteza.camera.ui.slide;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.common.R;

import java.util.List;

public class SlideModeAdapter extends RecyclerView.Adapter<SlideModeAdapter.SlideModeHolder> {
    /**
     * Payload code for a partial rebind that refreshes circle type, arc progress, drawable and
     * text without re-initializing the cell.
     */
    public static final int UPDATE_STATE = 101;
    /**
     * Payload code for a partial rebind that refreshes only drawable and text.
     */
    public static final int UPDATE_NAME = 102;

    private List<ModeBean> mList;
    private final Context mContext;
    private final LayoutInflater inflater;
    private boolean mMirror;
    private int mOrientation;
    private OnLabelClickListener onLabelClickListener;
    private boolean mShowBackground;

    /**
     * Passed unchanged to each cell on bind; the adapter never reads it itself.
     */
    private int mModeItemStatus;

    public SlideModeAdapter(List<ModeBean> list, Context context) {
        mList = list;
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SlideModeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlideModeHolder(
                inflater.inflate(R.layout.slide_mode_item_type, parent, false));
    }

    @Override
    public void onBindViewHolder(SlideModeHolder holder, int position) {
        // This index is read from the holder, not from the position argument, and it is the index
        // the click listener reports.
        int itemPos = holder.getAdapterPosition();
        // A null entry skips the whole bind, so a recycled view keeps the content of whatever row
        // it showed before.
        if (mList != null && mList.get(itemPos) != null) {
            final ModeBean modeBean = mList.get(itemPos);
            // Mirroring is a horizontal flip through scaleX of -1, which is reset to 1 on every
            // bind so recycled views do not stay flipped.
            if(mMirror){
                holder.modeitem.setScaleX(-1f);
            }else {
                holder.modeitem.setScaleX(1f);
            }
            holder.modeitem.setCircleType(modeBean.getCircleType());
            holder.modeitem.setArcAngle(modeBean.getProgress());
            holder.modeitem.setDrawable(modeBean.getDrawable());
            holder.modeitem.setText(modeBean.getText());
            try {
                // The title is a string resource id, and 0 or less means no title. Any exception
                // from the lookup falls into the catch and hides the cell from accessibility, just
                // like an empty title.
                if (modeBean.getTitle() > 0 && !TextUtils.isEmpty(mContext.getResources().getString(modeBean.getTitle()))){
                    holder.modeitem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    holder.modeitem.setContentDescription(""+ mContext.getResources().getString(modeBean.getTitle()));
                } else {
                    holder.modeitem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.modeitem.setContentDescription(null);
                }
            } catch (Exception e) {
                holder.modeitem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.modeitem.setContentDescription(null);
            }
            holder.modeitem.initilize(modeBean.getTitle(),modeBean.getIcon(),modeBean.getShowIcon());
            holder.modeitem.setOrientation(mOrientation);
            holder.modeitem.setModeItemStatus(mModeItemStatus);
            holder.modeitem.setShowBackground(mShowBackground);
            // A new listener replaces the old one on each bind, so a click reports the bean and
            // index from this cell's latest bind.
            holder.modeitem.setOnClickListener(v -> {
                // Only report clicks on titled items when there are more than 7 modes
                if (onLabelClickListener != null && holder.modeitem.getTitle()!= null && mList.size() > 7) {
                    onLabelClickListener.onClick(modeBean, itemPos);
                }
            });
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener){
        this.onLabelClickListener = onLabelClickListener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(SlideModeHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, which goes through the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (payloads.get(0) instanceof Integer) {
            int payloadInt = (int) payloads.get(0);
            // Unlike the full bind, a partial update always makes the cell accessible and
            // describes it by its text rather than its title.
            holder.modeitem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            holder.modeitem.setContentDescription(mList.get(position).getText());
            // Integer codes other than the two constants still reach this point, so they update
            // only the description.
            switch (payloadInt) {
                case UPDATE_STATE:
                    holder.modeitem.setCircleType(mList.get(position).getCircleType());
                    holder.modeitem.setArcAngle(mList.get(position).getProgress());
                    holder.modeitem.setDrawable(mList.get(position).getDrawable());
                    holder.modeitem.setText(mList.get(position).getText());
                    break;
                case UPDATE_NAME:
                    holder.modeitem.setDrawable(mList.get(position).getDrawable());
                    holder.modeitem.setText(mList.get(position).getText());
                    break;
            }
        }
    }

    public void getItem(int position) {
    }

    /**
     * Holds the ModeItemView with id tv_type from the inflated item layout, so binding does not
     * look it up again.
     */
    final class SlideModeHolder extends RecyclerView.ViewHolder {
        private final ModeItemView modeitem;

        public SlideModeHolder(View itemView) {
            super(itemView);
            modeitem = (ModeItemView) itemView.findViewById(R.id.tv_type);
        }
    }

    public void setModeItemStatus(int status) {
        mModeItemStatus = status;
    }

    public void setShowBackground(boolean isShow) {
        mShowBackground = isShow;
    }

    /**
     * Replaces the list reference and rebinds every row. The raw List is stored as is, so its
     * elements must be ModeBean.
     */
    public void setData(List list) {
            mList = list;
            notifyDataSetChanged();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the flip appears only after rows are next bound.
     */
    public void setItemMirror(boolean mirror){
        mMirror = mirror;
    }

    /**
     * Receives the bean and adapter index of a clicked cell that has a title, and only while the
     * list holds more than 7 modes.
     */
    public interface OnLabelClickListener {
        void onClick(ModeBean modeBean, int position);
    }

}
