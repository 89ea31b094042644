// Stand-in for the DragRecyclerView library (com.wonshinhyo:dragrecyclerview): a RecyclerView whose rows
// are reordered by long-press drag through RecyclerView's ItemTouchHelper. The adapter moves its own items.
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragRecyclerView extends RecyclerView {

    /** Implemented by adapters whose rows can be dragged. */
    public interface DragAdapter {
        boolean isDragEnabled();

        /** Moves the item at from to to and reports the move to the list. */
        void onItemMove(int from, int to);
    }

    public DragRecyclerView(Context context) {
        this(context, null);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                Adapter adapter = getAdapter();
                return adapter instanceof DragAdapter && ((DragAdapter) adapter).isDragEnabled();
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull ViewHolder from, @NonNull ViewHolder to) {
                ((DragAdapter) getAdapter()).onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(this);
    }
}
