/*
 * Returns null for the device OAID; no lookup is done.
 */
package cn.norrovia.statistics;

/**
 * 设备OAID
 */
public class ULStatisticsOAID {

    /**
     * 获取设备OAID，未接入OAID获取方式时返回null
     */
    protected static String getOaid() {
        return null;
    }
}
