/*
 * Holds the SMS and sharing SDK keys, and the shared start time of the SMS cooldown.
 */
package cn.zenbedor.adapter;

public class StaticData {
	public static  final String APPKEY="YOUR_SMSSDK_APPKEY";
	public static final String APPSECRET="YOUR_SMSSDK_APPSECRET";
	
	public static final String APPKEY_SHARE_SDK="YOUR_SHARESDK_APPKEY";
	public static final String APPSECRET_SHARE_SDK="YOUR_SHARESDK_APPSECRET";
	
	
	/**
	 * -1 means no request yet; CBindPhoneActivity subtracts it from the current time.
	 */
	public static long time=-1;
}
