/*
 * Mutable flags handed to MediaSource.load; priority is volatile for cross-thread reads.
 */
package app.color.store;

public class RenderOptions {

	public boolean useFilter = false;
	public boolean keepAudio = false;
	public volatile int priority = 0;

}
