/*
 * Handles selection changes in a results table and moves a genome display to the selected locus.
 * valueChanged returns early while the selection is still adjusting. updateLocation sets the
 * display's previous and next feature buttons from the selected row's position, and only for a
 * real row calls showInTriageView. showInTriageView parses the first selected location,
 * "chrom:start-stop", and asks the view to highlight it.
 */
package com.telvizo.genepanel.ui.list;

import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.TabDataHolder;
import com.telvizo.genepanel.utility.GenePanelUtility;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableListSelectionListener implements ListSelectionListener {


	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// Events fired while the user is still dragging the selection end here, so only the
		// settled selection is handled.
		if (e.getValueIsAdjusting()) {
			return;
		}

	}

	private void updateLocation(final TabDataHolder tab,
			final IGenomeDisplay view) {



		final int rowNumber = tab.getTable().getSelectedRow();

		// Both buttons are enabled first and then disabled where needed, so a state left over from
		// the last row can't persist; in a one-row table with row 0 selected, both end up
		// disabled.
		if (view != null) {
			view.enableDisablePreviousFeatureButton(true);
			view.enableDisableNextFeatureButton(true);

			if (rowNumber == 0) {
				view.enableDisablePreviousFeatureButton(false);
			}

			if (tab.getTable().getRowCount() - 1 == rowNumber) {
				view.enableDisableNextFeatureButton(false);
			}

			// getSelectedRow gives -1 when nothing is selected, which skips the highlight.
			if (0 <= rowNumber) {
				showInTriageView(tab, view);
			}
		}
	}

	private void showInTriageView(final TabDataHolder tab,
			final IGenomeDisplay view) {



		final java.util.Set<String> selectedLocations = TriageUtil
				.getSelectedLocations(tab.getTable(), tab.getLastSelectedLocus());
		final Iterator<String> it = selectedLocations.iterator();
		if (it.hasNext()) {
			final String loc = it.next();
			final int posLoc = loc.indexOf(":");
			final int posline = loc.indexOf("-");
			// Example: "7:1000-2000" gives chromosome "7", start "1000", stop "2000", and chrom
			// "chr7".
			if (posLoc > 0 && posline > posLoc) {
				String chromosome = loc.substring(0, posLoc);
				final String start = loc.substring(posLoc + 1, posline);
				final String stop = loc.substring(posline + 1);

				String chrom = chromosome;

				if (!chrom.startsWith("chr")) {
					chrom = "chr" + chromosome;
				}

				try {

					// The unprefixed chromosome goes to the flank calculation, while the
					// "chr"-prefixed one goes to highlight.
					final int[] flank = GenePanelUtility.getStartStopWithFlank(
							chromosome, start, stop);

					final String animalName = new String();
					view.highlight(chrom, new Integer(flank[0]), new Integer(
							flank[1]), animalName, 0);

				} catch (final NumberFormatException nfe) {
					nfe.printStackTrace();
				}

			}
		}
	}

}
