/*
 * Shows the comments of the current tip in a ListView, backed by a TipAdapter in detail mode over
 * DataModule's listed comments. activate shows the send bar, records tab 8 as the current tip tab,
 * ensures the adapter exists and refreshes. Tapping a comment switches to fragment 90 and titles
 * it with the comment's user id. asyncCallback refreshes and resets the send bar after a comment
 * is created, or repaints after a CommentAsyncTask.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.lanririx.breathe.CommentAsyncTask;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.CreateCommentAT;
import org.lanririx.breathe.data.CommentData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.TipAdapter;

public class Comments extends BasicListView implements FlippableView {

	ListView list;

	public Comments(Context ctx) {
		super(ctx);
		initLayout();
	}

	public Comments(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initLayout();
	}


	@Override
	public void setTitle() {

		// The title template's "_id_" is replaced by the current tip id. For example, "#_id_" with
		// tip.id "42" becomes "#42". Without a bundle, the whole "#_id_" is removed instead.
		Bundle b = DataModule.getInstance().getCurrentTipBundle();
		String title = TU.acc().text(R.string.tippansicht);

		if (b != null) {
			title = title.replace("_id_", b.getString("tip.id"));
		} else {
			title = title.replace("#_id_", "");
		}

		// Throws ClassCastException unless the view was created with a MainActivity context.
		MainActivity a = (MainActivity)this.getContext();
		a.setMyTitle(title);
	}


	private void initLayout() {

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);

		installListPopupTip();
	}

	@Override
	public void onFinishInflate() {

		doAnim();
		list = (ListView) findViewById(R.id.healthListView);

		// An adapter is built only when none exists or it holds no rows; initList repeats this
		// check, so calling it again does nothing once rows are present.
		if ( (list.getAdapter() == null) || (list.getAdapter().getCount() == 0)) {
			initList();

		}



		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only CommentData rows react to taps; any other Item type is ignored.
				Item item = (Item)list.getItemAtPosition(position);

				if (item instanceof CommentData) {

					CommentData note = (CommentData)item;

					// 90: user info fragment
					DataModule.getInstance().getMainActivity().switchToFragment(90, 0);

					String title = TU.acc().text(R.string.user_title);
					// The "" + prefix turns the user id into a string for the replacement.
					title = title.replace("_id_", "" + note.userid);

					DataModule.getInstance().getMainActivity().setMyTitle(title);

				}
			}
		});


	}

	@Override
	public void doAnim() {
		super.doAnim();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void asyncCallback(AsyncTask task) {

		if (task instanceof CreateCommentAT) {

			// After a comment is sent, the list is refreshed and the send bar is cleared for the
			// next entry.
			onRefresh();
			((BottomBarSendControl)findViewById(R.id.bbarsend)).reset();

		} else if (task instanceof CommentAsyncTask) {

			// Relies on initList having installed a TipAdapter before any CommentAsyncTask reports
			// back.
			TipAdapter ad = (TipAdapter) list.getAdapter();
			ad.notifyDataSetChanged();
		}
	}

	@Override
	public void activate() {

		BottomBarSendControl bb = (BottomBarSendControl)findViewById(R.id.bbarsend);
		bb.setVisibility(View.VISIBLE);

		DataModule.getInstance().setCurrentTipTab(8);

		list = (ListView) findViewById(R.id.healthListView);



		if ( (list.getAdapter() == null) || (list.getAdapter().getCount() == 0)) {
			initList();

		}
		onRefresh();

	}

	public void initList() {

		if ( (list.getAdapter() == null) || (list.getAdapter().getCount() == 0)) {

			TipAdapter ad = new TipAdapter(getContext(),
					DataModule.getInstance().getListedComments(),
					TipAdapter.MODE_DETAIL);

			list.setAdapter(ad);
		}
	}

	/**
	 * Does nothing unless DataModule holds a current tip bundle.
	 */
	@Override
	public void onRefresh() {

		Bundle b = DataModule.getInstance().getCurrentTipBundle();
		if (b == null) {
			return;
		}

		b.getString("tip.userid");
		b.getString("tip.id");

	}
}
