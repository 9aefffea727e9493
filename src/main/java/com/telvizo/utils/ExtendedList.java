/*
 * An ArrayList subclass that adds no members, serving as a distinct named list type.
 */
package com.telvizo.utils;

import java.util.ArrayList;

/**
 * The list type that job data keeps file lists in.
 */
public class ExtendedList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 6410254826359372807L;
}
