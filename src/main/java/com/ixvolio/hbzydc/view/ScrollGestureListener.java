/*
 * A gesture listener whose scroll callback only passes through to the default
 * SimpleOnGestureListener behaviour.
 */
package com.ixvolio.hbzydc.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    
    return super.onScroll(e1, e2, distanceX, distanceY);
  }

}
