/*
 * Builds and shows three alert dialogs: a follow-us panel with five social media buttons, an about
 * box titled with the app name and version, and a help box for caller-supplied text. Each dialog
 * is created from its builder first and then filled through AlertDialog setters before show(). In
 * the social panel every button logs an analytics event, turns off a reminder flag through
 * SettingsHelper, opens its destination through IntentHelper and dismisses the panel. The footer
 * buttons depend on whether the caller asks for remind and never options.
 */
package com.obletix.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.obletix.videogifmeme.R;

public class DialogHelper {

    /**
     * remindNeverButtons picks the footer: remind-later plus don't-ask-again when true, a single
     * OK when false.
     */
    public static void alertSocialMedia(final Activity activityTemp, boolean remindNeverButtons) {

        boolean isScreenFullHd = DpiHelper.isScreenFullHd(activityTemp);

        // The builder is turned into a dialog right away, so the listeners below can capture the
        // final dialog reference and dismiss it.
        final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activityTemp);
        final android.app.AlertDialog dialog = alert.create();
        LayoutInflater inflater = activityTemp.getLayoutInflater();
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied.
        final View dialogView = inflater.inflate(R.layout.social_media_dialog, null);

        ImageButton imageButtonFB = (ImageButton) dialogView.findViewById(R.id.imageButtonFB);
        ImageButton imageButtonTwitter = (ImageButton) dialogView.findViewById(R.id.imageButtonTwitter);
        ImageButton imageButtonInstagram = (ImageButton) dialogView.findViewById(R.id.imageButtonInstagram);
        ImageButton imageButtonNewsletter = (ImageButton) dialogView.findViewById(R.id.imageButtonNewsletter);
        ImageButton imageButtonFbGroup = (ImageButton) dialogView.findViewById(R.id.imageButtonFbGroup);

        // On screens wider or taller than 1600 px, the larger icon set replaces the default images
        // from the layout.
        if (isScreenFullHd) {
            imageButtonFB.setImageResource(R.drawable.social_fb_fullhd);
            imageButtonTwitter.setImageResource(R.drawable.social_twitter_fullhd);
            imageButtonInstagram.setImageResource(R.drawable.social_instagram_fullhd);
            imageButtonNewsletter.setImageResource(R.drawable.social_newsletter_fullhd);
            imageButtonFbGroup.setImageResource(R.drawable.social_fb_group_fullhd);
        }

        imageButtonFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalitycsHelper.trackEvent(activityTemp, "SocialPopUp", "dialogImage", "facebook");
                SettingsHelper.setFbAlertStatus(false, activityTemp);
                app.util.IntentHelper.openFacebook(activityTemp);
                // Dismissing after the intent is fired closes the panel so it is not left open
                // when the user comes back.
                dialog.dismiss();
            }
        });

        imageButtonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalitycsHelper.trackEvent(activityTemp, "SocialPopUp", "dialogImage", "twitter");
                SettingsHelper.setTwitterAlertStatus(false, activityTemp);
                app.util.IntentHelper.openTwitter(activityTemp);
                dialog.dismiss();
            }
        });

        imageButtonInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalitycsHelper.trackEvent(activityTemp, "SocialPopUp", "dialogImage", "instagram");
                SettingsHelper.setInstagramAlertStatus(false, activityTemp);
                app.util.IntentHelper.openInstagram(activityTemp);
                dialog.dismiss();
            }
        });

        imageButtonNewsletter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalitycsHelper.trackEvent(activityTemp, "SocialPopUp", "dialogImage", "newsletter");
                SettingsHelper.setNewsletterAlertStatus(false, activityTemp);
                app.util.IntentHelper.openNewsletter(activityTemp);
                dialog.dismiss();
            }
        });

        imageButtonFbGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalitycsHelper.trackEvent(activityTemp, "SocialPopUp", "dialogImage", "fbGroup");
                SettingsHelper.setNewsletterAlertStatus(false, activityTemp);
                app.util.IntentHelper.openFbGroup(activityTemp);
                dialog.dismiss();
            }
        });

        dialog.setTitle(activityTemp.getString(R.string.followUs));
        dialog.setIcon(R.drawable.ic_launcher);
        // Adds 10 dp of top spacing above the custom view, converted to pixels for the current
        // density; at density 3.0 this is 30.5, truncated to 30 px.
        dialog.setView(dialogView, 0, DpiHelper.dpToPx(activityTemp, 10), 0, 0);

        if (remindNeverButtons) {
            // The remind-later button only lets the default button handling close the dialog,
            // leaving every reminder flag unchanged.
            dialog.setButton(android.app.Dialog.BUTTON_NEUTRAL, activityTemp.getString(R.string.remindLater),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

            // Don't-ask-again switches off the Facebook, Twitter, Instagram and newsletter
            // reminders in one go.
            dialog.setButton(android.app.Dialog.BUTTON_NEGATIVE, activityTemp.getString(R.string.dontAgain),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SettingsHelper.setFbAlertStatus(false, activityTemp);
                            SettingsHelper.setTwitterAlertStatus(false, activityTemp);
                            SettingsHelper.setInstagramAlertStatus(false, activityTemp);
                            SettingsHelper.setNewsletterAlertStatus(false, activityTemp);
                        }
                    });

        } else {
            // Without the reminder options, the dialog gets only an OK button, which closes it.
            dialog.setButton(android.app.Dialog.BUTTON_POSITIVE, activityTemp.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
        }

        dialog.show();
    }

    public static void alertAbout(final Context context) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        final android.app.AlertDialog dialog = alert.create();

        dialog.setIcon(R.drawable.ic_launcher);
        // The title is the app name followed by a space, the letter v and the manifest version
        // name.
        dialog.setTitle(context.getString(R.string.app_name) + " v" + AppVersion.getVersionName(context));
        dialog.setMessage(context.getString(R.string.aboutMsg));

        dialog.setButton(android.app.Dialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        dialog.show();
    }


    /**
     * Shows helpText unchanged as the message under a fixed help title, with an OK button that
     * just closes the box.
     */
    public static void helpDialog(Activity activity, String helpText) {

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);
        final android.app.AlertDialog dialog = alert.create();
        dialog.setMessage(helpText);
        dialog.setButton(android.app.Dialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        dialog.setTitle(R.string.help);
        dialog.show();
    }

}
