/*
 * Shows one users list page, chosen by a section number, and builds that page view only once,
 * handing the same view back whenever the fragment's view is created again. newInstance puts the
 * container and section number into fields and the section number into the argument bundle.
 * onCreateView reads the number back from the arguments and maps 0 to 5 to a page class. It then
 * runs the page's init, onFinishInflate and activate steps in that order and caches the page
 * through setMyView. onPause and onResume save and restore list state, and the background task
 * state on resume, when the cached view is a BasicListView.
 */
package org.lanririx.breathe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.NewUsers;
import org.lanririx.breathe.layout.UsersContainer;
import org.lanririx.breathe.layout.UsersFriendlist;
import org.lanririx.breathe.layout.UsersIgnoreList;
import org.lanririx.breathe.layout.UsersOnline;
import org.lanririx.breathe.layout.UsersTopComments;
import org.lanririx.breathe.layout.UsersTopTips;
import org.lanririx.breathe.setup.FlippableView;

public class UsersPageFragment extends Fragment implements MyViewFragment {

	// The fragment argument representing the section number for a
	// fragment.
	private static final String ARG_SECTION_NUMBER = "section_number";
	CheckBox national, world;
	UsersContainer userContainer;
	protected int the_id = 0;
	private FlippableView myView;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static UsersPageFragment newInstance(UsersContainer usersContainer,
			int sectionNumber) {
		UsersPageFragment fragment = new UsersPageFragment();
		// userContainer is only set here. A fragment made with the no-argument constructor keeps
		// userContainer null, and reads the_id back from the arguments.
		fragment.userContainer = usersContainer;
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		fragment.the_id = sectionNumber;
		return fragment;
	}

	public UsersPageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The page is built only on the first call; every later call takes the else branch and
		// reuses the cached view.
		if (myView == null) {

			FlippableView vw = null;
			Bundle args = getArguments();
			if (args != null) {
				// The stored argument takes priority; the field's current value is used only as
				// the fallback when the key is missing.
				the_id = args.getInt(ARG_SECTION_NUMBER, the_id);
			}
			// Pages 0 and 1 get the user container, which is null if the fragment was not made
			// through newInstance; a number outside 0 to 5 leaves vw null, so the method returns
			// null and no view is shown.
			switch (the_id) {
			case 0:
				vw = new UsersOnline(getActivity(), userContainer);
				break;

			case 1:
				vw = new NewUsers(getActivity(), userContainer);
				break;

			case 2:
				vw = new UsersTopTips(getActivity());
				break;

			case 3:
				vw = new UsersTopComments(getActivity());
				break;

			case 4:
				vw = new UsersFriendlist(getActivity());
				break;

			case 5:
				vw = new UsersIgnoreList(getActivity());
				break;

			}
			if (vw != null) {
				vw.init();
				vw.onFinishInflate();
				vw.activate();
				this.setMyView(vw);
				setHasOptionsMenu(true);
				return (View) (myView);

			}

			return null;
		} else {
			// The cached view is detached from its old parent before being returned, because
			// adding a view that still has a parent throws IllegalStateException.
			ViewGroup parent = (ViewGroup) ((View) myView).getParent();
			if (parent != null) {
				parent.removeView((View) myView);
			}
			return (View) (myView);

		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("onHiddenChanged", "onHiddenChanged tt");
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only list pages keep a scroll state, so other page views skip saving.
		if (myView instanceof BasicListView) {
			((BasicListView) myView).saveListState();
		}
	}

	public void resume() {

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ResumingFragment", this + " the id = " + the_id);

		if (myView instanceof BasicListView) {
			((BasicListView) myView).restoreListState();
			((BasicListView) myView).restoreAsyncTaskState();
		}
	}

	@Override
	public void restore() {

	}

	@Override
	public FlippableView getMyView() {
		return myView;
	}

	@Override
	public void setMyView(FlippableView myView) {
		this.myView = myView;

	}
}
