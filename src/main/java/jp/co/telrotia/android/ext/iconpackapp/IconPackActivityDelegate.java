/*
 * Adapts AbstractIconPackActivity's protected hooks to the IconSource interface that
 * ActivityController is given, forwarding each call unchanged. The names differ: getEncryptedId
 * reads getRawId, getCandidates reads getIconActivities and getAuthToken reads getAuthorization.
 * getPublicKey and getSalt read the license-check key and salt hooks.
 */
package jp.co.telrotia.android.ext.iconpackapp;

/**
 * {@link IconSource}
 * が提供する情報を{@link AbstractIconPackActivity}クラスから取得して受け渡します。
 * {@link AbstractIconPackActivity}クラスへの依存関係を整理します。
 */
final class IconPackActivityDelegate implements IconSource {
    final AbstractIconPackActivity activity;

    IconPackActivityDelegate(final AbstractIconPackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getEncryptedId(final int index, final int resourceId) {
        return activity.getRawId(index, resourceId);
    }

    @Override
    public final String getAuthToken() {
        return activity.getAuthorization();
    }

    @Override
    public final String[] getCandidates(final int index, final int resourceId) {
        return activity.getIconActivities(index, resourceId);
    }

    @Override
    public final String getLabel(final int index, final int resourceId) {
        return activity.getIconLabel(index, resourceId);
    }

    @Override
    public final String getPublicKey() {
        return activity.getAndroidMarketPublicKey();
    }

    @Override
    public final byte[] getSalt() {
        return activity.getAndroidMarketSalt();
    }
}
