/*
 * Handles both buttons of the dialog built by showDvrDialog. The dialog is always dismissed. Only
 * the positive button opens the URL in a viewer, and it then finishes the activity when it was
 * started for PICK, since no result will follow.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DvrUrlClickListener implements DialogInterface.OnClickListener {
	final ActivityController owner;
	
	private final String url;
	
	DvrUrlClickListener(ActivityController owner, String url) {
		this.owner = owner;
		this.url = url;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			owner.activity.startActivity(i);
			if (owner.intent != null
					&& "jp.co.telrotia.android.iconpack.PICK".equals(owner.intent.getAction())) {
				owner.activity.finish();
			}
		}
	}
}
