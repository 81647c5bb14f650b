/*
 * Shows the security system's event log as a list, fetching one entry per server request. onCreate
 * registers a refresh listener on MainActivity, reads the house's security system code and asks
 * the server for entry "0". Each reply with action 11 arrives in onRefresh, which may turn it into
 * a LogEvent and then asks for the previous log position, until ten replies are counted. At ten,
 * testIfListCompleted hides the progress bar and binds the accumulated list. The load-more button
 * resets the counter and restarts the walk from the last position reached, so list,
 * last_event_code and event_count carry state between batches.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class SecurityEventsListFragment extends ListFragment {

    protected ATouchApplication app;
    private OnFragmentInteractionListener mListener;

    /**
     * Only appended to here, so each batch adds rows below the rows of earlier batches.
     */
    ArrayList<LogEvent> list = new ArrayList<LogEvent>();
    /**
     * last_event_code is the log position handled most recently, with 0 meaning none yet.
     * event_count counts the replies in the current batch, and last_event_position holds the list
     * size after the last add.
     */
    protected int last_event_position, security_code, event_count = 0, last_event_code = 0;
    /**
     * Zone name taken from the most recent "a" reply. It is passed with every later added entry
     * until the next "a" reply replaces it, and only the "A" and "a" texts use it.
     */
    protected String alarm_zone = "";

    public SecurityEventsListFragment() {}

    public static SecurityEventsListFragment newInstance(String param1, String param2) {
        SecurityEventsListFragment fragment = new SecurityEventsListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ((ATouchApplication)getActivity().getApplication());

        ((MainActivity)getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(Element elem, int action) {
                // Only action 11 replies belong to the event log walk; any other action is ignored
                // here.
                if (action == 11) {

                    // The Element fields carry the reply: its code is the log position, its name
                    // is the event code letter, its image is the event type, and its type is the
                    // timestamp (or the zone code for an "a" entry).
                    int position = elem.getElemCode();

                    // An "a" reply adds no row. It looks up the zone name in the unity table by
                    // house and escaped zone code, and alarm_zone stays empty if no row matches.
                    if ( elem.getElemName().equals("a")) {
                        alarm_zone="";
                        String zone_code = elem.getElemType();
                        Cursor cursor = app.getData("unity", "name", "codhouse="+app.getDefaultHouseCode()+" and code="+DatabaseUtils.sqlEscapeString(zone_code));
                        if (cursor.moveToFirst()) {
                            alarm_zone = cursor.getString(cursor.getColumnIndex("name"));
                        }
                        cursor.close();

                        last_event_code = position;
                    }
                    else if ((position < last_event_code) || (position == 1023) || (last_event_code==0)) {

                        // A row is added only when the position is below the last one handled, is
                        // 1023 where the walk wraps, or belongs to the first reply. A repeat of
                        // the same position is counted but not added.
                        last_event_position = addEventToList(position, elem.getElemName(), elem.getElemImage(), elem.getElemType(), alarm_zone);
                        last_event_code = position;
                    }

                    // A batch asks for 10 entries: the first request and one from each of the
                    // first 9 replies. Replies for skipped or "a" entries still count toward the 10.
                    if (event_count<9) {
                        // Steps backwards through the log. For example, a reply at position 5 asks
                        // for 4, and a reply at 1 wraps around to ask for 1023.
                        if(position==1) position=1023; else position--;
                        Continue cont= new Continue();
                        app.server.getEventLog(cont, ""+security_code, ""+position);
                    }

                    event_count++;
                    // The counter is raised after the next request is sent, so the tenth reply is
                    // the one that completes the batch.
                    testIfListCompleted(event_count);
                }
            }
        });

        // If several rows match, the loop keeps the code of the last row; with no rows,
        // security_code stays 0.
        Cursor c = app.getData("security_system", "code", "codhouse="+app.getDefaultHouseCode());
        if (c.moveToFirst()) {
            do {
                security_code = c.getInt(c.getColumnIndex("code"));
            } while (c.moveToNext());
        }

        Continue cont= new Continue();
        // Position "0" starts the walk, and the position in its reply becomes the first
        // last_event_code.
        app.server.getEventLog(cont, ""+security_code, "0");
    }

    /**
     * Takes a 1-based index, matching the list size that addEventToList returns.
     */
    private void changeEventLogText(int i, String zone_name) {
        LogEvent log = list.get(i-1);
        log.concatLogText(zone_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_securityeventslist, container, false);

        Button load_more = (Button)view.findViewById(R.id.button_more_event);
        load_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreEventList();
            }
        });

        // The spinner stays visible until testIfListCompleted sees the tenth reply.
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. Otherwise the cast error is rethrown
            // with the activity's name in the message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    /**
     * Returns the new list size, which is also the 1-based index of the entry just added.
     */
    private int addEventToList(int position, String event_code, String event_type, String timestamp, String zone_name) {

        String text = getEventText(event_code, event_type, zone_name);
        LogEvent event = new LogEvent(text, timestamp);
        list.add(event);

        return list.size();
    }

    /**
     * Maps a case-sensitive code letter plus a type digit to a label. An unknown code gives "",
     * and an unknown type keeps just the base word. For "A", the zone name is appended straight
     * after the type word, as in "ALARM SMOKE" followed by the name.
     */
    private String getEventText(String event_code, String event_type, String zone_name) {
        String text = "";

        if (event_code.equals("A")) {

            text = "ALARM";

            if (event_type.equals("1")) {
                text += " INTRUSION";
            }
            else if (event_type.equals("2")) {
                text += " SMOKE";
            }
            else if (event_type.equals("3")) {
                text += " GAS";
            }
            else if (event_type.equals("4")) {
                text += " WATER";
            }
            else if (event_type.equals("5")) {
                text += " PANIC";
            }
            else if (event_type.equals("6")) {
                text += " TAMPER CENTRAL";
            }
            else if (event_type.equals("7")) {
                text += " TAMPER ZONE";
            }
            else if (event_type.equals("8")) {
                text += " TAMPER LOOP";
            }
            else if (event_type.equals("9")) {
                text += " EXPANDER LOST";
            }
            text += zone_name;
        }
        else if (event_code.equals("a")) {
            text = "ADDR "+event_type+" "+zone_name;
        }
        else if (event_code.equals("D")) {
            text = "DURESS";
        }
        else if (event_code.equals("U")) {
            text = "USER_LOCAL "+ event_type;
        }
        else if (event_code.equals("u")) {
            text = "USER_APP "+ event_type;
        }
        else if (event_code.equals("M")) {
            text = "MASTER";
        }
        else if (event_code.equals("s")) {
            text = "SERVICE";
        }
        else if (event_code.equals("T")) {
            text = "TIME_DATE";
            if (event_type.equals("1")) {
                text += " OLD TIME";
            }
            else if (event_type.equals("2")) {
                text += " NEW TIME";
            }
        }
        else if (event_code.equals("R")) {
            text = "ARM";
            if (event_type.equals("1")) {
                text += " ALL";
            }
            else if (event_type.equals("2")) {
                text += " NIGHT";
            }
            else if (event_type.equals("3")) {
                text += " GARAGE";
            }
            else if (event_type.equals("4")) {
                text += " TOTAL HOUSE";
            }
            else if (event_type.equals("5")) {
                text += " NIGHT HOUSE";
            }
            else if (event_type.equals("6")) {
                text += " GARAGE";
            }
        }
        else if (event_code.equals("S")) {
            text = "DISARM";
            if (event_type.equals("1")) {
                text += " ALL";
            }
            else if (event_type.equals("2")) {
                text += " HOUSE";
            }
            else if (event_type.equals("3")) {
                text += " GARAGE";
            }
            else if (event_type.equals("4")) {
                text += " APP ALL";
            }
        }
        else if (event_code.equals("r")) {
            text = "REARM";
        }
        else if (event_code.equals("C")) {
            text = "CALL_SMS";
            if (event_type.equals("1")) {
                text += " DURESS";
            }
            else if (event_type.equals("2")) {
                text += " PANIC";
            }
            else if (event_type.equals("3")) {
                text += " INTRUSION";
            }
            else if (event_type.equals("4")) {
                text += " GAS/WATER";
            }
            else if (event_type.equals("5")) {
                text += " POWER";
            }
            else if (event_type.equals("6")) {
                text += " SMOKE";
            }
        }
        else if (event_code.equals("F")) {
            text = "POWER_FAIL";
        }
        else if (event_code.equals("B")) {
            text = "POWER_BACK";
        }
        else if (event_code.equals("f")) {
            text = "GSM_FAIL";
        }
        else if (event_code.equals("b")) {
            text = "GSM_BACK";
        }

        return text;
    }

    public void testIfListCompleted(int event_count) {

        // Only an exact count of 10 rebinds. Any further replies raise the count past 10 and do
        // nothing here.
        if (event_count == 10) {

            ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progressBar);
            progressBar.setVisibility(ProgressBar.GONE);

            // A new adapter over the whole accumulated list, so rows from earlier batches remain
            // above the new ones.
            setListAdapter(new SimpleElementAdapter(this, list));
            getListView().invalidateViews();

            scrollMyListViewToBottom();
        }
    }

    public void loadMoreEventList () {

        ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progressBar);
        progressBar.setVisibility(ProgressBar.VISIBLE);

        // Reset so that the next ten replies end this batch.
        event_count = 0;

        Continue cont= new Continue();
        // Restarts at last_event_code itself. That reply fails the position check and is not
        // added, and the walk continues from the position below it, so this batch adds at most
        // nine rows.
        app.server.getEventLog(cont, ""+security_code, ""+last_event_code);
    }

    private void scrollMyListViewToBottom() {
        // Posted so that the selection runs after the list has laid out the rows of the new
        // adapter; the last row holds the oldest position reached.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                getListView().setSelection(getListAdapter().getCount() - 1);
            }
        });
    }

    /**
     * A read-only view over the fragment's own list reference, with one row per LogEvent.
     */
    private class SimpleElementAdapter extends BaseAdapter {

        protected Context ctx;
        protected ArrayList<LogEvent> list;

        public SimpleElementAdapter(SecurityEventsListFragment securityEventsList, ArrayList<LogEvent> list) {
            this.list = list;
            ctx = securityEventsList.getActivity();
        }

        @Override
        public int getCount() { return list.size(); }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled( int position ) {
            // Makes every row non-selectable and non-clickable.
            return false;
        }

        // This class defines the custom list item that list on view is made of
        public class ViewHolder {
            public TextView text;
            public TextView timestamp;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a fresh row on every call; convertView is not reused.
            View rowView = mInflater.inflate(R.layout.custom_log_list_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.list_text);
            viewHolder.timestamp = (TextView) rowView.findViewById(R.id.list_timestamp);

            rowView.setTag(viewHolder);

            String text = list.get(position).getLogText();
            viewHolder.text.setText(text);

            String timestamp = list.get(position).getTimestamp();
            viewHolder.timestamp.setText(timestamp);

            return rowView;
        }
    }

    /**
     * Holds a row's display text, prefixed with "  -  ", and its formatted timestamp.
     */
    public class LogEvent {

        private String text;
        private String timestamp;
        private String zone_name;
        private String alarm_timestamp;

        public LogEvent (String text, String timestamp) {

            this.text = "  -  "+text;

            String dateandtime = "";
            // A 12-character value is split 4/2/2/2/2 into year, month, day, hour and minute and
            // shown as year/month/day hour:minute. Any other length is shown unchanged.
            if (timestamp.length() == 12) {

                String year = timestamp.substring(0,4);
                String month = timestamp.substring(4,6);
                String day = timestamp.substring(6,8);
                String hour = timestamp.substring(8,10);
                String minute = timestamp.substring(10,12);

                dateandtime = year+"/"+month+"/"+day+" "+hour+":"+minute;
            }

            this.timestamp = (!dateandtime.equals("")) ? dateandtime : timestamp;
        }

        public String getLogText() { return text; }
        public String getTimestamp() { return timestamp; }

        /**
         * Returns the joined string and leaves the stored text as it was.
         */
        public String concatLogText(String text) { return this.text+" "+text; }

    }
}
