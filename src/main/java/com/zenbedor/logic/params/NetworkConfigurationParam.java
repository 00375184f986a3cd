/*
 * Holds the server address, port and SSL flag, plus a proxy host and port.
 */
package com.zenbedor.logic.params;

public class NetworkConfigurationParam extends Param {
	public String serverAddress;
	public int serverPort;
	public boolean serverEnableSsl;
	public String proxyServer;
	public int proxyPort;
}
