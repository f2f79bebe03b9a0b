/*
 * Immutable pair of a database row id and its pending upload JSON string.
 */
package cn.norrovia.statistics.entry;

/**
 * 待上传数据（数据库中的一行）
 */
public class ULStatisticsBean {
    // 数据id
    private int id;
    // 待上传数据（json字符串）
    private String upData;

    public ULStatisticsBean(int id, String upData) {
        this.id = id;
        this.upData = upData;
    }

    public int getId() {
        return id;
    }

    public String getUpData() {
        return upData;
    }
}
