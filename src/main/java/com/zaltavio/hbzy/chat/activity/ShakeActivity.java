/*
 * Closes itself with RESULT_OK when the phone is shaken. ShakeDetector reads the accelerometer,
 * drops events less than 50 ms apart, and calls the ShakeListener once the rate of change in
 * acceleration reaches a threshold. The activity registers the detector in onResume and
 * unregisters it in onPause, so sensing stops while the screen is not in front.
 */
package com.zaltavio.hbzy.chat.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.view.TopBar;

/**
 * 摇一摇页面
 */
public class ShakeActivity extends MySecurityInterceptActivity {
	private ShakeDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity);
		TopBar topbar = (TopBar) findViewById(R.id.top_bar);
		topbar.setPageTitle("摇一摇");
		topbar.setTopBarListener(new TopBar.TopBarListener() {
			@Override
			public void onHelp() {
			}

			@Override
			public void onBack() {
				ShakeActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detector is created once and reused on later resumes.
		if (detector == null) {
			detector = new ShakeDetector(this);
			detector.setShakeListener(new ShakeListener() {
				@Override
				public void onShake() {
					// Unregisters before finishing so that no further shake callbacks reach a
					// finishing activity.
					detector.unregisterSensor();
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		detector.registerSensor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (detector != null) {
			detector.unregisterSensor();
		}
	}

	class ShakeDetector implements SensorEventListener {
		private SensorManager sensorManager;
		private Sensor sensor;
		private long lastTime;
		private ShakeListener listener;
		private float lastX;
		private float lastY;
		private float lastZ;
		private Context context;

		/**
		 * The constructor already registers the sensor listener.
		 */
		public ShakeDetector(Context context) {
			this.context = context;
			registerSensor();
		}

		public void registerSensor() {
			sensorManager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
			// Without a sensor manager or an accelerometer nothing is registered, so no shake is
			// ever reported.
			if (sensorManager != null) {
				// 获取加速度传感器
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			if (sensor != null) {
				// 注册
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}

		public void unregisterSensor() {
			sensorManager.unregisterListener(this);
		}

		public void setShakeListener(ShakeListener listener) {
			this.listener = listener;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentTime = System.currentTimeMillis();
			// 初始化时间，要求每50ms进入一次
			long diffTime = currentTime - lastTime;
			// lastTime starts at 0, so the first event passes this check with a huge diffTime. The
			// last values also start at 0, so the first delta is the raw reading, but its speed
			// comes out near zero.
			if (diffTime < 50) return;
			lastTime = currentTime;

			// 获取当前的xyz数值
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// 计算与上次xyz数值的差值，并保存本次数值
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			lastX = x;
			lastY = y;
			lastZ = z;
			// Example: deltas of 15, 20 and 0 give a magnitude of 25; over 50 ms this is 25 / 50 *
			// 10000 = 5000, which reaches the threshold. Deltas of 3, 4 and 0 give only 1000.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
			// 摇晃的速度达到阈值5000，就进入回调
			if (speed >= 5000) listener.onShake();
		}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
	}

	public interface ShakeListener {
		void onShake();
	}
}
