/*
 * Carries one dispatch's event name and data, plus a stop flag that the dispatcher checks after
 * each listener.
 */
package cn.norrovia.events;

/**
 * 事件对象：事件名与携带的数据
 */
public class ULEvent {
    public String type;
    public Object data;
    private boolean stopped = false;

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * 停止后续（低优先级）监听者接收该事件
     */
    public void stopImmediatePropagation() {
        // Affects only this event object.
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
