/*
 * Feeds the feedback screenshot grid with image URI strings plus the "add_screen_shot" marker. The
 * last position gets its own view type, and the rest are drawn as square thumbnails. The fragment
 * edits the list through getItems and setItems. Each holder resolves its URI string to a file
 * before loading it with ImageLoader.
 */
package com.zaltavio.hbzy.feedback;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.ixmelor.android.image.ImageLoader;
import com.ixmelor.android.util.DeviceInfo;
import com.zaltavio.hbzy.BaseListAdapter;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotAdapter extends BaseListAdapter {

    public ScreenshotAdapter(Context context, List items) {
        super(context, items);

        // Whatever list was passed to the constructor, the adapter starts with only the marker.
        ArrayList<String> list = new ArrayList<>();
        list.add("add_screen_shot");
        setItems(list);
    }

    @Override
    protected ViewHolder createHolder(int viewType, View itemView) {
        return createScreenshotHolder(viewType, itemView);
    }

    protected ScreenshotViewHolder createScreenshotHolder(int viewType, View itemView) {
        return new ScreenshotViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the last position, which holds the marker while fewer than eight photos exist.
        return position == (getCount() - 1) ? 1 : 0;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType != (getCount() - 1) ? R.layout.item_feedback_screenshot : R.layout.item_feedback_add_screenshot;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public static class ScreenshotViewHolder extends ViewHolder<String> {

        private ImageView imageView;
        private Context context;
        private ViewGroup container;

        public ScreenshotViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            container = (ViewGroup) itemView;
            imageView = (ImageView) itemView.findViewById(R.id.image);

            //create holder instance with square layout params
            int itemSize = DeviceInfo.getInstance(context).getScreenWidth() / 4;
            // Each tile is a square a quarter of the screen width across.
            ViewGroup.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
            container.setLayoutParams(params);
        }

        @Override
        protected void bind(String path) {
            if (!"add_screen_shot".equals(path)) {
                Uri uri = Uri.parse(path);
                // The URI is resolved to a path and that path is resolved again. The second result
                // is used when it names an existing file, otherwise the first, and nothing is
                // loaded when both are null.
                String uriPath = UriPathResolver.resolve(context, uri);
                String realPath = UriPathResolver.resolvePath(context, uriPath);
                if (realPath != null
                        && FileUtils.isFileExists(realPath)) {
                    ImageLoader.with(context).load(Uri.fromFile(new File(realPath))).into(imageView);
                } else if (uriPath != null) {
                    ImageLoader.with(context).load(Uri.fromFile(new File(uriPath))).into(imageView);
                }
            } else {
                // The marker shows the add icon instead of a photo.
                imageView.setImageResource(R.drawable.zhaopianqietu_icon);
            }
        }
    }
}
