/*
 * Gives each command run its own map of named values, built on commons-chain's ContextBase, either
 * empty or seeded from the caller's map.
 */
package com.telvizo.framework.command;

import java.util.Map;

import org.apache.commons.chain.impl.ContextBase;

/**
 * The context a command's chain runs with: a map of named values that the caller fills before
 * the run and every step reads and extends.
 */
public class CommandContext extends ContextBase {

	/**
	 * ContextBase is a HashMap and so serializable; the subclass fixes its serial version.
	 */
	private static final long serialVersionUID = 4426185723581227563L;

	/**
	 * An empty context.
	 */
	public CommandContext() {
		super();
	}

	/**
	 * A context holding the given entries.
	 *
	 * @param payload
	 *            the caller's values; its keys must not be null
	 */
	public CommandContext(Map<?, ?> payload) {
		super(payload);
	}
}
