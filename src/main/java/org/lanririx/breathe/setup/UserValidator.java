/*
 * Accepts a name only when it is non-null, non-empty and made wholly of ASCII letters, digits and
 * underscores.
 */
package org.lanririx.breathe.setup;

import java.util.regex.Pattern;

/**
 * Checks a new user name: letters, numbers and underscores only (the text of regexuserfail).
 */
public class UserValidator {

	private static final Pattern USER = Pattern.compile("^[A-Za-z0-9_]+$");

	public boolean validate(String user) {
		return user != null && USER.matcher(user).matches();
	}
}
