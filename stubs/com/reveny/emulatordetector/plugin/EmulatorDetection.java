/*
 * Stand-in for reveny's EmulatorDetection (a native library): isDetected checks the android.os.Build
 * fields for emulator markers; getResult lists each hit as "- Detected <field> (<marker>)", one a line.
 */
package com.reveny.emulatordetector.plugin;

import android.os.Build;

import java.util.Locale;

public class EmulatorDetection {
    private static final String[] MARKERS = {"generic", "emulator", "sdk", "goldfish", "ranchu", "vbox",
            "genymotion", "robolectric"};
    private String result = "";

    public boolean isDetected() {
        StringBuilder sb = new StringBuilder();
        check(sb, "Fingerprint", Build.FINGERPRINT);
        check(sb, "Model", Build.MODEL);
        check(sb, "Manufacturer", Build.MANUFACTURER);
        check(sb, "Brand", Build.BRAND);
        check(sb, "Device", Build.DEVICE);
        check(sb, "Hardware", Build.HARDWARE);
        check(sb, "Product", Build.PRODUCT);
        result = sb.toString();
        return !result.isEmpty();
    }

    public String getResult() {
        return result;
    }

    private static void check(StringBuilder sb, String field, String value) {
        if (value == null) {
            return;
        }
        String v = value.toLowerCase(Locale.ROOT);
        for (String marker : MARKERS) {
            if (v.contains(marker)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append("- Detected ").append(field).append(" (").append(marker).append(')');
                return;
            }
        }
    }
}
