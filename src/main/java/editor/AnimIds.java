package editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's anim resources are read by; each field points at its R entry.
 */
public abstract class AnimIds {
    public static final int leftRight = R.anim.left_right;
}
