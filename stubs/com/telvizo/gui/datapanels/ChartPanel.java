/*
 * Stand-in for the copy-number view's chart panel (com.telvizo.gui.datapanels, a renderer that is
 * not rebuilt): keeps its renderers and lists the data files and intervals they show.
 */
package com.telvizo.gui.datapanels;

import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.datapanels.renderer.AberrationDataRenderer;
import com.telvizo.gui.datapanels.renderer.AbstractDataRenderer;
import com.telvizo.gui.datapanels.renderer.IDataRenderer;
import com.telvizo.gui.datapanels.renderer.LOHRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * One panel of the copy-number view: a list of its data files and of the intervals they show.
 * Double-clicking an interval hands it to the selection listener.
 */
public class ChartPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Map<String, IDataRenderer> renderers = new LinkedHashMap<String, IDataRenderer>();
	private final DefaultListModel<Object> listModel = new DefaultListModel<Object>();
	private final JList<Object> itemList = new JList<Object>(listModel);
	private boolean reloadSingleChromosome;
	private boolean allHorizontalDataLoaded;
	private boolean allVerticalDataLoaded;
	private Consumer<Interval> selectionListener;

	/**
	 * @param title
	 *            the panel's title
	 */
	public ChartPanel(String title) {
		super(new BorderLayout());
		setBorder(new TitledBorder(title));
		itemList.setCellRenderer(new ItemRenderer());
		itemList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Object item = itemList.getSelectedValue();
				if (e.getClickCount() == 2 && item instanceof Interval && selectionListener != null) {
					selectionListener.accept((Interval) item);
				}
			}
		});
		add(new JScrollPane(itemList), BorderLayout.CENTER);
	}

	/**
	 * @return the renderers by data kind
	 */
	public Map<String, IDataRenderer> getRenderer() {
		return renderers;
	}

	/**
	 * @param dataType
	 *            the kind of data
	 * @param renderer
	 *            its renderer
	 */
	public void addRenderer(String dataType, IDataRenderer renderer) {
		renderers.put(dataType, renderer);
		allHorizontalDataLoaded = false;
		allVerticalDataLoaded = false;
	}

	/**
	 * @param listener
	 *            told of the interval the user double-clicks
	 */
	public void setSelectionListener(Consumer<Interval> listener) {
		this.selectionListener = listener;
	}

	public boolean isReloadSingleChromosome() {
		return reloadSingleChromosome;
	}

	/**
	 * @param reloadSingleChromosome
	 *            true to read the data again on the next refresh
	 */
	public void setReloadSingleChromosome(boolean reloadSingleChromosome) {
		this.reloadSingleChromosome = reloadSingleChromosome;
	}

	public boolean isAllHorizontalDataLoaded() {
		return allHorizontalDataLoaded;
	}

	/**
	 * @param allHorizontalDataLoaded
	 *            false to read the data again on the next refresh
	 */
	public void setAllHorizontalDataLoaded(boolean allHorizontalDataLoaded) {
		this.allHorizontalDataLoaded = allHorizontalDataLoaded;
	}

	public boolean isAllVerticalDataLoaded() {
		return allVerticalDataLoaded;
	}

	/**
	 * @param allVerticalDataLoaded
	 *            false to read the data again on the next refresh
	 */
	public void setAllVerticalDataLoaded(boolean allVerticalDataLoaded) {
		this.allVerticalDataLoaded = allVerticalDataLoaded;
	}

	/**
	 * Lists the data again, reading the files again when a flag asks for it. Called off the event
	 * dispatch thread, it runs later on that thread.
	 */
	public void refreshView() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::refreshView);
			return;
		}
		boolean reload = !allHorizontalDataLoaded || !allVerticalDataLoaded || reloadSingleChromosome;
		listModel.clear();
		for (Map.Entry<String, IDataRenderer> entry : renderers.entrySet()) {
			IDataRenderer renderer = entry.getValue();
			String file = "";
			if (renderer instanceof AbstractDataRenderer) {
				AbstractDataRenderer dataRenderer = (AbstractDataRenderer) renderer;
				if (reload) {
					dataRenderer.getDataProvider().reload();
				}
				if (dataRenderer.getDataProvider().getInputFile() != null) {
					file = new File(dataRenderer.getDataProvider().getInputFile()).getName();
				}
			}
			listModel.addElement(entry.getKey() + ": " + file);
			for (Interval interval : renderer.getDisplayedIntervals()) {
				listModel.addElement(interval);
			}
		}
		allHorizontalDataLoaded = true;
		allVerticalDataLoaded = true;
		reloadSingleChromosome = false;
		revalidate();
		repaint();
	}

	/**
	 * Draws an interval as its locus, type and copy number in the colour of its type.
	 */
	private static class ItemRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Object shown = value;
			Color color = null;
			if (value instanceof Interval) {
				Interval interval = (Interval) value;
				StringBuilder text = new StringBuilder("   ").append(interval);
				if (interval.getType() != null) {
					text.append("  ").append(interval.getType());
				}
				if (!Double.isNaN(interval.getCopyNumber())) {
					text.append("  CN ").append(interval.getCopyNumber());
				}
				shown = text.toString();
				String type = String.valueOf(interval.getType());
				if (type.equalsIgnoreCase("AMP")) {
					color = AberrationDataRenderer.AMPLIFICATION;
				} else if (type.equalsIgnoreCase("DEL")) {
					color = AberrationDataRenderer.DELETION;
				} else if (type.equalsIgnoreCase("LOH")) {
					color = LOHRenderer.LOH;
				}
			}
			Component component = super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			if (color != null && !isSelected) {
				component.setForeground(color);
			}
			return component;
		}
	}
}
