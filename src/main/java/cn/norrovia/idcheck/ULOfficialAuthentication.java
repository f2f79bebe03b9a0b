/*
 * Performs real-name identity checks against a remote service, keeping all configuration and
 * session state in static fields that init fills in. init picks either the game-code/secret
 * parameter set or the appId/bizId set, makes a session id, and marks the class ready; until then
 * check, query and report return without calling back. Each request builds a JSON body from
 * getBaseData plus call-specific fields, encrypts it, posts it with getHeader to HOST plus a path
 * chosen by isThird, and turns the JSON reply into a Result for the caller's CallBack.
 * Per-ID-number user ids and in-progress flags, plus one shared pi value, are persisted through
 * IdCheckShareInfo under the "officialAuth" group; a successful check or query saves pi and then
 * sends an online report.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import cn.norrovia.idcheck.tools.IdCheckEncryptUtils;
import cn.norrovia.idcheck.tools.IdCheckHttp;
import cn.norrovia.idcheck.tools.IdCheckLog;
import cn.norrovia.idcheck.tools.IdCheckShareInfo;
import cn.norrovia.idcheck.tools.IdCheckTool;
import cn.norrovia.idcheck.widget.ULToast;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ULOfficialAuthentication {
    private static final String TAG = ULOfficialAuthentication.class.getSimpleName();

    /**
     * Compared against the reply's "code" field; FAILED is also set locally when the request
     * cannot be sent, fails in transport, or the reply is not valid JSON.
     */
    protected static final int FAILED = 0;
    protected static final int SUCCESS = 1;
    protected static final int IN_AUTH = 2;

    /**
     * Raw "msg" values from the server that getMessage maps to the user-facing texts below; any
     * other value maps to the service-unavailable text.
     */
    private static final String CODE_BUS_AUTH_CODE_NO_AUTH_RECODE = "BUS AUTH CODE NO AUTH RECODE";//姓名与身份证号是否匹配
    private static final String CODE_BUS_AUTH_CODE_ALREADY_IN_USE = "BUS AUTH CODE ALREADY IN USE";//会话无效，请尝试重启应用后再试
    private static final String CODE_AUTH_FAILED = "authentication failed";//实名认证失败,请检查姓名及身份证号是否填写正确
    private static final String CODE_BUS_AUTH_IDNUM_ILLEGAL = "BUS AUTH IDNUM ILLEGAL";//身份证号格式校验失败

    /**
     * User-facing texts placed into Result.msg or shown as top toasts through ULToast.
     */
    private static final String ERROR_MSG_FAILED = "实名认证失败,请检查姓名及身份证号是否填写正确";
    private static final String ERROR_MSG_SUCCESS = "实名认证成功";
    private static final String ERROR_MSG_IN_AUTH = "您的身份信息实名系统正在认证中，请稍后重试";
    private static final String ERROR_MSG_SERVICE_NOT_AVAILABLE = "当前认证服务不可用，请稍后再试";
    private static final String ERROR_MSG_PARAM_INVALID = "所用参数无效，拒绝访问";
    private static final String ERROR_MSG_SESSION_INVALID = "会话无效，请尝试重启应用后再试";
    private static final String ERROR_MSG_ON_CHECKING = "正在实名认证中...请勿重复操作";
    private static final String ERROR_MSG_CHECK_IF_NAME_MATCH_WITH_ID_NUM = "检查姓名与身份证号是否匹配";
    private static final String ERROR_MSG_AUTH_IDNUM_ILLEGAL = "身份证号格式校验失败";
    private static final String ERROR_MSG_REQUEST_TOO_FREQUENTLY = "请求太过频繁，请稍后再试";

    /**
     * Paths appended to HOST; the "third" variants replace these whenever isThird is true, which
     * is the case unless init fell back to the appId/bizId parameters.
     */
    private static final String API_CHECK = "/userregister";
    private static final String API_QUERY = "/registerquery";
    private static final String API_REPORT = "/postdata";

    private static final String API_THIRD_CHECK = "/thirduserregister";
    private static final String API_THIRD_QUERY = "/thirdregisterquery";
    private static final String API_THIRD_REPORT = "/thirdpostdata";

    /**
     * Passed to report as the "bt" field in string form; check and query send ACTION_ONLINE after
     * a successful verification.
     */
    public static final int ACTION_OFFLINE = 0;
    public static final int ACTION_ONLINE = 1;

    /**
     * Set only by a successful-enough init and used as the Context for toasts, preference storage
     * and the package name, so every later call depends on init having run.
     */
    private static Activity mActivity;
    //第三方游戏标识 true:第三方 false:非第三方
    private static boolean isThird = true;

    //第三方游戏参数
    private static String GAME_CODE;
    /**
     * Game code and secret are stored before they are validated, so an init that later fails still
     * overwrites them.
     */
    private static String SECRET;
    //非第三方游戏参数
    private static String APP_ID;
    /**
     * Read from the officialAuth config and used only when the game code or secret is empty.
     */
    private static String BIZ_ID;
    //会话id
    private static String SESSION_ID;
    /**
     * Reassigned by every check and query from the per-ID-number mapping; report sends whichever
     * value was set last, and it is null before any check or query.
     */
    private static String USER_ID;

    protected static final String DEFAULT_HOST = "https://rnregister.sdkvendor.example";
    private static String HOST = DEFAULT_HOST;

    //是否已初始化
    private static boolean init = false;

    /**
     * Blocks a second check while one is in flight; it is cleared at the start of both network
     * callbacks and when doPost throws.
     */
    private static boolean isOnChecking = false;
    /**
     * Updated only when a call passes the interval test, before the in-flight test. Example:
     * accepted at t=0, a call at t=2000 is rejected (2000 < 3000) without moving the window, and a
     * call at t=3500 passes and sets it to 3500.
     */
    private static long lastCheckTime;
    // 事件最小间隔
    private static final int REQUEST_INTERVAL = 3000;

    /**
     * On a null activity it reports failure and changes nothing. If the game code or secret is
     * empty it falls back to appId/bizId when both are non-empty, otherwise it reports failure and
     * leaves init false. The listener is called synchronously before returning.
     */
    protected static void init(Activity activity, String gameCode, String secret, JsonObject officialAuth, ULIdCheckInitListener listener) {
        if (activity == null) {
            IdCheckLog.e(TAG, "init:Activity cannot be null");
            if (listener != null)
                listener.onFail("Activity cannot be null");
            return;
        }
        mActivity = activity;
        GAME_CODE = gameCode;
        SECRET = secret;

        // Without an officialAuth object APP_ID and BIZ_ID keep their earlier values (null on a
        // first init), so the game-code/secret pair must then be complete.
        if (officialAuth != null) {
            APP_ID = IdCheckTool.asString(officialAuth.get(ULIdCheckConstant.EXTRA_CONFIG_OFFICIAL_AUTH_APP_ID), "");

            BIZ_ID = IdCheckTool.asString(officialAuth.get(ULIdCheckConstant.EXTRA_CONFIG_OFFICIAL_AUTH_BIZ_ID), "");

            String host = IdCheckTool.asString(officialAuth.get(ULIdCheckConstant.EXTRA_CONFIG_HOST), "");
            if (!TextUtils.isEmpty(host) && (host.startsWith("http://") || host.startsWith("https://"))) {
                HOST = host;
            }
        }

        //缺少第三方游戏参数时改用非第三方游戏参数
        if (TextUtils.isEmpty(GAME_CODE) || TextUtils.isEmpty(SECRET)) {
            if (!TextUtils.isEmpty(APP_ID) && !TextUtils.isEmpty(BIZ_ID)) {
                isThird = false;
            } else {
                IdCheckLog.e(TAG, "init:any official authentication params cannot be null or empty");
                if (listener != null)
                    listener.onFail("any official authentication params cannot be null or empty");
                return;
            }
        }

        try {
            Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh session id per init: the MD5 of the current millisecond time as a decimal
        // string, later sent as "si" in every report.
        SESSION_ID = IdCheckEncryptUtils.md5(System.currentTimeMillis() + "");
        IdCheckLog.i(TAG, "SESSION_ID:" + SESSION_ID);

        // Reached only after the parameter checks pass, so a failed re-init leaves any earlier
        // init flag as it was.
        init = true;

        if (listener != null)
            listener.onSuccess();
    }

    protected static boolean isInit() {
        return init;
    }

    //游戏账号实名认证
    protected static void check(String userName, String idNumber, CallBack callBack) {
        // Before init the call returns without a toast or callback, so the caller gets no result.
        if (!init) {
            IdCheckLog.e(TAG, "call init() first");
            return;
        }

        // Throttles calls to one per 3000 ms; the first call always passes because lastCheckTime
        // starts at 0 and now is epoch milliseconds.
        long now = System.currentTimeMillis();
        if (now - lastCheckTime < REQUEST_INTERVAL) {
            ULToast.showTop(mActivity, ERROR_MSG_REQUEST_TOO_FREQUENTLY, Toast.LENGTH_SHORT);
            return;
        }
        lastCheckTime = now;

        if (isOnChecking) {
            IdCheckLog.e(TAG, ERROR_MSG_ON_CHECKING);
            ULToast.showTop(mActivity, ERROR_MSG_ON_CHECKING, Toast.LENGTH_SHORT);
            return;
        }
        isOnChecking = true;
        IdCheckLog.i(TAG, "实名认证中...");

        // A user id is kept per ID number; the first check for a number stores the MD5 of a random
        // UUID plus the time, so later checks and queries for that number reuse it.
        USER_ID = getUserId(idNumber);
        if (TextUtils.isEmpty(USER_ID)) {
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            IdCheckLog.i(TAG, "androidId:" + androidId);
            USER_ID = IdCheckEncryptUtils.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
            setUserId(idNumber, USER_ID);
        }

        String api_check = API_CHECK;
        if (isThird) {
            api_check = API_THIRD_CHECK;
        }
        // The body carries the credential fields plus userId, userName and idNumber, serialized to
        // JSON and passed through encryptUpDataStr before posting.
        JsonObject baseData = getBaseData();
        baseData.set("userId", USER_ID);
        baseData.set("userName", userName);
        baseData.set("idNumber", idNumber);

        RequestBody body = IdCheckHttp.create(IdCheckEncryptUtils.encryptUpDataStr(baseData.toString()));
        final String url = HOST + api_check;
        IdCheckLog.i(TAG, "url:" + url);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isOnChecking = false;
                IdCheckLog.e(TAG, String.format("check:onFailure:访问出错:url:%s,Exception:%s", url, e.getMessage()));
                Result result = new Result();
                result.setCode(FAILED);
                result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
                if (callBack != null)
                    callBack.onResult(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared first so a later check is allowed even if parsing the reply fails below.
                isOnChecking = false;

                String responseMsg = response.body().string();
                IdCheckLog.i(TAG, "check:onResponse:" + responseMsg);

                Result result = new Result();
                JsonObject res = null;
                try {
                    res = JsonObject.readFrom(responseMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    IdCheckLog.e(TAG, "check:onResponse:onFailure服务器返回格式错误");
                    result.setCode(FAILED);
                    result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
                    if (callBack != null)
                        callBack.onResult(result);
                    return;
                }
                // The fallback 0 equals FAILED, so a reply without a usable code is reported as a
                // failure with a mapped message.
                int code = IdCheckTool.asInt(res.get("code"), 0);
                String msg = IdCheckTool.asString(res.get("msg"), "");

                result.setCode(code);

                // The in-progress flag for this ID number is cleared for every parsed reply and
                // set back to true only when the server answers IN_AUTH.
                saveInAuth(idNumber, false);
                if (code == IN_AUTH) {
                    result.setMsg(ERROR_MSG_IN_AUTH);
                    saveInAuth(idNumber, true);
                } else if (code == SUCCESS) {
                    result.setMsg(ERROR_MSG_SUCCESS);
                    String pi = IdCheckTool.asString(res.get("pi"), "");

                    // Saving pi before the report below makes that report send "pi" instead of
                    // "di".
                    savePi(pi);
                    saveInAuth(idNumber, false);

                    result.setPi(pi);

                    // Fire-and-forget: its outcome is only logged and never reaches the caller's
                    // callBack.
                    report(ACTION_ONLINE, new CallBack() {
                        @Override
                        public void onResult(Result result) {
                            IdCheckLog.i(TAG, "report:数据上报结果:" + result);
                        }
                    });
                } else {
                    // Error replies keep the server's code but get a user-facing text; unknown
                    // messages become the service-unavailable text.
                    msg = getMessage(msg);
                    result.setMsg(msg);
                }
                if (callBack != null)
                    callBack.onResult(result);
            }
        };

        // If doPost throws synchronously, the caller gets a FAILED result on this thread and the
        // in-flight guard is released so another check can run.
        try {
            IdCheckHttp.doPost(url, getHeader(), body, callback);
        } catch (Exception e) {
            e.printStackTrace();
            isOnChecking = false;
            IdCheckLog.e(TAG, String.format("访问出错:url:%s", url));
            Result result = new Result();
            result.setCode(FAILED);
            result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
            if (callBack != null)
                callBack.onResult(result);
        }
    }

    /**
     * Unlike check, there is no throttling or in-flight guard. It sends only the credential fields
     * and the stored userId, which is "" when no check has ever stored one for this number.
     */
    protected static void query(String idNumber, CallBack callBack) {
        if (!init) {
            IdCheckLog.e(TAG, "call init() first");
            return;
        }

        IdCheckLog.i(TAG, "查询实名状态...");

        USER_ID = getUserId(idNumber);

        String api_query = API_QUERY;
        if (isThird) {
            api_query = API_THIRD_QUERY;
        }

        JsonObject baseData = getBaseData();
        baseData.set("userId", USER_ID);

        RequestBody body = IdCheckHttp.create(IdCheckEncryptUtils.encryptUpDataStr(baseData.toString()));
        final String url = HOST + api_query;
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IdCheckLog.e(TAG, String.format("query:onFailure:访问出错:url:%s,Exception:%s", url, e.getMessage()));
                Result result = new Result();
                result.setCode(FAILED);
                result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
                if (callBack != null)
                    callBack.onResult(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMsg = response.body().string();
                IdCheckLog.i(TAG, responseMsg);
                Result result = new Result();
                JsonObject res = null;
                try {
                    res = JsonObject.readFrom(responseMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    IdCheckLog.i(TAG, "query:onResponse:服务器返回格式错误");
                    result.setCode(FAILED);
                    result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
                    if (callBack != null)
                        callBack.onResult(result);
                    return;
                }
                String msg = IdCheckTool.asString(res.get("msg"), "");

                int code = IdCheckTool.asInt(res.get("code"), 0);

                result.setCode(code);

                // Same in-progress flag handling as check: false for every parsed reply, true only
                // for IN_AUTH.
                saveInAuth(idNumber, false);
                if (code == IN_AUTH) {
                    result.setMsg(ERROR_MSG_IN_AUTH);
                    saveInAuth(idNumber, true);
                } else if (code == SUCCESS) {
                    saveInAuth(idNumber, false);
                    result.setMsg(ERROR_MSG_SUCCESS);
                    String pi = IdCheckTool.asString(res.get("pi"), "");

                    savePi(pi);

                    result.setPi(pi);

                    report(ACTION_ONLINE, new CallBack() {
                        @Override
                        public void onResult(Result result) {
                            IdCheckLog.i(TAG, "report:数据上报结果:" + result);
                        }
                    });
                } else {
                    msg = getMessage(msg);
                    result.setMsg(msg);
                    saveInAuth(idNumber, false);
                }
                if (callBack != null)
                    callBack.onResult(result);
            }
        };

        try {
            IdCheckHttp.doPost(url, getHeader(), body, callback);
        } catch (Exception e) {
            e.printStackTrace();
            IdCheckLog.i(TAG, String.format("query:访问出错:url:%s", url));
            Result result = new Result();
            result.setCode(FAILED);
            result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
            if (callBack != null)
                callBack.onResult(result);
        }
    }

    //实名用户上下线数据上报
    //type 上下线类型:1上线 0下线
    public static void report(int type, CallBack callBack) {
        // Sends the session id, the action type as "bt", and either the stored pi or, when none is
        // stored, USER_ID as "di". Before init it returns without calling back.
        if (!init) {
            IdCheckLog.e(TAG, "call init() first");
            return;
        }

        IdCheckLog.i(TAG, "实名认证上报用户数据:" + type);

        String api_report = API_REPORT;
        if (isThird) {
            api_report = API_THIRD_REPORT;
        }

        JsonObject baseData = getBaseData();
        baseData.set("userId", USER_ID);
        baseData.set("si", SESSION_ID);
        baseData.set("bt", String.valueOf(type));

        // pi is stored under one shared key rather than per ID number, so the most recent
        // successful verification decides what every report sends.
        String pi = getPi();
        if (TextUtils.isEmpty(pi)) {
            baseData.set("di", USER_ID);
        } else {
            baseData.set("pi", pi);
        }

        RequestBody body = IdCheckHttp.create(IdCheckEncryptUtils.encryptUpDataStr(baseData.toString()));
        final String url = HOST + api_report;
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IdCheckLog.e(TAG, String.format("report:onFailure:访问出错:url:%s,Exception:%s", url, e.getMessage()));
                Result result = new Result();
                result.setCode(FAILED);
                result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
                if (callBack != null)
                    callBack.onResult(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMsg = response.body().string();
                IdCheckLog.i(TAG, "report:onResponse:" + responseMsg);
                Result result = new Result();
                JsonObject res = null;
                try {
                    res = JsonObject.readFrom(responseMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    IdCheckLog.e(TAG, "report:onResponse:服务器返回格式错误");
                    result.setCode(FAILED);
                    result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
                    if (callBack != null)
                        callBack.onResult(result);
                    return;
                }
                int code = IdCheckTool.asInt(res.get("code"), 0);
                String msg = IdCheckTool.asString(res.get("msg"), "");
                // A SUCCESS reply keeps the server's message; any other code gets it mapped
                // through getMessage.
                if (code != SUCCESS) {
                    msg = getMessage(msg);
                }
                result.setCode(code);
                result.setMsg(msg);
                if (callBack != null)
                    callBack.onResult(result);
            }
        };

        try {
            IdCheckHttp.doPost(url, getHeader(), body, callback);
        } catch (Exception e) {
            e.printStackTrace();
            IdCheckLog.e(TAG, String.format("report:访问出错:url:%s", url));
            Result result = new Result();
            result.setCode(FAILED);
            result.setMsg(ERROR_MSG_SERVICE_NOT_AVAILABLE);
            if (callBack != null)
                callBack.onResult(result);
        }
    }

    /**
     * Maps a server message to user-facing text by exact match. Example: "authentication failed"
     * becomes ERROR_MSG_FAILED, while an empty or unrecognised message becomes
     * ERROR_MSG_SERVICE_NOT_AVAILABLE.
     */
    private static String getMessage(String msg) {
        switch (msg) {
            case CODE_BUS_AUTH_CODE_NO_AUTH_RECODE:
                msg = ERROR_MSG_CHECK_IF_NAME_MATCH_WITH_ID_NUM;
                break;
            case CODE_AUTH_FAILED:
                msg = ERROR_MSG_FAILED;
                break;
            case CODE_BUS_AUTH_CODE_ALREADY_IN_USE:
                msg = ERROR_MSG_SESSION_INVALID;
                break;
            case CODE_BUS_AUTH_IDNUM_ILLEGAL:
                msg = ERROR_MSG_AUTH_IDNUM_ILLEGAL;
                break;
            default:
                msg = ERROR_MSG_SERVICE_NOT_AVAILABLE;
                break;
        }
        return msg;
    }

    /**
     * Every request marks its body as an encrypted octet stream; a new map is built per call.
     */
    private static Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/octet-stream");
        header.put("isEncrypt", "1");
        return header;
    }

    /**
     * The third-party set sends game code, secret and the app's package name; the other sends
     * appId and bizId. Callers add their own fields to the returned object.
     */
    private static JsonObject getBaseData() {
        JsonObject baseData = new JsonObject();

        if (isThird) {
            baseData.set("gameCode", GAME_CODE);
            baseData.set("secret", SECRET);
            baseData.set("pkg", mActivity.getPackageName());
        } else {
            baseData.set("appId", APP_ID);
            baseData.set("bizId", BIZ_ID);
        }
        return baseData;
    }


    /**
     * One value in the "officialAuth" group, overwritten by each successful check or query,
     * including with "" when the reply has no pi.
     */
    private static void savePi(String pi) {
        IdCheckShareInfo.getInstance().putString(mActivity, "officialAuth", "pi", pi);
    }

    /**
     * Returns "" when nothing has been saved, which makes report fall back to sending "di".
     */
    private static String getPi() {
        return IdCheckShareInfo.getInstance().getString(mActivity, "officialAuth", "pi", "");
    }

    /**
     * Keyed by the ID number plus "_inAuth", so each number has its own flag; isInAuth reads false
     * when none is stored.
     */
    protected static void saveInAuth(String idNumber, boolean isInAuth) {
        IdCheckShareInfo.getInstance().putBoolean(mActivity, "officialAuth", idNumber + "_inAuth", isInAuth);
    }

    protected static boolean isInAuth(String idNumber) {
        return IdCheckShareInfo.getInstance().getBoolean(mActivity, "officialAuth", idNumber + "_inAuth", false);
    }

    /**
     * Returns "" for a number never checked; check treats that as the cue to generate and store a
     * new id.
     */
    private static String getUserId(String idNumber) {
        return IdCheckShareInfo.getInstance().getString(mActivity, "officialAuth", idNumber + "_userId", "");
    }

    private static void setUserId(String idNumber, String userId) {
        IdCheckShareInfo.getInstance().putString(mActivity, "officialAuth", idNumber + "_userId", userId);
    }

    private static boolean isValidated() {
        return IdCheckShareInfo.getInstance().getBoolean(mActivity, "officialAuth", "isValidated", false);
    }

    private static void setValidated(boolean isValidated) {
        IdCheckShareInfo.getInstance().putBoolean(mActivity, "officialAuth", "isValidated", isValidated);
    }

    /**
     * Receives the outcome of check, query or report, either from the HTTP callback or directly
     * when the request could not be sent.
     */
    protected interface CallBack {
        void onResult(Result result);
    }

    /**
     * code holds FAILED, SUCCESS, IN_AUTH or whatever integer the server returned; pi is set only
     * on a successful check or query.
     */
    protected static class Result {
        private int code;
        private String msg;
        private String pi;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getPi() {
            return pi;
        }

        public void setPi(String pi) {
            this.pi = pi;
        }

        /**
         * Builds a HashMap for logging, so the key order in the text is not fixed.
         */
        @Override
        public String toString() {
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("msg", msg);
            map.put("pi", pi);
            return map.toString();
        }
    }
}
