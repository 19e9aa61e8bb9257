package lib.scan.engine.core;

/**
 * Receives the states of a scan run by {@link ScanManager}
 */
public interface ScanCallback {

	void onScanStarted();

	void onScanStopped();

	void onScanFinished();
}
