/*
 * Builds a dialog without a title bar that inflates either a default info layout or a caller-given
 * layout, then restyles whichever known views that layout contains. The one- and two-argument
 * constructors pass the context through getCurrentContext, which swaps most contexts for the main
 * activity. init runs from the constructor and calls setContentView and then configure. configure
 * runs the doAnimIn hook, strips button backgrounds, applies the highlight text colour and title
 * font, and hides the icon. The show variants only show the dialog while the relevant activity is
 * not finishing. The accessors then look up buttons, text and the list by id.
 */
package org.lanririx.breathe.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.lanririx.breathe.CreateAccountActivity;
import org.lanririx.breathe.LoginActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.ConsumePreferences;
import org.lanririx.breathe.setup.NewPreferences;
import org.lanririx.breathe.setup.VeryNewLoginActivity;

public class CDDialog extends Dialog {
    LinearLayout mainlay;
    TextView text;
    /**
     * Layout resource id to inflate instead of the default info layout, where -1 selects the
     * default; the field initializer runs before the constructor body, so the three-argument
     * constructor's value is in place when init reads it.
     */
    int customView = -1;

    /**
     * Always uses theme 0 and keeps ctx as given, unlike the other two constructors, which reroute
     * it through getCurrentContext; res is not used here.
     */
    public CDDialog(Context ctx, int res, int view) {
        super(ctx, 0);
        customView = view;
        // init runs inside this constructor, so a subclass override executes before that
        // subclass's own field initializers and constructor body and cannot rely on its own fields
        // yet.
        init();


    }

    /**
     * Uses the default info layout and the context chosen by getCurrentContext.
     */
    public CDDialog(Context ctx) {
        this(getCurrentContext(ctx), 0, -1);
    }

    public CDDialog(Context ctx, int res) {
        this(getCurrentContext(ctx), res, -1);

    }


    /**
     * Dialogs shown outside the login and preference screens are attached to the main activity.
     */
    private static Context getCurrentContext(Context ctx) {


        // Only these five screens keep their own context; any other context, including an
        // application context, is replaced by the main activity held by DataModule.
        if (!(ctx instanceof CreateAccountActivity) && !(ctx instanceof LoginActivity)
                && !(ctx instanceof NewPreferences)
                && !(ctx instanceof ConsumePreferences)
                && !(ctx instanceof VeryNewLoginActivity))
            return DataModule.getInstance().getMainActivity();

        return ctx;
    }


    @Override
    public void show() {
        try {
            // Checks whether the main activity is finishing rather than the dialog's own context;
            // any exception from the check or from showing is swallowed, so a failed show simply
            // leaves the dialog hidden.
            if (!DataModule.getInstance().getMainActivity().isFinishing()) {
                super.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same as show, but gated on the given activity's finishing state.
     */
    public void show(Activity act) {
        try {
            if (!act.isFinishing()) {
                super.show();
            }
        } catch (Exception e) {

        }
    }

    protected void init() {
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (customView == -1) {
            setContentView(R.layout.custominfodialog);
        } else {
            setContentView(customView);
        }

        configure();


    }

    public void configure() {
        // Hook that runs before any styling; it is empty here and in both subclasses shown.
        doAnimIn();


        // Every lookup below is null-checked, so one routine can style any of the layouts passed
        // in and skips views a layout lacks.
        ListView list = (ListView) findViewById(R.id.list);

        if (list != null) {
            list.setDivider(null);
        }


        View back1 = findViewById(R.id.mainlayout);

        if (back1 != null) {
            back1.setBackgroundDrawable(null);
        }

        View back2 = findViewById(R.id.backlayout);
        View button1 = findViewById(R.id.button1);
        View button2 = findViewById(R.id.button2);
        View button3 = findViewById(R.id.button3);

        // Each button is cast to Button, so a layout that reuses these ids for another view type
        // throws ClassCastException here.
        if (button1 != null) {
            button1.setBackgroundDrawable(null);
            ((Button) button1).setTextColor(ColorUtils.getTextColorHighlightedId(getContext()));
        }
        if (button2 != null) {
            button2.setBackgroundDrawable(null);
            ((Button) button2).setTextColor(ColorUtils.getTextColorHighlightedId(getContext()));
        }
        if (button3 != null) {
            button3.setBackgroundDrawable(null);
            ((Button) button3).setTextColor(ColorUtils.getTextColorHighlightedId(getContext()));
        }


        Button okButton = (Button) findViewById(R.id.okbut);
        Button abort = (Button) findViewById(R.id.newTip);

        if (okButton != null) {
            okButton.setBackgroundDrawable(null);
            okButton.setTextColor(ColorUtils.getTextColorHighlightedId(getContext()));
        }

        if (abort != null) {
            abort.setBackgroundDrawable(null);
            abort.setTextColor(ColorUtils.getTextColorHighlightedId(getContext()));
        }

        View editNachricht = findViewById(R.id.editnachricht);

        if (editNachricht != null) {
            editNachricht.setBackgroundDrawable(ColorUtils.getBackgroundDrawableColoredButton(getContext()));
        }


        TextView title = (TextView) findViewById(R.id.title);

        if (title != null) {
            title.setTextColor(ColorUtils.getTextColorHighlightedId(getContext()));
        }

        // A ClassCastException from either cast, for example when the parent is not a
        // LinearLayout, is caught and leaves the margins unchanged; otherwise 10 pixels are set
        // top and bottom on the existing params object.
        try {
            LinearLayout top = (LinearLayout) findViewById(R.id.linearLayout123);

            if (top != null) {
                LinearLayout.LayoutParams tllp = (LinearLayout.LayoutParams) top.getLayoutParams();

                tllp.setMargins(0, 10, 0, 10);
            }
        } catch (Exception e) {

        }


        {


            View icon = findViewById(R.id.icon);

            if (icon != null) {


                // The icon is hidden for every dialog, so setIcon changes the image but does not
                // make it visible again.
                icon.setVisibility(View.GONE);


            }

            if (title != null) {
                // The title font is loaded from the app's assets on every configure call and
                // applied bold at 26 sp.
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Nawabiat.ttf");


                title.setTypeface(font, Typeface.BOLD);
                title.setTextSize(26);
            }
        }

        // SDK 10 and below means Android 2.3 and older; only there does the back layout get a
        // solid white background.
        if (Build.VERSION.SDK_INT<=10 && back2 != null) {
            back2.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
    }

    protected void doAnimIn() {

    }

    public void doAnimOut() {

    }

    /**
     * There is no null check here, so the layout must contain R.id.icon or this throws
     * NullPointerException.
     */
    public void setIcon(int resid) {
        ImageView iv = (ImageView) findViewById(R.id.icon);

        iv.setImageResource(resid);
    }

    public void setTitle(String title) {
        View vt = findViewById(R.id.title);

        if (vt != null) {
            ((TextView) vt).setText(title);
        }
    }

    /**
     * Like setIcon, this requires R.id.text in the layout.
     */
    public void setText(String text) {

        ((TextView) findViewById(R.id.text)).setText(text);

    }


    /**
     * Returns null when the inflated layout has no such button.
     */
    public Button getButton1() {
        return (Button) findViewById(R.id.button1);
    }

    public Button getButton2() {
        return (Button) findViewById(R.id.button2);
    }

    public Button getButton3() {
        return (Button) findViewById(R.id.button3);
    }

    public void close() {
        dismiss();
    }

    /**
     * Clears the divider again on every call and throws when the layout has no list.
     */
    public ListView getList() {
        ListView list = (ListView) findViewById(R.id.list);
        list.setDivider(null);


        return list;
    }
}
