/*
 * Full-screen activity with no action bar that shows one interstitial when the static flag is set,
 * and otherwise closes itself as soon as it resumes.
 */
package com.obletix.adsclassic;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obletix.videogifmeme.R;

public class InterstitialLaunchActivity extends AppCompatActivity {
    private Activity activity;
    /**
     * The first onResume clears this flag, so when the user returns to the activity after the ad,
     * it finishes.
     */
    public static boolean doInterstitialAd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_interstitial_launch);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (doInterstitialAd){
            doInterstitialAd = false;
            launchAd();
        }else{
            this.finish();
        }
    }

    private void launchAd(){
        // If the call returns false, the activity closes at once; otherwise it stays until the
        // next onResume finishes it.
        if (!AdDataV3.showFsAdWithDelayTenor(activity)){
            finish();
        }
    }
}
