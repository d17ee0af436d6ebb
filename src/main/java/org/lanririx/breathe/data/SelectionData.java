/*
 * A plain row holder. The constructors set the label and icon, and optionally the drawer type or a
 * text colour. isSection is always false, and getItemType returns the separate itemType, not type.
 */
package org.lanririx.breathe.data;

import org.lanririx.breathe.setup.Item;

/**
 * A row of a choice list (drawer, pop-up menus, option dialogs). The label is called distance. The
 * icon is a drawable id, -1 for none. type selects the drawer row layout: 0 entry, 1 header,
 * 2 caption, 3 separator; 4 shows the picture of user id. color -1 keeps the adapter's text color.
 */
public class SelectionData implements Item {

	/**
	 * Public so adapters can read it directly; -1 means no colour was set.
	 */
	public int color = -1;
	private String distance;
	private int icon = -1;
	private int type = 0;
	/**
	 * Kept apart from type; it is set only through setItemType and returned by getItemType.
	 */
	private int itemType = 0;
	/**
	 * The constructors never set it, so it stays 0 until setId is called.
	 */
	private int id = 0;
	private boolean selected = false;

	public SelectionData() {
	}

	public SelectionData(String distance, int icon) {
		this.distance = distance;
		this.icon = icon;
	}

	public SelectionData(String distance, int icon, int type) {
		this(distance, icon);
		this.type = type;
	}

	public SelectionData(int color, String distance, int icon) {
		this(distance, icon);
		this.color = color;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public int getItemType() {
		return itemType;
	}
}
