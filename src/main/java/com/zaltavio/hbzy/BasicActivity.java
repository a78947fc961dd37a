package com.zaltavio.hbzy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.uis.BaseActivity;

/**
 * 带标题栏的界面基类：标题栏（返回、标题、计数、删除与右侧操作）加内容区。
 * <p>
 * 内容区依次取 getContentView()、getContentLayoutId()（或 getLayoutId()、getLayoutResId()）、
 * getSupportContentFragment()；界面参数在 readParams()（或 readExtras()、readIntentExtras()）中读取。
 */
public class BasicActivity extends FragmentActivity implements View.OnClickListener {

    /** 标题栏 */
    protected View mActionBarArea;
    /** 标题栏的返回按钮 */
    protected TextView backButton;
    /** 标题 */
    protected TextView mTitle;
    /**
     * Same TextView as mTitle; bindActionBar assigns both.
     */
    protected TextView titleView;
    /** 标题旁的计数，如“2/5” */
    protected TextView counterView;
    /** 删除按钮 */
    protected TextView deleteButton;
    /** 右侧的文字操作 */
    protected TextView mActionOk;
    /**
     * actionText and rightTextView are the same view as mActionOk.
     */
    protected TextView actionText;
    protected TextView rightTextView;
    /** 右侧的图标操作 */
    protected ImageView actionButton;
    /**
     * Same ImageView as actionButton.
     */
    protected ImageView rightButton;

    /** 标题文字；为 null 时用 pageTitle，再为 null 时用界面的 title */
    protected String titleString;
    protected String pageTitle;

    private ViewGroup contentArea;
    private Fragment supportFragment;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.addActivity(this);
        // The layout must be set before bindActionBar looks up its views.
        setContentView(R.layout.basic_activity);
        bindActionBar();

        // Runs before the content is built, so subclasses can pick layout, fragment or title from
        // the extras.
        readParams();

        View content = getContentView();
        if (content != null) {
            // Inflated with contentArea only for layout params and not attached, so it is added
            // here.
            contentArea.addView(content);
        } else {
            // Used only when getContentView() gives null.
            supportFragment = getSupportContentFragment();
            if (supportFragment != null) {
                // Runs on every onCreate, recreation included, so a fragment restored into
                // basic_content is replaced by a new one.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.basic_content, supportFragment)
                        .commit();
            }
        }
        // Runs last so a titleString set in readParams or while building the content wins.
        applyTitle();
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog window does not outlive the activity.
        dismissProgressDialog();
        BaseActivity.removeActivity(this);
        super.onDestroy();
    }

    private void bindActionBar() {
        mActionBarArea = findViewById(R.id.basic_action_bar);
        backButton = (TextView) findViewById(R.id.basic_back);
        mTitle = titleView = (TextView) findViewById(R.id.basic_title);
        counterView = (TextView) findViewById(R.id.basic_counter);
        deleteButton = (TextView) findViewById(R.id.basic_delete);
        mActionOk = actionText = rightTextView = (TextView) findViewById(R.id.basic_action_text);
        actionButton = rightButton = (ImageView) findViewById(R.id.basic_action_button);
        contentArea = (ViewGroup) findViewById(R.id.basic_content);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        mActionOk.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void applyTitle() {
        if (titleString != null) {
            mTitle.setText(titleString);
        } else if (pageTitle != null) {
            mTitle.setText(pageTitle);
        } else {
            mTitle.setText(getTitle());
        }
    }

    /**
     * 读取界面参数，在建内容区之前调用
     */
    protected void readParams() {
        // Chain readParams, then readExtras, then readIntentExtras. An override that skips super
        // skips the levels below it.
        readExtras();
    }

    protected void readExtras() {
        readIntentExtras();
    }

    /**
     * 子类在此读取 Intent 中的参数
     */
    protected void readIntentExtras() {
    }

    /**
     * 内容区的布局，0 表示没有
     */
    protected int getContentLayoutId() {
        // Same chain as readParams: overriding any one level sets the layout. The default 0 means
        // no layout.
        return getLayoutId();
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    /**
     * 内容区的视图，默认由 getContentLayoutId() 生成
     */
    protected View getContentView() {
        int layoutId = getContentLayoutId();
        // 0 gives null, so onCreate falls back to getSupportContentFragment().
        return layoutId == 0 ? null : getLayoutInflater().inflate(layoutId, contentArea, false);
    }

    /**
     * 没有内容视图时放进内容区的 Fragment
     */
    protected Fragment getSupportContentFragment() {
        return null;
    }

    /** 由 getSupportContentFragment() 取得、显示在内容区的 Fragment */
    public Fragment getSupportFragment() {
        return supportFragment;
    }

    /** 内容区当前的 Fragment */
    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.basic_content);
    }

    /** 内容区的 Fragment 经本界面 startActivityForResult 打开的界面，其结果交给该 Fragment */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getContentFragment();
        // Fragment-started requests carry the fragment index in the upper 16 bits and are routed
        // by super. Only codes this activity started itself (upper 16 bits zero) are passed on to
        // the content fragment here.
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 内容区当前的 android.app.Fragment（如有） */
    @SuppressWarnings("deprecation")
    public android.app.Fragment getFrameworkFragment() {
        return getFragmentManager().findFragmentById(R.id.basic_content);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // true from onBackAction keeps the screen open.
            if (!onBackAction()) {
                onBackBtnPressed();
            }
        } else if (v == deleteButton) {
            onDeleteAction();
        } else if (v == mActionOk || v == actionButton) {
            onOkBtnPressed();
        }
    }

    /**
     * 标题栏返回：默认关闭界面
     * @return 已处理
     */
    protected boolean onBackBtnPressed() {
        finish();
        return true;
    }

    /**
     * 返回按钮的额外处理，返回 true 时不再关闭界面
     */
    protected boolean onBackAction() {
        return false;
    }

    /**
     * 删除按钮，返回 true 表示已处理
     */
    protected boolean onDeleteAction() {
        return false;
    }

    /**
     * 右侧操作，返回 true 表示已处理
     */
    protected boolean onOkBtnPressed() {
        return false;
    }

    /**
     * 返回键交给标题栏的返回处理
     */
    protected boolean backKeyEnabled() {
        return true;
    }

    /**
     * 是否允许返回键
     */
    protected boolean isBackAllowed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Blocks only the back key. The title bar back button goes through onClick.
        if (!isBackAllowed()) {
            return;
        }
        // Sends the back key down the same path as the title bar button. When disabled, the
        // framework default runs instead.
        if (backKeyEnabled()) {
            if (!onBackAction()) {
                onBackBtnPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /** 界面还未关闭 */
    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示“请稍候”进度框
     */
    @SuppressWarnings("deprecation")
    public void showProgressDialog() {
        // Created once and reused. It cannot be cancelled, so it stays until
        // dismissProgressDialog().
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
        }
        // Showing a dialog on a finishing or destroyed activity fails, so it is skipped then. The
        // isShowing check avoids a second show.
        if (isAlive() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 短暂提示一句话 */
    protected void showPrompt(int resId) {
        android.widget.Toast.makeText(this, resId, android.widget.Toast.LENGTH_SHORT).show();
    }
}
