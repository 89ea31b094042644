/*
 * Keeps one process-wide flag for whether the device CPU is supported, stored through
 * setIsProcesorSupported and read through isProcesorSupported. isArmProcesorOLD can detect ARM by
 * scanning the device ABI names, but only while the flag is null; because the flag starts as true,
 * a scan happens only after null has been set.
 */
package com.obletix.videogifmeme;

import android.os.Build;
import android.util.Log;

public class CommonStuff {
    private static final String LOG_TAG = "CommonStuff";
    private static final String string_arm = "arm";

    /**
     * Boxed so that null can mean "not detected yet"; it starts as true.
     */
    private static Boolean isProcesorSupported = true;

    /**
     * Caches its answer in the shared flag, so later calls return it without scanning again; a
     * device counts as supported when any ABI name contains "arm" or "ARM".
     */
    public static Boolean isArmProcesorOLD() {
        if (isProcesorSupported == null) {
            isProcesorSupported = false;

            String stringArm1 = string_arm;
            String stringArm2 = stringArm1.toUpperCase();

            // From API 21 the ordered SUPPORTED_ABIS list is available; older versions only expose
            // CPU_ABI and CPU_ABI2.
            if (Build.VERSION.SDK_INT >= 21) {
                String[] cpuAbiTemp;
                cpuAbiTemp = Build.SUPPORTED_ABIS;

                for (int i = 0; i < cpuAbiTemp.length; i++) {

                    try {
                        String cpuAbi = cpuAbiTemp[i];

                        Log.i(LOG_TAG, "cpuAbiTemp[" + i + "]:" + cpuAbi);
                        // contains is case-sensitive, so both spellings are checked; "arm64-v8a"
                        // matches while "x86_64" does not, and the loop stops at the first match.
                        if (cpuAbi.contains(stringArm1)) {
                            isProcesorSupported = true;
                        } else if (cpuAbi.contains(stringArm2)) {
                            isProcesorSupported = true;
                        }

                        if (isProcesorSupported) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // Each older ABI field has its own try block, so a failure reading the first one
                // still lets the second be checked.
                try {
                    //noinspection deprecation
                    String cpuAbi = Build.CPU_ABI;
                    if (cpuAbi.contains(stringArm1)) {
                        isProcesorSupported = true;
                    } else if (cpuAbi.contains(stringArm2)) {
                        isProcesorSupported = true;
                    }
                    Log.i(LOG_TAG, "cpuAbi01: " + cpuAbi);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    //noinspection deprecation
                    String cpuAbi2 = Build.CPU_ABI2;
                    if (cpuAbi2.contains(stringArm1)) {
                        isProcesorSupported = true;
                    } else if (cpuAbi2.contains(stringArm2)) {
                        isProcesorSupported = true;
                    }
                    Log.i(LOG_TAG, "cpuAbi02: " + cpuAbi2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isProcesorSupported;
    }

    public static Boolean isProcesorSupported() {
        return isProcesorSupported;
    }

    /**
     * Replaces any cached detection result; passing null makes the next isArmProcesorOLD call scan
     * again.
     */
    public static void setIsProcesorSupported(Boolean isProcesorSupported) {
        Log.i(LOG_TAG, "setIsProcesorSupported: " + isProcesorSupported);
        CommonStuff.isProcesorSupported = isProcesorSupported;
    }

}
