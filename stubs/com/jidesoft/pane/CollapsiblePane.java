// Stand-in for JIDE's com.jidesoft.pane.CollapsiblePane (JIDE Components, commercial, not
// served): a titled pane whose content collapses and expands when its title is clicked.
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

/**
 * A pane with a title button above a content panel. Layout, add and remove calls go to the content
 * panel, which is the pane's first child; the title button is the second. Clicking the title
 * collapses the content (hides it) or expands it again, telling the listeners before and after.
 */
public class CollapsiblePane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel contentPane;
	private final JButton titleButton;
	/** True once the pane's own children are in place; from then on calls go to the content. */
	private boolean contentForwarding;
	private String title;
	private boolean collapsed;
	private boolean collapsible = true;
	private boolean contentAreaFilled = true;
	private int style;

	public CollapsiblePane() {
		this(null);
	}

	public CollapsiblePane(String title) {
		super(new BorderLayout());
		this.title = title;
		contentPane = new JPanel(new BorderLayout());
		titleButton = new JButton();
		titleButton.setHorizontalAlignment(SwingConstants.LEFT);
		titleButton.setFocusPainted(false);
		titleButton.addActionListener(e -> {
			if (collapsible) {
				try {
					setCollapsed(!collapsed);
				} catch (PropertyVetoException ex) {
					// the state stays as it was
				}
			}
		});
		add(contentPane, BorderLayout.CENTER);
		add(titleButton, BorderLayout.NORTH);
		contentForwarding = true;
		updateTitle();
	}

	private void updateTitle() {
		String text = title == null ? "" : title;
		titleButton.setText((collapsible ? (collapsed ? "\u25B6 " : "\u25BC ") : "") + text);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		updateTitle();
	}

	/**
	 * @return the panel that holds the pane's content
	 */
	public JPanel getContentPane() {
		return contentPane;
	}

	@Override
	public void setLayout(LayoutManager manager) {
		if (contentForwarding) {
			contentPane.setLayout(manager);
		} else {
			super.setLayout(manager);
		}
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (contentForwarding) {
			contentPane.add(comp, constraints, index);
		} else {
			super.addImpl(comp, constraints, index);
		}
	}

	@Override
	public void remove(Component comp) {
		if (contentForwarding && comp != null && comp.getParent() == contentPane) {
			contentPane.remove(comp);
		} else {
			super.remove(comp);
		}
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * Collapses or expands the content, telling the listeners before and after.
	 *
	 * @throws PropertyVetoException never; kept for callers that handle a vetoed change
	 */
	public void setCollapsed(boolean collapsed) throws PropertyVetoException {
		if (this.collapsed == collapsed) {
			return;
		}
		fire(collapsed ? CollapsiblePaneEvent.COLLAPSIBLE_PANE_COLLAPSING : CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDING);
		this.collapsed = collapsed;
		contentPane.setVisible(!collapsed);
		updateTitle();
		revalidate();
		repaint();
		fire(collapsed ? CollapsiblePaneEvent.COLLAPSIBLE_PANE_COLLAPSED : CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDED);
	}

	public boolean isCollapsible() {
		return collapsible;
	}

	/**
	 * @param collapsible whether clicking the title collapses the pane
	 */
	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		updateTitle();
	}

	public int getStyle() {
		return style;
	}

	/**
	 * @param style the title style; kept, the title is always a plain button
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public boolean isContentAreaFilled() {
		return contentAreaFilled;
	}

	/**
	 * @param contentAreaFilled whether the content area paints its background
	 */
	public void setContentAreaFilled(boolean contentAreaFilled) {
		this.contentAreaFilled = contentAreaFilled;
		contentPane.setOpaque(contentAreaFilled);
		repaint();
	}

	public void addCollapsiblePaneListener(CollapsiblePaneListener listener) {
		listenerList.add(CollapsiblePaneListener.class, listener);
	}

	public void removeCollapsiblePaneListener(CollapsiblePaneListener listener) {
		listenerList.remove(CollapsiblePaneListener.class, listener);
	}

	private void fire(int id) {
		CollapsiblePaneEvent event = new CollapsiblePaneEvent(this, id);
		for (CollapsiblePaneListener listener : listenerList.getListeners(CollapsiblePaneListener.class)) {
			switch (id) {
			case CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDING:
				listener.paneExpanding(event);
				break;
			case CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDED:
				listener.paneExpanded(event);
				break;
			case CollapsiblePaneEvent.COLLAPSIBLE_PANE_COLLAPSING:
				listener.paneCollapsing(event);
				break;
			default:
				listener.paneCollapsed(event);
				break;
			}
		}
	}
}
