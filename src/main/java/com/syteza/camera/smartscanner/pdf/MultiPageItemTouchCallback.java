/*
 * Reports zero movement flags for every holder, so the ItemTouchHelper that MultiPageRecyclerView
 * attaches with this callback never starts a drag or a swipe. onMove and onSwiped are therefore
 * never reached, and the Context argument is not stored.
 */
package com.syteza.camera.smartscanner.pdf;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.developer.debug.Log;

class MultiPageItemTouchCallback extends ItemTouchHelper.Callback {
    private static final Log.Tag TAG = new Log.Tag("MultiPageItemTouchCallback");
    public MultiPageItemTouchCallback(Context context) {
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
