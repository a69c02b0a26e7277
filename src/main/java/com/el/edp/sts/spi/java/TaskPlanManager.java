/*
 * Deploys a fixed set of task plans on a shared scheduled thread pool when the Spring context is
 * first refreshed. It then lets callers start or stop every plan, or one plan by id, and kills the
 * plans and shuts the pool down on destroy. Subclasses supply the plans, the delegate that creates
 * each task bean, and whether scheduling starts at once. Before deployment, or when there are no
 * plans, the set is empty, so the start and stop methods do nothing.
 */
package com.el.edp.sts.spi.java;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.support.TaskUtils;
import org.springframework.util.ErrorHandler;

@Slf4j
public abstract class TaskPlanManager implements DisposableBean, ApplicationListener<ContextRefreshedEvent> {

    private ScheduledExecutorService executor;
    private ErrorHandler errorHandler;
    private Set<TaskPlan> taskPlans = Collections.emptySet();

    protected abstract BeanFactoryDelegate beanFactoryDelegate();
    protected abstract Set<TaskPlan> taskPlans();
    protected abstract boolean autoStart();

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Deployed once: a later refresh, e.g. of a child context, reaches this listener too.
        if (executor != null) {
            return;
        }
        var taskPlans = taskPlans();
        log.info("[EDP-STS] count of tasks in plan is {}", taskPlans.size());
        // With no plans, taskPlans stays empty and executor null, which destroy checks for.
        if (taskPlans.isEmpty()) {
            return;
        }
        // A copy, as destroy clears it.
        this.taskPlans = new HashSet<>(taskPlans);

        deployPlans(event.getApplicationContext().getAutowireCapableBeanFactory()   );
    }

    private void deployPlans(AutowireCapableBeanFactory beanFactory) {
        // <editor-fold> decide executor
        int cpuCores = Runtime.getRuntime().availableProcessors();
        log.info("[EDP-STS] number of cores: {}", cpuCores);
        // One core is left free when there are more than two: 8 cores give a pool of 7 threads,
        // while 1 or 2 cores give a single thread.
        executor = cpuCores > 2
            ? Executors.newScheduledThreadPool(cpuCores - 1)
            : Executors.newSingleThreadScheduledExecutor();
        // The error handler for repeating tasks logs an error and suppresses it, so one failing
        // run does not cancel later runs.
        errorHandler = TaskUtils.getDefaultErrorHandler(true);
        // </editor-fold>

        // <editor-fold> schedule plans
        taskPlans.forEach(plan -> {
            try {
                // Each task is created by the delegate from the plan's class and cast to Runnable;
                // if that fails for one plan, it is logged and the other plans are still
                // scheduled.
                plan.schedule((Runnable)
                    beanFactoryDelegate().createBean(plan.getTaskClazz(), beanFactory),
                    executor, errorHandler);
            } catch (Exception e) {
                log.error("[EDP-STS] Task class load failed: " + plan.getTaskClazz(), e);
            }
        });
        log.info("[EDP-STS] tasks are all deployed");
        // </editor-fold>

        if (autoStart()) {
            startAll();
            log.info("[EDP-STS] auto-scheduling is ON");
        } else {
            log.info("[EDP-STS] auto-scheduling is OFF");
        }
    }

    public void startAll() {
        taskPlans.forEach(plan -> plan.getScheduledTask().start());
        log.info("[EDP-STS] all taskPlans are scheduled.");
    }

    public void stopAll() {
        taskPlans.forEach(plan -> plan.getScheduledTask().stop());
        log.info("[EDP-STS] all taskPlans are stopping.");
    }

    public void stop(String planId) {
        getPlan(planId).ifPresent(plan -> {
            plan.getScheduledTask().stop();
            log.info("[EDP-STS] plan({}) are stopping.", planId);
        });
    }

    public void start(String planId) {
        getPlan(planId).ifPresent(plan -> {
            plan.getScheduledTask().start();
            log.info("[EDP-STS] plan({}) are scheduled.", planId);
        });
    }

    private Optional<TaskPlan> getPlan(String planId) {
        // Matches on plan id; an unknown id gives an empty result, so start and stop then do
        // nothing.
        return taskPlans.stream()
            .filter(p -> p.getPlanId().equals(planId))
            .findAny();
    }

    @Override
    public void destroy() throws Exception {
        // nothing was deployed when there were no plans
        if (executor == null) {
            return;
        }
        // Plans are killed before the executor is shut down, so no new runs are scheduled while
        // the pool drains.
        taskPlans.forEach(TaskPlan::kill);
        taskPlans.clear();
        log.info("[EDP-STS] all taskPlans are killed.");

        // Running tasks get a few seconds to end before they are interrupted.
        executor.shutdown();
        if (executor.awaitTermination(5, TimeUnit.SECONDS)) {
            log.info("[EDP-STS] task executor is stopped.");
        } else {
            executor.shutdownNow();
            log.info("[EDP-STS] task executor is terminated.");
        }
    }

}
