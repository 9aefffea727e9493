package com.telvizo.framework.command;

/**
 * What a caller wants done once a {@link CommandTask} has run its chain. It runs on the event
 * dispatch thread, after the chain, whether the chain went to its end or stopped early; it reads
 * the outcome from the task's {@link CommandContext}.
 */
public interface PostCommandAction {

	/**
	 * Runs after the command.
	 *
	 * @return true when the action has done its work
	 */
	boolean execute();
}
