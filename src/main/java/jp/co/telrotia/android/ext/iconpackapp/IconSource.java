package jp.co.telrotia.android.ext.iconpackapp;

public interface IconSource {
	// ライセンス管理
	String getAuthToken();

	String getPublicKey();

	byte[] getSalt();

	int getEncryptedId(int postNameType, int resourceId);

	String[] getCandidates(int postNameType, int resourceId);

	String getLabel(int postNameType, int resourceId);
}
