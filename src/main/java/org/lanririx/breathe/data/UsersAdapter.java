/*
 * Builds one list row per user with the view-holder pattern. A new row inflates the user layout
 * once, caches its child views in a UserHolder and stores that holder as the row's tag. Recycled
 * rows reuse the holder. Each call then fills in the name and about text. It asks DataModule to
 * load the user's bitmap into the icon, styles three frame views, and sets the icon's border to
 * show whether the user's id appears in DataModule's online map. Clicking the icon switches the
 * main activity's fragment.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.R;
import com.makeramen.roundedimageview.RoundedImageView;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.Item;

public class UsersAdapter extends ArrayAdapter<Item> {
	public static int MODE_DETAIL = 1;
	private int mode = 0;
	private DecimalFormat df = new DecimalFormat("#0.0");
	private Context context;

	public UsersAdapter(Context context, ArrayList<Item> tips) {
		super(context, 0, tips);
		this.mode = 0;
	}

	public UsersAdapter(Context context, ArrayList<Item> tips, int mode) {
		super(context, 0, tips);
		this.context = context;
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any recycled view passed in must be a row this adapter created, because its tag is cast
		// to UserHolder further down.
		View row = convertView;

		Item item = getItem(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Every mode inflates the user row layout, which carries the views looked up below.
			row = inflater.inflate(R.layout.useritem, null);

			// The holder spares later calls the findViewById lookups; setTag links it to this row.
			UserHolder uHolder = new UserHolder();
			uHolder.step25 = row.findViewById(R.id.step25);
			uHolder.step26 = row.findViewById(R.id.step26);
			uHolder.step27 = row.findViewById(R.id.step27);
			uHolder.icon = (ImageView) row.findViewById(R.id.detailicon);
			uHolder.name = (TextView) row.findViewById(R.id.anzeigeName); // name
			uHolder.about = (TextView) row.findViewById(R.id.labelAccount2); // about

			row.setTag(uHolder);
		}

		final UserHolder holder = (UserHolder) row.getTag();
		// Every item must be a UserData; a section item in the list would throw ClassCastException
		// here.
		final UserData user = (UserData) item;

		final View step25 = holder.step25;
		final View step26 = holder.step26;
		final View step27 = holder.step27;
		final ImageView icon = holder.icon;
		final TextView nameView = holder.name;
		TextView aboutView = holder.about;

		nameView.setText(user.getName());
		String string = user.getAboutText();
		aboutView.setText(string);

		// image is never set to true in this method, so all three step views end up GONE for every
		// row.
		boolean image = false;

		// DataModule loads the user's bitmap into the icon at 130 by 130, using the main activity
		// and its current view.
		DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(),
				DataModule.getInstance().getMainActivity().getCurrentView(), user, 130, 130, icon);

		// Each frame view gets a fresh border drawable from ColorUtils with the argument 2.
		step27.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(getContext(), 2));
		step25.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(getContext(), 2));
		step26.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(getContext(), 2));

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The main activity switches fragments with the arguments 90 and 0, whichever
				// user's icon was clicked.
				DataModule.getInstance().getMainActivity().switchToFragment(90, 0);
			}

		});

		// set the border, green for users that are online
		if(icon instanceof RoundedImageView) {
			RoundedImageView image2 = (RoundedImageView)icon;
			
			// Both branches set the corner radius, border width and border color, so a recycled
			// row never keeps the border of the user it showed before. Online users get a width of
			// 8 in the online green; all others get 4 in light gray.
			if (DataModule.getInstance().getUsersOnlineMap().containsKey(user.getId())) {
				image2.setCornerRadius(10.0F);
				image2.setBorderWidth(8.0F);
				image2.setBorderColor(getContext().getResources().getColor(R.color.onlinegreen));
			} else {
				image2.setCornerRadius(10.0F);
				image2.setBorderWidth(4.0F);
				image2.setBorderColor(getContext().getResources().getColor(R.color.lightGray));
			}
		}

		step27.setVisibility((image) ? View.VISIBLE : View.GONE);
		step25.setVisibility((image) ? View.VISIBLE : View.GONE);
		step26.setVisibility((image) ? View.VISIBLE : View.GONE);

		return row;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter; it only caches the six child views of
	 * one row.
	 */
	static class UserHolder {
		public View step25;
		public View step26;
		public View step27;
		public ImageView icon;
		public TextView name;
		public TextView about;
	}
}
