/*
 * Replaces RxJava's computation scheduler in tests with one that divides every delay by SPEED and
 * runs all tasks on a single daemon thread. install registers a schedulers hook whose computation
 * scheduler is one FastTimers instance. Each Worker schedules on the shared executor and tracks
 * its futures in a CompositeSubscription, so unsubscribing cancels its pending work. now() is
 * scaled by the same factor, so time-based operators see time pass SPEED times faster.
 */
package ru.galnorio.taxi306;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * The computation scheduler for tests: the app's timers (the 1 s start delay, the 10 s status
 * polling, the 30 s GPS timeout) run SPEED times faster, in one thread, in the same order.
 */
final class FastTimers extends Scheduler {
    /**
     * Example: a 10 s delay becomes 10,000,000 µs / 20 = 500,000 µs, that is 0.5 s.
     */
    static final int SPEED = 20;

    /**
     * A single thread runs tasks one at a time in delay order. Being a daemon, it does not keep
     * the JVM alive after the tests.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "fast-timers");
        thread.setDaemon(true);
        return thread;
    });

    /** Installs it, once in each class loader, before RxJava's Schedulers are first used. */
    static void install() {
        // RxJavaPlugins accepts one schedulers hook; a second registration throws
        // IllegalStateException.
        RxJavaPlugins.getInstance().registerSchedulersHook(new Hook());
    }

    private static final class Hook extends RxJavaSchedulersHook {
        /**
         * One FastTimers per hook, so all computation work shares one executor.
         */
        private final Scheduler scheduler = new FastTimers();

        @Override
        public Scheduler getComputationScheduler() {
            return scheduler;
        }
    }

    @Override
    public Worker createWorker() {
        return new Worker() {
            private final CompositeSubscription tasks = new CompositeSubscription();

            @Override
            public Subscription schedule(Action0 action) {
                // Immediate work still goes through the executor, so it runs on the timer thread
                // in submission order.
                return schedule(action, 0, TimeUnit.MILLISECONDS);
            }

            @Override
            public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                // Once the worker is unsubscribed, new work gets an already unsubscribed
                // subscription and never runs.
                if (tasks.isUnsubscribed()) return Subscriptions.unsubscribed();
                // Converting to microseconds before dividing keeps precision: 30 s becomes
                // 30,000,000 / 20 = 1,500,000 µs. Math.max keeps negative delays at zero.
                // Subscriptions.from cancels the future on unsubscribe.
                Subscription task = Subscriptions.from(executor.schedule(() -> {
                    // Checked again at run time, because unsubscribing can race with the executor
                    // starting the task.
                    if (!tasks.isUnsubscribed()) action.call();
                }, Math.max(0, unit.toMicros(delay) / SPEED), TimeUnit.MICROSECONDS));
                tasks.add(task);
                return task;
            }

            @Override
            public long now() {
                // Scaled clock: each real millisecond counts as SPEED milliseconds.
                return System.currentTimeMillis() * SPEED;
            }

            @Override
            public void unsubscribe() {
                // Cancels only this worker's futures; tasks of other workers on the shared
                // executor go on.
                tasks.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return tasks.isUnsubscribed();
            }
        };
    }

    @Override
    public long now() {
        return System.currentTimeMillis() * SPEED;
    }
}
