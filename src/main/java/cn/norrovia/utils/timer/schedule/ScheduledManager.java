/*
 * Runs one-shot jobs on a single daemon Timer, keyed by trigger name, so scheduling a name again
 * replaces the task still pending under it. schedule cancels any same-name task, records the new
 * one in the map, and queues it with a delay that cannot go below zero. When a task fires, it
 * first removes its own map entry under the manager's lock and then runs the job.
 */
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
                    // This identity check keeps a replacement task that was registered under the
                    // same name after this one from being removed.
                    if (tasks.get(trigger.getName()) == this) {
                        tasks.remove(trigger.getName());
                    }
                }
                try {
                    trigger.getJob().execute(trigger);
                } catch (RuntimeException e) {
                    //任务出错不能结束定时线程，否则之后的任务都无法执行
                    e.printStackTrace();
                }
            }
        };
        tasks.put(trigger.getName(), task);
        // A start time already in the past gives a negative difference, which is clamped so the
        // job runs at once. For example, a start 500 ms ago gives a delay of 0, and Timer.schedule
        // would reject a negative delay.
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
