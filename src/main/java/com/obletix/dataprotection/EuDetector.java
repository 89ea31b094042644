/*
 * Decides whether the device belongs to the EU or the US, and applies the matching data-consent
 * rules. The country is taken from the telephony network ISO code first, then the SIM code, then
 * the locale. Each result is cached in a static Boolean after the first call, and the lookups are
 * synchronized. The stored consent values are read through SettingsHelper: the EU requires 1, the
 * US allows anything but 2, and other regions always count as consenting. The class also shows a
 * privacy dialog and opens the web policy that matches the app version.
 */
package com.obletix.dataprotection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.obletix.help.AppVersion;
import com.obletix.help.SettingsHelper;
import com.obletix.videogifmeme.R;

public class EuDetector {

	/**
	 * Null until the first lookup. After that it holds the cached answer for the life of the
	 * process.
	 */
	private static Boolean isEuCountry = null;
	private static Boolean isUsCountry = null;
	private static final String newParagraph = "\n\n";

	private static final String policyLinkVgmFree = "https://www.iubenda.com/privacy-policy/45796714";
	private static final String policyLinkVgmPaid = "https://www.iubenda.com/privacy-policy/34642524";

	private static final String[] euCodes = {"at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie",
			"it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "gb"};

	private static final String[] usCodes = {"us", "usa"};

	public static void showEuMessage(final Context context) {
		String message = getPolicyString(context);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setMessage(message); //set message
		b.setTitle(R.string.privacyPolicy); //set title
		b.setIcon(R.drawable.ic_launcher);

		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog alert = b.create();
		alert.show();
		// The message view is looked up after show(), because the dialog's views exist only once
		// it is shown.
		TextView tv = (TextView) (alert.findViewById(android.R.id.message));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
	}

	public static String getPolicyString(Context context) {
		return context.getString(R.string.euPaidApp) + newParagraph + context.getString(R.string.euExtra) + newParagraph + context.getString(R.string.euQuestions);
	}


	/**
	 * The result is cached, so a later change of SIM or network is not seen until the process
	 * restarts.
	 */
	public static synchronized boolean isEuCountry(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (EuDetector.isEuCountry == null) {
				// Set to false before probing, so a failing lookup leaves false cached instead of
				// null.
				EuDetector.isEuCountry = false;
				boolean networkCountryFound = false;
				try {
					String networkCountry = tm.getNetworkCountryIso();
					// Only exact two-letter codes count. An empty string does not mark the network
					// country as found.
					if (networkCountry != null && networkCountry.length() == 2) {
						networkCountryFound = true;
						EuDetector.isEuCountry = checkForEuCode(networkCountry);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean simCountryFound = false;
				// The SIM is consulted only when the network did not match. A network "us" with a
				// SIM "fr" still yields true.
				if (!EuDetector.isEuCountry) {
					try {
						String simCountry = tm.getSimCountryIso();
						if (simCountry != null && simCountry.length() == 2) {
							simCountryFound = true;
							EuDetector.isEuCountry = checkForEuCode(simCountry);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// fall back to the locale only when the telephony manager gave no country
				if (!EuDetector.isEuCountry && !networkCountryFound && !simCountryFound) {
					try {
						String locale = context.getResources().getConfiguration().locale.getCountry();
						if (locale != null && locale.length() == 2) {
							EuDetector.isEuCountry = checkForEuCode(locale);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return isEuCountry;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the lookup outside the inner try blocks throws, and nothing new is
		// cached in that case.
		return false;
	}

	public static synchronized boolean isUsCountry(Context context) {
		// An EU result short-circuits to false without probing or caching the US flag.
		if (!isEuCountry(context)) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (EuDetector.isUsCountry == null) {
					EuDetector.isUsCountry = false;
					boolean networkcountryFound = false;
					try {
						String networkCountry = tm.getNetworkCountryIso();
						// Accepts codes of two or more letters, so the three-letter "usa" entry
						// can also match.
						if (networkCountry != null && networkCountry.length() >= 2) {
							networkcountryFound = true;
							EuDetector.isUsCountry = checkForUsCode(networkCountry);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					boolean simCountryFound = false;
					if (!EuDetector.isUsCountry) {
						try {
							String simCountry = tm.getSimCountryIso();
							if (simCountry != null && simCountry.length() >= 2) {
								simCountryFound = true;
								EuDetector.isUsCountry = checkForUsCode(simCountry);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (!EuDetector.isUsCountry && !networkcountryFound && !simCountryFound) {
						try {
							String countryLocale = context.getResources().getConfiguration().locale.getCountry();
							if (countryLocale != null && countryLocale.length() >= 2) {
								EuDetector.isUsCountry = checkForUsCode(countryLocale);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				return isUsCountry;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The match ignores case because both sides are upper-cased, so "DE" and "de" are equal.
	 */
	private static boolean checkForEuCode(String code) {
		String codeUpper = code.toUpperCase();
		for (int i = 0; i < euCodes.length; i++) {
			if (euCodes[i].toUpperCase().equals(codeUpper)) {
				return true;
			}
		}
		return false;
	}


	private static boolean checkForUsCode(String code) {
		String codeUpper = code.toUpperCase();
		for (int i = 0; i < usCodes.length; i++) {
			if (usCodes[i].toUpperCase().equals(codeUpper)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when it launched the consent screen, which happens for an EU device whose
	 * stored consent is still 0. The caller's flag is passed on as the EXTRA_RESTART extra.
	 */
	public static boolean checkAndOpenConsentActivity(Context context, boolean resultsActivityOnComplete) {
		boolean isEuCountry = EuDetector.isEuCountry(context);

		if (isEuCountry) {
			if (SettingsHelper.getDataConsent(context) == 0) {
				Intent consentIntent = new Intent(context, ConsentDataActivity.class);
				consentIntent.putExtra("EXTRA_RESTART", resultsActivityOnComplete);
				context.startActivity(consentIntent);
				return true;
			}
		}
		return false;
	}

	
	/**
	 * The EU is opt-in and needs consent 1. The US is opt-out, where only a stored 2 refuses.
	 * Everywhere else returns true.
	 */
	public static boolean hasConsent(Context context) {
		boolean isEuCountry = EuDetector.isEuCountry(context);
		if (isEuCountry) {
			if (SettingsHelper.getDataConsent(context) == 1) {
				return true;
			} else {
				return false;
			}
		}

		boolean isUsCountry = EuDetector.isUsCountry(context);
		if (isUsCountry) {
			if (SettingsHelper.getDataConsent(context) != 2) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	public static void openPrivacyPolicy(Context context) {
		String policyLink;
		// The paid policy applies whenever the app is not the free version.
		if (!AppVersion.isFreeVersion(context)) {
			policyLink = policyLinkVgmPaid;
		} else {
			policyLink = policyLinkVgmFree;
		}
		// ACTION_VIEW with a web address lets the system choose an app, usually a browser, to show
		// the page.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(policyLink));
		context.startActivity(browserIntent);
	}




}
