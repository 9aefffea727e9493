/*
 * A dialog tied to the triage frame. Its init only prints a trace line, and its loadData always
 * reports success.
 */
package com.telvizo.genepanel.ui.dialog;

import org.apache.commons.chain.Context;

public class ApplyRuleSetDialog extends GPRDialog {

	private static final long serialVersionUID = -7111081880611277235L;

	public ApplyRuleSetDialog() {
		super("TriageFrame");
	}

	public void init() {
		System.out.println("In ApplyRuleSetDialog");
	}

	@Override
	public boolean loadData(Context context) {
		return true;
	}

}
