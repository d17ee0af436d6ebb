/*
 * Binds chat messages to the rows of a ListView through ArrayAdapter. getView reuses a recycled
 * row when it can, keeping the row's child views in a MessageHolder stored as its tag. It then
 * fills in the message text, the recipient's name and colour, the formatted time and a 34 by 34
 * recipient picture fetched through DataModule. Every Item in the list must be a MessageData,
 * since each entry is cast to it.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.setup.Item;

public class MessageAdapter extends ArrayAdapter<Item> {
    public static int MODE_DETAIL = 0x01;

    private int mode = 0;

    /**
     * The pattern "#0.0" keeps at least one integer digit and exactly one decimal, so 12.345
     * prints as "12.3".
     */
    private DecimalFormat df = new DecimalFormat("#0.0");

    private Context context;

    /**
     * Leaves the context field unset; getView still works because it reads the context from
     * ArrayAdapter.getContext().
     */
    public MessageAdapter(Context context, ArrayList<Item> users) {
        super(context, 0, users);
        mode = 0;
    }

    public MessageAdapter(Context context, ArrayList<Item> users, int mode) {
        super(context, 0, users);
        this.context = context;
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MessageHolder holder = null;

        View vi = convertView;
        Item entry = getItem(position);

        // Views are looked up only when a new row is inflated; a recycled row brings its holder in
        // its tag.
        if (vi == null) {
            LayoutInflater vin = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vin.inflate(R.layout.commentitemmsg, null);
            holder = new MessageHolder();
            holder.view = vi.findViewById(R.id.linearLayout12354);
            holder.text = (TextView) vi.findViewById(R.id.commentText);
            holder.name = (TextView) vi.findViewById(R.id.user);
            holder.datum = (TextView) vi.findViewById(R.id.datum);
            holder.betreff = (TextView) vi.findViewById(R.id.betreff);
            holder.icon = (ImageView) vi.findViewById(R.id.icon);

            vi.setTag(holder);
        }
        holder = (MessageHolder) vi.getTag();
        MessageData mdata = (MessageData) entry;

        View back = holder.view;
        back.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));
        TextView text = holder.text;
        TextView name = holder.name;
        TextView datum = holder.datum;
        TextView betreff = holder.betreff;

        text.setText(mdata.message);
        name.setText(mdata.recipient);
        datum.setText(Evaluator.df().format(mdata.time));
        // Both branches set a colour so a reused row never keeps the previous recipient's colour;
        // a null recipientId is checked as the string "null".
        if (DataModule.getInstance().isSuperUser("" + mdata.recipientId)) {
            name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.blue_LIGHT));
        } else name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));

        ImageView icon = holder.icon;

        UserData u = DataModule.getInstance().getUserHelperUser(DataModule.getInstance().getMainActivity(), mdata.recipientId); //Lädt ein Bild des Empfängers in kleiner Auflösung.
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, u, 34, 34, holder.icon);

        // toString() drops the underline span, so only the plain text of the label and body is
        // set, and the view is hidden anyway.
        String strbetreff = android.text.Html.fromHtml("<u> " + TU.acc().text(R.string.betreff) + " " + mdata.body + "</u>").toString();
        betreff.setVisibility(View.GONE);
        betreff.setText(strbetreff);

        return vi;
    }

    //Hilfsklasse MessageHolder zum verwalten der einzelnen Nachrichten.
    static class MessageHolder {

        public TextView text;
        public TextView datum;
        public TextView betreff;
        public TextView name;
        public View view;
        public ImageView icon;
    }


}
