/*
 * Hosts one FlippableView screen in a fragment, choosing which screen to build from the integer
 * the_id. The static factories put the id in the argument bundle and set the_id, plus any extra
 * state the chosen view needs, directly on the new instance. onAttach reports the bundle's section
 * number to MainActivity. onCreateView builds, initialises and activates the view once, then hands
 * the same view back on later calls. The shared field myView is then read by onStop,
 * onConfigurationChanged and restore, which check its type to save data, react to configuration
 * changes, or refresh status bars and lists.
 */
package org.lanririx.breathe;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.util.Log;
import android.widget.CheckBox;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.TreeMap;
import java.util.Vector;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.AddUserDetails;
import org.lanririx.breathe.layout.Archive;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CalendarContainer;
import org.lanririx.breathe.layout.CalendarDetailView;
import org.lanririx.breathe.layout.CalendarFlippableView;
import org.lanririx.breathe.layout.ChallengeDetailBasePage;
import org.lanririx.breathe.layout.Challenges;
import org.lanririx.breathe.layout.CommunityContainer;
import org.lanririx.breathe.layout.Consume;
import org.lanririx.breathe.layout.Conversation;
import org.lanririx.breathe.layout.DetailContainer;
import org.lanririx.breathe.layout.GaleryContainer;
import org.lanririx.breathe.layout.GeneratorList;
import org.lanririx.breathe.layout.MessageContainer;
import org.lanririx.breathe.layout.NewChallengeDetail;
import org.lanririx.breathe.layout.NewDetail;
import org.lanririx.breathe.layout.NewGeneratorList;
import org.lanririx.breathe.layout.NewProfile;
import org.lanririx.breathe.layout.NewTrophys;
import org.lanririx.breathe.layout.Smokypedia;
import org.lanririx.breathe.layout.Splash;
import org.lanririx.breathe.layout.Summary;
import org.lanririx.breathe.layout.TrophyContainer;
import org.lanririx.breathe.layout.TrophyGenerator;
import org.lanririx.breathe.layout.UserContainer;
import org.lanririx.breathe.layout.UsersContainer;
import org.lanririx.breathe.layout.VeryNewComContainer;
import org.lanririx.breathe.layout.WriteMessage;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;

public class GatewayFragment extends Fragment  implements MyViewFragment {


	
	/**
	 * Selects the case in onCreateView; only the factories set it, and the default 0 builds the
	 * Splash view.
	 */
	protected int the_id = 0;

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_INITIAL_PAGE = "initial_page";

	private static TreeMap<Integer,FlippableView> items = new TreeMap<Integer, FlippableView>();
	private Vector<MsNotification> msnotifications;
	/**
	 * The view built for this fragment: null until the first onCreateView, then reused while its
	 * context is the current activity.
	 */
	private FlippableView myView = null;
	/**
	 * The view that opened this fragment; only WriteMessage and NewDetail receive it, as their
	 * previous view.
	 */
	private FlippableView prevView;
	private CalendarFlippableView calendarFlippableView;
	private CalendarDay day;
	/**
	 * Page handed to the container views; -1 is the value every factory except newInstance and
	 * newGaleryInstance uses.
	 */
	private int initialPage = -1; 
	CheckBox world;
	CheckBox national;
	
	
	/**
	 * A retained instance outlives activity recreation, so fields set by the factories survive;
	 * onCreateView then rebuilds myView because its context is the old activity.
	 */
	public GatewayFragment() {
		// Empty constructor required for fragment subclasses
		setRetainInstance(true);

	}
	
	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static GatewayFragment newInstance(int sectionNumber, int initialPage) {
		// The section number goes to two places: the arguments, read by onAttach, and the_id, read
		// by onCreateView.
		GatewayFragment fragment = new GatewayFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putInt(ARG_INITIAL_PAGE, initialPage);
		fragment.setArguments(args);
		fragment.initialPage = initialPage;
		fragment.the_id = sectionNumber;
		return fragment;
	}
	
	/**
	 * The caller's bundle is changed in place and becomes the arguments, so the opener can pass
	 * extra values to WriteMessage through it.
	 */
	public static GatewayFragment newMessageInstance(Bundle args,FlippableView fv) {
		GatewayFragment fragment = new GatewayFragment();
		args.putInt(ARG_SECTION_NUMBER, 112);
		args.putInt(ARG_INITIAL_PAGE,-1);
		fragment.setArguments(args);
		fragment.prevView = fv;
		fragment.initialPage = -1;
		fragment.the_id = 112;
		return fragment;
	}

	public static GatewayFragment newGaleryInstance(Bundle args) {
		GatewayFragment fragment = new GatewayFragment();
		args.putInt(ARG_SECTION_NUMBER, 333);
		// Bundle.getInt returns 0 when "initialpage" is absent, so a bundle without it opens the
		// gallery at page 0.
		args.putInt(ARG_INITIAL_PAGE,args.getInt("initialpage"));
		fragment.setArguments(args);
		fragment.initialPage = args.getInt("initialpage");;
		fragment.the_id = 333;
		return fragment;
	}

	/**
	 * Builds a Conversation for id 151; this view gets no previous view.
	 */
	public static GatewayFragment newConversationInstance(Bundle args) {
		GatewayFragment fragment = new GatewayFragment();
		args.putInt(ARG_SECTION_NUMBER, 151);
		args.putInt(ARG_INITIAL_PAGE,-1);
		fragment.setArguments(args);
		fragment.initialPage = -1;;
		fragment.the_id = 151;
		return fragment;
	}

	
	
	/**
	 * Builds NewDetail for id 171, passing fv as its previous view.
	 */
	public static GatewayFragment newDetailInstance(Bundle args,FlippableView fv) {
		GatewayFragment fragment = new GatewayFragment();
		args.putInt(ARG_SECTION_NUMBER, 171);
		args.putInt(ARG_INITIAL_PAGE,-1);
		fragment.setArguments(args);
		fragment.prevView = fv;
		fragment.initialPage = -1;
		fragment.the_id = 171;
		return fragment;
	}
	
	/**
	 * Declared to return Fragment, so callers get no GatewayFragment methods without a cast.
	 */
	public static Fragment newChallengeDetailInstance(Bundle args,FlippableView fv) {
		GatewayFragment fragment = new GatewayFragment();
		args.putInt(ARG_SECTION_NUMBER, 346);
		args.putInt(ARG_INITIAL_PAGE,-1);
		fragment.setArguments(args);
		fragment.prevView = fv;
		fragment.initialPage = -1;
		fragment.the_id = 346;
		return fragment;
	}

	public static GatewayFragment newProfileInstance(Bundle args) {
		GatewayFragment fragment = new GatewayFragment();
		args.putInt(ARG_SECTION_NUMBER, 121);
		args.putInt(ARG_INITIAL_PAGE,-1);
		fragment.setArguments(args);
		fragment.initialPage = -1;
		fragment.the_id = 121;
		return fragment;
	}

	/**
	 * The arguments carry section number 121, so onAttach reports 121, while the_id 621 makes
	 * onCreateView build NewTrophys from datas.
	 */
	public static Fragment newNewTrophsInstance(Vector<MsNotification> datas, Bundle args) {
		GatewayFragment fragment = new GatewayFragment();
		args.putInt(ARG_SECTION_NUMBER, 121);
		args.putInt(ARG_INITIAL_PAGE,-1);
		fragment.setArguments(args);
		fragment.initialPage = -1;
		fragment.the_id = 621;
		fragment.msnotifications = datas;
		return fragment;
	}
	
	/**
	 * day and cfv are handed to the CalendarDetailView that onCreateView builds for id 191.
	 */
	public static GatewayFragment newCalendarEntryInstance(Bundle args, CalendarDay day, CalendarFlippableView cfv) {
		GatewayFragment fragment = new GatewayFragment();
		args.putInt(ARG_SECTION_NUMBER, 191);
		args.putInt(ARG_INITIAL_PAGE,-1);
		fragment.setArguments(args);
		fragment.initialPage = -1;
		fragment.day = day;
		fragment.calendarFlippableView = cfv;
		fragment.the_id = 191;
		return fragment;
	}

		/**
		 * The view is built once per instance and activity. Later calls for the same activity
		 * return the same view after detaching it from its old parent, since a View can have only
		 * one parent.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, final ViewGroup container,
				Bundle savedInstanceState) {
			FlippableView vw = null;
			View view = null;

			// Rebuild when there is no view yet or it belongs to an earlier activity; for example,
			// after a rotation the retained instance still holds a view whose context is the old
			// activity, so a new one is made.
			if (myView == null || ((View) myView).getContext() != getActivity()) {
				switch (the_id) {
				// Only the splash case hides the action bar and goes fullscreen; every other case
				// clears the fullscreen flag, so leaving the splash restores the normal window.
				case 0:
					((AppCompatActivity)getActivity()).getSupportActionBar().hide();
					getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new Splash(getActivity());
					break;
				case 1:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new AddUserDetails(getActivity());
					break;
				case 4:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new GeneratorList(getActivity());
					break;
				case 11:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new Summary(getActivity());
					break;
				case 30:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new CalendarContainer(getActivity(),this, initialPage);
					break;
				case 40:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new VeryNewComContainer(getActivity(),this, initialPage);
					break;
				case 50:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new DetailContainer(getActivity(),this, initialPage);
					break;
				case 60:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new MessageContainer(getActivity(),this, initialPage);
					break;
				case 70:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new TrophyGenerator(getActivity());
					break;
				case 80:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new TrophyContainer(getActivity(),this, initialPage);
					break;
				case 90:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new UserContainer(getActivity(),this, initialPage);
					break;
				case 100:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new UsersContainer(getActivity(),this, initialPage);
					break;
				case 112:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new WriteMessage(getActivity(),this, prevView);
					break;
				case 121:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new NewProfile(getActivity(),this);
					break;
				case 151:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new Conversation(getActivity(),this);
					break;
				case 171:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new NewDetail(getActivity(),this, prevView);
					break;
				case 181:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new CalendarFlippableView(getActivity(),this);
					break;
				case 191:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new CalendarDetailView(getActivity(),this,day, calendarFlippableView);
					break;
				case 222:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new NewGeneratorList(getActivity());
					break;
				case 327:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new Challenges(getActivity(),this);
					break;
				case 333:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new GaleryContainer(getActivity(),this, initialPage);
					break;
				case 346:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new ChallengeDetailBasePage(getActivity(),this);
					break;
				case 500:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new Archive(getActivity(), this);
					break;
				case 621:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new NewTrophys(getActivity(), msnotifications, this);
					break;
				case 676:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new Consume(getActivity(), this);
					break;
				case 824:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new Smokypedia(getActivity(), this);
					break;
				// Builds the same container as id 40.
				case 124621:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new VeryNewComContainer(getActivity(),this, initialPage);
					break;
				// Any id not listed above falls back to Summary, the same view as id 11.
				default:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					vw = new Summary(getActivity());
					break;
				}
	
				if (vw != null) {
					// Stored before init so the view is already the fragment's current view when
					// its setup runs.
					myView = vw;
					vw.init();
					// Views made with new are not inflated, so onFinishInflate is called by hand,
					// after init and before activate.
					vw.onFinishInflate();
					vw.activate();
	
					// The toolbar is rebuilt from the new view through the MainActivity held by
					// DataModule.
					DataModule.getInstance().getMainActivity().updateToolbar((View)myView);
	
					view = (View) vw;
				}
			} else {
				// remove view from parent
				ViewGroup parent = (ViewGroup) ((View)myView).getParent();
				// A View can have only one parent; endViewTransition finishes any pending removal
				// animation, so the old parent drops the view fully before the new container adds
				// it.
				if (parent != null) {
					parent.removeView((View)myView);
					parent.endViewTransition((View) myView);
				}
				view = (View) myView;
			}
	
			return view;
		}

	/**
	 * super.onStop is called in every branch. AddUserDetails saves before it, while WriteMessage
	 * keeps its text after it. A failed save is logged; any other exception is swallowed.
	 */
	public void onStop()
	{
		try {
			if (myView != null && myView instanceof WriteMessage) {
				super.onStop();

				((WriteMessage) myView).trySafeText();
			} else if (myView instanceof AddUserDetails) {
				// The inner catch keeps a failed save from skipping super.onStop.
				try {
					((AddUserDetails) myView).save(true);
				} catch (Exception e) {
					Log.e("GatewayFragment", "Saving user details failed", e);
				}
				super.onStop();
			} else {
				super.onStop();
			}
		} catch (Exception e) {
			
		}
	}

	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }
	
	@Override
	public void onAttach(Activity activity) {
		// Needs arguments from one of the factories, since getArguments() is null otherwise, and
		// the activity must be a MainActivity.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	
	public FlippableView getMyView() {
		return myView;
	}

	
	/**
	 * Replaces the hosted view; the next onCreateView returns it as-is if its context is the
	 * current activity, so it must be a View.
	 */
	public void setMyView(FlippableView myView) {
		this.myView = myView;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		// Only Summary views are told about configuration changes.
		if (myView != null && myView instanceof Summary) {
			((Summary)myView).onMyConfigurationChanged();
		}
    }

	/**
	 * should be called when the fragment becomes visible again after being in background.
	 * 
	 */
	public void onResume()
	{
		super.onResume();
	}
	
	
	/**
	 * Refreshes the hosted view after the user comes back to it. Only the first matching type in
	 * the chain runs, so a view matching several types gets the earlier handling; the generic
	 * BasicListView refresh reaches only views matched by no earlier branch. It does nothing while
	 * myView is null.
	 */
	public void restore() {
		if (myView != null) {
			if (myView instanceof CommunityContainer) {
				((CommunityContainer)myView).updateStatusBar();
				// Reaching or refreshing the current page may throw; that is ignored, and the
				// status bar update made before it stands.
				try {
				FlippableView fv = ((CommunityContainer)myView).getCurrentFlippableView();
				if (fv instanceof BasicListView) {
					((BasicListView)fv).checkAndUpdateList();
				}
				} catch (Exception e)
				{
					
				}
			} else if (myView instanceof UsersContainer) {
				((UsersContainer)myView).updateStatusBar();
				try {
					FlippableView fv = ((UsersContainer)myView).getCurrentFlippableView();
					if (fv instanceof BasicListView) {
						((BasicListView)fv).checkAndUpdateList();
					}
				} catch (Exception e)
				{
				}
			} else if (myView instanceof Splash) {
				((Splash)myView).updateStatusBar();
			} else if (myView instanceof NewProfile) {
				((NewProfile)myView).updateStatusBar();
			} else if (myView instanceof NewGeneratorList) {
				((NewGeneratorList)myView).updateStatusBar();
			} else if (myView instanceof TrophyGenerator) {
				((TrophyGenerator)myView).updateStatusBar();
				((TrophyGenerator)myView).createPalette();
			} else if (myView instanceof Summary) {
				((Summary)myView).updateStatusBar();
			} else if (myView instanceof ChallengeDetailBasePage) {
				((ChallengeDetailBasePage)myView).updateStatusBar();
				// Only the adapter's page 0 is checked, and it is refreshed only when it is a
				// NewChallengeDetail.
				FlippableView vwtest = ((ChallengeDetailBasePage)myView).getAdapter().getCurrentView(0);
				if (vwtest != null && vwtest instanceof NewChallengeDetail) {
					((NewChallengeDetail)vwtest).checkAndUpdateList();
					((NewChallengeDetail)vwtest).updateStatusBar();
				}
			} else if (myView instanceof Archive) {
				((Archive)myView).updateStatusBar();
			} else if (myView instanceof AddUserDetails) {
				((AddUserDetails)myView).updateStatusBar();
			} else if (myView instanceof Conversation) {
				((Conversation)myView).checkAndUpdateList();
			} else if (myView instanceof NewDetail) {
				((NewDetail)myView).checkAndUpdateList();
				((NewDetail)myView).updateStatusBar();
			} else if (myView instanceof VeryNewComContainer) {
				((VeryNewComContainer)myView).updateStatusBar();
				try {
					FlippableView fv = ((VeryNewComContainer)myView).getCurrentFlippableView();
					if (fv instanceof BasicListView) {
						((BasicListView)fv).checkAndUpdateList();
					}
				} catch (Exception e)
				{
				}
			} else if (myView instanceof TrophyContainer) {
				((TrophyContainer)myView).updateStatusBar();
			} else if (myView instanceof NewChallengeDetail) {
				((NewChallengeDetail)myView).checkAndUpdateList();
				((NewChallengeDetail)myView).updateStatusBar();
			} else if (myView instanceof Challenges) {
				((Challenges)myView).checkAndUpdateList();
				((Challenges)myView).updateStatusBar();
			} else if (myView instanceof BasicListView) {
				((BasicListView)myView).checkAndUpdateList();
			} else if (myView instanceof CalendarFlippableView) {
				((CalendarFlippableView)myView).checkAndreload();
				((CalendarFlippableView)myView).updateStatusBar();
			}
			
			// A container re-fires onPageSelected with the pager's current item, so that page runs
			// its selection handling again; for example, with item 2 showing, the listener gets
			// onPageSelected(2).
			if (myView instanceof FlippableContainer) {
				FlippableContainer vcw = (FlippableContainer) myView;
				ViewPager.OnPageChangeListener l = vcw.getOnPageChangeListener(); 
					if (l != null) {
						l.onPageSelected(vcw.getPager().getCurrentItem());
					}
			} else {
				// Other views re-run onAttach, which reports the section number to MainActivity
				// again.
				onAttach(getActivity());
			}
		}
	}
		
}
