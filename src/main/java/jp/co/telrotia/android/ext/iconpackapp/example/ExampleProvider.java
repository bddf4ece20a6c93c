package jp.co.telrotia.android.ext.iconpackapp.example;

import jp.co.telrotia.android.ext.iconpackapp.IconpackProvider;

/**
 * 例のアイコンパックのsaltプロバイダ. マニフェストに登録されます.
 */
public class ExampleProvider extends IconpackProvider
{
}
