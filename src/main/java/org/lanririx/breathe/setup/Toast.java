/*
 * Replacement for toasts that tries a Snackbar first. The makeText overloads fill in a default
 * colour and view and end in the five-argument makeText. That method maps the duration to
 * milliseconds, finds the CoordinatorLayout with id back in an activity and calls
 * makeSnackAdvanced; only if that throws does it build an android.widget.Toast from the
 * toastbackground layout. makeOldToast and makeTextOld show that toast layout directly.
 * LENGTH_SHORT (0) and LENGTH_LONG (1) are the duration codes the makeText and toast methods read.
 */
package org.lanririx.breathe.setup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;

public class Toast
{



    public final static int  LENGTH_SHORT=0;
    public static final int LENGTH_LONG=1;

    /**
     * Takes a colour resource id and a view in this order, unlike the five-argument form, which
     * takes a resolved colour value before the view.
     */
    public static void makeText(Context ctx,String text, final int duration,View view,int color)
    {
        makeText(ctx, text, duration, ctx.getResources().getColor(color), view);
    }
    public static void makeText(Context ctx,String text, final int duration,View view)
    {
        makeText(ctx,text,duration, ColorUtils.darker(ColorUtils.getColorDark(ctx),(float)1.2),view);
    }
    public static void makeText(Context ctx,String text, final int duration)
    {
        // Without a view argument, the main activity's current view serves as the fallback place
        // to look for the Snackbar container.
        makeText(ctx,text,duration, ColorUtils.darker(ColorUtils.getColorDark(ctx),(float)1.2),(View) DataModule.getInstance().getMainActivity().getCurrentView());
    }

    public static void makeOldToast(Context ctx,String text, final int duration)
    {
        makeOldToast(ctx, text, duration, ColorUtils.darker(ColorUtils.getColorDark(ctx),(float)1.2));
    }

    public static void makeOldToast(Context ctx,String text, final int duration,int color)
    {
        android.widget.Toast toast = new android.widget.Toast(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toastbackground, null);

        View back =     layout.findViewById(R.id.mainLayout);

        if (back!=null)
            back.setBackgroundColor(color);



        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM, 0, 70);
        // 0 maps to the platform's short toast, and every other value to the long one.
        toast.setDuration(duration == 0 ? android.widget.Toast.LENGTH_SHORT : android.widget.Toast.LENGTH_LONG);
        toast.show();
    }

    public static void makeText(Context ctx,String text, final int duration,int color, View oview)
    {
        try {

            // snackbar duration in milliseconds
            int d = duration;

            // 1 becomes 7000 ms and 0 becomes 4000 ms; any other value reaches the Snackbar
            // unchanged.
            if (duration==1) d=7000;
            else
            if (duration==0) d=4000;

            Activity act = null;


            // A non-activity context uses the main activity held by DataModule to find the
            // container.
            if (ctx instanceof Activity)
            act = (Activity) ctx;
            else
            act = DataModule.getInstance().getMainActivity();

            CoordinatorLayout coord =  (CoordinatorLayout)act.findViewById(R.id.back);

            makeSnackAdvanced(coord, "", text, d, ctx, oview, color);

            // Returns even when makeSnackAdvanced found no container and showed nothing; only an
            // exception falls through to the toast below.
            return;
        }
        catch (Exception ex)
        {

        }

        // Toast fallback, reached when the Snackbar path threw, for example because there was no
        // main activity or the back view was of another type.
        android.widget.Toast toast = new android.widget.Toast(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toastbackground, null);

        View back =     layout.findViewById(R.id.mainLayout);

        if (back!=null)
            back.setBackgroundColor(color);



        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM, 0, 70);
        toast.setDuration(duration == 0 ? android.widget.Toast.LENGTH_SHORT : android.widget.Toast.LENGTH_LONG);
        toast.show();
    }

    public static void makeTextOld(Context ctx,String text, final int duration,int color)
    {
        android.widget.Toast toast = new android.widget.Toast(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toastbackground, null);

        View back =     layout.findViewById(R.id.mainLayout);

        if (back!=null)
            back.setBackgroundColor(color);



        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM, 0, 70);
        toast.setDuration(duration == 0 ? android.widget.Toast.LENGTH_SHORT : android.widget.Toast.LENGTH_LONG);
        toast.show();
    }



    public static Snackbar makeSnackAdvanced(CoordinatorLayout vview, String title, String msg,
                                             int length,Context ctx,View oview,final int color) throws Exception
    {
        // The background is the palette's vibrant swatch when PPalette.load yields one, else the
        // dark theme colour passed through ColorUtils.darker with 0.9.
        PPalette palette =    PPalette.load(ctx);

        int colorMaxContrast = ColorUtils.darker(ColorUtils.getColorDark(ctx),(float).9);

        if (palette.getVibrantSwatch() != null)
            colorMaxContrast = palette.getVibrantSwatch().getRgb();

        // If the activity lookup gave nothing, back is searched inside oview; a null oview then
        // throws to the caller.
        if (vview==null)
        vview =     (CoordinatorLayout)oview.findViewById(R.id.back);

            Snackbar snack = null;
        if (vview!=null)
        {

            // A non-empty title becomes a prefix, so "Sync" and "done" show "Sync: done"; an empty
            // title adds nothing.
            if (title.length() > 0)
            title = title + ": ";

            snack = Snackbar.make(vview, title + msg, length);

            View view = snack.getView();


            if (Build.VERSION.SDK_INT >= 21)
                    view.setElevation(200f);



            view.setBackgroundColor(colorMaxContrast);

            snack.setActionTextColor(Color.WHITE);
            try
            {
                // Lets the message wrap to five lines; if the text view cannot be found or cast,
                // the error is ignored and the Snackbar still shows.
                int linesCount = 5;

                TextView txtView = (TextView) view.findViewById(R.id.snackbar_text);
                txtView.setMaxLines(linesCount);
            }
            catch (Exception ex)
            {

            }
            snack.show();


        }




        // Null when no CoordinatorLayout was found, in which case nothing was shown.
        return(snack);
    }
    /**
     * Same as the seven-argument form, using the default colour.
     */
    public static Snackbar makeSnackAdvanced(CoordinatorLayout vview, String title, String msg,
                                             int length,Context ctx,View oview) throws Exception
    {
        return (makeSnackAdvanced(vview, title, msg,
                length, ctx, oview, ColorUtils.darker(ColorUtils.getColorDark(ctx), (float) .9)));
    }
}
