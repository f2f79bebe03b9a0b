/*
 * Static helpers used across the statistics code: APK signature digests, network and package
 * lookups, a persistent user id, thin SharedPreferences accessors, a byte-wise XOR of an upload
 * string, and lenient JSON readers that return a default instead of throwing. getUserId keeps its
 * id in a static field backed by the "statistics_shared" file. saveDataToDB hands events to the
 * service's write thread.
 */
package cn.norrovia.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 工具类
 *
 */
public class ULStatisticsTool {

    /**
     * Fallback returned by getSdkVersion when the base SDK class or its method cannot be reached
     * through reflection.
     */
    public final static String SDK_VERSION = "1.1.8";

    public final static String MD5 = "MD5";
    public final static String SHA1 = "SHA1";
    public final static String SHA256 = "SHA256";

    /**
     * Cached across calls; getUserId fills it from preferences or generates it once.
     */
    private static String userId;

    /**
     * Returns one hex digest per signing certificate, using type_name as MD5, SHA1 or SHA256; a
     * failed package lookup gives an empty list.
     */
    protected static List<String> getSignInfo(Context context, String type_name) {
        List<String> signInfo = new ArrayList<>();
        try {
            Signature[] sign = getSignatures(context);
            if (sign == null) {
                return signInfo;
            }
            for (Signature signature : sign) {
                // Any other type_name leaves this placeholder, so the list still has one entry per
                // signature.
                String str = "error!";
                if (MD5.equals(type_name)) {
                    str = getSignatureString(signature, MD5);
                } else if (SHA1.equals(type_name)) {
                    str = getSignatureString(signature, SHA1);
                } else if (SHA256.equals(type_name)) {
                    str = getSignatureString(signature, SHA256);
                }
                signInfo.add(str);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signInfo;
    }

    /**
     * 获取应用签名信息
     *
     * @param context 上下文
     * @return 签名数组，获取失败返回null
     */
    private static Signature[] getSignatures(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hex digest of the certificate bytes; it stays "error!" when the algorithm is unavailable.
     */
    private static String getSignatureString(Signature sig, String type) {
        byte[] hexBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            final MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // OR with 0x100 forces three hex digits, so the last two keep a leading zero:
                    // byte 0x0A becomes "10a", then "0a".
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

    /**
     * 网络是否可用
     */
    protected static boolean isNetworkAvailable(Context context) {
        // True only when there is an active network that reports connected and whose state is
        // CONNECTED; a missing service or no active network gives false.
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        return isConnected;
    }

    //获取SDK版本号
    protected static String getSdkVersion() {
        // Stays at the bundled version when cn.norrovia.base.ULConfig or its getSdkVersion method
        // is absent, or when the call throws.
        String sdk_version = SDK_VERSION;
        Class<?> clazz;
        Method method;
        try {
            clazz = Class.forName("cn.norrovia.base.ULConfig");
        } catch (ClassNotFoundException e) {
            return sdk_version;
        }
        try {
            method = clazz.getMethod("getSdkVersion");
        } catch (NoSuchMethodException e) {
            return sdk_version;
        }
        try {
            // Passing the class as the receiver works for a static method, since the receiver is
            // then ignored.
            sdk_version = (String) method.invoke(clazz);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return sdk_version;
    }

    protected static synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If the label is not a resource, labelRes is 0, the lookup throws and null is
            // returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Order of preference: the oaid from the manager's config, then ULStatisticsOAID, then a
     * random UUID.
     */
    private static String getCombinedUserId() {
        String oaid = null;
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            oaid = config.getOaid();
        }

        if (TextUtils.isEmpty(oaid)) {
            oaid = ULStatisticsOAID.getOaid();
        }

        if (TextUtils.isEmpty(oaid)) {
            oaid = getUUID();
        }

        return oaid;
    }

    public static String getUUID() {
        String s = UUID.randomUUID().toString();
        // Removing the dashes leaves 32 hex characters.
        return s.replace("-", "");
    }

    protected static String getUserId(Context context) {
        // Checks the static field first, then the "statistics_shared" file; a newly made id is
        // stored there, so later launches reuse it.
        if (TextUtils.isEmpty(userId)) {
            userId = ULStatisticsTool.getSharedString(context, "statistics_shared", "userId", null);
        }

        if (TextUtils.isEmpty(userId)) {
            userId = getCombinedUserId();
            ULStatisticsTool.putSharedString(context, "statistics_shared", "userId", userId);
        }

        return userId;
    }

    /**
     * Each put opens the named private file and uses commit, which writes synchronously on the
     * calling thread; each get returns defValue when the key is absent.
     */
    protected static void putSharedBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected static boolean getSharedBoolean(Context context, String name, String key, boolean defValue) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return spf.getBoolean(key, defValue);
    }

    protected static void putSharedInt(Context context, String name, String key, int value) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    protected static int getSharedInt(Context context, String name, String key, int defValue) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return spf.getInt(key, defValue);
    }

    protected static void putSharedString(Context context, String name, String key, String value) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected static String getSharedString(Context context, String name, String key, String defValue) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return spf.getString(key, defValue);
    }

    protected static void putSharedLong(Context context, String name, String key, long value) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    protected static long getSharedLong(Context context, String name, String key, long defValue) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return spf.getLong(key, defValue);
    }

    protected static void putSharedFloat(Context context, String name, String key, float value) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    protected static float getSharedFloat(Context context, String name, String key, float defValue) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return spf.getFloat(key, defValue);
    }

    protected static void putSharedStringSet(Context context, String name, String key, Set<String> value) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    protected static Set<String> getSharedStringSet(Context context, String name, String key, Set<String> defValue) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return spf.getStringSet(key, defValue);
    }

    protected static void removeSharedPreferences(Context context, String name, String key) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Empties the whole named file, unlike removeSharedPreferences, which drops one key.
     */
    protected static void clearSharedPreferences(Context context, String name) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.clear();
        editor.commit();
    }

    protected static boolean containsSharedPreferences(Context context, String name, String key) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return spf.contains(key);
    }

    protected static Map<String, ?> getAllSharedPreferences(Context context, String name) {
        SharedPreferences spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return spf.getAll();
    }


    /**
     * XORs every UTF-8 byte with one key taken from the byte count; XOR keeps the length, so the
     * key can be rebuilt from the output and applied again to restore the bytes.
     */
    protected static byte[] encryptUpDataStr(String upDataStr) {
        byte[] bytes = upDataStr.getBytes(Charset.forName("utf-8"));
        // Example: 130 bytes give key 3; 254 bytes give 0, which is replaced by 127 so every byte
        // changes; an empty string gives an empty array.
        byte secret = (byte) (bytes.length % 127);//异或密钥
        if (secret == 0) {
            secret = 127;
        }
        byte[] secretBytes = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            secretBytes[i] = (byte) (bytes[i] ^ secret);
        }
        return secretBytes;
    }

    /**
     * Stored under "saveOnLineTime"; ULStatisticsService.onCreate reports the pair as a type-6
     * event and then clears the file.
     */
    protected static void saveOnLineTimeBySP(Context context, String onLineTimeStr, String gameStartTimeStr) {
        //直接存到SP中
        ULStatisticsTool.putSharedString(context, "saveOnLineTime", "gameStartTime", gameStartTimeStr);
        ULStatisticsTool.putSharedString(context, "saveOnLineTime", "onLineTime", onLineTimeStr);
    }

    /**
     * Needs a running ULStatisticsService, because writeHandler is set in its onCreate and nulled
     * in onDestroy; what 1 makes the write thread assemble and store the array.
     */
    protected static void saveDataToDB(String[] data) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putStringArray("postDataArray", data);
        msg.setData(bundle);
        msg.what = 1;
        ULStatisticsService.writeHandler.sendMessage(msg);
    }

    /**
     * Accepts a JSON boolean or a string; Boolean.parseBoolean ignores case, so "TRUE" gives true
     * and "yes" gives false, while numbers and a null or missing value give defValue.
     */
    public static boolean asBoolean(JsonValue jsonValue, boolean defValue) {
        boolean ret_val = defValue;
        if (jsonValue != null) {
            if (jsonValue.isBoolean())
                ret_val = jsonValue.asBoolean();
            else if (jsonValue.isString()) {
                try {
                    ret_val = Boolean.parseBoolean(jsonValue.asString());
                } catch (Exception ignore) {
                }
            }
        }
        return ret_val;
    }

    /**
     * Boolean
     */
    public static boolean GetJsonValBoolean(JsonObject jsonObject, String key, boolean defValue) {
        if (jsonObject == null) return defValue;
        JsonValue jsonValue = jsonObject.get(key);
        return asBoolean(jsonValue, defValue);
    }

    /**
     * String
     */
    public static String GetJsonVal(JsonObject jsonObject, String key, String defValue) {
        // A missing key fails on the null lookup and a non-string value fails in asString, and
        // either way defValue is returned.
        try {
            return jsonObject.get(key).asString();
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Integer
     */
    public static int GetJsonValInt(JsonObject jsonObject, String key, int defValue) {
        // Tries a string value first, such as "12", then the raw JSON text, so the number 12 also
        // parses; 12.5, "abc" or a missing key end at defValue.
        try {
            String str = jsonObject.get(key).asString();
            return Integer.parseInt(str);
        } catch (Exception e) {
        }

        try {
            String str = jsonObject.get(key).toString();
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * 获取app版本号
     */
    public static String getVersionName(Context context) {
        // An absent or empty versionName and a failed lookup both give "".
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取设备版本号
     */
    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取Application的节点信息
     */
    public static String getApplicationNameNode(Context context) {
        try {
            if (context == null) {
                return "";
            }
            PackageManager packageManager = context.getPackageManager();
            // className is the application class declared in the manifest; a null context or a
            // failed lookup gives "".
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.className;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
