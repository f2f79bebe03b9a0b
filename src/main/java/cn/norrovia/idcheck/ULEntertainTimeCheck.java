/*
 * Enforces play-time limits for tourist and under-age users on a background thread.
 * setEntertainTimeLimit stores the identity and registers a maximum with ULCountTool under a key
 * chosen by identity type. start, onResume and onPause then create or stop a daemon thread whose
 * runnable loops about once per second. Each pass checks the curfew window, reads count and max
 * from ULCountTool, and shows a warning or an exit dialog; it then asks ULCheckManager whether
 * another second is allowed, sleeps, and posts the second. identityInfo must be set before start,
 * because both start and the loop read it.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.content.DialogInterface;

import cn.norrovia.idcheck.tools.IdCheckLog;
import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.widget.ULDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ULEntertainTimeCheck implements ULICheck {

  /**
   * The two keys name separate counters: minors use the per-day key and tourists the 15-day key.
   * Every limit value is in milliseconds.
   */
  public static final String ENTERTAIN_TIME_LIMIT_ON_DAY_KEY = "entertain_time_limit_on_day";
  /**
   * 90 * 60 * 1000 = 5,400,000 ms is the weekday cap for minors. Holidays allow 10,800,000 ms and
   * tourists 3,600,000 ms.
   */
  public static final int ENTERTAIN_TIME_LIMIT_ON_COMMON_DAY = 90 * 60 * 1000;
  public static final int ENTERTAIN_TIME_LIMIT_ON_HOLIDAY = 180 * 60 * 1000;
  public static final String ENTERTAIN_TIME_LIMIT_BY_15_DAY_KEY = "entertain_time_limit_by_15_day";
  public static final int ENTERTAIN_TIME_LIMIT_BY_15_DAY = 60 * 60 * 1000;

  private static final String TAG = ULEntertainTimeCheck.class.getSimpleName();
  /**
   * Lazily created singleton. The check thread also locks on this object.
   */
  private static ULEntertainTimeCheck instance;
  private Thread mCountThread;
  private ULIdCheckManager.IdentityInfo identityInfo;
  private EntertainTimeCheckThread mCountRunnable;

  /**
   * Creation is not synchronized, so the first call should come from a single thread.
   */
  public static ULEntertainTimeCheck getInstance(){
    if(instance == null){
      instance = new ULEntertainTimeCheck();
    }
    return instance;
  }

  /**
   * Null input and a repeat of the stored identity number both return early, so calling again for
   * the same user does not reset the ULCountTool maximum. Adults get no maximum, and start does
   * not create a thread for them.
   */
  public void setEntertainTimeLimit(ULIdCheckManager.IdentityInfo identityInfo){
    if(identityInfo == null){
      return ;
    }
    if(this.identityInfo != null && identityInfo != null && this.identityInfo.getIdentityNumber().equals(identityInfo.getIdentityNumber()) ){
      return ;
    }
    this.identityInfo = identityInfo;
    switch (identityInfo.getIdentityType()){
      // 游客
      case ULIdCheckConstant.IDENTITY_TYPE_TOURIST:
        // Tourist cap of 3,600,000 ms, stored under the 15-day key with the uncertain-interval
        // flush mode.
        ULCountTool.getInstance().setMax(ULIdCheckManager.getInstance().getActivity(), ENTERTAIN_TIME_LIMIT_BY_15_DAY_KEY, ENTERTAIN_TIME_LIMIT_BY_15_DAY, ULCountTool.DATA_FLUSH_INTERVAL_MODE_UNCERTAINLY_INTERVAL, 1296000000);
        break;
      // 未成年人
      case ULIdCheckConstant.IDENTITY_TYPE_UNDER_AGE:
        // The holiday choice is made once, when the identity is set; a later change between
        // holiday and weekday does not change the maximum stored here.
        if(ULIdCheckManager.getInstance().isHoliday()){
          ULCountTool.getInstance().setMax(ULIdCheckManager.getInstance().getActivity(), ENTERTAIN_TIME_LIMIT_ON_DAY_KEY, ENTERTAIN_TIME_LIMIT_ON_HOLIDAY, ULCountTool.DATA_FLUSH_INTERVAL_MODE_DAY, 1);
        }else{
          ULCountTool.getInstance().setMax(ULIdCheckManager.getInstance().getActivity(), ENTERTAIN_TIME_LIMIT_ON_DAY_KEY, ENTERTAIN_TIME_LIMIT_ON_COMMON_DAY, ULCountTool.DATA_FLUSH_INTERVAL_MODE_DAY, 1);
        }
        break;
      // 成年人
      case ULIdCheckConstant.IDENTITY_TYPE_ADULT:
        break;
    }
  }

  /**
   * Runnable behind the per-second loop. run is volatile so that start and onPause, called on
   * other threads, can stop it.
   */
  private class EntertainTimeCheckThread implements Runnable{
    public volatile boolean run = true;

    private static final int TIME_UPDATE_INTERVAL = 1000;
    private static final int TIME_ENTERTAINMENT_NOT_ENOUGH_30_MINUTES = 60 * 30 * 1000;
    private static final int TIME_ENTERTAINMENT_NOT_ENOUGH_5_MINUTES = 60 * 5 * 1000;
    private static final int TIME_ENTERTAINMENT_NOT_ENOUGH_1_MINUTE = 60 * 1 * 1000;

    @Override
    public void run() {
      // The loop holds the singleton's monitor for its whole life. A newly started runnable
      // therefore waits until the previous loop ends, after start has cleared that loop's flag and
      // interrupted it.
      synchronized (ULEntertainTimeCheck.getInstance()) {
        while (run){
          switch (identityInfo.getIdentityType()){
            // 游客
            case ULIdCheckConstant.IDENTITY_TYPE_TOURIST:
              // execute is evaluated before the flag is read, so a stop requested during a pass
              // still ends the loop even if execute returned true.
              run = execute(ENTERTAIN_TIME_LIMIT_BY_15_DAY_KEY) && run;
              break;
            // 未成年人
            case ULIdCheckConstant.IDENTITY_TYPE_UNDER_AGE:
              run = execute(ENTERTAIN_TIME_LIMIT_ON_DAY_KEY) && run;
              break;
            // 成年人
            case ULIdCheckConstant.IDENTITY_TYPE_ADULT:
              break;
          }

        }
      }

    }

    /**
     * One pass of the loop. It returns false, ending the loop, on curfew, on an exhausted limit,
     * when the overload check says true, or when the sleep is interrupted; otherwise it counts one
     * second and returns true. The second is posted only after a full, uninterrupted sleep.
     */
    private boolean execute(String key) {
      String notice = "";
      final Activity activity = ULIdCheckManager.getInstance().getActivity();
      // 判断当前是否在游戏宵禁时间
      if(isGameCurfew()){
        notice = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_game_curfew"));
        IdCheckLog.i(TAG, notice);
        ULDialog.showMessage(activity, ULIdCheckManager.IDENTITY_NOTICE_TITLE, notice, new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            ULIdCheckTool.exitGame();
          }
        });
        return false;
      }
      int count = (int) ULCountTool.getInstance().get(activity, key, ULCountTool.MAP_KEY);
      int max = (int) ULCountTool.getInstance().get(activity, key, ULCountTool.MAP_MAX_KEY);
      // Both values are milliseconds; for example, count 5,340,000 against max 5,400,000 leaves
      // 60,000.
      int remainTimes = max - count;
      formatPeriodTimes(remainTimes);
      if(remainTimes <= 0){
        switch (identityInfo.getIdentityType()) {
          case ULIdCheckConstant.IDENTITY_TYPE_TOURIST:
            // The over-limit tourist text is formatted with 0 as its argument.
            String title = String.format(activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_tourist_game_time_notice")), 0);
            // The first button exits the game; the second opens the identity dialog so the tourist
            // can register instead.
            ULDialog.showOperationMessage(activity, ULIdCheckManager.IDENTITY_NOTICE_TITLE, title, "确定", "实名认证", new ULDialog.OnClickListener() {
              @Override
              public void onClick() {
                ULIdCheckTool.exitGame();
              }
            }, new ULDialog.OnClickListener() {
              @Override
              public void onClick() {
                ULIdCheckManager.getInstance().showIdentityDialog(ULIdCheckManager.getInstance().getActivity());
              }
            });
            // Returning here keeps the shared exit dialog below from also showing for tourists.
            return false;
          case ULIdCheckConstant.IDENTITY_TYPE_UNDER_AGE:
            if(ULIdCheckManager.getInstance().isHoliday()){
              notice = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_holiday_game_time_over_notice"));
            }else{
              notice = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_common_day_game_time_over_notice"));
            }
            break;
          case ULIdCheckConstant.IDENTITY_TYPE_ADULT:
            break;
        }
        // For adults notice is still empty at this point, but start never runs the loop for them.
        IdCheckLog.i(TAG, notice);
        ULDialog.showMessage(activity, ULIdCheckManager.IDENTITY_NOTICE_TITLE, notice, new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            ULIdCheckTool.exitGame();
          }
        });
        return false;
      }
      switch (identityInfo.getIdentityType()){
        case ULIdCheckConstant.IDENTITY_TYPE_TOURIST:
          notice = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_tourist_game_time_notice"));
          break;
        case ULIdCheckConstant.IDENTITY_TYPE_UNDER_AGE:
          if(ULIdCheckManager.getInstance().isHoliday()){
            notice = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_holiday_remain_game_time_notice"));
          }else{
            notice = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_common_day_remain_game_time_notice"));
          }
          break;
        case ULIdCheckConstant.IDENTITY_TYPE_ADULT:
          break;
      }
      // Matching is exact, so each warning shows only on a pass where remaining time equals
      // 1,800,000, 300,000 or 60,000 ms. A remaining time of 1,799,500 shows nothing.
      switch (remainTimes){
        case TIME_ENTERTAINMENT_NOT_ENOUGH_1_MINUTE:
          notice = String.format(notice, 1);
          ULDialog.showMessage(activity, ULIdCheckManager.IDENTITY_NOTICE_TITLE, notice);
          break;
        case TIME_ENTERTAINMENT_NOT_ENOUGH_30_MINUTES:
          notice = String.format(notice, 30);
          ULDialog.showMessage(activity, ULIdCheckManager.IDENTITY_NOTICE_TITLE, notice);
          break;
        case TIME_ENTERTAINMENT_NOT_ENOUGH_5_MINUTES:
          notice = String.format(notice, 5);
          ULDialog.showMessage(activity, ULIdCheckManager.IDENTITY_NOTICE_TITLE, notice);
          break;
      }
      // The map holds the counter key and the one-second increment; checkResult reads the same two
      // entries.
      HashMap<String, Object> map = new HashMap<>();
      map.put("key", key);
      map.put("increment", TIME_UPDATE_INTERVAL);
      // Passes this singleton as the check. When the answer is true the game exits and the second
      // is not posted.
      if(ULCheckManager.getInstance().checkConditionMap(map, getInstance())){
        ULIdCheckTool.exitGame();
        return false;
      }
      try {
        Thread.sleep(TIME_UPDATE_INTERVAL);
      } catch (InterruptedException e) {
        return false;
      }
      post(key, TIME_UPDATE_INTERVAL);
      return true;
    }

    /**
     * Curfew is any time at or before 08:00:00.000 or at or after 22:00:00.000 local time. For
     * example, 07:59 and 22:00 are curfew; 08:00:01 and 21:59:59 are not.
     */
    private boolean isGameCurfew() {
      final Calendar currentTime = Calendar.getInstance();
      // The clones keep today's date, so only the clock fields differ from the current time.
      final Calendar earlyTime = (Calendar) currentTime.clone();
      earlyTime.set(Calendar.HOUR_OF_DAY, 8);
      earlyTime.set(Calendar.MINUTE, 0);
      earlyTime.set(Calendar.SECOND, 0);
      earlyTime.set(Calendar.MILLISECOND, 0);
      final Calendar nightTime = (Calendar) currentTime.clone();
      nightTime.set(Calendar.HOUR_OF_DAY, 22);
      nightTime.set(Calendar.MINUTE, 0);
      nightTime.set(Calendar.SECOND, 0);
      nightTime.set(Calendar.MILLISECOND, 0);
      return !currentTime.after(earlyTime) || !currentTime.before(nightTime);
    }
  }

  /**
   * Stops any previous loop by clearing its flag and interrupting its thread, then starts a new
   * daemon thread unless the identity is missing or adult. The old thread is not joined; the
   * shared lock makes the new loop wait for it.
   */
  public void start(){
    if(mCountThread != null){
      if(mCountRunnable != null){
        mCountRunnable.run = false;
      }
      mCountThread.interrupt();
    }
    if(identityInfo != null && identityInfo.getIdentityType() != ULIdCheckConstant.IDENTITY_TYPE_ADULT){
      mCountRunnable = new EntertainTimeCheckThread();
      mCountThread = new Thread(mCountRunnable);
      // As a daemon, the counting thread does not keep the process alive.
      mCountThread.setDaemon(true);
      mCountThread.start();
    }
  }

  /**
   * Adds time to the counter for key, then saves the extra info for this identity to history under
   * that key.
   */
  private void post(String key, int time){
    ULCountTool.getInstance().post(ULIdCheckManager.getInstance().getActivity(), key, time);
    ULIdCheckTool.restoreAdditionInfoToHistory(ULIdCheckManager.getInstance().getActivity(), identityInfo, key);
  }

  @Override
  public boolean checkResult(Object object){
    Map<String, Object> params = (Map<String, Object>) object;
    String key = (String) params.get("key");
    int increment = (int) params.get("increment");
    return ULCountTool.getInstance().checkOverload(ULIdCheckManager.getInstance().getActivity(), key, increment);
  }

  /**
   * Starts only when no thread exists. A resume after onPause restarts counting, while a repeated
   * resume does nothing.
   */
  public void onResume() {
    if(mCountThread == null){
      start();
    }
  }

  /**
   * Stops the loop and clears both references so the next onResume builds a fresh thread.
   */
  public void onPause(){
    if(mCountThread != null){
      if(mCountRunnable != null){
        mCountRunnable.run = false;
      }
      mCountThread.interrupt();
    }
    mCountThread = null;
    mCountRunnable = null;
  }

  /**
   * Splits milliseconds into hh:mm:ss. For example, 5,400,000 gives 1 hour, 90 % 60 = 30 minutes
   * and 0 seconds, which is "01:30:00". Hours do not wrap, so 36,000,000 gives "10:00:00".
   */
  private String formatPeriodTimes(int times){
    int hours = times / 1000 / 3600;
    int minutes = times / 1000 / 60 % 60;
    int seconds = times / 1000 % 60;
    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }
}
