/*
 * Lists the units of the app's default house for programming and keeps the rows in step with
 * refresh events that MainActivity pushes. elem_data_list is static, so every instance shares one
 * list, and each load, search or sort clears and refills it before a new ElemAdapter is set.
 * onCreateView registers a refresh listener that copies state and colour into the matching row or
 * switches program mode, then redraws the list. ProgramElem sends a program-mode request to the
 * server, and updateDeviceStatus writes a new state to the database and to the list.
 */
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
 * A fragment listing the units of the default house for programming.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link ProgramListFragment.OnFragmentInteractionListener} interface.
 */
public class ProgramListFragment extends ListFragment {        
	protected ATouchApplication app;
		
	/**
	 * The element defining the data for this activity
	 */	
	protected static List<Element> elem_data_list = new ArrayList<Element>();
	
	private OnFragmentInteractionListener mListener;
	
	protected int list_sort = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ((ATouchApplication) getActivity().getApplication());
        
        getActivity().setTitle(getString(R.string.programar));        
        
        // The host activity must have an action bar, since its result is used without a null
        // check.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        
        setHasOptionsMenu(true);        	    
        
        // The list is loaded in code order before the view exists; ListFragment keeps the adapter
        // until its ListView is created.
        loadDeviceList("");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {    
		
		((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener(){
	        @Override
	        public void onRefresh(Element elem, int action) {
	        	// Action 1 is a state update: the row with the same getElemCode gets the new mode
	        	// and state, plus hue and saturation for type "C". An unknown code returns before
	        	// the redraw.
	        	if (action == 1) {
	        		int code = elem.getElemCode();
	        		String type = elem.getElemType();	        		
	        		
	        		int position = getItemPosition(code);
	        		if (position == -1)
	        			return;
	
	        		elem_data_list.get(position).setElemMode(elem.getElemMode());
	        		elem_data_list.get(position).setElemState(elem.getElemState());
	        		
	        		if (type.equals("C")) {
		        		elem_data_list.get(position).setElemHue(elem.getElemHue());
		    			elem_data_list.get(position).setElemSaturation(elem.getElemSaturation());
	        		}
	        	}
	        	else if (action== 4) {	
	        		// For action 4 the unity code field carries a program mode, not a unit. Mode 1
	        		// marks the matching row and stores mode 1 for the unit in the default house
	        		// even when that unit is not listed (position -1). Mode 0 clears program mode
	        		// on every row without touching the database, and any other value only
	        		// redraws.
	        		int code = elem.getElemCode();
	        		int mode = elem.getElemUnityCode();
	        		
	        		int position = getItemPosition(code);
	        		
	        		if (mode == 1) {
	        			if (position != -1)
	        				elem_data_list.get(position).setElemProgMode(1);
	        			app.setUnitProgMode(code, 1, app.getDefaultHouseCode());
	        		}
	        		else if (mode == 0) {
	        			for (int i=0; i<elem_data_list.size(); i++) {
	        				elem_data_list.get(i).setElemProgMode(0);
	        			}
	        		}
	        	}
	   
	            // Redraws the rows from the changed Element objects without building a new
	            // adapter.
	            getListView().invalidateViews();
	           
	        }
	    });
		
		return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	/**
	 * Rebuilds the shared list from every unit of the default house in the given SQL order, "code
	 * asc" when empty, so each Element starts with its stored state, mode and colour.
	 */
	private void loadDeviceList(String order) {
		elem_data_list.clear();
		
		if (order.equals(""))
			order = "code asc";
		
		// app.getDataOrdered returns a cursor to all units of the default house			
		Cursor cursorList = app.getDataOrdered("unity", "codunity, code, status, mode, type, name, saturation, hue", "codhouse="+app.getDefaultHouseCode(), order);
		if (cursorList.moveToFirst()) {
			do {									
				int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
				int code = cursorList.getInt(cursorList.getColumnIndex("code"));
				int status = cursorList.getInt(cursorList.getColumnIndex("status"));
				int mode = cursorList.getInt(cursorList.getColumnIndex("mode"));
				String type = cursorList.getString(cursorList.getColumnIndex("type"));
				String name = cursorList.getString(cursorList.getColumnIndex("name"));
				int hue = cursorList.getInt(cursorList.getColumnIndex("hue"));
				
				int saturation =  cursorList.getInt(cursorList.getColumnIndex("saturation"));
				
				// create new element for each unity and add it to the private list of elements
				Element elem = new Element(icode, code, name, "", type, status, mode, saturation, hue);
				elem_data_list.add(elem);							
				
			} while (cursorList.moveToNext());

		}
		cursorList.close();
		
		// add each element of the data list to the screen as an element of a list, using the ElemAdapter
		// as the interface between data and screen
		setListAdapter(new ElemAdapter(null, null, this, null, elem_data_list));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.unity_list_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		MenuItem search_item = menu.findItem(R.id.search);
		final SearchView searchView = (SearchView) search_item.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setIconifiedByDefault(false);
		// Both callbacks return false so the SearchView keeps its default handling; the list is
		// filtered on every keystroke.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextSubmit(String query) {
				loadSearchList(query);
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
				// Closing the search reloads the full list in the order the menu toggle last
				// chose.
				if (list_sort == 1) {
					loadDeviceList("code asc");					
				}
				else {
					loadDeviceList("name asc");					
				}
				return true;
			}
			
		});
	}	
	
	/**
	 * Works like loadDeviceList but keeps only names that contain the text, with single quotes
	 * doubled so it's becomes it''s inside the LIKE pattern. An empty text leaves the list as it
	 * is.
	 */
	private void loadSearchList(String text) {		
		if (!text.equals("")) {
			elem_data_list.clear();
		
			// escape quotes so the search text stays inside the LIKE literal
			String escaped = text.replace("'", "''");
			// get data from the database
			Cursor cursorList = app.getData("unity", 
					"codunity, code, status, mode, type, name, saturation, hue", 
					"codhouse="+app.getDefaultHouseCode()+" and name LIKE '%"+escaped+"%'");
			if (cursorList.moveToFirst()) {
				do {									
					// create element objects from the returned data				
					int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
					int code = cursorList.getInt(cursorList.getColumnIndex("code"));
					int status = cursorList.getInt(cursorList.getColumnIndex("status"));
					int mode = cursorList.getInt(cursorList.getColumnIndex("mode"));
					String type = cursorList.getString(cursorList.getColumnIndex("type"));
					String name = cursorList.getString(cursorList.getColumnIndex("name"));
					int hue = cursorList.getInt(cursorList.getColumnIndex("hue"));
					
					int saturation =  cursorList.getInt(cursorList.getColumnIndex("saturation"));
					
					// create new element for each unity and add it to the private list of elements
					Element elem = new Element(icode, code, name, "", type, status, mode, saturation, hue);       	       		
					
					elem_data_list.add(elem);				       									
				} while (cursorList.moveToNext());
	
			}		
			cursorList.close();
			
			setListAdapter(new ElemAdapter(null, null, this, null, elem_data_list));
		}
	}    
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {			
			case R.id.action_toggle_unity_list:		
				// list_sort 1 is code order and 2 is name order; each tap flips it, changes the
				// item title and reloads. Returning false lets the event go on to other handlers.
				if (list_sort == 1) {
					list_sort = 2;			
					item.setTitle(R.string.b123);
					loadDeviceList("name asc");					
				} 
				else {
					list_sort = 1;
					item.setTitle(R.string.babc);
					loadDeviceList("code asc");		
				}
				break;
		}
		return false;
	}
	
	/*
	 * 
	 * * * * * * * * * * * * CONTROL SCREEN UPDATERS - ELEMENTS * * * * * * * * * * * * *
	*/  
    
	public void updateDeviceStatus(int position, int state) {    	  	
		// update the value of the state in the database
		app.updateDeviceStatus(elem_data_list.get(position).getElemUnityCode(), state);
		
		// The database row is keyed by the unity code, while the list row is chosen by position,
		// so position must index the list as it is shown now, such as the third row after a name
		// sort or a search.
		elem_data_list.get(position).setElemState(state);
		
		getListView().invalidateViews();
	}
	
	/*
	 * * * * * * * * * * * * * * * * * * * * * * 
	 * 		END CONTROL SCREEN UPDATERS
	 * * * * * * * * * * * * * * * * * * * * * *	
	*/ 
    
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
        public void setActionBarSecondary();
        public void leaveOptionFragment();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            // The activity changes its action bar as soon as the fragment attaches; onDetach
            // reverses this through leaveOptionFragment.
            mListener.setActionBarSecondary();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // leaveOptionFragment has to run before mListener is set to null, or the call would throw.
        mListener.leaveOptionFragment();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (null != mListener) {
            
        }
    }        
    
    /**
     * Sends the unit code, type and program mode to the server as strings, using a new Continue;
     * the list is not changed here.
     */
    public void ProgramElem(int code, String type, Button bt, int program_mode) {    	
    	// message to send to the server    	
    	Continue cont = new Continue();
		app.server.prog_mode(cont, ""+code, type, ""+program_mode);
    }
    
    /**
     * Matches on getElemCode, not the unity code. Returns -1 when no element of the list shown
     * matches.
     */
    protected int getItemPosition(int code) {
    	int pos = -1;
    	
    	for (int i=0; i<elem_data_list.size(); i++) {
    		Element elem = elem_data_list.get(i);
    		
    		if (elem.getElemCode() == code) {
    			pos = i;
    			break;
    		}
    	}    	    	
    	
    	return pos;
    }     
    
}
