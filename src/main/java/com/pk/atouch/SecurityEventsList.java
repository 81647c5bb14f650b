/*
 * Shows security log events in a list. onCreate hands the activity's list object to
 * SimpleElementAdapter, so the row count follows that list's size, and each row shows only an
 * event's text.
 */
package com.pk.atouch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SecurityEventsList extends Activity {

	/**
	 * Shared by reference with the adapter, which reads it on every getCount and getView.
	 */
	ArrayList<LogEvent> list = new ArrayList<LogEvent>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_events_list);
		
		// The activity passes itself as the adapter's context, later used to get the layout
		// inflater.
		SimpleElementAdapter adapter = new SimpleElementAdapter(this, list);
		
		// Adapter with the controls
		ListView listView = (ListView) findViewById(R.id.list_events);
		listView.setAdapter(adapter);
	}
	
	// Class used to store the data of a log event
	private class LogEvent {
		
		/**
		 * Set only in the constructor; the class offers getters and no setters.
		 */
		private String text;
		private String timestamp;

		/**
		 * Constructor
		 * */
		public LogEvent(String text, String timestamp) {
			this.text = text;
			this.timestamp = timestamp;
		}

		/**
		 * return the event text
		 * */
		public String getLogText() {
			return this.text;
		}
		
		/**
		 * return the event timestamp
		 * */
		public String getTimestamp() {
			return this.timestamp;
		}
		

		
	}
	
	private class SimpleElementAdapter extends BaseAdapter {

		protected Context ctx;
		protected ArrayList<LogEvent> list;

		public SimpleElementAdapter(SecurityEventsList securityEventsList, ArrayList<LogEvent> events) {
			this.list = events;
			this.ctx = securityEventsList;
		}

		@Override
		public int getCount() {
			// An empty list gives zero rows.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, stores its holder as the row tag and fills only the
			// title text from the event at this position.
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflate a new row view
			View rowView = inflater.inflate(R.layout.custom_title_checkbox_item, null);

			// Fill it in the ViewHolder
			ViewHolder viewHolder = new ViewHolder();

			// Fill in the title
			viewHolder.text = (TextView) rowView.findViewById(R.id.list_title);

			// Set the rowview
			rowView.setTag(viewHolder);

			// Get the text
			String text = list.get(position).getLogText();

			// Set text
			viewHolder.text.setText(text);

			return rowView;
		}

		public class ViewHolder {
			public TextView text;
			public TextView timestamp;
		}

	}
}
