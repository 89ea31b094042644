/*
 * Checks at runtime whether the installed package is signed with one of a fixed set of certificate
 * SHA-1 fingerprints. isValidSignature reads the signature lazily through readAppSignature, which
 * caches the lowercased fingerprint in readSha1. It then compares that value with each entry of
 * validSignatures. showFailedDialog is a separate step that tells the user and closes the
 * activity.
 */
package com.obletix.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.obletix.help.AnalitycsHelper;
import com.obletix.help.AppVersion;
import com.obletix.help.TextHelper;
import com.obletix.videogifmeme.R;

import java.security.MessageDigest;

public class SignatureHelper {
    @SuppressWarnings("unused")
    private static final String TAG = "SignatureHelper";

    /**
     * Accepted fingerprints; case does not matter because both sides are lowercased before
     * comparison.
     */
    private static String[] validSignatures = new String[]{"b6:a0:6b:39:a7:57:ad:ab:8b:3e:55:0f:29:16:17:74:55:35:9c:dc",
            "BA:5B:79:9D:E5:DB:05:97:62:FC:D4:0B:37:BF:5D:2E:29:A3:8C:D0",
            "72:D5:86:CB:B6:55:46:5D:64:07:87:68:AF:77:5D:A5:E6:0B:91:C9",
            "73:F2:28:B7:E6:C0:86:F6:45:F4:88:65:A6:B2:96:2A:3C:88:0C:99",
            "18:57:EA:15:4E:61:E9:ED:D1:DF:E9:1B:75:8A:1B:A0:52:01:7B:4B"
    };

    /**
     * Cached fingerprint of the running package; it stays null until readAppSignature succeeds, so
     * isValidSignature retries the read on its next call.
     */
    private static String readSha1 = null;

    public static void readAppSignature(Activity context){
        try {
            // read my package info
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            String calculated = "";
            Signature[] signatures = packInfo.signatures;
            // With several signatures each one is reported, but readSha1 ends up holding only the
            // last one's fingerprint.
            for (Signature signature : signatures) {
                String calculatedNow = TextHelper.doFingerprint(signature.toByteArray(), "SHA-1");
                calculated = calculated + "SHA-1:" + calculatedNow + "\n";

                // A Base64 SHA-1 digest of the same certificate bytes; it is only reported as an
                // event and plays no part in the check.
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                calculated = calculated + "hash:" + hash + "\n";

                AnalitycsHelper.trackEvent(context, "Signature", "SHA-1", calculatedNow);
                AnalitycsHelper.trackEvent(context, "Signature", "Hash", hash);

                SignatureHelper.readSha1 = calculatedNow.toLowerCase();

            }
        }
        catch (Exception e) {
            // Any failure here, in the package lookup or the digest, leaves readSha1 as it was, so
            // isValidSignature then returns false.
            e.printStackTrace();
        }
    }

    public static boolean isValidSignature(Activity context){
        if(readSha1 == null){
            readAppSignature(context);
        }
        // One exact match with any listed fingerprint is enough; if readSha1 is still null the
        // loop finds none and the result is false.
        for (int i = 0; i < validSignatures.length; i++) {
            String signature = validSignatures[i].toLowerCase();
            if(readSha1 != null && readSha1.equals(signature)){
                return true;
            }
        }
        return false;
    }

    public static void showFailedDialog(final Activity activity){
        boolean isFree = AppVersion.isFreeVersion(activity);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getResources().getString(R.string.signatureErrorTitle));
        alertDialog.setIcon(R.drawable.ic_launcher);
        String msg = activity.getResources().getString(R.string.signatureErrorMsg);
        // The free build gets its own message text.
        if(isFree){
            msg = activity.getResources().getString(R.string.signatureErrorMsgFree);
        }
        alertDialog.setMessage(msg);
        alertDialog.setButton(activity.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // Tapping outside cannot dismiss the dialog; back cancels it, and both cancelling and the
        // exit button finish the activity.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        alertDialog.show();
    }

}
