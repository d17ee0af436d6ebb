/*
 * Adapts a list of MessageData into help-chat rows for a RecyclerView, with fast-scroll section
 * labels taken from each message's formatted time. onCreateViewHolder inflates a row and attaches
 * a click handler that finds the message by the row's current child position. onBindViewHolder
 * then fills the row in one of three forms: a downloaded image, an embedded web page, or plain
 * text. Messages whose entries map has type "choice" get a grid of buttons built by the inner
 * ButtonAdapter, and a button click passes its mapped value to the hosting HelpActivity. The
 * message list is shared with the caller and is refilled in place by updateDataset.
 */
package org.lanririx.breathe.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.InsideWebViewClient;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.DownloadImageTask;
import org.lanririx.breathe.layout.ExpandableHeightGridView;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.HelpActivity;

public class NewHelpAdapter extends RecyclerView.Adapter<NewHelpAdapter.MessageViewHolder>  implements FastScrollRecyclerView.SectionedAdapter {



    /**
     * Used at click time to turn the clicked row view back into an adapter position.
     */
    private RecyclerView recycler;

    /**
     * Holds the same list object the constructor received, so changes made here and by the caller
     * are seen by both.
     */
    private List<MessageData> messages;
    /**
     * Supplies theme colours, the ButtonAdapter's inflater and the context for starting
     * MainActivity.
     */
    private Activity act;


    /**
     * Refills the existing list instead of swapping the reference, so the caller's list keeps
     * matching what is shown. If ar is that same list, clear empties it before addAll runs, and
     * the adapter ends up empty.
     */
    public void updateDataset(ArrayList<MessageData> ar) {
        messages.clear();
        messages.addAll(ar);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        // Context comes from DataModule's main activity rather than act; it is used only for
        // display metrics below.
        final MessageData data = messages.get(position);
        Context context = DataModule.getInstance().getMainActivity();
        TextView text = holder.text;
        View layout = holder.v;
        // Reset on every bind because holders are recycled. Both branches of the chatUserid check
        // later replace it with helpborder.
        layout.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));
        ImageView icon = holder.icon;
        // The row's parent must be a LinearLayout, or this cast throws. The margins set below
        // change this params object in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();

        TextView name = holder.name;
        TextView datum = holder.datum;
        TextView betreff = holder.betreff;
        // The subject line is hidden for every help message.
        betreff.setVisibility(View.GONE);

        // The image form wins over the web form, and the text form is used only when both URLs are
        // empty. For example, a message with both imageUrl and webUrl set shows only the image.
        if (!TextUtils.isEmpty(data.imageUrl)) {
            text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.web.setVisibility(View.GONE);
            // A new task is created for every bind and loads the image into holder.image.
            new DownloadImageTask(holder.image)
                    .execute(data.imageUrl);
        } else if (!TextUtils.isEmpty(data.webUrl)) {
            text.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.web.setVisibility(View.VISIBLE);
            // The web form keeps the text view visible so that it shows the URL next to the page.
            holder.web.loadUrl(data.webUrl);
            holder.web.getSettings().setJavaScriptEnabled(true);
            InsideWebViewClient client = new InsideWebViewClient();
            holder.web.setWebViewClient(client);
            holder.web.setVerticalScrollBarEnabled(true);
            holder.web.setHorizontalScrollBarEnabled(true);
            holder.web.getSettings().setLoadWithOverviewMode(true);
            holder.web.getSettings().setUseWideViewPort(true);
            holder.web.getSettings().setSupportZoom(true);
            text.setText(data.webUrl);
            text.setLinkTextColor(ColorUtils.darker(ColorUtils.getColorDark(act), 0.9f));
            holder.web.pageDown(true);
        } else {
            text.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.web.setVisibility(View.GONE);
            name.setText(data.recipient);
            // contextType must be non-null here, or equals throws. "beitrag" messages get the time
            // and an excerpt of the user text added after the message.
            if (data.contextType.equals("beitrag")) {

                String txt = "";
                String timeText = "";

                // A missing "usertext" parameter or a failed decode is swallowed and leaves txt as
                // an empty string.
                try {
                    txt = data.contextParameters.get("usertext").getAsString();
                    // The one-argument decode uses the platform default charset and turns "+" into
                    // a space.
                    txt = URLDecoder.decode(txt);
                } catch (Exception e) {

                }
                try {
                    // "time" is read as epoch milliseconds. If it is missing, timeText stays
                    // empty.
                    timeText = Evaluator.df().format(new Date(data.contextParameters.get("time").getAsLong()));
                } catch (Exception e) {

                }
                // Caps the excerpt. A 250-character text becomes its first 200 characters plus
                // "(...)", 205 in all.
                if (txt.length() > 200) {
                    txt = txt.substring(0, 200) + "(...)";
                }
                // With message "Hi", time "T" and text "abc" this gives "Hi", a blank line, then
                // "T: abc". With no time the line starts with ": ".
                text.setText(data.message + "\n\n" + timeText + ": " + txt);
            } else
                text.setText(data.message);
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dhp = displayMetrics.heightPixels / displayMetrics.density;
        float dwp = displayMetrics.widthPixels / displayMetrics.density;


        // chatUserid is compared as a string. Rows equal to "-999" get a right margin of one fifth
        // of the screen width and theme-dark text; all others get that margin on the left and
        // black text. On a 1080-pixel-wide screen the margin is 216 pixels, and the top margin is
        // a raw 15 pixels.
        if (data.chatUserid.equals("-999")) {

            name.setText(data.chatName);
            params.setMargins(0, 15, displayMetrics.widthPixels / 5, 0);


            name.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(act), 0.9f));
            text.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(act), 0.9f));
            datum.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(act), 0.9f));
            layout.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.helpborder));
            holder.icon.setVisibility(View.GONE);

        } else {

            name.setText(data.chatName);
            params.setMargins(displayMetrics.widthPixels / 5, 15, 0, 0);
            name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color
                    .black_BASE));
            text.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));
            datum.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));
            layout.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.helpborder));
            holder.icon.setVisibility(View.GONE);

        }

        // Hidden first so that a recycled row does not keep the buttons of an earlier message. The
        // grid is shown only when entries is non-null and entryType is "choice".
        holder.gridView.setVisibility(View.GONE);
        if (data.entries != null) {
            // show the choice buttons
            if (data.entryType.equals("choice")) {

                holder.gridView.setVisibility(View.VISIBLE);
                holder.gridView.setExpanded(true);
                // Builds a new ButtonAdapter on each bind, wrapping data.entries itself.
                ButtonAdapter adapter = new ButtonAdapter(act, data.entries);
                holder.gridView.setAdapter(adapter);
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        System.out.println("test");
                    }

                });

            }
        } else {
            holder.gridView.setVisibility(View.GONE);
        }

        datum.setText(Evaluator.df().format(data.time));

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.helpchatitem, viewGroup, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time rather than stored when the view is
                // created, because the holder is later rebound to other positions.
                int itemPosition = recycler.getChildPosition(v);
                MessageData data = messages.get(itemPosition);

                // Only "beitrag" messages react to a click. They open the app's MainActivity with
                // type "comment" and the message's "tipid" parameter.
                if (data.contextType.equals("beitrag")) {
                    // auf tip sprigen
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "comment");
                    bundle.putString("tipid", data.contextParameters.get("tipid").getAsString());

                    Intent intent = null;
                    try {
                        // The activity class name is built at runtime from the application's
                        // package name plus ".MainActivity".
                        intent = new Intent(act, Class.forName(DataModule.getInstance().getMainActivity().getApplicationContext().getPackageName() +
                                ".MainActivity"));
                        intent.putExtras(bundle);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    act.startActivity(intent);
                }
            }
        });
        return new MessageViewHolder(itemView);
    }

    public NewHelpAdapter(List<MessageData> messages, RecyclerView recycler, Activity act) {
        this.messages = messages;
        this.recycler = recycler;
        this.act = act;
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById
     * calls.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        protected View v;

        protected TextView text;
        protected TextView name;
        protected TextView datum;
        protected TextView betreff;
        protected ImageView icon;
        protected ExpandableHeightGridView gridView;
        protected WebView web;

        protected ImageView image;

        public MessageViewHolder(View row) {
            super(row);

            v = row.findViewById(R.id.linearLayout12354);

            text = (TextView) row.findViewById(R.id.commentText);
            name = (TextView) row.findViewById(R.id.user);
            datum = (TextView) row.findViewById(R.id.datum);
            betreff = (TextView) row.findViewById(R.id.betreff);
            icon = (ImageView) row.findViewById(R.id.icon);
            gridView = (ExpandableHeightGridView) row.findViewById(R.id.gridView1);
            image = (ImageView) row.findViewById(R.id.komischimageview);
            web = (WebView) row.findViewById(R.id.webView);

        }

    }



    /**
     * Supplies the label shown beside the fast-scroll thumb. A null message at that position gives
     * an empty label.
     */
    @Override
    @NonNull
    public String getSectionName(int position) {

        MessageData data = messages.get(position);

        return data != null ? Evaluator.df().format(data.time) : "";

    }

    /**
     * Turns a map into buttons: keys become the button labels, and values are sent to HelpActivity
     * when a button is clicked.
     */
    public class ButtonAdapter extends BaseAdapter {

        private final Map<String, String> buttonMap;
        private Activity act;

        public ButtonAdapter(Activity act, Map<String, String> buttons) {
            this.act = act;
            this.buttonMap = buttons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
            View gridView;
            // Builds and wires a button only when there is no view to reuse. A recycled
            // convertView is returned as it is.
            if (convertView == null) {

                gridView = new View(act);
                // get layout from helpbutton.xml
                gridView = inflater.inflate(R.layout.helpbutton, null);

                // set value into button
                Button button = (Button) gridView
                        .findViewById(R.id.button);
                // Positions follow the map's keySet iteration order. For {"Yes":"y","No":"n"}
                // iterated as Yes then No, position 1 is labelled "No".
                button.setText(buttonMap.keySet().toArray()[position].toString());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        System.out.println("test");
                        if (view instanceof Button) {
                            Button pr = (Button) view;
                            // The value is found again from the button's label, which works
                            // because map keys are unique. Clicking "No" calls sendEvent("n"), but
                            // only when act is a HelpActivity.
                            String key = pr.getText().toString();
                            String val = buttonMap.get(key);
                            if (act instanceof HelpActivity) {
                                ((HelpActivity) act).sendEvent(val);
                            }
                        }
                    }
                });
            } else {
                gridView = convertView;
            }

            return gridView;
        }

        @Override
        public int getCount() {

            // One button per map entry.
            return buttonMap.size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }


        /**
         * Empties the map passed to the constructor, which in onBindViewHolder is the message's
         * own entries map.
         */
        public void clear() {
            buttonMap.clear();
            notifyDataSetChanged();
        }
    }
}
