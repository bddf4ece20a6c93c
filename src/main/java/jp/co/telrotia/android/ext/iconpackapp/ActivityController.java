/*
 * Connects an Activity and the intent that launched it to an IconSource. It builds the options
 * menu and the about dialog from resources looked up by name, where 0 means the resource is
 * missing. It runs the license check and builds its dialogs. It returns a chosen icon either as
 * the activity result, for the PICK action, or by starting a SETSHORTCUT activity. licenseFailed
 * is shared with LicenseFailedCallback and decides whether returnResource does anything.
 * licenseChecker exists only after startLicenseCheck, so stopLicenseCheck and createLicenseDialog
 * do nothing useful before that call.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class ActivityController {
	/**
	 * String resource names used by showDvrDialog, in the order title, message with a link button,
	 * message without one. This set is used when some activity handles the SET action.
	 */
	private static final String[] oldDvrKeys = new String[] { "old_dvr_title",
			"old_dvr_download", "old_dvr_error" };
	/**
	 * Same order as oldDvrKeys; used when no activity handles the SET action.
	 */
	private static final String[] newDvrKeys = new String[] { "no_dvr_title",
			"no_dvr_download", "no_dvr_error" };

	/**
	 * Null until startLicenseCheck runs with both a public key and a salt.
	 */
	private LicenseHelper licenseChecker;
	private CountingProgressListener progress;
	/**
	 * Set by startLicenseCheck when the key or salt is missing, or by LicenseFailedCallback;
	 * returnResource acts only while this is true.
	 */
	AtomicBoolean licenseFailed = new AtomicBoolean(false);
	final Activity activity;
	final Resources resources;
	final boolean pickerTooOld;
	final Intent intent;
	final IconSource provider;

	ActivityController(IconSource provider, Activity activity, Intent intent,
			CountingProgressListener progress) {
		this.activity = activity;
		this.resources = activity.getResources();
		this.intent = intent;
		this.provider = provider;
		this.progress = progress;

		// True only for a PICK intent whose sdkVersion extra is below 3, and a missing extra
		// counts as 0; for example, sdkVersion 2 makes returnResource show the dialog instead of
		// returning a result.
		this.pickerTooOld = intent != null
				&& "jp.co.telrotia.android.iconpack.PICK".equals(intent.getAction())
				&& intent.getIntExtra("sdkVersion", 0) < 3;
	}

	/**
	 * Inflates options_menu only when both that menu and the about_content string exist in the app
	 * package, otherwise it leaves the menu untouched; the result is meant to be returned from
	 * onCreateOptionsMenu.
	 */
	public final boolean inflateMenu(Menu menu) {
		String packageName = activity.getPackageName();
		int aboutContent = resources.getIdentifier("about_content", "string",
				packageName);
		int optionsMenu = resources.getIdentifier("options_menu", "menu",
				packageName);

		boolean result = aboutContent != 0 && optionsMenu != 0;
		if (result) {
			activity.getMenuInflater().inflate(optionsMenu, menu);
		}
		return result;
	}

	/**
	 * Returns false for null or for any item other than menu_about. Otherwise it shows the about
	 * dialog and returns true to mark the click consumed.
	 */
	public final boolean handleAboutItem(MenuItem item) {
		if (item == null) {
			return false;
		}

		String packageName = activity.getPackageName();

		if (item.getItemId() != resources.getIdentifier("menu_about", "id",
				packageName)) {
			return false;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		int title = resources.getIdentifier("about_title", "string", packageName);
		int message = resources.getIdentifier("about_content", "string", packageName);
		int button = resources
				.getIdentifier("about_button_close", "string", packageName);
		int link = resources.getIdentifier("about_link", "string", packageName);
		int buttonLink = resources.getIdentifier("about_button_link", "string",
				packageName);

		if (title != 0) {
			builder.setTitle(title);
		}

		// Set without a check because inflateMenu shows the menu only when about_content exists.
		builder.setMessage(message);

		// Falls back to the literal "Close" when about_button_close is not defined.
		if (button == 0) {
			builder.setNegativeButton("Close", null);
		} else {
			builder.setNegativeButton(button, null);
		}

		// The link button appears only when both the URL string and its label exist;
		// UrlClickListener reads the URL when clicked.
		if (link != 0 && buttonLink != 0) {
			builder.setPositiveButton(buttonLink, new UrlClickListener(this,
					link));
		}

		builder.create().show();

		return true;
	}

	/**
	 * Builds a result intent with resourceId, resourceName, package, auth and sdkVersion 3. A
	 * nonzero getEncryptedId replaces resourceId and resourceName and adds assetName. candidates
	 * and label are added only when non-null. index is used only to query the provider.
	 */
	protected final void returnResource(int index, int resourceId) {
		if (licenseFailed.get()) {
			Intent result = new Intent();
			result.putExtra("resourceId", resourceId);
			result.putExtra("resourceName",
					resources.getResourceName(resourceId));

			result.putExtra("package",
					activity.getPackageName());
			result.putExtra("auth", provider.getAuthToken());
			result.putExtra("sdkVersion", 3);

			int resId = provider.getEncryptedId(index, resourceId);
			if (resId != 0) {
				result.putExtra("resourceId", resId);
				result.putExtra("resourceName",
						resources.getResourceName(resId));
				result.putExtra("assetName",
						"Encrypted");
			}

			String[] candidates = provider.getCandidates(index,
					resourceId);
			String label = provider.getLabel(index, resourceId);

			if (candidates != null) {
				result.putExtra("candidates", candidates);
			}

			if (label != null) {
				result.putExtra("label", label);
			}

			// A PICK caller gets the result through setResult and finish, unless pickerTooOld.
			// Without an intent, or for any other action, the result is sent on as a SETSHORTCUT
			// activity.
			if (intent != null
					&& "jp.co.telrotia.android.iconpack.PICK".equals(intent.getAction())) {
				if (pickerTooOld) {
					showDvrDialog();
				} else {
					activity.setResult(Activity.RESULT_OK, result);
					activity.finish();
				}
			} else {
				result.setAction("jp.co.telrotia.android.iconpack.SETSHORTCUT");
				try {
					activity.startActivityForResult(result, 0);
				} catch (Exception e) {
					showDvrDialog();
				}
			}
		}
	}

	/**
	 * Chooses the text set by whether any activity handles SET. It shows a download link only when
	 * dvr_url exists and some activity can view it; otherwise it shows the no-link message with
	 * only an OK button.
	 */
	private void showDvrDialog() {
		String packageName = activity.getPackageName();

		Intent testIntent = new Intent("jp.co.telrotia.android.iconpack.SET");
		List<ResolveInfo> list = activity.getPackageManager()
				.queryIntentActivities(testIntent, 0);
		String[] texts = list != null && list.size() > 0 ? oldDvrKeys
				: newDvrKeys;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(resources.getIdentifier(texts[0], "string", packageName));

		int dvrUrlResourceId = resources.getIdentifier("dvr_url", "string",
				activity.getPackageName());
		if (dvrUrlResourceId > 0) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(activity.getString(dvrUrlResourceId)));
			List<ResolveInfo> activities = activity.getPackageManager()
					.queryIntentActivities(viewIntent, 0);
			// Clearing the id here makes l null, which selects the no-link message below.
			if (activities == null || activities.size() <= 0) {
				dvrUrlResourceId = 0;
			}
		}
		DialogInterface.OnClickListener l = dvrUrlResourceId > 0 ? new DvrUrlClickListener(
				this, activity.getString(dvrUrlResourceId)) : null;

		// Both buttons share the listener; DvrUrlClickListener opens the URL only for the positive
		// one.
		if (l != null) {
			builder.setMessage(resources.getIdentifier(texts[1], "string", packageName));
			builder.setNegativeButton(resources.getIdentifier("no_dvr_cancel",
					"string", packageName), l);
			builder.setPositiveButton(resources.getIdentifier("no_dvr_yes", "string",
					packageName), l);
		} else {
			builder.setMessage(resources.getIdentifier(texts[2], "string", packageName));
			builder.setNegativeButton(resources.getIdentifier("no_dvr_ok", "string",
					packageName), null);
		}

		builder.create().show();
	}

	/**
	 * Posts the dialog to the UI thread, so it can be called from any thread; its button finishes
	 * the activity.
	 */
	public final void showUnsupported() {
		String packageName = activity.getPackageName();
		activity.runOnUiThread(new UnsupportedDialogRunnable(this, resources,
				packageName));
	}

	/**
	 * Same as showUnsupported, but with the I/O error strings.
	 */
	public final void showIoError() {
		String packageName = activity.getPackageName();
		activity
				.runOnUiThread(new IoErrorDialogRunnable(this, resources, packageName));
	}

	// 認証用
	public final void startLicenseCheck() {
		Activity activity = this.activity;
		String base64PublicKey = provider.getPublicKey();
		byte[] salt = provider.getSalt();

		// Without a key or salt no check runs: the status layer is hidden and licenseFailed is set
		// at once. Otherwise the layer is shown and LicenseHelper starts, and its failure callback
		// sets the flag.
		if (base64PublicKey == null || salt == null) {
			ViewUtils.setVisibility(activity,
					"am_status_layer", View.GONE);
			licenseFailed.set(true);
			return;
		}

		ViewUtils.setVisibility(activity, "am_status_layer",
				View.VISIBLE);

		licenseChecker = new LicenseHelper(activity, progress, base64PublicKey,
				salt, new LicenseFailedCallback(this));
		licenseChecker.startLicenseCheck();
	}

	/**
	 * Does nothing when startLicenseCheck never created a helper, including when the key or salt
	 * was missing.
	 */
	public final void stopLicenseCheck() {
		if (licenseChecker != null) {
			licenseChecker.checkLicense();
		}
	}

	/**
	 * Returns null before a helper exists. An id equal to unlicensedDialogId gives the unlicensed
	 * dialog with a buy button, and any other id gives the error dialog. Both also get retry and
	 * quit buttons, all handled by the helper. The dialog is not cancelable, so the user must
	 * press a button.
	 */
	public final Dialog createLicenseDialog(int id) {
		Dialog dialog;
		if (licenseChecker != null) {
			LicenseHelper helper = licenseChecker;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					helper.activity);
			if (id == helper.unlicensedDialogId) {
				builder.setTitle(helper.getStringByName("am_unlicensed_dialog_title"));
				builder.setMessage(helper.getStringByName("am_unlicensed_dialog_body"));
				builder.setPositiveButton(helper.getStringByName("am_buy_button"),
						helper);
			} else {
				builder.setTitle(helper.getStringByName("am_error_dialog_title"));
				builder.setMessage(helper.getStringByName("am_error_dialog_body"));
			}
			builder.setNeutralButton(helper.getStringByName("am_retry_button"), helper);
			builder.setNegativeButton(helper.getStringByName("am_quit_button"), helper);
			dialog = builder.create();
			dialog.setCancelable(false);
		} else {
			dialog = null;
		}
		return dialog;
	}
}
