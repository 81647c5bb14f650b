/*
 * Shows the rooms of the app's default house and floor as a list whose rows are dimmed when a room
 * is off, and hosts a hidden panel for arming or disarming a security system. onCreate loads the
 * rooms and the security row from the local database through the application object, and
 * onCreateView builds the views, wires the fling gesture that reveals the alarm box and registers
 * a refresh listener with MainActivity. Element updates from that listener change either the room
 * states or the security button layout, and onResume asks the server for all statuses. Server
 * replies to room taps and arm requests come back through Continue subclasses, which update
 * room_list, the security fields and the views. The Room objects in room_list are shared by the
 * adapter, the refresh path and the reply callbacks, which find them by room code or by list
 * position.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class RoomListFragment extends ListFragment {
											
    /**
     * Rows backing the adapter, filled in onCreate in cursor order, so an adapter position is also
     * an index into this list.
     */
    ArrayList<Room> room_list = new ArrayList<Room>();

    protected long house_code;
    protected long floor_code;
    protected ATouchApplication app;
    ArrayList<Element> room_elem_list = new ArrayList<Element>();

	private OnFragmentInteractionListener mListener;
    /**
     * One on/off flag per loaded room, in list order; it is only allocated when the room query
     * returns rows, so it stays null for a floor with no rooms.
     */
    boolean room_list_onoff[];
	/**
	 * Set only when onCreate finds a security_system row for the default house; state and code
	 * then come from that row's status and code columns.
	 */
	protected boolean have_security_system = false;
	protected int security_system_state = 0;
	protected int security_system_code = 0;
	
	/**
	 * True while the user is in a security dialog; every delayed hide of the alarm box checks it,
	 * so the box stays open during input.
	 */
	boolean security_interaction = false;
	/**
	 * Set at the end of onCreateView so roomUpdateStateByElem only reaches getListView once the
	 * views exist.
	 */
	boolean contentViewSet = false;
	protected ImageButton ss_total_button;
	protected ImageButton ss_night_button;
	protected ImageButton ss_garage_button;
	protected ImageButton ss_disarm_button;
	protected Handler handler = new Handler();
	protected View alarmbox;
	
 	/**
 	 * Runs after onCreate, so the security button listeners below capture the state and element
 	 * code already loaded from the database.
 	 */
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_room_list,container,false);
        this.alarmbox = layout.findViewById(R.id.alarm_box);
        this.alarmbox.setVisibility(View.GONE);
        ImageButton showSecuritybutton =  (ImageButton) this.alarmbox.findViewById(R.id.button_security_room);
        showSecuritybutton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				mListener.openSecuritySystemRoom();
			}
        });    
        
        // Gesture detection: a fling shows the alarm box for a few seconds
        final GestureDetector gesture =
                new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                // Returning true on down lets the detector keep receiving the gesture; without it
                // onFling would never be reported.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                	// Only a house with a security system reveals the box, and it hides again
                	// after 3000 ms unless a security dialog has opened meanwhile.
                	if(have_security_system){
                		alarmbox.setVisibility(View.VISIBLE);
                		alarmbox.postDelayed(new Runnable() {  
                		     public void run() {
                		    	 if(security_interaction == false){
                		    		 alarmbox.setVisibility(View.GONE);
                		    	 }
                		     }
                		 }, 3000L); 
                	}
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
       
        // Get the layout and set the touch listener
        View wrapper = layout.findViewById(R.id.RoomListLayout);
        // The wrapper and the list both forward touches so a fling over either area reaches the
        // same detector.
        wrapper.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
			}
		});
        
        // Get the list and set the touch listener
        ListView list = (ListView) layout.findViewById(android.R.id.list);
        list.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
              return gesture.onTouchEvent(event);
			}
		});
        
        this.ss_total_button = (ImageButton) layout.findViewById(R.id.ss_total_button);
        this.ss_night_button = (ImageButton) layout.findViewById(R.id.ss_night_button);
        this.ss_garage_button = (ImageButton) layout.findViewById(R.id.ss_garage_button);
        this.ss_disarm_button = (ImageButton) layout.findViewById(R.id.ss_disarm_button);
        
        // Applies the loaded state before the listeners are attached, so the buttons start
        // matching the stored arm state.
        setSecuritySystemButtonLayout(this.security_system_state);
        
        
        // Options 1 to 4 map to target states 100, 50, 25 and 0 in ssOnClickListener.
        ss_total_button.setOnClickListener(new ssOnClickListener(this.security_system_state,1,this.security_system_code));
        ss_night_button.setOnClickListener(new ssOnClickListener(this.security_system_state,2,this.security_system_code));
        ss_garage_button.setOnClickListener(new ssOnClickListener(this.security_system_state,3,this.security_system_code));
        ss_disarm_button.setOnClickListener(new ssOnClickListener(this.security_system_state,4,this.security_system_code));
        
        ((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener(){

			@Override
			public void onRefresh(Element elem,int action) {
				int code = elem.getElemCode();
				String type = elem.getElemType();
				int state = elem.getElemState();
				int mode = elem.getElemMode();
				// Type "A" elements carry the alarm: mode 0 clears the notice, modes 1 to 7 each
				// choose a message, and any other mode leaves alarm empty so no notice is set.
				if(type.equals("A")){
					String alarm = "";
					if(mode == 0){
						mListener.disableAlarmNotice();
					}else if(mode == 1){
						alarm = getString(R.string.alarme_intrusao);
					}else if(mode == 2){
						alarm = getString(R.string.alarme_intrusao_confirmado);
					}else if(mode == 3){
						alarm = getString(R.string.alarme_incendio);
					}else if(mode == 4){
						alarm = getString(R.string.alarme_gas);
					}else if(mode == 5){
						alarm = getString(R.string.alarme_agua);
					}else if(mode == 6){
						alarm = getString(R.string.alarme_panico);
					}else if(mode == 7){
						alarm = getString(R.string.alarme_sabotagem);
					}
					if(!alarm.equals("")){
						mListener.setAlarmNotice(alarm);					
					}
					
					// The element's state becomes the new security state; the interaction flag is
					// reset so the box hides 5000 ms later unless the user opens a dialog first.
					security_system_state = state;
					setSecuritySystemButtonLayout(state);
					security_interaction = false;
            		alarmbox.postDelayed(new Runnable() {  
           		     public void run() {
           		    	 if(security_interaction == false){
           		    		 alarmbox.setVisibility(View.GONE);
           		    	 }
           		     }
           		    }, 5000L); 
					
				}else if(type.equals("e") || type.equals("w") || type.equals("i") || type.equals("g")){
					return;
				}else{
					roomUpdateStateByElem(code,type,mode);
				}				
			}        	
        });
        contentViewSet = true;
        return layout;
    }
    
	/**
	 * Finds the rooms on this house and floor that contain the unit with this element code,
	 * recomputes each one's on flag from the database and sets its executing label, then redraws
	 * once. Example: code linked to rooms 3 and 7 with only room 3 in room_list updates room 3
	 * alone and sets room_changed.
	 */
	private void roomUpdateStateByElem(int code, String type, int mode) {
		// Stays empty when the query returns no rows, so the loop below does nothing.
		int [] rooms = new int [0];
		Cursor cursorRoom = app.getDataQuery("select t2.codroom from unity t1 INNER JOIN room_unity t2 ON (t1.codunity=t2.codunity) INNER JOIN house_room_list t3 on (t2.codroom=t3.codroom) where t3.codhouse=? and t3.codfloor=? and t1.code=?",
				new String[] { "" + this.house_code, ""+ this.floor_code,""+code});
		int j=0;
		if (cursorRoom.moveToFirst()) {
			// Sized to the row count, so j never passes the array's end.
			rooms = new int[cursorRoom.getCount()];
			do {
				int room_code = cursorRoom.getInt(cursorRoom.getColumnIndex("codroom"));
				rooms[j] = room_code;
				j++;				
			} while (cursorRoom.moveToNext());
		}
		cursorRoom.close();
		boolean room_changed = false;
		for(int i=0; i <rooms.length; i++){
			int room_code = rooms[i];
			// Recomputed from all units in the room rather than from this element's mode alone.
			boolean isON =  checkIfRoomON(room_code);
			for(int k=0; k< room_list.size(); k++){
				if(room_list.get(k).getCode() == room_code){
					room_list.get(k).setRoomOn(isON);
					room_list.get(k).setExecuteTitle(mode, type);
					room_changed = true;
				}
			}
		}
		// The adapter keeps no observers, so redrawing the visible rows is how changed Room
		// objects show up.
		if(room_changed && contentViewSet){
			this.getListView().invalidateViews();
		}		
	}
    
    /**
     * Loads the rooms of the default house and floor with their on state, installs the adapter and
     * reads the security row; it runs before onCreateView.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		app = (ATouchApplication) getActivity().getApplication();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);

        house_code = app.getDefaultHouseCode();
     	floor_code = app.getDefaultFloorCode();
		
		room_list.clear();
		
		// codroom is aliased to _id, so the loop reads the room code from the _id column.
		Cursor cursor = app.getData("house_room_list", "codroom as _id, name, image",
				"codhouse=" + house_code + " and codfloor="+ floor_code);
       	if (cursor.moveToFirst()) {
       		room_list_onoff = new boolean[cursor.getCount()];
       		int i=0;
       		do {
				int code = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String image = cursor.getString(cursor.getColumnIndex("image"));
				boolean room_on = checkIfRoomON(code);
				room_list_onoff[i] = room_on;
				Room room = new Room(code,name,image,room_on);
				room_list.add(room);
				i++;
			} while (cursor.moveToNext());
		}
		cursor.close();
  	     
       	// The adapter holds this same list object, so later edits to room_list appear on the next
       	// redraw.
       	RoomAdapter adapter = new RoomAdapter(this,room_list);
        setListAdapter(adapter);
        
        Cursor cursorSecurity = app.getData("security_system", "codunity, code, status, mode, type, name ","codhouse=" + this.app.getDefaultHouseCode());
        // Only the first security row for the house is used.
        if (cursorSecurity.getCount() > 0){
        	cursorSecurity.moveToFirst();
        	int code = cursorSecurity.getInt(cursorSecurity.getColumnIndex("code"));
        	int status = cursorSecurity.getInt(cursorSecurity.getColumnIndex("status"));
        	have_security_system = true;
        	security_system_state = status;
        	security_system_code = code;
        }          
        cursorSecurity.close();
	}
    
    @Override
    public void onResume() {		 
		 // Each return to the foreground asks the server for every element's status, passing a
		 // plain Continue as callback.
		 super.onResume();
		 
		 Continue cont = new Continue();
		 app.server.getAllStatus(cont);

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	/**
	 * An armed state (100, 50 or 25) shows that mode's active icon, disables all three mode
	 * buttons and leaves only disarm enabled; 0 enables all four and dims disarm. Any other value
	 * leaves the buttons as they were. Alpha changes run only on API 11 and up, where
	 * View.setAlpha exists.
	 */
	private void setSecuritySystemButtonLayout(int state){
		if(state == 100){ //armed on total mode
			ss_disarm_button.setEnabled(true);
			ss_disarm_button.setClickable(true);
			
			ss_total_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_ss_total_active));
			ss_total_button.setClickable(false);
			ss_total_button.setEnabled(false);
			
			ss_night_button.setClickable(false);
			ss_night_button.setEnabled(false);
			
			ss_garage_button.setClickable(false);
			ss_garage_button.setEnabled(false);
			
			if (Build.VERSION.SDK_INT >= 11) {
				ss_night_button.setAlpha((float) 0.6);
				ss_garage_button.setAlpha((float) 0.6);
				ss_disarm_button.setAlpha((float) 1);
			}
											
		}else if(state == 50){ //armed on night mode
			ss_disarm_button.setEnabled(true);
			ss_disarm_button.setClickable(true);
			
			ss_night_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_ss_night_active));
			ss_night_button.setClickable(false);
			ss_night_button.setEnabled(false);
			
			ss_garage_button.setClickable(false);
			ss_garage_button.setEnabled(false);
			
			ss_total_button.setClickable(false);
			ss_total_button.setEnabled(false);
			
			if (Build.VERSION.SDK_INT >= 11) {
				ss_garage_button.setAlpha((float) 0.6);
				ss_total_button.setAlpha((float) 0.6);
				ss_disarm_button.setAlpha((float) 1);
			}
			
		}else if(state == 25){ //armed on garage mode
			ss_disarm_button.setEnabled(true);
			ss_disarm_button.setClickable(true);
			
			ss_garage_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_ss_garage_active));
			ss_garage_button.setClickable(false);
			ss_garage_button.setEnabled(false);
			
			ss_night_button.setClickable(false);
			ss_night_button.setEnabled(false);
			
			ss_total_button.setClickable(false);
			ss_total_button.setEnabled(false);
			
			if (Build.VERSION.SDK_INT >= 11) {
				ss_night_button.setAlpha((float) 0.6);
				ss_total_button.setAlpha((float) 0.6);
				ss_disarm_button.setAlpha((float) 1);
			}
			
		}else if(state == 0){ //disarm the system
			ss_disarm_button.setEnabled(true);
			ss_disarm_button.setClickable(true);
			
			ss_total_button.setClickable(true);
			ss_total_button.setEnabled(true);
			
			ss_night_button.setClickable(true);
			ss_night_button.setEnabled(true);
			
			ss_garage_button.setClickable(true);
			ss_garage_button.setEnabled(true);
			
			if (Build.VERSION.SDK_INT >= 11) {
				ss_disarm_button.setAlpha((float) 0.6);
				ss_total_button.setAlpha((float) 1);
				ss_night_button.setAlpha((float) 1);
				ss_garage_button.setAlpha((float) 1);
				ss_total_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_ss_total));
				ss_night_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_ss_night));
				ss_garage_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_ss_garage));				
			}
		}
	}
	
	/**
	 * Reads every unit of a room and sorts it by type. Example: light O off plus zone Z on gives
	 * true; a lone T with mode 2 gives true; light O off plus S on gives false, since a room with
	 * lights ignores S, M, G and T.
	 */
	private boolean checkIfRoomON(int code) {
		room_elem_list.clear();

		boolean roomON = false;
		boolean roomLightsON = false;
		boolean roomZoneON = false;
		boolean room_with_lights = false;

		boolean roomIsON = false;

		Cursor cursorList = app.getDataQuery(
				"select t1.status, t1.mode, t1.type from unity t1 INNER JOIN room_unity t2 ON t1.codunity=t2.codunity and t2.codroom=?",
				new String[] { "" + code });

		if (cursorList.moveToFirst()) {
			do {

				int status = cursorList.getInt(cursorList
						.getColumnIndex("status"));
				String type = cursorList.getString(cursorList
						.getColumnIndex("type"));
				int mode = cursorList
						.getInt(cursorList.getColumnIndex("mode"));

				// Types O, D and C mark the room as having lights, whether they are on or off.
				if (type.equals("O") || type.equals("D") || type.equals("C")) {
					if (status != 0) {
						roomLightsON = true;
					}
					room_with_lights = true;
				} else if (type.equals("S") || type.equals("M")
						|| type.equals("G")) {
					if(status != 0){
						roomON = true;
					}
				} else if (type.equals("Z")) {
					if (status != 0) {
						roomZoneON = true;
					}
				} else if (type.equals("T")) {
					// Type T counts by mode, not status: mode 2 or higher turns the room on.
					if (mode >= 2) {
						roomON = true;
					}
				}

			} while (cursorList.moveToNext());
		}
		cursorList.close();

		// rooms with lights only count lights and zones
		if (room_with_lights) {
			if (roomLightsON || roomZoneON) {
				roomIsON = true;
			}
		} else {			
			if (roomON || roomZoneON) {
				roomIsON = true;
			}
		}
		
		return roomIsON;
	}
	
	private boolean checkIfRoomLights(int code){
		
		return false;
	}

 
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        // The host activity must implement the interaction interface; otherwise attaching fails
        // with a ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
 
    @Override
    public void onDetach() {
    	super.onDetach();
        // Dropped on detach so the fragment no longer holds the activity.
        mListener = null;
    }
 
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (null != mListener) {
		}
	}
 
    
    /**
     * Sends the typed code, element code and target state; SecurityContinue applies the result
     * when the server answers.
     */
    private void setSecuritySystem(String code, int new_state, int elem_code){
    	SecurityContinue cont = new SecurityContinue(new_state, elem_code);
    	app.server.security(cont, ""+elem_code, ""+new_state, code);
    }
 
    /**
     * Callbacks the host activity provides: opening a room, showing or clearing the alarm notice
     * and opening the security room.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(long i, String type);
        public void setAlarmNotice(String string);
        public void disableAlarmNotice();
        public void openSecuritySystemRoom();
    }

    /**
     * A minimal ListAdapter over room_list; it reports one view type, unstable ids and never
     * empty.
     */
    private class RoomAdapter implements ListAdapter {
		private List<Room> data_list;
		private Context ctx;

		public RoomAdapter(RoomListFragment roomListFragment, ArrayList<Room> room_list) {
			this.ctx = roomListFragment.getActivity();
			data_list = room_list;
		}

		/**
		 * Rows report as disabled, so the list handles no item clicks; taps go through the image
		 * and button listeners set in getView.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * No observers are kept; changes are shown by invalidating the list's views.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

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

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		 public class ViewHolder {
			 public TextView label_room_name;
			 public ImageView room_background;
			 public ImageButton button_room_show;
			 public TextView execute;
		 }
		 
		/**
		 * Inflates a new row on each call, tags it with a fresh holder and fills it from the Room
		 * at this position: name, executing label, background image and a gray filter when the
		 * room is off.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			String name = data_list.get(position).getName();			
			String image_path = data_list.get(position).getImage();
			int code = data_list.get(position).getCode();
			String execute = data_list.get(position).getExecuteTitle();
			boolean isON = data_list.get(position).getRoomStateOn();
			
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View elemView = null;
			
			if (convertView == null) {
									
				elemView = inflater.inflate(R.layout.room_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.label_room_name = (TextView) elemView.findViewById(R.id.label_room_name);
				viewHolder.room_background = (ImageView) elemView.findViewById(R.id.room_background_image);
		        viewHolder.button_room_show = (ImageButton) elemView.findViewById(R.id.button_show_room);
		        viewHolder.execute = (TextView) elemView.findViewById(R.id.label_room_executing);
		        elemView.setTag(viewHolder);			

			} else {				
				
				elemView = inflater.inflate(R.layout.room_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.label_room_name = (TextView) elemView.findViewById(R.id.label_room_name);
				viewHolder.room_background = (ImageView) elemView.findViewById(R.id.room_background_image);
		        viewHolder.button_room_show = (ImageButton) elemView.findViewById(R.id.button_show_room);
		        viewHolder.execute = (TextView) elemView.findViewById(R.id.label_room_executing);
		        elemView.setTag(viewHolder);
			}			
			
			ViewHolder holder = (ViewHolder) elemView.getTag();
			
			holder.label_room_name.setText(name);
			holder.execute.setText(execute);
			// An empty path skips decoding, and a file that fails to decode leaves the layout's
			// default image.
			if(!image_path.equals("")){
				Bitmap myBitmap = BitmapFactory.decodeFile(image_path);
				if(myBitmap != null){
					holder.room_background.setImageBitmap(myBitmap);
				}
			}			
			if(!isON){
				holder.room_background.setColorFilter(getResources().getColor(R.color.opacity_gray));			
			}else{
				holder.room_background.clearColorFilter();
			}
			// Listeners are bound per row with the room code and position; the position later
			// indexes room_list in ButtonContinue.
			holder.button_room_show.setOnClickListener(new RoomOnOnClickListener(code));
			holder.room_background.setOnClickListener(new scenarioRoomOnClickListerner(code,position));				
			
			return elemView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

	}
    
    /**
     * Reply handler for a tap on a room image; it flips the room's on flag and its gray filter
     * whatever the response text is.
     */
    private class ButtonContinue extends Continue{  
    	long room_code;
    	View button;
    	int position;
    	
    	public ButtonContinue(long room_code, View button, int position){
    		this.room_code = room_code;    		
    		this.button = button;
    		this.position = position;
    	}
    	@Override
    	public void button(String response){
    		Room room = room_list.get(position);
    		boolean room_on = room.getRoomStateOn(); 
    		    		
    		// button is the tapped image view itself, and findViewById on a view returns the view
    		// when its own id matches.
    		ImageView imgbtn = ((ImageView) button.findViewById(R.id.room_background_image));
			if (room_on) {
				imgbtn.setColorFilter(getResources().getColor(R.color.opacity_gray));
				room.setRoomOn(false);
			} else {
				imgbtn.clearColorFilter();
				room.setRoomOn(true);
			}			 
    	}
    }

    /**
     * Reply handler for an arm or disarm request, carrying the requested state and element code.
     */
    private class SecurityContinue extends Continue{
    	
    	protected int state;
    	protected int elem_code;
    	
    	public SecurityContinue(int new_state, int elem_code){
    		this.state = new_state;
    		this.elem_code = elem_code;
    	}
    	@Override
    	public void setSecurity(String response){
    		// A "1" reply means success: the state is stored in the field and through the
    		// application, the buttons are redrawn and the box hides after 5000 ms; any other
    		// reply only shows an error toast and keeps the old state.
    		if(response.equals("1")){
	    		security_system_state = state;
	    		setSecuritySystemButtonLayout(state);
	    		app.setSecuritySystemStatus(state, house_code,elem_code);
				security_interaction = false;
				alarmbox.postDelayed(new Runnable() {  
             		     public void run() {
             		    	 if(security_interaction == false){
             		    		 alarmbox.setVisibility(View.GONE);
             		    	 }
             		     }
             		    }, 5000L);    			
			}else{
				Toast.makeText(getActivity(), ""+getResources().getString(R.string.ERROAlarme), Toast.LENGTH_SHORT).show();
			}
    	}
    } 

	/**
	 * Per-room display data; name holds the constructor's title argument and execute starts empty.
	 */
	private class Room{
		protected int code;
		protected String name;
		protected String image;
		protected boolean on;
		protected String execute;
		
		public Room(int code, String title, String image, boolean state_on){
			this.code = code;
			this.name = title;
			this.image = image;
			this.on = state_on;
			this.execute = "";
		}
		public int getCode(){
			return this.code;
		}
		public String getName(){
			return this.name;
		}
		public String getImage(){
			return this.image;
		}
		public boolean getRoomStateOn(){
			return this.on;
		}
		public void setRoomOn(boolean onoff){
			this.on = onoff;
		}
		/**
		 * Only types C, D and S touch the label: mode 1 or 2 sets the executing text and any other
		 * mode clears it; other types leave it unchanged.
		 */
		public void setExecuteTitle(int mode, String type){
			if(type.equals("C") || type.equals("D") || type.equals("S")){
				if(mode == 1 || mode ==2){
					this.execute = getActivity().getString(R.string.executing);	
				}else{
					this.execute = "";
				}				
			}
		}
		public String getExecuteTitle(){
			return this.execute;
		}
	}
	
    
    /**
     * Tapping a room image sends a button request for that room, with ButtonContinue toggling the
     * row when the reply arrives.
     */
    private class scenarioRoomOnClickListerner implements View.OnClickListener {
		private int room_code;
		private int position;

		public scenarioRoomOnClickListerner(int code, int position) {
			this.position = position;
			this.room_code = code;
		}

		@Override
		public void onClick(View v) {
			ButtonContinue cont = new ButtonContinue(room_code,v,position);			
			app.server.button(cont, "" + room_code, "6");

		}
	}
    
	/**
	 * The show-room button hands the room code to the host with the type "Room".
	 */
	private class RoomOnOnClickListener implements View.OnClickListener {
		private int room_code;

		public RoomOnOnClickListener(int code) {
			this.room_code = code;
		}
		
		@Override
		public void onClick(View v) {
			mListener.onFragmentInteraction(room_code, "Room");			
		}
	}
	
	/**
	 * Asks for a 4-digit code in a dialog and then requests the new arm state; state and code are
	 * fixed when the listener is created.
	 */
	private class ssOnClickListener implements View.OnClickListener {
		protected int state;
		protected int option;
		protected int new_state;
		protected int security_elem_code;

		public ssOnClickListener(int security_system_state, int optionValue, int elem_code) {
			this.state = security_system_state;
			this.option = optionValue;
			this.security_elem_code = elem_code;
		}
		
		@Override
		public void onClick(View v) {
			
			// Set before the dialog opens so any pending hide timer keeps the alarm box visible.
			security_interaction = true;
			
			String message = "";

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
            
			switch (option) {
			case 1: // arm the system on TOTAL mode
				message = getString(R.string.armar_total);
				new_state = 100;
				break;
			case 2: // arm the system on NIGHT mode
				message = getString(R.string.armar_night);
				new_state = 50;
				break;
			case 3: // arm the system on GARAGE mode
				message = getString(R.string.armar_garage);
				new_state = 25;
				break;
			case 4: // disarm the system
				message = getString(R.string.desarmar_sistema);
				new_state = 0;
				break;
			// An unknown option leaves the message empty and new_state at its previous value, 0 at
			// first.
			default:
				break;
			}
	              
			builder.setView(inflater.inflate(R.layout.ss_password_dialog,null))
			.setMessage(message)
			.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			// However the dialog closes, the box may hide again
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					security_interaction = false;
				}
			}); 
				 
			// The dialog is shown before the lookup below, since its custom view is only installed
			// in the window once the dialog is shown.
			final AlertDialog passwordDialog = builder.create();
			 passwordDialog.show();
					
			// the request is sent once a 4-digit code has been typed
			final EditText tcode =  (EditText) passwordDialog.findViewById(R.id.ss_code);
			tcode.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String pass = tcode.getText().toString();
					// The fourth character triggers the request: typing "1234" cancels the dialog,
					// which clears security_interaction, and sends "1234" with new_state and the
					// element code.
					if(pass.length() == 4){
						passwordDialog.cancel();					
						setSecuritySystem(pass, new_state, security_elem_code);
					}					
				}
				
			});						
		}
				
	}

}
