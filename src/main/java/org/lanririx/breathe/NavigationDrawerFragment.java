/*
 * Builds and runs the app's navigation drawer. onCreateView fills a RecyclerView with a fixed
 * list: an account entry showing the user's name, then six section entries. The host must call
 * setUp afterwards to bind the DrawerLayout and create the ActionBarDrawerToggle. Every host
 * activity must implement NavigationDrawerCallbacks, which onAttach enforces; the callback
 * receives selected positions. A preference records whether the user has opened the drawer. While
 * the drawer is open, onCreateOptionsMenu shows the global menu and recolours the footer from the
 * user's palette.
 */
package org.lanririx.breathe;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NavigationDrawerAdapterNew;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment
{
	
	/**
	 * Bundle key under which onSaveInstanceState stores the selected position and onCreate reads
	 * it back.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Default-preferences key for whether the user has opened the drawer by hand.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private RecyclerView mDrawerListView;
	private View mFragmentContainerView;
	private View mFooter;
	private View mTextView1;
	private View mTextView2;
	
	public void refreshNavigator()
	{
		// Needs onCreateView to have run; before that mDrawerListView is null.
		NavigationDrawerAdapterNew ad = (NavigationDrawerAdapterNew) mDrawerListView.getAdapter();
		ad.notifyDataSetChanged();
	}
	
	/**
	 * Captured in setUp so that toggleDrawerUse(true) can put back the toggle's own navigation
	 * click handling.
	 */
	private View.OnClickListener mOriginalListener;
	
	private int mCurrentSelectedPosition = 0;
	/**
	 * True after recreation; it stops setUp from auto-opening the drawer again.
	 */
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;
	
	public NavigationDrawerFragment()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer.
		mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, true);
		
		// The stored position is only kept in the field and is overwritten by selectItem(-1) just
		// below.
		if (savedInstanceState != null)
		{
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
		
		// onAttach runs before onCreate, so mCallbacks is already set and the activity receives
		// -1. If setUp has not run yet, mDrawerLayout is null and nothing is closed.
		selectItem(-1);
	}
	
	public void initAdapter()
	{
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView = (RecyclerView) view.findViewById(R.id.navlist);
		
		mFooter = view.findViewById(R.id.bottomlayout);
		mFooterImage1 = (ImageView) view.findViewById(R.id.imageView1);
		mFooterImage2 = (ImageView) view.findViewById(R.id.imageView2);
		mTextView1 = view.findViewById(R.id.text);
		mTextView2 = view.findViewById(R.id.text2);
		
		ArrayList<Item> items = new ArrayList<>();
		
		// userspace
		String accItem = TU.acc().text(R.string.listacc).replace("_user_", DataModule.getInstance().getUser().getName());
		// Each "_user_" in the listacc text is replaced by the user's name. This is the only entry
		// built with the three-argument constructor and item type 1.
		SelectionData acc = new SelectionData(accItem, R.drawable.user_small, 1);
		acc.setItemType(1);
		
		items.add(acc);
		items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.ic_public_black_24dp));
		items.add(new SelectionData(TU.acc().text(R.string.challenges), R.drawable.ic_directions_run_black_24dp));
		items.add(new SelectionData(TU.acc().text(R.string.communityarchive), R.drawable.ic_local_library_black_24dp));
		items.add(new SelectionData(TU.acc().text(R.string.tagebuch), R.drawable.ic_date_range_black_24dp));
		
		SelectionData listaddfriend = new SelectionData(TU.acc().text(R.string.users), R.drawable.ic_group_black_24dp);
		items.add(listaddfriend);
		
		items.add(new SelectionData(TU.acc().text(R.string.erfolgor), R.drawable.ic_school_black_24dp));
		
		// The list's size does not depend on its contents, which lets the RecyclerView skip
		// relayout when items change.
		mDrawerListView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mDrawerListView.setLayoutManager(llm);
		// The adapter is given the RecyclerView as well as the items.
		NavigationDrawerAdapterNew adapter = new NavigationDrawerAdapterNew(items, mDrawerListView);
		
		mDrawerListView.setAdapter(adapter);
		
		return view;
	}
	
	public boolean isDrawerOpen()
	{
		// Returns false until setUp has supplied the DrawerLayout.
		return getmDrawerLayout() != null && getmDrawerLayout().isDrawerOpen(mFragmentContainerView);
	}
	
	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar)
	{
		// fragmentId must be the id of this fragment in the activity's layout. The resulting view
		// is what the drawer opens, closes and tests.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		setmDrawerLayout(drawerLayout);
		
		// set a custom shadow that overlays the main content when the drawer opens
		getmDrawerLayout().setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */
				getmDrawerLayout(), /* DrawerLayout object */
				R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
				R.string.navigation_drawer_close /* "close drawer" description for accessibility */
		)
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
				// Drawer events can arrive after the fragment is detached, when getActivity is
				// null, so they are ignored then.
				if (!isAdded())
				{
					return;
				}
				
				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
			
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				if (!isAdded())
				{
					return;
				}
				
				// The flag is persisted only the first time, so later openings do no write.
				if (!mUserLearnedDrawer)
				{
					// The user manually opened the drawer; store this flag to prevent auto-showing
					// the navigation drawer automatically in the future.
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
				}
				
				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};
		
		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState)
		{
			// The preference defaults to true. The drawer therefore opens automatically only when
			// the stored value is false and the fragment was not restored from saved state.
			getmDrawerLayout().openDrawer(mFragmentContainerView);
		}
		
		// Defer code dependent on restoration of previous instance state.
		getmDrawerLayout().post(new Runnable()
		{
			@Override
			public void run()
			{
				// syncState makes the toolbar indicator match whether the drawer is currently
				// open.
				mDrawerToggle.syncState();
			}
		});
		
		// Without this registration the toggle would get no open or close events, and the
		// overrides above would never run.
		getmDrawerLayout().setDrawerListener(mDrawerToggle);
		// Read before any toggleDrawerUse call replaces it.
		mOriginalListener = mDrawerToggle.getToolbarNavigationClickListener();
	}
	
	public void toggleDrawerUse(boolean useDrawer)
	{
		// Requires setUp to have created mDrawerToggle.
		mDrawerToggle.setDrawerIndicatorEnabled(useDrawer);
		if (useDrawer)
		{
			mDrawerToggle.setToolbarNavigationClickListener(mOriginalListener);
		} else
		{
			// While the drawer indicator is off, a tap on the navigation icon goes to this
			// listener instead of the toggle.
			mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Toast.makeText(getActivity(), "Custom listener", 0);
				}
			});
		}
	}
	
	public void syncState()
	{
		mDrawerToggle.syncState();
	}
	
	private void selectItem(int position)
	{
		// -1 is the value used when no drawer entry is selected.
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null)
		{
		}
		if (getmDrawerLayout() != null)
		{
			getmDrawerLayout().closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null)
		{
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// A host that does not implement the callbacks fails at attach time with a clear
			// message.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so that no selection is forwarded to an activity the fragment has left.
		mCallbacks = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// If the drawer is open, show the global app actions in the action bar and recolor the footer.
		if (getmDrawerLayout() != null && isDrawerOpen())
		{
			// The global menu and footer styling only apply while the drawer is open.
			inflater.inflate(R.menu.global, menu);
			showGlobalContextActionBar();
			// Refreshes the list through the drawer fragment held by the main activity.
			DataModule.getInstance().getMainActivity().getmNavigationDrawerFragment().refreshNavigator();
			if (mFooter != null)
			{
				// Base colours are set first, so they remain in place when the user has no
				// palette.
				int defaultColor = ContextCompat.getColor(getContext(), R.color.block);
				mFooter.setBackgroundColor(defaultColor);
				int itemColor = ContextCompat.getColor(getContext(), R.color.white);
				
				if (mTextView1 != null)
				{
					((TextView) mTextView1).setTextColor(itemColor);
				}
				if (mTextView2 != null)
				{
					((TextView) mTextView2).setTextColor(itemColor);
				}
				
				Palette p = DataModule.getInstance().getUser().getPalette();
				if (DataModule.getInstance().getUser().getPalette() != null)
				{
					// Animates from and to the palette's dark muted colour. The Palette API
					// returns the default colour when that swatch is missing.
					Utils.animateViewColorFast(getContext(), mFooter, p.getDarkMutedColor(defaultColor), p.getDarkMutedColor(defaultColor));
					int desiredTextColor = ContextCompat.getColor(getContext(), R.color.white_less);
					// The muted swatch only gates the recolouring; the target colour is always
					// white_less.
					if (mTextView1 != null && p.getMutedSwatch() != null)
					{
						Utils.animateTextViewColor(getContext(), (TextView) mTextView1, desiredTextColor, desiredTextColor);
					}
					if (mTextView2 != null && p.getMutedSwatch() != null)
					{
						Utils.animateTextViewColor(getContext(), (TextView) mTextView2, desiredTextColor, desiredTextColor);
					}
					
					if (mFooterImage1 != null && p.getMutedSwatch() != null)
					{
						Utils.animateImageViewColor(getContext(), mFooterImage1, desiredTextColor, desiredTextColor);
					}
					if (mFooterImage2 != null && p.getMutedSwatch() != null)
					{
						Utils.animateImageViewColor(getContext(), mFooterImage2, desiredTextColor, desiredTextColor);
					}
				}
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Let the drawer toggle consume the item press first.
		if (mDrawerToggle.onOptionsItemSelected(item))
		{
			// A press handled by the toggle, such as the drawer icon, is not passed on to the
			// superclass.
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void showGlobalContextActionBar()
	{
		ActionBar actionBar = getActionBar();
	}
	
	private ActionBar getActionBar()
	{
		
		// The host must be an AppCompatActivity or the cast throws.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
		
	}
	
	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks
	{
		void onNavigationDrawerItemSelected(int position);
	}
	
	/**
	 * Assigned in onCreateView and checked for null before recolouring.
	 */
	private ImageView mFooterImage1;
	private ImageView mFooterImage2;
	
	public RecyclerView getmDrawerListView()
	{
		return mDrawerListView;
	}
	
	public void setmDrawerListView(RecyclerView mDrawerListView)
	{
		this.mDrawerListView = mDrawerListView;
	}
	
	public DrawerLayout getmDrawerLayout()
	{
		return mDrawerLayout;
	}
	
	public void setmDrawerLayout(DrawerLayout mDrawerLayout)
	{
		this.mDrawerLayout = mDrawerLayout;
	}
}
