/*
 * Sets up a screen that only inflates its layout and keeps itself as the context; the view,
 * listener and click hooks have empty bodies.
 */
package com.zaltavio.hbzy.work;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;

public class BuycenterAty extends BaseActivity implements View.OnClickListener {

    // Context
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_buycenter);

        // initContext runs first, so the context is set before the other setup steps run.
        initContext();
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // initContext
    private void initContext() {
        context = this;
    }

    // initViews
    private void initViews() {

    }

    // 绑定事件监听器
    private void bindListeners() {

    }

    // click events
    @Override
    public void onClick(View v) {
    }

}
