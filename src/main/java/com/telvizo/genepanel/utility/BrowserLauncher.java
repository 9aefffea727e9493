package com.telvizo.genepanel.utility;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens web pages in the system's browser and files in the program the system gives them to.
 */
public class BrowserLauncher {

	private BrowserLauncher() {
	}

	/**
	 * Opens an http(s) address in the browser, or a file, given as a path or as a "file://"
	 * address, with its program.
	 *
	 * @throws IOException
	 *             when the desktop cannot open it
	 */
	public static void openURL(String url) throws IOException {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (URISyntaxException e) {
				throw new IOException("Not an address: " + url, e);
			}
			return;
		}
		String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
		Desktop.getDesktop().open(new File(path));
	}
}
