/*
 * Plain holder of a zoom scale and an enabled flag.
 */
package app.color.store;

public class ZoomState {

    public float scale = 0f;
    public boolean enabled = false;
    
}
