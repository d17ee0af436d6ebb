package org.lanririx.breathe.setup;

import java.util.regex.Pattern;

/**
 * Checks the form of a mail address before an account is created.
 */
public class EmailValidator {

	private static final Pattern MAIL = Pattern.compile(
			"^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public boolean validate(String mail) {
		return mail != null && MAIL.matcher(mail).matches();
	}
}
