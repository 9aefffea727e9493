/*
 * Shows the confirmation and resets the tables on the Swing event thread, whichever thread the
 * command chain calls doJob from, and reports through its return value whether the discard
 * happened. The Runnable hands its result back to doJob through a one-element array, because a
 * local variable captured by an anonymous class must be effectively final. If the user answers No
 * or closes the dialog, nothing is reloaded or cleared and doJob returns false.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.ui.model.IAuditData;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.chain.Context;

/**
 * Discards every change made to the job's tables since they were read (rules applied, calls
 * added or edited, records suppressed or re-categorized), once the user confirms: the tables are
 * read again from the job's files (TriageUtil.reloadModels), the triage actions and the rule sets
 * applied in this session are forgotten, and the discard is written to the job's audit. Reads
 * HELPER (the triage frame's ActionHelper) and PARENT (the owner of the question).
 */
public class DiscardAllChangesWorker extends Work {

	@Override
	public boolean doJob(Context context) {
		final ActionHelper helper = (ActionHelper) context.get("HELPER");
		final Component parent = (Component) context.get("PARENT");
		// Written only by the Runnable, and only after the reload, clearing and audit entry have
		// all run.
		final boolean[] discarded = new boolean[1];
		Runnable discard = new Runnable() {
			@Override
			public void run() {
				// Any answer other than YES, including closing the dialog, returns here and leaves
				// discarded[0] false.
				if (JOptionPane.showConfirmDialog(parent, Messages.getMessage("DISCARD_ALL_CHANGES"),
						Messages.getMessage(152152), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
				// The tables are read again before the recorded actions and rule sets are cleared,
				// so no step finds actions that refer to the reloaded rows.
				TriageUtil.reloadModels(helper.getTableModels(), helper.getCurrentTabHolder().getTable(),
						helper.getCurrentTabHolder().getGenomeDisplay());
				// The helper may not have created these collections yet, so each one is cleared
				// only when it exists.
				if (helper.getTriageTableActionMap() != null) {
					helper.getTriageTableActionMap().clear();
				}
				if (helper.getAppliedRuleSets() != null) {
					helper.getAppliedRuleSets().clear();
				}
				// The frame's list of applied rule set names is refreshed only when the helper
				// belongs to a triage frame, so it then shows no rule sets.
				if (helper.getParent() instanceof SureCallTriageFrame) {
					((SureCallTriageFrame) helper.getParent()).updateWithAppliedRuleSetNames();
				}
				// Only the first table model writes the audit entry. An empty model list makes
				// get(0) throw.
				SureCallTableModel model = helper.getTableModels().get(0);
				if (model instanceof IAuditData) {
					model.addDiscardChangesToAudit(model.getSureCallJobArgs().getJobArguements().getJobFolder());
				}
				discarded[0] = true;
			}
		};
		// On the event thread the discard runs directly, because invokeAndWait refuses to run when
		// called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			discard.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(discard);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and doJob returns whatever the Runnable had set
				// by then.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				// An exception inside the Runnable arrives wrapped. Its cause is rethrown
				// unchecked, so the chain stops.
				throw new IllegalStateException("The changes could not be discarded", e.getCause());
			}
		}
		return discarded[0];
	}
}
