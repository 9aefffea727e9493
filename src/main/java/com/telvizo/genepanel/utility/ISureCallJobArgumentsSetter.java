package com.telvizo.genepanel.utility;

import com.telvizo.mutation.application.SureCallJobArguements;

/**
 * Implemented by the parts that need the arguments of the job that is open (tables, genome
 * views, input file generators); they are handed the arguments before they are used.
 */
public interface ISureCallJobArgumentsSetter {

	/**
	 * @param sureCallJobArguments the arguments of the job
	 */
	void setSureCallJobArguments(SureCallJobArguements sureCallJobArguments);
}
