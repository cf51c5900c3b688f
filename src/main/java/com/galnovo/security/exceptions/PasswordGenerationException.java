/*
 * Checked exception with only a message, thrown when password generation is refused.
 */
package com.galnovo.security.exceptions;

public class PasswordGenerationException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordGenerationException(String message) {
		super(message);
	}
}
