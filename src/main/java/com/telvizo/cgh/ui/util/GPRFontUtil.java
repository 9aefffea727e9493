/*
 * Holds font constants shared by the program's views.
 */
package com.telvizo.cgh.ui.util;

import java.awt.Font;

/**
 * Fonts shared by the program's views.
 */
public final class GPRFontUtil {

	/** Font of table headers. */
	public static final Font HEADER = new Font(Font.DIALOG, Font.BOLD, 12);

	private GPRFontUtil() {
	}
}
