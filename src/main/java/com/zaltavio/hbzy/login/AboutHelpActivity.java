/*
 * Shows a six-page swipeable help guide. SectionPagerAdapter creates one SectionFragment per entry
 * of sectionTitles and passes it the page index. Each fragment styles itself from the same index
 * in pageTypes and pageBackgrounds, so the three arrays must stay the same length. A row of dot
 * views, one per page, and the cancel text's color follow the selected page through the
 * page-change listener. The cancel text and the launch button both just finish the activity.
 */
package com.zaltavio.hbzy.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixmelor.android.image.ImageLoader;
import com.ixmelor.android.util.ImageUtils2;
import com.ixmelor.android.uis.BaseActivity;
import com.zaltavio.hbzy.R;

public class AboutHelpActivity extends BaseActivity {

    public static int             introduceLimit     = 9;
    public static String          timesKey           = "introduce_times";
    /**
     * Its length (six) sets both the page count and the dot count; each title also goes into its
     * fragment's arguments.
     */
    static String[]               sectionTitles      = { "保护密码", "保护密码", "保护密码",
            "保护密码", "保护密码", "保护密码",

                                                     };
    /**
     * Per-page selector read by SectionFragment: 1 hides the image, 2 hides it and uses the
     * newwelcome6 background, 0 leaves the page as inflated, and any other value is a drawable
     * shown over the matching pageBackgrounds entry. So page 0 is plain, page 5 is background
     * only, and pages 1 to 4 show introduce_page1 to introduce_page4.
     */
    static int[]                  pageTypes          = { 1, R.drawable.introduce_page1,
            R.drawable.introduce_page2, R.drawable.introduce_page3, R.drawable.introduce_page4, 2 };

    /**
     * Indexed by page position, but only read for pages whose pageTypes entry is a drawable, which
     * are pages 1 to 4 here.
     */
    static int[]                  pageBackgrounds    = { R.drawable.newweclome1,
            R.drawable.newwelcome2, R.drawable.newwelcome3, R.drawable.newwelcome4,
            R.drawable.newwelcome5, R.drawable.newwelcome6 };

    SectionPagerAdapter           pagerAdapter;
    ViewPager                     viewPager;
    TextView                      launchButton;
    ImageView[]                   dots;
    TextView                      cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abouthelp_activity);

        pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
          cancelButton=(TextView) findViewById(R.id.cancleview);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.setAdapter(pagerAdapter);

        launchButton = (TextView) findViewById(R.id.launchButton);
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sized from the adapter's count, so the adapter must be built first; there is one dot per
        // page.
        dots = new ImageView[pagerAdapter.getCount()];
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
        // Each dot is d by d pixels (6dp) with w pixels (2dp) after it, both converted for the
        // screen density.
        int d = com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(this, 6.0F);
        int w = com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(this, 2.0F);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.MarginLayoutParams marginLayoutParams;
            marginLayoutParams = new ViewGroup.MarginLayoutParams(d, d);
            marginLayoutParams.setMarginEnd(w);
            imageView.setLayoutParams(marginLayoutParams);
            dots[i] = imageView;
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.guide_dot_blue);
            } else {
                dots[i].setBackgroundResource(R.drawable.guide_dot_black);
            }
            viewGroup.addView(imageView);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With six titles this is true for pages 0 and 5, which give the cancel text the
                // main color; pages 1 to 4 make it white.
                if (position == sectionTitles.length-1||position==0) {
                   cancelButton.setTextColor(getResources().getColor(
                            R.color.zaltavio_main_color));
                    launchButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setTextColor(getResources().getColor(
                            R.color.white));
                    launchButton.setVisibility(View.GONE);
                }
                // The selected dot is set blue and each other dot black, so exactly one dot ends
                // up blue; position stays below dots.length because both come from the same count.
                for (int i = 0; i < dots.length; i++) {
                    dots[position].setBackgroundResource(R.drawable.guide_dot_blue);

                    if (position != i) {
                        dots[i].setBackgroundResource(R.drawable.guide_dot_black);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the image loader bound to this activity, the same one the fragments obtain
        // through getActivity.
        ImageLoader.with((Context) this).release();
    }

    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = new SectionFragment();
            // Index and title go in the arguments Bundle so that a fragment the FragmentManager
            // recreates still knows its page.
            Bundle args = new Bundle();
            args.putInt("section_number", position);
            // getPageTitle returns null past the last title; getItem is only asked for positions
            // below getCount, so toString here always gets a title.
            args.putString("section_text", getPageTitle(position).toString());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return sectionTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < sectionTitles.length) {
                return sectionTitles[position];
            }
            return null;
        }
    }

    public static class SectionFragment extends Fragment {

        public SectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.introduce_page, null);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            LinearLayout introduceBackground = (LinearLayout) view
                    .findViewById(R.id.introduce_background);
            int position = getArguments().getInt("section_number");

            // A position past pageTypes, a layout without the image view, or type 0 leaves the
            // inflated page as it is.
            if (position < pageTypes.length && image != null && pageTypes[position] != 0) {
                if (pageTypes[position] == 1) {
                    image.setVisibility(View.GONE);
                } else if (pageTypes[position] == 2) {
                    image.setVisibility(View.GONE);
                    introduceBackground.setBackgroundResource(R.drawable.newwelcome6);
                } else {
                    introduceBackground.setBackgroundResource(pageBackgrounds[position]);
                    image.setVisibility(View.VISIBLE);
                    // Skipping the memory cache and using DiskCacheStrategy.NONE means each page
                    // decodes its drawable afresh and keeps no cached copy.
                    ImageLoader.with(getActivity())
                            .load(pageTypes[position]).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
                }
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            View rootView = getView();
            // The root view goes to ImageUtils2.recycleViewHierarchyAll and a garbage collection
            // is requested before the superclass tears the view down.
            ImageUtils2.recycleViewHierarchyAll(rootView);
            System.gc();
            super.onDestroyView();
        }

    }
}
