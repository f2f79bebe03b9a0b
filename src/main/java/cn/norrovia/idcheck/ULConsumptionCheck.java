/*
 * Enforces age-based spending limits on payments for an identified user. setConsumptionLimit must
 * run first: it stores the identity and writes per-payment and per-month maxima into ULCountTool.
 * Until it runs, post and onPaySuccess return at once and checkPayLimit returns false. Before a
 * payment, checkPayLimit decides whether to block it and show a notice; it asks ULCheckManager to
 * evaluate the two counter keys through this class's own checkResult, which calls
 * ULCountTool.checkOverload. After a successful payment, onPaySuccess adds the amount to the
 * monthly counter.
 */
package cn.norrovia.idcheck;

import android.app.Activity;

import cn.norrovia.idcheck.tools.IdCheckLog;
import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.widget.ULDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * @hidden
 * 消费收集，收集所有消费信息，并消费达到上限进行拦截。
 */
public class ULConsumptionCheck implements ULICheck {
    private static final String TAG = "ULConsumptionCheck";

    /**
     * The identity the limits were last configured for; null until setConsumptionLimit receives a
     * non-null value, and never cleared in this class.
     */
    private ULIdCheckManager.IdentityInfo identityInfo;

    private static ULConsumptionCheck instance = null;

    protected static ULConsumptionCheck getInstance() {
        if(instance == null) {
            instance = new ULConsumptionCheck();
        }
        return instance;
    }

    private ULConsumptionCheck() {}

    /**
     * Skips null input and any identity whose number matches the current one, so repeated calls
     * for the same person do not rewrite the limits. Otherwise it stores the identity, logs the
     * month counter, and sets both keys by age: under 8 both maxima are 0; ages 8–15 get 5000 per
     * payment and 20000 per month; ages 16–17 get 10000 and 40000; 18 and over get NO_LIMIT mode,
     * under which checkOverload never reports an overload.
     */
    protected void setConsumptionLimit(ULIdCheckManager.IdentityInfo identityInfo) {
        if(identityInfo == null) {
            return;
        }
        if(this.identityInfo != null && identityInfo != null && this.identityInfo.getIdentityNumber().equals(identityInfo.getIdentityNumber())) {
            return;
        }
        this.identityInfo = identityInfo;
        Activity mainActivity = ULIdCheckManager.getInstance().getActivity();
        IdCheckLog.i(
                TAG,
                "最近一月消费:"+ULCountTool.getInstance().get(mainActivity, CONSUMPTION_LIMIT_BY_MONTH_KEY, ULCountTool.MAP_KEY)
        );
        int age = this.identityInfo.getAge();
        if(age < 8) {
            IdCheckLog.i(TAG, "当前用户单次消费额度为"+CONSUMPTION_LIMIT_BELOW_8);
            IdCheckLog.i(TAG, "当前用户月消费额度为"+CONSUMPTION_LIMIT_BELOW_8);
            // The per-payment key uses ONCE mode, whose period never ends, so time never resets
            // its count; the month key resets when the calendar month changes.
            ULCountTool.getInstance().setMax(
                    mainActivity, CONSUMPTION_LIMIT_BY_ONCE_KEY,
                    CONSUMPTION_LIMIT_BELOW_8,
                    ULCountTool.DATA_FLUSH_INTERVAL_MODE_ONCE,
                    0
            );
            ULCountTool.getInstance().setMax(
                    mainActivity, CONSUMPTION_LIMIT_BY_MONTH_KEY,
                    CONSUMPTION_LIMIT_BELOW_8,
                    ULCountTool.DATA_FLUSH_INTERVAL_MODE_MONTH,
                    0
            );
        } else if(age >= 8 && age < 16) {
            IdCheckLog.i(TAG, "当前用户单次消费额度为"+CONSUMPTION_LIMIT_BY_SINGLE_8_TO_16_EXCLUSION);
            IdCheckLog.i(TAG, "当前用户月消费额度为"+ CONSUMPTION_LIMIT_BY_MONTH_8_TO_16_EXCLUSION);
            ULCountTool.getInstance().setMax(
                    mainActivity, CONSUMPTION_LIMIT_BY_ONCE_KEY,
                    CONSUMPTION_LIMIT_BY_SINGLE_8_TO_16_EXCLUSION,
                    ULCountTool.DATA_FLUSH_INTERVAL_MODE_ONCE,
                    0
            );
            ULCountTool.getInstance().setMax(
                    mainActivity, CONSUMPTION_LIMIT_BY_MONTH_KEY,
                    CONSUMPTION_LIMIT_BY_MONTH_8_TO_16_EXCLUSION,
                    ULCountTool.DATA_FLUSH_INTERVAL_MODE_MONTH,
                    0
            );
        } else if(age >= 16 && age < 18) {
            IdCheckLog.i(TAG, "当前用户单次消费额度为"+CONSUMPTION_LIMIT_BY_SINGLE_16_TO_18_EXCLUSION);
            IdCheckLog.i(TAG, "当前用户月消费额度为"+CONSUMPTION_LIMIT_BY_MONTH_16_TO_18_EXCLUSION);
            ULCountTool.getInstance().setMax(
                    mainActivity, CONSUMPTION_LIMIT_BY_ONCE_KEY,
                    CONSUMPTION_LIMIT_BY_SINGLE_16_TO_18_EXCLUSION,
                    ULCountTool.DATA_FLUSH_INTERVAL_MODE_ONCE,
                    0
            );
            ULCountTool.getInstance().setMax(
                    mainActivity, CONSUMPTION_LIMIT_BY_MONTH_KEY,
                    CONSUMPTION_LIMIT_BY_MONTH_16_TO_18_EXCLUSION,
                    ULCountTool.DATA_FLUSH_INTERVAL_MODE_MONTH,
                    0
            );
        } else {
            IdCheckLog.i(TAG, "当前用户消费不受限");
            ULCountTool.getInstance().setMax(
                    mainActivity,
                    CONSUMPTION_LIMIT_BY_ONCE_KEY,
                    CONSUMPTION_LIMIT_BY_SINGLE_16_TO_18_EXCLUSION,
                    ULCountTool.DATA_FLUSH_INTERVAL_MODE_NO_LIMIT,
                    0
            );
            ULCountTool.getInstance().setMax(
                    mainActivity,
                    CONSUMPTION_LIMIT_BY_MONTH_KEY,
                    CONSUMPTION_LIMIT_BY_MONTH_16_TO_18_EXCLUSION,
                    ULCountTool.DATA_FLUSH_INTERVAL_MODE_NO_LIMIT,
                    0
            );
        }
    }

    /**
     * Adds amount to the counter for type within its current period, then passes the identity and
     * key to ULIdCheckTool.restoreAdditionInfoToHistory; nothing happens before an identity is
     * set.
     */
    protected void post(String type, int amount) {
        if(identityInfo == null) {
            return;
        }
        ULCountTool.getInstance().post(ULIdCheckManager.getInstance().getActivity(), type, amount);
        ULIdCheckTool.restoreAdditionInfoToHistory(ULIdCheckManager.getInstance().getActivity(), identityInfo, type);
    }

    protected void onPaySuccess(int amount) {
        if(identityInfo == null) {
            return;
        }
        // Only the monthly key grows here, so the per-payment check compares the new amount plus
        // whatever count is stored for that key against the single-payment maximum.
        post(CONSUMPTION_LIMIT_BY_MONTH_KEY, amount);
    }

    /**
     * Returns true when the payment must be blocked, after showing a dialog, and false to let it
     * proceed. Only the tourist and under-age identity types are examined; with no identity, or
     * any other type, it returns false.
     */
    protected boolean checkPayLimit(int amount) {
        Activity mainActivity = ULIdCheckManager.getInstance().getActivity();
        if(identityInfo != null) {
            switch (identityInfo.getIdentityType()) {
                // 游客
                case ULIdCheckConstant.IDENTITY_TYPE_TOURIST:
                    // Tourists are always blocked; the dialog carries a listener that opens the
                    // identity dialog.
                    String message = mainActivity.getResources().getString(IdCheckResourceTool.getStringId(mainActivity, "ul_identity_check_anti_addiction_tourist_charge_notice"));
                    ULDialog.showOperationMessage(
                            mainActivity,
                            ULIdCheckManager.IDENTITY_NOTICE_TITLE,
                            message,
                            "确定",
                            "实名认证",
                            null,
                            new ULDialog.OnClickListener() {
                                @Override
                                public void onClick() {
                                    ULIdCheckManager.getInstance().showIdentityDialog(mainActivity);
                                }
                            }
                    );
                    return true;
                // 未成年人
                case ULIdCheckConstant.IDENTITY_TYPE_UNDER_AGE:
                    // Each map holds the "key" and "increment" entries that checkResult reads, one
                    // map per counter.
                    Map<String, Object> onceParams = new HashMap<>();
                    onceParams.put("key", CONSUMPTION_LIMIT_BY_ONCE_KEY);
                    onceParams.put("increment", amount);
                    Map<String, Object> monthParams = new HashMap<>();
                    monthParams.put("key", CONSUMPTION_LIMIT_BY_MONTH_KEY);
                    monthParams.put("increment", amount);
                    // The log divides the month count by 100, so counts are kept in hundredths: a
                    // stored 15000 logs as 150.0.
                    IdCheckLog.i(
                            TAG,
                            String.format(
                                    "本月已消费%s元",
                                    ((int) ULCountTool.getInstance()
                                            .get(mainActivity, CONSUMPTION_LIMIT_BY_MONTH_KEY, ULCountTool.MAP_KEY)) / 100f
                            )
                    );
                    // Under 8 is blocked outright, without consulting either limit.
                    if(identityInfo.getAge() < 8) {
                        String notice = mainActivity.getResources().getString(IdCheckResourceTool.getStringId(mainActivity, "ul_identity_check_anti_addiction_below_8_years_old_charge_notice"));
                        ULDialog.showMessage(mainActivity, ULIdCheckManager.IDENTITY_NOTICE_TITLE, notice);
                        return true;
                    } else if(identityInfo.getAge() >= 8 && identityInfo.getAge() < 18 && (
                            ULCheckManager.getInstance().checkConditionMap(onceParams, getInstance()) ||
                            ULCheckManager.getInstance().checkConditionMap(monthParams, getInstance())
                    )) {
                        // Reached for ages 8–17 when either limit is exceeded; the OR stops early,
                        // so the month key is checked only when the single payment fits. Age 12
                        // with 16000 spent this month: paying 6000 exceeds 5000 and is blocked;
                        // paying 4000 passes, since 20000 is not above 20000; paying 5000 is
                        // blocked by the month check, since 21000 > 20000.
                        String notice;
                        if(identityInfo.getAge() >= 8 && identityInfo.getAge() < 16) {
                            notice = mainActivity.getResources().getString(IdCheckResourceTool.getStringId(mainActivity, "ul_identity_check_anti_addiction_8_to_15_years_old_out_of_charge_notice"));
                        } else if(identityInfo.getAge() >= 16 && identityInfo.getAge() < 18) {
                            notice = mainActivity.getResources().getString(IdCheckResourceTool.getStringId(mainActivity, "ul_identity_check_anti_addiction_16_to_17_years_old_out_of_charge_notice"));
                        } else {
                            notice = "";
                        }
                        ULDialog.showMessage(mainActivity, ULIdCheckManager.IDENTITY_NOTICE_TITLE, notice);
                        return true;
                    }
                    // An under-age payment within both limits leaves the switch and returns false.
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean checkResult(Object checkCondition) {
        Map<String, Object> info = (Map<String, Object>)checkCondition;
        String type = (String)info.get("key");
        int amount = (int)info.get("increment");
        return ULCountTool.getInstance().checkOverload(
                ULIdCheckManager.getInstance().getActivity(), type, amount
        );
    }

    /**
     * Counter keys under which ULCountTool keeps each count, maximum, mode and start time.
     */
    public static final String CONSUMPTION_LIMIT_BY_ONCE_KEY = "consumption_limit_by_once";
    public static final String CONSUMPTION_LIMIT_BY_MONTH_KEY = "consumption_limit_by_month";

    /**
     * Maxima use the same hundredths as the counts; each monthly cap is four times the single cap:
     * 5000 × 4 = 20000 and 10000 × 4 = 40000.
     */
    private static final int CONSUMPTION_LIMIT_BELOW_8 = 0;
    private static final int CONSUMPTION_LIMIT_BY_SINGLE_8_TO_16_EXCLUSION = 5000;
    private static final int CONSUMPTION_LIMIT_BY_MONTH_8_TO_16_EXCLUSION = CONSUMPTION_LIMIT_BY_SINGLE_8_TO_16_EXCLUSION * 4;
    private static final int CONSUMPTION_LIMIT_BY_SINGLE_16_TO_18_EXCLUSION = 10000;
    private static final int CONSUMPTION_LIMIT_BY_MONTH_16_TO_18_EXCLUSION = CONSUMPTION_LIMIT_BY_SINGLE_16_TO_18_EXCLUSION * 4;

}
