/*
 * Fragment for one community tab that builds its list view once and reuses it afterwards. The
 * section number given to newInstance picks the view: 0 gives TipNewest, 1 TipBest and 2 TipFavs,
 * while any other number builds no view, so onCreateView returns null. A new view is run through
 * init, onFinishInflate and activate in that order and cached in myView. Later calls to
 * onCreateView detach the cached view and return it again. onPause and onResume save and restore
 * the list state when the view is a BasicListView.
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
import org.lanririx.breathe.layout.TipBest;
import org.lanririx.breathe.layout.TipFavs;
import org.lanririx.breathe.layout.TipNewest;
import org.lanririx.breathe.setup.FlippableView;

public class CommunityPageFragment extends Fragment
        implements
        MyViewFragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private FlippableView myView;
    CheckBox national;
    CheckBox world;
    /**
     * Section number; it stays 0, which selects TipNewest, when neither newInstance nor the
     * arguments set it.
     */
    protected int the_id = 0;


    public static CommunityPageFragment newInstance(int sectionNumber)
    {
        CommunityPageFragment fragment = new CommunityPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);

        fragment.setArguments(args);
        // the_id is set here and read back from the arguments when the view is built, so a
        // fragment recreated through the empty constructor keeps its section.
        fragment.the_id = sectionNumber;

        return fragment;
    }


    /**
     * Android needs a public no-argument constructor to recreate the fragment, and the section
     * then comes from the arguments.
     */
    public CommunityPageFragment()
    {

    }


    public void resume()
    {

    }

    @Override
    public void restore()
    {

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;


        if (myView == null) {
            FlippableView vw = null;
            Bundle args = getArguments();
            if (args != null) {
                // Arguments win, and the current the_id is only the fallback when the key is
                // absent.
                the_id = args.getInt(ARG_SECTION_NUMBER, the_id);
            }

            switch (the_id) {

                case 0:

                    vw = new TipNewest(getActivity());
                    break;

                case 1:
                    vw = new TipBest(getActivity());
                    break;

                case 2:
                    vw = new TipFavs(getActivity());
                    break;
                default:


                    break;

            }

            // Options-menu participation is turned on only when a view was actually built.
            if (vw != null) {
                vw.init();
                vw.onFinishInflate();
                vw.activate();

                setMyView(vw);
                setHasOptionsMenu(true);
                rootView = (View) vw;
            }
        } else {
            // detach the cached view from its previous parent before reusing it
            ViewGroup parent = (ViewGroup) ((View)myView).getParent();
            // Android throws when a view that still has a parent is added elsewhere; a view with
            // no parent needs no removal.
            if (parent !=null){
                parent.removeView((View)myView);
            }

            rootView = (View) myView;
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        Log.d("onHiddenChanged","onHiddenChanged tt");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list state is saved on pause and restored in onResume, so a reused cached view
        // returns to the same list position.
        if ( myView instanceof BasicListView ) {
            ((BasicListView)myView).saveListState();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("ResumingFragment",this + " the id = " + the_id);
        if ( myView instanceof BasicListView ) {
            ((BasicListView)myView).restoreListState();
        }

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
