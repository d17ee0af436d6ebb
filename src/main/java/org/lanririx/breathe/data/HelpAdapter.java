/*
 * Shows a list of HelpHistoryData entries in a RecyclerView with fast scrolling, one row per
 * stored query. onCreateViewHolder inflates each row and gives it a click listener that maps the
 * tapped view back to its list position and hands that entry to the HelpActivity passed to the
 * constructor. onBindViewHolder fills a reused holder with the entry's query text. The adapter
 * keeps the caller's list itself, so RecyclerView shows changes to that list only after the
 * adapter is notified.
 */
package org.lanririx.breathe.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.lanririx.breathe.R;
import org.lanririx.breathe.setup.HelpActivity;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.MessageViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static final int INBOX = 0;  //Zeigt an, ob die Nachrichten, die funktion übergeben wurde empfangene oder verschickte Nachrichten sind.
    public static final int OUTBOX = 1;



    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        HelpHistoryData md = messages.get(position);
        DataModule.getInstance().getMainActivity();

        // Each bind resets the background and hides the name and date views, because holders are
        // reused and only the query text is shown.
        View back = holder.view;
        back.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));
        ImageView icon = holder.icon;
        TextView text = holder.text;
        TextView name = holder.name;
        TextView datum = holder.datum;
        name.setVisibility(View.GONE);
        datum.setVisibility(View.GONE);
        text.setText(md.query);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row to its parent
        // itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.helpitem, parent, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the click happens rather than captured at
                // creation, because a holder is rebound to other positions as the list scrolls.
                int itemPosition = recycler.getChildPosition(v);
                HelpHistoryData msg = messages.get(itemPosition);
                help.onHistoryItemSelected(msg);

            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return new MessageViewHolder(itemView);
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        // An empty section name means the fast-scroll bubble shows no label.
        return "";
    }


    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        protected View view;
        protected TextView text;
        protected TextView name;
        protected TextView datum;
        protected TextView betreff;
        protected ImageView icon;

        public MessageViewHolder(View v) {
            super(v);
            view = v.findViewById(R.id.linearLayout12354);
            text = (TextView) v.findViewById(R.id.commentText);
            name = (TextView) v.findViewById(R.id.user);
            datum = (TextView) v.findViewById(R.id.datum);
            betreff = (TextView) v.findViewById(R.id.betreff);
            icon = (ImageView) v.findViewById(R.id.icon);
        }
    }


    private List<HelpHistoryData> messages;
    private RecyclerView recycler;
    HelpActivity help;


    /**
     * The list is stored by reference, not copied.
     */
    public HelpAdapter(ArrayList<HelpHistoryData> messages, RecyclerView recycler, HelpActivity sa) {
        super();
        this.messages = messages;
        this.recycler = recycler;
        this.help = sa;
    }


    private int mode = 0;


}
