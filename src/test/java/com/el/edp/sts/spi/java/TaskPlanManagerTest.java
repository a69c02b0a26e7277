package com.el.edp.sts.spi.java;

import com.el.edp.EdpTestBase;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.support.PeriodicTrigger;

import static org.assertj.core.api.Assertions.assertThat;

class TaskPlanManagerTest extends EdpTestBase {

    static final AtomicInteger RUNS = new AtomicInteger();

    public static class CountingTask implements Runnable {
        @Override
        public void run() {
            RUNS.incrementAndGet();
        }
    }

    @Autowired
    ConfigurableApplicationContext context;

    @Test
    void plansRunOnlyWhileStartedAndNeverAfterKill() throws Exception {
        TaskPlan plan = new TaskPlan("count", CountingTask.class, new PeriodicTrigger(10));
        TaskPlan broken = new TaskPlan("broken", String.class, new PeriodicTrigger(10));
        TaskPlanManager manager = new TaskPlanManager() {
            protected BeanFactoryDelegate beanFactoryDelegate() {
                return new BeanFactoryDelegate();
            }

            protected Set<TaskPlan> taskPlans() {
                return new HashSet<>(List.of(plan, broken));
            }

            protected boolean autoStart() {
                return false;
            }
        };
        manager.onApplicationEvent(new ContextRefreshedEvent(context));
        assertThat(runsWithin(Duration.ofMillis(100))).isZero();

        manager.start("count");
        assertThat(runsWithin(Duration.ofMillis(200))).isPositive();
        manager.stopAll();
        Thread.sleep(50);
        assertThat(runsWithin(Duration.ofMillis(100))).isZero();

        manager.startAll();
        assertThat(runsWithin(Duration.ofMillis(200))).isPositive();
        manager.destroy();
        Thread.sleep(50);
        plan.getScheduledTask().start();
        assertThat(runsWithin(Duration.ofMillis(100))).isZero();
    }

    private static int runsWithin(Duration duration) throws InterruptedException {
        int before = RUNS.get();
        Thread.sleep(duration.toMillis());
        return RUNS.get() - before;
    }
}
