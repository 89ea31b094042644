/*
 * Collects static helpers for random values, file name cleanup and uniqueness, hex digests, number
 * and duration formatting, timestamps and bold text spans. No method keeps state between calls;
 * each builds its Random, formatter or SimpleDateFormat fresh. The file name helpers share
 * INVALID_FILENAME_CHARS, and uniqueName works against a caller-supplied list of names already
 * taken.
 */
package app.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public abstract class AppUtils {

    /**
     * Both bounds are inclusive: randomInt(3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5;
     * max must be at least min or nextInt throws.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    static public String collapseDoubleSpaces(String text) {
        String text2 = text;
        if (text2 != null) {
            // One pass over non-overlapping pairs, so a run of four spaces becomes two and a run
            // of three also becomes two, not one.
            text2 = text2.replace("  ", " ");
        }
        return text2;
    }

    static public String removeExtension(String name) {
        String name2 = name;
        if (name2 != null) {
            // Only the last dot counts: "a.tar.gz" gives "a.tar"; a name with no dot comes back
            // unchanged and is still logged.
            int index = name2.lastIndexOf(".");
            if (index != -1)
                name2 = name2.substring(0, index);
        }

        Log.i("removeExtension", "name: " + name2);
        return name2;
    }

    /**
     * Removes every occurrence of each listed entry, so "a.b/c" becomes "abc"; text must not be
     * null.
     */
    static public String stripInvalidChars(String text) {
        String text2 = text;
        for (int i = 0; i < INVALID_FILENAME_CHARS.length; i++) {
            text2 = text2.replace(INVALID_FILENAME_CHARS[i], "");
        }
        return text2;
    }

    /**
     * Shared by stripInvalidChars and indexOfInvalidChar; it includes "." and ",", so stripping
     * also removes the dot before an extension.
     */
    public static final String[] INVALID_FILENAME_CHARS = new String[]{
            "|", "\\", "?", "*", "<", ">", "\"", ":", ";", "/", "+", "'", "[", "]", "=", ".", ","
    };

    public static String replaceNewlinesWithSpace(String text) {
        String text2 = text;
        if (text2 != null) {
            text2 = text2.replace("\n", " ");
        }
        return text2;
    }

    public static String appendExtension(String text, String ext) {
        String text2 = text;
        if (ext != null && !ext.equals("")) {
            // Appends only when the text has no dot at all: ("song", "mp3") gives "song.mp3", but
            // ("v1.2 song", "mp3") stays unchanged; text must be non-null when ext is non-empty.
            if (text2.lastIndexOf(".") == -1) {
                text2 = text2 + "." + ext;
            }
        }
        return text2;
    }

    public static String digestHex(byte[] data, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(data);
        byte[] digestedBytes = md.digest();
        String out = "";
        for (int i = 0; i < digestedBytes.length; i++) {
            if (i != 0)
                out = out + ":";
            // Masking with 0xff turns negative bytes into 0..255, and a single hex digit gets a
            // leading zero, so the bytes 0x0A and 0xFF give "0a:ff".
            int b = digestedBytes[i] & 0xff;
            String str = Integer.toHexString(b);
            if (str.length() == 1)
                out = out + "0";
            out = out + str;
        }
        return out;
    }

    public static int indexOfInvalidChar(String text) {
        int index = -1;
        for (int i = 0; i < INVALID_FILENAME_CHARS.length; i++) {
            // Entries are checked in list order and the loop stops at the first one present, so
            // the index belongs to that entry, not to the earliest bad character: "a.b|c" returns
            // 3 because "|" is listed before ".".
            index = text.indexOf(INVALID_FILENAME_CHARS[i]);
            if (index > -1)
                break;
        }
        return index;
    }

    public static String formatOneDecimal(float number) {
        // The separator is forced to '.' whatever the locale: 3.14 gives "3.1", and 2.0 gives "2"
        // because "#" drops a zero fraction.
        DecimalFormat df = new DecimalFormat("#.#");
        DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
        decimalSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(decimalSymbols);
        return df.format(number);
    }

    public static String formatTwoDecimalsOptional(float number) {
        // No separator override here, so the output follows the default locale's symbols; trailing
        // zeros are dropped, so 1.50 prints as 1.5.
        DecimalFormat df = new DecimalFormat("##.##");
        return df.format(number);
    }

    public static String getExtension(String str) {
        String ext = null;
        if (str != null) {
            try {
                int dot = str.lastIndexOf(".");
                // With no dot, lastIndexOf returns -1 and substring(0) returns the whole string,
                // so "README" yields "README".
                ext = str.substring(dot + 1, str.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ext;
    }

    public static String formatTwoDecimals(float number) {
        DecimalFormat df = new DecimalFormat("#.##");
        // A minimum of two fraction digits pads the result: 1.5 gives "1.50", with '.' forced as
        // the separator below.
        df.setMinimumFractionDigits(2);
        DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
        decimalSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(decimalSymbols);
        return df.format(number);
    }

    static public String uniqueName(String text, ArrayList alredyExist) {

        String text2 = text;
        // A null or empty name falls back to a millisecond timestamp without checking the list.
        if (TextUtils.isEmpty(text2)) {
            String currentDateandTime = AppUtils.currentTimestampMillis();
            return currentDateandTime;
        }

        String name = text2;

        //check if the name already ends with a counter like "(001)"
        if (name.length() >= 6) {
            if (name.endsWith(")")) {
                int len = name.length();
                String lastPart = name.substring(0, len - 5);
                String digit = String.valueOf(name.charAt(len - 5));
                // Trace "song(007)": length 9, char 4 is "(", chars 5 to 7 are "007" and all
                // digits, so the base becomes "song" and counting starts at 8, proposing
                // "song(008)".
                if ("(".equals(digit) && TextUtils.isDigitsOnly(name.substring(len - 4, len - 1))) {
                    String currentNum = name.substring(len - 4, len - 1);
                    name = lastPart;

                    int append = Integer.parseInt(currentNum) + 1;
                    String formatted = String.format(Locale.US, "%03d", append);
                    String proposed = name + "(" + formatted + ")";
                    //count up until the name is free or the counter reaches 999
                    while (alredyExist.contains(proposed) && append < 999) {
                        append++;
                        formatted = String.format(Locale.US, "%03d", append);
                        proposed = name + "(" + formatted + ")";
                    }
                    return proposed;
                }

            }
        }

        String endPart = "(" + String.format(Locale.US, "%03d", 1) + ")";
        String proposed = name + endPart;

        //if the name with "(001)" is taken, continue counting from it
        if (alredyExist.contains(proposed)) {
            // Recursing on "name(001)" hands the taken name to the counter branch above, which
            // tries (002) onward.
            return uniqueName(proposed, alredyExist);
        }
        return proposed;

    }

    public static String timestampHHmmssSSS() {
        // Uses the default locale and time zone, as do the other timestamp helpers; nine digits
        // and no date part.
        String currentDateandTime = new SimpleDateFormat("HHmmssSSS").format(new Date());
        return currentDateandTime;
    }


    public static String formatIntegerNoGrouping(int number) {
        Locale loc = Locale.ENGLISH;
        NumberFormat formatter = NumberFormat.getInstance(loc);
        // Grouping is off and English digits are used, so 1234567 gives "1234567".
        formatter.setGroupingUsed(false);
        String returnFormattedString = formatter.format(number);

        return returnFormattedString;
    }

    public static String timestampForFile() {
        // The time comes before the date here, unlike timestampDayFirst; LogSender uses it to name
        // log files and to prefix log lines.
        String currentDateandTime = new SimpleDateFormat("HHmmssddMMyyyy").format(new Date());
        return currentDateandTime;
    }


    public static String roundToString(float value) {
        // Math.round rounds halves up: 2.5f gives 3 and -2.5f gives -2.
        int rounded = Math.round(value);
        return formatIntNoDecimals(rounded);
    }

    public static String formatIntNoDecimals(int number) {
        // The pattern has no grouping separator, so 12345 prints as "12345".
        DecimalFormat df = new DecimalFormat("####");
        return df.format(number);
    }

    public static String formatDuration(int duration) {
        // Trace 3723456: remainder 456, 3723 seconds mod 60 is 3, 62 minutes mod 60 is 2, and 1
        // hour, giving "01:02:03.456"; hours wrap at 24.
        int centiSec = duration % 1000;
        int seconds = (duration / 1000) % 60;
        int minutes = (duration / (1000 * 60)) % 60;
        int hours = (duration / (1000 * 60 * 60)) % 24;
        String centis = "" + centiSec;
        while (centis.length() < 3)
            centis = "0" + centis;
        String secs = "" + seconds;
        while (secs.length() < 2)
            secs = "0" + secs;
        String mins = "" + minutes;
        while (mins.length() < 2)
            mins = "0" + mins;
        String hrs = "" + hours;
        while (hrs.length() < 2)
            hrs = "0" + hrs;
        return hrs + ":" + mins + ":" + secs + "." + centis;
    }

    public static String formatSeconds(float seconds) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setMinimumFractionDigits(2);
        DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
        decimalSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(decimalSymbols);

        String toFormat = df.format(seconds);
        return toFormat + "s";
    }

    static public String formatMillisAsSeconds(int millis) {
        // 1500 becomes 1.5f, which formatSeconds turns into "1.50s".
        float seconds = (float) millis / (float) 1000;
        return formatSeconds(seconds);
    }

    public static String zeroPad4(int val) {
        String text = "";

        // Pads to four digits: 7 gives "0007" and 42 gives "0042"; values of 1000 or more pass
        // through as they are, and any negative value gives "0000".
        if (val >= 1000) {
            text = "" + val;
        } else if (val >= 100) {
            text = "0" + val;
        } else if (val >= 10) {
            text = "00" + val;
        } else if (val >= 0) {
            text = "000" + val;
        } else
            text = "0000";
        return text;
    }

    public static String timestampWithMillis() {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        return timeStamp;
    }

    public static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        String randomUUIDString1 = uuid.toString();
        // Dropping the four dashes leaves 32 hex characters.
        randomUUIDString1 = randomUUIDString1.replace("-", "");
        return randomUUIDString1;
    }

    public static boolean isNullOrEmpty(String text) {
        if (text == null)
            return true;
        return text.length() == 0;
    }


    public static SpannableString styleBoldSuffix(String first, String second) {
        String total = first + " " + second;
        SpannableString target = new SpannableString(total);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        // The bold span starts at first.length(), so it also covers the joining space before
        // second.
        target.setSpan(bold, first.length(), target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return target;
    }

    public static String timestampSeconds() {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return timeStamp;
    }

    public static String currentTimestampMillis() {
        String currentDateandTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        return currentDateandTime;
    }

    public static String timestampDayFirst() {
        String currentDateandTime = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
        return currentDateandTime;
    }

    public static String newPhotoFileName() {
        String newFileName = "examplephoto";
        newFileName += new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
        newFileName += ".jpg";
        return newFileName;
    }


    /**
     * Copies in argument order and keeps duplicates and null elements found inside the arrays.
     */
    static public String[] concatArrays(String[]... arrays) {
        List list = new ArrayList();
        for (String[] sa : arrays) {
            for (String s : sa) {
                list.add(s);
            }
        }
        return (String[]) list.toArray(new String[0]);
    }

}
