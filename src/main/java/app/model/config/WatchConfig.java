/*
 * Holds the app's watch configuration, kept as an encrypted raw resource named config and
 * decrypted with a key derived from the app's signing certificate. readConfigFile reads the
 * resource as UTF-8 text and hands it to decryptConfig, whose key text comes from
 * getSignatureFingerprint. loadWatchFeatures parses the decrypted JSON, picks the WatchModels
 * entry whose hex ModelId matches the requested model, clears the per-model fields with
 * resetWatchFeatures and then refills them from that entry. The shared static instance defaults is
 * where WatchPrefs looks up fallback values for the user's settings.
 */
package app.model.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchConfig implements Cloneable {
    /**
     * Shared instance that WatchPrefs reads for its fallbacks; as created its per-model ints are
     * 0, its feature flags false and its strings null, and they change only when code fills this
     * instance.
     */
    public static final WatchConfig defaults = new WatchConfig();
    /** Shows the debug step texts of the progress screens; off in this build. */
    public static final boolean DEBUG_MODE = false;
    /** Root key of the terms JSON, as TermsAndConditionsJSON.value. */
    public String termsKey = "value";
    // Per-model settings, written by loadWatchFeatures.
    public String layout;
    public boolean gridLayout;
    public int brightnessValue;
    public int brightnessMax;
    public int brightnessMin;
    public int dndStartHour;
    public int dndStartMinute;
    public int dndEndHour;
    public int dndEndMinute;
    public int dailyGoalValue;
    public int dailyGoalMax;
    public int dailyGoalMin;
    public String offlineUserGuideUrl;
    public String onlineFaqsUrl;
    public String offlineFaqsUrl;
    public int calendarIgnoreTimeRange;
    // Global settings, written by MainService.onCreate. The config key is named where it differs
    // from the field name.
    public String vendorId;
    public short vendorIdValue;
    public String brand;
    // ModelId, ImagePrefix and WatchHwPlatform of each model in WatchModels
    public short[] sensorIds;
    public String[] alarmTimes;
    public String[] hwPlatforms;
    public boolean watchImageHomeScreen;
    // WatchSfwPlatform
    public String sfwPlatform;
    // OfflineTermsAndConditionsURL
    public String offlineTermsUrl;
    public String legalDocsVersion;
    public String legalDocsDate;
    public String googleClientId;
    public String spec;
    // ApplicationHardwareType
    public String appHardwareType;
    public String watchHardwareType;
    public String catalog;
    public String productId;
    public String databaseKey;
    // HpUserAgentHeader: the name of the header that carries the user agent
    public String userAgentHeader;
    public String normalPrimaryServiceUuid;
    public String normalTxRxCharacteristicUuid;
    public String normalPairKeyCharacteristicUuid;
    public String dfuBlePrimaryServiceUuid;
    public String dfuMcuPrimaryServiceUuid;
    public String dfuMcuTxRxCharacteristicUuid;
    // ClientCharacteristicConfigDescriptorUUID
    public String clientCharacteristicConfigUuid;
    // AnsServerServiceUUID, the notification GATT server's service
    public String storageKey;
    public int dfuBatteryMinRequiredLevel;
    public String dfuExternalStorageDirectory;
    // DfuBleImageExtension
    public List<String> dfuBleImageExtensions;
    public String dfuMcuImageExtension;
    // BrandURL
    public String brandUrl;
    public int batteryLevelToNotify;
    public String supportInfoOfflineUrl;
    // BleScanningSpecificDeviceList
    public ArrayList<String> bleScanningDeviceList;
    // PinDialogWorkaroundManufactureList / PinDialogWorkaroundDeviceList
    public ArrayList<String> pinWorkaroundManufacturers;
    public ArrayList<String> pinWorkaroundDevices;
    public String mcuBaseVersion;
    public String radioBaseVersion;
    // FirmwareFilePath, and its l1, l2 and t2 forms
    public ArrayList<String> firmwareFilePaths;
    public String mcuVersion;
    public String radioVersion;
    public ArrayList<String> l1FirmwareFilePaths;
    public String l1McuVersion;
    public String l1RadioVersion;
    public ArrayList<String> l2FirmwareFilePaths;
    public String l2McuVersion;
    public String l2RadioVersion;
    public ArrayList<String> t2FirmwareFilePaths;
    public String t2McuVersion;
    public String t2RadioVersion;
    public boolean calendarFeatureEnabled = false;
    public boolean worldClockEnabled = false;
    public boolean preferenceFeatureEnabled = false;
    public boolean favoriteContactEnabled = false;
    public boolean dndEnabled = false;
    public int clockFormat = 0;
    public boolean activityTrackingEnabled = false;
    public ArrayList<String> homeScreenFeatures = new ArrayList<>();
    public ArrayList<Integer> preferenceFeatureIds = new ArrayList<>();

    // Formats bytes as upper-case hex pairs separated by ':'
    public final String bytesToHex(byte[] bytes) {
        // Integer.toHexString sign-extends negative bytes, so (byte) 0xAB becomes "ffffffab" and
        // only the last two digits are kept, while a single digit such as "a" is padded to "0a";
        // {0x0A, 0xAB} yields "0A:AB".
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) {
                hex = "0" + hex;
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            builder.append(hex.toUpperCase());
            // The separator goes only between pairs, so the output has no trailing colon and an
            // empty array gives "".
            if (i < bytes.length - 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    /**
     * Big-endian: bytes[0] is the high byte and bytes[1] is masked with 0xff so its sign bits do
     * not spread into the high byte; {0x12, 0x34} gives 4660 and {0x80, 0x01} gives -32767. Fewer
     * than two bytes throws ArrayIndexOutOfBoundsException, and bytes past the second are ignored.
     */
    public final short bytesToShort(byte[] bytes) {
        int low = bytes[1] & 0xff;
        return (short) (bytes[0] << 8 | low);
    }

    /**
     * Returns the decrypted config text, or null when the resource is absent, empty or cannot be
     * decrypted, so callers need only one null check.
     */
    public final String readConfigFile(Context context) {
        Context applicationContext = context.getApplicationContext();
        int identifier = applicationContext.getResources()
                .getIdentifier("config", "raw", applicationContext.getPackageName());
        // getIdentifier returns 0 when the package has no raw resource with that name.
        if (identifier == 0) {
            return null;
        }
        InputStream stream = applicationContext.getResources().openRawResource(identifier);
        String content;
        if (stream == null) {
            Log.e("GlobalConfig", "getFileContent, content is null ");
            content = null;
        } else {
            Writer writer = new StringWriter();
            // Reads in 1024-char chunks; an IOException part way through is logged and the text
            // read up to that point is still used.
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                while (true) {
                    int read = reader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    writer.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.e("GlobalConfig", "initConfigurationFile() -> IOException : " + e.getMessage());
            } finally {
                // Closing sits in finally so the stream is released whether reading finished or
                // failed.
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("GlobalConfig", "initConfigurationFile() -> IOException : " + e.getMessage());
                }
            }
            content = writer.toString();
        }
        if (content != null && !content.isEmpty()) {
            String decrypted;
            try {
                // The key text is the colon-separated hex fingerprint of the signing certificate,
                // so the file decrypts only with the key derived from that certificate.
                decrypted = decryptConfig(content, getSignatureFingerprint(context));
            } catch (GeneralSecurityException e) {
                Log.e("GlobalConfig", "initConfigurationFile() -> GeneralSecurityException : " + e.getMessage());
                // Mapping a failure to "" lets the isEmpty check below turn it into null, the same
                // result as a missing file.
                decrypted = "";
            } catch (IOException e) {
                Log.e("GlobalConfig", "initConfigurationFile() -> IOException : " + e.getMessage());
                decrypted = "";
            }
            if (decrypted.isEmpty()) {
                return null;
            }
            return decrypted;
        }
        return null;
    }

    // The first 16 bytes of the given key text serve as both the AES key and the IV
    public final String decryptConfig(String encoded, String keyText) throws KeyException, GeneralSecurityException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
        byte[] encrypted = Base64.decode(encoded, Base64.DEFAULT);
        // The key buffer starts zero-filled; a fingerprint from bytesToHex is 95 ASCII chars (32
        // pairs plus 31 colons), so the copy takes its first 16 chars, which cover five full bytes
        // with their colons plus the high digit of the sixth byte.
        byte[] key = new byte[16];
        byte[] keyBytes = keyText.getBytes("UTF-8");
        System.arraycopy(keyBytes, 0, key, 0, Math.min(keyBytes.length, 16));
        // With PKCS5 padding, a wrong key or damaged data can make doFinal throw
        // BadPaddingException or return garbled text; the exception reaches readConfigFile as a
        // GeneralSecurityException.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted, "UTF-8");
    }

    // SHA-256 fingerprint of the app's signing certificate
    public String getSignatureFingerprint(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String fingerprint = null;
        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES lists the signing certificates, and only the first one is hashed
            // below.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        byte[] signature = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream stream = new ByteArrayInputStream(signature);
        CertificateFactory factory;
        try {
            factory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
            factory = null;
        }
        X509Certificate certificate;
        try {
            certificate = (X509Certificate) factory.generateCertificate(stream);
        } catch (CertificateException e) {
            e.printStackTrace();
            certificate = null;
        }
        try {
            // SHA-256 yields 32 bytes, which bytesToHex turns into 95 characters; if hashing or
            // encoding throws, the method returns null.
            fingerprint = bytesToHex(MessageDigest.getInstance("SHA256").digest(certificate.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

    /**
     * Reads two hex digits per byte, high digit first: "1A2B" gives {0x1A, 0x2B}. An odd-length
     * string makes charAt(i + 1) throw StringIndexOutOfBoundsException on the last digit.
     */
    public final byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            int index = i / 2;
            int high = Character.digit(hex.charAt(i), 16) << 4;
            bytes[index] = (byte) (Character.digit(hex.charAt(i + 1), 16) + high);
        }
        return bytes;
    }

    /**
     * Scans WatchModels in order and loads only the first entry whose ModelId matches; if none
     * matches, no field is reset or changed. A missing required key or any other exception aborts
     * through the outer catch, leaving the fields written before it in place.
     */
    public void loadWatchFeatures(Context context, short modelId, boolean useOnlineContent) {
        String cfgJsonContent = readConfigFile(context);
        if (cfgJsonContent == null) {
            Log.e("GlobalConfig", "Failed to load the config file.");
            return;
        }

        try {
            JSONArray models = new JSONObject(cfgJsonContent).getJSONArray("WatchModels");
            int j = 0;
            int modelCount = models.length();
            while (true) {
                if (j >= modelCount) {
                    break;
                }

                WatchConfig cfg;

                JSONObject retObject = models.getJSONObject(j);
                // ModelId is a hex string turned into a short, so "0102" becomes {1, 2} and then
                // 258; entries without ModelId are skipped.
                if (retObject != null && retObject.has("ModelId") && bytesToShort(hexToBytes(retObject.getString("ModelId"))) == modelId) {
                    // The reset comes first because the loops below only set flags to true and
                    // only add to lists, so values from an earlier model would otherwise carry
                    // over.
                    resetWatchFeatures();

                    JSONObject cfgObject = retObject;
                    cfg = this;

                    // getInt and getString throw when a key is missing, so these keys are
                    // required; only OfflineFAQsUrl has its own catch and may be absent, leaving
                    // the field null.
                    cfg.calendarIgnoreTimeRange = cfgObject.getInt("CalendarEventIgnoreTimeRange");
                    cfg.offlineUserGuideUrl = cfgObject.getString("OfflineUserGuideUrl");
                    cfg.onlineFaqsUrl = cfgObject.getString("OnlineFAQsUrl");
                    try {
                        cfg.offlineFaqsUrl = cfgObject.getString("OfflineFAQsUrl");
                    } catch (Exception e) {
                        Log.e("GlobalConfig", "This branch is not using offline content for FAQs Url.");
                    }

                    JSONArray availableWatchFeatures = cfgObject.getJSONArray("AvailableWatchFeatures");
                    if (availableWatchFeatures != null && availableWatchFeatures.length() > 0) {
                        for (int i = 0; i < availableWatchFeatures.length(); i++) {
                            String s = availableWatchFeatures.getJSONObject(i).getString("Feature");
                            // Unlisted names and ActivityProgressAverage leave every flag
                            // unchanged.
                            switch (s) {
                                case "Calendar":
                                    this.calendarFeatureEnabled = true;
                                    break;
                                case "WorldClock":
                                    this.worldClockEnabled = true;
                                    break;
                                case "Preference":
                                    this.preferenceFeatureEnabled = true;
                                    break;
                                case "ActivityProgressAverage":
                                    break;
                                case "FavoriteContact":
                                    this.favoriteContactEnabled = true;
                                    break;
                            }
                        }
                    }

                    cfg.homeScreenFeatures = new ArrayList<>();
                    JSONArray homeScreenFeatures = cfgObject.getJSONArray("HomeScreenFeatures");
                    for (int i = 0; i < homeScreenFeatures.length(); i++) {
                        String featureName = homeScreenFeatures.getString(i);
                        cfg.homeScreenFeatures.add(featureName);
                    }

                    cfg.layout = cfgObject.getString("Layout");
                    // The comparison ignores case, so "Grid" or "GRID" also set gridLayout.
                    cfg.gridLayout = cfg.layout.toLowerCase().equals("grid");

                    JSONArray availablePreferenceFeatures = cfgObject.getJSONArray("AvailablePreferenceFeatures");
                    if (availablePreferenceFeatures != null && availablePreferenceFeatures.length() > 0) {
                        // The list is replaced only when the array has entries; otherwise it stays
                        // the empty list left by resetWatchFeatures.
                        cfg.preferenceFeatureIds = new ArrayList();
                        for (int i = 0; i < availablePreferenceFeatures.length(); i++) {
                            String feature = availablePreferenceFeatures.getJSONObject(i).getString("Feature");
                            // getJSONObject throws when Default is missing, which ends the whole
                            // load through the outer catch.
                            JSONObject preferenceFeature = availablePreferenceFeatures.getJSONObject(i).getJSONObject("Default");
                            if (preferenceFeature != null) {
                                switch (feature) {
                                    case "DoNotDisturb":
                                        // Each recognised feature appends its id in array order
                                        // (Brightness 0, ClockFormat 1, DoNotDisturb 2,
                                        // ActivityTracking 3, ActivityDailyGoal 4); the list is
                                        // not sorted and repeats stay.
                                        cfg.preferenceFeatureIds.add(2);
                                        this.dndEnabled = preferenceFeature.getBoolean("Value");
                                        this.dndStartHour = preferenceFeature.getInt("StartHourDefault");
                                        this.dndStartMinute = preferenceFeature.getInt("StartMinuteDefault");
                                        this.dndEndHour = preferenceFeature.getInt("EndHourDefault");
                                        this.dndEndMinute = preferenceFeature.getInt("EndMinuteDefault");
                                        break;
                                    case "ActivityTracking":
                                        cfg.preferenceFeatureIds.add(3);
                                        this.activityTrackingEnabled = preferenceFeature.getBoolean("Value");
                                        break;
                                    case "ClockFormat":
                                        cfg.preferenceFeatureIds.add(1);
                                        this.clockFormat = preferenceFeature.getInt("Value");
                                        break;
                                    case "Brightness":
                                        cfg.preferenceFeatureIds.add(0);
                                        // These values are hex strings, and only their first byte
                                        // is kept as a signed byte: "64" gives 100 and "FF" gives
                                        // -1.
                                        this.brightnessValue = hexToBytes(preferenceFeature.getString("Value"))[0];
                                        this.brightnessMax = hexToBytes(preferenceFeature.getString("Max"))[0];
                                        this.brightnessMin = hexToBytes(preferenceFeature.getString("Min"))[0];
                                        break;
                                    case "ActivityDailyGoal":
                                        cfg.preferenceFeatureIds.add(4);
                                        this.dailyGoalValue = preferenceFeature.getInt("Value");
                                        this.dailyGoalMax = preferenceFeature.getInt("Max");
                                        this.dailyGoalMin = preferenceFeature.getInt("Min");
                                        break;
                                }
                            }


                        }

                    }
                    // Returns straight after the first match, so later entries with the same
                    // ModelId are never read.
                    return;
                }

                j++;
            }

        } catch (Exception e) {
            Log.e("GlobalConfig", "Failed loading watch features information");
        }

    }

    /**
     * Integer.MIN_VALUE marks a numeric setting the next model does not define; resolveClockFormat
     * maps that value of clockFormat to false.
     */
    public final void resetWatchFeatures() {
        calendarFeatureEnabled = false;
        worldClockEnabled = false;
        preferenceFeatureEnabled = false;
        favoriteContactEnabled = false;
        brightnessValue = Integer.MIN_VALUE;
        brightnessMax = Integer.MIN_VALUE;
        brightnessMin = Integer.MIN_VALUE;
        clockFormat = Integer.MIN_VALUE;
        dndEnabled = false;
        dndStartHour = Integer.MIN_VALUE;
        dndStartMinute = Integer.MIN_VALUE;
        dndEndHour = Integer.MIN_VALUE;
        dndEndMinute = Integer.MIN_VALUE;
        activityTrackingEnabled = false;
        dailyGoalValue = Integer.MIN_VALUE;
        dailyGoalMax = Integer.MIN_VALUE;
        dailyGoalMin = Integer.MIN_VALUE;
        offlineUserGuideUrl = null;
        onlineFaqsUrl = null;
        offlineFaqsUrl = null;
        // Both lists are cleared in place rather than replaced, so any other holder of these
        // references also sees them empty.
        ArrayList<String> features = homeScreenFeatures;
        if (features != null) {
            features.clear();
        }
        ArrayList<Integer> featureIds = preferenceFeatureIds;
        if (featureIds != null) {
            featureIds.clear();
        }
        layout = null;
    }

}
