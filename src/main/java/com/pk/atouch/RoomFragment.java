package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the elements of one room and passes user actions and server replies between the list, the
 * database and the server.
 */
public class RoomFragment extends ListFragment {
	protected long room_code;
	protected ATouchApplication app;

	private OnFragmentInteractionListener mListener;

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String id);

		public void setActionBarSecondary();

		public View setActionBarAddButton();
	}

	// Handler to process messages
    private Handler server_handler;
    
    private Button button_to_change = null;
    
    /**
     * The elements of this fragment's room. onCreate fills it, and every position used by the
     * callbacks below indexes into it.
     */
    protected List<Element> elem_data_list = new ArrayList<Element>();
    
    private final static int RGBCOLOR = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get app
		app = (ATouchApplication) getActivity().getApplication();
        
        // The fragment has menu items to contribute
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		setHasOptionsMenu(true);
        
		// Get the data
		Bundle args = getArguments();
		
		room_code = args.getLong("room_code", 0);

		// Get the room name
		Cursor cursor = app.getData("house_room_list", "name", "codroom=" + room_code);
		String title;
		
		// If several rows match, the last name becomes the title. If none match, the title is left
		// unchanged.
		if (cursor.moveToFirst()) {
			do {
				title = cursor.getString(cursor.getColumnIndex("name"));
				// Change title
				getActivity().setTitle(title);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Reset list
		elem_data_list.clear();
		
		
		// Get the data from the DB
		Cursor cursorList = app.getDataQuery("select t1.codunity, t1.code, t1.status, t1.mode, t1.type, t1.name, t1.saturation, t1.hue from unity t1 " +
								"INNER JOIN room_unity t2 ON t1.codunity=t2.codunity and t2.codroom=?", new String[] {""+room_code});
								
		// Init path
		String path = "";
				
		// The room code goes in as a bind argument. Rows keep the order the join returns, and that
		// order fixes the list positions.
		if (cursorList.moveToFirst()) {
			do {
				int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
				int code = cursorList.getInt(cursorList.getColumnIndex("code"));
				int status = cursorList.getInt(cursorList.getColumnIndex("status"));
				int mode = cursorList.getInt(cursorList.getColumnIndex("mode"));
				String type = cursorList.getString(cursorList.getColumnIndex("type"));
				String name = cursorList.getString(cursorList.getColumnIndex("name"));				
				
				// HSL values for the RGB and Sphere elements
				int saturation = cursorList.getInt(cursorList.getColumnIndex("saturation"));
				int hue = cursorList.getInt(cursorList.getColumnIndex("hue"));

				
				// path is always empty for elements built here.
				Element elem = new Element(icode, code, name, path, type, status, mode, saturation, hue);
				elem_data_list.add(elem);
				
			} while (cursorList.moveToNext());
		}
		cursorList.close();
    	    	
		// Create the adapter
		ElemAdapter	el_adapter = new ElemAdapter(null, RoomFragment.this, null, null, elem_data_list);
		
		setListAdapter(el_adapter);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
				
		// Fragment has callback methods to add 
		((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
			 
            @Override
            public void onRefresh(Element elem, int action) {   
            	Log.e("ROOMFRAG", "onRefresh()"); 
            	
            	// Only action 1 is handled. Other actions, and an empty list, are ignored.
            	if (action == 1 && elem_data_list.size() > 0) {
                	// Get element code
                	int code = elem.getElemCode();
                	
                	// Get the element type
                	String type = elem.getElemType();
                	
                	// Get index of this element
                	final int position = getItemPosition(code);
                	
                	// Get state and mode
                	int state = elem.getElemState();
                	int mode = elem.getElemMode();
                	
                	Log.e("ROOMFRAG", "onRefresh() code: " + code + " type: " + type + " position:" + position + " state: " + state + " mode: " + mode);
                	
                	// Verify if anything changed or not
                	boolean changed = false;
                	
                	if (position != -1) {
                		
                		// getItemPosition returns 0 when no element matches. The code comparison
                		// below is what confirms the change belongs to this room.
                		int elemcode = elem_data_list.get(position).getElemCode();
                		
                		Log.e("ROOMFRAG: ", "code: " + code + " elemcode: " + elemcode);
                		
                		// Verify if this change is for this room or not
                		if (code == elemcode) {
                		
		                	// States 999 and 900 leave the stored state and mode as they are. 900
		                	// is also the status on which MusicContinue asks again.
		                	if ((state != 999) && (state != 900)) {
		                		changed = true;
		                		elem_data_list.get(position).setElemState(state);
		                		elem_data_list.get(position).setElemMode(mode);
		                	}
		                	
		            		// Verify if the item received is a RGBELement, if yes, get the hue and saturation
		            		if (type.equals("C")) {
		            			// Hue and saturation of "C" elements are copied even when the
		            			// state is 999 or 900.
		            			changed = true;
		            			
		            			elem_data_list.get(position).setElemHue(elem.getElemHue());
		            			elem_data_list.get(position).setElemSaturation(elem.getElemSaturation());
		            		}
		
		                	if (changed) {
		                		// Redraws the visible rows from the updated list without
		                		// rebuilding the adapter.
		                		getListView().invalidateViews();
		                	}
		                	
		                	// If received message for the D, S or C element and the mode is not 0 then request the status again
		                	if ((mode != 0) && (type.equals("D") || type.equals("S") || type.equals("C"))  && (state != 999)) {
		                		
		    					// To call again the status request
		                		Timer timer = new Timer();
		                		// Each qualifying refresh creates its own Timer and asks for the
		                		// status once more after 2000 ms, running on the Timer's thread,
		                		// which then ends.
		                		timer.schedule(new TimerTask() {

									@Override
									public void run() {
										// Call the Server, the argument to detect the message type
										Continue cont = new Continue();

										app.server.getStatus(cont, ""+code, type);
										timer.cancel();
									}
		                			
		                		}, 2000);
		                		
		                		
		                	}
                		}
                	}
                } 
            }
       });        
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	/**
	 * To add a menu option in this fragment
	 * */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.room_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Process the menu option selected by the user
	 * **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		
		switch (item.getItemId()) {
		case R.id.action_scenario:

			// The scenario action asks for confirmation first. Only Okay sends command "7" for
			// this room.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Set the title
			builder.setMessage(R.string.mensagem_atualizar_cenario).setTitle(R.string.titulo_atualizar_cenario);

			// Set Positive choice
			builder.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Continue cont = new Continue();
					app.server.button(cont, ""+room_code, "7");
				}
			});
			// Set Negative button on click listener
			builder.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Nothing
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			retval = true;
			break;
			
		default:
			// Unhandled items return false so the activity or other fragments can process them.
			retval = false;
			
		}

		return retval;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFragmentInteractionListener. Attaching to any
			// other activity throws a ClassCastException that names it.
			mListener = (OnFragmentInteractionListener) activity;

			// Disable the button
			mListener.setActionBarSecondary();

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (null != mListener) {
		}

	}
	
	/**
	 * Method to update the status of an element in the database and in the list.
	 * 
	 * **/
	public void updateDeviceStatus(final int position, final int state) {
		// Update the database and internal changes
		app.updateDeviceStatus(elem_data_list.get(position).getElemUnityCode(), state);
		
		// Update the local document
		elem_data_list.get(position).setElemState(state);
		
		// Refresh the list view, to show the changes
		getListView().invalidateViews();
    }
	
	/**
	 * Method to update the mode of an element in the database and in the list.
	 * 
	 * **/
	public void updateDeviceMode(final int position, final int mode) {
		// Update the database and internal changes
		app.updateDeviceMode(elem_data_list.get(position).getElemUnityCode(), mode);
		
		// Update the local document
		elem_data_list.get(position).setElemMode(mode);
		
		// Refresh the list view, to show the changes
		getListView().invalidateViews();
    }
	
	/**
	 * Method to set the Dimmer.
	 * 
	 * **/
	public void setRGBDimmer(int code, int position, int color, int state, View button) {
		
		// Opens RGBColor for the element and keeps the button so RGBContinue can recolor it once
		// the server accepts. Only one button is held, so a second call before the reply replaces
		// it.
		
		// Set to RGB activity
    	Intent getRGBColor = new Intent(getActivity(), RGBColor.class);
    	
    	// Send color, position of the button, the state and the code
    	getRGBColor.putExtra("color", color);
    	getRGBColor.putExtra("position", position);
    	getRGBColor.putExtra("state", state);
    	getRGBColor.putExtra("code", code);
    	
    	// Saves the button that will be changed
    	button_to_change = (Button)button;
    	
    	// Start activity with the flag to result
    	startActivityForResult(getRGBColor, RGBCOLOR);
    	
	}
	
	/**
	 * Method to process the response from the RGB Activity
	 * **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Check  code of the return
    	if (requestCode == RGBCOLOR) {
    		// A cancelled picker sends nothing here. The picker has already sent a color on each
    		// accepted touch.
    		if (resultCode == Activity.RESULT_OK) {
    	        // Get Saturation, hue, position, state and color of the device
    	    	int saturation = data.getIntExtra("saturation", 0);
    	    	int hue = data.getIntExtra("hue", 0);
    	    	int color = data.getIntExtra("color", 0);
    	    	int position = data.getIntExtra("position", 0);
    	    	int code = data.getIntExtra("code", 0);
    	    	int status = data.getIntExtra("state", 0);
    	    	
    	    	// Send the information to the server
    			RGBContinue cont = new RGBContinue(position, color, hue, saturation);
    			
    			// The button, database and list change only when RGBContinue receives "1".
    			app.server.rgb(cont, ""+code, ""+status, ""+hue, ""+saturation);

    		} 
    	
    	}
	}
	
	/**
	 * Method to set the Music Preset.
	 * 
	 * **/
	public void setMusicPreset(final int code, final int position, View v) {
		// Send the request to the server
		MusicContinue cont = new MusicContinue(position, v, code);
		
		// The reply arrives in MusicContinue, which may go on to request the status.
		app.server.musicPreset(cont, ""+code);
    }
	
	/**
	 * Get position of the element using the code
	 * 
	 * **/
	protected int getItemPosition(int code) {
		
		// The default is 0, so an unknown code yields the first element's position. Callers must
		// compare codes to tell the difference.
		int pos = 0;
		
		
		for (int i=0; i<elem_data_list.size(); i++) {
			Element elem = elem_data_list.get(i);
			
			if (elem.getElemCode() == code) {
				pos = i;
				break;
			}
		}
		
		return pos;
	}
	
	/**
	 * MusicContinue: Subclass of Continue, performs the procedure after processing the response from the server.
	 * 
	 * **/
	private class MusicContinue extends Continue {
		
		protected View button;
		protected int position;
		protected int code;
		
		/**
		 * Carries the list position and element code so the reply updates the right row.
		 */
		public MusicContinue(int position, View v, int code) {
			super();
			this.position = position;
			this.button = v;
			this.code = code;
		}
		
		// Execute the callback
		public void setMusicPreset(String result) {
			// Any result other than "0" leads to a status request.
			if (!result.equals("0")) {
				
				// Send the request again
				app.server.getStatus(this, ""+code, "M");
			}
		}
		
		// Some elements use a get status method, override the method to do its own job with the response.
		public void getStatus(String response) {
			
			// An empty response, like status 900 below, requests again at once, with no delay and
			// no limit.
			if (response.equals("")) {
				// Send the request again
				app.server.getStatus(this, ""+code, "M");
				
			} else {
				// Process this string to several status
				String res[] = response.split("\\|");
				
				// The response has the form "status|mode"; for example, "1|0" gives status 1 and
				// mode 0. split takes a regex, which is why the pipe is escaped.
				String status = res[0];
				String mode = res[1];
				
				int value = Integer.parseInt(status);
				
				// Check value
				if (value == 900) {
					// Send the request again
					app.server.getStatus(this, ""+code, "M");
					
				} else {
					
					// Update device status
					updateDeviceStatus(position, value);
					
					// Update device mode
					updateDeviceMode(position, Integer.parseInt(mode));
				}
			}
		}
	}
	
	/**
	 * RGBContinue: Subclass of Continue, performs the procedure after processing the response from the server. 
	 * 
	 * **/
	private class RGBContinue extends Continue {
		
		protected int position;
		protected int color;
		protected int hue;
		protected int saturation;
		protected View button;
		
		/**
		 * Holds the chosen values until the server replies.
		 */
		public RGBContinue(int position, int color, int hue, int saturation) {
			super();
			
			this.position = position;
			this.color = color;
			this.hue = hue;
			this.saturation = saturation;
			this.button = button_to_change;
		}
		
		// Executes the callback
		public void setRGB(String result) {
			// Only "1" applies the change: first the button held since the request (if any), then
			// the database, then the in-memory list. Any other result leaves all of these
			// unchanged.
			if (result.equals("1")) {
				// Change color of the button in the interface
				if (button != null)
					button.setBackgroundColor(color);
				
				// Reset
				button_to_change = null;
				
				// Change
				app.updateDeviceRGB(elem_data_list.get(position).getElemUnityCode(), hue, saturation);
				
				elem_data_list.get(position).setElemHue(hue);
				elem_data_list.get(position).setElemSaturation(saturation);
			}
		}
	}
	
	
	
}
