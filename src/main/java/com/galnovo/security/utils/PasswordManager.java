/*
 * Generates random passwords and checks password strength through static methods.
 * generateStrongPassword places a fixed number of uppercase letters, digits and special characters
 * into randomly chosen empty slots of a char array, using getNextIndex to find free slots, then
 * fills the remaining slots with lowercase letters. generateSimplePassword delegates to
 * commons-lang with a SecureRandom. isStrongPassword either returns true or throws, naming the
 * first missing requirement. The no-argument variants use the configured minimum lengths.
 */
package com.galnovo.security.utils;

import com.galnovo.security.exceptions.PasswordGenerationException;
import com.galnovo.security.exceptions.PasswordValidationException;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.lang.RandomStringUtils;

public class PasswordManager {

	final private static String ALPHA_CAPS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	final private static String ALPHA = "abcdefghijklmnopqrstuvwxyz";
	final private static String NUM = "0123456789";
	final private static String SPL_CHARS = "!@#$%^&*_=+-/";

	/**
	 * These limits and per-class counts are shared by every call. The three counts together must
	 * not exceed the requested length.
	 */
	private static int minimumStrongPasswordLength = 8;
	private static int minimumSimplePasswordLength = 8;
	private static int noOfUpperCaseLetters = 2;
	private static int noOfDigits = 2;
	private static int noOfSpecialChars = 2;

	public static String generateStrongPassword(int passwordLength) throws PasswordGenerationException {

		if (passwordLength < minimumStrongPasswordLength)
			throw new PasswordGenerationException("Password must be at least " + minimumStrongPasswordLength + " in length.");

		// This check guarantees that getNextIndex always finds a free slot. For example, a length
		// of 8 reserves 6 slots for the three classes and leaves 2 for lowercase.
		if ((noOfUpperCaseLetters + noOfDigits + noOfSpecialChars) > passwordLength)
			throw new PasswordGenerationException("Sum of (CAPS, DIGITS, SPECIAL CHARS) is greater than the password length.");

		Random rnd = new SecureRandom();

		// A zero char marks an unfilled slot. A new array starts all zero, which getNextIndex and
		// the final fill loop rely on.
		char[] pswd = new char[passwordLength];
		int index = 0;
		for (int i = 0; i < noOfUpperCaseLetters; i++) {
			index = getNextIndex(rnd, passwordLength, pswd);
			pswd[index] = ALPHA_CAPS.charAt(rnd.nextInt(ALPHA_CAPS.length()));

		}
		for (int i = 0; i < noOfDigits; i++) {
			index = getNextIndex(rnd, passwordLength, pswd);
			pswd[index] = NUM.charAt(rnd.nextInt(NUM.length()));

		}
		for (int i = 0; i < noOfSpecialChars; i++) {
			index = getNextIndex(rnd, passwordLength, pswd);
			pswd[index] = SPL_CHARS.charAt(rnd.nextInt(SPL_CHARS.length()));

		}
		// Every slot still holding zero after the three class loops gets a lowercase letter.
		for (int i = 0; i < passwordLength; i++) {
			if (pswd[i] == 0) {
				pswd[i] = ALPHA.charAt(rnd.nextInt(ALPHA.length()));
			}
		}
		return String.valueOf(pswd);
	}

	private static int getNextIndex(Random rnd, int length, char[] pswd) {
		int index;
		index = rnd.nextInt(length);
		// Draws again until it lands on a zero slot, so each class character gets its own
		// position.
		while (pswd[index = rnd.nextInt(length)] != 0)
			;

		return index;

	}

	public static boolean isStrongPassword(String password) throws PasswordValidationException {

		if (password.length() < minimumStrongPasswordLength) {
			throw new PasswordValidationException("Password must be at least " + minimumStrongPasswordLength + " in length.");
		}
		
		boolean upper = false, lower = false, number = false;

		// Characters that are neither letters nor digits, such as the special characters, are
		// ignored here and are not required.
		for (char c : password.toCharArray()) {
			if (Character.isUpperCase(c))
				upper = true;
			else if (Character.isLowerCase(c))
				lower = true;
			else if (Character.isDigit(c))
				number = true;
		}

		if (!upper) {
			throw new PasswordValidationException("Password must contain at least one uppercase character.");
		}
		
		if (!lower) {
			throw new PasswordValidationException("Password must contain at least one lowercase character.");
		}
		
		if (!number) {
			throw new PasswordValidationException("Password must contain at least one number.");
		}
		return true;
	}

	public static String generateStrongPassword() throws PasswordGenerationException {
		return generateStrongPassword(minimumStrongPasswordLength);
	}

	public static String generateSimplePassword(int nrOfCharacters) throws PasswordGenerationException {
		if (nrOfCharacters < minimumSimplePasswordLength) {
			throw new PasswordGenerationException("The password length must be at least " + minimumSimplePasswordLength);
		}
		// A start and end of 0 let the library use its default character range. Letters true with
		// numbers false keeps only letters.
		return RandomStringUtils.random(nrOfCharacters, 0, 0, true, false, null, new SecureRandom());
	}

	public static String generateSimplePassword() throws PasswordGenerationException {
		return generateSimplePassword(minimumSimplePasswordLength);
	}

}
