/*
 * Tracks up to pointerCount touch pointers from MotionEvents. It keeps a current and a previous
 * position for each pointer id, so callers can read each pointer's movement and the vector between
 * two pointers. onTouchEvent must see every event: it clears a slot on lift or when that id is
 * absent. Otherwise it moves current into previous before storing the new position. Ids at or
 * above pointerCount are ignored.
 */
package app.editor;

import android.view.MotionEvent;

import app.color.store.Vector2;

public class PointerTracker {
    private final Vector2[] currentPoints;
    private final Vector2[] previousPoints;
    private final int pointerCount;

    public PointerTracker(int pointerCount) {
        this.pointerCount = pointerCount;
        this.currentPoints = new Vector2[pointerCount];
        this.previousPoints = new Vector2[pointerCount];
    }

    /**
     * Throws when either point is missing, so callers must check isActive for both ids first.
     */
    private static Vector2 difference(Vector2 from, Vector2 to) {
        if (from == null || to == null) {
            throw new RuntimeException("can't do this on nulls");
        }

        return Vector2.subtract(to,from);
    }

    public int countActive() {
        int count = 0;
        for (Vector2 position : currentPoints) {
            if (position != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses previous positions only when both pointers have one; a pointer that has just gone down
     * makes it fall back to both current positions.
     */
    public Vector2 midpointPrevious(int id0, int id1) {
        if (previousPoints[id0] != null && previousPoints[id1] != null) {
            return difference(previousPoints[id0], previousPoints[id1]);
        } else {
            return difference(currentPoints[id0], currentPoints[id1]);
        }
    }

    public Vector2 midpointCurrent(int id0, int id1) {
        return difference(currentPoints[id0], currentPoints[id1]);
    }

    public boolean isActive(int id) { return currentPoints[id] != null; }

    /**
     * Movement of one pointer since its last sample; an inactive pointer gives a new default
     * Vector2.
     */
    public Vector2 getPoint(int id) {
        if (isActive(id)) {
            Vector2 src = previousPoints[id] != null ? previousPoints[id] : currentPoints[id];
            return Vector2.subtract(currentPoints[id],src);
        } else {
            return new Vector2();
        }
    }

    public void onTouchEvent(MotionEvent event) {
        int eventCode = event.getAction() & MotionEvent.ACTION_MASK;
        if (eventCode == MotionEvent.ACTION_UP || eventCode == MotionEvent.ACTION_POINTER_UP) {
            // For ACTION_UP the action index is 0, so the last pointer's slot is cleared.
            int id = event.getPointerId(event.getActionIndex());
            if (id < pointerCount) {
                currentPoints[id] = null;
                previousPoints[id] = null;
            }
        } else {
            for (int id = 0; id < pointerCount; id++) {
                // Slots whose pointer id is absent from the event are cleared.
                int eventIndex = event.findPointerIndex(id);
                if (eventIndex >= 0) {
                    // Slots are chosen by pointer id, and coordinates are read at that id's index.
                    int pointerIndex = id;
                    Vector2 localPoint = new Vector2(event.getX(eventIndex), event.getY(eventIndex));
                    if (currentPoints[pointerIndex] == null) {
                        currentPoints[pointerIndex] = localPoint;
                        continue;
                    }

                    // Example: a down at (10,10) stores current only. A move to (15,10) seeds
                    // previous with (15,10) itself. A move to (20,10) leaves (15,10) in previous
                    // and (20,10) in current, so getPoint compares those two.
                    if (previousPoints[pointerIndex] != null) {
                        previousPoints[pointerIndex].assign(currentPoints[pointerIndex]);
                    } else {
                        previousPoints[pointerIndex] = new Vector2(localPoint);
                    }

                    currentPoints[pointerIndex].assign(localPoint);
                } else {
                    currentPoints[id] = null;
                    previousPoints[id] = null;
                }
            }
        }
    }
}
