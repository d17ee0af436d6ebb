/*
 * Hosts one page of the trophy screen and builds its FlippableView only once, choosing the view
 * class from the section number it was created with. newInstance stores that number both in the
 * argument bundle and in the_id. onCreateView caches the built view in myView and hands back the
 * same instance on later calls, first detaching it from any previous parent.
 */
package org.lanririx.breathe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.lanririx.breathe.layout.GeneratorList;
import org.lanririx.breathe.layout.Health;
import org.lanririx.breathe.layout.Trophy;
import org.lanririx.breathe.setup.FlippableView;

public class TrophyPageFragment extends Fragment implements MyViewFragment {
	CheckBox			national;
	CheckBox			world;
	private FlippableView		myView;
	protected int		the_id	= 0;			;

	private static final String	ARG_SECTION_NUMBER	= "section_number";

	public static TrophyPageFragment newInstance(final int sectionNumber) {
		final TrophyPageFragment fragment = new TrophyPageFragment();
		final Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		// onCreateView reloads this field from the bundle argument, so an instance recreated
		// through the no-argument constructor keeps its section.
		fragment.the_id = sectionNumber;
		return fragment;
	}

	public TrophyPageFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		FlippableView vw = null;
		View view = null;
		final Bundle args = this.getArguments();
		if (args != null) {
			this.the_id = args.getInt(ARG_SECTION_NUMBER, this.the_id);
		}
		if (this.myView == null)
		{
			// Section 0 builds Health, 1 builds Trophy and 2 builds GeneratorList. Any other
			// number builds nothing, so onCreateView returns null and the fragment has no view.
			switch (this.the_id)
			{
				case 0:
					vw = new Health(this.getActivity());
					break;
				case 1:
					vw = new Trophy(this.getActivity());
					break;
				case 2:
					vw = new GeneratorList(this.getActivity());
					break;
				default:
						break;
			}

			if (vw != null)
			{
				// The view is set up in the order init, onFinishInflate, activate before it is
				// cached. The options menu is enabled only when a view was built.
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
			// An Android View can have only one parent, so the cached view is removed from the
			// container it was last attached to before it is returned for reattachment.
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
