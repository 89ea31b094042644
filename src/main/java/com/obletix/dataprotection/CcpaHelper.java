/*
 * Decides on an activity's startup whether to show a consent banner to users in the US. The banner
 * appears only in the free version, only once the current year has reached yearToEnable, and only
 * while the stored data consent is still 0. A per-device counter limits how often it appears. Both
 * banner links record consent value 1 and hide the banner, and the "more" link also opens
 * ConsentDataActivity.
 */
package com.obletix.dataprotection;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletix.help.AppVersion;
import com.obletix.help.SettingsHelper;
import com.obletix.videogifmeme.R;

import java.util.Calendar;

public class CcpaHelper {

    /**
     * Compared against the current calendar year in getCcpaEnabledTimer.
     */
    private static int yearToEnable = 2020;

    public static void initCcpaBaner(final Activity mainActivity) {
        final RelativeLayout ccpaBanner = (RelativeLayout) mainActivity.findViewById(R.id.ccpaBanner);

        // A consent of 0 means the user has not chosen yet. Any other stored value keeps the
        // banner hidden.
        boolean showBanner = AppVersion.isFreeVersion(mainActivity) &&
                EuDetector.isUsCountry(mainActivity) &&
                getCcpaEnabled(mainActivity) &&
                SettingsHelper.getDataConsent(mainActivity) == 0;

        // the banner is shown at most three times
        if (showBanner) {
            // The count is stored before the banner is displayed. Stored values 0, 1 and 2 show
            // it, and the fourth call reads 3 and hides it.
            int ccpaCount = SettingsHelper.getCcpaCount(mainActivity);
            if (ccpaCount < 3) {
                SettingsHelper.setCcpaCount(mainActivity, ccpaCount + 1);
            } else {
                showBanner = false;
            }
        }


        if (showBanner) {
            ccpaBanner.setVisibility(View.VISIBLE);

            TextView textCcpaTitle = (TextView) mainActivity.findViewById(R.id.textCcpaTitle);
            textCcpaTitle.setText(mainActivity.getString(R.string.ccpaBannerTitle));

            TextView textCcpaDismiss = (TextView) mainActivity.findViewById(R.id.textCcpaDismiss);
            textCcpaDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping dismiss counts as consent 1, so later launches fail the consent
                    // check and skip the banner.
                    SettingsHelper.setDataConsent(mainActivity, 1);
                    ccpaBanner.setVisibility(View.GONE);
                }
            });

            TextView textCcpaMore = (TextView) mainActivity.findViewById(R.id.textCcpaMore);
            textCcpaMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsHelper.setDataConsent(mainActivity, 1);
                    ccpaBanner.setVisibility(View.GONE);

                    // Consent is saved before the activity opens, so returning to this screen does
                    // not show the banner again.
                    Intent optionsIntent = new Intent(mainActivity, ConsentDataActivity.class);
                    mainActivity.startActivity(optionsIntent);
                }
            });
        } else {
            ccpaBanner.setVisibility(View.GONE);
        }
    }

    private static boolean getCcpaEnabledTimer(Activity mainActivity) {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // Only the year is checked, so the banner becomes eligible from the start of yearToEnable
        // onward.
        return year >= yearToEnable;
    }

    public static boolean getCcpaEnabled(Activity mainActivity) {
        return getCcpaEnabledTimer(mainActivity);
    }


}
