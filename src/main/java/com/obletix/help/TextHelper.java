/*
 * Static text helpers: shared string constants, file name and extension parsing, padded number and
 * duration formatting, clock timestamps, random strings and numbers, hex digests and partly bold
 * spans. Methods are static and keep no state between calls, so they can be called in any order.
 * Several formatters build a fresh DecimalFormat and force '.' as the decimal separator, so their
 * output does not follow the device locale; getDecimalString and getStringWithoutColon keep the
 * default symbols. Timestamps use SimpleDateFormat's default time zone and locale.
 */
package com.obletix.help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TextHelper {

    public static final String space = " ";
    public static final String empty = "";
    public static final String vejicaS = ",";
    public static final String spaceS = " ";
    public static final String mp3S = "mp3";
    public static final String flvS = "flv";
    public static final String colon = ",";
    public static final String kbpsS = "kb/s";
    public static final String dvopicjeS = ":";
    public static final String fpsS = "fps";
    public static final String aacS = "aac";
    public static final String x_S = "x";
    public static final String rotateS = "rotate";
    public static final String VideoS = "Video:";
    public static final String AudioS = "Audio:";
    public static final String Stream = "Stream";

    public static final String String_pika = ".";
    public static final String String_mpg = "mpg";
    public static final String String_avi = "avi";
    public static final String String_mp4 = "mp4";
    public static final String String_3gp = "3gp";
    public static final String String_mpeg = "mpeg";
    public static final String String_wmv = "wmv";
    public static final String String_webm = "webm";
    public static final String String_mkv = "mkv";

    public static final String String_slash = "/";
    public static final String String_empty = "";
    public static final String String_3pike = "...";
    public static final String String_hash = "#";

    public static final String String_gif = "gif";
    public static final String String_jpeg = "jpeg";
    public static final String String_jpg = "jpg";
    public static final String String_png = "png";
    public static final String String_image = "image";
    public static final String String_video = "video";

    public static final String String_double_space = "  ";

    public static final String String_colon = ",";

    public static final String String_space = " ";
    public static final String String_newLine = "\n";

    /**
     * Returns null when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context){
        try {
            String packageName = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }


    /**
     * Drops one leading '0' when there are at least two chars and the second is not '.': "05"
     * gives "5", "007" gives "07", and "0.5" and "0" stay as they are. The argument must not be
     * null.
     */
    public static String ostraniPrvoNulo(String obNePravilniStringTekaj) {

        String pravilniStringTekaj = obNePravilniStringTekaj;

        if (pravilniStringTekaj.length() >= 2) {
            if (pravilniStringTekaj.charAt(0) == '0') {
                char tocka =  '.';
                if (pravilniStringTekaj.charAt(1) != tocka) {
                    pravilniStringTekaj = pravilniStringTekaj.substring(1);
                }

            }
        }

        return pravilniStringTekaj;
    }

    // Converts exponential notation to plain decimal notation for moderate magnitudes
    public static String getDecimalniFormat(double expoNencialnoVrednost) {
        // Double.toString uses E notation only for sizes below 0.001 or from 10^7 up, so text
        // without "E" is already plain.
        String obNePravilniNajHitrejsi = expoNencialnoVrednost + "";

        if (!obNePravilniNajHitrejsi.contains("E")) {
            return obNePravilniNajHitrejsi;
        }


        // Only sizes between 10^-6 and 10^9 are rewritten, to at most six fraction digits: 1.5E7
        // gives "15000000" and 2.5E-4 gives "0.00025", while 1.0E10 and 1.0E-8 keep the E form.
        if (expoNencialnoVrednost > 0.000001 && expoNencialnoVrednost < 1000000000) {
            NumberFormat formatter = new DecimalFormat("#.######");
            DecimalFormatSymbols symb = new DecimalFormatSymbols();
            symb.setDecimalSeparator('.');
            ((DecimalFormat) formatter).setDecimalFormatSymbols(symb);
            String output = formatter.format(expoNencialnoVrednost);
            return output;
        }

        if (expoNencialnoVrednost < -0.000001 && expoNencialnoVrednost > -1000000000) {
            NumberFormat formatter = new DecimalFormat("#.######");
            DecimalFormatSymbols symb = new DecimalFormatSymbols();
            symb.setDecimalSeparator('.');
            ((DecimalFormat) formatter).setDecimalFormatSymbols(symb);
            String output = formatter.format(expoNencialnoVrednost);
            return output;
        }

        return obNePravilniNajHitrejsi;
    }

    /**
     * Returns the text between the last '/' and the last '.': "/a/clip.mp4" gives "clip". With no
     * dot, or a dot only at index 0, it returns everything after the last slash; a dot with no
     * slash gives "". The last dot must follow the last slash, or substring throws.
     */
    public static String parseNameFromPath(String path) {

        int indexOfComma = path.lastIndexOf(String_pika);
        int indexOfSlesh = path.lastIndexOf(String_slash);
        String name = "";

        if(indexOfComma > 0){
            if(indexOfSlesh >= 0){
                name = path.substring(indexOfSlesh + 1, indexOfComma);
            }
        }else{
            name = path.substring(indexOfSlesh + 1);
        }

        return name;
    }

    /**
     * Cuts at the last dot: "a.tar.gz" gives "a.tar" and ".nomedia" gives ""; null passes through.
     */
    public static String removeExtension(String s) {

        String filename = s;

        if (filename != null) {
            // Remove the extension.
            int extensionIndex = filename.lastIndexOf(".");
            if (extensionIndex != -1) {
                filename = filename.substring(0, extensionIndex);
            }
        }
        Log.i("removeExtension", "name: " + filename);
        return filename;
    }
    /**
     * Gives the text after the last dot, "" for a trailing dot, and null for a null or dotless
     * path.
     */
    public static String getExtension(String path) {

        String ext = null;
        if (path != null) {
            int dot = path.lastIndexOf(".");
            if (dot != -1 && path.length() > dot) {
                ext = path.substring(dot + 1, path.length());
            }

        }

        Log.i("getExtension", "extension: " + ext);
        return ext;
    }

    /**
     * Adds the extension only when the name has no dot at all: ("clip", "mp4") gives "clip.mp4",
     * but "my.clip" is left as is.
     */
    public static String checkAndFixFilename(String filename, String extension) {
        if(extension == null || extension.equals(TextHelper.empty)) {
            return filename;
        }
        int dot = filename.lastIndexOf(".");
        if(dot == -1) {
            filename = filename + "." + extension;
        }
        return filename;
    }



    /**
     * Keeps maxLenght - 1 chars plus "...", so the result is maxLenght + 2 long: ("abcdefgh", 5)
     * gives "abcd...". A limit of 0 on a non-empty string makes substring throw.
     */
    public static String getStringMaxLenght(String s, int maxLenght ) {

        if(s.length() > maxLenght) {
            String stringPart = s.substring(0, maxLenght -1);
            stringPart = stringPart + TextHelper.String_3pike;
            return stringPart;
        }


        return s;
    }

    // yyyyMMddHHmmssSSS   --- Milis

    public static String getTimeStamp() {

        // Fixed-width fields from year down to milliseconds make these strings sort in time order
        // as plain text; makeSortableTimeStampMilis builds the same format.
        String format = "yyyyMMddHHmmssSSS";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static String getSimpleTimeStamp() {

        // Hour comes first and year last, so this form does not sort by time; at second
        // resolution, two calls within one second match.
        String format = "HHmmssddMMyyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static String makeSortableTimeStampMilis() {
        String format = "yyyyMMddHHmmssSSS";
        SimpleDateFormat sdf2 = new SimpleDateFormat(format);
        return sdf2.format(new Date());
    }

    public static String makeTimeStamp() {
        String format = "ddMMyyyyHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String timeStamp = sdf.format(new Date());
        return timeStamp;
    }
    public static String getShortTimeStamp() {

        String format = "HHmmssSSS";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    /**
     * Left-pads to four digits: 7 gives "0007", 42 gives "0042", 12345 stays "12345", and any
     * negative gives "0000".
     */
    public static String getMultiDigitNumber(int x) {
        if(x >= 1000) {
            return x + String_empty;
        }
        if(x >= 100) {
            return "0" + x;
        }
        if(x >= 10) {
            return "00" + x;
        }
        if(x >= 0) {
            return "000" + x;
        }

        return "0000";
    }

    /**
     * Each char is picked by Math.random() * 62 cast to an index from 0 to 61; a stLen of 0 or
     * less gives "".
     */
    public static String RandomAlphaNumericString(int stLen)
    {
        String st = "";
        String cs = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < stLen; i++)
        {
            cs = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            String randomCharacter = String.valueOf(cs.charAt((int)(Math.random() * cs.length())));
            st = st + randomCharacter;
        }
        return st;
    }

    /**
     * Example (1, 6): nextInt(6) gives 0 to 5, and adding 1 gives 1 to 6. If max is below min,
     * nextInt gets a bound under 1 and throws IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    // Formats a duration in milliseconds as HH:mm:ss.SSS
    public static String getTimeAsStringForFFMPEG(int timeMillis) {
        // Example: 3723456 ms gives 456 ms, 3 s, 2 min and 1 h, so "01:02:03.456". Hours wrap
        // modulo 24, so 25 hours shows as "01".
        int millis = timeMillis % 1000;
        int seconds = timeMillis / 1000 % 60;
        int minutes = timeMillis / 60000 % 60;
        int hours = timeMillis / 3600000 % 24;

        String millisS = millis + TextHelper.String_empty;
        while (millisS.length() < 3) {
            millisS = "0" + millisS;
        }

        String secondsS = seconds + TextHelper.String_empty;
        while (secondsS.length() < 2) {
            secondsS = "0" + secondsS;
        }

        String minutesS = minutes + TextHelper.String_empty;
        while (minutesS.length() < 2) {
            minutesS = "0" + minutesS;
        }

        String hoursS = hours + TextHelper.String_empty;
        while (hoursS.length() < 2) {
            hoursS = "0" + hoursS;
        }

        String resultString = hoursS + ":" + minutesS + ":" + secondsS + "." + millisS;

        return resultString;
    }

    /**
     * Convert seconds to a string representation of minutes:seconds
     *
     * @param seconds Seconds to convert
     * @return minutes:seconds
     */
    public static String getTimeAsStringForUnclock(int seconds) {
        // Minutes are not capped: 125 gives "02:05" and 3725 gives "62:05".
        int mins = seconds / 60;
        seconds = seconds % 60;

        String timeString = String.valueOf(seconds);
        while (timeString.length() < 2) {
            timeString = "0" + timeString;
        }

        String minutesS = String.valueOf(mins);
        while (minutesS.length() < 2) {
            minutesS = "0" + minutesS;
        }

        return minutesS + ":" + timeString;
    }

    public static String getTimeAsStringForUI(int millis){
        // Float division keeps the fraction: 1500 ms becomes 1.5, which the float overload formats
        // as "1.50s".
        return getTimeAsStringForUI(millis/1000f);
    }

    public static String getTimeAsStringForUI(float second){
        String formatted;
        DecimalFormat df = new DecimalFormat("#.##");
        // The pattern sets a maximum of two fraction digits and this line sets a minimum of two,
        // so 2.0 gives "2.00s".
        df.setMinimumFractionDigits(2);

        DecimalFormatSymbols symbols =  new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        formatted = df.format(second) + "s";
        return formatted;
    }

    /**
     * One left-to-right pass without rescanning shortens runs of spaces but does not collapse
     * them: three or four spaces both become two.
     */
    public static String removeDoubleSpaces(String inputString) {
        if(inputString == null) {
            return null;
        }

        String oldStrings = String_double_space;
        String replacementStrings = String_space;

        return inputString.replace(oldStrings, replacementStrings);
    }
    /**
     * Only "\n" is replaced, so "\r\n" leaves the "\r" before the space.
     */
    public static String replaceNewLineWithSpace(String inputString) {
        if(inputString != null) {
            String oldStrings = String_newLine;
            String replacementStrings = String_space;
            inputString = inputString.replace(oldStrings, replacementStrings);
        }
        return inputString;
    }



    /**
     * "." and "," are included, so the helpers below treat an extension dot as reserved.
     */
    public static final String[] reservedFilenanameChars = {"|","\\","?","*","<",">","\"",":",";","/","+","'","[","]","=",".", ","};

    /**
     * Returns the index of the first entry found in array order, not the earliest position in the
     * name: "a:b|c" gives 3 for '|', not 1 for ':'. Returns -1 if none occurs.
     */
    public static int findReservedFilenameChars(String filename) {
        int index = -1;
        for(int i = 0; i < reservedFilenanameChars.length; i++) {
            index = filename.indexOf(reservedFilenanameChars[i]);
            if(index > -1) {
                break;
            }
        }
        return index;
    }

    /**
     * Strips every reserved char, dots included: "my clip.mp4" becomes "my clipmp4", so pass names
     * without their extension.
     */
    public static String removeReservedFilenameChars(String filename) {

        String filenameFixed = filename;
        for(int i = 0; i < reservedFilenanameChars.length; i++) {
            String sToReplace = reservedFilenanameChars[i];
            filenameFixed = filenameFixed.replace(sToReplace, "");
        }

        return filenameFixed;
    }

    public static String getStringWithoutColon(float value) {
        // Math.round(float) returns an int, so the int overload runs: 2.5f gives "3" and -2.5f
        // gives "-2".
        return getStringWithoutColon(Math.round(value));
    }

    public static String getStringWithoutColon(int value) {

        String format = "####";
        DecimalFormat decimalFormat = new DecimalFormat(format);

        return decimalFormat.format(value);
    }

    public static String getDecimalString(float value) {

        // Allows up to two fraction digits with the default locale's separator: 3.14159f gives
        // "3.14" where that separator is a dot.
        String format = "##.##";
        DecimalFormat df = new DecimalFormat(format);

        return df.format(value);
    }

    /**
     * Digests the bytes with the named algorithm and joins each result byte as two lowercase hex
     * digits separated by ':', e.g. 0x0A, 0xFF give "0a:ff"; a 20-byte SHA-1 digest gives 59
     * chars. An unknown algorithm name makes getInstance throw to the caller.
     */
    public static String doFingerprint(byte[] unknown, String algo)
            throws Exception {
        MessageDigest sha1=MessageDigest.getInstance(algo);

        sha1.update(unknown);

        byte[] result=sha1.digest();
        String fprint="";

        for (int i=0;i<result.length;i++){
            if (i!=0) {
                fprint+=(":");
            }
            // Masking with 0xFF maps the signed byte to 0 to 255, so -1 prints as "ff", not as a
            // sign-extended value.
            String thisOne=Integer.toHexString((int)result[i] & 0xFF);

            if (thisOne.length()==1) {
                fprint+="0";
            }
            fprint+=thisOne;
        }

        return(fprint);
    }

    /**
     * Builds a fixed prefix, a day-first timestamp to the second, then ".jpg"; calls within one
     * second give the same name.
     */
    public static String makeTimeStampFileName() {
        String format = "ddMMyyyyHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String timeStamp = sdf.format(new Date());
        String imageFilename = "zombomeme" + timeStamp;
        imageFilename = imageFilename + ".jpg";
        return imageFilename;
    }

    public static String getFileExtentsion(String gifPath) {
        String extension = null;
        if(gifPath == null) {
            return null;
        }

        try {
            // With no dot, lastIndexOf gives -1, so substring starts at 0 and the whole path is
            // returned ("clip" gives "clip"); getExtension returns null in that case.
            extension = gifPath.substring(gifPath.lastIndexOf(".") + 1, gifPath.length());

        }catch (Exception e) {
            e.printStackTrace();
        }
        return extension;

    }

    public static String getSimpleIntegerString(int value) {

        // English locale without grouping gives plain digits: 1234567 gives "1234567".
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setGroupingUsed(false);
        String formated = nf.format(value);

        return formated;
    }

    /**
     * Allows at most one fraction digit with a '.' separator: 3.14f gives "3.1" and 2.0f gives
     * "2".
     */
    public static String get2DecimaOnePlaceString(float value) {

        String format = "#.#";
        NumberFormat nf = new DecimalFormat(format);

        DecimalFormatSymbols symbols =  new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        ((DecimalFormat) nf).setDecimalFormatSymbols(symbols);

        String formated = nf.format(value);

        return formated;
    }


    public static SpannableString makePartlyBoldText(String plainText, String boldText) {
        String text = plainText + " " + boldText;
        SpannableString spannableString = new SpannableString(text);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The span starts at plainText.length(), so it covers the joining space and boldText:
        // ("Size", "12 MB") gives "Size 12 MB" with chars 4 to 9 bold. EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge plain.
        spannableString.setSpan(boldSpan, plainText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
