/*
 * The fields are package-private with getters only, so only code in this package, such as
 * UserUtil, can fill them; unset fields stay null.
 */
package org.lanririx.breathe.data;

/**
 * A user signed in through Google or Facebook. The user id is the provider's id.
 */
public class SmartUser {

	String userId;
	String username;
	String firstName;
	String email;

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getEmail() {
		return email;
	}
}
