/*
 * Shows the share-locked dialog, which offers a store upgrade or a full-screen ad to get past a
 * share delay and logs the chosen option to analytics. A caller builds it through
 * makeShareLockDialog, which inflates and shows the dialog at once. The caller then takes the time
 * listener from getShareLockDialogTimeListener and pushes remaining-time strings into it. The
 * dismiss listener clears updateTime and sets dismissed, so later time updates leave the text
 * alone and dismiss() does not close the dialog twice. When no ad is loaded yet, the wait is
 * handed to the RewardedAdWaitListener given at construction.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.adsclassic.FullScreenAdSwitcher;
import com.obletix.firebase.FireAnalytics;
import com.obletix.firebase.FireRemoteConfig;
import com.obletix.graphics.ToastCenter;
import com.obletix.help.AppLaunchHelper;
import com.obletix.help.AppVersion;
import com.obletix.help.SettingsHelper;
import com.obletix.help.TextHelper;
import com.obletix.network.NetworkHelper;
import com.obletix.videogifmeme.R;

public class ShareLockDialog {
    static final String LOG_TAG = "ShareLockDialogL";
    private final Activity activity;

    private AlertDialog dialog;
    private TextView textDiaShareLocked;

    private TextView textRemoveForever, textRemoveTemp;
    private ShareLockDialogTimeListener shareLockDialogTimeListener;
    private final RewardedAdWaitListener rewardedAdWaitListener;
    /**
     * Gates timeHasChanged. It is turned off on dismiss, so time updates that arrive after the
     * dialog closes are ignored.
     */
    private boolean updateTime = true;
    private boolean isHuaweiVersion = false;
    /**
     * Set only by the dismiss listener, whichever path closed the dialog.
     */
    private boolean dismissed;

    private ShareLockDialog(Activity activity, RewardedAdWaitListener rewardedAdWaitListener) {
        this.activity = activity;
        this.rewardedAdWaitListener = rewardedAdWaitListener;
        updateTime = true;
        dismissed = false;
        isHuaweiVersion = AppVersion.isHuaweiVersion(activity);
    }

    /**
     * Builds and shows in one step, so the returned dialog is already on screen and its time
     * listener already exists.
     */
    public static ShareLockDialog makeShareLockDialog(Activity activity, RewardedAdWaitListener rewardedAdWaitListener) {
        ShareLockDialog shareLockDialog = new ShareLockDialog(activity, rewardedAdWaitListener);
        shareLockDialog.show();
        return shareLockDialog;
    }

    private ShareLockDialog show() {
        dialog = new AlertDialog.Builder(activity).create();

        int dialogLayout = R.layout.dialog_share_lock;

        // Both layouts must hold the same view IDs, because the lookups below cast and use them
        // without null checks.
        if(FireRemoteConfig.isSaleActive(activity)) {
            dialogLayout = R.layout.dialog_share_lock_sale;
        }

        LayoutInflater m1 = activity.getLayoutInflater();
        View dialogView = m1.inflate(dialogLayout, null);
        dialog.setView(dialogView);

        textDiaShareLocked = (TextView) dialogView.findViewById(R.id.textDiaShareLocked);
        textRemoveForever = (TextView) dialogView.findViewById(R.id.textRemoveForever);
        textRemoveTemp = (TextView) dialogView.findViewById(R.id.textRemoveTemp);
        setPartlyBoldText();

        // Add the buttons
        LinearLayout linearUpgradeToPro = (LinearLayout) dialogView.findViewById(R.id.linearUpgradeToPro);
        linearUpgradeToPro.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AppLaunchHelper.launchGPlay(activity, AppLaunchHelper.gPlayPaidLink);
                // The temporary unlock is granted only on the first tap of the upgrade row. The
                // stored flag stops later taps from granting it again.
                if(!SettingsHelper.getShareLockProOpened(activity)) {
                    SettingsHelper.setShareLockProOpened(activity, true);
                    FullScreenAdSwitcher.getAdHelper(activity).setTemporaryUnlock(true);
                }
                dialog.dismiss();

                // Firebase analytics
                FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), "ShareLockDialogItemClickV2",
                        "item", "GetPro");
            }
        });

        LinearLayout linearWatchAd = (LinearLayout) dialogView.findViewById(R.id.linearWatchAd);
        linearWatchAd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showFsAd();

                // Firebase analytics
                FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), "ShareLockDialogItemClickV2",
                        "item", "WatchAd");
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(LOG_TAG, "onDismiss");
                updateTime = false;
                dismissed = true;
            }
        });

        // With isHuaweiVersion set, the upgrade row and its divider are hidden, leaving the ad row
        // as the only option.
        if(isHuaweiVersion) {
            View linearLockedDivider = dialogView.findViewById(R.id.linearLockedDivider);
            linearUpgradeToPro.setVisibility(View.GONE);
            linearLockedDivider.setVisibility(View.GONE);
        }

        dialog.show();

        // Created after dialog.show(), so a caller should fetch it only after makeShareLockDialog
        // returns. A listener passed to setShareLockDialogTimeListener replaces this one, and the
        // dialog text then changes only if that new listener updates it.
        shareLockDialogTimeListener = new ShareLockDialogTimeListener() {
            @Override
            public void timeHasChanged(String remainingTime) {
                if(updateTime) {
                    textDiaShareLocked.setText(remainingTime);
                }
            }
        };

        // Firebase analytics
        FireAnalytics.logCustomEvent(FireAnalytics.getInstanceZombo(activity), "ShareLockDialogOpen");

        return this;
    }

    private void setPartlyBoldText() {
        SpannableString ss2 = TextHelper.makePartlyBoldText(activity.getString(R.string.removeShareDelayForeverPart1), activity.getString(R.string.removeShareDelayForeverPart2));
        textRemoveForever.setText(ss2);

        SpannableString ss3 = TextHelper.makePartlyBoldText(activity.getString(R.string.removeShareDelayTempPart1), activity.getString(R.string.removeShareDelayTempPart2));
        textRemoveTemp.setText(ss3);
   }


    public ShareLockDialogTimeListener getShareLockDialogTimeListener() {
        return shareLockDialogTimeListener;
    }

    /**
     * The dismissed check lets a caller invoke this safely after the user or showFsAd has already
     * closed the dialog.
     */
    public void dismiss() {
        if(!dismissed) {
            dialog.dismiss();
        }
    }

    public void setShareLockDialogTimeListener(ShareLockDialogTimeListener shareLockDialogTimeListener) {
        this.shareLockDialogTimeListener = shareLockDialogTimeListener;
    }

    /**
     * When offline, only a toast is shown and the dialog stays open. When online, initAd runs
     * first, then an ad that is already loaded is shown at once, and otherwise the caller's
     * waitForAd takes over. Both online branches close the dialog.
     */
    private void showFsAd() {
        if (NetworkHelper.isConnected(activity) == false) {
            ToastCenter.makeText(activity, R.string.noInternet, Toast.LENGTH_LONG).show();
        } else {
            FullScreenAdSwitcher.getAdHelper(activity).initAd();
            if(FullScreenAdSwitcher.getAdHelper(activity).isAdLoaded()) {
                FullScreenAdSwitcher.getAdHelper(activity).showAd();
                dialog.dismiss();
            } else {
                rewardedAdWaitListener.waitForAd();
                dialog.dismiss();
            }

        }
    }


    public interface ShareLockDialogTimeListener {
        void timeHasChanged(String remainingTime);
    }

    public interface RewardedAdWaitListener {
        void waitForAd();

    }

}
