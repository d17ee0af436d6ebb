/*
 * Handles a tap in the share choice dialog. It reads the tapped SelectionData from the dialog's
 * list and compares its getDistance() text with the translated labels for Facebook, Twitter, other
 * apps and community. It then starts the matching Utils share action and closes the dialog whether
 * or not a label matched.
 */
package org.lanririx.breathe.layout;

import android.view.View;
import android.widget.AdapterView;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.Utils;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
    final Summary summary;
    final CDSingleChoiceDialog dialog;
    final MainActivity activity;

    ShareItemClickListener(Summary cc, CDSingleChoiceDialog cdSingleChoiceDialog, MainActivity act) {
        summary = cc;
        dialog = cdSingleChoiceDialog;
        activity = act;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The dialog's list adapter must hold SelectionData items, or this cast fails.
        SelectionData item = (SelectionData) dialog.getList().getItemAtPosition(pos);

        // Matching uses the current translated strings. An item whose text equals none of the four
        // labels only closes the dialog.
        if (item.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
            Utils.showFacebook(activity);
        } else if (item.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
            Utils.showTwitter(activity);
        } else if (item.getDistance().equals(TU.acc().text(R.string.andere))) {
            Utils.showShareOtherButFacebookInfoBefore(Utils.createStatusString(activity),
                    activity);
        } else if (item.getDistance().equals(TU.acc().text(R.string.community))) {
            Utils.showShareCommunity(activity);

        }
        dialog.close();

    }
}
