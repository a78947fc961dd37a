package com.zaltavio.hbzy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixmelor.android.util.MathUtil;
import com.zaltavio.hbzy.R;

/**
 * 自定义页面Title控件
 */
public class TopBar extends FrameLayout implements View.OnClickListener {
    private TextView titleView;
    public Button helpButton;
    public Button backButton;
    private TopBarListener listener;
    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBar(Context context) {
        super(context);
    }

    /**
     *　设置TopBar的背景图片
     */
    public void setTopBarBackGround(int id) {
        setBackgroundResource(id);
    }


    /**
     *  手动的触发控件初始化。
     */
    public void initViews() {
        backButton = (Button) findViewById(R.id.page_back);
        titleView = (TextView) findViewById(R.id.page_title);
        helpButton = (Button) findViewById(R.id.page_help);
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //TopBar 控件加载完毕，获取各个控件的句柄并初始化点击事件
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.page_back:
                listener.onBack();
                break;
            case R.id.page_help:
                listener.onHelp();
                break;
        }
    }


    /**
     * 设置TopBar的页面主标题
     * @param title 标题内容
     */
    public void setPageTitle(String title) {
        if (titleView == null) {
            initViews();
        }
        titleView.setText(title);
    }

    /**
     * 设置返回按钮的可视状态
     * @param visibility View.VISIBLE 或 View.GONE
     */
    public void setPageBackVisible(int visibility) {
        if (backButton == null) {
            initViews();
        }
        backButton.setVisibility(visibility);
    }

    /**
     * 设置帮助按钮的可视状态
     * @param visibility View.VISIBLE 或 View.GONE
     */
    public void setPageHelpVisible(int visibility) {
        if (helpButton == null) {
            initViews();
        }
        helpButton.setVisibility(visibility);
    }

    /**
     * 设置返回按钮上的文字
     * @param backText
     */
    public void setBackButtonBackText(String backText) {
        backButton.setText(backText);
    }


    public void setBackButtonBackground(int id) {
        backButton.setBackgroundResource(id);
    }

    /**
     * 设置帮助按钮上的文字
     * @param helpText
     */
    public void setHelpButtonText(String helpText) {
        helpButton.setText(helpText);
    }


    public void setHelpButtonBackground(int id) {
        int size = MathUtil.dpToPx(getContext(), 20.0f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size,
                size, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        helpButton.setText("");
        helpButton.setLayoutParams(params);
        helpButton.setBackgroundResource(id);
    }

    public void setHelpButtonBackground(Drawable drawable) {
        helpButton.setText("");
        helpButton.setBackgroundDrawable(drawable);
    }
    /**
     * 设置TopBar的点击事件监听
     * @param listener
     */
    public void setTopBarListener(TopBarListener listener) {
        this.listener = listener;
    }

    public interface TopBarListener {
        void onHelp();
        void onBack();
    }
}
