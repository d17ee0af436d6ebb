/*
 * Single-choice variant of CDDialog that always inflates the select-dialog layout, ignoring any
 * custom layout id, then applies the shared styling from configure.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;

public class CDSingleChoiceDialog extends CDDialog {

    public CDSingleChoiceDialog(Context ctx) {
        super(ctx);
    }

    public CDSingleChoiceDialog(Context ctx, int res) {
        super(ctx, res);
    }

    @Override
    public void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.customselectdialog);

        configure();
    }

    @Override
    public void doAnimIn() {
        super.doAnimIn();

    }

    @Override
    public void setTitle(String title) {

        // A null or empty title shows the short app name; unlike the super version, this branch
        // requires R.id.title to be present.
        if (title == null || title.length() == 0) {
            ((TextView) findViewById(R.id.title)).setText(TU.acc().text(R.string.appnameshort));
        } else {
            super.setTitle(title);
        }

    }

    @Override
    public void close() {
        dismiss();
    }


}
