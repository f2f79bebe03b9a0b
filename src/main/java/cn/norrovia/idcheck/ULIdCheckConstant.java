/*
 * Shared integer codes and string keys for the identity check module. ULEntertainTimeCheck
 * switches on the identity types 0, 1 and 2. Check levels run from 0, which turns the feature off,
 * up to 3, the builder default.
 */
package cn.norrovia.idcheck;

/**
 * ULEntertainTimeCheck uses the type constants as switch labels, so they must remain distinct
 * compile-time constants.
 */
public class ULIdCheckConstant {
  // 实名认证模式：腾讯云
  public static final int IDENTITY_CHECK_MODE_TENCENT_CLOUD = 1;
  // 实名认证模式：国家三方认证
  public static final int IDENTITY_CHECK_MODE_OFFICIAL_AUTHENTICATION = 2;

  // 实名认证级别：关闭该功能
  public static final int IDENTITY_CHECK_LEVEL_CLOSE = 0;
  // 实名认证级别：跳过身份认证
  public static final int IDENTITY_CHECK_LEVEL_SKIP = 1;
  // 实名认证级别：仅校验格式
  public static final int IDENTITY_CHECK_LEVEL_FORMAT = 2;
  // 实名认证级别：正常校验认证流程
  public static final int IDENTITY_CHECK_LEVEL_STRICT = 3;

  // 用户身份类型：游客
  public static final int IDENTITY_TYPE_TOURIST = 0;
  // 用户身份类型：未成年人
  public static final int IDENTITY_TYPE_UNDER_AGE = 1;
  // 用户身份类型：成年人
  public static final int IDENTITY_TYPE_ADULT = 2;

  // 游戏分级：8岁
  public static final int GAME_AGE_LEVEL_8 = 8;
  // 游戏分级：12岁
  public static final int GAME_AGE_LEVEL_12 = 12;
  // 游戏分级：16岁
  public static final int GAME_AGE_LEVEL_16 = 16;

  public static final String TIME_URL = "http://rnregister.sdkvendor.example/returntime";

  public static final String SHARE_IDENTITY_INFO = "identityInfo";

  public static final String SHARE_HISTORY_PREFIX = "history_";

  public static final String IDENTITY_NAME_KEY = "name";
  public static final String IDENTITY_NUMBER_KEY = "identityNumber";

  public static final String  IDENTITY_INFO_SHARED_NAME_INPUT_HISTORY = "identityInputHistory";

  public static final String EXTRA_CONFIG_OFFICIAL_AUTH_APP_ID = "officialAuthAppId";
  public static final String EXTRA_CONFIG_OFFICIAL_AUTH_BIZ_ID = "officialAuthBizId";
  public static final String EXTRA_CONFIG_HOST = "officialAuthHost";
  public static final String EXTRA_CONFIG_TIME_URL = "officialAuthTimeUrl";
}
