/*
 * Hosts the settings screen: onCreate installs SettingsFragment as the whole content view, and the
 * fragment wires each preference key to a dialog, another activity or a call back into this
 * activity. Purchase restore and clearing go through a lazily created DialogHelper whose listener
 * is set, used once and cleared, with results posted back through runOnUi, which drops work once
 * the activity is destroyed. A synchronized busy flag admits one billing task at a time, and one
 * shared ProgressDialog is shown and dismissed around it. Each billing action first passes
 * ensureConnected, which needs both a network connection and billing availability.
 */
package com.obletix.videogifmeme;

import app.editor.ThemeRes;
import editor.MemeLanguages;
import app.editor.ColorRes;
import app.editor.StringIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.border.ui.DialogUtils;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.export.ui.ExportActivityUnified;
import com.obletix.fonts.ui.FontEditorActivityV2;

import app.analytics2.AnalyticsHelper;
import app.backup.ExportUtils;
import app.color.store.ScreenDimensionCache;
import app.prefs.ActivityLauncher;
import app.util.ActivityUtils;
import app.util.EventLogger;
import app.util.FlagChecker;
import app.util.LicenseChecker;
import app.util.LogSender;
import app.util.Prefs;

import privacy.ConsentChecker;
import privacy.ConsentForm;
import privacy.PrivacyUtils;

import net.ConnectionChecker;

import cleanup.DataRemover;

import billing.IapHelper;
import billing.DialogHelper;
import billing.NetworkUtils;
import billing.SubscriptionHelper;
import billing.SubscriptionState;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and used as the context for billing callbacks and dialogs, so it is
     * null until onCreate runs.
     */
    private Activity activity;
    private static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * One shared dialog: showProgress creates it only while null and dismissProgress nulls it, so
     * repeated calls show at most one.
     */
    private ProgressDialog progressDialog;
    /**
     * True while a restore or clear task runs; read and written only under the activity's monitor
     * through beginBusyTask and endBusyTask.
     */
    private boolean busy;
    /**
     * Created on first use by getBillingManager and reused for every purchase and restore query.
     */
    private DialogHelper billingManager;
    private FirebaseAnalytics analytics;
    /**
     * Kept so restore callbacks can refresh the manage-subscriptions entry and show its info
     * dialog.
     */
    private SettingsFragment settingsFragment;

    // without subscription support, turn off the legacy feature flag
    private void checkLegacyState(){
        // Runs at the end of onCreate, after activity is assigned, because ExportUtils below
        // receives that field.
        if(!FlagChecker.isSubscriptionSupported(this)) {
            if(Prefs.hasLegacyFeatures(this)) {
                Prefs.setLegacyFeatures(this, false);
                // A restart is offered only when the flag was on and has just been cleared, and
                // only if the free version is installed.
                if(ExportUtils.isFreeVersionInstalled(activity)){
                    ExportUtils.showRestartDialog(activity,false);
                }
            }
        }
    }


    //Iap

    private void queryIapRestore(final SubscriptionHelper.ResultListener listener){
        // The listener removes itself on the first result before forwarding the code, so a later
        // query on the shared billing manager does not reach it again; it is registered before
        // restoreIapPurchases starts the query.
        getBillingManager().setIapListener(new IapHelper.RestoreListener() {
            @Override
            public void onRestoreResult(int resultCode, String message) {
                getBillingManager().setIapListener(null);
                listener.onResult(resultCode);
            }
        });
        getBillingManager().restoreIapPurchases();
    }

    /**
     * Nothing starts without a connection or while another task holds busy. Subscription restore
     * is tried first and in-app restore only when that result is not 2, so the progress dialog and
     * busy flag stay held across both queries and are released by whichever branch ends the chain.
     */
    private void manualRestore(){
        if(ensureConnected(true)) {
            // beginBusyTask returns false while another billing task holds the flag, so a second
            // tap is ignored without a message.
            if(beginBusyTask()) {
                showProgress();
                restorePurchases(new SubscriptionHelper.ResultListener() {
                    @Override
                    public void onResult(int result) {
                        // result 2 means a purchase was restored
                        if (result == 2) {
                            // UI work is posted through runOnUi, which drops it if the activity
                            // has been destroyed by the time the result arrives.
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    endBusyTask();
                                    DialogUtils.showMessage(getString(StringIds.subRestoredMessage), activity);
                                    // promoEnabled is a static field on ActivityLauncher, so this
                                    // change is visible outside this screen.
                                    ActivityLauncher.promoEnabled = true;
                                    // Refreshes the manage-subscriptions entry so its summary and
                                    // click action match the new purchase state.
                                    settingsFragment.setupManageSubs();
                                    AnalyticsHelper.logEvent(analytics, "SubManualRestore");
                                }
                            });
                        } else {
                            //no sub restore - check for iap
                            queryIapRestore(new SubscriptionHelper.ResultListener() {
                                @Override
                                public void onResult(final int result) {
                                    runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            endBusyTask();
                                            // Here 2 comes from the in-app restore; unlike the
                                            // subscription branch, this one also shows the
                                            // subscription info dialog.
                                            if (result == 2) {
                                                DialogUtils.showMessage(getString(StringIds.iapRestoredMessage), activity);
                                                ActivityLauncher.promoEnabled = true;
                                                settingsFragment.setupManageSubs();
                                                settingsFragment.showInfoDialog();
                                                AnalyticsHelper.logEvent(analytics, "IapManualRestore");
                                            } else {
                                                // Every other result code, failures included, gets
                                                // this same message.
                                                DialogUtils.showMessage(getString(StringIds.restoreFailedMessage), activity);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Same set-once pattern as queryIapRestore: the purchase listener clears itself on the first
     * result and passes on only resultCode, dropping the Purchase and message; the query covers
     * every id from SubscriptionHelper.getSubscriptionIds.
     */
    private void restorePurchases(SubscriptionHelper.ResultListener listener){
        getBillingManager().setPurchaseListener(new SubscriptionHelper.PurchaseListener() {
            @Override
            public void onPurchaseResult(int resultCode, Purchase purchase, String message) {
                getBillingManager().setPurchaseListener(null);
                listener.onResult(resultCode);
            }
        });
        getBillingManager().querySubscriptions(SubscriptionHelper.getSubscriptionIds());
    }

    /**
     * Reached from the cLearPurchases preference and guarded like manualRestore by the connection
     * and busy checks.
     */
    private void clearPurchases(){
        if(ensureConnected(true)) {
            if(beginBusyTask()) {
                showProgress();
                // Whatever resultCode the helper reports, the progress closes, busy is released, a
                // toast is shown and the activity finishes.
                getBillingManager().setIapListener(new IapHelper.RestoreListener() {
                    @Override
                    public void onRestoreResult(int resultCode, String message) {
                        getBillingManager().setIapListener(null);
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                endBusyTask();
                                Toast.makeText(activity, "Purchases cleared", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }
                });
                // The listener above is registered before this call so it is in place for the
                // result.
                getBillingManager().clearAllPurchases();
            }
        }
    }


    //*************** GDPR ******************************
    private void showNotice(boolean dismissApp){
        // dismissApp becomes finishOnDismiss: true makes the notice non-cancelable and finishes
        // this activity on OK; the caller in SettingsFragment passes false.
        Runnable r = new SettingsNoticeTask(this,this,dismissApp);
        runOnUi(r);
    }

    /**
     * Returns true only when a network connection exists and billing is available. The connection
     * check comes first, so an offline user sees the no-connection toast rather than the billing
     * message; passing false makes it a silent check.
     */
    protected boolean ensureConnected(boolean errorMessage) {
        if (!ConnectionChecker.isConnected(this)) {
            if(errorMessage){
                Toast.makeText(this, StringIds.noConnectionMessage, Toast.LENGTH_LONG).show();
            }
            return false;
        } else {
            if (FlagChecker.isBillingAvailable(this)) {
                return true;
            } else {
                if(errorMessage) {
                    NetworkUtils.showBillingUnavailable(this);
                }
                return false;
            }
        }
    }

    /**
     * Test-and-set under the activity's monitor: of two concurrent callers exactly one gets true.
     * Each true must be paired with endBusyTask, or every later billing action stays blocked.
     */
    protected synchronized boolean beginBusyTask() {
        if(!busy) {
            busy = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized so concurrent first calls create only one helper, built with this activity.
     */
    public synchronized DialogHelper getBillingManager() {
        if(billingManager==null){
            billingManager = new DialogHelper(this);
        }
        return billingManager;
    }

    /**
     * Posted through runOnUi so billing callbacks can call it; nulling the field lets the next
     * showProgress create a fresh dialog.
     */
    protected void dismissProgress(){
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    protected synchronized void endBusyTask() {
        busy = false;
    }

    /**
     * Work for a destroyed activity is dropped rather than run, so late callbacks do not touch its
     * windows.
     */
    protected void runOnUi(Runnable r) {
        if(!isDestroyed()) {
            runOnUiThread(r);
        }
    }

    /**
     * The dialog is cancelable, so the user can close it with Back; that does not clear busy,
     * which only endBusyTask does.
     */
    protected void showProgress(){
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if(progressDialog==null) {
                    progressDialog = new ProgressDialog(SettingsActivity.this);
                    progressDialog.setMessage(getString(StringIds.progressMessage));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics =AnalyticsHelper.getAnalytics(this);

        // The locale is applied before the title and the fragment load any strings.
        ActivityUtils.applyLocale(this);

         // The same value is passed as flag and mask, so only those window bits change, and only
         // when the full-screen preference is on.
         if(Prefs.isFullScreenMode(this)){
            getWindow().setFlags(1024, 1024);
        }
        setTitle(StringIds.settingsTitle);
        activity=this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        settingsFragment = new SettingsFragment();
        // The fragment replaces android.R.id.content, so no layout file is set; it is also kept in
        // a field for the restore callbacks.
        transaction.replace(android.R.id.content, settingsFragment);

        transaction.commit();
        ActionBar actionBar2 = getSupportActionBar();
        if(actionBar2!=null){
            actionBar2.setDisplayHomeAsUpEnabled(true);
        }
        // Runs last, after activity is assigned.
        checkLegacyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar Up arrow behaves like Back; any other item is reported as not handled.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Builds its preferences from ThemeRes.preferences and attaches click handlers by key; keys
     * absent from the resource are skipped by the null checks. Billing and consent clicks cast the
     * host to SettingsActivity, so this fragment must be hosted there.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Host captured in onCreate; the manage-subscription and clear-purchase paths use it,
         * while most other handlers call getActivity at click time.
         */
        private Activity activity;

        private void addPreferences(){
            addPreferencesFromResource(ThemeRes.preferences);
        }

        private void setupClearPurchases(){
            Preference purchasePref = (Preference)findPreference("cLearPurchases");
            if(purchasePref!=null){
                purchasePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        ((SettingsActivity) activity).clearPurchases();
                        // Returning false, as every click listener here does, leaves the
                        // preference's default click handling in place.
                        return false;
                    }
                });
            }
        }

        private void removeXiaomiPreference(){
            // The entry is removed from the screen unless the device check returns true, so only
            // such devices see it.
            if(!(FlagChecker.isXiaomiDevice())) {
                PreferenceScreen screen = getPreferenceScreen();
                Preference pref = findPreference("xiaomiIntegration");
                if (screen != null) {
                    if (pref != null) {
                        screen.removePreference(pref);
                    }
                }
            }
        }

        private void setupClickListeners(){
            Preference languagePref = findPreference("memeLanguagePerf");
            if(languagePref!=null){
                languagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The stored language code is mapped to its list position so the current
                        // language is preselected.
                        int mCode = Prefs.getMemeLanguage(getActivity());
                        final int currentLanguageIndex = ActivityUtils.getLanguageIndex(getActivity(), mCode);

                        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(getActivity());
                        builder.setTitle(StringIds.languageDialogTitle);
                        builder.setSingleChoiceItems(MemeLanguages.languageNames, currentLanguageIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking the already selected language does nothing and leaves
                                // the list open; any other choice goes to applyLanguage with this
                                // dialog so it can be closed once confirmed.
                                if(which!=currentLanguageIndex){
                                    applyLanguage(which,dialog);
                                }
                            }

                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return false;
                    }
                });
            }

            Preference gdprPref= findPreference("gdprSet");
            if(gdprPref!=null){
                gdprPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The consent-checker path runs only when both checks hold; otherwise a
                        // consent dialog is shown directly with no progress.
                        final boolean usesAppodeal = Prefs.isAppodealEnabled(getActivity());
                        final boolean isFree = FlagChecker.isFreeVersion(getActivity());

                        if(isFree && usesAppodeal) {
                            // A failure only dismisses the progress shown after the check starts;
                            // a result shows the updated notice only when consent changed, then
                            // dismisses progress and always opens the consent form.
                            ConsentChecker checker = new ConsentChecker(new ConsentChecker.Callback() {
                                @Override
                                public void onFailed() {
                                    ((SettingsActivity) getActivity()).dismissProgress();
                                }
                                @Override
                                public void onResult(final boolean updated) {
                                    // The result can arrive after the user left, so nothing is
                                    // shown for a destroyed activity.
                                    if(!getActivity().isDestroyed()) {
                                        SettingsActivity parentActivity =  (SettingsActivity) getActivity();
                                        if(updated){
                                            parentActivity.showNotice(false);
                                        }
                                        parentActivity.dismissProgress();
                                        ConsentForm.show(getActivity());
                                    }
                                }
                            });
                            boolean forcePrompt = true;
                            checker.check(getActivity(), forcePrompt);
                            ((SettingsActivity) getActivity()).showProgress();
                        }else{
                            PrivacyUtils.showConsentDialog(getActivity(),false,true);
                        }
                        return false;
                    }
                });
            }

            Preference privacyPref= findPreference("privacyKey");
            if(privacyPref!=null){
                privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        PrivacyUtils.openPrivacyPolicy(getActivity());
                        return false;
                    }
                });
            }

            // Deletion starts only from the positive button; Cancel just closes the dialog.
            Preference deleteAllPref= findPreference("deleteAllKey");
            if(deleteAllPref!=null){
                deleteAllPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(StringIds.deleteAllMessage);
                        builder.setPositiveButton(StringIds.deleteAllConfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ((SettingsActivity) getActivity()).showProgress();
                                DataRemover.deleteAll(getActivity(), new DataRemover.Callback() {
                                    @Override
                                    public void onDone() {
                                       final SettingsActivity settingsActivity =  (SettingsActivity) getActivity();
                                        settingsActivity.dismissProgress();
                                        settingsActivity.runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                // resetApp runs on the UI thread only after
                                                // DataRemover reports done, so the reset follows the
                                                // deletion.
                                                LicenseChecker.resetApp(settingsActivity, true);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(StringIds.cancel, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return false;
                    }
                });
            }

            Preference appLogPref=findPreference("appLog");
            if(appLogPref!=null){
                appLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        LogSender.sendAppLog(getActivity());
                        return false;
                    }
                });
            }

            Preference systemLogPref=findPreference("systemLog");
            if(systemLogPref!=null){
                systemLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        LogSender.sendSystemLog(getActivity());
                        return false;
                    }
                });
            }

            Preference customFontPref= findPreference("customFontKey");
            if(customFontPref !=null){
                customFontPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intentFontEditor = new Intent(getActivity(), FontEditorActivityV2.class);
                        getActivity().startActivity(intentFontEditor);
                        return false;
                    }
                });
            }

            Preference exportPref= findPreference("exportImport");
            if(exportPref !=null){
                exportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), ExportActivityUnified.class);
                        getActivity().startActivity(intent);
                        return false;
                    }
                });
            }

            // Called again after a successful restore so the manage-subscriptions entry reflects
            // the new state.
            setupManageSubs();
            setupClearPurchases();
        }

        /**
         * Method-reference targets for setupManageSubs; each returns false like the anonymous
         * listeners.
         */
        private boolean onInfoClick(Preference p){
            showInfoDialog();
            return false;
        }

        private boolean onConfirmClick(Preference p){
            showConfirmDialog();
            return false;
        }

        private boolean onRestoreClick(Preference p){
            startRestore();
            return false;
        }

        private void startRestore(){
            // Uses the activity field from onCreate rather than getActivity.
            SettingsActivity activity = (SettingsActivity) this.activity;
            activity.manualRestore();
        }

        /**
         * position indexes the codes array, read in step with the names list shown in the dialog,
         * and each code string is parsed as an integer; a code of "0" gives codeValue 0, which
         * also switches to the system locale before the restart. Yes saves and restarts; No only
         * closes the list dialog.
         */
        private void applyLanguage(int position, DialogInterface dialog){
            String[] languageCodes = getActivity().getResources().getStringArray(MemeLanguages.languageCodes);
            String code = languageCodes[position];
            int codeValue = Integer.parseInt(code);

            String languageName = ActivityUtils.getLanguageName(getActivity(), codeValue);

            // The prompt ends with the chosen name in quotes and a question mark, for example
            // prompt + " \"Name\"?".
            String question = getString(StringIds.changeLanguagePrompt) + " \"" + languageName + "\"?";

            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(getActivity());
            builder.setMessage(question);

            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface idialog, int which) {
                dialog.dismiss();
                // The raw code string is stored, not the parsed codeValue.
                Prefs.setMemeLanguage(getActivity(),code);
                if(codeValue==0){
                    ActivityUtils.useSystemLocale(getActivity());
                }

                // The restart comes after the save, so the app starts again with the stored code.
                LicenseChecker.restartApp(getActivity());
                }
            });

            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface idialog, int id) {
                    // No also closes the list dialog, so the user must reopen it to pick again.
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }

        public void showInfoDialog(){
            // Public so manualRestore can show it after an in-app restore; built on the stored
            // activity with the appcompat builder.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage(StringIds.subInfoMessage);
            builder.setPositiveButton(StringIds.ok, null);
            builder.show();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity=getActivity();
            addPreferences();
            removeXiaomiPreference();
            setupClickListeners();
        }

        @Override
        public void onPause() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            // The listener is registered only while resumed and unregistered in onPause, so
            // changes made while paused are not logged.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            super.onResume();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // key can be null, for example when preferences are cleared, so only non-null keys are
            // matched.
            if(key!=null) {
                if (key.equals("forceTrim")) {
                    String status = "off";
                    // The new value is read back through Prefs and logged as "on" or "off".
                    boolean forceTrim = Prefs.isForceTrim(getActivity());
                    if (forceTrim) {
                        status = "on";
                    }
                    EventLogger.logEvent(getActivity(), EventLogger.CATEGORY_SETTINGS, "force trim", status);
                }else if (key.equals("defTextAlign")) {
                    ScreenDimensionCache.initialize(getActivity());
                    Log.i("SettingsActivity","keyChange "+key);
                }
            }
        }

        /**
         * Only the positive button opens subscription management; the negative button just closes
         * the dialog.
         */
        public void showConfirmDialog() {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage(StringIds.manageSubsMessage);
            builder.setPositiveButton(StringIds.manageSubsConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SubscriptionHelper.openManageSubscriptions(activity);
                }
            });
            builder.setNegativeButton(StringIds.manageSubsCancel, null);
            builder.show();
        }

        /**
         * Gives the manageSubs entry one of these behaviors: removed when subscriptions are
         * unsupported; restore when SubscriptionState.canRestore is true; otherwise the info
         * dialog if Prefs.getTypeRemoveAds returns 0, or the manage confirmation for any other
         * value. Each call replaces the earlier summary and listener, so calling it again is safe.
         */
        public void setupManageSubs() {
            Preference manageSubs = findPreference("manageSubs");
            if (manageSubs != null) {
                if(!FlagChecker.isSubscriptionSupported(activity)){
                    PreferenceScreen screen= getPreferenceScreen();
                    // Once removed, later calls find no preference and do nothing.
                    screen.removePreference(manageSubs);
                }else{
                    if (!SubscriptionState.canRestore(activity)) {
                        if(Prefs.getTypeRemoveAds(activity)==0){
                            manageSubs.setSummary(StringIds.subInfoSummary);
                            manageSubs.setOnPreferenceClickListener(this::onInfoClick);
                        }else{
                            manageSubs.setSummary(StringIds.manageSubsSummary);
                            manageSubs.setOnPreferenceClickListener(this::onConfirmClick);
                        }
                    } else {
                        manageSubs.setSummary(StringIds.restoreSummary);
                        manageSubs.setOnPreferenceClickListener(this::onRestoreClick);
                    }
                }
            }

        }



    }

}
