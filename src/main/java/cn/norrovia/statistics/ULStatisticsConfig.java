/*
 * Mutable settings passed to ULStatisticsManager.init: upload URL, timer interval in milliseconds,
 * data version, log switch and device OAID. The interval and version start at the manager's and
 * database's defaults, so a config with only the URL set still has usable values; the URL and OAID
 * start as null.
 */
package cn.norrovia.statistics;

/**
 * 统计配置
 */
public class ULStatisticsConfig {

    // 数据上报地址
    private String uploadUrl;
    // 定时上报间隔（毫秒）
    private int timerLoopTime = ULStatisticsManager.DEFAULT_TIMER_LOOP_TIME;
    // 大数据版本
    private int megaDataVersion = ULStatisticsDB.CURRENT_MEGADATA_VERSION;
    // 是否打印日志
    private boolean logOpen;
    // 设备oaid
    private String oaid;

    public ULStatisticsConfig() {
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public int getTimerLoopTime() {
        return timerLoopTime;
    }

    public void setTimerLoopTime(int timerLoopTime) {
        this.timerLoopTime = timerLoopTime;
    }

    public int getMegaDataVersion() {
        return megaDataVersion;
    }

    public void setMegaDataVersion(int megaDataVersion) {
        this.megaDataVersion = megaDataVersion;
    }

    public boolean isLogOpen() {
        return logOpen;
    }

    public void setLogOpen(boolean logOpen) {
        this.logOpen = logOpen;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
