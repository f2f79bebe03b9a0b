// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.reward;

/**
 * 激励视频播完后发放的奖励（名称与数量取自广告位设置）
 */
public class RewardItem {
    private final String rewardName;
    private final int amount;

    public RewardItem(String rewardName, int amount) {
        this.rewardName = rewardName;
        this.amount = amount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getAmount() {
        return amount;
    }
}
