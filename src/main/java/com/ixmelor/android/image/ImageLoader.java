package com.ixmelor.android.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载（Glide）：with(宿主).load(地址、Uri、文件或资源).placeholder(占位图).into(视图)
 */
public final class ImageLoader {

    private final Context context;
    private final RequestManager requests;

    private ImageLoader(Context context, RequestManager requests) {
        this.context = context;
        this.requests = requests;
    }

    public static ImageLoader with(Context context) {
        // Glide ties requests to an activity's lifecycle when given one. An application context
        // keeps them running for the whole process.
        return new ImageLoader(context, Glide.with(context));
    }

    /**
     * 随 Fragment 的生命周期暂停与取消
     */
    public static ImageLoader with(Fragment fragment) {
        // Call only while the fragment is attached. Otherwise getContext() is null, and release()
        // needs it.
        return new ImageLoader(fragment.getContext(), Glide.with(fragment));
    }

    public static ImageLoader from(Activity activity) {
        return with(activity);
    }

    public static ImageLoader withActivity(Activity activity) {
        return with(activity);
    }

    public Request load(Object model) {
        return new Request(requests.load(model));
    }

    /**
     * 释放内存中缓存的图片
     */
    public void release() {
        // Clears Glide's whole memory cache, not only this loader's images. Glide requires this
        // call on the main thread.
        Glide.get(context).clearMemory();
    }

    /**
     * 一次加载的选项
     */
    public static final class Request {
        private final RequestBuilder<Drawable> builder;
        /**
         * RequestOptions methods return the options to keep, so each setter reassigns this field.
         * They apply only at into().
         */
        private RequestOptions options = new RequestOptions();

        private Request(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        public Request placeholder(int resourceId) {
            options = options.placeholder(resourceId);
            return this;
        }

        public Request error(int resourceId) {
            options = options.error(resourceId);
            return this;
        }

        public Request skipMemoryCache(boolean skip) {
            options = options.skipMemoryCache(skip);
            return this;
        }

        public Request diskCacheStrategy(DiskCacheStrategy strategy) {
            options = options.diskCacheStrategy(strategy);
            return this;
        }

        public void into(ImageView view) {
            builder.apply(options).into(view);
        }
    }
}
