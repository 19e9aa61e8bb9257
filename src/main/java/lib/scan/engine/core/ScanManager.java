package lib.scan.engine.core;

import android.os.Handler;

import java.util.Random;

/**
 * Runs a timed scan on a Handler and rates it from the touch points achieved
 */
public class ScanManager {

	/** Time in ms the lips must stay on the screen */
	public static final long SCAN_TIME = 3000L;
	/** Touch points that give the best result */
	private static final int MAX_POINTS = 10;
	/** Random deviation of each value, in percent */
	private static final int JITTER = 8;

	private final ScanCallback callback;
	private final Handler handler;
	private final Random random = new Random();
	private boolean scanning;

	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			scanning = false;
			callback.onScanFinished();
		}
	};

	public ScanManager(ScanCallback callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
	}

	/**
	 * Starts a scan unless one is running; it finishes after {@link #SCAN_TIME}
	 */
	public void start() {
		if (scanning) {
			return;
		}
		scanning = true;
		callback.onScanStarted();
		handler.postDelayed(finishTask, SCAN_TIME);
	}

	/**
	 * Stops a running scan before it finishes
	 */
	public void stop() {
		if (!scanning) {
			return;
		}
		handler.removeCallbacks(finishTask);
		scanning = false;
		callback.onScanStopped();
	}

	/**
	 * @param achievedPoints touch points counted during the scan
	 * @return three percentages (0-100) that grow with the points
	 */
	public int[] calculateResult(int achievedPoints) {
		int points = Math.max(0, Math.min(achievedPoints, MAX_POINTS));
		int base = 30 + points * 70 / MAX_POINTS;
		int[] result = new int[3];
		for (int i = 0; i < result.length; i++) {
			int value = base + random.nextInt(2 * JITTER + 1) - JITTER;
			result[i] = Math.max(0, Math.min(100, value));
		}
		return result;
	}
}
