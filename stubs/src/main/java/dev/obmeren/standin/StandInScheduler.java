/*
 * Delayed and repeating tasks of both kinds share the pending list, while futures of started async
 * work go to a separate list that awaitAsync drains.
 */
package dev.obmeren.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in for the Paper API's BukkitScheduler, written for ObmeRen's stand-in server. Time passes
 * only with tick(): each tick runs the due synchronous tasks in order (due tick, then task id).
 * Asynchronous tasks run on worker threads and are waited for at the end of each tick and each
 * console line.
 */
final class StandInScheduler implements BukkitScheduler {

    private static final long ASYNC_WAIT_SECONDS = 60;

    private final Host host;
    private final List<Task> pending = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in async worker");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;
    private int nextId = 1;

    StandInScheduler(Host host) {
        this.host = host;
    }

    final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long due, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.due = due;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (StandInScheduler.this) {
                pending.remove(this);
            }
        }

        void runGuarded() {
            try {
                runnable.run();
            } catch (Throwable t) {
                host.printError("Task #" + id + " for " + owner.getName() + " generated an exception", t);
            }
        }
    }

    long currentTick() { return currentTick; }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null || runnable == null) throw new IllegalArgumentException("plugin and task must not be null");
        Task t = new Task(nextId++, plugin, runnable, sync, currentTick + Math.max(1, delay), period <= 0 ? 0 : period);
        pending.add(t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 1, 0, true); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, true); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Unlike the other scheduling methods, no null check is made here, while Bukkit rejects a
        // null plugin or task.
        Task t;
        synchronized (this) {
            t = new Task(nextId++, plugin, task, false, currentTick, 0);
        }
        submit(t);
        return t;
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (Task t : new ArrayList<>(pending)) if (t.id == taskId) t.cancel();
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task t : new ArrayList<>(pending)) if (t.owner == plugin) t.cancel();
    }

    private void submit(Task t) {
        Future<?> f = workers.submit(() -> {
            if (!t.cancelled) t.runGuarded();
        });
        synchronized (running) {
            running.add(f);
        }
    }

    /** One tick passes: due tasks run in order, then the asynchronous work is waited for. */
    void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = new ArrayList<>();
            for (Task t : pending) if (t.due <= currentTick) due.add(t);
            due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            synchronized (this) {
                if (t.period > 0) t.due = currentTick + t.period;
                else pending.remove(t);
            }
            if (t.sync) t.runGuarded();
            else submit(t);
        }
        awaitAsync();
    }

    /** Waits until no asynchronous task is running, including those they start. */
    void awaitAsync() {
        // Unlike Bukkit, where async work runs alongside ticks, this blocks; a future that times
        // out is not added back, so later calls no longer wait for it.
        while (true) {
            List<Future<?>> batch;
            synchronized (running) {
                if (running.isEmpty()) return;
                batch = new ArrayList<>(running);
                running.clear();
            }
            for (Future<?> f : batch) {
                try {
                    f.get(ASYNC_WAIT_SECONDS, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    host.print("error: an asynchronous task is still running after " + ASYNC_WAIT_SECONDS + "s");
                } catch (Exception e) {
                    host.printError("asynchronous task failed", e);
                }
            }
        }
    }

    /** Drops every task that has not run yet; asynchronous work already started is waited for. */
    void shutdown() {
        synchronized (this) {
            for (Task t : pending) t.cancelled = true;
            pending.clear();
        }
        awaitAsync();
        workers.shutdown();
    }
}
