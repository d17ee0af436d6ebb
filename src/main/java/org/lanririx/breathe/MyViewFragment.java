/*
 * Contract for fragments that hold a FlippableView and can be restored.
 */
package org.lanririx.breathe;

import org.lanririx.breathe.setup.FlippableView;

public interface MyViewFragment
{
	public FlippableView getMyView();
	
	public void setMyView(FlippableView myView);
	
	public void restore();
}
