/*
 * Wraps a GaleryView in a fragment. newInstance stores the Bundle as the arguments and keeps the
 * parent view in a field. On the first onCreateView the view is built from these and run through
 * init, onFinishInflate and activate. After that the same instance is returned, detached from its
 * old parent first.
 */
package org.lanririx.breathe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.setup.FlippableView;

/**
 * One page of GaleryContainer: the GaleryView for the data Bundle ("index", "userid", "large").
 * The view is built when the page is first shown; getMyView is null before that.
 */
public class GaleryPageFragment extends Fragment implements MyViewFragment {
	private FlippableView myView;
	/**
	 * Set only by newInstance; the empty constructor leaves it null.
	 */
	private FlippableView parentView;

	public static GaleryPageFragment newInstance(final Bundle data, final FlippableView parentView) {
		final GaleryPageFragment fragment = new GaleryPageFragment();
		fragment.setArguments(data);
		fragment.parentView = parentView;
		return fragment;
	}

	public GaleryPageFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		if (this.myView == null) {
			final GaleryView vw = new GaleryView(this.getActivity(), this.getArguments(), this.parentView);
			vw.init();
			vw.onFinishInflate();
			vw.activate();
			this.setMyView(vw);
			return vw;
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
