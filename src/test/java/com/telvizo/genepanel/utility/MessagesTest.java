/*
 * Checks how message lookup falls back when the catalog has no text for an ID: it gives the ID,
 * then each argument after a space, and an argument may itself be such a fallback text.
 */
package com.telvizo.genepanel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Texts the catalog does not hold: the ID itself, followed by the pattern's arguments. */
public class MessagesTest {

	@Test
	public void anIdWithoutTextShowsAsTheIdWithItsArguments() {
		assertNull(Messages.getMessagesOrNull("151004"));
		assertEquals("150198", Messages.getMessage(150198));
		assertEquals("151004 LAB\\jdoe", Messages.applyPattern(151004, new String[] { "LAB\\jdoe" }));
		assertEquals("152142 152078", Messages.applyPattern(152142, new Object[] { Messages.getMessage(152078) }));
		assertEquals("151333 SNP report.pdf", Messages.getMessage(151333, new Object[] { "SNP", "report.pdf" }));
	}
}
