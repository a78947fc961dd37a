// Stand-in for TakePhoto's picker interface (com.jph.takephoto, not served): only the multiple pick the app calls.
package com.jph.takephoto.app;

public interface TakePhoto {
    void onPickMultiple(int limit);
}
