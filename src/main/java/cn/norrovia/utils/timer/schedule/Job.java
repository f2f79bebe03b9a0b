/*
 * Callback interface; the timer thread calls execute with the trigger that fired.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

/**
 * 定时任务要执行的工作，在定时线程中执行
 */
public interface Job {
    void execute(Trigger trigger);
}
