/*
 * Holds profile values for a user detail edit as public fields. An unset age is -1, sex defaults
 * to "N" and each notification value defaults to 1.
 */
package org.lanririx.breathe.data;

public class UserDetailDataConfiguration {
	public int age = -1;
	public String sex = "N";
	public String about = "";
	public byte[] profilePictureByteArray;
	public byte[] profileThumbnailByteArray;
	public boolean saveFromBack;
	public String town = "";
	public int notifymsg = 1;
	public int notifytip = 1;
	public int notifycom = 1;
}
