package com.zaltavio.hbzy.deamon.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manage cache instances.
 * Cache provides some task completion on clearing cache.
 */

public final class CacheManager {
  /**
   * Registered caches by name. put keeps the first item for a name and ignores later ones.
   */
  private static ConcurrentHashMap<String,CacheItem> caches = new ConcurrentHashMap<>();
  /**
   * Listeners for work in progress, keyed by "clearall" for clearAll and by the cache name for
   * clear. An entry here means a worker thread for that key is running. Access is guarded by
   * synchronizing on this map.
   */
  private static Map<String,List<CacheListener>> listeners = new HashMap<>();

  /**
   * Clear all cache items.
   * Parameter #listener parameter callbacks could be called async.
   * @param listener call back.
   */
  public static void clearAll(CacheListener listener) {
    // A request that arrives while the same operation is running only joins its listener list. One
    // thread then serves all callers and no second pass starts.
    synchronized (listeners) {
      if(listeners.containsKey("clearall")) {
        listeners.get("clearall").add(listener);
        return;
      }
      else {
        List<CacheListener> l = new ArrayList<>();
        l.add(listener);
        listeners.put("clearall", l);
      }
    }
    // This is a live key view with weakly consistent iteration, so caches put during the run may
    // or may not be visited.
    final Set<String> keys = caches.keySet();
    Thread aThread = new Thread(new Runnable() {
      @Override
      public void run() {
        long beforeAll = 0;
        long afterAll = 0;
        for (String k : keys) {
          CacheItem cache = caches.get(k);
          beforeAll += sizeOf(k);
          if (cache != null) {
            cache.excute();
            afterAll += sizeOf(k);
            List<CacheListener> current;
            synchronized (listeners) {
              // The list is copied under the lock so callbacks run unlocked. Listeners that join
              // mid-run still get the later onCleared calls.
              current = new ArrayList<>(listeners.get("clearall"));
            }
            for(CacheListener each : current) {
              each.onCleared(k, sizeOf(k));
            }
          }
        }
        List<CacheListener> done;
        synchronized (listeners) {
          // Removing the entry ends the joining window, so a later clearAll starts a fresh pass.
          done = listeners.remove("clearall");
        }
        for(CacheListener each : done) {
          // True when the total shrank. For example, 100 before and 40 after give true, while
          // equal totals give false.
          each.onFinished(beforeAll - afterAll > 0);
        }
      }
    });
    aThread.start();
    cleanThread = aThread;
  }
  private static Thread cleanThread;
  private static Thread keyThread;

  /**
   * Clear one entry by name.
   * Parameter #listener parameter callbacks could be called async.
   * @param key entry name of owner.
   * @param listener call back.
   */
  public static void clear(final String key, CacheListener listener) {
    synchronized (listeners) {
      if(listeners.containsKey(key)) {
        listeners.get(key).add(listener);
        return;
      }
      else {
        List<CacheListener> l = new ArrayList<>();
        l.add(listener);
        listeners.put(key, l);
      }
    }
    Thread aThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Measured before excute so onFinished can report whether this one cache shrank.
        long before = sizeOf(key);
        CacheItem cache = caches.get(key);
        if (cache != null) {
          cache.excute();
          long after = sizeOf(key);
          List<CacheListener> done;
          synchronized (listeners) {
            done = listeners.remove(key);
          }
          for(CacheListener each : done) {
            each.onCleared(key, after);
            each.onFinished(before - after > 0);
          }
        }
      }
    });
    aThread.start();
    keyThread = aThread;
  }

  public interface CacheListener {

    /**
     * Called after each cache gets handled.
     * @param name cache name registered with {@link CacheManager#put}.
     * @param newSize new size after a cache handled.
     */
    void onCleared(String name, long newSize);

    /**
     * Called when all caches gets handled.
     * @param cleared true if the measured size decreased.
     */
    void onFinished(boolean cleared);
  }

  /**
   * Register a cache instance to the manager.
   * @param key entry name of owner.
   * @param cache instance.
   */
  public static void put(String key, CacheItem cache) {
    // A duplicate name is ignored rather than replacing the registered item.
    if (!caches.containsKey(key)) {
      caches.put(key,cache);
    }
  }

  /**
   * Get size of a registered cache item by name.
   * @param name registered cache name.
   * @return measured size, 0 if not registered.
   */
  public static long sizeOf(String name) {
    CacheItem cache = caches.get(name);
    if (cache != null) {
      return cache.getSize();
    }
    return 0;
  }

  /**
   * Assumption of how many cache entry would be delete if the name was cleared.
   * @param name registered cache name.
   * @return assumed size.
   */
  public static long deleteSizeOf(String name) {
    CacheItem cache = caches.get(name);
    if (cache != null) {
      return cache.getDeleteSize();
    }
    return 0;
  }

  /**
   * @param name registered cache name.
   * @return true if given name matchs one of {@link #put} call.
   */
  public static boolean hasEntry(String name) {
    return caches.containsKey(name);
  }
}
