/*
 * Routes named events to callbacks through one process-wide instance: listeners are kept per name
 * in priority order, and a dispatch walks a copy of that list until a listener stops the event.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件派发器：sdk各模块与游戏之间通过事件名通信
 */
public class ULEventDispatcher {
    private static ULEventDispatcher instance;

    /**
     * 事件名 -> 监听者列表（按优先级从高到低）
     */
    public final Map<String, ArrayList<Listener>> eventsMap = new HashMap<>();

    public static synchronized ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    public synchronized void addEventListener(String eventName, int priority, ULEvent.EventCallBack callBack) {
        ArrayList<Listener> listeners = eventsMap.get(eventName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventsMap.put(eventName, listeners);
        }
        int index = 0;
        //优先级高的先收到，同优先级按添加顺序
        while (index < listeners.size() && listeners.get(index).priority >= priority) {
            index++;
        }
        listeners.add(index, new Listener(priority, callBack));
    }

    public void dispatchEventWith(String eventName, Object data) {
        ArrayList<Listener> listeners;
        synchronized (this) {
            if (!eventsMap.containsKey(eventName)) {
                return;
            }
            // The copy is taken under the lock, so callbacks run unlocked and can add listeners
            // without disturbing this loop.
            listeners = new ArrayList<>(eventsMap.get(eventName));
        }
        // A fresh event is made for each dispatch, so a stop applies only to this dispatch.
        ULEvent event = new ULEvent(eventName, data);
        for (Listener listener : listeners) {
            listener.callBack.callEvent(event);
            if (event.isStopped()) {
                break;
            }
        }
    }

    public static class Listener {
        public final int priority;
        public final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }
}
