package com.zaltavio.hbzy.deamon.cache;

import com.zaltavio.hbzy.main.Task;

/**
 * Cache item with length.
 */

public interface CacheItem extends Task {

  /**
   * Arbitrary measured size.
   * @return measured.
   */
  long getSize();

  /**
   * Assumptions how many cache would be deleted after being invoked {@code excute} method.
   * @return assumed value
   */
  long getDeleteSize();
}
