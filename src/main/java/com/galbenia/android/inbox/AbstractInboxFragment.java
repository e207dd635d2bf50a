package com.galbenia.android.inbox;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenia.android.R;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;

import java.util.List;

/**
 * Lists the Urban Airship inbox, unread messages marked. A tap hands the message to the host
 * activity, which must implement Listener. Each host declares its own subclass.
 */
public abstract class AbstractInboxFragment extends ListFragment {

    private MessageAdapter adapter;

    /**
     * Implemented by the activity that hosts the fragment (RichPushActivity implements it too).
     */
    public interface Listener {
        void onMessageOpen(RichPushMessage message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("You have no messages.");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so a message read in MessageActivity shows as read on return.
        refreshMessages();
    }

    /**
     * Rebuilds the list from the inbox's current messages.
     */
    public void refreshMessages() {
        List<RichPushMessage> messages = UAirship.shared().getInbox().getMessages();
        // The adapter is kept, so a refresh does not move the list back to the top.
        if (adapter == null) {
            adapter = new MessageAdapter(getActivity(), messages);
            setListAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(messages);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        RichPushMessage message = (RichPushMessage) listView.getItemAtPosition(position);
        ((Listener) getActivity()).onMessageOpen(message);
    }

    /**
     * One inbox_message_item row per message; only an unread message shows the marker.
     */
    private static class MessageAdapter extends ArrayAdapter<RichPushMessage> {

        MessageAdapter(Context context, List<RichPushMessage> messages) {
            // The inbox hands out a copy of its list, so the adapter may change it. getView is
            // overridden, so list rows never use this layout.
            super(context, android.R.layout.simple_list_item_1, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.inbox_message_item, parent, false);
            }

            RichPushMessage message = getItem(position);
            row.findViewById(R.id.inbox_unread_marker).setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
            ((TextView) row.findViewById(R.id.inbox_message_title)).setText(message.getTitle());

            return row;
        }
    }
}
