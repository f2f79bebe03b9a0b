/*
 * Holds the settings that drive identity checks, play-time and spending limits, and the related
 * dialogs. The setters are protected, so code outside this package and its subclasses can fill a
 * config only through Builder. Builder's constructor supplies defaults, and build copies each
 * builder field into a new instance.
 */
package cn.norrovia.idcheck;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ULIdCheckConfig {

  // 认证等级，默认严格校验
  private int identityCheckLevel;
  // 是否启用游戏时间限制，默认true
  private boolean playControlEnable;
  // 是否启用消费额度限制, 默认true
  private boolean consumptionControlEnable;
  // 节假日时间
  private List<Calendar> holidays;
  // 周对应休息日，默认周五、周六、周日 {@link Calendar}
  private List<Integer> weekHolidays;
  // 临时通过防沉迷检测，默认false
  private boolean passInAuthOnTemp;
  // 查询用户信息的间隔
  private int queryTimerLoopTime;
  // 游戏年龄分级 8，12，16，默认值为-1
  private int gameAgeLevel;
  // 无论是否有更新信息，都是否显示身份认证弹窗，默认false
  private boolean showIdentityDialogAlways;
  // 是否启用付费相关提示, 默认true
  private boolean payEnabled;
  // 是否隐藏防沉迷界面部分警告信息, 默认false
  private boolean hideWarning;
  /**
   * Credentials for the official authentication mode; null unless set on the builder.
   */
  private OfficialAuthenticationConfig officialAuthenticationConfig;

  public int getIdentityCheckLevel() {
    return identityCheckLevel;
  }

  protected void setIdentityCheckLevel(int identityCheckLevel) {
    this.identityCheckLevel = identityCheckLevel;
  }

  public boolean isPlayControlEnable() {
    return playControlEnable;
  }

  protected void setPlayControlEnable(boolean playControlEnable) {
    this.playControlEnable = playControlEnable;
  }

  public boolean isConsumptionControlEnable() {
    return consumptionControlEnable;
  }

  protected void setConsumptionControlEnable(boolean consumptionControlEnable) {
    this.consumptionControlEnable = consumptionControlEnable;
  }

  public List<Calendar> getHolidays() {
    return holidays;
  }

  protected void setHolidays(List<Calendar> holidays) {
    this.holidays = holidays;
  }

  public List<Integer> getWeekHolidays() {
    return weekHolidays;
  }

  protected void setWeekHolidays(List<Integer> weekHolidays) {
    this.weekHolidays = weekHolidays;
  }

  public boolean isPassInAuthOnTemp() {
    return passInAuthOnTemp;
  }

  protected void setPassInAuthOnTemp(boolean passInAuthOnTemp) {
    this.passInAuthOnTemp = passInAuthOnTemp;
  }

  public int getQueryTimerLoopTime() {
    return queryTimerLoopTime;
  }

  protected void setQueryTimerLoopTime(int queryTimerLoopTime) {
    this.queryTimerLoopTime = queryTimerLoopTime;
  }

  public int getGameAgeLevel() {
    return gameAgeLevel;
  }

  protected void setGameAgeLevel(int gameAgeLevel) {
    this.gameAgeLevel = gameAgeLevel;
  }

  public boolean isShowIdentityDialogAlways() {
    return showIdentityDialogAlways;
  }

  protected void setShowIdentityDialogAlways(boolean showIdentityDialogAlways) {
    this.showIdentityDialogAlways = showIdentityDialogAlways;
  }

  public boolean isPayEnabled() {
    return payEnabled;
  }

  protected void setPayEnabled(boolean payEnabled) {
    this.payEnabled = payEnabled;
  }

  public boolean isHideWarning() {
    return hideWarning;
  }

  protected void setHideWarning(boolean hideWarning) {
    this.hideWarning = hideWarning;
  }

  public OfficialAuthenticationConfig getOfficialAuthenticationConfig() {
    return officialAuthenticationConfig;
  }

  protected void setOfficialAuthenticationConfig(
      OfficialAuthenticationConfig officialAuthenticationConfig) {
    this.officialAuthenticationConfig = officialAuthenticationConfig;
  }

  /**
   * Plain holder with public setters, so it can be filled before being passed to
   * Builder.officialAuthenticationConfig.
   */
  public static class OfficialAuthenticationConfig{
    private String gameCode;
    private String secret;
    private JsonObject extra;

    public String getGameCode() {
      return gameCode;
    }

    public String getSecret() {
      return secret;
    }

    public void setGameCode(String gameCode) {
      this.gameCode = gameCode;
    }

    public void setSecret(String secret) {
      this.secret = secret;
    }

    /**
     * Extra settings as a JSON object; null until set.
     */
    public JsonObject getExtra() {
      return extra;
    }

    public void setExtra(JsonObject extra) {
      this.extra = extra;
    }
  }

  /**
   * Plain holder for an id and key pair, with public setters.
   */
  public static class TencentCloudConfig{

    private String secretId;
    private String secretKey;

    public String getSecretId() {
      return secretId;
    }

    public String getSecretKey() {
      return secretKey;
    }

    public void setSecretId(String secretId) {
      this.secretId = secretId;
    }

    public void setSecretKey(String secretKey) {
      this.secretKey = secretKey;
    }
  }

  /**
   * Every setter returns the builder for chaining. Each call to build creates a separate config.
   */
  public static class Builder{

    /**
     * Defaults to the strict level, 3.
     */
    private int identityCheckLevel = ULIdCheckConstant.IDENTITY_CHECK_LEVEL_STRICT;
    private boolean playControlEnable = true;
    private boolean consumptionControlEnable = true;
    private List<Calendar> holidays;
    private List<Integer> weekHolidays;
    private boolean passInAuthOnTemp;
    /**
     * Stays 0 unless queryTimerLoopTime is called.
     */
    private int queryTimerLoopTime;
    private int gameAgeLevel;
    private boolean showIdentityDialogAlways;
    private boolean payEnabled;
    private boolean hideWarning;
    private OfficialAuthenticationConfig officialAuthenticationConfig;

    /**
     * Defaults: rest days Sunday, Friday and Saturday, no holiday dates, age level -1, pay prompts
     * enabled and warnings shown.
     */
    public Builder(){
      weekHolidays = new ArrayList<>();
      weekHolidays.add(Calendar.SUNDAY);
      weekHolidays.add(Calendar.FRIDAY);
      weekHolidays.add(Calendar.SATURDAY);
      holidays = new ArrayList<>();
      gameAgeLevel = -1;
      showIdentityDialogAlways = false;
      payEnabled = true;
      hideWarning = false;
    }

    public Builder identityCheckLevel(int identityCheckLevel){
      this.identityCheckLevel = identityCheckLevel;
      return this;
    }

    public Builder playControlEnable(boolean playControlEnable){
      this.playControlEnable = playControlEnable;
      return this;
    }

    public Builder consumptionControlEnable(boolean consumptionControlEnable){
      this.consumptionControlEnable = consumptionControlEnable;
      return this;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear in configs built from
     * this builder. Null is accepted and reaches the config as null.
     */
    public Builder holidays(List<Calendar> holidays){
      this.holidays = holidays;
      return this;
    }

    public Builder weekHolidays(List<Integer> weekHolidays){
      this.weekHolidays = weekHolidays;
      return this;
    }

    public Builder passInAuthOnTemp(boolean val){
      this.passInAuthOnTemp = val;
      return this;
    }

    public Builder queryTimerLoopTime(int millis){
      this.queryTimerLoopTime = millis;
      return this;
    }

    public Builder gameAgeLevel(int level){
      this.gameAgeLevel = level;
      return this;
    }

    public Builder showIdentityDialogAlways(boolean val){
      this.showIdentityDialogAlways = val;
      return this;
    }

    /**
     * Sets payEnabled; false hides the recharge text in the rules dialog.
     */
    public Builder payEnable(boolean val){
      this.payEnabled = val;
      return this;
    }

    /**
     * True hides the collection-reason view in the rules dialog.
     */
    public Builder hideWarning(boolean val){
      this.hideWarning = val;
      return this;
    }

    public Builder officialAuthenticationConfig(OfficialAuthenticationConfig officialAuthenticationConfig){
      this.officialAuthenticationConfig = officialAuthenticationConfig;
      return this;
    }

    /**
     * Copies the fields one to one. The lists and the nested config are shared by reference with
     * the builder, not copied.
     */
    public ULIdCheckConfig build(){
      ULIdCheckConfig config = new ULIdCheckConfig();
      config.setIdentityCheckLevel(identityCheckLevel);
      config.setPlayControlEnable(playControlEnable);
      config.setConsumptionControlEnable(consumptionControlEnable);
      config.setHolidays(holidays);
      config.setWeekHolidays(weekHolidays);
      config.setPassInAuthOnTemp(passInAuthOnTemp);
      config.setQueryTimerLoopTime(queryTimerLoopTime);
      config.setGameAgeLevel(gameAgeLevel);
      config.setShowIdentityDialogAlways(showIdentityDialogAlways);
      config.setPayEnabled(payEnabled);
      config.setHideWarning(hideWarning);
      config.setOfficialAuthenticationConfig(officialAuthenticationConfig);
      return config;
    }
  }
}
