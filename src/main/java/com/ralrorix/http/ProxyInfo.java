package com.ralrorix.http;

/**
 * Host and port of the proxy that a request goes through.
 */
public class ProxyInfo {

	private String host;
	private int port;

	public ProxyInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

}
