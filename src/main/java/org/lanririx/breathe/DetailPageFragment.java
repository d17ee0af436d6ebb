/*
 * Builds the view of one detail page on the first onCreateView, from the section number in the
 * arguments: Detail for 0, Comments for 1 and no view for any other number. A new view runs init,
 * onFinishInflate and activate in that order and is then kept in myView. Later onCreateView calls
 * hand back that same instance after detaching it from its old parent. For pages that got no view,
 * getMyView stays null.
 */
package org.lanririx.breathe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lanririx.breathe.layout.Comments;
import org.lanririx.breathe.layout.Detail;
import org.lanririx.breathe.setup.FlippableView;

/**
 * One page of DetailContainer: 0 the tip (Detail), 1 its comments. The private detail and chat
 * pages (2, 3) have no view and stay empty.
 */
public class DetailPageFragment extends Fragment implements MyViewFragment {
	private FlippableView myView;
	/**
	 * Set directly by newInstance and read back from the arguments in onCreateView, so a fragment
	 * rebuilt through the empty constructor still finds its section.
	 */
	protected int the_id = 0;

	private static final String ARG_SECTION_NUMBER = "section_number";

	public static DetailPageFragment newInstance(final int sectionNumber) {
		final DetailPageFragment fragment = new DetailPageFragment();
		final Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		fragment.the_id = sectionNumber;
		return fragment;
	}

	/**
	 * The framework uses this constructor to rebuild the fragment; the section then comes only
	 * from the arguments.
	 */
	public DetailPageFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		if (this.myView == null) {
			if (this.getArguments() != null)
				this.the_id = this.getArguments().getInt(ARG_SECTION_NUMBER, this.the_id);
			FlippableView vw = null;
			switch (this.the_id) {
				case 0:
					vw = new Detail(this.getActivity());
					break;
				case 1:
					vw = new Comments(this.getActivity());
					break;
				default:
					break;
			}
			// Any section other than 0 or 1 returns a null view and leaves myView null, so each
			// later call takes this branch again and shows nothing.
			if (vw == null)
				return null;
			vw.init();
			vw.onFinishInflate();
			vw.activate();
			this.setMyView(vw);
			this.setHasOptionsMenu(true);
			return (View) vw;
		}
		// The view is built once; it leaves its old parent before it is shown again.
		final ViewGroup parent = (ViewGroup) ((View) this.myView).getParent();
		if (parent != null) {
			parent.removeView((View) this.myView);
		}
		return (View) this.myView;
	}

	@Override
	public FlippableView getMyView() {
		return this.myView;
	}

	@Override
	public void setMyView(final FlippableView myView) {
		this.myView = myView;
	}

	@Override
	public void restore() {
	}
}
