/*
 * Anti-addiction manager, kept as a single shared instance, that gates play by real-name identity,
 * age and allowed play time. init validates the config and sets up the official authentication
 * service. It then blocks until a network connection exists and a server time response arrives;
 * that time seeds currentServerTimeMillis, which a main-looper handler advances by one second per
 * tick. check then either accepts the stored identity or shows the identity dialog, and
 * updateAntiAddition records the accepted identity, applies payment limits and, for under-18s,
 * shows the remaining-time notice and installs a TimeRunListener that ends play when the allowed
 * hour is over. Results reach the registered ULIdCheckListener instances through the
 * callIdentityCheckListener helpers, and the public checks do nothing useful until init has
 * succeeded.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.norrovia.idcheck.tools.IdCheckHttp;
import cn.norrovia.idcheck.tools.IdCheckLog;
import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.tools.IdCheckTool;
import cn.norrovia.idcheck.widget.ULDialog;
import cn.norrovia.idcheck.widget.ULToast;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 通用防沉迷管理器
 */

public class ULIdCheckManager {
    private static final String TAG = ULIdCheckManager.class.getSimpleName();
    private static final String SDK_VERSION = "1.7.5";
    /**
     * 10 * 60 * 1000 ms is 600000 ms; startQueryTimer falls back to it when the configured
     * interval is zero or negative.
     */
    private static final int QUERY_TIMER_LOOP_TIME = 10 * 60 * 1000; //查询循环的时间间隔
    /**
     * Created lazily by timeRun on the main looper; every one-second tick is posted to this
     * handler.
     */
    private Handler timeRunHandler;//计时
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ULIdCheckManager instance;
    private Activity mActivity;
    /**
     * Registration order is notification order; the same listener can be added more than once and
     * is then notified once per entry.
     */
    private List<ULIdCheckListener> checkListenerList = new ArrayList<>();
    private ULIdCheckConfig idCheckConfig;//配置信息
    /**
     * Set by updateAntiAddition and read by isOnPlayTime and the under-age notice for the age;
     * stays null until some identity is accepted.
     */
    private IdentityInfo identityInfo; //身份信息
    /**
     * Seeded in milliseconds from the time server in initGameTime and advanced by 1000 on each
     * timeRun tick. Zero means not yet known: isOnPlayTime then returns false for minors and
     * getRemainTime returns zero minutes.
     */
    private long currentServerTimeMillis; //当前的准确时间
    /**
     * Set from the isHoliday field of the time response; when that field is absent the default is
     * 1, so this becomes true.
     */
    private boolean isHolidayByServer = false; //服务器返回确认是否是节假日
    /**
     * Installed only after the under-age notice is dismissed; while it is null the timer ticks
     * without any play-time checks.
     */
    private TimeRunListener timeRunListener;
    /**
     * Compared with HOUR_OF_DAY, so on holidays minors may play from 20:00:00 through 20:59:59 of
     * server time.
     */
    private static final int TIME_POINT = 20; //时间点，即该小时内可以玩游戏
    /**
     * Becomes true only after the official authentication service reports itself initialised; a
     * second init call then fails with "already init".
     */
    private boolean isInit = false;
    private static boolean debug = false;//是否是调试模式

    /**
     * Each dialog field is kept while its dialog is shown, so repeated show calls reuse one
     * instance, and is reset to null on dismissal so the next call builds a new one.
     */
    private ULIdCheckDialog idCheckDialog;
    private ULIdCheckAntiRuleDialog antiRuleDialog;
    private ULIdCheckAntiQuestionDialog antiQuestionDialog;


    /*下面是可以国际化的文字*/
    protected static String COMMON_DIALOG_TITLE = "提示";
    /**
     * Default texts; init replaces only COMMON_DIALOG_TITLE, NETWORK_NOT_AVAILABLE,
     * IDENTITY_NOTICE_TITLE, BUTTON_EXIT and BUTTON_CONFIRM with resource strings, and the rest
     * keep these values.
     */
    protected static String NETWORK_NOT_AVAILABLE = "网络无连接，请检查网络设置";
    protected static String IDENTITY_NOTICE_TITLE = "防沉迷提示";
    protected static String ALREADY_CHECK_REAL_NAME = "您已实名";
    protected static String INPUT_CHINESE_CHARACTER = "请输入中文字符";
    protected static String INPUT_VALID_NAME_CHARACTER = "请输入有效字符，中文字符或间隔符·";
    protected static String INPUT_VALID_ID_CHARACTER = "请输入有效字符，阿拉伯数字0-9或大写字母X";
    protected static String ID_NUMBER_CANNOT_EMPTY = "身份证号不能为空";
    protected static String ID_NUMBER_CANNOT_BE_15_DIGIT = "不支持15位身份证号";
    protected static String ID_NUMBER_FORMAT_ERROR = "身份证号码格式错误";
    protected static String NAME_CANNOT_BE_EMPTY = "姓名不能为空";
    protected static String ID_NUMBER_AND_NAME_CANNOT_BE_EMPTY = "姓名与身份证号不能为空";
    protected static String BUTTON_EXIT = "退出";
    protected static String BUTTON_CONFIRM = "确认";
    protected static String ID_INFO_VALIDATE_ERROR = "身份信息验证出错";
    protected static String NAME_DO_NOT_MATCH_ID_NUMBER = "姓名与身份证号不匹配";
    protected static String IDENTITY_IN_AUTH_BUT_PASS_BY_LOCAL =
            "您的身份信息成功通过初步校验，但仍处于认证状态中，后续将对您的身份信息重新进行认证";

    protected static String ID_CHECK_SUCCESS = "实名认证成功";


    /**
     * Hooks called around each one-second tick; if beforeTimeIncreased returns true, timeRun posts
     * no further tick, so the clock stops for good.
     */
    public interface TimeRunListener {
        boolean beforeTimeIncreased();

        void afterTimeIncreased();
    }

    public static ULIdCheckManager getInstance() {
        if (instance == null) {
            instance = new ULIdCheckManager();
        }
        return instance;
    }

    /**
     * 传入activity和配置，进行初始化
     */
    public void init(final Activity activity, final ULIdCheckConfig config, ULIdCheckInitListener listener) {

        // Guards run in a fixed order: already initialised, level closed, null activity, null
        // config, null official config. Each failure is logged and reported through
        // listener.onFail, and no state is changed.
        if (isInit) {
            String message = "init:already init";
            IdCheckLog.i(TAG, message);
            if (listener != null) {
                listener.onFail(message);
            }
            return;
        }

        //判断配置的防沉迷级别，0为关闭
        if (config != null && config.getIdentityCheckLevel() == ULIdCheckConstant.IDENTITY_CHECK_LEVEL_CLOSE) {
            String message = "id check is closed";
            IdCheckLog.e(TAG, "init:" + message);
            if (listener != null) {
                listener.onFail(message);
            }
            return;
        }
        if (activity == null) {
            String message = "Activity cannot be null";
            IdCheckLog.e(TAG, "init:" + message);
            if (listener != null) {
                listener.onFail("init:" + message);
            }
            return;
        }
        if (config == null) {
            String message = "ULIdCheckConfig cannot be null";
            IdCheckLog.e(TAG, "init:" + message);
            if (listener != null) {
                listener.onFail("init:" + message);
            }
            return;
        }
        if (config.getOfficialAuthenticationConfig() == null) {
            String message = "OfficialAuthenticationConfig cannot be null";
            IdCheckLog.e(TAG, "init:" + message);
            if (listener != null) {
                listener.onFail("init:" + message);
            }
            return;
        }
        //判断配置的防沉迷级别，无效级别时使用3
        if (config.getIdentityCheckLevel() != ULIdCheckConstant.IDENTITY_CHECK_LEVEL_CLOSE &&
                config.getIdentityCheckLevel() != ULIdCheckConstant.IDENTITY_CHECK_LEVEL_SKIP &&
                config.getIdentityCheckLevel() != ULIdCheckConstant.IDENTITY_CHECK_LEVEL_FORMAT &&
                config.getIdentityCheckLevel() != ULIdCheckConstant.IDENTITY_CHECK_LEVEL_STRICT) {
            config.setIdentityCheckLevel(ULIdCheckConstant.IDENTITY_CHECK_LEVEL_STRICT);
        }

        this.mActivity = activity;
        this.idCheckConfig = config;
        //初始化政府实名认证平台
        ULIdCheckConfig.OfficialAuthenticationConfig officialAuthenticationConfig = config.getOfficialAuthenticationConfig();
        // The same listener is passed on. Continuing depends only on isInit afterwards, so when
        // this step fails the method returns without calling onFail itself.
        ULOfficialAuthentication.init(activity,
                officialAuthenticationConfig.getGameCode(),
                officialAuthenticationConfig.getSecret(),
                officialAuthenticationConfig.getExtra(), listener);
        if (!ULOfficialAuthentication.isInit()) {
            return;
        }
        // Set before the time fetch starts, so public methods are already enabled while
        // currentServerTimeMillis is still zero.
        isInit = true;
        //初始化语言资源
        COMMON_DIALOG_TITLE = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_common_dialog_title"));
        NETWORK_NOT_AVAILABLE = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_network_not_available"));
        IDENTITY_NOTICE_TITLE = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_notice_title"));
        BUTTON_EXIT = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_btn_exit"));
        BUTTON_CONFIRM = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_btn_confirm"));

        // From here start-up continues asynchronously: network check, time fetch, timer start,
        // then check().
        checkNetworkConnectionBeforeStart(activity);
    }

    /**
     * Recurses through the dismiss listener: each time the warning is closed without a network,
     * the check repeats and the dialog reappears, so start-up stays blocked until a connection
     * exists.
     */
    private void checkNetworkConnectionBeforeStart(final Activity activity) {
        if (IdCheckTool.isNetworkAvailable(activity)) {
            //有网络连接，联网校验时间
            initGameTime(activity);
        } else {
            ULDialog.showMessage(activity,
                    activity.getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_warm_prompt")),
                    activity.getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_network_required_by_anti_addiction")),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            checkNetworkConnectionBeforeStart(activity);
                        }
                    });
        }
    }

    /**
     * 游戏以防沉迷规则提示
     */
    public void showAntiAddictionNotice(final Activity activity, final boolean before) {
        // Runs on the UI thread because it creates and shows a dialog, and reuses the open dialog
        // if there is one. When before is true, closing the rules opens the identity dialog, so
        // this can serve as the step ahead of real-name entry.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (antiRuleDialog == null) {
                    ULIdCheckAntiRuleDialog.OnDismissListener listener = new ULIdCheckAntiRuleDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            antiRuleDialog = null;
                            if (before) {
                                showIdentityDialog(activity);
                            }
                        }
                    };
                    antiRuleDialog = new ULIdCheckAntiRuleDialog(activity, listener);
                }
                antiRuleDialog.show();
            }
        });
    }

    /**
     * 游戏以防沉迷问题反馈提示
     */
    public void showAntiAddictionQuestion(final Activity activity, final boolean before) {
        // Same pattern as showAntiAddictionNotice: one reused dialog, cleared on dismiss, with the
        // identity dialog following only when before is true.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (antiQuestionDialog == null) {
                    ULIdCheckAntiQuestionDialog.OnDismissListener listener = new ULIdCheckAntiQuestionDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            antiQuestionDialog = null;
                            if (before) {
                                showIdentityDialog(activity);
                            }
                        }
                    };
                    antiQuestionDialog = new ULIdCheckAntiQuestionDialog(activity, listener);
                }
                antiQuestionDialog.show();
            }
        });
    }

    /**
     * 充值金额检查
     *
     * @param payAmount 充值的数额
     * @return true：可以充值；false：不可充值
     */
    public boolean checkPayLimit(int payAmount) {
        // Before init the payment is refused by returning false.
        if (!isInit) {
            IdCheckLog.e(TAG, "call init() first");
            return false;
        }
        // With payments disabled in config, the limit check is bypassed and the payment is
        // allowed.
        if (!getIdCheckConfig().isPayEnabled()) {
            IdCheckLog.e(TAG, "payment is disabled");
            return true;
        }
        // Inverts the consumption check, so a true result there blocks this payment; the limit
        // comes from the identity last passed to updateAntiAddition.
        return !ULConsumptionCheck.getInstance().checkPayLimit(payAmount);
    }

    /**
     * 充值成功，更新消费金额
     *
     * @param payAmount 充值的数额
     */
    public void onPaySuccess(int payAmount) {
        // Same guards as checkPayLimit; nothing is recorded before init or while payments are
        // disabled.
        if (!isInit) {
            IdCheckLog.e(TAG, "call init() first");
            return;
        }
        if (!getIdCheckConfig().isPayEnabled()) {
            IdCheckLog.e(TAG, "payment is disabled");
            return;
        }
        ULConsumptionCheck.getInstance().onPaySuccess(payAmount);
    }

    /**
     * 显示实名认证对话框
     */
    public void showIdentityDialog(final Activity activity) {
        // Does nothing but log before init.
        if (!isInit) {
            IdCheckLog.e(TAG, "call init() first");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Submit runs the full checkIdentity flow, and cancel forwards the force flag to
                // every listener's onCancel. On failures the dialog stays open; success paths
                // close it through dismissIdentityDialog.
                if (idCheckDialog == null) {
                    ULIdCheckDialog.OnActionListener listener = new ULIdCheckDialog.OnActionListener() {

                        @Override
                        public void onSubmit(String name, String identityNumber) {
                            checkIdentity(activity, name, identityNumber);
                        }

                        @Override
                        public void onCancel(boolean force) {
                            callIdentityCheckListenerCancel(force);
                        }
                    };
                    idCheckDialog = new ULIdCheckDialog(activity, listener);
                }
                idCheckDialog.show();

            }
        });
    }

    /**
     * Validation order: init, input text, ID format, game age level, locally stored identity,
     * network, then either format-only acceptance or the official service. Early returns for bad
     * input or no network leave the dialog open so the player can retry.
     */
    public void checkIdentity(final Activity activity, final String name, final String identityNumber) {
        if (!isInit) {
            IdCheckLog.e(TAG, "call init() first");
            return;
        }
        if (!ULIdCheckTool.checkInputInfo(activity, name, identityNumber)) {
            return;
        }
        if (!ULIdCheckTool.checkIdentityLegality(identityNumber)) {
            ULToast.showTop(activity, ID_NUMBER_FORMAT_ERROR, Toast.LENGTH_SHORT);
            return;
        }
        // The age is computed here from the ID number and the current server time, before any
        // remote call.
        IdentityInfo identityInfo = new IdentityInfo(identityNumber, name);
        int gameAgeLevel = getIdCheckConfig().getGameAgeLevel();
        // Only the 8, 12 and 16 levels enforce a minimum age; other values skip this block.
        // Example: at level 12 an ID giving age 10 closes the dialog, shows the formatted notice,
        // and reopens the identity dialog when the notice is dismissed.
        if (gameAgeLevel == ULIdCheckConstant.GAME_AGE_LEVEL_8 || gameAgeLevel == ULIdCheckConstant.GAME_AGE_LEVEL_12 || gameAgeLevel == ULIdCheckConstant.GAME_AGE_LEVEL_16) {
            //游戏设置年龄等级
            if (identityInfo.getAge() < gameAgeLevel) {
                //不符合要求时，不允许实名
                String msg = String.format(
                        activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_game_age_level_notice")),
                        gameAgeLevel);
                dismissIdentityDialog();
                ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        showIdentityDialog(mActivity);
                    }
                });
                return;
            }
        }
        //本地先查询是否已经实名过
        IdentityInfo oldInfo = ULIdCheckTool.loadIdentityInfo(activity);
        // Both number and name must match the stored info to count as already verified and skip
        // the network; a changed name goes through verification again.
        if (oldInfo != null && identityNumber.equals(oldInfo.getIdentityNumber()) && name.equals(oldInfo.getName())) {
            ULToast.showTop(activity, ALREADY_CHECK_REAL_NAME, Toast.LENGTH_SHORT);
            dismissIdentityDialog();
            //已经实名过，校验成功
            callIdentityCheckListenerSuccess(oldInfo);
            updateAntiAddition(activity, oldInfo);
            return;
        }
        //判断网络
        if (!IdCheckTool.isNetworkAvailable(activity)) {
            ULToast.showTop(activity, NETWORK_NOT_AVAILABLE, Toast.LENGTH_SHORT);//提示网络不可用
            IdCheckLog.e(TAG, NETWORK_NOT_AVAILABLE);
            return;
        }
        // At the FORMAT level, passing the local format check is enough: the identity is saved,
        // listeners get success and limits apply, with no remote call.
        if (idCheckConfig.getIdentityCheckLevel() == ULIdCheckConstant.IDENTITY_CHECK_LEVEL_FORMAT) {
            //仅身份证号码校验格式
            IdCheckLog.i(TAG, "仅身份证号码校验格式");
            dismissIdentityDialog();
            ULIdCheckTool.saveIdentityInfo(mActivity, identityInfo);
            callIdentityCheckListenerSuccess(identityInfo);
            updateAntiAddition(activity, identityInfo);
            ULToast.showTop(activity, ID_CHECK_SUCCESS, Toast.LENGTH_SHORT);
            return;
        }

        //使用政府实名认证
        IdCheckLog.i(TAG, "使用政府官方实名认证");
        ULOfficialAuthentication.CallBack callBack = new ULOfficialAuthentication.CallBack() {
            // Per-check flag. The same callback object is handed to every timed query, so this
            // field remembers across queries that the player was already let in.
            private boolean passedOnTemp;

            @Override
            public void onResult(ULOfficialAuthentication.Result result) {
                IdCheckLog.i(TAG, "onResult:" + result.toString());
                switch (result.getCode()) {

                    // Failure leaves the dialog open for another attempt.
                    case ULOfficialAuthentication.FAILED:
                        //认证失败
                        callIdentityCheckListenerFailed(result.toString());
                        ULToast.showTop(activity, result.getMsg(), Toast.LENGTH_SHORT);//提示失败信息
                        break;

                    // Also reached from a timed query after a temporary pass; the identity is then
                    // saved and listeners receive onSuccess a second time.
                    case ULOfficialAuthentication.SUCCESS:
                        //认证成功
                        IdentityInfo identityInfo = new IdentityInfo(identityNumber, name);
                        ULIdCheckTool.saveIdentityInfo(activity, identityInfo);
                        updateAntiAddition(activity, identityInfo);
                        dismissIdentityDialog();
                        ULToast.showTop(activity, result.getMsg(), Toast.LENGTH_SHORT);//提示成功信息
                        callIdentityCheckListenerSuccess(identityInfo);
                        break;

                    case ULOfficialAuthentication.IN_AUTH:
                        //认证中，判断是否临时放行
                        if (getIdCheckConfig().isPassInAuthOnTemp()) {
                            if (passedOnTemp) {
                                //已临时放行，定时查询仍在认证中，只继续查询
                                startQueryTimer(identityNumber, this);
                                break;
                            }
                            passedOnTemp = true;
                            dismissIdentityDialog();
                            ULToast.showTop(activity, IDENTITY_IN_AUTH_BUT_PASS_BY_LOCAL, Toast.LENGTH_LONG);//提示进行认证
                            IdentityInfo passInfo = new IdentityInfo(identityNumber, name);
                            updateAntiAddition(activity, passInfo);
                            startQueryTimer(identityNumber, this);
                            callIdentityCheckListenerSuccess(passInfo);
                        } else {
                            ULToast.showTop(activity, result.getMsg(), Toast.LENGTH_LONG);//提示进行认证
                            callIdentityCheckListenerFailed(result.toString());
                        }
                        break;

                }
            }
        };
        // An ID the service already has in progress is queried rather than submitted again.
        if (ULOfficialAuthentication.isInAuth(identityNumber)) {
            ULOfficialAuthentication.query(identityNumber, callBack);
        } else {
            ULOfficialAuthentication.check(name, identityNumber, callBack);
        }
    }

    /**
     * A single delayed query. Each IN_AUTH result calls this again, which turns it into a polling
     * loop; the delay is the configured interval, or 600000 ms when that is zero or less.
     */
    private void startQueryTimer(final String identityNumber, final ULOfficialAuthentication.CallBack callBack) {
        IdCheckLog.e(TAG, "startQueryTimer");
        int looptime = getIdCheckConfig().getQueryTimerLoopTime();
        if (looptime <= 0) {
            looptime = QUERY_TIMER_LOOP_TIME;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ULOfficialAuthentication.query(identityNumber, callBack);
            }
        }, looptime);

    }

    /**
     * Dismissing this dialog notifies listeners with onAntiExit before calling exitGame, so
     * listeners get a chance to react first.
     */
    private void showForbiddenTimeNotice(final Activity activity) {
        String text = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_forbidden_time_notice"));
        ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, text, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //退出游戏
                callIdentityCheckListenerAntiExit();
                ULIdCheckTool.exitGame();

            }
        });
    }

    /**
     * Same exit sequence as showForbiddenTimeNotice, shown when the allowed hour runs out during
     * play.
     */
    private void showPlayTimeEndNotice(final Activity activity) {
        String text = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_play_time_end_notice"));
        ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, text, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //退出游戏
                callIdentityCheckListenerAntiExit();
                ULIdCheckTool.exitGame();

            }
        });
    }


    /**
     * Closing this dialog retries initGameTime; combined with its failure paths, this repeats
     * until a usable time response arrives.
     */
    private void showServerUnavailableDialog(final Activity activity) {
        ULDialog.showMessage(activity,
                activity.getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_warm_prompt")),
                activity.getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_server_unavailable")),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        initGameTime(activity);
                    }
                });
    }

    /**
     * Fetches the server time and holiday flag; only on success does it start the timer and the
     * identity check on the UI thread. The time URL comes from the official config extra, falling
     * back to the built-in default.
     */
    private void initGameTime(final Activity activity) {
        //获取服务器时间
        JsonObject extra = idCheckConfig.getOfficialAuthenticationConfig().getExtra();
        String url = IdCheckTool.asString(extra == null ? null : extra.get(ULIdCheckConstant.EXTRA_CONFIG_TIME_URL), "https://timeserver.example/returntime");
        IdCheckHttp.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IdCheckLog.e(TAG, "onFailure:" + e.getMessage());
                //连接服务器失败，提示后重试
                showServerUnavailableDialog(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    try {
                        String str = response.body().string();
                        IdCheckLog.i(TAG, "onResponse:" + str);
                        JsonObject jsonObject = JsonObject.readFrom(str);
                        //初始化当前时间
                        currentServerTimeMillis = IdCheckTool.GetJsonValLong(jsonObject, "date", 0L);
                        // Ten-digit values are taken as seconds and scaled to milliseconds, while
                        // thirteen-digit millisecond values are kept. A missing date gives 0,
                        // which stays 0.
                        if (String.valueOf(currentServerTimeMillis).length() == 10) {
                            currentServerTimeMillis *= 1000;
                        }
                        IdCheckLog.i(TAG, "currentMillis:" + currentServerTimeMillis);
                        //是否放假
                        int isHoliday = IdCheckTool.GetJsonValInt(jsonObject, "isHoliday", 1);
                        IdCheckLog.i(TAG, "isHoliday:" + isHoliday);
                        setHolidayByServer(isHoliday == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //解析错误，提示后重试
                        showServerUnavailableDialog(activity);
                        return;
                    }
                } else {
                    //请求失败，关闭响应，提示后重试
                    if (response != null) {
                        response.close();
                    }
                    showServerUnavailableDialog(activity);
                    return;
                }
                //先启动计时
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeRun(activity);
                        //开始防沉迷检查
                        check(activity);
                    }
                });

            }
        });
    }

    /**
     * 延时计时器
     */
    private void timeRun(final Activity activity) {
        // The handler is created once and reused by every later tick.
        if (timeRunHandler == null) {
            timeRunHandler = new Handler(Looper.getMainLooper());
        }
        // When the listener reports that play time is over, no runnable is posted and the clock
        // stops advancing.
        if (callTimeRunBeforeTimeIncreased()) {
            return;
        }
        timeRunHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The clock advances locally from the fetched server value rather than from the
                // device clock.
                currentServerTimeMillis += 1000;
                callTimeRunAfterTimeIncreased();
                timeRun(activity);
            }
        }, 1000);
    }

    /**
     * 实名检测开始
     */
    private void check(final Activity activity) {
        //判断是否需要实名
        if (isCheckIdentity(mActivity)) {
            // isCheckIdentity has just validated the stored data, so this load is expected to
            // return an identity.
            IdentityInfo identityInfo = ULIdCheckTool.loadIdentityInfo(activity);
            IdCheckLog.i(TAG, "已实名:\n" + identityInfo.toString());
            //有身份信息
            if (idCheckConfig.isShowIdentityDialogAlways()) {
                //配置要求显示防沉迷界面
                showIdentityDialog(activity);
                return;
            }
            //检查游戏设置的年龄等级
            int gameAgeLevel = getIdCheckConfig().getGameAgeLevel();
            if (gameAgeLevel == ULIdCheckConstant.GAME_AGE_LEVEL_8 || gameAgeLevel == ULIdCheckConstant.GAME_AGE_LEVEL_12 || gameAgeLevel == ULIdCheckConstant.GAME_AGE_LEVEL_16) {
                if (identityInfo.getAge() < gameAgeLevel) {
                    //不符合要求时，不允许实名
                    String msg = String.format(
                            activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_game_age_level_notice")),
                            gameAgeLevel);
                    dismissIdentityDialog();
                    ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            showIdentityDialog(mActivity);
                        }
                    });
                    return;
                }
            }

            // The online report is sent only for an accepted stored identity, and its result is
            // only logged.
            callIdentityCheckListenerSuccess(identityInfo);
            updateAntiAddition(activity, identityInfo);
            //上报上线
            ULOfficialAuthentication.report(ULOfficialAuthentication.ACTION_ONLINE, new ULOfficialAuthentication.CallBack() {
                @Override
                public void onResult(ULOfficialAuthentication.Result result) {
                    IdCheckLog.i(TAG, "数据上报结果:" + result);
                }
            });
        } else {
            //未实名
            IdCheckLog.e(TAG, "未实名");
            showIdentityDialog(activity);
        }
    }

    /**
     * Returns true only for stored info with a non-empty name and an ID number that passes the
     * legality check. Invalid or missing data is wiped so later loads start clean. Before init it
     * returns false without touching storage.
     */
    public boolean isCheckIdentity(Context context) {
        if (!isInit) {
            IdCheckLog.e(TAG, "call init() first");
            return false;
        }
        IdentityInfo identityInfo = ULIdCheckTool.loadIdentityInfo(context);
        if (identityInfo != null) {
            String identityNumber = identityInfo.getIdentityNumber();
            String name = identityInfo.getName();
            if (name == null || "".equals(name) || !ULIdCheckTool.checkIdentityLegality(identityNumber)) {
                //清除无效数据
                ULIdCheckTool.cleanIdentityInfo(context);
                return false;
            }
        } else {
            ULIdCheckTool.cleanIdentityInfo(context);
            return false;
        }
        return true;
    }

    /**
     * Central acceptance point: sets the field the time checks read, hands the identity to the
     * consumption limiter and starts the under-age flow only for the under-age type. Adults and
     * tourists get no notice here.
     */
    private void updateAntiAddition(Activity activity, IdentityInfo identityInfo) {
        this.identityInfo = identityInfo;
        //设置消费限制
        ULConsumptionCheck.getInstance().setConsumptionLimit(identityInfo);
        //未成年人显示防沉迷提示
        if (identityInfo.getIdentityType() == ULIdCheckConstant.IDENTITY_TYPE_UNDER_AGE) {
            showUnderAgeAntiAddictionNotice(activity);
        }//成年人无防沉迷提示，上面各级界面不用判断包含成年人的身份
    }

    /**
     * 显示防沉迷提示语
     */
    private void showUnderAgeAntiAddictionNotice(final Activity activity) {
        //判断当前时间
        if (isOnPlayTime()) {
            //在可游戏时间
            int timeRemain = getRemainTime();
            // The remaining minutes fill the format placeholder; for example, at 20:40
            // getRemainTime gives 20.
            String text = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_remain_game_time_notice"));
            text = String.format(text, timeRemain);
            String text2 = "";
            // The payment notice is chosen by age band: under 8, 8 to 15, or 16 to 17. text2 stays
            // empty when payments are disabled.
            if (getIdCheckConfig().isPayEnabled()) {
                if (identityInfo.getAge() < 8) {
                    text2 = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_below_8_years_old_charge_notice"));
                } else if (identityInfo.getAge() >= 8 && identityInfo.getAge() < 16) {
                    text2 = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_8_to_15_years_old_charge_notice"));
                } else if (identityInfo.getAge() >= 16 && identityInfo.getAge() < 18) {
                    text2 = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_16_to_17_years_old_charge_notice"));
                }
            }
            // The two texts are joined with a blank line between them; when text2 is empty the
            // message ends in two newlines.
            text = String.format("%s\n\n%s", text, text2);
            ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, text, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Per-second checks begin only after the player closes this notice, and any
                    // earlier listener is replaced.
                    timeRunListener = new TimeRunListener() {
                        @Override
                        public boolean beforeTimeIncreased() {
                            // Without a valid stored identity the checks are skipped and the timer
                            // keeps running.
                            if (!isCheckIdentity(activity)) {
                                //没有实名信息，不做检查
                                return false;
                            }
                            int timeRemain = getRemainTime();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(currentServerTimeMillis);
                            int second = calendar.get(Calendar.SECOND);
                            // Leaving the allowed hour shows the end notice and returns true,
                            // which stops the timer.
                            if (!isOnPlayTime()) {
                                showPlayTimeEndNotice(activity);
                                return true;
                            }
                            // Reminders appear at 5, 2 and 1 minutes left, only on the tick where
                            // the second is 0, so each shows once. For example, at 20:55:00 the
                            // remaining time is 60-55=5 and the dialog appears; at 20:55:01 it
                            // does not.
                            if (timeRemain == 5 || timeRemain == 2 || timeRemain == 1) {
                                if (second == 0) {
                                    String text = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_remain_game_time_notice"));
                                    text = String.format(text, timeRemain);
                                    ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, text);
                                    return false;
                                }
                            }
                            return false;
                        }

                        @Override
                        public void afterTimeIncreased() {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(currentServerTimeMillis);
                            // Logs the time roughly every ten seconds, whenever the whole-second
                            // count is a multiple of 10.
                            if (currentServerTimeMillis / 1000 % 10 == 0) {
                                IdCheckLog.i(TAG, "当前时间:" + currentServerTimeMillis);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                                IdCheckLog.i(TAG, "当前时间format:" + sdf.format(calendar.getTime()));
                            }
                        }
                    };
                }
            });
        } else {
            //禁止游戏时间
            //退出
            showForbiddenTimeNotice(activity);
        }

    }

    /**
     * For a minor with a known time, returns true only if any of the three holiday sources matches
     * and the hour is 20. For example, a configured holiday at 20:30 gives true, the same day at
     * 21:00 gives false, and a working day at 20:30 gives false.
     */
    protected boolean isOnPlayTime() {
        // A null identity counts as unrestricted, so this returns true before any identity has
        // been accepted.
        if (identityInfo == null || identityInfo.getAge() >= 18) {
            //成年人无限制
            return true;
        }
        if (currentServerTimeMillis == 0L) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentServerTimeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return (isHolidayByServer() || ULIdCheckTool.isHoliday(idCheckConfig.getHolidays(), currentServerTimeMillis) || ULIdCheckTool.isWeekHoliday(idCheckConfig.getWeekHolidays(), currentServerTimeMillis)) && hour == TIME_POINT;
    }

    /**
     * 获取剩余可游戏时间
     *
     * @return 单位分钟
     */
    protected int getRemainTime() {
        // Only the 20 o'clock hour has time left: 20:45 gives 15, 20:59 gives 1, and any other
        // hour gives 0. Holidays are not checked here; isOnPlayTime handles that.
        if (currentServerTimeMillis == 0L) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentServerTimeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (hour == TIME_POINT) {
            return 60 - minute;
        } else {
            return 0;
        }
    }

    /**
     * 判断是否是节假日
     */
    protected boolean isHoliday() {
        // Uses only the configured holiday list, not the server flag or the weekday holidays that
        // isOnPlayTime also considers.
        return ULIdCheckTool.isHoliday(getInstance().getIdCheckConfig().getHolidays(),
                getInstance().getCurrentServerTimeMillis());
    }


    /**
     * 数据上报（下线）
     */
    public void onGameOffline() {
        // Sends the offline report that pairs with the online report sent by check() at start-up.
        if (!isInit) {
            IdCheckLog.e(TAG, "call init() first");
            return;
        }
        ULOfficialAuthentication.report(ULOfficialAuthentication.ACTION_OFFLINE, new ULOfficialAuthentication.CallBack() {
            @Override
            public void onResult(ULOfficialAuthentication.Result result) {
                IdCheckLog.i(TAG, "数据上报结果:" + result);
            }
        });
    }

    public Activity getActivity() {
        return mActivity;
    }


    /**
     * 注册防沉迷接口回调
     */
    public void registerIdentityCheckListener(ULIdCheckListener listener) {
        // Null is ignored, and there is no duplicate check.
        if (listener != null) {
            this.checkListenerList.add(listener);
        }

    }

    /**
     * 注销防沉迷接口回调
     */
    public void unregisterIdentityCheckListener(ULIdCheckListener listener) {
        // List.remove drops only the first matching entry.
        if (checkListenerList.contains(listener)) {
            this.checkListenerList.remove(listener);
        }

    }


    /**
     * The callback contract for hosts. onSuccess receives the age stored in the accepted
     * IdentityInfo, and onFailed receives the result's toString text.
     */
    public interface ULIdCheckListener {
        /**
         * 防沉迷检查成功回调
         */
        void onSuccess(int age);

        /**
         * 实名认证失败回调
         */
        void onFailed(String code);

        /**
         * 点击取消按钮时回调
         */
        void onCancel(boolean identityCheckCancelListener);


        /**
         * 防沉迷要求退出游戏时回调
         */
        void onAntiExit();
    }

    //回调实名成功
    private void callIdentityCheckListenerSuccess(IdentityInfo identityInfo) {
        // The age passed on was fixed when the IdentityInfo was built, relative to the server time
        // at that moment.
        for (ULIdCheckListener l : checkListenerList) {
            l.onSuccess(identityInfo.getAge());
        }
    }

    //取消实名
    private void callIdentityCheckListenerCancel(boolean identityCheckCancelListener) {
        for (ULIdCheckListener l : checkListenerList) {
            l.onCancel(identityCheckCancelListener);
        }
    }

    //失败信息回调
    private void callIdentityCheckListenerFailed(String errormsg) {
        for (ULIdCheckListener l : checkListenerList) {
            l.onFailed(errormsg);
        }
    }

    private void callIdentityCheckListenerAntiExit() {
        for (ULIdCheckListener l : checkListenerList) {
            l.onAntiExit();
        }
    }


    //计时器回调，返回true时停止计时
    private boolean callTimeRunBeforeTimeIncreased() {
        // With no listener installed, the timer keeps running.
        if (timeRunListener != null) {
            return timeRunListener.beforeTimeIncreased();
        }
        return false;
    }

    private void callTimeRunAfterTimeIncreased() {
        if (timeRunListener != null) {
            timeRunListener.afterTimeIncreased();
        }
    }


    public void dismissIdentityDialog() {
        // Posted to the main looper so network callbacks can call it; clearing the reference makes
        // the next showIdentityDialog build a fresh dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (idCheckDialog != null) {
                    idCheckDialog.dismiss();
                    idCheckDialog = null;
                }
            }
        });
    }

    public ULIdCheckConfig getIdCheckConfig() {
        return idCheckConfig;
    }

    protected void setHolidayByServer(boolean holidayByServer) {
        isHolidayByServer = holidayByServer;
    }

    protected boolean isHolidayByServer() {
        return isHolidayByServer;
    }

    /**
     * 防沉迷信息对象
     */
    public static class IdentityInfo {
        private String name;
        private String identityNumber;
        private int age;

        /**
         * Empty object with age -1, so getIdentityType reports the tourist type.
         */
        public IdentityInfo() {
            name = "";
            identityNumber = "";
            age = -1;
        }

        /**
         * The age is fixed at construction from the current server time and is never recomputed.
         */
        public IdentityInfo(String identityNumber, String name) {
            this.identityNumber = identityNumber;
            this.name = name;
            this.age = parseAge(identityNumber);
        }

        /**
         * 用户类型：0未认证，1未成年，2成年
         */
        public int getIdentityType() {
            // Thresholds: a negative age is tourist, 0 to 17 is under age, and 18 or more is
            // adult.
            if (age < 0) {
                return ULIdCheckConstant.IDENTITY_TYPE_TOURIST;
            }
            if (age < 18) {
                return ULIdCheckConstant.IDENTITY_TYPE_UNDER_AGE;
            }
            return ULIdCheckConstant.IDENTITY_TYPE_ADULT;
        }

        public String getName() {
            return name;
        }

        public String getIdentityNumber() {
            return identityNumber;
        }

        /**
         * 计算用户年龄
         */
        public static int parseAge(String identityNumber) {
            // Characters 6-9 are read as the birth year, 10-11 as the month and 12-13 as the day;
            // a shorter or non-numeric string throws from substring or parseInt. Example: born
            // month 6 day 15, with the current date at month 6 day 14 fourteen years later, gives
            // monthAge 0 and dayAge -1, so age 14-1=13.
            if (identityNumber == null || "".equals(identityNumber)) {
                return -1;
            }
            int birthUserYear = Integer.parseInt(identityNumber.substring(6, 10));
            int birthUserMonth = Integer.parseInt(identityNumber.substring(10, 12));
            int birthUserDay = Integer.parseInt(identityNumber.substring(12, 14));
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one.
            calendar.set(birthUserYear, birthUserMonth - 1, birthUserDay);
            Calendar curTime = Calendar.getInstance();
            curTime.setTimeInMillis(ULIdCheckManager.getInstance().getCurrentServerTimeMillis());
            // A birth date after the current server time yields 0.
            if (!curTime.before(calendar)) {
                int year = curTime.get(Calendar.YEAR);
                int month = curTime.get(Calendar.MONTH) + 1;
                int day = curTime.get(Calendar.DAY_OF_MONTH);
                int monthAge = month - birthUserMonth;
                int dayAge = day - birthUserDay;
                int age = year - birthUserYear;
                if (monthAge < 0 || (monthAge == 0 && dayAge < 0)) {
                    age--;
                }
                return age;
            }
            return 0;
        }

        public int getAge() {
            return age;
        }

        @Override
        public String toString() {
            return "identityNumber=" + getIdentityNumber() + ";name=" + getName()
                    + ";age=" + getAge() + ";identityType=" + getIdentityType() + ".";
        }
    }

    /**
     * To be called from the host activity's onConfigurationChanged so open dialogs can adjust;
     * dialogs that are null are skipped.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (idCheckDialog != null) {
            idCheckDialog.onConfigurationChanged(newConfig);
        }

        if (antiRuleDialog != null) {
            antiRuleDialog.onConfigurationChanged(newConfig);
        }

        if (antiQuestionDialog != null) {
            antiQuestionDialog.onConfigurationChanged(newConfig);
        }

    }

    protected long getCurrentServerTimeMillis() {
        return currentServerTimeMillis;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Static flag shared by the whole process and read back through isDebug.
     */
    public static void setDebug(boolean debug) {
        ULIdCheckManager.debug = debug;
    }
}
