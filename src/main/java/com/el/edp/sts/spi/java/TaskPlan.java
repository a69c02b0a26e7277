package com.el.edp.sts.spi.java;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.util.ErrorHandler;

/**
 * A task class and its schedule, e.g. a {@code CronTrigger} or a fixed delay {@code PeriodicTrigger}.
 */
@Getter
@RequiredArgsConstructor
public class TaskPlan {

    private final String planId;
    private final Class<?> taskClazz;
    private final Trigger trigger;
    private final ScheduledTask scheduledTask = new ScheduledTask();

    /**
     * Prepares the task's runs on the executor; they begin on {@code getScheduledTask().start()}.
     */
    public void schedule(Runnable task, ScheduledExecutorService executor, ErrorHandler errorHandler) {
        ConcurrentTaskScheduler scheduler = new ConcurrentTaskScheduler(executor);
        scheduler.setErrorHandler(errorHandler);
        scheduledTask.prepare(task, scheduler);
    }

    /**
     * Stops the runs for good.
     */
    public void kill() {
        scheduledTask.stop();
        scheduledTask.prepare(null, null);
    }

    public class ScheduledTask {

        private Runnable task;
        private ConcurrentTaskScheduler scheduler;
        private ScheduledFuture<?> future;

        private synchronized void prepare(Runnable task, ConcurrentTaskScheduler scheduler) {
            this.task = task;
            this.scheduler = scheduler;
        }

        /**
         * Starts the runs, unless they run already or the plan was never scheduled or is killed.
         */
        public synchronized void start() {
            if (future == null && task != null) {
                future = scheduler.schedule(task, trigger);
            }
        }

        public synchronized void stop() {
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }
}
