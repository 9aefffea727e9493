/*
 * A Properties subclass that adds no members, serving as a distinct named type.
 */
package com.telvizo.utils;

import java.util.Properties;

/**
 * The parameters of an analysis method, by name.
 */
public class ExtendedProperties extends Properties {

	private static final long serialVersionUID = -1935412219829453466L;
}
