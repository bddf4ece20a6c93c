/*
 * Opens a URL with ACTION_VIEW, reading the string resource only when clicked. It is used for the
 * about dialog's link button and leaves the activity running.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UrlClickListener implements DialogInterface.OnClickListener {
	final ActivityController owner;
	
	private final int urlResId;
	
	UrlClickListener(ActivityController owner, int urlResId) {
		this.owner = owner;
		this.urlResId = urlResId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String url = owner.activity.getString(urlResId);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		owner.activity.startActivity(i);
	}
}
