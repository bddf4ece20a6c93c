/*
 * Supplies the license keys, the auth token and per-icon data that ActivityController reads when
 * checking the license and building result extras.
 */
package jp.co.telrotia.android.ext.iconpackapp;

public interface IconSource {
	// ライセンス管理
	String getAuthToken();

	String getPublicKey();

	byte[] getSalt();

	/**
	 * returnResource treats 0 as keeping the original resource id.
	 */
	int getEncryptedId(int index, int resourceId);

	String[] getCandidates(int index, int resourceId);

	String getLabel(int index, int resourceId);
}
