/*
 * Lets the user tick units of one house for a room and returns the ticked unit codes to the
 * calling activity. The house comes from the "code" extra and an optional room from "room_code";
 * when a room is given, the units already linked to it in room_unity start ticked. list_devices is
 * rebuilt on each sort change or search, while list_devices_checked survives those rebuilds and
 * decides each new row's tick through isSelected. The return button sends list_devices_checked as
 * the "result" extra with RESULT_OK.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;

public class PickRoomUnity extends Activity {

	protected ATouchApplication app;
	
	protected long codhouse;
	protected long codroom;
	/**
	 * Rows currently shown; the adapter holds this same list, so checkbox callbacks change the
	 * Element objects that are on screen.
	 */
	ArrayList<Element> list_devices = new ArrayList<Element>();
	/**
	 * Codunity values the user has ticked; this list, not the rows' selected flags, is what the
	 * activity returns.
	 */
	ArrayList<Integer> list_devices_checked = new ArrayList<Integer>();
	
	/**
	 * 1 orders rows by code, 2 by name; the options menu toggles it, and collapsing the search
	 * view reuses it.
	 */
	protected int list_sort = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_room_unity);
		
		app = ((ATouchApplication) getApplication());
		
		// The starting intent must carry an extras bundle; a missing "room_code" gives 0, and then
		// no units start ticked.
		codhouse = getIntent().getExtras().getLong("code");
		codroom = getIntent().getExtras().getLong("room_code",0);
		
		// The full list must be loaded before loadSelectedUnity, because selectUnity only ticks
		// units it finds in list_devices; a room unit not in this house's list is left out of the
		// result.
		loadUnityList("");
		if (codroom > 0)			
			loadSelectedUnity();
		
		Button return_btn = (Button) findViewById(R.id.button_return);  
		return_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToParentFragment();
            }
        });
	}
	
	private void goToParentFragment() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", list_devices_checked);
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pick_room_unity, menu);
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem search_item = menu.findItem(R.id.search);
		final SearchView searchView = (SearchView) search_item.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextSubmit(String query) {
				loadSearchList(query);
				// Both callbacks return false so the SearchView keeps its default handling; the
				// list is filtered on every keystroke.
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				loadSearchList(newText);
				return false;
			}		            
		});
		
		search_item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				if (list_sort == 1) {
					loadUnityList("code asc");					
				}
				else {
					loadUnityList("name asc");					
				}
				return true;
			}
			
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {	
			case R.id.action_toggle_unity_list:		
				// Each tap flips between code order (1) and name order (2), changes the item title
				// and reloads; returning false lets other handlers still see the event.
				if (list_sort == 1) {
					list_sort = 2;			
					item.setTitle(R.string.b123);
					loadUnityList("name asc");					
				} 
				else {
					list_sort = 1;
					item.setTitle(R.string.babc);
					loadUnityList("code asc");		
				}
				break;
		}
		return false;
	}

	/**
	 * Rebuilds list_devices from all units of the house in the given SQL order, "code asc" when
	 * empty, then binds a new adapter; a unit ticked before a re-sort stays ticked because its
	 * tick is read back from list_devices_checked.
	 */
	private void loadUnityList(String order) {
		list_devices.clear();
		
		if (order.equals(""))
			order = "code asc";
		
		Cursor cursorList = app.getDataOrdered("unity", "codunity, code, status, mode, type, name", "codhouse="+codhouse,order);
		if (cursorList.moveToFirst()) {
			do {									
				int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
				int code = cursorList.getInt(cursorList.getColumnIndex("code"));
				
				String name = cursorList.getString(cursorList.getColumnIndex("name"));
				String type = cursorList.getString(cursorList.getColumnIndex("type"));
				
				Element elem = new Element(icode, code, name, "", type, 0, 0, 0, 0); 				
				elem.setElemSelected(isSelected(icode));
				
				list_devices.add(elem);				       							
			} while (cursorList.moveToNext());

		}		
		cursorList.close();
		
		SimpleElementAdapter adapter = new SimpleElementAdapter(this, list_devices);
		ListView listView = (ListView) findViewById(R.id.list_unity);
		listView.setAdapter(adapter);
	}
	
	private void loadSelectedUnity() {		
		Cursor cursorUnity = app.getData("room_unity","codunity", "codroom="+codroom);
		if (cursorUnity.moveToFirst()) {
			do {									
				int icode = cursorUnity.getInt(cursorUnity.getColumnIndex("codunity"));
				selectUnity(icode);
			} while (cursorUnity.moveToNext());	
		}		
		cursorUnity.close();
	}
	
	/**
	 * Ticks the first row whose unity code matches and records the code; a code with no matching
	 * row changes nothing.
	 */
	private void selectUnity(int icode) {
		for (int i=0; i < list_devices.size(); i++) {
			int el_code = list_devices.get(i).getElemUnityCode();
			if (el_code == icode) {
				list_devices.get(i).setElemSelected(true);
				list_devices_checked.add(icode);
				break;
			}
		}
	}
	
	/**
	 * Only clears the row flag; the checkbox listener removes the code from list_devices_checked
	 * separately.
	 */
	private void unselectUnity(int icode) {
		for (int i=0; i < list_devices.size(); i++) {
			int el_code = list_devices.get(i).getElemUnityCode();
			if (el_code == icode) {
				list_devices.get(i).setElemSelected(false);		
				break;
			}
		}
	}
	
	/**
	 * Linear scan of the ticked codes; with list_devices_checked [4, 9], isSelected(9) is true and
	 * isSelected(5) is false.
	 */
	private boolean isSelected(int code) {
		boolean result = false;
		
		for (int i=0; i < list_devices_checked.size(); i++) {
			int el_code = list_devices_checked.get(i);
			if (el_code == code) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Shows only the house's units whose name contains the text, doubling single quotes so a query
	 * such as it's becomes it''s inside the LIKE literal. An empty text leaves the current list
	 * and adapter as they are.
	 */
	private void loadSearchList(String text) {		
		if (!text.equals("")) {
			list_devices.clear();
		
			// escape quotes so the search text stays inside the LIKE literal
			String escaped = text.replace("'", "''");
			Cursor cursorList = app.getData("unity", 
					"codunity, code, status, mode, type, name",
					"codhouse="+codhouse+" and name LIKE '%"+escaped+"%'");
			if (cursorList.moveToFirst()) {
				do {									
					int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
					int code = cursorList.getInt(cursorList.getColumnIndex("code"));
					String name = cursorList.getString(cursorList.getColumnIndex("name"));
					String type = cursorList.getString(cursorList.getColumnIndex("type"));
					
					Element elem = new Element(icode, code, name, "", type, 0, 0, 0, 0);  				
					elem.setElemSelected(isSelected(icode));
					list_devices.add(elem);				       									
				} while (cursorList.moveToNext());
	
			}		
			cursorList.close();
			
			SimpleElementAdapter adapter = new SimpleElementAdapter(this, list_devices);
			ListView listView = (ListView) findViewById(R.id.list_unity);
			listView.setAdapter(adapter);		
		}
	}    		
	
	private class SimpleElementAdapter extends BaseAdapter {
		protected ArrayList<Element> data_list;
		
		protected Context ctx;
		
		public SimpleElementAdapter(PickRoomUnity pickRoomUnity,
				ArrayList<Element> list_devices) {
			data_list = list_devices;
			ctx = pickRoomUnity;
		}
		
		@Override
		public int getCount() {			
			return data_list.size();			
		}
	
		@Override
		public Object getItem(int position) {			
			return null;
		}
	
		@Override
		public long getItemId(int position) {			
			return 0;
		}
		
		public class ViewHolder {
			public TextView title;
			public CheckBox check;
			public ImageView icon;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// Each call inflates a new row, so its checkbox never carries a listener from an
			// earlier row.
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.custom_title_image_checkbox_item, null);
	      
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();			
			viewHolder.title = (TextView) rowView.findViewById(R.id.list_title);
			viewHolder.check = (CheckBox) rowView.findViewById(R.id.unity_checkbox);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.list_icon);
			
			rowView.setTag(viewHolder);
			
			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();
			String title = data_list.get(position).getElemName();
			holder.title.setText(title);
			
			boolean selected = data_list.get(position).getElemSelected();
			// The checked state is set before the listener is attached, so restoring it does not
			// call selectUnity or add the code a second time.
			holder.check.setChecked(selected);
			
			String type = data_list.get(position).getElemType();
			setIcon(type, holder.icon, ctx);
			
			holder.check.setOnCheckedChangeListener(new OnRoomUnityCheckClickListener(data_list.get(position)));
			
			return rowView;
		}	
	}
	
	/**
	 * Picks an icon and an image level from the one-letter unit type; types it does not know keep
	 * ic_not_known at level 100. For example, "S" gives icon_mshutter at level 2, and "T" gives
	 * icon_termo at level 100.
	 */
	private void setIcon(String tp, ImageView icon_view, Context ctx) {
		int image = R.drawable.ic_not_known;
		int level = 100;
		
		if (tp.equals("D") || tp.equals("O") || tp.equals("C")) {
			image = R.drawable.icon_lampada;
		}
		else if (tp.equals("S")) {
			image = R.drawable.icon_mshutter;
			level = 2;
		}
		else if (tp.equals("T")) {
			image = R.drawable.icon_termo;
		}
		else if (tp.equals("M")) {
			image = R.drawable.icon_musica;
		}
		else if (tp.equals("Z")) {
			image = R.drawable.icon_zone;
		}
		else if (tp.equals("G")) {
			image = R.drawable.icon_gate;
			level = 2;
		}
		else if (tp.equals("I")) {
			image = R.drawable.icon_input;
		}
		
		icon_view.setImageDrawable(ctx.getResources().getDrawable(image));	
		icon_view.setImageLevel(level);
	}
	
	/**
	 * Ties a row's checkbox to its Element: ticking records the unit code, and unticking clears
	 * the row flag and removes the first matching code from list_devices_checked.
	 */
	private class OnRoomUnityCheckClickListener implements CompoundButton.OnCheckedChangeListener{
		protected Element elem;
		
		public OnRoomUnityCheckClickListener(Element element) {
			elem = element;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {						
	        	selectUnity(elem.getElemUnityCode());
	        }
	        else {
	        	unselectUnity(elem.getElemUnityCode());        	
	        	removeFromSelected(elem.getElemUnityCode());
	        }			
		}	
		
		private void removeFromSelected(int code) {			
			for (int i=0; i < list_devices_checked.size(); i++) {
				int el_code = list_devices_checked.get(i);
				if (el_code == code) {
					list_devices_checked.remove(i);
					break;
				}
			}			
		}
	}
}
