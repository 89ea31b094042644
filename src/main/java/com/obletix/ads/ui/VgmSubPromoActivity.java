/*
 * Shows monthly, yearly and lifetime plans, fills in their prices from billing, and runs the
 * purchase and restore flows behind its buttons. On the first resume, checkSubscriptionStatus
 * connects and queries in-app prices, then subscription offers, and caches the offers. Tapping a
 * plan records it in selectedPlan; the continue button and restore link both go through
 * handlePlanSelection. Each billing flow takes a lock, shows a progress dialog and registers a
 * one-shot listener on getDialogHelper(). The dialog and lock are released on the UI thread once
 * the result code arrives: 2 is handled as a restore, 1 as a new purchase and 0 as a failure.
 */
package com.obletix.ads.ui;

import analytics.PlanView;
import app.analytics2.AnalyticsHelper;
import app.editor.ColorRes;
import app.editor.DrawableIds;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.ViewIds;
import app.prefs.ActivityLauncher;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import billing.BillingCallbacks;
import billing.BillingHelper;
import billing.NetworkUtils;

public class VgmSubPromoActivity extends ZomboVgmBannerActivity {

    /**
     * Base plan ids are matched against getBasePlanId() of the cached offers. LIFETIME is the
     * in-app product id used to buy, restore, save and look up the lifetime price.
     */
    private final static String MONTHLY_SUB = "vgm-pro-sub-mon";
    private final static String YEARLY_SUB = "vgm-pro-sub-year";
    private final static String LIFETIME = "vgm_pro_lifetime";
    /**
     * PLAN_MONTHLY, PLAN_YEARLY and PLAN_LIFETIME also index planViews. PLAN_TERMS is sent only by
     * the restore link, and handlePlanSelection routes it to the full restore.
     */
    private final static int PLAN_MONTHLY = 0;
    private final static int PLAN_YEARLY = 1;
    private final static int PLAN_LIFETIME = 2;
    private final static int PLAN_TERMS = 3;

    /**
     * activity is set to this in onCreate and serves as the Context inside the anonymous listeners
     * and runnables.
     */
    FirebaseAnalytics analytics;
    Activity activity;

    /**
     * hasPurchases becomes true only after the connection, the in-app price query and the
     * subscription offer query all succeed. Until then, handlePlanSelection reruns the check
     * instead of starting a flow.
     */
    private boolean firstResume;
    private boolean hasPurchases;
    /**
     * selectedPlan is the plan the continue button acts on. It is -1 only until setupViews
     * highlights the monthly plan.
     */
    private int selectedPlan;
    private int requestedPlan;

    /**
     * Filled by loadSubscriptionDetails: the subscription product and its
     * SubscriptionOfferDetails, which buySubscription needs. The list stays empty until offers
     * load, so findSubscriptionOffer returns null before that.
     */
    private ProductDetails productDetails;
    private ArrayList productDetailsList;

    /**
     * Holds the three PlanViews in PLAN_ order so that highlightPlan can reach each one by its
     * plan index.
     */
    private ArrayList planViews;
    private PlanView monthlyPlanView;
    private PlanView yearlyPlanView;
    private PlanView lifetimePlanView;

    /**
     * Divides the yearly offer's first pricing phase by 12 and formats it in that offer's
     * currency. The number format comes from a locale built from the device language alone,
     * without a country. For example, 29,990,000 micros a year gives 29,990,000 / 12 / 1,000,000 =
     * 2.4991..., which the currency format rounds to 2.50 in that currency.
     */
    private String formatMonthlyEquivalent(List products) {

        double yearPrice = 12;
        String currencyCode = "";
        for (ProductDetails.SubscriptionOfferDetails offer : (List<ProductDetails.SubscriptionOfferDetails>) products) {
            if (offer.getBasePlanId().equals(MONTHLY_SUB)) {
                offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
            } else if (offer.getBasePlanId().equals(YEARLY_SUB)) {
                yearPrice = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                currencyCode = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
            }
        }
        Currency currency = Currency.getInstance(currencyCode);

        String lang = Locale.getDefault().getLanguage();
        Locale locale = new Locale(lang);
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        numberFormat.setCurrency(currency);

        double monthPriceDouble = (yearPrice / 12) / 1000000;
        String monthPrice = numberFormat.format(monthPriceDouble);
        return monthPrice;
    }

    /**
     * Compares the yearly price with twelve monthly payments and returns the saving as a whole
     * percent. Both prices stay in micros because the unit cancels in the ratio. Example:
     * 4,990,000 a month and 29,990,000 a year give 1 - 29.99 / 59.88 = 0.4992.
     */
    private int computeYearlySavingsPercent(List products) {
        double monPrice = 1;
        double yearPrice = 12;
        for (ProductDetails.SubscriptionOfferDetails offer : (List<ProductDetails.SubscriptionOfferDetails>) products) {
            if (offer.getBasePlanId().equals(MONTHLY_SUB)) {
                monPrice = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
            } else if (offer.getBasePlanId().equals(YEARLY_SUB)) {
                yearPrice = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
            }
        }

        double yearSaving = 1 - ((yearPrice) / (monPrice * 12));
        // Math.round turns 49.92 into 50. When neither base plan is in the list, the starting
        // values 1 and 12 give 1 - 12 / 12 = 0, so 0%.
        int yearlyPercentSaving = (int) Math.round((100 * yearSaving));
        return yearlyPercentSaving;
    }

    /**
     * Called by the continue button with selectedPlan and by the restore link with PLAN_TERMS.
     * canStartBilling gates everything.
     */
    private void handlePlanSelection(int planType) {
        if (canStartBilling(true)) {
            // Once status has loaded, plans 0 to 2 try a restore of that plan before buying it,
            // and PLAN_TERMS restores everything. Before that, the plan is stored in requestedPlan
            // and the status check runs again.
            if (hasPurchases) {
                requestedPlan = -1;
                if (planType <= PLAN_LIFETIME) {
                    restoreByPlanType(planType);
                } else {
                    restorePurchases();
                }
            } else {
                requestedPlan = planType;
                checkSubscriptionStatus();
            }
        }
    }

    /**
     * Sets a one-shot purchase listener that forwards only the result code, then asks the helper
     * to restore all in-app purchases. The listener is in place before the restore call so that
     * the result has a receiver.
     */
    private void listenForPurchaseResult(final BillingCallbacks.ResultCallback callback) {
        getDialogHelper().setPurchaseListener(new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseResult(int resultCode, String productId) {
                getDialogHelper().setPurchaseListener(null);
                callback.onResult(resultCode);
            }
        });

        getDialogHelper().restoreAllInAppPurchases();
    }

    /**
     * Restores in two steps: first the subscription, through queryExistingPurchases, then all
     * in-app purchases if the first step does not return 2. The lock and progress dialog stay held
     * across both steps. Whichever step ends the flow releases them on the UI thread.
     */
    private void restorePurchases() {
        if (canStartBilling(true)) {
            if (!tryAcquireLock()) {
                return;
            }

            showProgressDialog();

            // check subscriptions first, then fall back to in-app purchases
            queryExistingPurchases(new BillingCallbacks.ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    // Only code 2 from the subscription query ends the flow here. Every other
                    // code, failure included, falls through to the in-app restore rather than
                    // reporting an error.
                    if (resultCode == 2) {
                        runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                releaseLock();
                                Toast.makeText(activity, StringIds.subscriptionRestored, Toast.LENGTH_LONG).show();
                                ActivityLauncher.promoEnabled = true;
                                activity.finish();
                                AnalyticsHelper.logEvent(analytics, "SubManualRestore");
                            }
                        });

                    } else {
                        listenForPurchaseResult(new BillingCallbacks.ResultCallback() {
                            @Override
                            public void onResult(int resultCode) {
                                runOnUiThreadSafely(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        releaseLock();
                                        if (resultCode == 2) {
                                            Toast.makeText(activity, StringIds.purchaseRestored, Toast.LENGTH_LONG).show();
                                            ActivityLauncher.promoEnabled = true;
                                            activity.finish();
                                            AnalyticsHelper.logEvent(analytics, "IapManualRestore");
                                        } else {
                                            // Any code other than 2 from the in-app restore lands
                                            // here, so errors and empty results show the same
                                            // message.
                                            Toast.makeText(activity, StringIds.nothingToRestore, Toast.LENGTH_LONG).show();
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

    /**
     * Starts a restore of the subscription product named by BillingCallbacks and passes on only
     * the result code; the purchase and id are dropped. Callers post their view updates with
     * runOnUiThreadSafely instead of touching views from this callback.
     */
    private void queryExistingPurchases(final BillingCallbacks.ResultCallback purchaseCallback) {
        getDialogHelper().setSubscriptionListener(new BillingCallbacks.SubscriptionListener() {
            @Override
            public void onSubscriptionResult(int resultCode, Purchase purchase, String tokenId) {
                getDialogHelper().setSubscriptionListener(null);
                purchaseCallback.onResult(resultCode);
            }
        });

        getDialogHelper().restoreSubscription(BillingCallbacks.getSubscriptionProductId());
    }

    /**
     * Asks the helper to clear all purchases and, on any result code, shows a fixed message and
     * closes the screen. The result code is not checked.
     */
    private void clearPurchases() {
        if (canStartBilling(true)) {
            if (!tryAcquireLock()) {
                return;
            }

            showProgressDialog();

            getDialogHelper().setPurchaseListener(new BillingHelper.PurchaseListener() {
                @Override
                public void onPurchaseResult(int resultCode, String productId) {
                    getDialogHelper().setPurchaseListener(null);
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            releaseLock();
                            Toast.makeText(activity, "Purchases cleared", Toast.LENGTH_LONG).show();
                            activity.finish();
                        }
                    });
                }
            });

            getDialogHelper().clearAllPurchases();
        }
    }

    /**
     * Buys the lifetime product. Codes 2 and 1 both save the purchase under LIFETIME with 0 as the
     * last argument (the subscription paths pass 1), set promoEnabled and close the screen; they
     * differ only in toast and event name. Code 3 and any unlisted code only dismiss the dialog
     * and release the lock.
     */
    private void buyLifetime() {
        if (canStartBilling(true)) {
            if (!tryAcquireLock()) {
                return;
            }
            showProgressDialog();
            getDialogHelper().setPurchaseListener(new BillingHelper.PurchaseListener() {
                @Override
                public void onPurchaseResult(int resultCode, String productId) {
                    getDialogHelper().setPurchaseListener(null);
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            releaseLock();

                            if (resultCode == 2) {
                                Toast.makeText(activity, StringIds.purchaseRestored, Toast.LENGTH_LONG).show();
                                NetworkUtils.savePurchase(activity, false, LIFETIME, 0);
                                ActivityLauncher.promoEnabled = true;
                                activity.finish();
                                AnalyticsHelper.logEvent(analytics, "IapAutoRestore");
                            } else if (resultCode == 1) {
                                Toast.makeText(activity, StringIds.purchaseSuccessful, Toast.LENGTH_LONG).show();
                                NetworkUtils.savePurchase(activity, false, LIFETIME, 0);
                                ActivityLauncher.promoEnabled = true;
                                activity.finish();
                                AnalyticsHelper.logEvent(analytics, "IapPurchaseOk");
                            } else if (resultCode == 3) {
                                // nothing to show
                            } else if (resultCode == 0) {
                                showErrorDialog(false);
                                AnalyticsHelper.logEvent(analytics, "IapPurchaseFail");
                            }
                        }
                    });
                }
            });

            getDialogHelper().purchaseInApp(LIFETIME);
            // Logged right after the flow is launched, before any result, so every start is
            // counted whatever its outcome.
            AnalyticsHelper.logEvent(analytics, "IapPurchaseStart");
        }
    }

    /**
     * Buys the monthly or yearly base plan, using the cached productDetails and the matching
     * offer. When findSubscriptionOffer returns null, as it does before offers load, nothing
     * happens: no dialog, no lock, no message. RestoreRunnable calls this as its fallback.
     */
    final void buySubscription(final int planType) {
        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = findSubscriptionOffer(planType);
        if (subscriptionOfferDetails != null) {
            if (canStartBilling(true)) {
                if (!tryAcquireLock()) {
                    return;
                }
                showProgressDialog();

                getDialogHelper().setPurchaseListener(new BillingHelper.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(final int resultCode, String productId) {
                        getDialogHelper().setPurchaseListener(null);
                        runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                releaseLock();
                                if (resultCode == 2) {
                                    String msg = activity.getString(StringIds.subscriptionRestored);
                                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                    // The saved id is the productId passed to the callback, not a
                                    // local constant as in buyLifetime.
                                    NetworkUtils.savePurchase(activity, false, productId, 1);
                                    ActivityLauncher.promoEnabled = true;
                                    activity.finish();
                                    AnalyticsHelper.logEvent(analytics, "SubAutoRestore");
                                } else if (resultCode == 1) {
                                    Toast.makeText(activity, StringIds.purchaseSuccessful, Toast.LENGTH_LONG).show();
                                    NetworkUtils.savePurchase(activity, false, productId, 1);
                                    ActivityLauncher.promoEnabled = true;
                                    activity.finish();
                                    AnalyticsHelper.logEvent(analytics, "SubPurchaseOk");
                                } else if (resultCode == 3) {
                                    // nothing to show
                                } else if (resultCode == 0) {
                                    showErrorDialog(false);
                                    AnalyticsHelper.logEvent(analytics, "SubPurchaseFail");
                                }
                            }
                        });
                    }
                });

                // The listener is registered above, before the purchase starts, so the result has
                // a receiver.
                getDialogHelper().purchaseSubscription(productDetails, subscriptionOfferDetails);
                AnalyticsHelper.logEvent(analytics, "SubPurchaseStart");
            }
        }
    }

    /**
     * Maps PLAN_YEARLY to the yearly base plan and every other value, PLAN_LIFETIME and -1
     * included, to the monthly one. It returns the first cached offer with that id, or null.
     */
    private ProductDetails.SubscriptionOfferDetails findSubscriptionOffer(int planType) {
        String basePlanId;
        if (planType == PLAN_YEARLY) {
            basePlanId = YEARLY_SUB;
        } else {
            basePlanId = MONTHLY_SUB;
        }

        for (ProductDetails.SubscriptionOfferDetails offerDetails : (ArrayList<ProductDetails.SubscriptionOfferDetails>) productDetailsList) {
            if (offerDetails.getBasePlanId().equals(basePlanId)) {
                return offerDetails;
            }
        }
        return null;
    }

    /**
     * Joins feature strings with a bullet separator, giving text of the form "start • middle •
     * end" for the plans and "start • end" for lifetime.
     */
    private void setPlanTitles() {
        String monthPlanTitle = getString(StringIds.planFeatureStart) + " • " + getString(StringIds.planFeatureMiddle) + " • " + getString(StringIds.planFeatureEnd);
        ((TextView) findViewById(ViewIds.planFeaturesText)).setText(monthPlanTitle);

        String lifetimePlanTitle = getString(StringIds.lifetimeFeatureStart) + " • " + getString(StringIds.lifetimeFeatureEnd);
        ((TextView) findViewById(ViewIds.lifetimeFeaturesText)).setText(lifetimePlanTitle);
    }

    /**
     * Creates one PlanView per plan over its layout, showing placeholder price text until prices
     * load. Each selection callback passes its own plan index to highlightPlan.
     */
    private void createPlanViews() {
        // monthly
        View layoutMonthly = findViewById(ViewIds.monthlyPlanLayout);
        monthlyPlanView = new PlanView(false, ColorRes.subscriptionPlanColor, DrawableIds.subscriptionPlanBackground,
                ColorRes.subscriptionPlanAccentColor, DrawableIds.subscriptionPlanAccentBackground,
                getString(StringIds.monthlyPlanTitle), "x.xx", "", layoutMonthly,
                new PlanView.OnSelectListener() {
                    @Override
                    public void onSelected() {
                        highlightPlan(PLAN_MONTHLY);
                    }
                });

        // yearly
        View layoutYearly = findViewById(ViewIds.yearlyPlanLayout);
        yearlyPlanView = new PlanView(true, ColorRes.subscriptionPlanColor, DrawableIds.subscriptionPlanBackground,
                ColorRes.subscriptionPlanAccentColor, DrawableIds.subscriptionPlanAccentBackground,
                getString(StringIds.yearlyPlanTitle), "x.xx", getString(StringIds.savingsLabel), layoutYearly,
                new PlanView.OnSelectListener() {
                    @Override
                    public void onSelected() {
                        highlightPlan(PLAN_YEARLY);
                    }
                });

        // lifetime
        View layoutLifeTime = findViewById(ViewIds.lifetimePlanLayout);
        lifetimePlanView = new PlanView(true, ColorRes.lifetimePlanColor, DrawableIds.lifetimePlanBackground,
                ColorRes.lifetimePlanAccentColor, DrawableIds.lifetimePlanAccentBackground,
                getString(StringIds.lifetimePlanTitle), "x.xx", getString(StringIds.lifetimePlanBadge), layoutLifeTime,
                new PlanView.OnSelectListener() {
                    @Override
                    public void onSelected() {
                        highlightPlan(PLAN_LIFETIME);
                    }
                });

        // The order of these adds must match PLAN_MONTHLY, PLAN_YEARLY and PLAN_LIFETIME, because
        // highlightPlan compares list positions with those values.
        planViews = new ArrayList();
        planViews.add(monthlyPlanView);
        planViews.add(yearlyPlanView);
        planViews.add(lifetimePlanView);
    }

    /**
     * Runs before setupViews. productDetailsList is created here because later code clears, fills
     * and iterates it without null checks.
     */
    private void initState() {
        firstResume = true;
        hasPurchases = false;
        requestedPlan = -1;
        productDetailsList = new ArrayList();
        selectedPlan = -1;
    }

    /**
     * Must follow setContentView, since every step looks views up by id. createPlanViews must come
     * before highlightPlan, which iterates planViews.
     */
    private void setupViews() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setupTermsLink();
        setupPrivacyLink();

        findViewById(ViewIds.backButton).setOnClickListener(v -> onBackClicked(v));
        findViewById(ViewIds.closeButton).setOnClickListener(v -> onCloseClicked(v));

        createPlanViews();
        setPlanTitles();
        highlightPlan(PLAN_MONTHLY);

        // The continue button acts on whichever plan is highlighted at the moment of the click.
        findViewById(ViewIds.continueButton).setOnClickListener(v -> onRestoreClicked(v));
        findViewById(ViewIds.clearPurchasesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPurchases();
            }
        });
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onRestoreClicked(View v) {
        handlePlanSelection(selectedPlan);
    }

    /**
     * Loads in-app prices for the product ids from NetworkUtils and reports true when any price
     * comes back. The lifetime price is then shown on the UI thread. The callback is told first,
     * so the next query in checkSubscriptionStatus can start before the view updates.
     */
    private void queryOwnedProducts(BillingCallbacks.SuccessCallback callback) {
        final List purchaseHistoryProductNames = NetworkUtils.getProductIds(activity);

        getDialogHelper().queryInAppPrices(purchaseHistoryProductNames, (new BillingHelper.PriceListener() {
            @Override
            public void onPricesLoaded(final HashMap productPrices) {
                if (productPrices.size() > 0) {
                    callback.onComplete(true);
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            showLifetimePrice(productPrices);
                        }
                    });
                } else {
                    callback.onComplete(false);
                }
            }
        }));
    }

    /**
     * Chains connect, queryOwnedProducts and loadSubscriptionDetails, holding the lock and dialog
     * from start to end. Each failure along the chain (no connection, no prices, no offers)
     * dismisses the dialog, releases the lock and shows the error dialog. Unlike the flows started
     * from buttons, it passes false to canStartBilling.
     */
    private void checkSubscriptionStatus() {
        if (canStartBilling(false)) {
            if (!tryAcquireLock()) {
                return;
            }

            showProgressDialog();
            getDialogHelper().connect(new BillingHelper.ConnectionListener() {
                @Override
                public void onConnected(boolean success) {
                    if (success) {
                        queryOwnedProducts(new BillingCallbacks.SuccessCallback() {
                            @Override
                            public void onComplete(boolean hasLifetimePurchase) {
                                if (hasLifetimePurchase) {
                                    loadSubscriptionDetails(new BillingCallbacks.SuccessCallback() {
                                        @Override
                                        public void onComplete(boolean hasSubscription) {
                                            if (hasSubscription) {
                                                // The only place hasPurchases becomes true, which
                                                // lets handlePlanSelection start restore and
                                                // purchase flows.
                                                hasPurchases = true;
                                                dismissProgressDialog();
                                                releaseLock();
                                            } else {
                                                dismissProgressDialog();
                                                releaseLock();
                                                showErrorDialog(true);
                                            }
                                        }
                                    });
                                } else {
                                    dismissProgressDialog();
                                    releaseLock();
                                    showErrorDialog(true);
                                }
                            }
                        });
                    } else {
                        dismissProgressDialog();
                        releaseLock();
                        showErrorDialog(true);
                    }
                }
            });
        }
    }

    /**
     * Queries the offers of the subscription product. When any exist, it caches the product and
     * the offers and renders their prices on the UI thread. An empty result only reports false and
     * leaves the caches as they were.
     */
    private void loadSubscriptionDetails(BillingCallbacks.SuccessCallback callback) {
        getDialogHelper().querySubscriptionOffers(BillingCallbacks.getSubscriptionProductId(), new BillingCallbacks.SubscriptionDetailsListener() {
            @Override
            public void onDetailsLoaded(final ProductDetails product, final List subOffers) {
                if (subOffers.size() > 0) {
                    callback.onComplete(true);
                    productDetails = product;
                    // Clearing before addAll keeps a repeated status check from duplicating
                    // offers.
                    productDetailsList.clear();
                    productDetailsList.addAll(subOffers);
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            showPlanPrices(subOffers);
                        }
                    });
                } else {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * Records the plan and highlights only the view at that index. A value outside 0 to 2 would
     * leave no plan highlighted.
     */
    private void highlightPlan(int planInd) {
        selectedPlan = planInd;
        for (int i = 0; i < planViews.size(); i++) {
            if (i == planInd) {
                ((PlanView) planViews.get(i)).setHighlighted(true);
            } else {
                ((PlanView) planViews.get(i)).setHighlighted(false);
            }
        }
    }

    /**
     * Underlines the whole restorePurchasesLink text in restorePurchasesText. Tapping it sends
     * PLAN_TERMS to handlePlanSelection, which leads to restorePurchases.
     */
    private void setupTermsLink() {
        TextView textView = (TextView) findViewById(ViewIds.restorePurchasesText);

        String termsTxt = getString(StringIds.restorePurchasesLink);
        SpannableString text = new SpannableString(termsTxt);
        text.setSpan(new UnderlineSpan(), 0, termsTxt.length(), 33);
        textView.setText(text);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePlanSelection(PLAN_TERMS);
            }
        });
    }

    /**
     * Underlines the termsLink text the same way. Tapping it opens the terms screen without
     * touching billing.
     */
    private void setupPrivacyLink() {
        TextView textView = (TextView) findViewById(ViewIds.termsText);

        String termsTxt = getString(StringIds.termsLink);
        SpannableString text = new SpannableString(termsTxt);
        text.setSpan(new UnderlineSpan(), 0, termsTxt.length(), 33);
        textView.setText(text);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTermsScreen(activity);
            }
        });
    }

    /**
     * Starts a subscription restore whose result goes to RestoreListener. The listener carries
     * planType, so RestoreRunnable can buy that plan if nothing is restored. The lock and dialog
     * taken here are released in RestoreRunnable.
     */
    private void restoreSubscriptionPlan(final int planType) {
        if (canStartBilling(true)) {
            if (!tryAcquireLock()) {
                return;
            }

            showProgressDialog();
            getDialogHelper().setSubscriptionListener(new RestoreListener(this, planType));

            getDialogHelper().restoreSubscription(BillingCallbacks.getSubscriptionProductId());
        }
    }

    /**
     * Tries a subscription restore, then a restore of the LIFETIME product, and only then buys it.
     * The lock and dialog stay held through the first two steps. On the last step they are
     * released just before buyLifetime, which takes them again.
     */
    private void restoreLifetimePlan() {
        if (canStartBilling(true)) {
            if (!tryAcquireLock()) {
                return;
            }
            showProgressDialog();
            queryExistingPurchases(new BillingCallbacks.ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            // A restored subscription also ends the lifetime flow: it sets
                            // promoEnabled and closes the screen without the in-app restore.
                            if (resultCode == 2) {
                                dismissProgressDialog();
                                releaseLock();
                                Toast.makeText(activity, StringIds.subscriptionRestored, Toast.LENGTH_LONG).show();
                                ActivityLauncher.promoEnabled = true;
                                activity.finish();
                                AnalyticsHelper.logEvent(analytics, "SubAutoRestore");
                            } else {
                                // This listener is registered before restoreInAppPurchase so that
                                // the lifetime restore result has a receiver.
                                getDialogHelper().setPurchaseListener(new BillingHelper.PurchaseListener() {
                                    @Override
                                    public void onPurchaseResult(int resultCode, String productId) {
                                        getDialogHelper().setPurchaseListener(null);
                                        runOnUiThreadSafely(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                releaseLock();
                                                if (resultCode == 2) {
                                                    Toast.makeText(activity, StringIds.purchaseRestored, Toast.LENGTH_LONG).show();
                                                    NetworkUtils.savePurchase(activity, false, LIFETIME, 0);
                                                    ActivityLauncher.promoEnabled = true;
                                                    activity.finish();
                                                    AnalyticsHelper.logEvent(analytics, "IapAutoRestore");
                                                } else {
                                                    // Any code other than 2 from the lifetime restore
                                                    // leads to a fresh purchase attempt.
                                                    buyLifetime();
                                                }
                                            }
                                        });
                                    }
                                });
                                getDialogHelper().restoreInAppPurchase(LIFETIME);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Plans 0 and 1 take the subscription restore path; every higher value takes the lifetime
     * path.
     */
    private void restoreByPlanType(int planType) {
        if (planType <= PLAN_YEARLY) {
            restoreSubscriptionPlan(planType);
        } else {
            restoreLifetimePlan();
        }
    }

    /**
     * Shows the LIFETIME entry of the price map followed by a suffix, giving text of the form
     * "price / suffix".
     */
    private void showLifetimePrice(HashMap productPrices) {
        String planPrice = ((String) productPrices.get(LIFETIME)) + " / " + getString(StringIds.lifetimePriceSuffix);
        lifetimePlanView.setPrice(planPrice);
    }

    /**
     * Uses the store's formatted price from the first pricing phase, followed by the per-month
     * string.
     */
    private void showMonthlyPrice(ProductDetails.SubscriptionOfferDetails offerDetails) {
        ProductDetails.PricingPhase monPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
        String planPrice = monPhase.getFormattedPrice() + " / " + getString(StringIds.perMonth);
        monthlyPlanView.setPrice(planPrice);
        ZomboTermsActivity.termsAppName = monPhase.getFormattedPrice();
    }

    /**
     * Updates the monthly and yearly views from the offers. For the yearly offer, it reads the
     * whole list again to get both prices for the savings badge. It also adds the monthly
     * equivalent when BillingHelper.shouldShowMonthlyPrice allows.
     */
    private void showPlanPrices(List products) {
        for (ProductDetails.SubscriptionOfferDetails offer : (List<ProductDetails.SubscriptionOfferDetails>) products) {
            if (offer.getBasePlanId().equals(MONTHLY_SUB)) {
                showMonthlyPrice(offer);
            } else if (offer.getBasePlanId().equals(YEARLY_SUB)) {
                // Left null when the monthly equivalent is not wanted, which makes
                // showYearlyPlanPrice leave out the bracketed part.
                String monthPrice = null;
                int percentSaving = computeYearlySavingsPercent(products);
                if (BillingHelper.shouldShowMonthlyPrice(activity)) {
                    monthPrice = formatMonthlyEquivalent(products);
                }
                showYearlyPlanPrice(offer, percentSaving, monthPrice);
            }
        }
    }

    /**
     * Builds text such as "yearly / per year (prefix monthly / per month)", leaving out the
     * bracket when priceMonthy is null. The badge is the savings label followed by the percent,
     * for example "label 50%".
     */
    private void showYearlyPlanPrice(ProductDetails.SubscriptionOfferDetails offerDetails, int yearlyPercentSaving, String priceMonthy) {
        ProductDetails.PricingPhase monPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);

        String planPrice = monPhase.getFormattedPrice() + " / " + getString(StringIds.perYear);

        if (priceMonthy != null) {
            planPrice += " (" + getString(StringIds.monthlyEquivalentPrefix) + " " + priceMonthy + " / " + getString(StringIds.perMonth) + ")";
        }

        yearlyPlanView.setPrice(planPrice);

        String savingTxt = getString(StringIds.savingsLabel) + " " + yearlyPercentSaving + "%";
        yearlyPlanView.setBadgeText(savingTxt);

        ZomboTermsActivity.termsCompanyName = monPhase.getFormattedPrice();
    }

    /**
     * analytics and activity are set before setupViews, whose click handlers and billing callbacks
     * use them. initState must run before setupViews, which reads the state it sets.
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        analytics = AnalyticsHelper.getAnalytics(this);
        activity = this;

        applyFullScreen();
        setContentView(LayoutIds.activityVgmSubPromo);

        initState();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Load purchase details when activity is initated.
        if (firstResume) {
            // Cleared before the check starts, so later resumes skip the check even when it fails.
            // After that, only handlePlanSelection reruns it.
            firstResume = false;
            checkSubscriptionStatus();
        }
    }

}
