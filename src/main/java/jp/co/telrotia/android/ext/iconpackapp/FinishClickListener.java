/*
 * Finishes the owner's activity whichever button is pressed; used by the unsupported and I/O error
 * dialogs.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	final ActivityController owner;
	
	FinishClickListener(ActivityController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
