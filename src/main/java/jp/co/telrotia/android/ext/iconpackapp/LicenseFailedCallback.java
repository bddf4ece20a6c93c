/*
 * Reports a failed license check by setting the owner's licenseFailed flag, which lets
 * returnResource act.
 */
package jp.co.telrotia.android.ext.iconpackapp;

final class LicenseFailedCallback implements LicenseCallback {
	final ActivityController owner;
	
	LicenseFailedCallback(ActivityController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onLicenseFailed() {
		owner.licenseFailed.set(true);
	}
}
