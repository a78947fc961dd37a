/*
 * Lists unbind requests awaiting approval and lets the user approve or reject a selection of them.
 * onCreate creates UnbindApprovePresenter, finds the views, and attaches an empty
 * UnbindApproveAdapter before asking the presenter to load the list. The loaded list arrives
 * through setApproveList. Tapping a row toggles its selection, the all-checkbox selects or clears
 * every row, and the agree and refuse buttons pass the adapter's selected codes to the presenter.
 * showLoading dismisses any earlier dialog before creating a new one.
 */
package com.zaltavio.hbzy.device.bind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.LoadingDialogs;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.GetUnbindApproveListAnswer;

import java.util.List;

public class UnbindApproveActivity extends MySecurityInterceptActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    private Button closeButton;
    private TextView agreeButton;
    private TextView refuseButton;
    private CheckBox allCheckBox;
    private ListView listView;

    private UnbindApproveAdapter adapter;
    private UnbindApprovePresenter presenter;
    protected DialogInterface loadingDialog;

    /**
     * The context is used directly, so it must be non-null.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UnbindApproveActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UnbindApprovePresenter(this);
        setContentView(R.layout.userunbunding);
        initViews();
        // Must follow initViews, because it uses the buttons and list view found there.
        initList();
        // Runs last, so the adapter exists before the list is delivered.
        presenter.loadApproveList();
    }

    private void initList() {
        setAgreeText(agreeButton);
        setRefuseText(refuseButton);
        // Starts with no items; setApproveList fills it later.
        adapter = new UnbindApproveAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initViews() {
        allCheckBox = (CheckBox) findViewById(R.id.allcheck);
        agreeButton = (TextView) findViewById(R.id.agreebutton);
        refuseButton = (TextView) findViewById(R.id.refusebutton);
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        closeButton = (Button) findViewById(2131296650);
        listView = (ListView) findViewById(android.R.id.list);

        titleView.setText("用户设备解绑审批");
        closeButton.setOnClickListener(this);
        allCheckBox.setOnCheckedChangeListener(this);
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    private void setAgreeText(TextView textView) {
        String temp = "同意解绑";
        textView.setText(temp);
    }

    private void setRefuseText(TextView textView) {
        String temp = "拒绝解绑";
        textView.setText(temp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296650:
                finish();
                break;
            case R.id.agreebutton:
                // Sends the rows selected at the moment of the tap.
                presenter.approve(adapter.getSelectedCodes());
                break;
            case R.id.refusebutton:
                presenter.reject(adapter.getSelectedCodes());
                break;
            default:

        }
    }

    protected void showLoading() {
        // Dismissing first keeps two loading dialogs from stacking.
        dismissLoading();
        loadingDialog = LoadingDialogs.createLoadingDialog(this);
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setApproveList(List<GetUnbindApproveListAnswer.UnbindApproveInfo> infos) {
        adapter.setItems(infos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.toggleSelection(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Applies the box's new state to every row each time it changes.
        adapter.selectAll(isChecked);
    }
}
