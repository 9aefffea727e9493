package com.telvizo.genepanel.ui.menu;

import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.gui.util.CytoSeqUtil;
import com.jidesoft.swing.JideButton;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Class will create Fancy menu
 *
 */
public class FancyMenu extends JideButton {

	private static final long serialVersionUID = -5046781675102176975L;
	/**
	 * One popup per button, created in the constructor and shown under it on click.
	 */
	JPopupMenu menu = null;

	/**
	 * Constructor to create FancyMenu object with below params
	 *
	 * @param title
	 * @param iconName
	 * @param toolTip
	 */
	public FancyMenu(final String title, final String iconName,
			final String toolTip) {
		// iconName must resolve as a resource relative to GPRIcon.
		super(title, new ImageIcon(GPRIcon.class.getResource(iconName)));
		setFocusable(false);
		setOpaque(false);
		setBorderPainted(false);
		setVerticalTextPosition(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.RIGHT);
		setToolTipText(toolTip);
		menu = new JPopupMenu();

		// Keeps the button drawn in rollover state for as long as its popup is open.
		menu.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(final PopupMenuEvent arg0) {
				getModel().setRollover(true);
			}

			public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
				getModel().setRollover(false);
			}

			public void popupMenuCanceled(final PopupMenuEvent e) {
				getModel().setRollover(false);
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// Clicks do nothing while CytoSeqUtil.checkForAddEditCall() returns true.
				if (!CytoSeqUtil.checkForAddEditCall())
					mouseClickedAction();
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				if (!isEnabled()) {
					return;
				}

				// Moving the pointer into the open popup exits the button, so rollover is kept
				// while the popup shows.
				if (menu.isShowing()) {
					getModel().setRollover(true);
				} else
					getModel().setRollover(false);
			}
		});
	}

	/**
	 * Method will return the popup menu
	 *
	 * @return the popup menu
	 */
	public JPopupMenu getMenu() {
		return menu;
	}

	/**
	 * Method will add sub menu to the FancyMenu
	 *
	 */
	public JMenuItem add(final JMenuItem mi) {
		menu.add(mi);
		return mi;
	}

	/**
	 * Method will remove sub menu from FancyMenu
	 *
	 * @param mi
	 */
	public void removeMenu(final JMenuItem mi) {
		menu.remove(mi);
	}

	/**
	 * Method will show the popup menu below the button on mouse click
	 * */
	public void mouseClickedAction() {
		if (!isEnabled()) {
			return;
		}
		try {
			final JComponent comp = this;
			// Widens the popup to the button width plus one, e.g. a 120 px button and an 80 px
			// menu give 121 px; wider menus keep their size.
			if (menu.getPreferredSize().getWidth() < comp.getSize().width) {
				menu.setPreferredSize(new Dimension(
						comp.getSize().width + 1, menu.getPreferredSize()
						.height));
			}
			// Placed 2 px in and 3 px above the bottom edge so it slightly overlaps the button.
			menu.show(comp, 2, comp.getHeight() - 3);
		} catch (final Exception ex) {
			// Any failure while showing the menu is printed and the popup stays closed.
			ex.printStackTrace();
		}
	}
}
