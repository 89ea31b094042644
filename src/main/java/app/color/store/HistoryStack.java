/*
 * Undo stack of Snapshot deep copies: push appends the current overlays, markers, index and
 * settings, and pop drops the newest entry and returns a fresh copy of the one below it.
 */
package app.color.store;

import java.util.ArrayList;

public class HistoryStack {
    private ArrayList entries = new ArrayList();

    public void push(ArrayList overlays, ArrayList markers, int index, EditorConfig settings) {
        Snapshot snapshot = new Snapshot(overlays, markers, index, settings);
        this.entries.add(snapshot);
    }

    // Drops the newest entry and returns a copy of the one before it
    public Snapshot pop() {
        int lastIndex = this.entries.size() - 1;
        int topIndex = this.entries.size() - 2;
        Snapshot snapshot = null;
        // With fewer than two entries nothing is removed and null comes back, so the oldest state
        // is never popped.
        if (topIndex >= 0) {
            Snapshot result = (Snapshot)this.entries.get(topIndex);
            Snapshot copy = new Snapshot(result.overlays, result.markers, result.index, result.settings);
            this.entries.remove(lastIndex);
            snapshot = copy;
        }
        return snapshot;
    }

    public int size() {
        return this.entries.size();
    }
}
