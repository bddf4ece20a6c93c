/*
 * Wraps a ProgressListener and counts nested start/stop calls, forwarding only the first start and
 * the stop that brings the count back to zero. For example, start, start, stop, stop reaches the
 * delegate as one start and one stop, so calls must be balanced.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import java.util.concurrent.atomic.AtomicInteger;

public final class CountingProgressListener implements ProgressListener {
	private final AtomicInteger count = new AtomicInteger(0);
	private final ProgressListener delegate;

	public CountingProgressListener(ProgressListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void startProgress() {
		if (this.count.getAndIncrement() <= 0) {
			this.delegate.startProgress();
		}
	}

	@Override
	public final void stopProgress() {
		if (this.count.getAndDecrement() == 1) {
			this.delegate.stopProgress();
		}
	}
}
