/*
 * Both methods copy provider data into a new user object through the package-private fields and
 * return it; neither contacts a server. In both, the username is a copy of the email.
 */
package org.lanririx.breathe.data;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;

/**
 * Builds the Smart users from what Google and Facebook return. The user name is the mail address.
 */
public class UserUtil {

	public static SmartGoogleUser populateGoogleUser(GoogleSignInAccount account) {
		SmartGoogleUser user = new SmartGoogleUser();
		user.userId = account.getId();
		user.email = account.getEmail();
		user.username = account.getEmail();
		user.firstName = account.getGivenName();
		user.displayName = account.getDisplayName();
		return user;
	}

	/**
	 * Reads the fields of the Graph "me" request (id, first_name, email). The profile name comes
	 * from the current Facebook profile, when it is already loaded.
	 */
	public static SmartFacebookUser populateFacebookUser(JSONObject me, AccessToken token) {
		SmartFacebookUser user = new SmartFacebookUser();
		// The Graph id wins; the token's user id is used only when "id" is missing.
		user.userId = me.optString("id", token.getUserId());
		// Without a fallback, optString returns an empty string for a missing field, so email and
		// username can be empty but not null.
		user.email = me.optString("email");
		user.username = user.email;
		user.firstName = me.optString("first_name");
		Profile profile = Profile.getCurrentProfile();
		// If no profile is loaded, the profile name stays null.
		if (profile != null)
			user.profileName = profile.getName();
		return user;
	}
}
