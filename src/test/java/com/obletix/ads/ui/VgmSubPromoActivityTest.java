package com.obletix.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.obletix.videogifmeme.AppRunner;
import com.obletix.videogifmeme.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.links.LinkOpener;
import app.prefs.ActivityLauncher;
import app.util.Prefs;
import billing.NetworkUtils;

/**
 * The purchase screen over the Play Billing stand-in, whose store sells nothing unless a test lets
 * it take payments.
 */
@RunWith(RobolectricTestRunner.class)
public class VgmSubPromoActivityTest {
    private final AppRunner runner = new AppRunner();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Resets the static billing state and promoEnabled, so purchases from an earlier test cannot
     * make a later one pass.
     */
    @Before
    public void setUp() {
        BillingClient.resetForTests();
        ActivityLauncher.promoEnabled = false;
    }

    @After
    public void tearDown() {
        BillingClient.resetForTests();
        ActivityLauncher.promoEnabled = false;
    }

    private Activity open() throws Exception {
        return runner.start(new Intent(app, VgmSubPromoActivity.class));
    }

    /**
     * Reads the price label inside the given plan's layout; each plan layout has its own
     * planPriceText.
     */
    private static String price(Activity promo, int planLayout) {
        return ((TextView) promo.findViewById(planLayout).findViewById(R.id.planPriceText)).getText().toString();
    }

    /**
     * settle lets the screen's queued billing callbacks, dialogs and toasts finish before the test
     * asserts on them.
     */
    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        runner.settle();
    }

    @Test
    public void opensWithTheStorePricesOfTheThreePlans() throws Exception {
        Activity promo = open();

        assertEquals("$1.99 / month", price(promo, R.id.monthlyPlanLayout));
        assertEquals("$11.99 / year", price(promo, R.id.yearlyPlanLayout));
        assertEquals("$19.99 / once", price(promo, R.id.lifetimePlanLayout));
        // 11.99 a year against 12 x 1.99 a month
        assertEquals("Save 50%", ((TextView) promo.findViewById(R.id.yearlyPlanLayout).findViewById(R.id.planBadgeText)).getText().toString());
        assertTrue(promo.findViewById(R.id.monthlyPlanLayout).isSelected());
    }

    @Test
    public void purchaseWithTheUnpaidStoreEndsInTheErrorMessage() throws Exception {
        Activity promo = open();

        click(promo, R.id.continueButton);

        AlertDialog error = (AlertDialog) AppRunner.latestDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.generic_error), AppRunner.message(error).toString());
        assertFalse(promo.isFinishing());
        assertFalse(NetworkUtils.isCompleted(app));
        assertFalse(ActivityLauncher.promoEnabled);
    }

    /**
     * The lifetime plan is saved as an in-app purchase with its SKU, and success closes the
     * screen.
     */
    @Test
    public void paidLifetimePurchaseIsSavedAndClosesTheScreen() throws Exception {
        BillingClient.setPaymentsAcceptedForTests(true);
        Activity promo = open();

        click(promo, R.id.lifetimePlanLayout);
        assertTrue(promo.findViewById(R.id.lifetimePlanLayout).isSelected());
        click(promo, R.id.continueButton);

        assertEquals(app.getString(R.string.purchaseSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals("vgm_pro_lifetime", Prefs.getSkuRemoveAds(app));
        assertEquals(NetworkUtils.TYPE_IN_APP, Prefs.getTypeRemoveAds(app));
        assertTrue(NetworkUtils.isCompleted(app));
        assertTrue(ActivityLauncher.promoEnabled);
        assertTrue(promo.isFinishing());
    }

    /**
     * The yearly plan is saved as a subscription rather than an in-app purchase.
     */
    @Test
    public void paidYearlySubscriptionIsSavedAsSubscription() throws Exception {
        BillingClient.setPaymentsAcceptedForTests(true);
        Activity promo = open();

        click(promo, R.id.yearlyPlanLayout);
        click(promo, R.id.continueButton);

        assertEquals(app.getString(R.string.purchaseSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals("vgm_pro_sub", Prefs.getSkuRemoveAds(app));
        assertEquals(NetworkUtils.TYPE_SUBSCRIPTION, Prefs.getTypeRemoveAds(app));
        assertTrue(ActivityLauncher.promoEnabled);
        assertTrue(promo.isFinishing());
    }

    /**
     * The subscription is already owned, so Continue restores it: the restored toast appears, with
     * no purchase and no error dialog.
     */
    @Test
    public void continueRestoresAnOwnedSubscriptionInsteadOfBuying() throws Exception {
        BillingClient.setOwnedProductsForTests(BillingClient.ProductType.SUBS, "vgm_pro_sub");
        Activity promo = open();

        click(promo, R.id.continueButton);

        assertEquals(app.getString(R.string.purchaseRestored), ShadowToast.getTextOfLatestToast());
        assertEquals(NetworkUtils.TYPE_SUBSCRIPTION, Prefs.getTypeRemoveAds(app));
        assertTrue(ActivityLauncher.promoEnabled);
        assertTrue(promo.isFinishing());
    }

    /**
     * The restore link also finds in-app purchases, here the owned lifetime product.
     */
    @Test
    public void restoreLinkFindsTheOwnedLifetimePurchase() throws Exception {
        BillingClient.setOwnedProductsForTests(BillingClient.ProductType.INAPP, "vgm_pro_lifetime");
        Activity promo = open();

        click(promo, R.id.restorePurchasesText);

        assertEquals(app.getString(R.string.purchaseRestored), ShadowToast.getTextOfLatestToast());
        assertEquals("vgm_pro_lifetime", Prefs.getSkuRemoveAds(app));
        assertTrue(ActivityLauncher.promoEnabled);
        assertTrue(promo.isFinishing());
    }

    /**
     * With nothing owned, restoring shows a message, saves nothing and leaves the screen open.
     */
    @Test
    public void restoreLinkWithNothingOwnedSaysSoAndStays() throws Exception {
        Activity promo = open();

        click(promo, R.id.restorePurchasesText);

        assertEquals(app.getString(R.string.nothingToRestore), ShadowToast.getTextOfLatestToast());
        assertFalse(NetworkUtils.isCompleted(app));
        assertFalse(promo.isFinishing());
    }

    /**
     * The purchase is both owned in the store and saved locally, so clearing must remove both. The
     * second open and restore shows that the store copy was consumed.
     */
    @Test
    public void clearPurchasesForgetsTheStoredPurchaseAndConsumesIt() throws Exception {
        BillingClient.setOwnedProductsForTests(BillingClient.ProductType.INAPP, "vgm_pro_lifetime");
        NetworkUtils.savePurchase(app, false, "vgm_pro_lifetime", NetworkUtils.TYPE_IN_APP);
        Activity promo = open();

        click(promo, R.id.clearPurchasesButton);

        assertEquals("Purchases cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(promo.isFinishing());
        assertFalse(NetworkUtils.isCompleted(app));
        // The store no longer reports it as owned.
        Activity again = open();
        click(again, R.id.restorePurchasesText);
        assertEquals(app.getString(R.string.nothingToRestore), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The connection is removed after the screen has opened, so the check runs when Continue is
     * pressed.
     */
    @Test
    public void offlineContinueSaysThereIsNoConnection() throws Exception {
        Activity promo = open();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        click(promo, R.id.continueButton);

        assertEquals(app.getString(R.string.noConnectionMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(promo.isFinishing());
    }

    /**
     * Billing setup fails while the screen opens, so the error dialog is already showing; its OK
     * button closes the screen.
     */
    @Test
    public void storeNotReachableShowsTheErrorAndItsOkClosesTheScreen() throws Exception {
        BillingClient.setSetupResponseCodeForTests(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        Activity promo = open();

        AlertDialog error = (AlertDialog) AppRunner.latestDialog();
        assertEquals(app.getString(R.string.generic_error), AppRunner.message(error).toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        assertTrue(promo.isFinishing());
    }

    /**
     * The terms screen repeats the monthly and yearly prices in its disclaimer. Its clickable span
     * covers the licence label in upper case, and tapping the span starts an ACTION_VIEW intent
     * for the licence agreement URL.
     */
    @Test
    public void termsLinkOpensTheTermsWithThePlanPricesAndTheLicenceLink() throws Exception {
        Activity promo = open();

        click(promo, R.id.termsText);

        Activity terms = runner.front();
        assertEquals(ZomboTermsActivity.class, terms.getClass());
        String disclaimer = ((TextView) terms.findViewById(R.id.termsDisclaimerText)).getText().toString();
        assertTrue(disclaimer, disclaimer.contains("$1.99") && disclaimer.contains("$11.99"));

        TextView link = terms.findViewById(R.id.termsLinkText);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(app.getString(R.string.termsLicenseLink).toUpperCase(),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(link);
        Intent browser = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LinkOpener.licenseAgreementUrl, browser.getDataString());
    }
}
