/*
 * Plain data holder with an id, a name and a double perc.
 */
package org.lanririx.breathe;

public class MsNotification
{
	public int id;
	public String name;
	public double perc;
}
