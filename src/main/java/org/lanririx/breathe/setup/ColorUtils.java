/*
 * Turns the user's stored colour style into theme drawables and colours. Each getter reads the
 * COLOR_STYLE preference from the main activity's shared preferences through DataModule, treats a
 * missing value as BLACK, and picks a resource through a chain of string comparisons. OWN, the
 * user-chosen colour, either falls back to the black resources or reads a stored "owncolor" int,
 * depending on the getter. An unrecognised style yields null for drawables and -1 for colours.
 * lighter and darker are plain colour arithmetic and do not touch preferences.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;

public class ColorUtils {
	/**
	 * Stroke choices for getBackgroundDrawableFrameBorder, which compares only with STROKE_THICK,
	 * so any other value gives the thin border.
	 */
	public static final int STROKE_THIN = 6;
	public static final int STROKE_THICK = 8;
	/**
	 * Values stored under the COLOR_STYLE key; the getters compare against them with equals, so
	 * case must match exactly.
	 */
	public static final String BLACK = "BLACK";
	public static final String COLOR_STYLE = "COLOR_STYLE";
	public static final String OWN = "OWN";
	public static final String BLUE = "BLUE";
	public static final String GOLD = "GOLD";
	public static final String GREEN = "GREEN";
	public static final String RED = "RED";
	public static final String PINK = "PINK";
	public static final String PURPLE = "PURPLE";
	
	/**
	 * Blends each channel toward white as c·(1−f) + 255·f and keeps alpha: red 100 with factor 0.5
	 * gives 50 + 127.5 = 177 after truncation. Factor 0 leaves the colour unchanged, 1 gives
	 * white, and factors from 0 to 1 keep channels within 0..255.
	 */
	public static int lighter(int color, float factor) {
	    int red = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
	    int green = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
	    int blue = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
	    return Color.argb(Color.alpha(color), red, green, blue);
	}
	
	/**
	 * Scales only the HSV value (brightness): value 1.0 with factor 0.8 becomes 0.8.
	 * Color.HSVToColor(float[]) returns an opaque colour, so the input's alpha is not carried
	 * over.
	 */
	public static int darker (int color, float factor) {
	    float [] hsv = new float [3] ;
	    Color.colorToHSV (color, hsv) ;
	    hsv [2] *= factor ;
	    return Color.HSVToColor (hsv) ;
	}

	/**
	 * The Context serves only to load resources; the style always comes from the main activity's
	 * preferences. OWN has no branch here, so it returns null like an unknown style, and callers
	 * must handle null.
	 */
	public static final Drawable getBackgroundDrawableActionBar(Context act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);
		if (colorStyle.equals(BLACK))
			return (act.getResources().getDrawable(R.drawable.black_back));
		if (colorStyle.equals(BLUE))
			return (act.getResources().getDrawable(R.drawable.blue_back));
		if (colorStyle.equals(GOLD))
			return (act.getResources().getDrawable(R.drawable.gold_back));
		if (colorStyle.equals(GREEN))
			return (act.getResources().getDrawable(R.drawable.green_back));
		if (colorStyle.equals(RED))
			return (act.getResources().getDrawable(R.drawable.red_back));
		if (colorStyle.equals(PINK))
			return (act.getResources().getDrawable(R.drawable.pink_back));
		if (colorStyle.equals(PURPLE))
			return (act.getResources().getDrawable(R.drawable.purple_back));
		return null;
	}
	

	/**
	 * Same mapping as the action bar getter using the _bottom variants; OWN and unknown styles
	 * return null.
	 */
	public static final Drawable getBackgroundDrawableBottomBar(Context act) {

		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		
		
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);

		if (colorStyle.equals(BLACK))
			return(act.getResources().getDrawable(R.drawable.black_back_bottom));
		if (colorStyle.equals(BLUE))
			return(act.getResources().getDrawable(R.drawable.blue_back_bottom));
		if (colorStyle.equals(GOLD))
			return (act.getResources().getDrawable(R.drawable.gold_back_bottom));
		if (colorStyle.equals(GREEN))
			return (act.getResources().getDrawable(R.drawable.green_back_bottom));
		if (colorStyle.equals(RED))
			return (act.getResources().getDrawable(R.drawable.red_back_bottom));
		if (colorStyle.equals(PINK))
			return (act.getResources().getDrawable(R.drawable.pink_back_bottom));
		if (colorStyle.equals(PURPLE))
			return (act.getResources().getDrawable(R.drawable.purple_back_bottom));

		return null;
	}

	/**
	 * Same mapping using the overview selector drawables; OWN and unknown styles return null.
	 */
	public static Drawable getBackgroundDrawableOverviewButtons(Context act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);
		if (colorStyle.equals(BLACK))
			return (act.getResources().getDrawable(R.drawable.black_overviewselector));
		if (colorStyle.equals(BLUE))
			return (act.getResources().getDrawable(R.drawable.blue_overviewselector));
		if (colorStyle.equals(GOLD))
			return (act.getResources().getDrawable(R.drawable.gold_overviewselector));
		if (colorStyle.equals(GREEN))
			return (act.getResources().getDrawable(R.drawable.green_overviewselector));
		if (colorStyle.equals(RED))
			return (act.getResources().getDrawable(R.drawable.red_overviewselector));
		if (colorStyle.equals(PINK))
			return (act.getResources().getDrawable(R.drawable.pink_overviewselector));
		if (colorStyle.equals(PURPLE))
			return (act.getResources().getDrawable(R.drawable.purple_overviewselector));
		return null;
	}

	public static GradientDrawable getBackgroundDrawableFrameBorder(
			Context act, int stroke) {
		GradientDrawable gdb = null;
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);
		// OWN shares the black borders here, so all eight known styles assign gdb.
		if (colorStyle.equals(BLACK)||colorStyle.equals(OWN)) {
			if (stroke == STROKE_THICK)
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.black_back_border_thick);
			else
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.black_back_border_thin);
		} else if (colorStyle.equals(BLUE)) {
			if (stroke == STROKE_THICK)
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.blue_back_border_thick);
			else
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.blue_back_border_thin);
		}

		else if (colorStyle.equals(GOLD)) {
			if (stroke == STROKE_THICK)
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.gold_back_border_thick);
			else
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.gold_back_border_thin);
		}

		else if (colorStyle.equals(GREEN)) {
			if (stroke == STROKE_THICK)
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.green_back_border_thick);
			else
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.green_back_border_thin);
		} else if (colorStyle.equals(RED)) {
			if (stroke == STROKE_THICK)
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.red_back_border_thick);
			else
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.red_back_border_thin);
		}

		else if (colorStyle.equals(PINK)) {
			if (stroke == STROKE_THICK)
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.pink_back_border_thick);
			else
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.pink_back_border_thin);
		}

		else if (colorStyle.equals(PURPLE)) {
			if (stroke == STROKE_THICK)
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.purple_back_border_thick);
			else
				gdb = (GradientDrawable) act.getResources().getDrawable(
						R.drawable.purple_back_border_thin);
		}
		// Forces square corners on the loaded drawable; this needs gdb to be non-null, which holds
		// only for the eight known styles. An unknown style reaches here with null and throws
		// NullPointerException.
		gdb.setCornerRadius(0.0f);

		return gdb;
	}

	/**
	 * OWN reuses the black button selector; an unknown style returns null.
	 */
	public static Drawable getBackgroundDrawableColoredButton(Context act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		Drawable gdb = null;
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);
		if (colorStyle.equals(BLACK)||colorStyle.equals(OWN)) {
			gdb = act.getResources().getDrawable(
					R.drawable.black_buttonborderselector);
		} else if (colorStyle.equals(BLUE)) {
			gdb = act.getResources().getDrawable(
					R.drawable.blue_buttonborderselector);
		}

		else if (colorStyle.equals(GOLD)) {
			gdb = act.getResources().getDrawable(
					R.drawable.gold_buttonborderselector);
		}

		else if (colorStyle.equals(GREEN)) {
			gdb = act.getResources().getDrawable(
					R.drawable.green_buttonborderselector);
		} else if (colorStyle.equals(RED)) {
			gdb = act.getResources().getDrawable(
					R.drawable.red_buttonborderselector);
		}

		else if (colorStyle.equals(PINK)) {
			gdb = act.getResources().getDrawable(
					R.drawable.pink_buttonborderselector);
		}

		else if (colorStyle.equals(PURPLE)) {
			gdb = act.getResources().getDrawable(
					R.drawable.purple_buttonborderselector);
		}

		return gdb;
	}

	/**
	 * Returns a resolved colour value, not a resource id. BLACK maps to the gold base colour. -1
	 * is also the int for opaque white, so callers cannot tell an unknown style from white.
	 */
	public static int getTextColorHighlightedId(Context act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);

		if (colorStyle.equals(BLACK))
			return (act.getResources().getColor(R.color.gold_BASE));
		if (colorStyle.equals(BLUE))
			return (act.getResources().getColor(R.color.blue_LIGHT));
		if (colorStyle.equals(GOLD))
			return (act.getResources().getColor(R.color.gold_LIGHT));
		if (colorStyle.equals(GREEN))
			return (act.getResources().getColor(R.color.green_LIGHT));
		if (colorStyle.equals(RED))
			return (act.getResources().getColor(R.color.red_LIGHT));
		if (colorStyle.equals(PINK))
			return (act.getResources().getColor(R.color.pink_LIGHT));
		if (colorStyle.equals(PURPLE))
			return (act.getResources().getColor(R.color.purple_LIGHT));
		// OWN reads "owncolor" from the same settings; if it was never stored, the default
		// returned is the resource id R.color.blue_LIGHT itself, not the colour it names.
		if (colorStyle.equals(OWN))
			return settings.getInt("owncolor",R.color.blue_LIGHT);
		return -1;
	}
	
	/**
	 * Same mapping as getTextColorHighlightedId for the seven named styles.
	 */
	public static int getColorLight(Context act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
				String colorStyle = settings.getString(COLOR_STYLE, BLACK);
				if (colorStyle.equals(BLACK))
					return (act.getResources().getColor(R.color.gold_BASE));
				if (colorStyle.equals(BLUE))
					return (act.getResources().getColor(R.color.blue_LIGHT));
				if (colorStyle.equals(GOLD))
					return (act.getResources().getColor(R.color.gold_LIGHT));
				if (colorStyle.equals(GREEN))
					return (act.getResources().getColor(R.color.green_LIGHT));
				if (colorStyle.equals(RED))
					return (act.getResources().getColor(R.color.red_LIGHT));
				if (colorStyle.equals(PINK))
					return (act.getResources().getColor(R.color.pink_LIGHT));
				if (colorStyle.equals(PURPLE))
					return (act.getResources().getColor(R.color.purple_LIGHT));
				if (colorStyle.equals(OWN))
					return act.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE).getInt("owncolor",R.color.blue_LIGHT);
				return -1;
			}
	
	
	/**
	 * Base-tone variant; BLACK and GOLD both map to the gold base colour. OWN reads "owncolor"
	 * from WutPreferences, defaulting to the resource id R.color.blue_BASE, and an unknown style
	 * gives -1.
	 */
	public static int getColorDark(Context act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);
		if (colorStyle.equals(BLACK))
			return (act.getResources().getColor(R.color.gold_BASE));
		if (colorStyle.equals(BLUE))
			return (act.getResources().getColor(R.color.blue_BASE));
		if (colorStyle.equals(GOLD))
			return (act.getResources().getColor(R.color.gold_BASE));
		if (colorStyle.equals(GREEN))
			return (act.getResources().getColor(R.color.green_BASE));
		if (colorStyle.equals(RED))
			return (act.getResources().getColor(R.color.red_BASE));
		if (colorStyle.equals(PINK))
			return (act.getResources().getColor(R.color.pink_BASE));
		if (colorStyle.equals(PURPLE))
			return (act.getResources().getColor(R.color.purple_BASE));
		if (colorStyle.equals(OWN))
			return act.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE).getInt("owncolor",R.color.blue_BASE);
		return -1;
	}
	
	/**
	 * All eight known styles map to R.color.white; the -1 for an unknown style is also white as a
	 * colour int.
	 */
	public static int getForeColor(Context act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);
		if (colorStyle.equals(BLACK) || colorStyle.equals(OWN))
			return (act.getResources().getColor(R.color.white));
		if (colorStyle.equals(BLUE))
			return (act.getResources().getColor(R.color.white));
		if (colorStyle.equals(GOLD))
			return (act.getResources().getColor(R.color.white));
		if (colorStyle.equals(GREEN))
			return (act.getResources().getColor(R.color.white));
		if (colorStyle.equals(RED))
			return (act.getResources().getColor(R.color.white));
		if (colorStyle.equals(PINK))
			return (act.getResources().getColor(R.color.white));
		if (colorStyle.equals(PURPLE))
			return (act.getResources().getColor(R.color.white));

		return -1;
	}
	
	/**
	 * Picks a list selector per style and returns null for an unknown style.
	 */
	public static Drawable getListSelector(Context act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		String colorStyle = settings.getString(COLOR_STYLE, BLACK);
		Drawable d = null;
		if (colorStyle.equals(BLACK)){
			d = act.getResources().getDrawable(R.drawable.black_collectionselector);
		}
		else if (colorStyle.equals(BLUE)){
			d = act.getResources().getDrawable(R.drawable.blue_collectionselector);
		}
		else if (colorStyle.equals(GOLD)){
			d = act.getResources().getDrawable(R.drawable.gold_collectionselector);
		}
		else if (colorStyle.equals(GREEN)){
			d = act.getResources().getDrawable(R.drawable.green_collectionselector);
		}
		else if (colorStyle.equals(RED)){
			d = act.getResources().getDrawable(R.drawable.red_collectionselector);
		}
		else if (colorStyle.equals(PINK)){
			d = act.getResources().getDrawable(R.drawable.pink_collectionselector);
		}
		else if (colorStyle.equals(PURPLE)){
			d = act.getResources().getDrawable(R.drawable.purple_collectionselector);
		}
		else if (colorStyle.equals(OWN)){
			// StateListDrawable uses the first state set that matches, so the empty set must come
			// last to act as the default behind the pressed and focused entries. Both of those
			// entries read "owncolor" from WutPreferences.
			final StateListDrawable newSelector = new StateListDrawable();
			newSelector.addState(new int[]{android.R.attr.state_pressed}, 
					new ColorDrawable(act.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE).getInt("owncolor",R.color.blue_BASE)));
			newSelector.addState(new int[]{android.R.attr.state_focused}, 
					new ColorDrawable(act.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE).getInt("owncolor",R.color.blue_BASE)));
			newSelector.addState(new int[]{}, 
					act.getResources().getDrawable(R.drawable.back_transculent));
			d = newSelector;
		}
		
		return d;
	}
	
	
}
