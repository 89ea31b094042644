package app.color.store;

/**
 * Callbacks from the framing screen to the screen that opened it (registered in ObjectRegistry): the
 * list needs refreshing, or just its rows redrawing, when that screen is resumed.
 */
public interface PlaybackListener {

	void requestListRefresh();
	void requestAdapterRefresh();
	
}
