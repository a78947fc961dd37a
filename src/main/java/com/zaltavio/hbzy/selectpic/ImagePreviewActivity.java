/*
 * Lets the user page through the image paths passed in the intent, one full-screen fragment per
 * image, with an "n/total" title. For selection type 2 it offers a checkbox labelled with the
 * total file size. On OK it returns either the original paths or compressed copies written to the
 * chat picture directory, then finishes with RESULT_OK. Screen size is kept in static fields so
 * the static preview fragments can size their decoding to the display.
 */
package com.zaltavio.hbzy.selectpic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.ImageUtils2;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.ChatPaths;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends MySecurityInterceptActivity {

    private ViewPager pager;
    private TextView titleView;
    private Button okButton;
    private Button backButton;
    private CheckBox originCheckBox;
    /**
     * Sum in bytes of the sizes of all passed files, shown on the checkbox label.
     */
    private long totalSize = 0;

    private ArrayList<String> imagePaths;
    /**
     * Static because the static nested PreviewFragment cannot reach instance fields. These are set
     * in onCreate before the adapter creates any fragment.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Defaults to 2 when the extra is missing. Only type 2 shows the checkbox and may compress
     * images.
     */
    private int selectType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview_activity);
        imagePaths = getIntent().getStringArrayListExtra("com.zaltavio.hbzy.selectpic.SELECTEDIMAGEPATHS");
        selectType = getIntent().getIntExtra("com.zaltavio.hbzy.selectpic.SELECTTYPE", 2);
        if (imagePaths != null) {
            for (String path : imagePaths) {
                try {
                    // A file whose size cannot be read is logged and left out of the total.
                    totalSize += FileUtils2.getFileSize(new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        okButton = (Button) findViewById(R.id.id_ok);
        backButton = (Button) findViewById(R.id.back);
        originCheckBox = (CheckBox) findViewById(R.id.origin_image);
        if (selectType != 2) {
            originCheckBox.setVisibility(View.GONE);
        }
        pager = (ViewPager) findViewById(com.ixmelor.android.R.id.pager);
        // With a zero total the checkbox keeps its layout text.
        if (totalSize != 0) {
            originCheckBox.setText("\u539f\u56fe(" + FileUtils2.formatSize(totalSize) + ")");
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        if (imagePaths != null) {
            // Set here because the page listener below only updates the title when the page
            // changes.
            titleView.setText("1/" + imagePaths.size());
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                titleView.setText(pagerAdapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Type 2 with the checkbox ticked and any other type both return the original
                // paths unchanged.
                if (selectType == 2) {
                    if (originCheckBox.isChecked()) {
                        intent.putExtra("com.zaltavio.hbzy.selectpic.SELECTEDIMAGEPATHS", imagePaths);
                    } else {
                        // Without the original option, send compressed copies instead
                        ArrayList<String> temp = new ArrayList<>();
                        // Each image is compressed into ChatPaths.localPicDir under a name built
                        // from the current time. Images whose compression fails are dropped, so
                        // the returned list can be shorter than the input.
                        for (String path : imagePaths) {
                            String dir = ChatPaths.localPicDir;
                            String filename = "hxexport" + System.currentTimeMillis() + ".jpg";
                            boolean ret = ImageUtils2.saveCompressedImage(path, dir,filename);
                            if (ret) {
                                temp.add(dir + "/" + filename);
                            }
                        }
                        intent.putExtra("com.zaltavio.hbzy.selectpic.SELECTEDIMAGEPATHS", temp);
                    }
                } else {
                    intent.putExtra("com.zaltavio.hbzy.selectpic.SELECTEDIMAGEPATHS", imagePaths);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Decodes one image into an ImageView with a sample size scaled to the screen, then rotates it
     * by the degrees that ImageUtils2 reads from the file.
     */
    public static class PreviewFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(R.color.black);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Bundle bundle = getArguments();
            String sectionPath = bundle.getString("section_path");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decode fills in the width and height without allocating pixels, which
            // the sample-size calculation needs.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sectionPath, opts);

            ImageUtils2.calculatePowerOfTwoSampleSize(opts, screenWidth, screenHeight);

            // The pixel cap is the screen area, so a larger image is decoded at a reduced sample
            // size.
            int sampleSize = ImageUtils2.calculateInSampleSize(opts, -1, screenWidth * screenHeight);

            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize;

            Bitmap bitmap = BitmapFactory.decodeFile(sectionPath, opts);
            int degree = ImageUtils2.readRotationDegrees(sectionPath);
            if (degree > 0) {
                bitmap = ImageUtils2.rotateBitmap(bitmap, degree);
            }

            imageView.setImageBitmap(bitmap);
            return imageView;
        }

        @Override
        public void onDestroyView() {
            // Recycles the bitmaps in this view tree and requests a collection before the view
            // goes away, freeing image memory as pages leave the pager.
            ImageUtils2.recycleViewHierarchyAll(getView());
            System.gc();
            super.onDestroyView();
        }
    }

    public class ImagePagerAdapter extends FragmentPagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            // The path travels in the arguments so the fragment can decode it.
            Fragment fragment = new PreviewFragment();
            Bundle args = new Bundle();
            args.putString("section_path", imagePaths.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return imagePaths != null ? imagePaths.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions count from zero, so position 0 of 5 shows "1/5".
            return position + 1 + "/" + getCount();
        }
    }
}
