/*
 * Shows and edits three mail options: how many messages the inbox displays, whether mail is
 * fetched automatically, and whether to ask before fetching without Wi-Fi. When AppConfig reports
 * the full version, every read and write goes to MailPreferences. Otherwise the count and
 * auto-fetch state go to the default Account and the Wi-Fi prompt goes to the remembered User, and
 * each change is saved with a failure toast when the save fails. onCreate binds the views,
 * loadSettings fills the controls and attaches the switch listeners, and setupPicker builds the
 * count picker. That picker sits in a panel the count row toggles, and its confirm button shows
 * and saves the chosen value.
 */
package com.zaltavio.hbzy.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.util.DatabaseProvider;
import com.zaltavio.hbzy.R;
import com.zaltavio.mail.model.MailPreferences;

import java.util.ArrayList;
import java.util.List;

import top.defaults.view.PickerView;

public class AppSettingTwo extends Activity implements OnClickListener {
    private Button cancelButton;
    private TextView titleView;
    /**
     * Default picker value; it equals the item setupPicker preselects at position 2, so confirming
     * without scrolling stores 10.
     */
    String selectedValue = "10";// 默认值
    private Account account;
    private PickerView picker;
    private RelativeLayout rl;

    private ImageView var, val;

    private TextView emailNumText;
    private ImageView emailSetView;

    /**
     * Tracks whether the picker panel rl is shown; the count row flips it and both panel buttons
     * reset it to false, so it must change together with rl's visibility.
     */
    boolean panelVisible = false;

    /**
     * Views are bound before loadSettings and setupPicker run, because loadSettings writes into
     * emailNumText and setupPicker configures picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_setting_viewtwo);
        picker = findViewById(R.id.pickerView);

        rl = findViewById(R.id.esv_rl_yjsl);
        var = findViewById(R.id.esv_iv_qx);
        val = findViewById(R.id.esv_iv_qd);

        var.setOnClickListener(this);
        val.setOnClickListener(this);

        cancelButton = findViewById(R.id.btn_cancel);//取消  返回

        cancelButton.setOnClickListener(this);
        titleView = findViewById(com.melletix.k9.R.id.title);
        titleView.setText("邮箱");

        emailNumText = findViewById(R.id.emailnumtext);

        emailSetView = findViewById(R.id.emailset);
        emailSetView.setOnClickListener(this);

        loadSettings();

        setupPicker();

    }


    /**
     * 初始化数据
     */
    public void loadSettings() {
        // account may be null; on the non-full path the count label and the auto-fetch switch then
        // keep their layout state.
        User user = RememberedUserAgent.getInstance(this).getUser();
        account = com.melletix.k9.Preferences.getPreferences(this).getDefaultAccount();

        //收件箱显示邮件条数
        if (AppConfig.isFullVersion()) {// 兼容全功能版本
            indexOfNumber(MailPreferences.getFetchCount());
            emailNumText.setText(MailPreferences.getFetchCount() + "");
        } else if (account != null) {
            indexOfNumber(account.getDisplayCount());
            emailNumText.setText(account.getDisplayCount() + "");
        }


        // 定时开关
        CheckBox autoFetch = findViewById(R.id.auto_switch);
        if (AppConfig.isFullVersion()) {// 兼容全功能版本
            autoFetch.setChecked(MailPreferences.isAutoFetch());
        } else if (account != null) {
            if (account.au()) {
                autoFetch.setChecked(true);
            }
        }
        // The listener is attached only after setChecked above, so restoring the stored state does
        // not trigger a save or a toast.
        autoFetch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (AppConfig.isFullVersion()) {// 兼容全功能版本
                    MailPreferences.setAutoFetch(isChecked);
                    String toastMsg = isChecked ? "自动收取邮件已开启" : "自动收取邮件已关闭";
                    Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                } else {
                    // The message stays "设置失败" unless an account exists and its save returns true,
                    // so a missing account and a failed save both show the failure toast.
                    String toastMsg = "设置失败";
                    if (account != null) {
                        boolean ret = account.au();
                        account.u(isChecked);
                        if (account.save(com.melletix.k9.Preferences.getPreferences(getApplicationContext()))) { //保存邮箱配置
                            toastMsg = isChecked ? "自动收取邮件已开启" : "自动收取邮件已关闭";
                        } else {
                            account.u(ret);
                        }
                    }
                    Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //邮件询问开关
        CheckBox askSwitch = findViewById(R.id.ask_switch);
        if (AppConfig.isFullVersion()) {// 兼容全功能版本
            askSwitch.setChecked(MailPreferences.isPromptIfWifiUnavailable());
        } else if (user.isAskWithoutWifi()) {
            askSwitch.setChecked(true);
        }
        // Attached after the initial setChecked for the same reason as the auto-fetch listener.
        askSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (AppConfig.isFullVersion()) {// 兼容全功能版本
                    MailPreferences.setPromptIfWifiUnavailable(isChecked);
                    String toastMsg = isChecked ? "询问已开启" : "询问已关闭";
                    Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                } else {
                    String toastMsg = "设置失败";
                    boolean preStatus = user.isAskWithoutWifi();
                    user.setAskWithoutWifi(isChecked);
                    // After a successful database save the flag is also written to MailPreferences
                    // so both stores agree; on a failed save the user's flag is set back to
                    // preStatus and the failure toast shows.
                    if (user.save(DatabaseProvider.getDatabase(getApplicationContext()))) {
                        MailPreferences.setPromptIfWifiUnavailable(isChecked);
                        if (!isChecked) {// 关闭询问的提示
                            toastMsg = "询问已关闭";
                        } else {
                            toastMsg = "询问已开启";
                        }
                    } else {
                        user.setAskWithoutWifi(preStatus);
                    }
                    Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Scans the email_number_int resource array from the start and returns the first matching
     * position; a number not in the array gives 0, the same as the first entry.
     */
    private int indexOfNumber(int number) {
        int[] number_int = getResources().getIntArray(R.array.email_number_int);
        for (int i = 0; i < number_int.length; i++) {
            if (number == number_int[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The count row toggles the panel, cancel only hides it, and confirm hides it, writes
     * selectedValue into the label and passes it to saveNumber.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: //返回
                finish();
                break;
            case R.id.emailset://邮箱显示
                if (panelVisible) {
                    panelVisible = false;
                    rl.setVisibility(View.GONE);
                } else {
                    panelVisible = true;
                    rl.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.esv_iv_qx://取消
                panelVisible = false;
                rl.setVisibility(View.GONE);
                break;
            case R.id.esv_iv_qd://确定
                panelVisible = false;
                rl.setVisibility(View.GONE);
                emailNumText.setText(selectedValue);
                saveNumber(selectedValue);

                break;
            default:
                break;
        }
    }

    /**
     * 保存条数
     */
    private void saveNumber(String selectedValue) {
        // selectedValue always comes from the picker's digit-only items, so parseInt gets a number
        // here. On the non-full path the old count is kept in ret, so a false return from save
        // restores it after the failure toast.
        if (AppConfig.isFullVersion()) {// 兼容全功能版本
            MailPreferences.setFetchCount(Integer.parseInt(selectedValue));
        } else {
            if (account != null) {
                int ret = account.getDisplayCount();
                account.setDisplayCount(Integer.parseInt(selectedValue));
                if (!account.save(com.melletix.k9.Preferences.getPreferences(this))) { //保存邮箱配置
                    Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                    account.setDisplayCount(ret); //保存失败后需要恢复原值
                }

            }
        }
    }

    /**
     * Builds the items 1, 5, 10, 15, 20: i = 0 gives 0 + 1 = 1, then i = 1 to 4 give i * 5 = 5,
     * 10, 15, 20. The adapter wraps each string in a PickerItem, the listener copies adapter text
     * into selectedValue, and position 2, the item "10", is preselected.
     */
    private void setupPicker() {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {//滚轮显示1,5,10,15,20
            if (i == 0)
                items.add((i + 1) + "");
            else
                items.add((i * 5) + "");
        }
        PickerView.Adapter adapter = new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public PickerItem getItem(int position) {
                return new PickerItem(items.get(position));
            }

        };
        picker.setAdapter(adapter);
        picker.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int position, int size) {
                selectedValue = pickerView.getAdapter().getText(size);//选择的返回值
            }
        });
        picker.setSelectedItemPosition(2);
    }

    /**
     * Minimal PickerView item that only supplies its label text to the adapter.
     */
    private static class PickerItem implements PickerView.PickerItem {
        private String label;

        PickerItem(String label) {
            this.label = label;
        }

        @Override
        public String getText() {
            return label;
        }
    }
}
