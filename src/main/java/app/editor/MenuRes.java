package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's menu resources are read by; each field points at its R entry.
 */
public abstract class MenuRes {
    public static final int mainMenu = R.menu.main_menu;
}
