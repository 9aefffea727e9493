/*
 * Copies the configured proxy host and port into the JVM-wide http and https proxy system
 * properties, which Java's URL connections read. Calling it again after the settings change
 * re-applies them.
 */
package com.telvizo.genepanel.proxy;

import com.telvizo.genepanel.utility.PipelineUtil;

/**
 * The proxy the program reaches web pages through.
 */
public class ProxyUtil {

	private static final String[] PROTOCOLS = { "http", "https" };

	private ProxyUtil() {
	}

	/**
	 * Reads the proxy settings (PROXY_HOST, PROXY_PORT) and applies them to Java's HTTP and HTTPS
	 * connections; with no host set, connections go direct.
	 */
	public static void getSetProxySetting() {
		String host = PipelineUtil.getProperty("PROXY_HOST", "").trim();
		String port = PipelineUtil.getProperty("PROXY_PORT", "").trim();
		for (String protocol : PROTOCOLS) {
			// Clearing, rather than leaving the properties alone, removes a proxy set by an
			// earlier call.
			if (host.isEmpty()) {
				System.clearProperty(protocol + ".proxyHost");
				System.clearProperty(protocol + ".proxyPort");
			} else {
				System.setProperty(protocol + ".proxyHost", host);
				if (port.isEmpty()) {
					// With a host but no port, Java uses its default proxy port for the protocol.
					System.clearProperty(protocol + ".proxyPort");
				} else {
					System.setProperty(protocol + ".proxyPort", port);
				}
			}
		}
	}
}
