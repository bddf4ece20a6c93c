/*
 * List-based counterpart of the grid activity: icons are shown as ListItem rows in an
 * IconListAdapter, and clicking a row returns its position and icon id through an
 * ActivityController. onCreate sets up resources, a drawable factory, an optional
 * EncryptedBitmapLoader, an IconResizer sized from the image_size dimen, the adapter, the
 * controller and the authorization string, then starts the license check. onResume starts a daemon
 * LoadListTask thread unless the first adapter row is already a real item. makeInitialListItems
 * builds a single pending placeholder row and makeListItems builds one row per icon id. The
 * protected hooks reach the controller through a ListActivityDelegate.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.telrotia.android.ext.iconpackapp.resizer.CompatFactoryLoader;
import jp.co.telrotia.android.ext.iconpackapp.resizer.DrawableFactory;
import jp.co.telrotia.android.ext.iconpackapp.resizer.IconResizer;
import jp.co.telrotia.android.ext.iconpackapp.resizer.IconResizerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link ListActivity}の実装. アイコンをリストで表示し、選択操作をサポートします.
 *
 * @see AbstractIconPackActivity
 */
public abstract class AbstractListIconPackActivity extends ListActivity implements ProgressListener {
    Intent intent;
    /**
     * Null unless getKeyBytes returns a key.
     */
    EncryptedBitmapLoader iconPackReader;
    /**
     * Created in onCreate at the pixel size taken from image_size.
     */
    IconResizer imageResizer;

    /**
     * アイコンが格納されているリソース.
     */
    Resources resources;

    DrawableFactory drawableFactory;
    CountingProgressListener progressIndicator;

    private IconSource callbacks = new ListActivityDelegate(this);

    private ActivityController controller;

    /**
     * The default null leaves iconPackReader null.
     */
    protected int[] getKeyBytes() {
        return null;
    }

    protected String getAuthorization() {
        return authorization;
    }

    protected String getThumbnailAssetPath(final int index, final int resourceId) {
        return null;
    }

    protected int getRawId(final int index, final int resourceId) {
        return 0;
    }

    protected String[] getIconActivities(final int index, final int resourceId) {
        return null;
    }

    protected String getIconLabel(final int index, final int resourceId) {
        return null;
    }

    /**
     * Supplies the row text in makeListItems. It is separate from getIconLabel, which the delegate
     * passes to the controller.
     */
    protected String getLabel(final int index, final int resourceId) {
        return null;
    }

    protected String getAndroidMarketPublicKey() {
        return null;
    }

    protected byte[] getAndroidMarketSalt() {
        return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0 };
    }

    /**
     * 認証情報.
     */
    private String authorization;

    @Override
    protected Dialog onCreateDialog(final int id) {
        return controller.createLicenseDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return controller.inflateMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return controller.handleAboutItem(item);
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // The icon id comes from the adapter's row at the clicked position, so the returned id
        // matches the row shown.
        final ListItem item = ((IconListAdapter) getListAdapter()).getListItem(position);
        controller.returnResource(position, item.iconResId);
    }

    protected int getContentViewId() {
        return resources.getIdentifier("main_list", "layout", getPackageName());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resources and drawableFactory must be set before setContentView and the adapter, which
        // use them through getContentViewId and this activity.
        this.resources = getResources();
        this.drawableFactory = CompatFactoryLoader.create();
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        progressIndicator = new CountingProgressListener(this);
        // The indicator stays visible while onCreate sets up and is hidden again just before the
        // license check starts.
        progressIndicator.startProgress();

        setContentView(getContentViewId());

        intent = getIntent();

        final int[] keyBytes = getKeyBytes();
        if (keyBytes != null) {
            iconPackReader = new EncryptedBitmapLoader(getApplicationContext(), keyBytes);
        }

        final int imageSizeId = resources.getIdentifier("image_size", "dimen", getPackageName());

        // Example: with no image_size dimen on a density 1.5 screen, 48 × 1.5 gives 72 pixels. The
        // int cast truncates, so a density of 1.33 gives 63.
        final int imageSize = imageSizeId != 0 ? resources.getDimensionPixelSize(imageSizeId)
                : (int) (48 * resources.getDisplayMetrics().density);
        // IconResizerFactory builds the resizer for this context and target size.
        imageResizer = IconResizerFactory.create(this, imageSize);
        setListAdapter(new IconListAdapter(this));

        // Shares the same progress indicator that this activity started above.
        controller = new ActivityController(callbacks, this, intent, progressIndicator);

        try {
            // If the package lookup fails or the manifest has no meta-data, authorization stays
            // null.
            final Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                authorization = metaData.getString("DVR_ICONPACK_KEY");
            }
        }
        catch (final PackageManager.NameNotFoundException ignored) {
            // 起動オプションが無いときは、nullのまま処理されます
        }

        final int infoId = resources.getIdentifier("rights_text", "id", getPackageName());

        // A missing rights_text view gives 0, and linking is then skipped.
        if (infoId > 0) {
            Linkify.addLinks((TextView) findViewById(infoId), Linkify.WEB_URLS);
        }

        progressIndicator.stopProgress();

        controller.startLicenseCheck();
    }

    @Override
    protected void onDestroy() {
        try {
            // The try/finally makes super.onDestroy run even if stopping the license check throws.
            controller.stopLicenseCheck();
        }
        finally {
            super.onDestroy();
        }
    }

    private void setProgressVisible(final boolean value) {
        // Posted so progress calls may come from the loader thread.
        runOnUiThread(new ListProgressTask(this, value));
    }

    @Override
    public void startProgress() {
        setProgressVisible(true);
    }

    @Override
    public void stopProgress() {
        setProgressVisible(false);
    }

    protected abstract int[] getIconResourceId();

    /**
     * 読み込み中を示す仮メッセージを生成します.
     */
    protected List makeInitialListItems() {
        final List items = new ArrayList();
        final String packageName = getPackageName();
        int stringId = resources.getIdentifier("loading", "string", packageName);
        int drawableId = resources.getIdentifier("loading", "drawable", packageName);
        if (drawableId == 0) {
            drawableId = android.R.drawable.ic_menu_info_details;
        }
        // A missing loading string falls back to literal text and a missing loading drawable to a
        // platform info icon, so the placeholder always has a label and an image.
        final String label = stringId == 0 ? "Loading..." : getString(stringId);
        try {
            final ListItem li = new ListItem(this, label, drawableId, null, false);
            // pending marks the row as a placeholder; onResume reloads while the first row is
            // pending.
            li.pending = true;
            items.add(li);
        }
        catch (IOException e) {
            // On either failure the controller shows the error, and the returned list is empty.
            e.printStackTrace();
            controller.showIoError();
        }
        catch (UnsupportedDeviceException e) {
            controller.showUnsupported();
        }
        return items;
    }

    /**
     * アイコンごとのリスト項目を生成します.
     */
    protected List makeListItems() {
        final int[] iconIds = getIconResourceId();
        final List items = new ArrayList();
        // Row i uses iconIds[i], so index order in getIconResourceId is list order.
        for (int i = 0, size = iconIds.length; i < size; i++) {
            final int id = iconIds[i];
            final String path = getThumbnailAssetPath(i, id);
            final String label = getLabel(i, id);
            try {
                items.add(new ListItem(this, label, id, path));
            }
            catch (IOException e) {
                controller.showIoError();
                // The first failing row ends the loop once the controller has shown the error,
                // leaving only the rows built so far.
                break;
            }
            catch (UnsupportedDeviceException e) {
                controller.showUnsupported();
                break;
            }
        }
        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IconListAdapter adapter = (IconListAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter instance serves as the lock while its items list is read.
            synchronized (adapter) {
                final List items = adapter.items;
                if (items != null && items.size() > 0) {
                    try {
                        final ListItem listItem = (ListItem) items.get(0);
                        // A non-pending first row means the real list is already loaded, so no
                        // reload is started.
                        if (!listItem.pending)
                        // 毎回作るのはやめる.
                        {
                            return;
                        }
                    }
                    catch (Exception ignored) {
                    }
                }
            }
            // Reached when the list is empty, when its first row is pending, or when the check
            // threw. Loading then runs on a separate daemon thread.
            final Thread thread = new Thread(new LoadListTask(this));
            thread.setDaemon(true);
            thread.start();
        }
    }
}
