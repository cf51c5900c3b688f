/*
 * Checked exception with only a message, naming the first password rule a candidate breaks.
 */
package com.galnovo.security.exceptions;

public class PasswordValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordValidationException(String message) {
		super(message);
	}
}
