/*
 * Unit tests of the static PasswordManager helpers. Generated strong passwords have fixed counts
 * of each character class, and simple ones contain letters only. Lengths under eight are refused,
 * with a different message for each generator. isStrongPassword reports the first rule broken by
 * throwing.
 */
package com.galnovo.security.utils;

import static org.junit.Assert.*;

import com.galnovo.security.exceptions.PasswordGenerationException;
import com.galnovo.security.exceptions.PasswordValidationException;

import org.junit.Test;

/** The password utilities. */
public class PasswordManagerTest {

	/**
	 * Removes whatever the regex matches and counts what is left, so a negated class such as
	 * [^0-9] counts the characters inside it. Example: Ab1!cd with [^0-9] leaves 1, count 1.
	 */
	private static int count(String password, String regex) {
		return password.replaceAll(regex, "").length();
	}

	@Test
	public void strongPasswordHoldsTwoCapsTwoDigitsTwoSpecialsAndLowercaseElsewhere() throws Exception {
		String password = PasswordManager.generateStrongPassword(12);
		assertEquals(12, password.length());
		assertEquals(2, count(password, "[^A-Z]"));
		assertEquals(2, count(password, "[^0-9]"));
		// The dash is last in the class, so it is a literal character and not a range.
		assertEquals(2, count(password, "[^!@#$%^&*_=+/-]"));
		assertEquals(6, count(password, "[^a-z]"));
		assertTrue(PasswordManager.isStrongPassword(password));
		assertEquals(8, PasswordManager.generateStrongPassword().length());
	}

	@Test
	public void simplePasswordIsLettersOnly() throws Exception {
		assertTrue(PasswordManager.generateSimplePassword(20).matches("[A-Za-z]{20}"));
		assertTrue(PasswordManager.generateSimplePassword().matches("[A-Za-z]{8}"));
	}

	@Test
	public void lengthsUnderEightAreRefused() {
		try {
			PasswordManager.generateStrongPassword(7);
			fail();
		} catch (PasswordGenerationException expected) {
			assertEquals("Password must be at least 8 in length.", expected.getMessage());
		}
		try {
			PasswordManager.generateSimplePassword(7);
			fail();
		} catch (PasswordGenerationException expected) {
			assertEquals("The password length must be at least 8", expected.getMessage());
		}
	}

	/**
	 * Null when the password passes, otherwise the message of the first rule it breaks.
	 */
	private static String refusal(String password) {
		try {
			PasswordManager.isStrongPassword(password);
			return null;
		} catch (PasswordValidationException e) {
			return e.getMessage();
		}
	}

	@Test
	public void isStrongPasswordNamesTheFirstRuleBroken() {
		// abcdefG1 passes with eight characters, one upper, one lower and one digit, so no special
		// character is required.
		assertNull(refusal("abcdefG1"));
		assertEquals("Password must be at least 8 in length.", refusal("abcdG1"));
		assertEquals("Password must contain at least one uppercase character.", refusal("abcdefg1"));
		assertEquals("Password must contain at least one lowercase character.", refusal("ABCDEFG1"));
		assertEquals("Password must contain at least one number.", refusal("abcdefGH"));
	}
}
