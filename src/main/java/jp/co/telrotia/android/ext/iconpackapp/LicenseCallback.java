/*
 * Notifies that the license check failed; LicenseHelper receives an implementation.
 */
package jp.co.telrotia.android.ext.iconpackapp;

interface LicenseCallback {
	public void onLicenseFailed();
}
