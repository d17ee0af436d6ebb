/*
 * Builds list rows for user and section items, choosing the layout by Item.isSection(). Section
 * items get the section layout, reusing a recycled SectionLayout when one is passed in, and have
 * long-clicks turned off. Other items get the user row layout. The mode set through the
 * constructor decides two things for those rows: whether a recycled row is reused, and whether a
 * new one is inflated. Only mode 0 inflates and goes on to look up the row's text views.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.R;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.SectionItem;
import org.lanririx.breathe.setup.SectionLayout;

public class UserAdapter extends ArrayAdapter<UserData> {
	/**
	 * getView compares mode against the literal 1, so this value stops recycled non-section rows
	 * from being reused.
	 */
	public static int MODE_DETAIL = 1;
	/**
	 * 0 is the default list mode, and the only mode in which getView inflates a user row.
	 */
	private int mode = 0;
	private DecimalFormat df = new DecimalFormat("#0.0");
	private Context context;

	public UserAdapter(Context context, ArrayList<UserData> tips) {
		super(context, 0, tips);
		this.mode = 0;
	}

	public UserAdapter(Context context, ArrayList<UserData> tips, int mode) {
		super(context, 0, tips);
		this.context = context;
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;

		final Item item = getItem(position);
		// UserData always answers false here, so user entries take the second branch.
		if (item.isSection()) {
			// Only a recycled SectionLayout is reused, so a recycled user row is never shown as a
			// section header.
			if (convertView != null && convertView instanceof SectionLayout) {
				row = (SectionLayout) convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				row = inflater.inflate(R.layout.tipsection, null);
			}

			// The cast relies on every item that reports isSection() true being a SectionItem; any
			// other Item type would throw here.
			final SectionItem si = (SectionItem) item;

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String title = si.getTitle();
				}

			});

			row.setLongClickable(false);
		} else {

			// The reverse instanceof test keeps a recycled SectionLayout out of user rows, so a
			// position that changes item type gets a fresh row.
			if (convertView != null && !(convertView instanceof SectionLayout)) {
				// a recycled row is only reused outside the detail mode
				if (mode != 1) {
					row = convertView;
				}
			} else {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (mode == 0) {
					row = inflater.inflate(R.layout.useritem, null);
				}
			}

			if (mode == 0) {
				// An exception from the cast or the view lookups is caught and logged under the
				// tag SBUserAdapter, so getView still returns the row.
				try {

					UserData td = (UserData) item;

					TextView editnachricht = (TextView) row
							.findViewById(R.id.editnachricht);
					TextView anzeigeName = (TextView) row
							.findViewById(R.id.anzeigeName);
					TextView textViewNachricht = (TextView) row
							.findViewById(R.id.usertext1);

					TextView editnachricht1 = (TextView) row
							.findViewById(R.id.editnachricht);
				} catch (Exception e) {
					Log.e("SBUserAdapter", "error during user adapter");
				}
			}
		}

		return row;
	}

}
