/*
 * Base fragment for group screens. It inflates the layout given by getLayoutId into rootView and
 * keeps the hosting activity in a field from onAttach until onDetach. Callbacks that finish after
 * detaching see a null activity.
 */
package com.zaltavio.hbzy.group;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class GroupBaseFragment extends Fragment {
    protected View rootView;
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Final, so subclasses cannot inflate their own view and do their view setup in
        // onViewCreated.
        rootView = inflater.inflate(getLayoutId(), null);

        return rootView;
    }

    protected abstract int getLayoutId();
}
