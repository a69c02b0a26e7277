/*
 * Checks the lifecycle of TaskPlanManager through an anonymous subclass that supplies the plans, a
 * BeanFactoryDelegate and the auto-start flag. Tasks are given as classes and instantiated by the
 * manager, so they report through static counters and latches rather than through instances the
 * test holds. Activity is measured by counting runs within a time window, with short sleeps after
 * stop and destroy so that a run already under way does not count.
 */
package com.el.edp.sts.spi.java;

import com.el.edp.EdpTestBase;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.support.PeriodicTrigger;

import static org.assertj.core.api.Assertions.assertThat;

class TaskPlanManagerTest extends EdpTestBase {

    /**
     * The counter is static because the manager, not the test, creates the task instances.
     */
    static final AtomicInteger RUNS = new AtomicInteger();
    static final CountDownLatch SLEEPING = new CountDownLatch(1);
    static final CountDownLatch INTERRUPTED = new CountDownLatch(1);

    public static class CountingTask implements Runnable {
        @Override
        public void run() {
            RUNS.incrementAndGet();
        }
    }

    public static class SleepingTask implements Runnable {
        @Override
        public void run() {
            // The first latch shows the task has started; the second is counted down only if the
            // sleep is interrupted.
            SLEEPING.countDown();
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException e) {
                INTERRUPTED.countDown();
            }
        }
    }

    @Autowired
    ConfigurableApplicationContext context;

    private static TaskPlanManager manager(Set<TaskPlan> plans, boolean autoStart) {
        return new TaskPlanManager() {
            protected BeanFactoryDelegate beanFactoryDelegate() {
                return new BeanFactoryDelegate();
            }

            protected Set<TaskPlan> taskPlans() {
                return plans;
            }

            protected boolean autoStart() {
                return autoStart;
            }
        };
    }

    @Test
    void plansRunOnlyWhileStartedAndNeverAfterKill() throws Exception {
        // This snapshot of threads lets the end of the test detect pool threads the manager leaves
        // running.
        Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        TaskPlan plan = new TaskPlan("count", CountingTask.class, new PeriodicTrigger(10));
        // String is not a Runnable, so this plan cannot run. The test expects the count plan to
        // work regardless.
        TaskPlan broken = new TaskPlan("broken", String.class, new PeriodicTrigger(10));
        TaskPlanManager manager = manager(new HashSet<>(List.of(plan, broken)), false);
        // With auto-start off, the refresh deploys the plans but starts none, so 100 ms pass with
        // no runs.
        manager.onApplicationEvent(new ContextRefreshedEvent(context));
        assertThat(runsWithin(Duration.ofMillis(100))).isZero();

        manager.start("count");
        // PeriodicTrigger(10) fires every 10 ms, so a 200 ms window should see runs once the plan
        // is started.
        assertThat(runsWithin(Duration.ofMillis(200))).isPositive();
        // a second refresh, e.g. of a child context, deploys nothing again
        manager.onApplicationEvent(new ContextRefreshedEvent(context));
        manager.stopAll();
        // The 50 ms pause lets a run already in progress finish before the quiet window is
        // measured.
        Thread.sleep(50);
        assertThat(runsWithin(Duration.ofMillis(100))).isZero();

        manager.startAll();
        assertThat(runsWithin(Duration.ofMillis(200))).isPositive();
        manager.destroy();
        Thread.sleep(50);
        // Even restarting the plan's scheduled task directly yields no runs after destroy.
        plan.getScheduledTask().start();
        assertThat(runsWithin(Duration.ofMillis(100))).isZero();
        // Executors' default thread factory names threads pool-N-thread-M, so no new live thread
        // with that prefix means the manager's pools are shut down.
        assertThat(Thread.getAllStackTraces().keySet()).filteredOn(Thread::isAlive)
                .filteredOn(t -> !threadsBefore.contains(t) && t.getName().startsWith("pool-")).isEmpty();
    }

    @Test
    void withoutPlansCallsDoNothingAndDestroyInterruptsRunningTasks() throws Exception {
        // With no plans and auto-start on, refresh, starting an unknown name, stopping and
        // destroying must all return without error.
        TaskPlanManager idle = manager(Set.of(), true);
        idle.onApplicationEvent(new ContextRefreshedEvent(context));
        idle.start("count");
        idle.stopAll();
        idle.destroy();

        TaskPlanManager sleeper = manager(Set.of(new TaskPlan("sleep", SleepingTask.class, new PeriodicTrigger(10))), true);
        sleeper.onApplicationEvent(new ContextRefreshedEvent(context));
        // await returns false on timeout, so a task that never starts or is never interrupted
        // fails within one second instead of hanging.
        assertThat(SLEEPING.await(1, TimeUnit.SECONDS)).isTrue();
        sleeper.destroy();
        assertThat(INTERRUPTED.await(1, TimeUnit.SECONDS)).isTrue();
    }

    /**
     * runsWithin gives the runs counted during the window: the counter after the sleep minus the
     * counter before it.
     */
    private static int runsWithin(Duration duration) throws InterruptedException {
        int before = RUNS.get();
        Thread.sleep(duration.toMillis());
        return RUNS.get() - before;
    }
}
