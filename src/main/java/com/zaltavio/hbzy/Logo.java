/*
 * Serves as the launch screen. A rooted device or an SDK level below 18 gets a prompt, then app
 * data is wiped and the process exits. Otherwise a fade-in logo plays and the entries of
 * AppConfig.REQUIRED_PERMISSIONS are checked in order. The first missing one is posted on
 * EventBus, this same activity receives it on the main thread, and a grant repeats the scan until
 * MainActivity opens. The EventBus registration, held from onCreate to onDestroy, is what keeps
 * that loop running.
 */
package com.zaltavio.hbzy;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.AppEvents;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.base.permission.PermissionUtils;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Logo extends Activity {

	private ImageView logoImage;
	private TextView rootedDevicePrompt;
	private View rootedDevicePrompt2;
	private View loadingInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.log1);
		this.logoImage = (ImageView)this.findViewById(R.id.ImgLogo);
		this.loadingInfo = this.findViewById(R.id.loading_info);
		this.rootedDevicePrompt = (TextView)this.findViewById(R.id.rooted_device_prompt);
		this.rootedDevicePrompt2 = this.findViewById(R.id.rooted_device_prompt2);
		// Must happen before any permission event is posted, because EventBus delivers only to
		// registered subscribers.
		EventBus.getDefault().register(this);	// 开始接收eventbus事件
	}
	
	protected void onStart() {
		super.onStart();
		
		// 判断当前手机是否被ROOT，如果不是，则播放logo动画，并且根据情况判断是否进入应用或者要求用户授权
		if (DeviceUtils.isDeviceRooted()) {
			// 提示用户由于ROOT问题，应用将会退出
			this.rootedDevicePrompt.setVisibility(View.VISIBLE);
			this.loadingInfo.setVisibility(View.INVISIBLE);
			// The exit is delayed so the prompt stays readable before the process ends.
			this.scheduleExit();
		} else if (Build.VERSION.SDK_INT < 18) {
			this.rootedDevicePrompt.setVisibility(View.VISIBLE);
			this.rootedDevicePrompt.setText("手机android版本必须高于4.2");
			this.loadingInfo.setVisibility(View.INVISIBLE);
			this.scheduleExit();
		} else {
			// A launch that came for an authorization skips the logo animation and goes straight
			// to entry.
			if (AuthorizationManager.INSTANCE.isStartForAuthorization(this, this.getIntent())) {
				this.enterAppIfReady();
			} else {
				this.playLogoAnimation();
			}
		}
	}

	/**
	 * 如果满足进入应用程序的条件则进入应用程序
	 */
	private void enterAppIfReady() {
		if (UserSession.CurrentUser.isLoggedIn()) {
			// A logged-in user with an activity already on top hands the pending authorization to
			// that activity and closes this screen. Otherwise the normal checks run, as on a fresh
			// launch.
			Activity topAty = ActivityUtils.getTopActivity();
			if (topAty != null) {
				AuthorizationManager.INSTANCE.processPendingAuthorizationRequest(topAty);
				this.finish();
			} else {
				this.runStartupChecks();
			}
		} else {
			this.runStartupChecks();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);	// 停止接收eventbus事件
	}
	
	/**
	 * 预定一个延时时间之后退出应用
	 */
	private void scheduleExit() {
		// Calls cleanDataAndExit on the UI thread after 2000 ms.
		AsyncTasks.runOnUiThreadDelayedDefault(integer -> cleanDataAndExit(integer), 2000L);
	}
	
	/**
	 * 清理应用程序的已安装数据并且马上退出app
	 */
	private static void cleanDataAndExit(Integer integer) {
		ZaltavioSecurity.cleanData();
		// Data is cleared first, because nothing runs after System.exit.
		System.exit(0);
	}
	
	/**
	 * 播放logo动画，播放完动画之后再进入后面程序
	 */
	private void playLogoAnimation() {
		AlphaAnimation aa = new AlphaAnimation(.0f,1.0f);
		aa.setDuration(1500);
		aa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				logoImage.clearAnimation();
				// Checks begin only after the full 1500 ms fade from transparent to opaque has
				// ended.
				runStartupChecks();
			}
		});
		logoImage.startAnimation(aa);
	}

	/**
	 * 在动画效果之后进行应用程序启动时候的几项检查项，比如权限检查
	 */
	private void runStartupChecks() {
		this.requestPermissions();
		// Runs after requestPermissions returns, whether that step posted a request or already
		// opened MainActivity.
		this.showNetworkWarning();
	}

	/**
	 * 遍历应用程序需要用到的权限，如果发现没有授权则依次向用户请求权限
	 * 如果所有权限都已经授权过，则进入主界面
	 */
	private void requestPermissions() {
		int noPermissionIndex = this.findFirstDeniedPermission();
		// An index equal to the array length is the all-granted marker returned by
		// findFirstDeniedPermission.
		if (noPermissionIndex != AppConfig.REQUIRED_PERMISSIONS.length) {
			// 用户尚未对该权限授权，发出请求该权限的事件
			DebugLog.logDebug("Logo", "no permission:" + AppConfig.REQUIRED_PERMISSIONS[noPermissionIndex]);
			EventBus.getDefault().post(new AppEvents.PermissionRequestEvent(AppConfig.REQUIRED_PERMISSIONS[noPermissionIndex]));
		} else {
			// 用户已经对应用程序所有的权限都授权过，可以进入主界面
			this.openMainActivity();
		}
	}
	
	/**
	 * 监听即将对某个权限进行授权的时候触发的事件，并对该指定权限进行授权
	 *
	 * @param permissionEvent 封装了一个需要授权的权限名称。
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void requirePermission(AppEvents.PermissionRequestEvent permissionEvent) {
		String manifestName = permissionEvent.permission;
		// The result callback feeds back into the scan, so permissions are requested one at a
		// time.
		PermissionUtils.requestPermission(this, manifestName, granted -> onPermissionResult(granted));
	}
	
	/**
	 * 接收权限请求的回调，并继续检查剩余的权限
	 *
	 * @param granted true代表该权限被授权、false代表被拒绝。
	 */
	private void onPermissionResult(boolean granted) {
		// A single refusal closes the screen without retrying or exiting the process.
		if (!granted) {
			// 用户拒绝了必需的权限，无法继续，关闭当前界面
			this.finish();
			return;
		}
		// 当前手机的权限可能尚未全部授权完毕，因此再次检查
		this.requestPermissions();
	}
	
	/**
	 * 遍历应用程序需要用到的权限，如果发现没有授权则返回这个权限的下标
	 * 所有权限都已经授权过，则返回{@link AppConfig#REQUIRED_PERMISSIONS}的长度
	 */
	private int findFirstDeniedPermission() {
		int noPermissionIndex;
		// The labeled block stops at the first missing permission and keeps its index. With three
		// permissions and only the second denied it returns 1; with all granted it returns 3.
		nextItem: {
			// 遍历应用程序需要用到的权限，找到第一个尚未授权的权限
			for (noPermissionIndex = 0; noPermissionIndex < AppConfig.REQUIRED_PERMISSIONS.length; noPermissionIndex++) {
				if (!PermissionUtils.hasPermission(this, AppConfig.REQUIRED_PERMISSIONS[noPermissionIndex])) {
					// 用户尚未对该权限授权
					break nextItem;
				}
			}
		}
		
		return noPermissionIndex;
	}
	
	/**
	 * 当所有的需要的权限都已经确认完毕就可以进入首页了
	 */
	private void openMainActivity() {
		MainActivity.start(this);
		// Finishing removes the launch screen, so Back from MainActivity does not return to it.
		this.finish();
	}
	
	/**
	 * 如果设备网络不可用，则提示用户检查网络
	 */
	private void showNetworkWarning() {
		// 当前网络不可用，提示用户
		if (!HttpUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络连接不可用，请检查网络", Toast.LENGTH_LONG).show();
		}
	}
}
