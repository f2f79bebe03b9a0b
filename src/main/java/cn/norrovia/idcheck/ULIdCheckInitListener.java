package cn.norrovia.idcheck;

/**
 * 防沉迷初始化回调
 */
public interface ULIdCheckInitListener {
    /**
     * 初始化成功
     */
    void onSuccess();

    /**
     * 初始化失败
     */
    void onFail(String msg);
}
