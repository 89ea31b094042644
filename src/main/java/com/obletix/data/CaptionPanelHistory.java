/*
 * Keeps an undo stack of caption panel snapshots, each a deep copy made by CaptionPanelState.
 */
package com.obletix.data;

import java.util.ArrayList;

public class CaptionPanelHistory {

	private ArrayList<CaptionPanelState> stateList = new ArrayList<CaptionPanelState>();

	public CaptionPanelHistory() {

	}

	public void addState(ArrayList<CaptionData> captionsToBackup, ArrayList<StickerData> stickersToBackup, int rotation, MemeData mData) {
		CaptionPanelState state = new  CaptionPanelState(captionsToBackup, stickersToBackup, rotation, mData);
		stateList.add(state);
	}

	/**
	 * Returns a fresh copy of the second-newest state and drops the newest. Example: A, B, C
	 * yields a copy of B and leaves A, B; with fewer than two states it returns null and removes
	 * nothing.
	 */
	public CaptionPanelState getPreviousState() {
		CaptionPanelState previousState = null;

		int topIndex = stateList.size() - 1;
		int nextTopIndex = stateList.size() - 2;

		if (nextTopIndex >= 0) {
			CaptionPanelState state = stateList.get(nextTopIndex);
			previousState = new CaptionPanelState(state.captionArray, state.stickerArray, state.rotation, state.memeData);

			stateList.remove(topIndex);
		}
		return previousState;
	}

	public int getStateCount() {
		return stateList.size();
	}
}
