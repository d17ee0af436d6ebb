/*
 * Groups public fields (a flippable view, activity, text input, Bundle, string ids, user and
 * language) with no behavior of its own.
 */
package org.lanririx.breathe.data;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import org.lanririx.breathe.setup.FlippableView;

public class CreateTipConfiguration
{
	public FlippableView	view;
	public Activity	act;
	public EditText	text;
	public String guid;
	public String metadata;
	public String tipid;
	public Bundle data;
	public String textStr;
	public String loggedInUserId;
	public String user;
	public String lang;
}
