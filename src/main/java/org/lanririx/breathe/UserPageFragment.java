/*
 * Hosts one user page as a Conversation view, built once and reused after that. onCreateView never
 * reads the argument bundle. The section comes only from the_id as set by newInstance, so an
 * instance made with the plain constructor uses section 0.
 */
package org.lanririx.breathe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.lanririx.breathe.layout.Conversation;
import org.lanririx.breathe.setup.FlippableView;

public class UserPageFragment extends Fragment implements MyViewFragment {
	CheckBox			national;
	CheckBox			world;
	private FlippableView		myView;
	protected int		the_id	= 0;			;

	private static final String	ARG_SECTION_NUMBER	= "section_number";

	public static UserPageFragment newInstance(final int sectionNumber) {
		final UserPageFragment fragment = new UserPageFragment();
		final Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		fragment.the_id = sectionNumber;
		return fragment;
	}

	public UserPageFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		FlippableView vw = null;
		View view = null;
		// Sections 0 and 1 both build a Conversation. Any other number builds no view, and the
		// method returns null.
		if (this.myView == null)
		{
			switch (this.the_id)
			{
				case 0:
					vw = new Conversation(this.getActivity());
					break;
				case 1:
					vw = new Conversation(this.getActivity());
					break;
				default:
					break;
			}

			if (vw != null)
			{
				// init, onFinishInflate and activate run in that order before the view is cached
				// and the options menu is enabled.
				vw.init();
				vw.onFinishInflate();
				vw.activate();
				this.setMyView(vw);
				this.setHasOptionsMenu(true);
				view = (View) vw;
			}
		}
		else
		{
			// The cached view is detached from its old parent first, since a View can be added to
			// only one parent at a time.
			final ViewGroup parent = (ViewGroup) ((View) this.myView).getParent();
			if (parent != null) {
				parent.removeView((View) this.myView);
			}
			view = (View) this.myView;
		}
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("onHiddenChanged", "onHiddenChanged tt");
	}

	public void resume() {
	}

	@Override
	public FlippableView getMyView() {
		return this.myView;
	}

	@Override
	public void setMyView(final FlippableView view) {
		this.myView = view;
	}

	@Override
	public void restore() {
	}
}
