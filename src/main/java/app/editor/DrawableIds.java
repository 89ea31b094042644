/*
 * Maps the names the code uses for drawables to R.drawable resource ids. Most field names follow
 * their resource names, but some differ, so a resource can only be found by the right-hand side.
 * Several groups come as on/off or selected/unselected pairs for toggled views.
 */
package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's drawable resources are read by; each field points at its R entry.
 */
public abstract class DrawableIds {
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int defaultLogo = R.drawable.default_logo;
    public static final int proLogo = R.drawable.pro_logo;
    public static final int ic_facebook_new = R.drawable.ic_facebook_new;
    public static final int ic_twitter_new = R.drawable.ic_twitter_new;
    public static final int ic_instagram_new = R.drawable.ic_instagram_new;
    public static final int ic_newsletter_new = R.drawable.ic_newsletter_new;
    public static final int ic_fb_group_new = R.drawable.ic_fb_group_new;
    /**
     * The lifetime and subscription backgrounds each come as a normal and an accent drawable,
     * which fits the background and accentBackground parameters of PlanView.
     */
    public static final int lifetimePlanAccentBackground = R.drawable.plan_lifetime_accent_background;
    public static final int lifetimePlanBackground = R.drawable.plan_lifetime_background;
    public static final int subscriptionPlanAccentBackground = R.drawable.plan_subscription_accent_background;
    public static final int subscriptionPlanBackground = R.drawable.plan_subscription_background;
    public static final int placeholder = R.drawable.placeholder;
    /**
     * Each alignment comes as an off and an on drawable, so a toggle swaps within a pair.
     */
    public static final int alignCenterOff = R.drawable.align_center_off;
    public static final int alignCenterOn = R.drawable.align_center_on;
    public static final int alignLeftOff = R.drawable.align_left_off;
    public static final int alignLeftOn = R.drawable.align_left_on;
    public static final int alignRightOff = R.drawable.align_right_off;
    public static final int alignRightOn = R.drawable.align_right_on;
    public static final int colorRoundedRectBackground = R.drawable.color_rounded_rect_background;
    /**
     * The handle* drawables are separate resources, one for each handle name.
     */
    public static final int handleDelete = R.drawable.handle_delete;
    public static final int handleDuplicate = R.drawable.handle_duplicate;
    public static final int handleResize = R.drawable.handle_resize;
    public static final int handleRotate = R.drawable.handle_rotate;
    public static final int handleTextSize = R.drawable.handle_text_size;
    /**
     * The toggle icons also come as an off and an on pair.
     */
    public static final int ic_toggle_off = R.drawable.ic_toggle_off;
    public static final int ic_toggle_on = R.drawable.ic_toggle_on;
    /**
     * rowBackground and rowSelectedBackground are the plain and selected versions of a row
     * background.
     */
    public static final int rowBackground = R.drawable.row_background;
    public static final int rowSelectedBackground = R.drawable.row_selected_background;
    /**
     * Each text style has a selected and an unselected drawable; all four pairs follow the same
     * naming.
     */
    public static final int style_both_selected = R.drawable.style_both_selected;
    public static final int style_both_unselected = R.drawable.style_both_unselected;
    public static final int style_italic_selected = R.drawable.style_italic_selected;
    public static final int style_italic_unselected = R.drawable.style_italic_unselected;
    public static final int style_none_selected = R.drawable.style_none_selected;
    public static final int style_none_unselected = R.drawable.style_none_unselected;
    public static final int style_underlined_selected = R.drawable.style_underlined_selected;
    public static final int style_underlined_unselected = R.drawable.style_underlined_unselected;
    /**
     * The upper* icons cover all four combinations of on or off with active or inactive.
     */
    public static final int upperOffActiveIcon = R.drawable.upper_off_active_icon;
    public static final int upperOffInactiveIcon = R.drawable.upper_off_inactive_icon;
    public static final int upperOnActiveIcon = R.drawable.upper_on_active_icon;
    public static final int upperOnInactiveIcon = R.drawable.upper_on_inactive_icon;
    /**
     * These three names differ from their resources: checkedIcon is sticker_checked, uncheckedIcon
     * is sticker_unchecked and emptyStateIcon is sticker_empty.
     */
    public static final int checkedIcon = R.drawable.sticker_checked;
    public static final int uncheckedIcon = R.drawable.sticker_unchecked;
    public static final int emptyStateIcon = R.drawable.sticker_empty;
    /**
     * There is one custom tab icon and eleven numbered pack tab icons, tab_pack_1 through
     * tab_pack_11.
     */
    public static final int tab_custom = R.drawable.tab_custom;
    public static final int tab_pack_1 = R.drawable.tab_pack_1;
    public static final int tab_pack_2 = R.drawable.tab_pack_2;
    public static final int tab_pack_3 = R.drawable.tab_pack_3;
    public static final int tab_pack_4 = R.drawable.tab_pack_4;
    public static final int tab_pack_5 = R.drawable.tab_pack_5;
    public static final int tab_pack_6 = R.drawable.tab_pack_6;
    public static final int tab_pack_7 = R.drawable.tab_pack_7;
    public static final int tab_pack_8 = R.drawable.tab_pack_8;
    public static final int tab_pack_9 = R.drawable.tab_pack_9;
    public static final int tab_pack_10 = R.drawable.tab_pack_10;
    public static final int tab_pack_11 = R.drawable.tab_pack_11;
    /**
     * The six icon*Selected/icon*Normal pairs map to the eraser_tab_*_on and eraser_tab_*_off
     * drawables respectively.
     */
    public static final int iconOneSelected = R.drawable.eraser_tab_one_on;
    public static final int iconOneNormal = R.drawable.eraser_tab_one_off;
    public static final int iconTwoSelected = R.drawable.eraser_tab_two_on;
    public static final int iconTwoNormal = R.drawable.eraser_tab_two_off;
    public static final int iconThreeSelected = R.drawable.eraser_tab_three_on;
    public static final int iconThreeNormal = R.drawable.eraser_tab_three_off;
    public static final int iconFourSelected = R.drawable.eraser_tab_four_on;
    public static final int iconFourNormal = R.drawable.eraser_tab_four_off;
    public static final int iconFiveSelected = R.drawable.eraser_tab_five_on;
    public static final int iconFiveNormal = R.drawable.eraser_tab_five_off;
    public static final int iconSixSelected = R.drawable.eraser_tab_six_on;
    public static final int iconSixNormal = R.drawable.eraser_tab_six_off;
    /**
     * colorCircleBackground is a separate resource from colorRoundedRectBackground above.
     */
    public static final int colorCircleBackground = R.drawable.color_circle_background;
}
