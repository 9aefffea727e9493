/*
 * Installs a DocumentFilter on the field's document, so every edit (typing, paste, setText) goes
 * through it. The filter's insertString and remove are routed into replace, which builds the text
 * the edit would leave. replace accepts the edit only if isAcceptable passes that text. A refused
 * edit beeps and leaves the document untouched. With maxDigits 0 only the empty text passes.
 */
package com.telvizo.cgh.ui.components;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that holds digits only, at most a given number of them. Input that would make the
 * text anything else is refused (the field beeps and keeps its text); the empty text is allowed.
 */
public class NumericTextField extends JTextField {

	private static final long serialVersionUID = -1837465420116351780L;

	/** Largest number of digits the field holds. */
	private final int maxDigits;

	/**
	 * @param maxDigits
	 *            the largest number of digits the field accepts
	 */
	public NumericTextField(int maxDigits) {
		super();
		// Set before the filter is installed, because the filter reads it on every edit.
		this.maxDigits = maxDigits;
		((AbstractDocument) getDocument()).setDocumentFilter(new DigitsFilter());
	}

	/**
	 * Shows a number in the field.
	 * 
	 * @param number
	 *            the number
	 */
	public void setNumber(int number) {
		// Goes through the filter. A negative number such as -5 contains '-' and is refused, as is
		// a number with more digits than the limit; the old text then stays.
		setText(String.valueOf(number));
	}

	/**
	 * @return true when the text would be accepted: digits only and not longer than the limit
	 */
	private boolean isAcceptable(String text) {
		if (text.length() > maxDigits) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Character.isDigit also accepts decimal digits of other scripts, not only 0 to 9.
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the text an edit would leave before letting it through.
	 */
	private class DigitsFilter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			// An insertion is checked as replacing zero characters.
			replace(fb, offset, 0, string, attr);
		}

		@Override
		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
			// Deleting is checked too; removing characters from a text of digits always leaves
			// digits, so it only fails when the limit is negative.
			replace(fb, offset, length, "", null);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			String current = fb.getDocument().getText(0, fb.getDocument().getLength());
			String inserted = text == null ? "" : text;
			// Example: text "123", offset 1, length 1, new text "45" gives "1453"; with maxDigits
			// 3 this is refused with a beep.
			String result = current.substring(0, offset) + inserted + current.substring(offset + length);
			if (isAcceptable(result)) {
				// The bypass writes without calling the filter again, so this does not recurse.
				fb.replace(offset, length, inserted, attrs);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
}
