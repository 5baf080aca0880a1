/*
 * Assembles hexadecimal node identifier strings from a WatchConfig and a device or watch ID. Each
 * ID is stripped of hyphens, left-padded with a zero to an even length and prefixed with its
 * length as four hex digits. makeWatchNodeId also byte-reverses the hardware version through
 * reverseHexString.
 */
package app.request.result;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import app.model.config.WatchConfig;

/**
 * Builds child node IDs for the device and the watch.
 */
public class NodeIds {
    /**
     * Concatenates spec, productId, vendorIdValue as four hex digits, appHardwareType, the ID length
     * as four hex digits, the padded ID and catalog. A 15-character ID becomes 16 characters,
     * with length 0010.
     */
    public static String buildDeviceNodeId(Context context, WatchConfig config) {
        String strAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String strHardVer = config.appHardwareType;

        if (strAndroidId.length() % 2 != 0) {
            strAndroidId = "0" + strAndroidId;
        }

        strAndroidId = strAndroidId.replace("-", "");

        // A second padding pass restores even length when removing hyphens leaves an odd count.
        // For example, "ab-cde" becomes "abcde" and then "0abcde".
        if (strAndroidId.length() % 2 != 0) {
            strAndroidId = "0" + strAndroidId;
        }

        String strLen = String.format("%04X", strAndroidId.length());
        return config.spec + config.productId + String.format("%04X", config.vendorIdValue) + strHardVer + strLen + strAndroidId + config.catalog;
    }

    public static String makeWatchNodeId(String watchId, String hardwareVersion, WatchConfig config) {
        String nodeId = "";
        try {
            // Missing IDs, a missing hardware version or a null config return an empty string. So
            // does any exception, which is only logged.
            if (watchId == null || watchId.isEmpty() || hardwareVersion == null || hardwareVersion.isEmpty()) {
                return nodeId;
            }

            if (config == null) {
                return nodeId;
            }

            watchId = watchId.replace("-", "").trim();

            if (watchId.length() % 2 != 0) {
                watchId = "0" + watchId;
            }

            String strLen = String.format("%04X", watchId.length());

            // Unlike the device ID, the watch ID segment is preceded by the reversed hardware
            // version and sfwPlatform, with no vendor or product parts.
            nodeId = String.format("%s%s%s%s%s%s", config.spec, reverseHexString(hardwareVersion), config.sfwPlatform, strLen, watchId, config.catalog);
        } catch (Exception e) {
            Log.e("NodeId", "makeWatchNodeId.Exception = " + e.getMessage());
        }

        return nodeId;
    }

    /**
     * Reverses the order of two-character pairs and keeps each pair intact, so "A1B2C3" becomes
     * "C3B2A1". Empty or odd-length input is logged and returns an empty string.
     */
    public static String reverseHexString(String value) {
        String result = "";
        try {
            if (value.isEmpty() || value.length() % 2 != 0) {
                Log.e("NodeId", "reverseHexString.InvalidInput");
                return result;
            }

            for (int i = value.length() - 2; i >= 0; i -= 2) {
                result += value.substring(i, i + 2);
            }
        } catch (Exception e) {
            Log.e("NodeId", "reverseHexString.Exception = " + e.getMessage());
        }

        return result;
    }
}
