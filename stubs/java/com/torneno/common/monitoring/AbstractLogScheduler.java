// Stand-in for the platform: runs a logging task every period while logging is enabled, from context start to stop.
package com.torneno.common.monitoring;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.context.SmartLifecycle;

public abstract class AbstractLogScheduler implements SmartLifecycle {
  private static final Logger LOG = Logger.getLogger(AbstractLogScheduler.class);
  private ScheduledExecutorService executor;

  protected abstract Runnable getLoggingRunnable();

  protected abstract boolean isLoggingEnabled();

  protected abstract long getLogPeriodMs();

  @Override
  public synchronized void start() {
    if (executor == null) {
      executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, getClass().getSimpleName());
        thread.setDaemon(true);
        return thread;
      });
      scheduleNext(executor);
    }
  }

  @Override
  public synchronized void stop() {
    if (executor != null) {
      executor.shutdownNow();
      executor = null;
    }
  }

  @Override
  public synchronized boolean isRunning() {
    return executor != null;
  }

  /** Reads the period anew before each run. */
  private void scheduleNext(ScheduledExecutorService on) {
    on.schedule(() -> {
      try {
        if (isLoggingEnabled()) {
          getLoggingRunnable().run();
        }
      } catch (RuntimeException e) {
        LOG.error("A scheduled logging run failed", e);
      }
      if (!on.isShutdown()) {
        scheduleNext(on);
      }
    }, Math.max(1L, getLogPeriodMs()), TimeUnit.MILLISECONDS);
  }
}
