package com.pk.atouch;

import android.app.Activity;
import android.app.ListFragment;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the unity list of the default house for erasing.
 */

public class DeleteListFragment extends ListFragment {

	private OnFragmentInteractionListener mListener;
	/**
	 * One list shared by every instance and reused by each adapter; every load clears and refills
	 * it.
	 */
	protected static List<Element> elem_data_list = new ArrayList<Element>();
	protected int list_sort = 1;
	protected ATouchApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ATouchApplication) getActivity().getApplication();
		getActivity().setTitle(getString(R.string.apagar));

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		setHasOptionsMenu(true);
		
		loadDeviceList("");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
			@Override
			public void onRefresh(Element elem, int action) {
				// Action 1 copies mode and state (plus hue and saturation for type "C") into the
				// matching element. Action 4 changes programming mode.
				if(action == 1)
				{
					int code = elem.getElemCode();
					String type = elem.getElemType();
					// A code not in the list shown changes nothing.
					int position = getItemPosition(code);
					if (position == -1)
						return;
					elem_data_list.get(position).setElemMode(elem.getElemMode());
					elem_data_list.get(position).setElemState(elem.getElemState());
					if(type.equals("C"))
					{
						elem_data_list.get(position).setElemHue(elem.getElemHue());
						elem_data_list.get(position).setElemSaturation(elem.getElemSaturation());
					
					}
				}
				else if(action == 4)
				{
					int code = elem.getElemCode();
					// For action 4 the unity code field carries the mode. 2 marks this element and
					// stores it through the application; 0 clears every element in memory only.
					int mode = elem.getElemUnityCode();
					
					int position = getItemPosition(code);
					
					if(mode == 2)
					{
						if (position != -1)
							elem_data_list.get(position).setElemProgMode(2);
						app.setUnitProgMode(code, 2, app.getDefaultHouseCode());
					}else if(mode == 0)
					{
						for(int i = 0; i < elem_data_list.size(); i++)
						{
							
							elem_data_list.get(i).setElemProgMode(0);
							
						}
					}
					
				}
				
				// Redraw so the adapter shows the fields changed above.
				getListView().invalidateViews();
				
			}
		});
		
		// Uses the ListFragment default list view; the refresh listener set above is tied to the
		// activity, not to this view.
		return super.onCreateView(inflater, container, savedInstanceState);

	}
	
	
	//load auto scroll list, sorted by unity's code
	private void loadDeviceList(String order)
	{
		
		String elem_type;
		int elem_state;
		int elem_code;
		int elem_codunity;

		int elem_mode;
		int elem_hue;
		int elem_saturation;

		Element elem;
	
		
		// Cleared first so a reload replaces the list instead of appending to it.
		elem_data_list.clear();
		

		
		// An empty order means code ascending, the same order as list_sort 1.
		if(order.equals("")){
			order = "code asc";
		}

		
		// Only units of the default house are listed.
		Cursor cursor_data = app.getDataOrdered("unity", "codunity, code, status, mode, type, name, saturation, hue", "codhouse=" + app.getDefaultHouseCode(), order);
			
		// looping through all rows and add to list		
		if (cursor_data.moveToFirst()) {
			do {		
				
			elem_codunity = cursor_data.getInt(cursor_data.getColumnIndex("codunity"));
			elem_code = cursor_data.getInt(cursor_data.getColumnIndex("code"));
			elem_state = cursor_data.getInt(cursor_data.getColumnIndex("status"));
			elem_mode = cursor_data.getInt(cursor_data.getColumnIndex("mode"));
			elem_type = cursor_data.getString(cursor_data.getColumnIndex("type"));
			String elem_name = cursor_data.getString(cursor_data.getColumnIndex("name"));

			elem_saturation = cursor_data.getInt(cursor_data.getColumnIndex("saturation"));
			elem_hue = cursor_data.getInt(cursor_data.getColumnIndex("hue"));
			
		
				
			//element still doesn't have picture url
			elem = new Element(elem_codunity, elem_code, elem_name, 
					"", elem_type, elem_state, 
					elem_mode, elem_saturation, elem_hue);
			
			
			elem_data_list.add(elem);
				
					
				} while (cursor_data.moveToNext());

			}
			cursor_data.close();
			
		
		// A new adapter on every load, wrapping the same static list.
		setListAdapter(new ElemAdapter(null, null, null, this, elem_data_list));
		
	}
	
	

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Inflate the menu; this adds items to the action bar if it is present.
			inflater.inflate(R.menu.unity_list_menu, menu);
			super.onCreateOptionsMenu(menu, inflater);
			// Get the SearchView and set the searchable configuration
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			MenuItem search_item = menu.findItem(R.id.search);
			SearchView searchView = (SearchView) search_item.getActionView();

			// Assumes current activity is the searchable activity
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextSubmit(String query) {
					loadSearchList(query);
					// Returning false leaves the default submit handling to the SearchView.
					return false;
				}

				public boolean onQueryTextChange(String newText) {
					loadSearchList(newText);

					return false;
				}
			});

			// Reload the full list, in the current sort order, when the search is closed
			search_item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {

					return true; // Return true to expand action view
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {

					// Restores the full list in the order list_sort currently selects.
					if (list_sort == 1)
						loadDeviceList("code asc");
					else
						loadDeviceList("name asc");

					return true; // Return true to collapse action view
				}
			});

			
		}
		
		//uses search view to search inside for unities matching user's search
		private void loadSearchList(String text)
		{
			String elem_type;
			int elem_state;
			int elem_code;
			int elem_codunity;

			int elem_mode;
			int elem_hue;
			int elem_saturation;

			Element elem;
			
			// Empty text leaves the list untouched, so the last filtered result stays until the
			// search closes.
			if(!text.equals("")){
				
				elem_data_list.clear();
		
				Cursor cursor_data;
				
				// quotes are doubled so the search text stays inside the SQL literal
				String safe_text = text.replace("'", "''");
									
					// Filters by name substring within the default house, with no ORDER BY, so the
					// order follows the query result.
					cursor_data = app.getData("unity", "codunity, code, status, mode, type, name, saturation, hue", 
							"codhouse=" + app.getDefaultHouseCode() + " and name LIKE '%" + safe_text + "%'");
			
				// looping through all rows and add to list		
				if (cursor_data.moveToFirst())    {
					do  {		
					
						
					elem_codunity = cursor_data.getInt(cursor_data.getColumnIndex("codunity"));
					elem_code = cursor_data.getInt(cursor_data.getColumnIndex("code"));
					elem_state = cursor_data.getInt(cursor_data.getColumnIndex("status"));
					elem_mode = cursor_data.getInt(cursor_data.getColumnIndex("mode"));
					elem_type = cursor_data.getString(cursor_data.getColumnIndex("type"));
					String elem_name = cursor_data.getString(cursor_data.getColumnIndex("name"));
					elem_hue = cursor_data.getInt(cursor_data.getColumnIndex("hue"));
					elem_saturation = cursor_data.getInt(cursor_data.getColumnIndex("saturation"));

						
						//element still doesn't have picture url
					
					elem = new Element(elem_codunity, elem_code, elem_name, 
							"", elem_type, elem_state, 
							elem_mode, elem_saturation, elem_hue);
					
					
					elem_data_list.add(elem);
						
							
						} while (cursor_data.moveToNext());

					}
					cursor_data.close();
					
					
				setListAdapter(new ElemAdapter(null, null, null, this, elem_data_list));
			}
				
		
		}
	

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle presses on the action bar items
			switch (item.getItemId()) {
			case R.id.action_toggle_unity_list:

				// list_sort 1 is code order and 2 is name order; each press switches to the other
				// and reloads.
				if (list_sort == 1) {
					list_sort = 2;
					item.setTitle(R.string.b123);
					loadDeviceList("name asc");
				} else {
					list_sort = 1;
					item.setTitle(R.string.babc);
					loadDeviceList("code asc");
				}

				
				break;
			default:

				break;

			}
			// Returns false even after handling the toggle, so the press is also offered to other
			// handlers.
			return false;
		}

		public void updateDeviceStatus(int position, int state){
			// Stores the state by unity code first, then mirrors it in memory and redraws.
			app.updateDeviceStatus(elem_data_list.get(position).getElemUnityCode(), state);
			elem_data_list.get(position).setElemState(state);
			getListView().invalidateViews();
		}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener; its action bar is switched as soon as
			// the fragment attaches.
			mListener = (OnFragmentInteractionListener) activity;
			mListener.setActionBarSecondary();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// Tells the activity the fragment is leaving before the reference is dropped.
		mListener.leaveOptionFragment();
		mListener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (null != mListener) {

		}
	}
	
	public void ProgramEraseElem(int code, String type, Button bt, int program_mode){
		
		Continue cont = new Continue();

		app.server.prog_mode(cont, "" + code, type, "" + program_mode);
		
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String id);
		public void leaveOptionFragment();
		public void setActionBarSecondary();
		
	}
	

	
	
	  
	/**
	 * Returns the index of the first element with this code, or -1 when none matches.
	 */
	protected int getItemPosition(int code){
		int pos = -1;

		
		for(int i = 0; i < elem_data_list.size(); i++ )
		{
			Element elem = elem_data_list.get(i);
			if(elem.getElemCode() == code){
				pos = i;
				break;
			}
		}
		
		
		return pos;
	}
	
	

}
