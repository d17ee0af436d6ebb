/*
 * Builds the rows of the navigation drawer list from SelectionData items and picks one of four
 * layouts by item type. Type 0 is an entry with icon and label, type 1 the header with the user's
 * picture, name and three floating buttons, type 2 a caption and type 3 a separator. getView
 * inflates a row through checkInflate when no reusable row of the same type exists, caches its
 * child views in a NavigationHolder kept as the row's tag, and then binds the type-specific
 * content and a pressed-state background. Header clicks either open VeryNewLoginActivity for a
 * user who is not logged in or ask the main activity to switch fragments.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.VeryNewLoginActivity;

public class NavigationDrawerAdapter extends ArrayAdapter<Item> {
    public static int MODE_DETAIL = 0x01;

    private int mode = 0;

    /**
     * Set only by the third constructor; false otherwise.
     */
    public boolean isChoice = false;

    private Context context;

    /**
     * Every constructor stores the context, which getView uses for colours and drawables.
     */
    public NavigationDrawerAdapter(Context context, ArrayList<Item> users) {
        super(context, 0, users);
        this.context = context;
        mode = 0;
    }

    public NavigationDrawerAdapter(Context context, ArrayList<Item> users, int mode) {
        super(context, 0, users);
        this.context = context;
        this.mode = mode;
    }

    public NavigationDrawerAdapter(Context context, ArrayList<Item> users, boolean isChoice) {
        super(context, 0, users);
        this.isChoice = isChoice;
        this.context = context;
        mode = 0;
    }

    /**
     * Maps the item type to a layout: 0 selection, 1 nav_header_main, 2 caption, 3 seperator. Any
     * other type leaves the result null, so items must use types 0 to 3. Rows are inflated without
     * a parent, so the root element's layout parameters are not applied here.
     */
    public View checkInflate(SelectionData mde) {
        View vi = null;
        LayoutInflater vin = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (mde.getType()) {
            case (0):
                vi = vin.inflate(R.layout.selection, null);
                break;
            case (1):
                vi = vin.inflate(R.layout.nav_header_main, null);
                break;
            case 2:
                vi = vin.inflate(R.layout.caption, null);
                break;
            case 3:
                vi = vin.inflate(R.layout.seperator, null);
                break;
        }

        return vi;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        NavigationHolder holder = null;

        View vi = convertView;
        Item entry = getItem(position);

        SelectionData mde = (SelectionData) entry;

        // A new row is inflated when there is nothing to reuse, on SDK 14 and lower, or when the
        // recycled row was built for a different type, since the list may pass in a row with
        // another layout. The null test comes first, so the tag is cast only on an existing view.
        if (vi == null || android.os.Build.VERSION.SDK_INT <= 14
                || ((NavigationHolder) vi.getTag()).type != mde.getType()) {

            vi = checkInflate(mde);
            holder = new NavigationHolder();
            holder.type = mde.getType();

            // Lookups for ids a layout lacks give null, so any holder field may be null and the
            // binding code checks before use.
            holder.golditem = vi.findViewById(R.id.goldicon);
            holder.back = vi.findViewById(R.id.headerback);
            holder.right = (LinearLayout) vi.findViewById(R.id.right);
            holder.back2 = (LinearLayout) vi.findViewById(R.id.tablelay);
            holder.text = (TextView) vi.findViewById(R.id.testname);
            holder.sectionText = (TextView) vi.findViewById(R.id.text);
            holder.icon = (ImageView) vi.findViewById(R.id.image);
            holder.moneyEditTextWidget = (TextView) vi.findViewById(R.id.moneyEditTextWidget);
            holder.timeSavedWidget = (TextView) vi.findViewById(R.id.timeSavedWidget);
            holder.notSmokedWidget = (TextView) vi.findViewById(R.id.notSmokedWidget);
            holder.imageView1 = (ImageView) vi.findViewById(R.id.imageView1);
            holder.sep = vi.findViewById(R.id.seperator);
            // If a view with one of these ids is not a FloatingActionButton, the cast failure is
            // printed and the remaining button fields stay null instead of failing the row.
            try {
                holder.abinspect = (FloatingActionButton) vi.findViewById(R.id.abinspect);
                holder.abhome = (FloatingActionButton) vi.findViewById(R.id.abrate);
                holder.abmsg = (FloatingActionButton) vi.findViewById(R.id.abmsg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            vi.setTag(holder);
        }
        holder = (NavigationHolder) vi.getTag();

        if (mde.getType() == 1) {
            View back = holder.back;
            LinearLayout right = holder.right;
            LinearLayout bck = holder.back2;
            TextView text = holder.text;
            ImageView icon = holder.icon;
            // The account label defaults to the create-user text and becomes the user's name when
            // a user with a non-empty name exists.
            String accItem = TU.acc().text(R.string.createuser);
            if (DataModule.getInstance().getUser() != null && DataModule.getInstance().getUser().getName().length() > 0) {
                accItem = DataModule.getInstance().getUser().getName();
            }

            //Legt die Textfarbe von "gold" fest


            if (DataModule.version == 0)   {
                if (text!=null)
                    text.setTextColor(ContextCompat.getColor(context, R.color.white_less));
                if (holder.golditem!=null) {
                    holder.golditem.setVisibility(View.GONE);
                }
            }
               else {
                if (text!=null)
                    text.setTextColor(ContextCompat.getColor(context, R.color.gold_BASE));
                if (holder.golditem!=null) {
                    holder.golditem.setVisibility(View.VISIBLE);
                }
            }

            FloatingActionButton abUser = holder.abinspect;   //Setzt alle drei Floationg Action Buttons.
            if (abUser!=null) {
                // Listeners are set again on every bind, replacing the previous ones. The login
                // state is read at click time: a user who is not logged in gets
                // VeryNewLoginActivity for result with request code 102, otherwise the main
                // activity switches to fragment 1.
                abUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!DataModule.getInstance().getUser().isLoggedIn()) {
                            Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
                            DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
                        } else {
                            DataModule.getInstance().getMainActivity().switchToFragment(1);
                        }
                    }
                });
            }

            FloatingActionButton abHome = holder.abhome;
            if (abHome!=null) {
                // The button with id abrate switches to fragment 11.
                abHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DataModule.getInstance().getMainActivity().switchToFragment(11);

                    }
                });
            }

            FloatingActionButton abMsg = holder.abmsg;
            if (abMsg!=null) {
                // The abmsg button switches to fragment 60.
                abMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DataModule.getInstance().getMainActivity().switchToFragment(60);

                    }
                });
            }

            if (icon!=null) {
                // The picture reacts like the abinspect button: login for a logged-out user,
                // fragment 1 otherwise.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!DataModule.getInstance().getUser().isLoggedIn()) {
                            Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
                            DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
                        } else {
                            DataModule.getInstance().getMainActivity().switchToFragment(1);
                        }
                    }
                });

                // Loads the current user's picture at 400 by 400 into the header icon.
                DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, DataModule.getInstance().getUser(), 400, 400, icon);


            // The header background colour is applied inside the icon branch, so it is set only
            // when the layout has the image view; it covers the header, the table and the row
            // itself.
            int color1 = getContext().getResources().getColor(R.color.block);   //Setzt die Hintergrundfarbe der Navigationsleiste.


            if (back != null)
                back.setBackgroundColor(color1);

            if (bck != null)
                bck.setBackgroundColor(color1);

            if (vi != null)
                vi.setBackgroundColor(color1);

        }

            if (text!=null) {
                text.setText(accItem);
                // The name text opens login or fragment 1 in the same way as the picture.
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!DataModule.getInstance().getUser().isLoggedIn()) {
                            Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
                            DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
                        } else {
                            DataModule.getInstance().getMainActivity().switchToFragment(1);
                        }
                    }
                });}
        } else if (mde.getType() == 2) {
            // Type 2 reuses sectionText for the caption label, filled from getDistance().
            TextView sectionView = holder.sectionText;

                int color = getContext().getResources().getColor(R.color.block);   //Setzt die Textfarbe für Abschnittsüberschriften.
                if (sectionView != null)
                    sectionView.setTextColor(color);

                if (sectionView != null)
                    sectionView.setText(mde.getDistance());

        } else if (mde.getType() == 0) {
            TextView text = holder.sectionText;
            ImageView icon = holder.imageView1;
            // The asset font is loaded again on every bind of a type 0 row.
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Nawabiat.ttf");   //Setzt den Font.
            // Colour and typeface are reset to dark grey and normal before any highlighting, so a
            // reused row does not keep red or bold from an earlier item.
            if (text!=null)text.setTextColor(Color.DKGRAY);

            // getIcon() must return a drawable resource id.
            if (icon!=null)icon.setImageDrawable(context.getResources().getDrawable(mde.getIcon()));
            if (text!=null)text.setText(mde.getDistance());
            if (text!=null)text.setTypeface(myTypeface, Typeface.NORMAL);
            // Highlighting is chosen by comparing the shown label with localized strings, not by
            // item id. The statistic entry turns bold; below, the emergency-button and relapse
            // entries turn red and bold.
            if (text != null && text.getText() != null && text.getText().equals(TU.acc().text(R.string.statistic)))
                if (text.getText().toString() != null
                        && text.getText().toString().equals(TU.acc().text(R.string.statistic))) {
                    if (text!=null)text.setTypeface(myTypeface, Typeface.BOLD);

                }


            if (text != null && text.getText() != null && text.getText().equals(TU.acc().text(R.string.emergencybutton)))
                if (text.getText().toString() != null
                        && text.getText().toString().equals(TU.acc().text(R.string.emergencybutton))) {
                    if (text!=null)text.setTextColor(context.getResources().getColor(R.color.red_BASE));
                    if (text!=null)text.setTypeface(myTypeface, Typeface.BOLD);
                }

            if (text != null && text.getText() != null && text.getText().equals(TU.acc().text(R.string.relapse)))
                if (text.getText().toString() != null
                        && text.getText().toString().equals(TU.acc().text(R.string.relapse))) {
                    if (text!=null)text.setTextColor(context.getResources().getColor(R.color.red_BASE));
                    if (text!=null)text.setTypeface(myTypeface, Typeface.BOLD);
                }
        } else if (mde.getType() == 3) {
            View sep = holder.sep;

                // The separator is coloured with ColorUtils' dark colour passed to darker with
                // 0.4, then hidden by the following step.
                int col= ColorUtils.getColorDark(DataModule.getInstance().getMainActivity());
                col=ColorUtils.darker(col, 0.4f);
                if (sep != null)
                    sep.setBackgroundColor(col);
            else System.out.println("test");
            if (sep != null)
                sep.setVisibility(View.GONE);
        }

        if (vi != null) {
            LinearLayout back2 = holder.back2;
            // Applies to every row type: pressed rows show lightGray, all others the
            // back_transculent drawable. StateListDrawable takes the first entry whose states
            // match, so the empty state set must stay last as the catch-all.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(context.getResources().getColor(R.color.lightGray)));
            states.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(context.getResources().getColor(R.color.lightGray)));
            states.addState(new int[]{},
                    context.getResources().getDrawable(R.drawable.back_transculent));
            if (back2!=null)back2.setBackgroundDrawable(states);
        }
        return vi;
    }


    /**
     * Caches a row's child views together with the item type the row was inflated for, which
     * getView compares before reusing the row.
     */
    static class NavigationHolder {

        public View golditem;
        public View back;
        public LinearLayout right;
        public LinearLayout back2;
        public TextView text;
        public ImageView icon;
        public TextView moneyEditTextWidget;
        public TextView timeSavedWidget;
        public TextView notSmokedWidget;
        public ImageView imageView1;
        public View sep;

        FloatingActionButton abinspect;
        FloatingActionButton abhome;
        FloatingActionButton abmsg;
        TextView sectionText;
        int type;
    }

}
