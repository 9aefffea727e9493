/*
 * Reuses GPRFileChooserDialog's keyed folder memory to choose folders, so when a folder is
 * approved, its parent is what gets remembered.
 */
package com.telvizo.genepanel.ui.dialog;

/**
 * Chooser of a folder. It remembers the folder it was last approved in under its key, like
 * {@link GPRFileChooserDialog}.
 */
public class GPRFolderChooserDialog extends GPRFileChooserDialog {

	private static final long serialVersionUID = -2375563902604211780L;

	/**
	 * @param key
	 *            the key (a class name) under which the chooser remembers its folder
	 */
	public GPRFolderChooserDialog(String key) {
		super(key);
		setFileSelectionMode(DIRECTORIES_ONLY);
		// Dropping the accept-all filter leaves only folders to pick.
		setAcceptAllFileFilterUsed(false);
	}
}
