/*
 * Splash screen that runs app start-up work and then walks a chain of license, storage permission
 * and consent steps before opening MainActivity02. On the first onStart, AppInitializer runs
 * alongside a minimum 1100 ms delay. After both finish, checkPurchaseThenPermissions runs on the
 * UI thread. When FlagChecker's flag is clear, the license step runs: a stored license, or a skip
 * recorded within seven days, counts as licensed; otherwise a LicenseManager check starts, guarded
 * by a 12 s timeout. Each license outcome is coded 1 to 4 and goes through reportLicenseResult to
 * handleLicenseResult. Success leads to the storage permission check, then to either consent
 * handling or proceedWhenReady. Consent handling can pass through a choice screen (request code
 * 11), the promo screen and a consent form, and uses flags that onResume and saved state pick up
 * again. proceedWhenReady opens the main screen unless PrivacyUtils reports a pending privacy
 * prompt, in which case the next onResume tries again.
 */
package com.obletix.videogifmeme;

import app.editor.AppSetup;
import app.editor.LayoutIds;
import app.editor.RemoteConfigInit;
import app.editor.StringIds;

import privacy.ConsentChecker;
import privacy.ConsentForm;
import app.consent.ConsentLauncher;
import privacy.PrivacyUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.ActionBar;

import app.analytics2.AnalyticsHelper;
import app.analytics2.AppLogger;
import app.analytics2.RemoteConfigHelper;
import app.border.ui.DialogUtils;
import app.prefs.ActivityLauncher;
import app.util.FlagChecker;
import app.util.LicenseChecker;
import app.util.Prefs;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import app.licensing.LicenseCallback;
import app.licensing.LicenseContext;
import app.licensing.LicenseManager;
import app.licensing.LicenseParams;

import app.network.ConnectionCheck;
import app.network.NetworkTracker;
import app.network.NetworkUtils;

import app.privacy.ConsentFlow;

import app.checks.LicenseDialogs;
import app.util.StoragePermission;

import startup.AppInitializer;

import ffmpeg.FfmpegExecutor;

public class SplashActivity extends ZomboVgmBannerActivity {
    /**
     * Salt handed into LicenseParams for each license check.
     */
    private static final byte[] obfuscationSalt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private boolean isInitialized = false;
    /**
     * Starts true and follows onPause/onResume; goToMainActivity only launches the main screen
     * while it is true.
     */
    private boolean resumed = true;
    private LicenseCallback licenseListener = null;
    private FirebaseAnalytics analytics;
    /**
     * Static, so the last error code from onLicenseError is kept across instances and appended to
     * the error text.
     */
    private static Integer licenseErrorCode = null;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * 604800000 ms, that is seven days: the window in which a recorded license skip time still
     * counts as licensed.
     */
    private static long licenseCheckInterval = 604800000;
    private boolean firstStart;
    private LicenseManager licenseChecker = null;
    private ConsentForm consentTask;
    /**
     * Set to true when a license result is reported or the timeout fires, so onLicenseTimeout does
     * nothing once a result is in; startLicenseCheck resets it.
     */
    private boolean licenseInProgress = false;
    /**
     * Holds the last PrivacyUtils.needsPrivacyPrompt result; while true, onResume calls
     * proceedWhenReady again.
     */
    private boolean adShown = false;

    /**
     * True while the choice screen started with request code 11 is outstanding; it is the only
     * flag saved with the instance state.
     */
    private boolean waitingForConsentOrPro;
    /**
     * Set when the consent form is shown; the next onResume clears it and runs beginConsentFlow.
     */
    private boolean delayedProceed;
    /**
     * Set 400 ms after the promo screen opens; the next onResume clears it and restarts
     * checkConnectionThenConsent.
     */
    private boolean needsConsentFlow;
    private boolean waitingRestored;
    /**
     * Holds a choice-screen result that arrived while no request was marked as waiting, so
     * requestConsentOrPro can use it later.
     */
    private Intent pendingIntent;

    private Activity activity;
    private ProgressDialog progressDialog14;
    /**
     * Static; true from startTimeoutTimers until a license result is reported, so the delayed
     * loading dialog only appears while a check is still outstanding.
     */
    private static boolean waitingForLicense = false;

    /**
     * Maps the LicenseManager callbacks to result codes 1 (licensed), 2 (not licensed) and 3
     * (error), and ignores them once the screen is finishing.
     */
    private class LicenseListener implements LicenseCallback {

        @Override
        public void onLicensed(int reason) {
            if (isFinishing()) return;
            reportLicenseResult(1);
        }

        @Override
        public void onNotLicensed(int reason) {
            if (isFinishing()) return;
            reportLicenseResult(2);
        }

        @Override
        public void onLicenseError(int errorCode) {
            if (isFinishing()) return;
            licenseErrorCode = errorCode;
            reportLicenseResult(3);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        activity = this;

        // Makes the start-up work in onStart run only once per instance.
        firstStart = true;
        waitingForConsentOrPro = false;
        needsConsentFlow = false;
        delayedProceed = false;
        waitingRestored = false;
        pendingIntent = null;

        AppLogger.markCrashlyticsSession(this);

        setContentView(LayoutIds.splashLayout);
        applyFullScreen();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void checkPurchaseStatus() {
        // With the flag set, consent is checked first when online; otherwise the flow goes
        // straight to proceedWhenReady.
        if (FlagChecker.isFlagSet(activity)) {
            checkConnectionThenConsent();
        } else {
            proceedWhenReady();
        }
    }

    private void ensureConsent() {
        if (isDestroyed()) {
            return;
        }

        // If consent info is not ready it is requested: an error falls through to
        // showConsentDialog, while success shows the form and sets delayedProceed so the next
        // onResume continues with beginConsentFlow.
        if (ConsentFlow.isReady(activity)) {
            showConsentDialog();
        } else {
            ConsentFlow.request(activity, new ConsentFlow.Callback() {
                @Override
                public void onResult(int errorCode) {
                    if (errorCode != 0) {
                        showConsentDialog();
                    } else {
                        delayedProceed = true;
                        ConsentFlow.showForm(activity);
                    }
                }
            });
        }
    }

    private void checkConnectionThenConsent() {
        if (NetworkUtils.isOnline(activity)) {
            ensureConsent();
        } else {
            proceedWhenReady();
        }
    }

    /**
     * Offline goes straight on; online, a ConnectionCheck decides whether to proceed or to load
     * the consent form with forceConsent false.
     */
    private void showConsentDialog() {
        if (NetworkUtils.isOnline(activity)) {
            new ConnectionCheck(this, new ConnectionCheck.Callback() {
                @Override
                public void onChecked(boolean hasInternet) {
                    if (hasInternet) {
                        proceedWhenReady();
                    } else {
                        requestConsentForm(false);
                    }
                }
            }).start();
        } else {
            proceedWhenReady();
        }

    }

    private void requestConsentOrPro() {
        waitingForConsentOrPro = true;
        // After the activity is recreated, the saved result in pendingIntent is used instead of
        // opening the choice screen again; request code 11 must match the check in
        // onActivityResult.
        if (waitingRestored) {
            waitingRestored = false;
            Intent intent = pendingIntent;
            handleWaitingIntent(intent);
        } else {
            ConsentLauncher.launch(activity, 11);
        }
    }


    /**
     * May be called from the license callback or timeout, so dismissing the dialog and handling
     * the result are both posted to the UI thread; cancelling the timeout first keeps a late
     * timeout from reporting a second result.
     */
    void reportLicenseResult(int result) {
        waitingForLicense = false;
        dismissProgressDialog3();

        // Stop the timeout once the license check returns
        cancelTimeout();

        licenseInProgress = true;

        if (!isDestroyed()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    handleLicenseResult(result);
                }
            });
        }
    }

    /**
     * Retry restarts from checkPurchaseThenPermissions and Exit closes the screen. For example,
     * code 3 with licenseErrorCode 561 shows " Licence Error 561", and code 4 shows the timeout
     * text.
     */
    private void handleLicenseResult(int result) {
        LicenseDialogs.Listener listener = new LicenseDialogs.Listener() {
            @Override
            public void onRetry() {
                checkPurchaseThenPermissions();
            }

            @Override
            public void onExit() {
                activity.finish();
            }
        };

        if (result == 1) {
            checkPermissionsThenProceed();
        } else if (result == 2) {
            LicenseDialogs.showError(activity, listener, "");
        } else if (result == 3) {
            String errStr = " Licence Error ";
            if (licenseErrorCode != null) {
                errStr = " Licence Error " + licenseErrorCode;
            }
            LicenseDialogs.showError(activity, listener, errStr);
        } else if (result == 4) {
            String errStr = " Licence Error Timeout";
            LicenseDialogs.showError(activity, listener, errStr);
        }
    }

    private void resumePendingSteps() {
        // needsConsentFlow wins when both flags are set; each flag is cleared before its step
        // runs, so a step runs once per setting.
        if (needsConsentFlow) {
            needsConsentFlow = false;
            checkConnectionThenConsent();
        } else if (delayedProceed) {
            delayedProceed = false;
            beginConsentFlow();
        }
    }


    private void beginConsentFlow() {
        if (ConsentFlow.isReady(activity)) {
            showConsentDialog();
        } else {
            // When consent info is not ready, a progress dialog shows while a background thread
            // waits 5 s, then showConsentDialog runs on the UI thread.
            showProgressDialog();

            new Thread(new Runnable() {
                public void run() {

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the waiting thread with a RuntimeException, so
                        // showConsentDialog is never reached.
                        throw new RuntimeException(e);
                    }

                    dismissProgressDialog();
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            showConsentDialog();
                        }
                    });

                }
            }).start();
        }
    }

    private void checkPurchaseThenPermissions() {
        // With the flag set, the license step is skipped entirely.
        if (FlagChecker.isFlagSet(activity)) {
            checkPermissionsThenProceed();
        }
        else {
            checkLocalLicense();
        }
    }

    private void checkPermissionsThenProceed() {
        // Without storage permission the flow requests it and stops here.
        if (StoragePermission.hasStoragePermission(activity)) {
            checkPurchaseStatus();
        } else {
            StoragePermission.requestStoragePermission(activity);
        }
    }

    private void checkAdsOrProceed() {
        // The choice screen opens only when remote config enables it, the Prefs flag is set and
        // ConsentChecker finds no consent; every other case proceeds.
        if (RemoteConfigHelper.isConsentOrProShown(activity)) {
            if (Prefs.isAppodealCmngShown(activity)) {

                ConsentChecker consentChecker = new ConsentChecker();
                boolean shouldHaveConsent = consentChecker.hasConsent(activity);

                if (shouldHaveConsent) {
                    proceedWhenReady();
                } else {
                    requestConsentOrPro();
                }
            } else {
                proceedWhenReady();
            }
        } else {
            proceedWhenReady();
        }
    }

    private void proceedIfNeeded() {
        // Retries only when the last proceedWhenReady was held back by a privacy prompt.
        boolean needsProceed = adShown;
        if (needsProceed) {
            proceedWhenReady();
        }
    }

    private void proceedWhenReady() {
        if (!isDestroyed()) {
            // Storing the prompt result lets onResume retry after the prompt is dealt with; the
            // main screen opens only when no prompt is needed.
            adShown = PrivacyUtils.needsPrivacyPrompt(activity, false);
            if (!adShown) {
                goToMainActivity();
            }
        }
    }

    void onLicenseTimeout() {
        // Runs 12 s after a check starts. With the remote timer on, the current time is saved as
        // the skip time and treated as licensed, so checkLocalLicense skips the network check for
        // the next seven days; otherwise it reports code 4.
        if (!licenseInProgress) {
            licenseInProgress = true;
            boolean timerEnabled = RemoteConfigHelper.isLvlTimerEnabled(activity);
            if (timerEnabled) {
                long currentTime = System.currentTimeMillis();
                Prefs.setLvlSkipTime(activity, currentTime);
                reportLicenseResult(1);
            } else {
                reportLicenseResult(4);
            }
        }
    }

    void cancelTimeout() {
        if (timeoutRunnable != null && timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            // Nulling the handler makes a second call a no-op.
            timeoutHandler = null;
        }
    }

    void startLicenseCheck() {
        // Resets the reported flag first, so the new check's timeout can fire, and stops any
        // earlier checker before building a new one from the salt, package name and ANDROID_ID.
        licenseInProgress = false;

        startTimeoutTimers();
        dismissLicenseChecker();

        byte[] salt = obfuscationSalt;
        String pkg = getPackageName();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";

        licenseListener = new LicenseListener();
        licenseChecker = new LicenseManager(activity,
                new LicenseContext(activity, new LicenseParams(salt, pkg, androidId)),
                base64PublicKey
        );
        licenseChecker.start(licenseListener);

    }

    void checkLocalLicense() {
        if (LicenseDialogs.isLicensed(activity)) {
            reportLicenseResult(1);
        } else {
            boolean licenseTimerEnabled = RemoteConfigHelper.isLvlTimerEnabled(activity);
            if (licenseTimerEnabled) {
                long nowTime = System.currentTimeMillis();
                long lastTime = Prefs.getLvlSkipTime(activity);
                // For example, a skip saved 3 days ago gives 259200000 ≤ 604800000 and counts as
                // licensed, while one saved 8 days ago starts a new network check.
                if (nowTime - lastTime <= licenseCheckInterval) {
                    reportLicenseResult(1);
                } else {
                    startLicenseCheck();
                }
            } else {
                startLicenseCheck();
            }
        }
    }

    private void dismissLicenseChecker() {
        if (licenseChecker != null) {
            licenseChecker.stop();
            licenseChecker = null;
        }
    }

    void startTimeoutTimers() {
        timeoutRunnable = new Runnable() {
            public void run() {

                if (!isDestroyed()) {
                    onLicenseTimeout();
                }
            }
        };
        timeoutHandler = new Handler();
        // The timeout fires after 12000 ms; the loading dialog below appears after 5000 ms only if
        // no result has come in by then.
        timeoutHandler.postDelayed(timeoutRunnable, 12000);

        waitingForLicense = true;
        Runnable loadingRunnable = new Runnable() {
            public void run() {

                if (waitingForLicense && !isDestroyed()) {
                    showLoadingDialog();
                }
            }
        };
        new Handler().postDelayed(loadingRunnable, 5000);
    }

    private void dismissProgressDialog3() {
        // Posted to the UI thread because reportLicenseResult can run off it; any exception from
        // dismissing is caught and printed.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (progressDialog14 != null) {
                        progressDialog14.dismiss();
                        progressDialog14 = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    private void showLoadingDialog() {
        // Creates the dialog only once; it cannot be cancelled, so it stays until a license result
        // dismisses it.
        if (progressDialog14 == null) {
            progressDialog14 = DialogUtils.createProgressDialog(activity);
            progressDialog14.setCancelable(false);
            progressDialog14.setMessage(getString(StringIds.loadingMessage));
            progressDialog14.show();
        }
    }

    private void startLoadingThreads() {
        new Thread (new Runnable() {
            public void run() {

                // Both threads are joined, so the next step waits for the longer of init and 1100
                // ms: an init of 300 ms continues after about 1100 ms, an init of 2 s after about
                // 2 s.
                final Thread l = newMinimumDelayThread();
                final Thread w = newInitThread();
                l.start();
                w.start();

                try {
                    l.join();
                    w.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!isDestroyed()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            checkPurchaseThenPermissions();
                        }
                    });
                }
            }
        }).start();
    }

    private Thread newInitThread() {
        return new Thread(new Runnable() {
            public void run() {
                AppInitializer.init(activity);
            }
        });
    }

    private Thread newMinimumDelayThread() {
        return new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void requestConsentForm(boolean forceConsent) {
        // A successful form proceeds; a failed one falls back to checkAdsOrProceed and may open
        // the choice screen.
        consentTask = new ConsentForm(new ConsentForm.Listener() {

            @Override
            public void onReady() {

            }

            @Override
            public void onResult(boolean success) {

                if (!isDestroyed()) {
                    if (success) {
                        proceedWhenReady();
                    } else {
                        checkAdsOrProceed();
                    }}
            }
        });
        consentTask.load(activity, forceConsent);
    }


    private void goToMainActivity() {
        // The completion flags are saved only when the main screen is actually launched; if
        // paused, the splash just finishes.
        if (resumed) {
            Prefs.setSplashInitComplete(activity, true);
            LicenseChecker.setChecked(true);
            Intent intent = new Intent(SplashActivity.this, MainActivity02.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.i("SplashActivity", "goToMainActiity true");

            startActivity(intent);
            finish();
        }
        else {
            Log.i("SplashActivity", "goToMainActiity false");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("SplashActivity", "onDestroy");
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("SplashActivity", "onNewIntent");
    }


    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Pending consent steps run before the privacy-prompt retry.
        resumePendingSteps();
        proceedIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("SplashActivity", "onSaveInstanceState");
        // Only this flag survives recreation; onRestoreInstanceState moves it into
        // waitingRestored.
        outState.putBoolean("isWaitingForConsentOrPro", waitingForConsentOrPro);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        waitingRestored = savedInstanceState.getBoolean("isWaitingForConsentOrPro");
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (firstStart) {
            firstStart = false;
            FfmpegExecutor.destroyProcess();
            AppSetup.applyVersionMigration(activity);
            RemoteConfigInit.initRemoteConfig(activity);
            startLoadingThreads();
            NetworkTracker.init(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("SplashActivity", "onActivityResult requestCode " + requestCode);
        // Only an OK result is handled; any other result leaves waitingForConsentOrPro set.
        if ((requestCode == 11) && (resultCode == RESULT_OK)) {
            handleWaitingIntent(data);
        }
    }

    private void handleWaitingIntent(Intent data) {
        if (waitingForConsentOrPro) {
            waitingForConsentOrPro = false;


            // A missing extra counts as a pro choice. The promo screen opens, and 400 ms later
            // needsConsentFlow is set so that returning to this screen runs the consent step; any
            // other choice loads the consent form with forceConsent true.
            boolean isPro = data.getBooleanExtra("EXTRA_SELECTION", true);
            if (isPro) {
                ActivityLauncher.openPromoScreen(activity, false);
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }

                        needsConsentFlow = true;
                    }
                }).start();
            } else {
                requestConsentForm(true);
            }
        } else {
            // A result that arrives before the waiting state is restored is kept for
            // requestConsentOrPro.
            pendingIntent = data;
        }
    }

}
