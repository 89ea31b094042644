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
}
