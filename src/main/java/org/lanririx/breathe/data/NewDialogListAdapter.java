/*
 * Fills a dialog's list with SelectionData items, each showing a text, an optional icon and a text
 * colour. Recycled rows are reused when the list view provides them. Every row gets a
 * pressed-state background. Text colour comes from super-user status unless the item carries its
 * own colour.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanririx.breathe.R;
import org.lanririx.breathe.setup.Item;

public class NewDialogListAdapter extends ArrayAdapter<Item> {


    private Context context;

    public NewDialogListAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View mView;

        // Get the data item for this position
        Item user = getItem(position);


        // Check if an existing view is being reused, otherwise inflate the view

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);



            mView = inflater.inflate(R.layout.dialoglistitem , null);

        }
        else {
            mView = convertView;
        }
        // Every item must be a SelectionData, otherwise this cast throws ClassCastException.
        SelectionData selection = (SelectionData) user;
        TextView tv = (TextView)mView.findViewById(R.id.textDialog);
        ImageView iv = (ImageView)mView.findViewById(R.id.iconfront);
        tv.setText(selection.getDistance());
        try {
            // An icon id of -1 is not a valid resource, so getDrawable throws; the exception is
            // dropped here and the icon is hidden further down.
            iv.setImageDrawable(context.getResources().getDrawable(selection.getIcon()));
        }
        catch (Exception e){
       }
        // isSuperUser is passed the item id converted to a String.
        if(DataModule.getInstance().isSuperUser("" + selection.getId())){
            tv.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.blue_LIGHT));
        }
        else{
            tv.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));
        }
        if(selection.getIcon() == -1) iv.setVisibility(View.GONE);
        else iv.setVisibility(View.VISIBLE);

        if(mView != null) {


                 View v = (View)mView.findViewById(R.id.tablelay);


                // A StateListDrawable uses the first state set that matches, so the empty
                // catch-all set has to be added last; in this order pressed rows turn light gray
                // and all others use the translucent background.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[] {android.R.attr.state_pressed},
                        new ColorDrawable(context.getResources().getColor(R.color.lightGray)));
                states.addState(new int[] {android.R.attr.state_pressed},
                        new ColorDrawable(context.getResources().getColor(R.color.lightGray)));
                states.addState(new int[] { },
                        context.getResources().getDrawable(R.drawable.back_transculent));

            // A colour of -1 means none; any other value replaces the super-user colour chosen
            // above and makes the text bold.
            if(selection.color != -1 && tv != null) {
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextColor( selection.color);
            }

                if(v != null)v.setBackgroundDrawable(states);


        }


        return mView;
    }

}
