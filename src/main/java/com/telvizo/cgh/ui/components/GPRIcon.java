/*
 * Has no members of its own; it only anchors icon resources that are looked up relative to it.
 */
package com.telvizo.cgh.ui.components;

/**
 * Anchor class of the program's icons. The images (for example "jideIcons/top-header.png") are
 * resources placed beside this class, so callers resolve them with
 * {@code GPRIcon.class.getResource(name)}.
 */
public final class GPRIcon {

	private GPRIcon() {
	}
}
