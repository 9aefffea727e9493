package com.telvizo.genepanel.ui.dialog;

import com.telvizo.genepanel.utility.Messages;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.chain.Context;

/**
 * This class is for showing variant type count information in a separate dialog.
 * 
 * <p>
 * The counts will be fetched from variantStat.txt present in the job folder.
 */
public class VariantInfoDialog extends GPRDialog {

	/** Default serial version id. */
	private static final long serialVersionUID = 1675990076523510483L;

	/** Log holding types of variants in each sheet */
	ArrayList<String> log = new ArrayList<String>();

	private SureCallJobArguements sureCallJobArguements;

	/**
	 * Default constructor
	 */
	VariantInfoDialog() {
		// Both constructors pass the fixed name "TriageFrame"; the argument of the overloaded one
		// is ignored.
		super("TriageFrame");
	}

	/**
	 * Overloaded constructor. The class name argument is not used.
	 * 
	 * <p>
	 * 
	 * @param pClassName
	 *            - {@link String}
	 */
	VariantInfoDialog(String pClassName) {
		super("TriageFrame");
	}

	/**
	 * This method initializes the dialog and variables to be used.
	 * 
	 * <p>
	 */
	public void init() {
		this.setTitle(Messages.getMessage(152483));
		this.setLayout(new GridBagLayout());
		JTextArea textBox = new JTextArea();
		textBox.setEditable(false);
		// Entries are appended with no separator; each one already ends in a newline from the file
		// read.
		for (String var : log) {
			textBox.append(var);
		}
		textBox.append(
				"\n\n\n\n\n" + Messages.getMessage(152491));
		this.setResizable(false);
		this.setSize(730, 430);
		JScrollPane jsp = new JScrollPane(textBox, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setMinimumSize(new Dimension(730, 430));
		jsp.setPreferredSize(new Dimension(730, 430));
		this.add(jsp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Load method to load the variant type count, from the context object
	 * 
	 * @param pContext
	 *            - {@link Context}
	 * @return boolean
	 */
	@Override
	public boolean loadData(Context pContext) {
		// The context must hold the job arguments under "JobArgs", or the job-folder lookup below
		// fails.
		sureCallJobArguements = (SureCallJobArguements) pContext.get("JobArgs");
		log.addAll(getTypeCountString());
		init();
		return true;
	}

	/**
	 * Read the variantStat.txt and return array list holding the type count of
	 * variants in the file.
	 * 
	 * <p>
	 * 
	 * @return {@link List}
	 */
	public List<String> getTypeCountString() {
		List<String> variantStats = new ArrayList<String>();
		String stats = "";
		String statsFilePath = sureCallJobArguements.getJobArguements().getJobFolder() + File.separator
				+ "variantStat.txt";
		File statsFile = new File(statsFilePath);
		if (statsFile.exists()) {
			try (BufferedReader statsReader = new BufferedReader(new FileReader(statsFilePath))) {
				String line;
				while ((line = statsReader.readLine()) != null) {
					// The whole file becomes a single string, each line followed by "\n". For
					// example, lines "SNP 10" and "INDEL 2" give "SNP 10\nINDEL 2\n".
					stats += line + "\n";
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// A missing file yields one message entry instead of counts.
			variantStats.add(Messages.getMessage(152484));
			return variantStats;
		}
		// The list always holds exactly one entry. After a read error it holds whatever text was
		// read before the failure, possibly empty.
		variantStats.add(stats);
		return variantStats;
	}
}
