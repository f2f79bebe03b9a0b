/*
 * Checks that ScheduledManager's shared instance keeps running jobs after one throws. A trigger
 * whose job throws is scheduled first. Once its latch shows the job ran, a second trigger must
 * still run within five seconds.
 */
package cn.norrovia.utils.timer.schedule;

import static org.junit.Assert.assertTrue;

import cn.norrovia.utils.timer.trigger.SimpleTrigger;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ScheduledManagerTest {

    @Test
    public void failingJobDoesNotStopLaterJobs() throws Exception {
        CountDownLatch failed = new CountDownLatch(1);
        // new Date() as the start asks for the job to run right away.
        ScheduledManager.getInstance().schedule(new SimpleTrigger("fail", new Date(), trigger -> {
            failed.countDown();
            throw new IllegalStateException("任务出错");
        }));
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        CountDownLatch ran = new CountDownLatch(1);
        ScheduledManager.getInstance().schedule(new SimpleTrigger("next", new Date(), trigger -> ran.countDown()));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
