/*
 * Lets the user rename one element and choose its icon, keeping the name on the server and the
 * icon in the local database. onCreate reads the local key from the "code" argument, and
 * onCreateView loads the element's server code, name, type and stored icon, then wires the
 * buttons. Saving stores a picked icon at once but only sends the name to the server, and the
 * reply comes back later through the refresh listener registered on MainActivity. Action 12
 * reports that save's outcome, while action 9 carries a name that is written locally before the
 * fragment closes.
 */
package com.pk.atouch;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

public class EditElementFragment extends Fragment {
	
	/**
	 * Element code read from the "unity" row; it is sent to the server and compared with each
	 * refresh event.
	 */
	protected int code;
	/**
	 * Local key taken from the "code" argument, defaulting to 0, which skips all loading in
	 * onCreateView.
	 */
	protected int code_unity;
	protected String type;
	protected ATouchApplication app;
	protected ImageButton default_icon; 
	/**
	 * Drawable id picked in this session; 0 means nothing was picked, so saving leaves the stored
	 * image untouched.
	 */
	protected int icon=0;
	protected int old_icon=0;
	/**
	 * Set by the TextWatcher on any edit; it decides whether saving contacts the server.
	 */
	protected boolean title_changed=false;
	/**
	 * Name sent by the last save, kept until the action 12 reply so it can be stored locally only
	 * on success.
	 */
	protected String new_name;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
	    app=(ATouchApplication)getActivity().getApplication();
	    code_unity = getArguments().getInt("code", 0);

	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
	    View v=inflater.inflate(R.layout.fragment_edit_element, container, false);		
		// This function receives refresh events
		((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
			@Override
			public void onRefresh(Element elem,int action) {
				// Action 9 gives the element a name; it is written to the local table and the
				// fragment is closed.
				if (action==9) {
					int elem_code=elem.getElemCode();
					String elem_name=elem.getElemName();
					// The listener receives events for every element, so only those matching this
					// element's code are handled.
					if (elem_code==code) {
						app.updateDeviceName(code_unity, elem_name);
						getActivity().getFragmentManager().popBackStack(); 			
					}
				}
				// Action 12 is the server's reply to a name save, with the element state holding
				// the result.
				if (action==12) { // guardadas alterações ao elemento
					int elem_code=elem.getElemCode();
					int okay=elem.getElemState();
					if (elem_code==code) { 
						if (okay==1) { // alterações gravadas
							// Relies on new_name having been set by editElementDevice before the
							// request went out.
							app.updateDeviceName(code_unity, new_name);
					    	Toast.makeText(getActivity(), ""+getResources().getString(R.string.Alteracoes_guardadas), Toast.LENGTH_SHORT).show();
						}
						else {  // ocorreu erro 
					    	Toast.makeText(getActivity(), ""+getResources().getString(R.string.ERROGravarAlteracoes), Toast.LENGTH_SHORT).show();
						}
					}
			    }
			}
			});		
		if (code_unity > 0) {
			Cursor cursor= app.getData("unity", "code, name, type","codunity=" + code_unity);
			if (cursor != null) {
				// Only the first row is read, since codunity identifies a single element.
				cursor.moveToFirst();
				code=cursor.getInt(cursor.getColumnIndex("code"));
				String name=cursor.getString(cursor.getColumnIndex("name"));
				type=cursor.getString(cursor.getColumnIndex("type"));
				cursor.close();
				EditText iname = (EditText)v.findViewById(R.id.input_device_name);
				iname.setText(name);										
			}
			Cursor cursorImage= app.getData("unity_image", "drawable","codunity=" + code_unity);
			// With no stored image row, old_icon stays 0 and the icon is later chosen from the
			// element type.
			if (cursorImage.moveToFirst()) {
				old_icon=cursorImage.getInt(cursorImage.getColumnIndex("drawable"));
			}
			cursorImage.close();
		}

	    Button button_ask_name=(Button)v.findViewById(R.id.button_askname);
	    button_ask_name.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {
            	askElementDeviceName(v);
		 		
	        	}
	             });
	    Button button=(Button)v.findViewById(R.id.button_edit_element);
	    button.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {
            	editElementDevice(v);
		 		
	        	}
	             });
	    
	    // Setup OnClickListener for all icon images
	    default_icon=(ImageButton)v.findViewById(R.id.elem_icon);
    	// Runs after the lookup above so the stored icon or the type default is shown.
    	setElemCurrentIcon(old_icon,type);

        initIconsImages(v);
	
		LinearLayout button_box = (LinearLayout) v.findViewById(R.id.ll_unity);
		int childcount=button_box.getChildCount();
		
		// Every child of ll_unity becomes an icon choice; a click reads the drawable id that
		// initIconsImages put in the child's tag.
		for(int i = 0; i < childcount; i++) {
		     final View img_button = button_box.getChildAt(i);
		     img_button.setOnClickListener(new View.OnClickListener() {
	
		    	 public void onClick(View v) {
	            	setNewElementIcon(v);
			 		
		        	}
	             });
		   	
		}
		EditText nameEdit=(EditText) v.findViewById(R.id.input_device_name);
		// Added after the loaded name was set, so filling the field does not mark the title as
		// changed.
		nameEdit.addTextChangedListener(new TextWatcher() {

		    public void afterTextChanged(Editable s) {
		    	title_changed=true;
		    }

			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

			}



			public void onTextChanged(CharSequence s, int start, int before,
			int count) {

			}

			});		

		return v;
	}
	/**
	 * Shows the given drawable, or the type default when it is 0; for example icon 0 with type "S"
	 * shows icon_mshutter.
	 */
	private void setElemCurrentIcon(int icon,String type){
		int i=icon;
		if (icon==0) {  // choose image
			i=getIconByType(type);
		}
		default_icon.setImageDrawable(getActivity().getResources().getDrawable(i));
	}
	
	/**
	 * Maps a type letter to a default drawable; "D", "O" and "C" share the lamp, and any letter
	 * not listed gets ic_not_known.
	 */
	private int getIconByType(String tp) {
		int dicon;

		if (tp.equals("D") || tp.equals("O") || tp.equals("C"))
			dicon=R.drawable.icon_lampada;
		else if (tp.equals("S"))
			dicon=R.drawable.icon_mshutter;
		else if (tp.equals("T"))
			dicon=R.drawable.icon_termo;
		else if (tp.equals("M"))
			dicon=R.drawable.icon_musica;
		else if (tp.equals("Z"))
			dicon=R.drawable.icon_zone;
		else if (tp.equals("G"))
			dicon=R.drawable.icon_gate;		
		else if (tp.equals("I"))
			dicon=R.drawable.icon_input;				
		else 
			dicon=R.drawable.ic_not_known;
		return dicon;
	}
	/**
	 * Stores each picker button's drawable id in its tag, which setNewElementIcon reads back on
	 * click.
	 */
	private void initIconsImages(View v){
	    ImageButton img1=(ImageButton)v.findViewById(R.id.unity_lamp);
	    img1.setTag(R.drawable.icon_lampada);

	    ImageButton img2=(ImageButton)v.findViewById(R.id.unity_shutter);
	    img2.setTag(R.drawable.icon_mshutter);
	    
	    ImageButton img3=(ImageButton)v.findViewById(R.id.unity_music);
	    img3.setTag(R.drawable.icon_musica);
	    
	    ImageButton img4=(ImageButton)v.findViewById(R.id.unity_thermo);
	    img4.setTag(R.drawable.icon_termo);

	    ImageButton img5=(ImageButton)v.findViewById(R.id.unity_unlock);
	    img5.setTag(R.drawable.icon_unlock);
	    
	    ImageButton img6=(ImageButton)v.findViewById(R.id.unity_lock_total);
	    img6.setTag(R.drawable.icon_lock_house);
	    
	    ImageButton img7=(ImageButton)v.findViewById(R.id.unity_lock_night);
	    img7.setTag(R.drawable.icon_lock_night);

	    ImageButton img8=(ImageButton)v.findViewById(R.id.unity_lock_garage);
	    img8.setTag(R.drawable.icon_lock_garage);

	    ImageButton img9=(ImageButton)v.findViewById(R.id.unity_water_valve);
	    img9.setTag(R.drawable.icon_water_valve);

	    ImageButton img10=(ImageButton)v.findViewById(R.id.unity_gas_valve);
	    img10.setTag(R.drawable.icon_gas_valve);
	    
	    ImageButton img11=(ImageButton)v.findViewById(R.id.unity_sos);
	    img11.setTag(R.drawable.icon_sos);

	    ImageButton img12=(ImageButton)v.findViewById(R.id.unity_external_siren);
	    img12.setTag(R.drawable.icon_external_siren);
	    
	    ImageButton img13=(ImageButton)v.findViewById(R.id.unity_internal_siren);
	    img13.setTag(R.drawable.icon_internal_siren);
	    
	    ImageButton img14=(ImageButton)v.findViewById(R.id.unity_smoke_fire);
	    img14.setTag(R.drawable.icon_smoke_fire);
	    
	    ImageButton img15=(ImageButton)v.findViewById(R.id.unity_gas_leak);
	    img15.setTag(R.drawable.icon_gas_leak);

	    ImageButton img16=(ImageButton)v.findViewById(R.id.unity_water_leak);
	    img16.setTag(R.drawable.icon_water_leak);

	    ImageButton img17=(ImageButton)v.findViewById(R.id.unity_input);
	    img17.setTag(R.drawable.icon_input);

	    ImageButton img18=(ImageButton)v.findViewById(R.id.unity_screen);
	    img18.setTag(R.drawable.icon_screen);
	    
	    ImageButton img19=(ImageButton)v.findViewById(R.id.unity_gate);
	    img19.setTag(R.drawable.icon_gate);
	    
	    ImageButton img20=(ImageButton)v.findViewById(R.id.unity_zone);
	    img20.setTag(R.drawable.icon_zone);
	}
	private void setNewElementIcon(View v) {
		// The tag holds the drawable id as an Integer, and the preview is updated right away.
		icon=(Integer)v.getTag();
		setElemCurrentIcon(icon,type);
	}
    /**
     * An empty name only shows an error. Otherwise a picked icon is saved locally at once, and an
     * edited name goes to the server with its toast deferred to action 12. When only the icon
     * changed the success toast shows here, and with no change nothing happens.
     */
    public void editElementDevice(View view) {
    	boolean changed=false;
    	EditText nameEdit=(EditText) getView().findViewById(R.id.input_device_name);
		String name=nameEdit.getText().toString();    	
    	if (name.equals(""))
	    	Toast.makeText(getActivity(), ""+getResources().getString(R.string.ERRONomeDispositivo), Toast.LENGTH_SHORT).show();

    	else {
    		if (icon>0) {
    			app.addUnityImage(code_unity, icon, "");
    			changed=true;
    		}
    		if (title_changed) {
    			Continue cont=new Continue();
    			// The element code is sent as a string together with its type.
    			app.server.setDeviceName(cont,""+code, type, name);
    			new_name=name;
    		}
		    else if (changed)
		    	Toast.makeText(getActivity(), ""+getResources().getString(R.string.Alteracoes_guardadas), Toast.LENGTH_SHORT).show();
    			
    		
    	}
    	
    }
    /**
     * Asks the server for this element's name; the answer is not handled in this method.
     */
    private void askElementDeviceName(View v) {
    	Continue cont=new Continue();
    	app.server.getDeviceName(cont,""+code, type);
    	
    }
}
