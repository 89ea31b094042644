/*
 * Reports where a save went, whether it succeeded, and a masked flag.
 */
package app.color.store;

public interface SaveListener {

	void onSaved(String destination, boolean success, boolean masked);

}
