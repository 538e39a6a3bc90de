/*
 * Serves npm package info requests by package name, with at most two lookups and at most two waits
 * on unfinished lookups running on pooled threads at once. fetchPackageInfo first looks for a
 * cached Future for the name. A finished Future answers the consumer at once, and an unfinished
 * one is queued for a waiter task. Otherwise the consumer joins a fetch queue, and each fetch that
 * ends starts the next queued consumer still needed. Skippable consumers are dropped from the
 * queues, with no callback, once a request for another package name has become the latest.
 */
package com.jetbrains.nodejs.packages;

import com.google.common.collect.Lists;
import com.google.common.collect.Queues;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageInfoManager {

  /**
   * Callback for one package name. The consumer that starts a lookup is answered from inside it,
   * while consumers waiting on a shared Future are answered through processFuture; either may get
   * an exception instead.
   */
  public static abstract class PackageInfoConsumer {
    private final String myPackageName;
    /**
     * When true, which is the one-argument constructor's default, the consumer may be dropped with
     * no callback once a newer request for another name supersedes it.
     */
    private final boolean myCanBeSkipped;

    public PackageInfoConsumer(@NotNull String packageName) {
      this(packageName, true);
    }

    public PackageInfoConsumer(@NotNull String packageName, boolean canBeSkipped) {
      myPackageName = packageName;
      myCanBeSkipped = canBeSkipped;
    }

    @NotNull
    private String getPackageName() {
      return myPackageName;
    }

    public boolean canBeSkipped() {
      return myCanBeSkipped;
    }

    public abstract void onPackageInfo(@Nullable NodePackageInfo packageInfo);

    public abstract void onException(@NotNull Exception e);
  }

  /**
   * Bounds on pooled tasks that run lookups and on tasks that wait for unfinished Futures.
   */
  private static final int MAX_CHECK_THREADS = 2;
  private static final int MAX_FETCH_THREADS = 2;

  /**
   * Cap on cached names; the oldest names in myPackageRequestQueue are evicted first.
   */
  private static final int MAX_RECENT_COUNT = 50;

  private final NodeSettings myNodeSettings;

  private AtomicInteger myActiveCheckCount = new AtomicInteger(0);
  private AtomicInteger myActiveFetchCount = new AtomicInteger(0);

  /**
   * Consumers paired with the unfinished Future they wait on, drained by check tasks.
   */
  private BlockingQueue<Pair<PackageInfoConsumer, Future<NodePackageInfo>>> myCheckQueue = Queues.newLinkedBlockingQueue();
  private BlockingQueue<PackageInfoConsumer> myFetchQueue = new LinkedBlockingQueue<PackageInfoConsumer>();

  /**
   * Futures by package name, both running and finished; a failed lookup removes its own entry in
   * doFetch.
   */
  private ConcurrentMap<String, Future<NodePackageInfo>> myRecentFutureMap = new ConcurrentHashMap<String, Future<NodePackageInfo>>();
  /**
   * Names in first-insertion order, used to evict the oldest map entries.
   */
  private BlockingQueue<String> myPackageRequestQueue = Queues.newLinkedBlockingQueue();
  /**
   * Most recent consumer passed to fetchPackageInfo; canBeSkipped compares queued consumers
   * against it.
   */
  private volatile PackageInfoConsumer myLatestFetch;

  public NodePackageInfoManager(@NotNull NodeSettings nodeSettings) {
    myNodeSettings = nodeSettings;
  }

  /**
   * The consumer is recorded as latest before any lookup, so older skippable consumers for other
   * names can be dropped from this point on.
   */
  public void fetchPackageInfo(@NotNull final PackageInfoConsumer consumer) {
    myLatestFetch = consumer;
    if (checkRecentCache(consumer)) return;

    myFetchQueue.offer(consumer);

    // Queuing before the slot check lets a finishing fetch pick the consumer up when no slot is
    // free. A successful remove means no finishing fetch took it first, so it is started only
    // once.
    if (myActiveFetchCount.get() < MAX_FETCH_THREADS && myFetchQueue.remove(consumer)) {
      startFuture(consumer);
    }
  }

  /**
   * A consumer is not skippable when its flag is off, when it is the latest consumer, or when the
   * latest asks for the same name. For example, requests for a then b let a queued skippable
   * consumer for a be dropped, while a then a keeps both.
   */
  private boolean canBeSkipped(@NotNull PackageInfoConsumer consumer) {
    if (!consumer.canBeSkipped()) {
      return false;
    }
    PackageInfoConsumer latestFetch = myLatestFetch;
    if (consumer == latestFetch) {
      return false;
    }
    return !consumer.getPackageName().equals(latestFetch.getPackageName());
  }

  // returns true if the package is already being fetched or was fetched recently
  private boolean checkRecentCache(@NotNull final PackageInfoConsumer consumer) {
    final Future<NodePackageInfo> future = myRecentFutureMap.get(consumer.getPackageName());
    if (future == null) {
      return false;
    }
    // A finished Future answers on the calling thread, whether it holds a value, null or a
    // failure.
    if (future.isDone()) {
      processFuture(consumer, future);
      return true;
    }

    myCheckQueue.offer(Pair.<PackageInfoConsumer, Future<NodePackageInfo>>create(consumer, future));

    // Increment-then-compare reserves a slot. With two waiters running, a third call sees 3, gives
    // the slot back at once and leaves its pair queued for a later drain.
    if (myActiveCheckCount.incrementAndGet() <= MAX_CHECK_THREADS) {
      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        @Override
        public void run() {
          // The slot is freed before draining, so a pair offered after this drain may start a new
          // waiter; each drained pair then blocks in processFuture in turn.
          myActiveCheckCount.decrementAndGet();

          List<Pair<PackageInfoConsumer, Future<NodePackageInfo>>> pairs = Lists.newArrayListWithExpectedSize(myCheckQueue.size());
          myCheckQueue.drainTo(pairs);

          for (Pair<PackageInfoConsumer, Future<NodePackageInfo>> pair : pairs) {
            if (canBeSkipped(pair.first)) {
              continue;
            }
            processFuture(pair.first, pair.second);
          }
        }
      });
    }
    else {
      myActiveCheckCount.decrementAndGet();
    }
    return true;
  }

  /**
   * Call only with the consumer already out of myFetchQueue. The count is raised before submission
   * so other callers see the slot as taken.
   */
  private void startFuture(@NotNull final PackageInfoConsumer consumer) {
    myActiveFetchCount.incrementAndGet();
    Future<NodePackageInfo> f = ApplicationManager.getApplication().executeOnPooledThread(new Callable<NodePackageInfo>() {
      @Override
      public NodePackageInfo call() throws Exception {
        final NodePackageInfo result;
        try {
          result = doFetch(consumer);
        } catch (Throwable t) {
          // On failure the slot is still released and the next queued consumer started; the
          // Throwable is then rethrown so waiters see the Future fail.
          if (myActiveFetchCount.decrementAndGet() < MAX_FETCH_THREADS) {
            while (!myFetchQueue.isEmpty()) {
              PackageInfoConsumer next = myFetchQueue.poll();
              // Superseded consumers are dropped, and consumers whose name gained a Future in the
              // meantime are handed to checkRecentCache. The loop stops after starting one new
              // fetch.
              if (next != null && next != consumer && !canBeSkipped(next) && !checkRecentCache(next)) {
                startFuture(next);
                break;
              }
            }
          }
          throw t;
        }

        if (myActiveFetchCount.decrementAndGet() < MAX_FETCH_THREADS) {
          while (!myFetchQueue.isEmpty()) {
            PackageInfoConsumer next = myFetchQueue.poll();
            if (next != null && next != consumer && !canBeSkipped(next) && !checkRecentCache(next)) {
              startFuture(next);
              break;
            }
          }
        }
        return result;
      }
    });

    // keep only the most recently requested packages in the cache
    while (myPackageRequestQueue.size() > MAX_RECENT_COUNT) {
      String polledPackage = myPackageRequestQueue.poll();
      if (polledPackage != null) {
        myRecentFutureMap.remove(polledPackage);
      }
      else {
        break;
      }
    }
    // A name joins the eviction queue only on first insertion, so repeated fetches of one name
    // leave a single entry.
    if (myRecentFutureMap.put(consumer.getPackageName(), f) == null) {
      myPackageRequestQueue.offer(consumer.getPackageName());
    }
  }

  /**
   * Blocks until the Future ends; an interruption gives the consumer a null result, not an error.
   */
  private static void processFuture(@NotNull PackageInfoConsumer consumer, @NotNull Future<NodePackageInfo> future) {
    try {
      NodePackageInfo packageInfo = future.get();
      consumer.onPackageInfo(packageInfo);
    } catch (InterruptedException ignored) {
      consumer.onPackageInfo(null);
    } catch (ExecutionException e) {
      // An Exception thrown by doFetch is unwrapped and passed on as is. A cause that is not an
      // Exception, such as an Error, is passed wrapped in the ExecutionException.
      Exception cause = ObjectUtils.tryCast(e.getCause(), Exception.class);
      if (cause != null) {
        consumer.onException(cause);
      }
      else {
        consumer.onException(e);
      }
    }
  }

  @Nullable
  private NodePackageInfo doFetch(@NotNull PackageInfoConsumer consumer) throws Exception {
    try {
      NodePackageInfo packageInfo = NodePackageUtil.loadPackageInfo(myNodeSettings.getInterpreterPath(),
                                                                    myNodeSettings.getGuessedNpmExePath(), consumer.getPackageName());
      // The consumer that started the lookup is answered here, while consumers that found this
      // Future in the cache get the same value through processFuture.
      consumer.onPackageInfo(packageInfo);
      return packageInfo;
    }
    catch (Exception e) {
      // a failure is not kept: waiting consumers get the error, later requests fetch again
      myRecentFutureMap.remove(consumer.getPackageName());
      consumer.onException(e);
      throw e;
    }
  }

}
