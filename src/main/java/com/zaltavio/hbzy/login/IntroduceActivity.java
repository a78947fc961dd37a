/*
 * Shows a six-page first-run guide and remembers that it was shown through an int stored under
 * timesKey in the store from DatabaseProvider.getDatabase. showIntroduceIfNeeded compares that int
 * with introduceLimit, starts this activity and writes the limit straight away. Inside the
 * activity, initPager attaches IntroducePagerAdapter and builds one dot per page. Each page
 * selection toggles launchButton and recolors the dots. IntroduceFragment styles each page from
 * pageTypes and pageBackgrounds at its index, so these arrays and sectionTitles must have equal
 * length.
 */
package com.zaltavio.hbzy.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.ImageUtils2;
import com.ixmelor.android.uis.BaseActivity;
import com.zaltavio.hbzy.R;

public class IntroduceActivity extends BaseActivity {

    /**
     * Marker value, not a real count: once it is stored, shouldShowIntroduce returns false.
     * Changing it to 10 makes a stored 9 differ, so every install that saw the guide sees it
     * again.
     */
    public static int             introduceLimit     = 9;
    public static String          timesKey           = "introduce_times";
    /**
     * Six entries fix the page and dot count; index 5 is the page that shows launchButton.
     */
    static String[]               sectionTitles      = { "保护密码", "保护密码", "保护密码",
            "保护密码", "保护密码", "保护密码",

                                                     };
    /**
     * Page selector: 1 hides the image, 2 hides it over the newwelcome6 background, 0 leaves the
     * page as inflated, and any other value is a drawable loaded over the matching pageBackgrounds
     * entry; here that is pages 1 to 4.
     */
    static int[]                  pageTypes          = { 1, R.drawable.introduce_page1,
            R.drawable.introduce_page2, R.drawable.introduce_page3, R.drawable.introduce_page4, 2 };

    static int[]                  pageBackgrounds    = { R.drawable.newweclome1,
            R.drawable.newwelcome2, R.drawable.newwelcome3, R.drawable.newwelcome4,
            R.drawable.newwelcome5, R.drawable.newwelcome6 };

    IntroducePagerAdapter         pagerAdapter;
    ViewPager                     viewPager;
    ViewGroup                     dotContainer;
    ImageView[]                   dots;
    TextView launchButton;

    /**
     * 获取当前次数
     * 
     * @param context
     * @return
     */
    public static int getIntroduceTimes(Context context) {
        // Defaults to 0 when nothing is stored, which differs from introduceLimit, so a fresh
        // install shows the guide.
        return DatabaseProvider.getDatabase(context).getInt(timesKey, 0);
    }

    /**
     * 将次数记为上限值
     * 
     * @param context
     * @return
     */
    public static boolean saveIntroduceTimes(Context context) {
        // Stores the limit itself rather than adding one; commit writes synchronously and returns
        // false if the write failed.
        SharedPreferences.Editor editor = DatabaseProvider.getDatabase(context).edit();
        editor.putInt(timesKey, introduceLimit);
        return editor.commit();
    }

    /**
     * 如果满足弹出条件就开始
     * 
     * @param context
     */
    public static void showIntroduceIfNeeded(Context context) {
        if(shouldShowIntroduce(context)) {
            startIntroduce(context);
            // 不管有没有看完都存
            saveIntroduceTimes(context);
        }
    }

    /**
     * 是否需要显示介绍界面
     * 
     * @param context
     * @return
     */
    public static boolean shouldShowIntroduce(Context context) {
        int times = getIntroduceTimes(context);
        // Any value but introduceLimit means show, including 0 and a value saved under an older
        // limit.
        boolean s = times != introduceLimit;
        return s;
    }

    /**
     * 进入介绍界面
     * 
     * @param context
     */
    public static void startIntroduce(Context context) {
        Intent intent = new Intent(context, IntroduceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce_activity);
        initPager();
        // Runs after initPager, so launchButton is assigned before the user can select a page and
        // trigger updateLaunchButton.
        onFingerprintAuthenticated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.with((Context) this).release();
    }

    private void onFingerprintAuthenticated() {
      
            launchButton = (TextView) findViewById(R.id.launchButton);
            launchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntroduceActivity.this.finish();
                }
            });
    }

    /**
     * 初始化页
     */
    private void initPager() {
        // Create the adapter that will return a fragment for each page.
        pagerAdapter = new IntroducePagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // initDots sizes its array from the adapter's count, so the adapter has to exist first.
        initDots();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                updateLaunchButton(position);
                updateDots(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
        });

    }

    /**
     * 改变按钮
     * 
     * @param position
     */
    private void updateLaunchButton(int position) {
        // With six titles only index 5 shows the button. ViewPager does not report the initial
        // page to this listener, so page 0 keeps whatever visibility the layout gives it.
        if(position == sectionTitles.length - 1) {
            launchButton.setVisibility(View.VISIBLE);
        }
        else {
            launchButton.setVisibility(View.GONE);
        }
    }

    /**
     * 更新点
     * 
     * @param position
     */
    private void updateDots(int position) {
        // Leaves the selected dot blue and every other dot black; position comes from the pager,
        // whose count matches dots.length.
        for(int i = 0; i < dots.length; i++) {
            dots[position].setBackgroundResource(R.drawable.guide_dot_blue);
            if(position != i) {
                dots[i].setBackgroundResource(R.drawable.guide_dot_black);
            }
        }
    }

    /**
     * 创建点
     */
    private void initDots() {
        dots = new ImageView[pagerAdapter.getCount()];
        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
        // Dots are d by d pixels (6dp) with a w pixel (2dp) gap after each, converted for the
        // screen density.
        int d = com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(this, 6.0F);
        int w = com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(this, 2.0F);
        for(int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.MarginLayoutParams marginLayoutParams;
            marginLayoutParams = new ViewGroup.MarginLayoutParams(d, d);
            marginLayoutParams.setMarginEnd(w);
            imageView.setLayoutParams(marginLayoutParams);
            dots[i] = imageView;
            if(i == 0) {
                dots[i].setBackgroundResource(R.drawable.guide_dot_blue);
            }
            else {
                dots[i].setBackgroundResource(R.drawable.guide_dot_black);
            }
            dotContainer.addView(imageView);
        }
    }

    /**
     * A {link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to one of
     * the sections/tabs/pages.
     */
    public class IntroducePagerAdapter extends FragmentPagerAdapter {

        public IntroducePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = new IntroduceFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", position);
            // In range for every position getCount allows, so getPageTitle never returns null
            // here.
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
            if(position < sectionTitles.length) {
                return sectionTitles[position];
            }
            return null;
        }
    }

    public static class IntroduceFragment extends Fragment {

        /**
         * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen
         * orientation changes).
         */
        public IntroduceFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                final Bundle savedInstanceState) {
            // Inflated without a parent; the ViewPager gives the view its layout params when it
            // adds it.
            View view = inflater.inflate(R.layout.introduce_page, null);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            LinearLayout introduceBackground = (LinearLayout) view
                    .findViewById(R.id.introduce_background);
            int position = getSectionNumber();

            // A position past pageTypes, a missing image view, or type 0 leaves the inflated page
            // untouched.
            if(position < pageTypes.length && image != null && pageTypes[position] != 0) {
                if(pageTypes[position] == 1) {
                    image.setVisibility(View.GONE);
                }
                else if(pageTypes[position] == 2) {
                    image.setVisibility(View.GONE);
                    introduceBackground.setBackgroundResource(R.drawable.newwelcome6);
                }
                else {
                    introduceBackground.setBackgroundResource(pageBackgrounds[position]);
                    image.setVisibility(View.VISIBLE);
                    // No memory cache and DiskCacheStrategy.NONE: each page decodes its drawable
                    // anew and keeps no cached copy.
                    ImageLoader.with(getActivity())
                            .load(pageTypes[position]).skipMemoryCache(
                                    true).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
                }
            }
            return view;
        }

        private int getSectionNumber() {
            // The index the adapter stored in getItem; it is returned as is, whether or not it
            // fits pageTypes.
            int position = getArguments().getInt("section_number");
            if(position < pageTypes.length) {
                int backgroundResource = pageTypes[position];

            }
            return position;
        }

        @Override
        public void onDestroyView() {
            View rootView = getView();
            // The root view goes to ImageUtils2.recycleViewHierarchyAll and a garbage collection
            // is requested before the superclass destroys the view.
            ImageUtils2.recycleViewHierarchyAll(rootView);
            System.gc();
            super.onDestroyView();
        }

    }
}
