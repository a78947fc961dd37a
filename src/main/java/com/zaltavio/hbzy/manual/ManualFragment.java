/*
 * Pages through local manual images in a ViewPager with a CirclePageIndicator, taking the paths
 * from its arguments. It reports the current page index and the total count to a PageCountListener
 * on resume and whenever scrolling settles. The showcase screen uses these reports to reveal its
 * close button on the last page.
 */
package com.zaltavio.hbzy.manual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.view.CirclePageIndicator;

import java.util.ArrayList;

public class ManualFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ArrayList<String> images;
    /**
     * Set by the host after construction and not kept in the arguments, so a fragment recreated by
     * the system has no listener until one is set again.
     */
    private PageCountListener listener;
    private int currentPage = 0;

    public static ManualFragment newInstance(ArrayList<String> imagesPath) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("IMAGES_PATH", imagesPath);
        ManualFragment fragment = new ManualFragment();
        // The paths travel in the arguments Bundle under IMAGES_PATH, so they are available again
        // when the system recreates the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_viewer, null);
        bindViews(rootView);
        setupViewPager();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyListener();
    }

    private void setupViewPager() {
        // Arguments are read here, so the fragment has to be created through newInstance;
        // otherwise getArguments returns null.
        readArguments();
        ManualPagerAdapter adapter = new ManualPagerAdapter(getActivity(), images);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        images = arguments.getStringArrayList("IMAGES_PATH");
    }

    private void bindViews(View rootView) {
        viewPager = rootView.findViewById(R.id.view_pager);
        indicator = rootView.findViewById(R.id.pager_indicator);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Also updated during drags, so currentPage follows the first visible page while the user
        // scrolls.
        currentPage = position;
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Reporting only when the pager is idle means the listener sees the settled page rather
        // than every intermediate position.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPageCountChanged(currentPage, images == null ? 0 : images.size());
        }
    }

    public void setPageCountListener(PageCountListener listener) {
        this.listener = listener;
    }

    public interface PageCountListener {

        void onPageCountChanged(int current, int count);
    }
}
