/*
 * Pager adapter with one page per image path: each page inflates pager_item_manual and loads its
 * file through ImageLoader.
 */
package com.zaltavio.hbzy.manual;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.R;

import java.util.List;

public final class ManualPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private List<String> paths;
    private Context context;

    public ManualPagerAdapter(Context context, List<String> paths) {
        this.paths = paths;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.pager_item_manual, null);
        ImageView imageView = imageLayout.findViewById(R.id.image);
        loadImage(position, imageView);

        container.addView(imageLayout);
        return imageLayout;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    private void loadImage(int position, ImageView imageView) {
        String path = paths.get(position);
        ImageLoader.with(context).load(path).into(imageView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity match is enough because instantiateItem returns the page view itself as its
        // key, and destroyItem removes that same view.
        return view == object;
    }
}
