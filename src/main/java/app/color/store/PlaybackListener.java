package app.color.store;

/**
 * Callbacks for when playback starts and stops.
 */
public interface PlaybackListener {

	void onStart();
	void onStop();
	
}
