/*
 * The contract for objects NorroViaManager creates and drives: initialized after creation,
 * disposed when the game exits, and optionally told once the game activity exists.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * sdk模块基类：由NorroViaManager按配置创建
 */
public abstract class ULModuleBase {

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String data);

    public abstract String onJsonRpcCall(String data);

    public abstract JsonObject onResultChannelInfo(JsonObject param);

    /**
     * 游戏主activity创建后调用（NorroViaManager.getGameActivity()），需要activity的模块重写
     */
    protected void receiveMainActivityCreate() {
    }
}
