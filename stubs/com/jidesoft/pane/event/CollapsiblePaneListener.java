// Stand-in for JIDE's com.jidesoft.pane.event.CollapsiblePaneListener (JIDE Components,
// commercial, not served): told when a collapsible pane collapses or expands.
package com.jidesoft.pane.event;

import java.util.EventListener;

/**
 * Listens to a {@link com.jidesoft.pane.CollapsiblePane} collapsing and expanding.
 */
public interface CollapsiblePaneListener extends EventListener {

	/** The pane is about to expand. */
	void paneExpanding(CollapsiblePaneEvent event);

	/** The pane has expanded. */
	void paneExpanded(CollapsiblePaneEvent event);

	/** The pane is about to collapse. */
	void paneCollapsing(CollapsiblePaneEvent event);

	/** The pane has collapsed. */
	void paneCollapsed(CollapsiblePaneEvent event);
}
