/*
 * Fills a list with a mix of section headers and selectable entries. Section items use the
 * accountitem layout and get a click listener that does nothing visible. In mode 0, other items
 * use the distanceitem layout and show a SelectionData's text and front icon. The text colour
 * depends on super-user status or on the saved own colour. When isChoice is set, the front icon
 * becomes a selection marker.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.SectionItem;
import org.lanririx.breathe.setup.SectionLayout;

public class SelectionAdapter extends ArrayAdapter<Item> {
    /**
     * Equals 1; the binding below runs only when mode is 0.
     */
    public static int MODE_DETAIL = 1;

    private int mode = 0;

    /**
     * When true, the front icon shows only on selected entries; unselected ones keep its space as
     * INVISIBLE.
     */
    public boolean isChoice = false;

    private Context context;

    public SelectionAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.context = context;
        this.mode = 0;
    }

    public SelectionAdapter(Context context, ArrayList<Item> items, int mode) {
        super(context, 0, items);
        this.context = context;
        this.mode = mode;
    }

    public SelectionAdapter(Context context, ArrayList<Item> items, boolean isChoice) {
        super(context, 0, items);

        this.isChoice = isChoice;
        this.context = context;
        this.mode = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view = null;

        final Item item = getItem(position);

        if (item.isSection()) {
            // A recycled view is reused for a header only if it is a SectionLayout, so an entry
            // row is never shown as a header.
            if ((convertView != null) && (convertView instanceof SectionLayout)) {
                view = convertView;
            } else {

                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.accountitem, null);

            }

            final SectionItem si = (SectionItem) item;
            // The listener only reads the title, but setting one makes the header clickable, so it
            // takes taps on the header.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    si.getTitle();
                }

            });

            view.setLongClickable(false);
        } else {
            if (convertView != null && !(convertView instanceof SectionLayout)) {
                if (mode != 1) {
                    view = convertView;
                }
            } else {

                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (mode == 0) {
                    view = layoutInflater.inflate(R.layout.distanceitem, null);
                }
            }

            if (mode == 0) {
                // In mode 0 every non-section item must be a SelectionData, or this cast throws.
                SelectionData hehe = (SelectionData) item;

                TextView text = (TextView) view.findViewById(R.id.textDialog);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                ImageView iconfront = (ImageView) view.findViewById(R.id.iconfront);

                text.setText(hehe.getDistance());
                // An invalid icon id such as -1 makes the lookup throw; the error is ignored and
                // the check below hides the icon.
                try {
                    iconfront.setImageDrawable(context.getResources().getDrawable(hehe.getIcon()));
                } catch (Exception e) {
                }

                // The item id is checked as a string: super users get blue_LIGHT text, everyone
                // else black_BASE.
                if (DataModule.getInstance().isSuperUser("" + hehe.getId())) {
                    text.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.blue_LIGHT));
                } else {
                    text.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));
                }

                if (hehe.getIcon() == -1) {

                    iconfront.setVisibility(View.GONE);
                } else {
                    iconfront.setVisibility(View.VISIBLE);
                }

                if (hehe.isSelected()) {
                }

                // Type 4 entries replace the front icon with a 16 by 16 user image loaded through
                // DataModule for this id, cropped to fill.
                if (hehe.getType() == 4) {
                    iconfront.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    UserData d = DataModule.getInstance().getUserHelperUser(context, "" + hehe.getId());
                    DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), DataModule.getInstance().getMainActivity().getCurrentView(), d, 16, 16, iconfront);
                }

                // An entry whose text equals the localized own-colour label is shown bold, in the
                // saved owncolor preference (blue_LIGHT if unset). This overrides the colour set
                // above.
                if (text != null && text.getText() != null && text.getText().equals(TU.acc().text(R.string.str_color_own))) {
                    text.setTypeface(null, Typeface.BOLD);
                    text.setTextColor(context.getSharedPreferences("WutPreferences", 0).getInt("owncolor", context.getResources().getColor(R.color.blue_LIGHT)));
                }

                icon.setVisibility(View.GONE);

                // This runs last, so in choice mode selection decides the front icon's visibility,
                // overriding the check on getIcon.
                if (isChoice) {
                    iconfront.setVisibility(hehe.isSelected() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        return view;

    }

}
