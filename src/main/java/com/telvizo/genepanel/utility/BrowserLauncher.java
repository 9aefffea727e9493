/*
 * Decides on each call whether to use the configured command, the Java desktop or xdg-open,
 * reading BROWSER_COMMAND afresh each time. A command is always given the target as its single
 * argument.
 */
package com.telvizo.genepanel.utility;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens web pages in the system's browser and files in the program the system gives them to. The
 * setting BROWSER_COMMAND, when set, names the program that opens them instead; without it, a
 * desktop that cannot open them itself (a Linux desktop without GNOME, for instance) hands them to
 * xdg-open.
 */
public class BrowserLauncher {

	private BrowserLauncher() {
	}

	/**
	 * Opens an http(s) address in the browser, or a file, given as a path or as a "file://"
	 * address, with its program.
	 *
	 * @throws IOException
	 *             when the desktop or the command cannot open it
	 */
	public static void openURL(String url) throws IOException {
		boolean address = url.startsWith("http://") || url.startsWith("https://");
		String target = address ? url : url.startsWith("file://") ? url.substring("file://".length()) : url;
		String command = PipelineUtil.getProperty("BROWSER_COMMAND");
		if (command == null || command.trim().isEmpty()) {
			// Web addresses need BROWSE and files need OPEN; when the desktop lacks the needed
			// action, the code falls through to xdg-open.
			Desktop.Action action = address ? Desktop.Action.BROWSE : Desktop.Action.OPEN;
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action)) {
				if (address) {
					try {
						Desktop.getDesktop().browse(new URI(url));
					} catch (URISyntaxException e) {
						throw new IOException("Not an address: " + url, e);
					}
				} else {
					Desktop.getDesktop().open(new File(target));
				}
				return;
			}
			command = "xdg-open";
		}
		// The process is started and not waited for, so its exit status is not checked.
		new ProcessBuilder(command.trim(), target).start();
	}
}
