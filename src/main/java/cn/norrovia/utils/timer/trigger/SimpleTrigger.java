/*
 * Keeps the name, start time and job given to the constructor and returns them unchanged. The Date
 * is stored without copying, so ScheduledManager reads whatever it holds at the moment of
 * scheduling.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * 在指定时间执行一次的触发器
 */
public class SimpleTrigger implements Trigger {
    private final String name;
    private final Date startTime;
    private final Job job;

    public SimpleTrigger(String name, Date startTime, Job job) {
        this.name = name;
        this.startTime = startTime;
        this.job = job;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public Job getJob() {
        return job;
    }
}
