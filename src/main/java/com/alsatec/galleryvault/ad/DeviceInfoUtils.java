/*
 * Gathers device, SIM, network and app identifiers into HeadInfo objects and derives a user ID.
 * The telephony and network getters check the permission they need first and return the string
 * "-1" (or the int -1) when it is missing; most of them turn null results and failures into empty
 * strings. The user ID is read from a file in the app's files directory when that file exists.
 * Otherwise it comes from generateDeviceId, which hashes build properties together with the first
 * available hardware or system identifier, and the result is cached for the process.
 */
package com.alsatec.galleryvault.ad;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import common.util.log.Logger;

public class DeviceInfoUtils {

    /**
     * Filled lazily by getUserId under the class lock; stays null after a FileNotFoundException,
     * so the next call tries again.
     */
    private static String cachedUserId;

    /**
     * These three permission checks gate the getters below; a denied permission makes a getter
     * return a "-1" marker instead of calling the system service.
     */
    private static boolean hasNetworkStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager
                .PERMISSION_GRANTED;
    }

    private static boolean hasInternetPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String getAndroidId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // May return null when the setting is absent; generateDeviceId then falls through to its
        // last case.
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays empty when the package lookup fails, so callers get "" rather than an exception.
        String versionCode = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }

        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        // Also empty when the lookup fails.
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }

        return versionName;
    }

    private static String getGsfId(Context context) {
        final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        final String ID_KEY = "android_id";
        Cursor c = null;
        try {
            // The selection args carry the key; a row is usable only if it exists and has at least
            // two columns, the second one holding the value.
            c = context.getContentResolver().query(URI, null, null, new String[]{ID_KEY}, null);
            if (c != null && (!c.moveToFirst() || c.getColumnCount() < 2)) {
                if (!c.isClosed()) {
                    c.close();
                }
                return null;
            }
            if (c != null) {
                // The value is a decimal number re-rendered in hex, for example "255" becomes
                // "ff"; text that does not parse lands in the NumberFormatException branch and
                // yields null.
                final String hexGsfId = Long.toHexString(Long.parseLong(c.getString(1)));
                if (!c.isClosed()) {
                    c.close();
                }
                return hexGsfId;
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills a HeadInfo with app, locale, telephony, network and identity fields; imei2, imsi2,
     * spn2 and projectNum are always empty, and the create time is the current epoch milliseconds
     * as text.
     */
    public static HeadInfo buildDeviceHeadInfo(Context context) {
        HeadInfo headInfo = new HeadInfo();

        headInfo.setPackageName(context.getPackageName());
        headInfo.setAppVersion(DeviceInfoUtils.getAppVersionName(context));
        headInfo.setAppVersionCode(DeviceInfoUtils.getAppVersionCode(context));
        headInfo.setLocal(Locale.getDefault().toString());
        headInfo.setImei(getImei(context));
        headInfo.setIpAddress(DeviceInfoUtils.getLocalIpAddress());
        headInfo.setCreateTime(String.valueOf(System.currentTimeMillis()));
        headInfo.setImei2("");
        headInfo.setImsi2("");
        headInfo.setSpn2("");
        headInfo.setUserId(getUserId(context));
        headInfo.setProjectNum("");

        headInfo.setMac(getMacAddressOrDefault(context));
        headInfo.setNetworkOperator(getNetworkOperatorName2(context));
        headInfo.setSpn(getSimOperatorName2(context));
        headInfo.setApn(String.valueOf(getDataNetworkType(context)));
        headInfo.setImsi(getImsi(context));
        headInfo.setMccmnc(getMccmncCode(context));

        return headInfo;
    }

    public static String getImei(Context context) {
        if (!hasPhoneStatePermission(context)) {
            // "-1" as text marks a denied permission, distinct from "", which means the ID was
            // null or the call threw.
            return String.valueOf(-1);
        }

        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);

        String device = "";
        try {
            String IMEI_str = mTelephonyManager.getDeviceId();
            if (IMEI_str != null) {
                device = IMEI_str;
            }
        } catch (Exception e) {
        }

        return device;
    }

    public static String getImsi(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return String.valueOf(-1);
        }

        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        String imsi_str = "";
        try {
            // A missing telephony service leaves the empty default.
            if (mTelephonyManager != null) {
                imsi_str = mTelephonyManager.getSubscriberId();
                if (imsi_str != null) {
                } else {
                    imsi_str = "";
                }
            }
        } catch (Exception e) {
        }
        return imsi_str;
    }

    public static String getMacAddressOrDefault(Context context) {
        // Returned only when no interface named wlan0 exists or enumeration fails; a denied
        // permission gives "-1", and a wlan0 without a hardware address gives "".
        String mWifiAddress = "02:00:00:00:00:00";

        if (!hasInternetPermission(context)) {
            return String.valueOf(-1);
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            // Only the interface named wlan0, matched ignoring case, is read; the others are
            // skipped.
            for (NetworkInterface iF : interfaces) {
                if (iF.getName().equalsIgnoreCase("wlan0")) {
                    byte[] addr = iF.getHardwareAddress();
                    if (addr == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Masking turns the signed byte into 0 to 255; the hex is not zero-padded,
                        // so bytes 0x0A and 0x1B give "a:1b", unlike the upper-case padded "0A:1B"
                        // from getWlanMacAddress.
                        int value = (int) b & 0xff;
                        buf.append(Integer.toHexString(value)).append(":");
                    }
                    if (buf.length() > 0) {
                        // Drops the trailing colon; the length check guards an empty address
                        // array.
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    String macAddress = buf.toString();


                    return macAddress;


                }
            }
        } catch (Exception e) { //catch exception
            e.printStackTrace();
        }

        return mWifiAddress;
    }

    public static String getNetworkOperatorName2(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return String.valueOf(-1);
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        String networkOperatorName = telephonyManager.getNetworkOperatorName();
        if (networkOperatorName != null) {
        } else {
            networkOperatorName = "";
        }
        // Passed through encodeForUrl, so names with characters outside printable ASCII come back
        // percent-encoded.
        return encodeForUrl(networkOperatorName);
    }

    /**
     * Returns -1 without network-state permission, 0 for no connection or an unrecognized one, 1
     * when Wi-Fi is connected or connecting, and 2, 3 or 4 for the mobile subtypes grouped in the
     * switch below.
     */
    public static int getDataNetworkType(Context context) {
        if (!hasNetworkStatePermission(context)) {
            return -1;
        }

        int nettype = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return nettype;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Wi-Fi is tested before mobile, so a device with both up reports 1.
        if (info != null && info.isAvailable()) {
            NetworkInfo wifiInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 判断wifi
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state != null) {
                    boolean isWifi = state == NetworkInfo.State.CONNECTED || state == NetworkInfo
                            .State.CONNECTING;
                    if (isWifi) {
                        return 1;
                    }
                }

            }
            // mobile data
            NetworkInfo mobileInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                NetworkInfo.State state = mobileInfo.getState();
                String strSubTypeName = mobileInfo.getSubtypeName();
                if (state != null) {
                    boolean is3G = state == NetworkInfo.State.CONNECTED || state == NetworkInfo
                            .State.CONNECTING;
                    if (is3G) {
                        nettype = 0;
                        // The subtype comes from the active network, not from mobileInfo; any
                        // subtype not listed keeps the value 0.
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN: {
                                nettype = 2;
                                break;
                            }
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP: {
                                nettype = 3;
                                break;
                            }
                            case TelephonyManager.NETWORK_TYPE_LTE: {
                                nettype = 4;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return nettype;
    }

    public static String getMccmncCode(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return String.valueOf(-1);
        }

        String strSimOperator = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        // Read from the registered network rather than the SIM, and returned without URL encoding,
        // unlike the two operator names.
        strSimOperator = telephonyManager.getNetworkOperator();
        if (strSimOperator != null) {
        } else {
            strSimOperator = "";
        }
        return strSimOperator;
    }

    public static String getSimOperatorName2(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return String.valueOf(-1);
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        String name = telephonyManager.getSimOperatorName();
        if (name != null) {
        } else {
            name = "";
        }
        // For example, a SIM name "Café Mobile" holds a non-ASCII character and becomes
        // "Caf%C3%A9+Mobile", while "Mobile One" is returned unchanged.
        return encodeForUrl(name);
    }

    public static String generateDeviceId(Context context) {
        // Builds "35" followed by one digit per build property, each digit being that property's
        // length modulo 10; a BOARD of length 12 contributes "2".
        String m_szDevIDShort = "35" + (Build.BOARD
                .length() % 10) + (Build.BRAND
                .length() % 10) + (Build.CPU_ABI
                .length() % 10) + (Build.DEVICE
                .length() % 10) + (Build.DISPLAY
                .length() % 10) + (Build.HOST
                .length() % 10) + (Build.ID.length() % 10) +
                (Build.MANUFACTURER
                        .length() % 10) + (Build.MODEL
                .length() % 10) + (Build.PRODUCT
                .length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10); //13 位

        // Fallback order is serial, wlan0 MAC, the gservices ID, Android ID, then the literal
        // "unknown"; each candidate must be non-empty, and a serial equal to "unknown" in any
        // letter case is skipped.
        String serial = getSerialNumber();

        boolean isUnknownSerial = false;
        if (!TextUtils.isEmpty(serial)) {
            if (TextUtils.equals(serial.toLowerCase(), "unknown"))
                isUnknownSerial = true;
        } else {
            isUnknownSerial = true;
        }
        // The UUID takes the prefix hash as its high 64 bits and the identifier hash as its low 64
        // bits; both int hashes are sign-extended to long.
        if (!isUnknownSerial)
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        else
            Logger.warn("not find serial");

        serial = getWlanMacAddress();
        if (!TextUtils.isEmpty(serial))
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        else
            Logger.warn("not find mac");

        serial = getGsfId(context);
        if (!TextUtils.isEmpty(serial))
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        else
            Logger.warn("not find gsf");

        serial = getAndroidId(context);
        if (!TextUtils.isEmpty(serial))
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

        // Reached only when every source is empty, so all such devices whose build property
        // lengths match get this same ID.
        return new UUID(m_szDevIDShort.hashCode(), ("unknown").hashCode()).toString();

    }

    /**
     * Synchronized on the class so the null check and the assignment of cachedUserId happen as one
     * step.
     */
    public static synchronized String getUserId(Context context) {
        if (cachedUserId == null) {

            // If this file exists, its whole text, untrimmed, becomes the ID; otherwise an ID is
            // generated.
            File gsFile = new File(context.getFilesDir(), "6014279716239426409");

            try {
                if (!gsFile.exists()) {
                    cachedUserId = generateDeviceId(context);
                } else {
                    cachedUserId = readFileText(gsFile);
                }

            } catch (FileNotFoundException e) {
                Logger.error("FileNotFoundException, " + e.getLocalizedMessage());
            } catch (Exception e) {
                // Any other failure, such as an IOException while reading, is rethrown unchecked
                // to the caller.
                throw new RuntimeException(e);
            }
        }

        return cachedUserId;
    }

    // Returns the first non-loopback address of any interface
    public static String getLocalIpAddress() {
        String hostIp = "";
        try {
            // If this enumeration is null, the loop throws NullPointerException, which is caught
            // like a SocketException and leaves the empty result.
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (!ia.isLoopbackAddress()) {
                        // Returns the address in its standard textual form, IPv4 or IPv6.
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
        }
        // Empty when only loopback addresses exist or enumeration fails.
        return hostIp;

    }

    /**
     * Same wlan0 lookup as getMacAddressOrDefault, but it returns "" when the interface is absent,
     * enumeration fails or there is no hardware address, so generateDeviceId can move to its next
     * source.
     */
    private static String getWlanMacAddress() {
        String mWifiAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface iF : interfaces) {
                if (iF.getName().equalsIgnoreCase("wlan0")) {
                    byte[] addr = iF.getHardwareAddress();
                    if (addr == null) {
                        break;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // %02X pads each byte to two upper-case hex digits and prints a negative
                        // byte as its unsigned value, so -1 becomes "FF".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    String mac = buf.toString();
                    return mac;

                }
            }
        } catch (Exception e) { //catch exception
            e.printStackTrace();
        }
        return mWifiAddress;
    }

    private static String getSerialNumber() {
        String serial = null;
        try {
            // Any exception, including a null field value reaching toString, leaves the result
            // null.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
        }

        return serial;
    }

    private static String readFileText(File fileName) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(fileName, "r");
        // Sizes the buffer from the file length and decodes the bytes with the platform default
        // charset.
        byte[] buffer = new byte[(int) raf.length()];
        raf.readFully(buffer);
        raf.close();
        return new String(buffer);
    }

    /**
     * Returns "null" for null input; otherwise it leaves the text as is when every character is
     * printable ASCII (32 to 126), and URL-encodes the whole string as UTF-8 when any character
     * falls outside, with spaces becoming "+".
     */
    private static String encodeForUrl(String name) {
        if (name == null) {
            return "null";
        } else {
            String orgStr = name;
            // Newlines are removed before the check, so they never trigger encoding.
            orgStr = orgStr.replace("\n", "");

            boolean hasToBeEncoded = false;
            int lenLoop = orgStr.length();
            for (int i = 0; i < lenLoop; ++i) {
                char ch = orgStr.charAt(i);
                if (ch > 31 && ch < 127) {
                    continue;
                }
                hasToBeEncoded = true;
                break;
            }

            if (!hasToBeEncoded) {
                return orgStr;
            } else {
                String tempStr = null;
                try {
                    tempStr = URLEncoder.encode(orgStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    tempStr = "null";
                }
                return tempStr;
            }
        }
    }
}
