/*
 * Static helpers that build and show the app's stock dialogs: an about box, a share-link panel,
 * plain and error messages, a social-media prompt and a prompt that finishes the activity. Each
 * one is created through createDialog or createDialogBuilder, which wrap the context in one shared
 * theme, so changing that theme resource restyles them all. Every show method builds a new dialog
 * per call and returns nothing, leaving button handlers or the dialog's own dismissal to close it.
 */
package app.border.ui;

import app.editor.DrawableIds;
import app.editor.ExtraIdResources;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MiscIdResources;
import app.editor.StringIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.view.ContextThemeWrapper;

import app.util.EventLogger;
import app.util.FlagChecker;
import app.util.DisplayUtils;
import app.util.IntentHelper;
import app.util.Prefs;
import app.util.StoreLinks;

/**
 * Abstract and holding only static members, so it is used without ever creating an instance.
 */
public abstract class DialogUtils {
    public static void showVersionInfo(Context context) {
        AlertDialog dialog = createDialog(context);
        dialog.setIcon(ExtraIdResources.resId);

        // The title joins the app name, the literal ' v' and the version name into one string.
        dialog.setTitle(
                context.getString(StringIds.app_name)
                        + " v"
                        + FlagChecker.getVersionName(context));

        dialog.setMessage(context.getString(StringIds.about_message));

        // The handler is empty because AlertDialog buttons close the dialog after their listener
        // runs, so this button simply dismisses it; the same holds for the other empty OK and
        // 'later' buttons below.
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    /**
     * A link tap opens its target but leaves the panel showing; only the close button dismisses
     * it.
     */
    public static void showShareDialog(final Activity activity) {
        final AlertDialog dialog = DialogUtils.createDialog(activity);

        // Inflated with a null parent because setView supplies the dialog's own container.
        View view = activity.getLayoutInflater().inflate(LayoutIds.dialog_share, null);

        view.findViewById(IdResources.first_link)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                StoreLinks.openFirstLink(activity);
                            }
                        });

        view.findViewById(IdResources.second_link)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                StoreLinks.openSecondLink(activity);
                            }
                        });

        view.findViewById(IdResources.third_link)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                StoreLinks.openThirdLink(activity);
                            }
                        });

        view.findViewById(IdResources.fourth_link)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                StoreLinks.openFourthLink(activity);
                            }
                        });

        view.findViewById(IdResources.fifth_link)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                StoreLinks.openFifthLink(activity);
                            }
                        });

        view.findViewById(IdResources.sixth_link)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                StoreLinks.openSixthLink(activity);
                            }
                        });

        view.findViewById(IdResources.close_button)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

        dialog.setView(view);
        dialog.show();
    }

    public static void showMessage(
            String message, final Activity activity) {
        final AlertDialog dialog = createDialog(activity);
        dialog.setMessage(message);
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    /**
     * twoButtons chooses the footer: 'later' plus 'don't show again', or a single OK.
     */
    public static void showSocialPopup(final Activity activity, boolean twoButtons) {
        // When true, the five icon buttons switch to the alternate drawables; otherwise the
        // layout's own images stay.
        boolean newIcons = DisplayUtils.useNewIcons(activity);

        final AlertDialog socialDialog = createDialog(activity);
        View layout =
                activity.getLayoutInflater().inflate(LayoutIds.dialog_social, null);

        ImageButton facebookBtn = layout.findViewById(IdResources.facebook_button);
        ImageButton twitterBtn = layout.findViewById(IdResources.twitter_button);
        ImageButton instagramBtn = layout.findViewById(IdResources.instagram_button);
        ImageButton newsletterBtn = layout.findViewById(IdResources.newsletter_button);
        ImageButton fbGroupBtn = layout.findViewById(IdResources.fb_group_button);
        if (newIcons) {
            facebookBtn.setImageResource(DrawableIds.ic_facebook_new);
            twitterBtn.setImageResource(DrawableIds.ic_twitter_new);
            instagramBtn.setImageResource(DrawableIds.ic_instagram_new);
            newsletterBtn.setImageResource(DrawableIds.ic_newsletter_new);
            fbGroupBtn.setImageResource(DrawableIds.ic_fb_group_new);
        }

        // Each icon logs a SocialPopUp event naming its target, clears a prompt flag in Prefs,
        // opens the target and closes the popup.
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventLogger.logEvent(activity, "SocialPopUp", "dialogImage", "facebook");
                Prefs.setFbAlert(false, activity);
                IntentHelper.openFacebook(activity);
                socialDialog.dismiss();
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventLogger.logEvent(activity, "SocialPopUp", "dialogImage", "twitter");
                Prefs.setTwitterAlert(false, activity);
                IntentHelper.openTwitter(activity);
                socialDialog.dismiss();
            }
        });

        instagramBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventLogger.logEvent(activity, "SocialPopUp", "dialogImage", "instagram");
                Prefs.setInstagramAlert(false, activity);
                IntentHelper.openInstagram(activity);
                socialDialog.dismiss();
            }
        });

        newsletterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventLogger.logEvent(activity, "SocialPopUp", "dialogImage", "newsletter");
                Prefs.setNewsletterAlert(false, activity);
                IntentHelper.openNewsletter(activity);
                socialDialog.dismiss();
            }
        });

        fbGroupBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventLogger.logEvent(activity, "SocialPopUp", "dialogImage", "fbGroup");
                Prefs.setNewsletterAlert(false, activity);
                IntentHelper.openFbGroup(activity);
                socialDialog.dismiss();
            }
        });

        socialDialog.setTitle(activity.getString(StringIds.social_title));
        socialDialog.setIcon(ExtraIdResources.resId);
        // Adds 10dp of top spacing above the custom view, converted to pixels for the current
        // display.
        socialDialog.setView(layout, 0, DisplayUtils.dpToPx(activity, 10), 0, 0);

        if (twoButtons) {
            socialDialog.setButton(
                    DialogInterface.BUTTON_NEUTRAL,
                    activity.getString(StringIds.later),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            // Clears the Facebook, Twitter, Instagram and newsletter prompt flags in one step,
            // then the dialog closes as its button is handled.
            socialDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    activity.getString(StringIds.dont_show_again),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Prefs.setFbAlert(false, activity);
                            Prefs.setTwitterAlert(false, activity);
                            Prefs.setInstagramAlert(false, activity);
                            Prefs.setNewsletterAlert(false, activity);
                        }
                    });

        } else {
            socialDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    activity.getString(StringIds.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        socialDialog.show();
    }

    /**
     * Returns an unshown dialog that carries the shared theme; callers set its content and call
     * show.
     */
    public static AlertDialog createDialog(Context context) {
        return createDialogBuilder(context).create();
    }

    /**
     * Wraps the context in the shared dialog theme before handing it to the builder, so dialogs
     * from any caller look alike.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(
                new ContextThemeWrapper(context, MiscIdResources.resId));
    }

    /**
     * Applies the same themed context to progress dialogs; the caller configures and shows the
     * result.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        return new ProgressDialog(
                new ContextThemeWrapper(context, MiscIdResources.resId));
    }

    /**
     * Works like showMessage but adds the error title, which setTitle resolves from a string
     * resource id.
     */
    public static void showErrorMessage(final Activity activity, String message) {
        AlertDialog dialog = createDialog(activity);
        dialog.setMessage(message);
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.setTitle(StringIds.error_title);
        dialog.show();
    }

    /**
     * Only the OK button finishes the activity; dismissing the prompt any other way, such as with
     * the back key, leaves the activity running.
     */
    public static void showFinishDialog(final Activity activity) {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        builder.setMessage(activity.getString(StringIds.finish_message));

        builder.setPositiveButton(
                StringIds.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
