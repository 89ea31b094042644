/*
 * Shows the terms screen. It lays out the screen and sets up a yellow action bar with an up arrow,
 * then fills three text views. The header joins the app name with a suffix. A license line ends in
 * a bold, underlined, tappable phrase that opens a link. A disclaimer is built from three string
 * resources and the two static name fields. The up arrow behaves like the back button.
 */
package com.obletix.ads.ui;

import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obletix.ui.ZomboVgmBannerActivity;

import app.analytics2.AnalyticsHelper;

import app.links.LinkOpener;

public class ZomboTermsActivity extends ZomboVgmBannerActivity {
	/**
	 * Both names are spliced into the disclaimer text when the screen is created, so they must be
	 * set before this activity starts to take effect.
	 */
	public static String termsAppName = "xx";
    public static String termsCompanyName = "xx";

    /**
     * Holds this activity so the anonymous ClickableSpan can pass it to LinkOpener.
     */
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.getAnalytics(this);

        activity = this;

        applyFullScreen();
        // The layout has to be set before setupActionBar, because that method also looks up the
        // text views.
        setContentView(LayoutIds.activity_terms);

        setupActionBar(savedInstanceState);

        initPlaceholder();

    }

    private void setupActionBar(Bundle savedInstanceState) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.zomboYellow)));
            actionBar.setTitle(StringIds.termsTitle);
        }

        // The three text setups run even when there is no action bar, because they sit outside the
        // null check.
        setupHeaderText();
        setupAgreementLink();
        setupDisclaimerText();
    }



    private void initPlaceholder() {

    }

    private void setupAgreementLink() {
        TextView textView = (TextView) findViewById(IdResources.termsLinkText);

        String licenseStart = getString(StringIds.termsLicenseStart);
        String licenseEnd = getString(StringIds.termsLicenseLink).toUpperCase();

        String licenseLink = licenseStart + " " + licenseEnd;

        // The link covers only the second string. With "Read the" (length 8) and "TERMS", the text
        // is "Read the TERMS", so startLink is 9 (just after the joining space) and endLink is 14.
        int startLink = licenseStart.length() + 1;
        int endLink = licenseLink.length();

        SpannableString spannableText = new SpannableString(licenseLink);

        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableText.setSpan(underlineSpan, startLink, endLink, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan boldFont = new StyleSpan(Typeface.BOLD);
        spannableText.setSpan(boldFont, startLink, endLink, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan wordSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                LinkOpener.openLink(activity);
            }
        };

        spannableText.setSpan(wordSpan, startLink, endLink, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // link does nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableText);
    }


    private void setupDisclaimerText() {

        String disclaim1 = getString(StringIds.termsDisclaimerStart);
        String disclaim2 = getString(StringIds.termsDisclaimerMiddle);
        String disclaim3 = getString(StringIds.termsDisclaimerEnd);

        // The company name is joined to the last part with no space between them, unlike the other
        // parts, so any leading space has to come from the resource text.
        String disclaimerText = disclaim1 + " " + termsAppName + " " + disclaim2 + " " + termsCompanyName + disclaim3;

        TextView disclaimerTextView = (TextView) findViewById(IdResources.termsDisclaimerText);
        disclaimerTextView.setText(disclaimerText);

    }

    private void setupHeaderText() {
        String headerText = getString(StringIds.app_name) + " " + getString(StringIds.termsHeaderSuffix);

        TextView headerTextView = (TextView) findViewById(IdResources.termsHeaderText);
        headerTextView.setText(headerText);
    }


    //>>>---------------------------------------------------------------------------------------
    // ACTION BAR
    //>>>--------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
