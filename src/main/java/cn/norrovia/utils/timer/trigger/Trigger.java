/*
 * Supplies ScheduledManager with the task key name, the start time and the Job to run.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * 触发器：名字、触发时间与要执行的工作
 */
public interface Trigger {
    String getName();

    Date getStartTime();

    Job getJob();
}
