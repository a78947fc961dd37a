package com.zaltavio.hbzy.view.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixmelor.android.image.ImageLoader;

/**
 * 显示网络图片的图片视图
 */
public class WebImageView extends ImageView {

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 加载并显示该地址的图片 */
    public void loadImage(Context context, String url) {
        // Loading is tied to the context passed in, which need not be this view's own context.
        ImageLoader.with(context).load(url).into(this);
    }
}
