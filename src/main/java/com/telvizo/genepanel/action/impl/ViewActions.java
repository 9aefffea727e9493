/*
 * Starts view commands for the triage tables: choosing which attributes to show or hide, and
 * collapsing either the genome viewer or the tables. Each action builds an argument map and gets a
 * command task from the command manager. Where state must change after the command, it attaches a
 * PostCommandAction that reads the task's command context. Column selection refuses to run while a
 * global filter is applied. Its post action reorders the columns, keeps sorting and filter-bar
 * filters across the reorder, trims the quick-filter columns and writes the chosen track columns
 * back to TriageColumnsManager. The hide actions fire a request on the helper's shared change map
 * and copy what listeners placed there; after the command they clear the map and publish the
 * previous divider location.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.ui.viewer.TriageTableFilterPanel;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.ISortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

public class ViewActions extends AbstractAction {

	/**
	 * Filled from MostUsedBeans by the first action that finds it null.
	 */
	private CommandManager cmdMgr;

	/**
	 * Select And Hide Attributes.
	 * 
	 * @return the command task for selecting and hiding attributes, or null if it cannot run
	 */
	@Action
	public Task<?, ?> selectAndHideAttr() {

		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}
		List<SureCallTableModel> models = helper.getTableModels();
		SureCallJobArguements args = models.get(0).getSureCallJobArgs();
		models.get(0).getTriageTabData().getAnalysisType();
		args.getJobArguements();
		// The current tab holder's index selects the table from helper.getTables(), so that list
		// must follow the same tab order.
		int tabIndex = helper.getCurrentTabHolder().getIndex();
		final TriageTable table = (TriageTable) helper.getTables().get(tabIndex);
		// An open cell editor is stopped first so its pending value is committed to the model
		// before columns are read and later reordered.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}

		final SureCallTableModel model = helper.getCurrentTabHolder().getModel();
		// When the tab has a non-empty global filter, a warning is shown and null returned, so the
		// column dialog never opens over a globally filtered table.
		if (model.getTriageTabData().getAppliedGlobalFilter() != null
				&& !model.getTriageTabData().getAppliedGlobalFilter().isEmpty()
				&& model.getTriageTabData().getAppliedGlobalFilter() != null
				&& !model.getTriageTabData().getAppliedGlobalFilter().isEmpty()) {
			JOptionPane.showMessageDialog(helper.getParent(), Messages.getMessage(150593),
					Messages.getMessage(150594), JOptionPane.WARNING_MESSAGE);
			return null;
		}

		CommandManager cmdMgr = MostUsedBeans.getCommandManager();
		TableModel tableModel = table.getModel();
		TableColumnModel tableColModel = table.getColumnModel();

		if (tableModel != null) {

			String selectedTrackName = model.getSelectedTrackName();
			List<String> customTrackColumnNames = model.getCustomTrackColumnNames();
			List<String> invisibleColumns = model.getTriageColumns().getInvisibleColumns();

			List<String> visibleAttributes = new ArrayList<String>();

			// Visible attributes start as the header values of every column in the table's column
			// model, in view order; each header value is cast to String.
			for (int c = 0; c < tableColModel.getColumnCount(); c++) {
				String colId = (String) tableColModel.getColumn(c).getHeaderValue();
				visibleAttributes.add(colId);

			}

			// Names that the triage columns list as invisible are removed; removeAll drops every
			// equal entry.
			if (invisibleColumns != null) {
				visibleAttributes.removeAll(invisibleColumns);
			}

			// Boolean.valueOf yields true only for the text true in any letter case, so a missing
			// or different value leaves overWriteValues false and runs the track-column sync
			// below.
			boolean overWriteValues = Boolean.valueOf(PipelineUtil.getProperty("OVERWRITE_VALUES_WHILE_ANNOTATING_FROM_TRACKS"));
			if (!overWriteValues) {
				try {
					// For the selected track, stored visible-column lists are keyed by tab display
					// name. When this tab has a list, each custom track column moves to the
					// visible list if it is stored and to the invisible list if not. Example:
					// track columns A and B with a stored list of [A] make A visible and B
					// invisible, whatever the table showed. Any exception is printed, and the
					// dialog opens with the lists built so far.
					if (customTrackColumnNames != null && selectedTrackName != null) {
						HashMap<String, ArrayList<String>> showcontains = TriageColumnsManager.getVisibleTrackColumnsForTab(selectedTrackName);
						ArrayList<String> showColumns = null;

						showColumns = showcontains.get(model.getTriageTabData().getTabDisplayName());

						if (showColumns != null) {
							for (String trackColumnName : customTrackColumnNames) {
								if (showColumns.contains(trackColumnName)) {
									if (!visibleAttributes.contains(trackColumnName)) {
										visibleAttributes.add(trackColumnName);
									}
									if (invisibleColumns.contains(trackColumnName)) {
										invisibleColumns.remove(trackColumnName);
									}

								} else {
									if (visibleAttributes.contains(trackColumnName)) {
										visibleAttributes.remove(trackColumnName);
									}
									if (!invisibleColumns.contains(trackColumnName)) {
										invisibleColumns.add(trackColumnName);
									}
								}
							}

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// If getAppliedFiltersName throws, null is passed as filteredColumns instead.
			HashMap<String, Object> argMap = new HashMap<String, Object>();
			argMap.put("visibleAttributes", visibleAttributes);
			argMap.put("invisibleAttributes", invisibleColumns);
			try {
				argMap.put("filteredColumns", model.getAppliedFiltersName());
			} catch (Exception e) {
				argMap.put("filteredColumns", null);
			}

			CommandTask task = (CommandTask) cmdMgr.getCommandTask("selectHideAttr", argMap);
			// Runs after the command and reads its results, hideColumn and visibleColumn, from the
			// task's command context.
			task.setPostCommandAction(new PostCommandAction() {
				@Override
				public boolean execute() {

					CommandContext context = task.getCommandContext();
					ArrayList<String> hideAtrribute = (ArrayList<String>) context.get("hideColumn");
					ArrayList<String> actualAttributes = (ArrayList<String>) context.get("visibleColumn");
					// The table is rebuilt only when the command returned a hideColumn list; the
					// track-column write-back below runs either way.
					if (hideAtrribute != null) {
						//Backup sorted column names..>>
						ArrayList<String> sortedColumnNames = new ArrayList<String>();
						TableModelWithSorter tempTableModel = (TableModelWithSorter) TableModelWrapperUtils.getActualTableModel(
								table.getModel(), TableModelWithSorter.class);
						if (tempTableModel != null) {
							List<ISortableTableModel.SortItem> sortedItems = (List) tempTableModel.getSortingColumns();
							int columnIndex = -1;
							for (ISortableTableModel.SortItem sortItem : sortedItems) {
								columnIndex = sortItem.getColumn();
								sortedColumnNames.add(tempTableModel.getColumnName(columnIndex));
							}
							//reset current sorting..
							tempTableModel = (TableModelWithSorter) TableModelWrapperUtils.getActualTableModel(table.getModel(),
									TableModelWithSorter.class);
							tempTableModel.reset();
						}
						//Take care of Filter Bar>>
						HashMap fbfd = model.getAppliedFilters();
						((FilterableTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), FilterableTableModel.class))
								.clearFilters();
						// The filter-bar filters were saved in fbfd before being cleared and are
						// reapplied after the reorder; len holds the column count taken before
						// setColumnOrder.
						int len = model.getColumnCount();
						model.setColumnOrder(actualAttributes);
						//RE-Sort Table >>>>
						if (tempTableModel != null) {
							// The sorter is told where the SUPPRESS column now sits and to always
							// use comparators, then the saved columns are sorted again one by one
							// in their original sort order.
							int colIndex = SureCallViewUtils.getColumnIndexForModel(table.getModel(),
									TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
							tempTableModel.setCheckBoxLoc(colIndex);
							tempTableModel.setAlwaysUseComparators(true);
							TableColumnModel model = table.getColumnModel();
							for (String colName : sortedColumnNames) {
								int index = model.getColumnIndex(colName);
								tempTableModel.sortColumn(index);
							}
						}
						model.getAppliedFiltersName().clear();

						SureCallViewUtils.resizeColumn(table, hideAtrribute);

						// Firing REQUEST_FILTER_PANEL relies on a listener to place the filter
						// panel under FILTER_PANEL, which is read next and again in
						// setQuickFilterFieldMenus.
						helper.getChangeMap().firePropertyChange("REQUEST_FILTER_PANEL", true);
						TriageTableFilterPanel panel = (TriageTableFilterPanel) helper.getChangeMap().get("FILTER_PANEL");
						//Reapply Filter Bar>>
						panel.setFiltersToTable(fbfd, model, table.getColumnModel());
						table.setColumnResizable(true);
						TriageUtil.setHeaderRendererForTriageTable(table, true);
						// If the quick filter searched exactly as many columns as the table had
						// before the reorder, its column list is replaced by the single value -1,
						// the same value used when no searched column is left.
						if (len == panel.getFilterField().getSearchingColumnIndices().length) {
							panel.getFilterField().setSearchingColumnIndices(new int[] { -1 });
						}
						// Need to Re-set Quick Filter Menu here......
						setQuickFilterFieldMenus(context, hideAtrribute);
					}
					try {

						// Each custom track column is added to or removed from this tab's stored
						// list, depending on whether the command's visibleColumn contains it, and
						// the whole per-tab map is then saved for the track. Example: a stored
						// list of [B], with only A visible and track columns A and B, becomes [A].
						// A missing map or list starts empty, and exceptions are printed before
						// the post action still returns true.
						if (!overWriteValues && model != null && actualAttributes != null) {

							List<String> customTrackColumnNames = model.getCustomTrackColumnNames();
							String selectedTrackName = model.getSelectedTrackName();
							if (customTrackColumnNames != null && selectedTrackName != null) {
								HashMap<String, ArrayList<String>> showcontains = TriageColumnsManager
										.getVisibleTrackColumnsForTab(selectedTrackName);
								ArrayList<String> showColumns = null;

								if (showcontains == null) {
									showcontains = new HashMap<String, ArrayList<String>>();
								}
								showColumns = showcontains.get(model.getTriageTabData().getTabDisplayName());
								if (showColumns == null) {
									showColumns = new ArrayList<>();
								}

								for (String trackColumnName : customTrackColumnNames) {
									if (actualAttributes.contains(trackColumnName)) {
										if (!showColumns.contains(trackColumnName)) {
											showColumns.add(trackColumnName);
										}
									}//OVERWRITE_VALUES_WHILE_ANNOTATING_FROM_TRACKS = false
									else {
										if (showColumns.contains(trackColumnName)) {
											showColumns.remove(trackColumnName);
										}
									}
								}

								showcontains.put(model.getTriageTabData().getTabDisplayName(), showColumns);

								TriageColumnsManager.setVisibleTrackColumnsForTab(selectedTrackName, showcontains);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					return true;
				}

				/**
				 * Drops hidden columns from the columns searched by the quick filter field.
				 * 
				 * @param context
				 *            command context holding the visible attributes
				 * @param hideAtrribute
				 *            names of the hidden columns
				 */
				private void setQuickFilterFieldMenus(CommandContext context, ArrayList<String> hideAtrribute) {
					// Searched column indices are turned into names through the context's
					// visibleAttributes list, so every index must be a valid position in it;
					// QuickFilterColMenu keeps each name's index for the rebuild below.
					ArrayList<String> actualAttributes = (ArrayList<String>) context.get("visibleAttributes");
					HashMap<String, Integer> QuickFilterColMenu = new HashMap<String, Integer>();
					ArrayList<String> filterBSelectedColumns = new ArrayList<String>();
					TriageTableFilterPanel panel = (TriageTableFilterPanel) helper.getChangeMap().get("FILTER_PANEL");
					if (panel.getFilterField() != null) {
						int[] columns = panel.getFilterField().getSearchingColumnIndices();
						for (int i = 0; i < columns.length; i++) {
							int colIndex = columns[i];
							filterBSelectedColumns.add(actualAttributes.get(colIndex));
							QuickFilterColMenu.put(actualAttributes.get(colIndex), colIndex);
						}
					}
					// Names that match a hidden column, ignoring case, are removed, and i steps
					// back after each removal so the element shifted into that slot is still
					// checked. Example: indices [0, 2] over [Gene, Chr, Pos] with Pos hidden give
					// names [Gene, Pos], then [Gene], then indices [0].
					for (int i = 0; i < filterBSelectedColumns.size(); i++) {
						for (int j = 0; j < hideAtrribute.size(); j++) {
							if (filterBSelectedColumns.get(i).toString().equalsIgnoreCase(hideAtrribute.get(j))) {
								filterBSelectedColumns.remove(i);
								i--;
								break;
							}
						}
					}
					// The surviving names are turned back into their original indices; an empty
					// result sets the single value -1 instead of an empty array.
					int quickFilterColumns[] = new int[filterBSelectedColumns.size()];
					for (int i = 0; i < filterBSelectedColumns.size(); i++) {
						quickFilterColumns[i] = QuickFilterColMenu.get(filterBSelectedColumns.get(i));
					}

					if (quickFilterColumns.length > 0) {
						panel.getFilterField().setSearchingColumnIndices(quickFilterColumns);
					} else {
						panel.getFilterField().setSearchingColumnIndices(new int[] { -1 });
					}

				}
			});

			return (Task<?, ?>) task;
		} else {
			return null;
		}

	}

	/**
	 * Hide/Minimize Genome Viewer.
	 * 
	 * @return the command task hiding the genome viewer
	 */
	@Action
	public Task hideGenomeViewer() {
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		// Listeners are expected to answer REQUEST_DATA_FOR_HIDE_VIEWER by filling the change map
		// with the split pane, divider location and menu items read next, so the fire must come
		// before the reads.
		helper.getChangeMap().firePropertyChange("REQUEST_DATA_FOR_HIDE_VIEWER", true);
		HashMap argMap = new HashMap();
		argMap.put("previousDividerLocation", helper.getChangeMap().get("previousDividerLocation"));
		argMap.put("minMaxViewer", helper.getChangeMap().get("minMaxViewer"));
		argMap.put("splitPane", helper.getChangeMap().get("splitPane"));
		argMap.put("genomeViewerOriginalMenu", helper.getChangeMap().get("genomeViewerOriginalMenu"));
		argMap.put("showHideMenu", helper.getChangeMap().get("showHideMenu"));
		CommandTask task = cmdMgr.getCommandTask("hideGenomeViewer", argMap);
		// After the command, the change map is cleared and DIVIDER_LOCATION is fired with the
		// context's previousDividerLocation, which must be a non-null Double for the cast and
		// unboxing to succeed.
		task.setPostCommandAction(new PostCommandAction() {
			public boolean execute() {
				CommandContext context = task.getCommandContext();
				helper.getChangeMap().clear();
				helper.getChangeMap().firePropertyChange("DIVIDER_LOCATION", ((Double) context.get("previousDividerLocation")).doubleValue());
				return true;
			}

		});

		return (Task) task;
	}

	/**
	 * Show/Hide Tables.
	 * 
	 * @return the command task hiding the tables
	 */
	@Action
	public Task hideTables() {
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		// Follows hideGenomeViewer's flow, except the request also supplies a panel instead of the
		// original viewer menu and the command is hideMutationTables.
		helper.getChangeMap().firePropertyChange("REQUEST_DATA_FOR_HIDE_TABLE", true);
		HashMap argMap = new HashMap();
		argMap.put("previousDividerLocation", helper.getChangeMap().get("previousDividerLocation"));
		argMap.put("minMaxViewer", helper.getChangeMap().get("minMaxViewer"));
		argMap.put("splitPane", helper.getChangeMap().get("splitPane"));
		argMap.put("showHideMenu", helper.getChangeMap().get("showHideMenu"));
		argMap.put("panel", helper.getChangeMap().get("panel"));
		CommandTask task = cmdMgr.getCommandTask("hideMutationTables", argMap);
		// The post action matches the viewer's: clear the change map, then publish the previous
		// divider location as a double.
		task.setPostCommandAction(new PostCommandAction() {
			public boolean execute() {
				CommandContext context = task.getCommandContext();
				helper.getChangeMap().clear();
				helper.getChangeMap().firePropertyChange("DIVIDER_LOCATION", ((Double) context.get("previousDividerLocation")).doubleValue());
				return true;
			}

		});

		return (Task) task;
	}
}
