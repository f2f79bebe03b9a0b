/*
 * Drives one full-screen interstitial ad slot of the mediation ad SDK on behalf of the game's ad
 * manager. initAdv runs once, after an activity exists and the init state is true: it builds a
 * config callback, a load callback and a show listener, then preloads. loadAdv loads directly when
 * the SDK config is ready; otherwise it registers the config callback, which preloads again once
 * the config arrives. showAdv checks isInit and preLoadState before showing. The listener reports
 * show, click, close and failure to ULAdvManager, and both a close and a show failure start
 * another load.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULTool;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvMToutiaoInterFull extends ULAdvObjectBase {

	private static final String TAG = ULAdvMToutiaoInterFull.class.getSimpleName();
	private GMInterstitialFullAd gmInterstitialFullAd;
	private GMSettingConfigCallback mSettingConfigCallback;
	private GMInterstitialFullAdLoadCallback gmInterstitialFullAdLoadCallback;
	private GMInterstitialFullAdListener gmInterstitialFullAdListener;
	/**
	 * Reset to false in showAdv for each show, so the click callback reports only the first click
	 * of each show.
	 */
	private boolean clicked = false;

	public ULAdvMToutiaoInterFull(String codeId) {
		// The third argument joins the class name and code id, e.g. codeId "123" gives
		// "ULAdvMToutiaoInterFull_123".
		super(codeId, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", ULAdvMToutiaoInterFull.class.getSimpleName(), "_", codeId));
		setStatisticsAdvertiser(ULAdvMToutiao.NORMAL_ADVERTISER);
		setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
	}

	@Override
	protected void initAdv() {
		// Returns quietly until an activity exists and receiveInitState has set initState to true.
		// isInit is set before the callbacks are built, so later calls from receiveSetVersion or
		// receiveInitState do nothing.
		if (NorroViaManager.getGameActivity() == null) {
			return;
		}
		if (!initState) {
			return;
		}
		if (isInit) {
			return;
		}
		isInit = true;
		
		ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
		// Used only by loadAdv when the SDK config is not yet loaded; once the config arrives it
		// runs preLoadAdv again.
		mSettingConfigCallback = new GMSettingConfigCallback() {
			@Override
			public void configLoad() {
				ULLog.i(TAG, "configLoad");

				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "configLoad", getArg()));
				preLoadAdv();
			}
		};

		gmInterstitialFullAdLoadCallback = new GMInterstitialFullAdLoadCallback() {
			@Override
			public void onInterstitialFullLoadFail(AdError adError) {
				String errorMsg = ULAdvMToutiao.getErrMsg(adError);
				ULLog.e(TAG, "onInterstitialFullLoadFail:" + errorMsg);
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialFullLoadFail:" + errorMsg, getArg(), errorMsg));
				
				// Stores the message so that showAdv's state-3 branch can report it. It then marks
				// the slot failed, counts the failure, reports it and asks for a reload.
				onLoadFailMsg = errorMsg;
				setPreLoadState(3);
				ULAdvManager.addAdvFailCount(getAdvKey());
				ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errorMsg);
				reLoadAdv();
			}

			@Override
			public void onInterstitialFullAdLoad() {
				ULLog.i(TAG, "onInterstitialFullAdLoad");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialFullAdLoad", getArg()));
				// State 1 marks the ad as loaded; showAdv goes on to showAd only when the state is
				// neither 2 nor 3.
				setPreLoadState(1);
				ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
			}

			@Override
			public void onInterstitialFullCached() {
				ULLog.i(TAG, "onInterstitialFullCached");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialFullCached", getArg()));
			}
		};
		gmInterstitialFullAdListener = new GMInterstitialFullAdListener() {
			@Override
			public void onInterstitialFullShow() {
				ULLog.i(TAG, "onInterstitialFullShow");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialFullShow", getArg()));
				// Reports both the show and the success events with the data that showAdv stored,
				// then pauses game sound; onInterstitialFullClosed resumes it.
				ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
				ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
				ULAdvManager.pauseSound();
			}

			@Override
			public void onInterstitialFullShowFail(AdError adError) {
				String errorMsg = ULAdvMToutiao.getErrMsg(adError);
				ULLog.i(TAG, "onInterstitialFullShowFail:" + errorMsg);
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onInterstitialFullShowFail", errorMsg, getArg()));
				// Clears the opened flag, tells the game, marks the slot failed and reloads. It
				// then skips the ad using the data stored by showAdv.
				setOpened(false);
				dispatchFailMsgToMc("eventShowToutiaoAdvCallBack",errorMsg);
				setPreLoadState(3);
				reLoadAdv();
				advSkip(getShowData(),errorMsg);
			}

			@Override
			public void onInterstitialFullClick() {
				ULLog.i(TAG, "onInterstitialFullClick");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialFullClick", getArg()));
				// The SDK may call this several times per show; only the first click is reported.
				if (!clicked) {
					clicked = true;
					ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
				}
			}

			@Override
			public void onInterstitialFullClosed() {
				ULLog.i(TAG, "onInterstitialFullClosed");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialFullClosed", getArg()));
				// Clears the opened flag and resumes the sound paused on show, reports the close,
				// then preloads the next ad.
				setOpened(false);
				ULAdvManager.resumeSound();
				ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
				preLoadAdv();
			}

			@Override
			public void onVideoComplete() {
				ULLog.i(TAG, "onVideoComplete");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onVideoComplete", getArg()));
			}

			@Override
			public void onVideoError() {
				ULLog.i(TAG, "onVideoError");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onVideoError", getArg()));
			}

			@Override
			public void onSkippedVideo() {
				ULLog.i(TAG, "onSkippedVideo");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onSkippedVideo", getArg()));
			}

			@Override
			public void onAdOpened() {
				ULLog.i(TAG, "onAdOpened");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdOpened", getArg()));
			}

			@Override
			public void onAdLeftApplication() {
				ULLog.i(TAG, "onAdLeftApplication");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdLeftApplication", getArg()));
			}

			@Override
			public void onRewardVerify(RewardItem rewardItem) {
				ULLog.i(TAG, "onRewardVerify");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onRewardVerify", getArg()));
			}
		};
		preLoadAdv();
	}

	@Override
	protected void receiveMainActivityCreate() {
	}

	@Override
	protected void loadAdv() {
		// With the config ready, the ad loads at once. Otherwise the state is set to 3 while the
		// config is awaited, so a showAdv in between is skipped with the last onLoadFailMsg.
		if (GMMediationAdSdk.configLoadSuccess()) {
			ULLog.e(TAG, "load ad 当前config配置存在，直接加载广告");
			loadInteractionAd();
		} else {
			ULLog.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
			setPreLoadState(3);
			GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
		}
	}

	private void loadInteractionAd() {
		// Each load builds a fresh ad object for the getArg() slot id and attaches the shared
		// listener before loading.
		gmInterstitialFullAd = new GMInterstitialFullAd(NorroViaManager.getGameActivity(), getArg());
		gmInterstitialFullAd.setAdInterstitialFullListener(gmInterstitialFullAdListener);

		//横屏为2，竖屏为1
		int direction = 1;
		if (ULTool.isLandscape(NorroViaManager.getGameActivity())) {
			direction = 2;
		}
		// The slot uses the default options of two mediated networks, a 600 by 600 image size, a
		// user id taken from the device, and the orientation chosen above.
		GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
		.setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
		.setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
		.setImageAdSize(600, 600)
		.setUserID(ULGetDeviceId.getUserId(NorroViaManager.getGameActivity()))
		.setOrientation(direction)
		.build();
		//构建了adslot，传入loadAd()中
		gmInterstitialFullAd.loadAd(adSlot, gmInterstitialFullAdLoadCallback);
	}

	@Override
	protected void receiveSetVersion() {
		// Re-runs initAdv; after the first successful run its isInit guard makes this a no-op.
		initAdv();
	}

	@Override
	public void closeAdv(JsonValue params) {}

	@Override
	public String getMainClassName() {
		return ULAdvMToutiao.class.getSimpleName();
	}

	@Override
	public void onInitModule() {
	}

	@Override
	public void showAdv(JsonObject data) {
		// Checks run in order: not initialised, still loading (state 2), last load failed (state
		// 3). Each reports the failure to the game and skips the ad with its own reason.
		if (!isInit) {
			ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
			dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
			advSkip(data, "adv not init");
			return;
		}
		if (preLoadState == 2) {
			ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
			dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
			advSkip(data, "adv is loading");
			return;
		}
		if (preLoadState == 3) {
			ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
			dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
			advSkip(data,onLoadFailMsg);
			return;
		}
		ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
		// The opened flag, show data and click flag are set before showAd, because the listener
		// callbacks read getShowData and clicked.
		setOpened(true);
		setShowData(data);
		clicked = false;
		
		// Even when the state allows it, the SDK object may be missing or not ready; that case
		// undoes the opened flag, skips the ad and starts a new preload.
		if (gmInterstitialFullAd != null && gmInterstitialFullAd.isReady()) {
			gmInterstitialFullAd.showAd(NorroViaManager.getGameActivity());
		} else {
			ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
			setOpened(false);
			dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告未加载就绪");
			advSkip(data,"adv not ready");
			preLoadAdv();
		}
	}

	@Override
	public JsonObject onResultChannelInfo(JsonObject info) {
		return null;
	}

	@Override
	public String onJsonAPI(String jsonString) {
		return null;
	}

	@Override
	public String onJsonRpcCall(String jsonString) {
		return null;
	}

	@Override
	public void receiveInitState(boolean state) {
		// A false state only blocks a later initAdv; it does not undo an init that has already
		// run.
		this.initState = state;
		if (state) {
			initAdv();
		}
	}

	@Override
	public void onDisposeModule() {
		// Unregisters the config callback so a late config load cannot trigger preLoadAdv, then
		// destroys the current ad object.
		GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
		if (gmInterstitialFullAd != null) {
			gmInterstitialFullAd.destroy();
			gmInterstitialFullAd = null;
		}
	}
}
