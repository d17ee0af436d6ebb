/*
 * Adds the Google display name, which UserUtil fills through the package-private field.
 */
package org.lanririx.breathe.data;

/**
 * A user signed in with Google.
 */
public class SmartGoogleUser extends SmartUser {

	String displayName;

	public String getDisplayName() {
		return displayName;
	}
}
