/*
 * Plain holder for one notification: its kind, SYSTEM by default or FACEBOOK, the message text, an
 * intent to launch, and optional cigarette or milestone data.
 */
package org.lanririx.breathe;

import android.content.Intent;

import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.MsData;

public class Notification {
	public final static class Type {
		public final static int		SYSTEM	= 0;
		public final static int		FACEBOOK = 1;
	}
	
	public int				type	= Type.SYSTEM;
	public String			msg;
	public Intent			intent;
	public CigData			cigData;
	public MsData			msData;
}
