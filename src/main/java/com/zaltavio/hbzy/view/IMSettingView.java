/*
 * A settings panel of six switches, each bound to a boolean key in the IM preferences. After the
 * layout is inflated, initialize must be called. bindViews looks up the switches, registers this
 * view as their listener and opens one shared editor, and loadSwitchStates then copies the stored
 * values onto the switches. Each later toggle writes the matching key through that editor and
 * commits it at once. The key-to-switch mapping appears in both loadSwitchStates and
 * onCheckedChanged, and the two must stay in step.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.IMPreferencesUtil;
import com.zaltavio.hbzy.chat.view.swicher.Switch;

public class IMSettingView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private Switch foregroundServiceSwitch;
	private Switch newMsgSoundSwitch;
	private Switch newMsgVibratorSwitch;
	private Switch newMsgLedSwitch;
	private Switch visibleNewMsgSwitch;
	private Switch voiceSpeakModeSwitch;

	private Context context;

	/**
	 * Created once in bindViews and reused for every toggle. It stays null until initialize runs.
	 */
	private SharedPreferences.Editor editor;

	public IMSettingView(Context context) {
		super(context);
		this.context = context;
	}

	public IMSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Needs the child views to exist, so it must run after inflation. MainShortCut calls it right
	 * after inflating im_setting_view.
	 */
	public void initialize() {
		bindViews();
		// Runs after bindViews because it uses the switch fields that bindViews fills.
		loadSwitchStates();
	}

	private void bindViews() {
		foregroundServiceSwitch = (Switch) findViewById(R.id.notify_run_background_switch);
		newMsgSoundSwitch = (Switch) findViewById(R.id.new_msg_sound_switch);
		newMsgVibratorSwitch = (Switch) findViewById(R.id.new_msg_vibrator_switch);
		newMsgLedSwitch = (Switch) findViewById(R.id.new_msg_led_switch);
		visibleNewMsgSwitch = (Switch) findViewById(R.id.visiable_new_msg_switch);
		voiceSpeakModeSwitch = (Switch) findViewById(R.id.voice_speak_mode_switch);

		foregroundServiceSwitch.setOnCheckedChangeListener(this);
		newMsgSoundSwitch.setOnCheckedChangeListener(this);
		newMsgVibratorSwitch.setOnCheckedChangeListener(this);
		newMsgLedSwitch.setOnCheckedChangeListener(this);
		visibleNewMsgSwitch.setOnCheckedChangeListener(this);
		voiceSpeakModeSwitch.setOnCheckedChangeListener(this);

		SharedPreferences mPreferences = IMPreferencesUtil.getInstance(context).getPreferences();
		editor = mPreferences.edit();
	}

	private void loadSwitchStates() {
		// 是否要在后台保持连接
		boolean notifyRunBackground = IMPreferencesUtil.getInstance(context).getPreferences().getBoolean("foregroundService", true);
		foregroundServiceSwitch.setChecked(notifyRunBackground);

		// 新消息提醒时铃声开关
		boolean soundIsTrue = IMPreferencesUtil.getInstance(context).getPreferences().getBoolean("silientnotify", true);
		newMsgSoundSwitch.setChecked(soundIsTrue);

		// 新消息提醒时震动开关
		boolean vibratorIsTrue = IMPreferencesUtil.getInstance(context).getPreferences().getBoolean("vibration", false);
		newMsgVibratorSwitch.setChecked(vibratorIsTrue);

		// 新消息提醒时指示灯开关
		boolean LedIsTrue = IMPreferencesUtil.getInstance(context).getPreferences().getBoolean("led", true);
		newMsgLedSwitch.setChecked(LedIsTrue);

		// 新消息提醒时通知栏出现提示的开关
		boolean visibleIsTrue = IMPreferencesUtil.getInstance(context).getPreferences().getBoolean("ticker", true);
		visibleNewMsgSwitch.setChecked(visibleIsTrue);

		// 文字消息转语音的相关配置开关
		boolean speakModeIsTrue = IMPreferencesUtil.getInstance(context).getPreferences().getBoolean("openspeak", true);
		voiceSpeakModeSwitch.setChecked(speakModeIsTrue);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean changeStates) {
		// Ids are matched against the switch ids used in bindViews. An id not listed leaves the
		// editor unchanged.
		switch (buttonView.getId()) {
		case R.id.notify_run_background_switch:
			editor.putBoolean("foregroundService", changeStates);
			break;
		case R.id.new_msg_sound_switch:
			editor.putBoolean("silientnotify", changeStates);
			break;
		case R.id.new_msg_vibrator_switch:
			editor.putBoolean("vibration", changeStates);
			break;
		case R.id.new_msg_led_switch:
			editor.putBoolean("led", changeStates);
			break;
		case R.id.visiable_new_msg_switch:
			editor.putBoolean("ticker", changeStates);
			break;
		case R.id.voice_speak_mode_switch:
			editor.putBoolean("openspeak", changeStates);
			break;
		}
		// commit writes synchronously on each toggle, so the value is saved before the handler
		// returns.
		editor.commit();
	}

}
