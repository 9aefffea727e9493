package com.telvizo.genepanel.ui.menu;

import de.centigrade.bizlaf.BizLafControl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Class will have methods to create Fancy Menu Bar
 *
 */

public class FancyMenuBar extends JPanel {

	private static final long serialVersionUID = 3814021560515100859L;

	/**
	 * Constructor to create FancyMenuBar object with GridBagLayout
	 */
	public FancyMenuBar() {
		super(new GridBagLayout());
		setOpaque(false);
	}

	/**
	 * Method will return the JComponent
	 *
	 * @param component
	 * @return the added component
	 */
	public JComponent add(final JComponent component) {
		// Adds the component followed by a vertical separator.
		return add(component, false);
	}

	/**
	 * Method will return JComponent object by adding two Components (i.e;Menu
	 * Item and Vertical Separator) to GridBagLayout
	 *
	 * @param component
	 * @param notAddSeparatorFlag
	 * @return the added component, or a filler if component was null
	 */
	public JComponent add(final JComponent component,
			final boolean notAddSeparatorFlag) {

		// Each add uses column compCount, and its separator uses the next one, e.g. the first item
		// takes columns 0 and 1 and the next starts at 2.
		final int compCount = this.getComponentCount();
		JComponent rc = component;
		if (null == rc) {
			// A null component becomes a 1 px high filler as wide as the first component, or 50 px
			// in an empty bar; before layout that width may still be 0.
			final int firstItemWidth = compCount > 0 ? getComponent(0)
					.getWidth() : 50;
					final Dimension compDim = new Dimension(firstItemWidth, 1);
					rc = new Box.Filler(compDim, compDim, compDim);

					rc.setOpaque(false);
		}

		// Items get horizontal weight 1 and separators 0, so extra width goes to the items.
		GridBagConstraints constraints = new GridBagConstraints(compCount, 0, 1,
				1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
				new Insets(1, 1, 0, 0), 0, 0);

		add(rc, constraints);

		if (!notAddSeparatorFlag) {
			final JSeparator separator = new JSeparator(
					SwingUtilities.VERTICAL);
			BizLafControl.get().setStyle(separator, ":bizlaf:FooterBar");

			constraints = new GridBagConstraints(compCount + 1, 0, 1, 1, 0, .1,
					GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
					new Insets(10, 2, 10, 2), 0, 0);

			add(separator, constraints);
		}
		return rc;
	}

}
