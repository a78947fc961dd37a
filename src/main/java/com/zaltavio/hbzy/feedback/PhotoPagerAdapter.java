/*
 * Pages through a list of image paths or URLs, creating one PhotoPreviewFragment per position; a
 * null list gives zero pages.
 */
package com.zaltavio.hbzy.feedback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class PhotoPagerAdapter extends FragmentPagerAdapter {
    private List<String> paths;
    /**
     * Milliseconds at construction, used as the base for item ids.
     */
    private long createdAt;

    public PhotoPagerAdapter(FragmentManager fm, List<String> paths) {
        super(fm);

        this.paths = paths;

        createdAt = System.currentTimeMillis();
    }


    @Override
    public Fragment getItem(int position) {
        if (paths != null) {
            return PhotoPreviewFragment.newInstance(paths.get(position));
        }

        return null;
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    // Ids are offset by the creation time, so each adapter instance uses its own ids.
    @Override
    public long getItemId(int position) {
        // For example, creation at 5000 gives ids 5000, 5001 and 5002 for positions 0 to 2.
        return createdAt + position;
    }


}
