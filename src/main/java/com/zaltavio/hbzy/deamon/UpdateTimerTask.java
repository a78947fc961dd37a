/*
 * Timer task that starts a separate thread calling doUpdate on each run, leaving the Timer's own
 * thread free; the base doUpdate does nothing.
 */
package com.zaltavio.hbzy.deamon;

import java.util.TimerTask;

public class UpdateTimerTask extends TimerTask {
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			doUpdate();
		}
	};

	@Override
	public void run() {

		Thread th = new Thread(null, runnable, "SmartFrontUpates");
		th.start();
	}

	protected void doUpdate() {
		// do nothing
	}

}
