/*
 * Menu resource ids under the names callers use. Several fields point at the same menu, and a
 * field's name need not match the menu it points at.
 */
package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's menu resources are read by; each field points at its R entry.
 */
public abstract class MenuRes {
    /**
     * mainMenu is the field for main_menu; menuMain further down points at gif_render instead.
     */
    public static final int mainMenu = R.menu.main_menu;
    public static final int exportMenu = R.menu.export_menu;
    public static final int TRIM_MENU = R.menu.menu_video_start_end;
    public static final int colorPick = R.menu.color_pick;
    public static final int menu_only_home = R.menu.menu_only_home;
    public static final int videoCaption = R.menu.video_caption;
    public static final int menu_sticker = R.menu.menu_sticker;
    public static final int menuEditor = R.menu.menu_editor;
    /**
     * This is the same menu as TRIM_MENU, and gifCaptionMenu shares video_caption with
     * videoCaption, so editing one menu file changes what both fields inflate.
     */
    public static final int menuGifStartEnd = R.menu.menu_video_start_end;
    public static final int menu_empty = R.menu.menu_empty;
    public static final int gifCaptionMenu = R.menu.video_caption;
    public static final int menuVideoPreview = R.menu.video_preview;
    public static final int videoRender = R.menu.video_render;
    public static final int menuMain = R.menu.gif_render;
    public static final int imagesRenderMenu = R.menu.gif_render;
    public static final int mixedRenderMenu = R.menu.mixed_render;
    public static final int optionsMenu = R.menu.mixed_setup;
}
