/*
 * Shows the I/O error alert on the thread it runs on; showIoError posts it through runOnUiThread.
 * Strings are looked up by name in the given package. The single OK button finishes the activity
 * through FinishClickListener.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.AlertDialog;
import android.content.res.Resources;

final class IoErrorDialogRunnable implements Runnable {
	final ActivityController owner;
	
	private final Resources resources;
	private final String packageName;
	
	IoErrorDialogRunnable(ActivityController owner, Resources r, String packageName) {
		this.owner = owner;
		this.resources = r;
		this.packageName = packageName;
	}
	
	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(resources.getIdentifier("ioerror_title", "string",
				packageName));
		builder.setMessage(resources.getIdentifier("ioerror", "string",
				packageName));
		builder.setNegativeButton(resources.getIdentifier("no_dvr_ok", "string",
				packageName), new FinishClickListener(owner));
		// Back cannot dismiss the alert, so leaving it always goes through the finishing button.
		builder.setCancelable(false);
		builder.create().show();
	}
}
