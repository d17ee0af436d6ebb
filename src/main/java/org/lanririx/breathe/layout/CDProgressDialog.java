/*
 * Shows a loading indicator through a CatLoadingView dialog fragment instead of the Dialog's own
 * window. init skips setContentView and configure, and show, close and isShowing all delegate to
 * the fragment. The indicator's colour comes from the user's image palette when one is available,
 * otherwise from a fallback derived from the theme's dark colour.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.roger.catloadinglibrary.CatLoadingView;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;

public class CDProgressDialog extends CDDialog {
    CatLoadingView dialog;

    /**
     * Holds the caller's original context, not the one rerouted by the super constructor, and is
     * assigned only after init has already run.
     */
    public Context ctx;

    public CDProgressDialog(Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    public CDProgressDialog(Context ctx, int res) {
        super(ctx, res);
        this.ctx = ctx;
    }

    @Override
    public void init() {

        dialog = new CatLoadingView();

        dialog.setText(TU.acc().text(R.string.dlg_load));

        // Reads the main activity instead of ctx because ctx is still null while init runs.
        int colorDark = ColorUtils.getColorDark(DataModule.getInstance().getMainActivity());
        int color = ColorUtils.darker(colorDark, 0.88f);

        // Prefer the user's palette colour when one is available
        try {
            // A vibrant swatch wins over a muted one; if neither exists, or the user or palette
            // lookup throws, the fallback colour stays.
            if (DataModule.getInstance().getUser().getPalette() != null) {
                if (DataModule.getInstance().getUser().getPalette().getVibrantSwatch() != null) {
                    color = DataModule.getInstance().getUser().getPalette().getVibrantColor(color);
                } else if (DataModule.getInstance().getUser().getPalette().getMutedSwatch() != null) {
                    color = DataModule.getInstance().getUser().getPalette().getMutedColor(color);
                }
            }
        } catch (Exception e) {

        }
        dialog.setColor(color);

    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void show() {
        // Requires ctx to be an AppCompatActivity, and the fragment is added with an empty tag.
        dialog.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "");
    }

    @Override
    public void doAnimIn() {
        super.doAnimIn();
    }

    @Override
    public void close() {
        dialog.dismiss();
    }

    @Override
    public void setText(String title) {
        // A null or empty text falls back to the short app name.
        if (title == null || title.length() == 0) {
            title = TU.acc().text(R.string.appnameshort);
        }
        dialog.setText(title);

    }
}
