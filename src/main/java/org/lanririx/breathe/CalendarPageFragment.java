package org.lanririx.breathe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.lanririx.breathe.layout.CalendarFlippableView;
import org.lanririx.breathe.setup.FlippableView;

/**
 * Builds its page view once and returns the same instance on later onCreateView calls.
 */
public class CalendarPageFragment extends Fragment implements MyViewFragment {

    /**
     * The argument key for the page number this fragment represents.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private FlippableView myView = null;
    protected int the_id = 0;

    CheckBox national;

    CheckBox world;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static CalendarPageFragment newInstance(int sectionNumber) {
        CalendarPageFragment fragment = new CalendarPageFragment();
        Bundle    args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        // the_id is set here and read back from the arguments when the view is built, so a
        // fragment recreated through the empty constructor keeps its section.
        fragment.the_id = sectionNumber;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        if (myView == null) {
            FlippableView vw = null;
            Bundle args = getArguments();
            if (args != null) {
                the_id = args.getInt(ARG_SECTION_NUMBER, the_id);
            }

            // Only section 0 builds a view; any other id returns null, so the fragment has no
            // view.
            switch (the_id) {
                case 0:
                    vw = new CalendarFlippableView(getActivity());
                    break;

                default:
                    break;
            }
            if (vw != null) {
                // Same order as first creation in AvatarPageAdapter: init, onFinishInflate,
                // activate.
                vw.init();
                vw.onFinishInflate();
                vw.activate();
                setMyView(vw);
                setHasOptionsMenu(true);
                v = (View) vw;
            }
        }

        else {
            // reuse the existing view, detaching it from its old parent first
            ViewGroup parent = (ViewGroup) ((View)myView).getParent();

            // A view can have only one parent. Returning it while still attached would make adding
            // it to the new container throw IllegalStateException.
            if (parent != null) {
                parent.removeView((View) myView);
            }

            v = (View) myView;
        }

        return v;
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

    public void resume() {}

    /**
     * Reloads the calendar view when the fragment resumes.
     */
     @Override
    public void onResume() {
		
         super.onResume();

        // Reloads on every resume, so changes made elsewhere show when the page returns.
        if (myView != null) {
            FlippableView vw = myView;

            if (vw instanceof CalendarFlippableView) {
                ((CalendarFlippableView) vw).reload();
            }
        } 
     }

    @Override
    public FlippableView getMyView() {
        return myView;
    }

    @Override
    public void setMyView(FlippableView vw) {
        myView = vw;
    }

    @Override
    public void restore() {
    }

}
