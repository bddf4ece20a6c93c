/*
 * Start and stop notifications; CountingProgressListener forwards only the outermost pair.
 */
package jp.co.telrotia.android.ext.iconpackapp;

public interface ProgressListener {
	public void startProgress();

	public void stopProgress();
}
