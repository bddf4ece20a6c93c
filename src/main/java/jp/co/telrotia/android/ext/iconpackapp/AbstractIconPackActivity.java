/*
 * Base activity that shows a subclass's icon resources in a grid and hands a chosen icon back
 * through an ActivityController. onCreate builds the layout, the grid adapter and the controller.
 * Only when getKeyBytes returns a key does it also build an ImageLoader for thumbnails. It then
 * reads an authorization string from manifest meta-data and starts the license check. Subclasses
 * supply the icon ids and may override the protected hooks, which the controller reaches through
 * an IconPackActivityDelegate and the grid adapter calls with each icon's position and resource
 * id. The controller exists only from onCreate until onDestroy nulls it.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

/**
 * {@link Activity}の実装クラス.アイコンの選択操作をサポートします.
 * 
 * <h2>基本的な利用方法</h2>
 * 
 * <pre>
 * public class MainActivity extends AbstractIconPackActivity
 * {
 *     &#064;Override
 *     protected int[] getIconResourceId()
 *     {
 *         return new int[] { R.drawable.icon1, R.drawable.icon2,
 *                 R.drawable.icon3, R.drawable.icon4, R.drawable.icon5,
 *                 R.drawable.icon6, R.drawable.icon7, R.drawable.icon8,
 *                 R.drawable.icon9, R.drawable.icon10, R.drawable.icon11,
 *                 R.drawable.icon12, R.drawable.icon13, R.drawable.icon14,
 *                 R.drawable.icon15 };
 *     }
 * }
 * </pre>
 * 
 * 指定した順序で並べて表示されます.
 * 
 * @see ActivityController
 */
public abstract class AbstractIconPackActivity extends Activity implements ProgressListener
{
    /**
     * コールバック用のインタフェース。アイコンパックに必要な情報を提供します。
     */
    private IconSource callbacks = new IconPackActivityDelegate(this);

    /**
     * このActivityにセットされているコントローラ.
     */
    private ActivityController controller;

    /**
     * サムネイル画像の読み込み. キーが無い場合はnull.
     */
    ImageLoader imageLoader;

    /**
     * これが、バインドされたIntent.
     */
    Intent intent;

    /**
     * プログレスインジケータ.
     */
    CountingProgressListener progressIndicator;

    /**
     * アイコンが格納されているリソース.
     */
    private Resources resources;

    /**
     * 認証情報.
     */
    private String authorization;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.resources = getResources();
        // The indeterminate progress feature must be requested before setContentView below,
        // because the platform rejects window features once content has been set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Built around this activity and shared with the controller created below.
        progressIndicator = new CountingProgressListener(this);

        // The grid is looked up inside this layout, so getGridViewId must name a view that this
        // layout contains.
        setContentView(getContentViewId());

        final GridView gridView = (GridView) findViewById(getGridViewId());
        // The adapter reads getIconResourceId once, in its constructor, so the icon list is fixed
        // for this activity instance.
        final IconGridAdapter gridAdapter = new IconGridAdapter(this, this);
        gridView.setAdapter(gridAdapter);
        // The same adapter handles clicks, turning a cell position into onIconSelected.
        gridView.setOnItemClickListener(gridAdapter);
        intent = getIntent();
        // Menu, dialog and selection callbacks all call the controller, so it has to exist before
        // any of them can run.
        controller = new ActivityController(callbacks, this, intent, progressIndicator);

        // A null key, which is the default, leaves imageLoader null. The grid then shows only the
        // resource drawables and never loads asset thumbnails.
        final int[] keyBytes = getKeyBytes();
        if (keyBytes != null)
        {
            imageLoader = new ImageLoader(controller, new EncryptedBitmapLoader(getApplicationContext(), keyBytes));
        }

        // If the package lookup fails or the manifest has no meta-data, authorization stays null
        // and getAuthorization() returns null.
        try
        {
            final Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null)
            {
                authorization = metaData.getString("DVR_ICONPACK_KEY");
            }
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            // 起動オプションが無いときは、nullのまま処理されます
        }

        // getIdentifier returns 0 when the layout has no view named rights_text, and the link step
        // is then skipped.
        final int infoId = resources.getIdentifier("rights_text", "id", getPackageName());

        if (infoId > 0)
        {
            Linkify.addLinks((TextView) findViewById(infoId), Linkify.WEB_URLS);
        }

        // The license check starts last, once the controller and the authorization value are both
        // set.
        controller.startLicenseCheck();
    }

    /**
     * ライセンス照合の結果ダイアログを生成します.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        // The controller builds the license-check result dialog for each dialog id.
        return controller.createLicenseDialog(id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return controller.inflateMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        return controller.handleAboutItem(item);
    }

    private void setProgressVisible(final boolean value)
    {
        // Posting to the UI thread lets startProgress and stopProgress be called from worker
        // threads.
        runOnUiThread(new ActivityProgressTask(this, value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startProgress()
    {
        setProgressVisible(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopProgress()
    {
        setProgressVisible(false);
    }

    /**
     * onCreateから呼ばれる.
     * 
     * @return レイアウトリソースid
     */
    protected int getContentViewId()
    {
        // Resolved by name at run time; the result is 0 when no layout named main exists.
        return resources.getIdentifier("main", "layout", getPackageName());
    }

    /**
     * onCreateから呼ばれる.
     * 
     * @return グリッドビューのリソースID
     */
    protected int getGridViewId()
    {
        return resources.getIdentifier("icon_grid", "id", getPackageName());
    }

    /**
     * サムネイル画像の復号に使用するキーを返します.
     * 
     * @return キー。nullの場合はサムネイル画像を読み込みません
     */
    protected int[] getKeyBytes()
    {
        // The default null disables thumbnail loading; returning key data makes onCreate create
        // the ImageLoader.
        return null;
    }

    /**
     * 認証情報を返します. デフォルトはマニフェストのメタデータDVR_ICONPACK_KEYの値です.
     * 
     * @return 認証文字列
     */
    protected String getAuthorization()
    {
        // Stays null when the meta-data lookup finds nothing.
        return authorization;
    }

    /**
     * サムネイル画像のアセットパスを返します.
     * 
     * @return パス。無い場合はnull
     */
    protected String getThumbnailAssetPath(final int index, final int resourceId)
    {
        return null;
    }

    /**
     * アイコンのrawリソースIDを返します.
     */
    protected int getRawId(final int index, final int resourceId)
    {
        return 0;
    }

    /**
     * アイコンを使用するactivity名を返します.
     */
    protected String[] getIconActivities(final int index, final int resourceId)
    {
        return null;
    }

    /**
     * アイコンのラベルを返します.
     * 
     * @return 表示文字列
     */
    protected String getIconLabel(final int index, final int resourceId)
    {
        return null;
    }

    /**
     * アイコン選択のイベントハンドラです.
     */
    protected void onIconSelected(final int index, final int resourceId)
    {
        // Hands the chosen position and resource id to the controller's returnResource.
        controller.returnResource(index, resourceId);
    }

    /**
     * ライセンス照合の公開鍵を文字列で返します.
     * 
     * @return 公開鍵
     */
    protected String getAndroidMarketPublicKey()
    {
        return null;
    }

    /**
     * ライセンス照合のsaltデータを返します.
     * 
     * @return saltデータ
     */
    protected byte[] getAndroidMarketSalt()
    {
        return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    @Override
    protected void onDestroy()
    {
        // The finally block stops the license check and runs super.onDestroy even if clearing the
        // loader throws.
        try
        {
            if (imageLoader != null)
            {
                imageLoader.clear();
            }
        }
        catch (Throwable ignored)
        {
            // activity保護
        }
        finally
        {
            // After the controller is nulled, any hook that still calls it can no longer run.
            controller.stopLicenseCheck();
            controller = null;

            super.onDestroy();
        }
    }

    /**
     * このアプリケーションに設定された次元の定義サイズを提供します.
     * 
     * @param name
     *            次元の名前
     * @param defaultValue
     *            次元の名前が存在しない場合の代替サイズ
     * @return 設定された次元、または代替サイズ
     */
    protected int getDimensionPixelSize(final String name, final int defaultValue)
    {
        final int dimensionId = resources.getIdentifier(name, "dimen", getPackageName());
        // Example: a grid_size dimen of 72dp on a density-2 screen gives 144 pixels. With no such
        // dimen, defaultValue comes back unchanged, so the default is in raw pixels.
        return dimensionId == 0 ? defaultValue : resources.getDimensionPixelSize(dimensionId);
    }

    /**
     * Index order in this array is display order. Each position is passed back as index to
     * the hooks above.
     */
    protected abstract int[] getIconResourceId();
}
