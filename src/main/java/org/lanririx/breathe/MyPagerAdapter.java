/*
 * Contract for returning the fragment that belongs to a view id.
 */
package org.lanririx.breathe;

import android.support.v4.app.Fragment;

public interface MyPagerAdapter
{
	public Fragment getItem(int viewID);
}
