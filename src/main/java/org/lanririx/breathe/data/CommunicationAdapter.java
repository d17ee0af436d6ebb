/*
 * Renders MessageData items as chat rows in a list. Each row is inflated from commentitemmsg, and
 * its views are cached in a MessageHolder stored as the row's tag. A message addressed to the
 * current user shows the author's name and avatar with a right margin of a fifth of the screen
 * width. Any other message shows the current user's name and avatar with that margin on the left.
 * Names of super users are tinted blue. Binding failures are caught, and a bare row is inflated
 * when none exists, so the list always receives a view.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.SectionLayout;

public class CommunicationAdapter extends ArrayAdapter<Item>
{
	public static int MODE_DETAIL = 1;

	private Context context;
	private int mode;
	private DecimalFormat df = new DecimalFormat("#0.0");

	public CommunicationAdapter(Context context, ArrayList<Item> items)
	{
		super(context, 0, items);
		this.context = context;
		mode = 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		try
		{
			Item item = getItem(position);
			// Section rows use a different layout and carry no MessageHolder, so only non-null,
			// non-section views are reused.
			if (convertView == null || convertView instanceof SectionLayout)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.commentitemmsg, null);

				MessageHolder holder = new MessageHolder();

				holder.v = row.findViewById(R.id.linearLayout12354);
				holder.text = (TextView) row.findViewById(R.id.commentText);
				holder.name = (TextView) row.findViewById(R.id.user);
				holder.datum = (TextView) row.findViewById(R.id.datum);
				holder.betreff = (TextView) row.findViewById(R.id.betreff);
				holder.icon = (ImageView) row.findViewById(R.id.icon);

				row.setTag(holder);
			}

			MessageHolder holder = (MessageHolder) row.getTag();
			// Every item reaching this point must be MessageData; any other Item makes the cast
			// throw into the catch below.
			MessageData com = (MessageData) item;

			TextView text = holder.text;
			View layout = holder.v;
			View v = holder.v;
			v.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));
			ImageView icon = holder.icon;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
			TextView name = holder.name;
			TextView datum = holder.datum;
			TextView betreff = holder.betreff;
			// The subject line is filled in further down but stays hidden.
			betreff.setVisibility(View.GONE);

			UserData d;

			text.setText(com.message);

			name.setText(com.recipient);
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			float heightDp = displayMetrics.heightPixels / displayMetrics.density;
			float widthDp = displayMetrics.widthPixels / displayMetrics.density;
			// Incoming messages sit on the left, own messages are indented from the left
			if (com.recipientId.equals(DataModule.getInstance().getUser().getId()))
			{
				name.setText(com.author);
				params.setMargins(0, 15, displayMetrics.widthPixels / 5, 0);
				// The author id is passed to isSuperUser as a string.
				if (DataModule.getInstance().isSuperUser("" + com.authorId))
				{
					name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.blue_LIGHT));
				}
				else
				{
					name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));
				}

				v.setBackgroundColor(context.getResources().getColor(R.color.verylightGray));

				// Looks up the author's user record and loads its avatar at 34 × 34 into the row's
				// icon.
				d = DataModule.getInstance().getUserHelperUser(DataModule.getInstance().getMainActivity(), com.authorId);

				DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, d, 34, 34, holder.icon);
			}
			else
			{
				name.setText(DataModule.getInstance().getUser().getName());
				params.setMargins(displayMetrics.widthPixels / 5, 15, 0, 0);
				v.setBackgroundColor(context.getResources().getColor(R.color.newlightGray));
				if (DataModule.getInstance().isSuperUser("" + DataModule.getInstance().getUser().getId()))
				{
					name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.blue_LIGHT));
				}
				else
				{
					name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));
				}
				d = DataModule.getInstance().getUser();
				DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, d, 34, 34, holder.icon);
			}

			// Message time formatted with Evaluator's shared date format.
			datum.setText(Evaluator.df().format(com.time));

			// Subject text is the localized "betreff" string followed by the message body.
			String strbetreff = Html.fromHtml("<u> " + TU.acc().text(R.string.betreff) + " " + com.body + "</u>").toString();
			betreff.setText(strbetreff);

		}
		catch (Exception e)
		{
		}

		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.commentitemmsg, null);
		}

		return row;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	static class MessageHolder
	{
		public TextView betreff;
		public TextView datum;
		public ImageView icon;
		public TextView name;
		public TextView text;
		public View v;
	}

}
