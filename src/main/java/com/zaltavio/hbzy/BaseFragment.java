package com.zaltavio.hbzy;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 页面 Fragment 的基类
 */
public class BaseFragment extends Fragment {

    /** 本页的视图；还没有（或已销毁）时出错 */
    public final View requireView() {
        View view = getView();
        // Fails here with a clear message instead of a later NullPointerException on the view.
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
