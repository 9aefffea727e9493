/*
 * Extends JFileChooser with a folder memory keyed by a string, plus an optional file name and
 * extension. Every constructor funnels into the key constructor, which opens in the folder last
 * remembered for that key. The showDialog override, through which the JDK's open and save dialogs
 * pass, records the folder on approval. The memory is a static map shared by all instances and
 * reached only through synchronized static accessors. The name-and-extension constructors install
 * the filter and extension that showCustomSaveDialog uses to complete the chosen name.
 */
package com.telvizo.genepanel.ui.dialog;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's file chooser. Each chooser has a key (a class name); the folder a chooser with
 * the same key was last approved in is where the next one opens, for as long as the program
 * runs. A chooser made for a file name and an extension filters on that extension, and its
 * {@link #showCustomSaveDialog(Component)} proposes the file name and adds the extension when the
 * user leaves it out.
 */
public class GPRFileChooserDialog extends JFileChooser {

	private static final long serialVersionUID = 3006740211412315806L;

	/** The last approved folder by chooser key. */
	private static final Map<String, File> LAST_DIRECTORIES = new HashMap<String, File>();

	/** Key under which this chooser remembers its folder. */
	private final String key;

	/** File name proposed by the save dialog; null for none. */
	private String defaultFileName;

	/** Extension without the leading dot; null for none. */
	private String extension;

	/**
	 * @param key
	 *            the key (a class name) under which the chooser remembers its folder
	 */
	public GPRFileChooserDialog(String key) {
		super();
		this.key = key;
		// With no remembered folder, JFileChooser's own default folder is kept.
		File lastDirectory = getLastDirectory(key);
		if (lastDirectory != null) {
			setCurrentDirectory(lastDirectory);
		}
	}

	/**
	 * @param key
	 *            the key (a class name) under which the chooser remembers its folder
	 * @param fileName
	 *            the file name the save dialog proposes
	 * @param extension
	 *            the extension of the files shown, with or without the leading dot
	 */
	public GPRFileChooserDialog(String key, String fileName, String extension) {
		this(key);
		setFileNameAndExtension(fileName, extension);
	}

	/**
	 * @param parent
	 *            the component the chooser is opened for; its class is the chooser's key
	 * @param fileName
	 *            the file name the save dialog proposes
	 * @param extension
	 *            the extension of the files shown, with or without the leading dot
	 */
	public GPRFileChooserDialog(Component parent, String fileName, String extension) {
		// A null parent falls back to this class's name, so all parentless choosers share one
		// remembered folder.
		this(parent == null ? GPRFileChooserDialog.class.getName() : parent.getClass().getName(), fileName,
				extension);
	}

	/**
	 * Shows a save dialog that proposes the chooser's file name in its folder. When the user
	 * approves a name without the chooser's extension, the extension is added.
	 * 
	 * @param parent
	 *            the component the dialog is centred on
	 * @return {@link JFileChooser#APPROVE_OPTION} when a file was chosen, otherwise
	 *         {@link JFileChooser#CANCEL_OPTION} or {@link JFileChooser#ERROR_OPTION}
	 */
	public int showCustomSaveDialog(Component parent) {
		if (defaultFileName != null && !defaultFileName.isEmpty()) {
			// The proposed name is placed in the current folder, which is the remembered one when
			// there is one.
			setSelectedFile(new File(getCurrentDirectory(), defaultFileName));
		}
		// The JDK routes this through showDialog below, so the folder is remembered before the
		// extension is appended.
		int result = showSaveDialog(parent);
		if (result == APPROVE_OPTION && extension != null && getSelectedFile() != null) {
			File selected = getSelectedFile();
			// Case-insensitive test: with extension "vcf", "out" becomes "out.vcf", while
			// "OUT.VCF" is kept as it is.
			if (!selected.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
				setSelectedFile(new File(selected.getParentFile(), selected.getName() + "." + extension));
			}
		}
		return result;
	}

	/**
	 * Shows the dialog and, when the user approves, remembers its folder under the chooser's key.
	 */
	@Override
	public int showDialog(Component parent, String approveButtonText) {
		int result = super.showDialog(parent, approveButtonText);
		if (result == APPROVE_OPTION) {
			File directory = getCurrentDirectory();
			File selected = getSelectedFile();
			// When a folder itself was chosen, its parent is remembered, so the next chooser opens
			// showing that folder; a root has no parent and is kept as it is.
			if (selected != null && selected.isDirectory() && getFileSelectionMode() != FILES_ONLY) {
				directory = selected.getParentFile() != null ? selected.getParentFile() : selected;
			}
			setLastDirectory(key, directory);
		}
		return result;
	}

	private void setFileNameAndExtension(String fileName, String fileExtension) {
		this.defaultFileName = fileName;
		if (fileExtension != null && !fileExtension.isEmpty()) {
			// The leading dot is removed, so ".vcf" and "vcf" both give extension "vcf" and filter
			// description "*.vcf"; a null or empty extension leaves no filter and no extension.
			this.extension = fileExtension.startsWith(".") ? fileExtension.substring(1) : fileExtension;
			FileNameExtensionFilter filter = new FileNameExtensionFilter("*." + extension, extension);
			addChoosableFileFilter(filter);
			// Making it the active filter, not just an available one, shows only matching files at
			// first.
			setFileFilter(filter);
		}
	}

	private static synchronized File getLastDirectory(String key) {
		return LAST_DIRECTORIES.get(key);
	}

	private static synchronized void setLastDirectory(String key, File directory) {
		// A null folder is never stored, so an earlier entry for the key survives.
		if (directory != null) {
			LAST_DIRECTORIES.put(key, directory);
		}
	}
}
