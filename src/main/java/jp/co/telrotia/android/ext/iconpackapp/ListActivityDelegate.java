/*
 * Adapts AbstractListIconPackActivity's protected hooks to IconSource for the list activity's
 * ActivityController, forwarding each call unchanged. getLabel forwards to getIconLabel, not to
 * the row-text getLabel hook. getEncryptedId forwards to getRawId.
 */
package jp.co.telrotia.android.ext.iconpackapp;

/**
 * ListActivity用のCallback.
 */
final class ListActivityDelegate implements IconSource {
	final AbstractListIconPackActivity activity;

	ListActivityDelegate(final AbstractListIconPackActivity activity) {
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
