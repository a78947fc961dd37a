// Stand-in for FastAdapter 3.x extensions (com.mikepenz:fastadapter-extensions, not served): drag callback interface.
package com.mikepenz.fastadapter_extensions.drag;

public interface ItemTouchCallback {
    boolean itemTouchOnMove(int oldPosition, int newPosition);

    void itemTouchDropped(int oldPosition, int newPosition);
}
