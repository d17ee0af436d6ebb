/*
 * Shows one row per chat in a RecyclerView, built from a list of MessageData: each row gets the
 * message text, the chat name, the formatted time and a small avatar of the chat's user. Click and
 * long-click listeners are attached once per created view and look up the row's message again at
 * click time, so they stay correct as views are recycled. A click opens the conversation through
 * the main activity; a long click asks, through Utils and the given FlippableView, whether to
 * delete the chat. getSectionName feeds the chat name to the fast-scroll popup.
 */
package org.lanririx.breathe.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class NewChatsAdapter extends RecyclerView.Adapter<NewChatsAdapter.MessageViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    public final static int INBOX = 0;
    public final static int OUTBOX = 1;

    private List<MessageData> messages;
    private RecyclerView recycler;
    private int mode = INBOX;
    /**
     * Passed on to the delete-confirmation dialog on long click.
     */
    private FlippableView view;

    public NewChatsAdapter(List<MessageData> list, RecyclerView recycler, int mode, FlippableView view) {
        this.messages = list;
        this.recycler = recycler;
        this.mode = mode;
        this.view = view;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {

        MessageData com = messages.get(position);

        MainActivity mactivity = DataModule.getInstance().getMainActivity();
          View v = holder.v;

        View v1 = holder.v;
        // The bordered background goes on the inner layout that the holder found, not on the whole
        // row, and it is applied again on every bind.
        v1.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));

        ImageView icon = holder.icon;
         TextView text = holder.text;
        TextView name = holder.name;
        TextView datum = holder.datum;
        TextView betreff = holder.betreff;


        text.setText(com.message);
        name.setText(com.chatName);
        // The time is formatted with the shared Evaluator date format.
        datum.setText(Evaluator.df().format(com.time));

        // The chat partner is looked up from chatUserid through DataModule, and the avatar is then
        // loaded at 34 by 34 into the row icon.
        UserData user = DataModule.getInstance()
                .getUserHelperUser( DataModule.getInstance().getMainActivity(), com.chatUserid);

        if (user == null) System.out.println("hm");
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, user, 34, 34, holder.icon);

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.chatitem, viewGroup, false);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position comes from the clicked view when the click happens, since this
                // listener is attached once and the view is later bound to other messages.
                int itemPosition = recycler.getChildPosition(v);
                MessageData com = messages.get(itemPosition);

                MainActivity main = DataModule.getInstance().getMainActivity();
                Bundle b = new Bundle();
                // The user id is sent as a string, e.g. id 42 becomes "42", together with the chat
                // name for the conversation screen.
                b.putString("userid", "" + com.chatUserid);
                b.putString("name", com.chatName);
                main.switchToFragmentConversation(b);

            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int itemPosition = recycler.getChildPosition(v);
                MessageData com = messages.get(itemPosition);
                Utils.showReallyWantToDeleteChatDlg(view, com);
                // Returning true consumes the long press, so releasing the touch does not
                // run the click listener.
                return true;
            }
        });
        return new MessageViewHolder(itemView);
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        // A null entry in the list yields an empty label instead of a chat name.
        MessageData message = messages.get(position);
        return message != null ? message.chatName : "";
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected View v;
        protected TextView text;
        protected TextView name;
        protected TextView datum;
        protected TextView betreff;
        protected ImageView icon;

        public MessageViewHolder(View v) {
            super(v);
            // v is the inner layout with id linearLayout12354, not the row passed to the
            // constructor.
            this.v = v.findViewById(R.id.linearLayout12354);
            this.text = (TextView) v.findViewById(R.id.commentText);
            this.name = (TextView) v.findViewById(R.id.user);
            this.datum = (TextView) v.findViewById(R.id.datum);
            this.betreff = (TextView) v.findViewById(R.id.betreff);
            this.icon = (ImageView) v.findViewById(R.id.icon);
        }
    }
}
