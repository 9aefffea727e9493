package com.telvizo.framework.component;

/**
 * A part of the program that the start sets up, in the order the Spring context lists them.
 */
public interface IComponent {

	/**
	 * Sets the component up.
	 */
	void init();
}
