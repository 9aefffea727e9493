package com.telvizo.framework.component;

import org.apache.commons.chain.Context;

/**
 * A part of the view that can bring itself up to date with the values of a context.
 */
public interface IRefreshComponent {

	/**
	 * Brings the component up to date.
	 *
	 * @param context
	 *            the values to show
	 */
	void refresh(Context context);
}
