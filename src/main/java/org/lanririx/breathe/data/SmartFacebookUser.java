/*
 * Adds the Facebook profile name, which UserUtil fills through the package-private field.
 */
package org.lanririx.breathe.data;

/**
 * A user signed in with Facebook.
 */
public class SmartFacebookUser extends SmartUser {

	String profileName;

	public String getProfileName() {
		return profileName;
	}
}
