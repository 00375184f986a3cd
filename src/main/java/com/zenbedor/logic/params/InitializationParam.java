/*
 * Bundles a NetworkConfigurationParam with the app version and the data, certificate, image cache,
 * attachment cache and log paths.
 */
package com.zenbedor.logic.params;

// 在logic初始化时调用
public class InitializationParam extends Param {
	public NetworkConfigurationParam netwokConfiguration;
	public String appVersion;
	public String dataPath;
	public String caCertificateFilePath;
	
	// 缓存与日志路径
	public String imageCachePath;
	public String attachmentCachePath;
	public String logDirectoryPath;
}
