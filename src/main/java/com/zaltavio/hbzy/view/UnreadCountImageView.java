package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.R;

public class UnreadCountImageView extends FrameLayout {
    //显示未读消息个数的view
    private TextView badgeView;
    private ImageView imageView;
    public UnreadCountImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnreadCountImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnreadCountImageView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        badgeView = (TextView) findViewById(R.id.poptext);
        imageView = (ImageView) findViewById(R.id.image);
    }

    public void setImageSrc(int id) {
        imageView.setImageResource(id);
    }

    public void setImage(String url) {
        ImageLoader.with(getContext()).load(url).placeholder(R.drawable.login_default_avatar).into(imageView);
    }
    public void setUnreadCount(int count) {
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            int displayCount = count > 99 ? 99 : count;
            badgeView.setText(String.valueOf(displayCount));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
