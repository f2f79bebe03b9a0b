package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务管理：按触发器的名字安排与取消任务
 */
public class ScheduledManager {
    private static ScheduledManager instance;
    private final Timer timer = new Timer("ScheduledManager", true);
    private final Map<String, TimerTask> tasks = new HashMap<>();

    public static synchronized ScheduledManager getInstance() {
        if (instance == null) {
            instance = new ScheduledManager();
        }
        return instance;
    }

    /**
     * 安排任务，同名的旧任务会被取消
     */
    public synchronized void schedule(final Trigger trigger) {
        cancel(trigger.getName());
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (ScheduledManager.this) {
                    if (tasks.get(trigger.getName()) == this) {
                        tasks.remove(trigger.getName());
                    }
                }
                trigger.getJob().execute(trigger);
            }
        };
        tasks.put(trigger.getName(), task);
        long delay = Math.max(0, trigger.getStartTime().getTime() - System.currentTimeMillis());
        timer.schedule(task, delay);
    }

    public synchronized void cancel(String name) {
        TimerTask task = tasks.remove(name);
        if (task != null) {
            task.cancel();
        }
    }
}
