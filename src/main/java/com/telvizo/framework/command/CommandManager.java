/*
 * Maps command names to ordered Work lists and turns a name plus starting values into a ready,
 * unstarted CommandTask.
 */
package com.telvizo.framework.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdesktop.application.Application;

/**
 * Knows every command of the program by name. A command is the list of Work beans that runs for
 * it, in order; the map is set in the Spring context.
 */
public class CommandManager {

	private Map<String, List<Work>> commands = new HashMap<String, List<Work>>();

	/**
	 * Builds the task that runs the named command with the given values.
	 *
	 * @param commandName
	 *            the command's name
	 * @param payload
	 *            the values the command starts with; they are copied into the task's context
	 * @return a task, not yet started
	 * @throws IllegalArgumentException
	 *             when no command has that name
	 */
	public CommandTask getCommandTask(String commandName, Map<?, ?> payload) {
		// The list itself is handed to the task, so every task of one command runs the same Work
		// instances.
		List<Work> chain = commands.get(commandName);
		if (chain == null) {
			throw new IllegalArgumentException("No command named " + commandName);
		}
		// A null payload gives an empty context.
		CommandContext context = payload == null ? new CommandContext() : new CommandContext(payload);
		// The task belongs to the running application instance, so this must be called after the
		// application has started.
		CommandTask task = new CommandTask(Application.getInstance(), commandName, chain, context);
		// Giving the task the whole map lets a later setCmdName switch it to another command's
		// chain.
		task.setCommands(commands);
		return task;
	}

	/**
	 * @param commands
	 *            the commands by name, each the Work beans it runs in order
	 */
	public void setCommands(Map<String, List<Work>> commands) {
		this.commands = commands;
	}
}
