/*
 * Hosts one message page for a pager: section 0 builds an Inbox view and section 1 an Outbox view.
 * newInstance puts the section both into the arguments and into the_id. onCreateView builds the
 * view only once, initialises it in the order init, onFinishInflate, activate, and caches it in
 * myView. Later calls return that same cached view. onResume refreshes the title of the main
 * activity's current view.
 */
package org.lanririx.breathe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.Inbox;
import org.lanririx.breathe.layout.Outbox;
import org.lanririx.breathe.setup.FlippableView;

public class MessagePageFragment extends Fragment implements MyViewFragment
{
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	private FlippableView myView;
	CheckBox national;
	CheckBox world;
	/**
	 * Defaults to 0, so a fragment without arguments shows the Inbox.
	 */
	protected int the_id = 0;
	
	public MessagePageFragment()
	{
	}
	
	public static MessagePageFragment newInstance(int sectionNumber)
	{
		MessagePageFragment fragment = new MessagePageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		// the_id is set here and is read back from the arguments when the view is created, so a
		// fragment recreated through the empty constructor keeps its section.
		fragment.the_id = sectionNumber;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FlippableView vw = null;
		if (myView == null)
		{
			if (getArguments() != null)
			{
				// The argument wins over the field; the field is only the fallback when the key is
				// absent.
				the_id = getArguments().getInt(ARG_SECTION_NUMBER, the_id);
			}
			switch (the_id)
			{
				case 0:
					vw = new Inbox(getActivity());
					break;
				case 1:
					vw = new Outbox(getActivity());
					break;
				// Any other section number builds no view, and onCreateView then returns null.
				default:
					break;
			}
			
			if (vw != null)
			{
				// The calls run in this order before the view is cached and returned.
				vw.init();
				vw.onFinishInflate();
				vw.activate();
				setMyView(vw);
				setHasOptionsMenu(true);
				return (View) vw;
			}
			
		} else
		{
			// Reuse the existing view, detaching it from its previous parent first
			ViewGroup parent = (ViewGroup) ((View) myView).getParent();
			if (parent != null)
			{
				// A view that still has a parent cannot be added to a new container, so the cached
				// view is detached before it is returned again.
				parent.removeView((View) myView);
			}
			return (View) myView;
		}
		
		return null;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("ResumingFragment", this + " the id = " + the_id);
		// Guarded because the main activity may not have a current view yet.
		if (DataModule.getInstance().getMainActivity().getCurrentView() != null)
		{
			DataModule.getInstance().getMainActivity().getCurrentView().setTitle();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	public FlippableView getMyView()
	{
		return myView;
	}
	
	public void setMyView(FlippableView myView)
	{
		this.myView = myView;
	}
	
	/**
	 * Nothing to restore; the cached view keeps its own state.
	 */
	@Override
	public void restore()
	{
	}
}
