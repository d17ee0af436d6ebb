/*
 * Holds one comment's fields as a list Item; it never reports itself as a section and always has
 * item type 0.
 */
package org.lanririx.breathe.data;

import java.util.Date;

import org.lanririx.breathe.setup.Item;

public class CommentData implements Item {
	public String	name	= "";
	public String	text	= "";
	public Date		date;
	public float	rating;
	public int		bewcnt;
	public Date		editDate;
	public int		usertype;
	public String	version		    = "org.selrador.breathe";
	public String	guid		    = "";
	public String	referenceTippId	= "";
	public String	referenceUserid	= "";
	public String	referenceUsername	= "";
	public int userid;
	public String metadata;
	public int tipid;

	public boolean header = false;
	public int pos;

	/**
	 * True once an edit date has been set.
	 */
	public boolean isEdited() {
		return this.editDate != null;
	}

	@Override
	public boolean isSection() {
		return false;
	}
	
	@Override
	public int getItemType() { return 0; }
}
