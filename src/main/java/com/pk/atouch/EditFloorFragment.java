/*
 * Edits or deletes one floor of a house. The house spinner is filled from "house_list" with
 * codhouse aliased to _id, so an item's id is the house code, both for preselecting the floor's
 * current house and for saving. A nonzero "code" argument loads the floor's name and house into
 * the form. Deletion counts the floor's rooms, asks for confirmation when there are any, then
 * removes each room's server button and local row before removing the floor.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class EditFloorFragment extends Fragment {
    protected ATouchApplication app;
	/**
	 * Floor code from the "code" argument; 0 leaves the form empty.
	 */
	protected int code;
    /**
     * Held only between onAttach and onDetach; the interface has no methods, so it only checks the
     * activity's type.
     */
    private OnFragmentInteractionListener mListener;

    /* The interface that must be implemented
     * by an activity that includes this fragment
     */
    public interface OnFragmentInteractionListener {
    }

    public static EditFloorFragment newInstance(String param1, String param2) {
        EditFloorFragment fragment = new EditFloorFragment();
        
        return fragment;
    }

    public EditFloorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	app=((ATouchApplication)getActivity().getApplication());
		code=getArguments().getInt("code", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        /*
         * Inflate the fragment layout
         */
        View v=inflater.inflate(R.layout.fragment_edit_floor,container,false);
		// Add houses to spinner
		Spinner spinner=(Spinner)v.findViewById(R.id.spinner_house_name);

		// SimpleCursorAdapter needs an _id column, hence the alias; the cursor stays open because
		// it backs the spinner.
		Cursor cursor=app.getData("house_list", "codhouse as _id, name","");
		
		String[] fromColumns={"name"};
		int[] toViews={android.R.id.text1};
		SimpleCursorAdapter adapter=new SimpleCursorAdapter(getActivity(),android.R.layout.simple_list_item_1,cursor,fromColumns,toViews,0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (code!=0) { // edit mode
			String floor_name;
			long codhouse;
			// get details from DB
			Cursor cursor_data=app.getData("house_floor_list", "name, codhouse","codfloor="+code);
			if (cursor_data!=null) {

				cursor_data.moveToFirst();
				floor_name=cursor_data.getString(cursor_data.getColumnIndex("name"));
				codhouse=cursor_data.getLong(cursor_data.getColumnIndex("codhouse"));
				
				EditText iname = (EditText)v.findViewById(R.id.input_floor_name);
				iname.setText(floor_name);
				
				// Set spinner
				int i=0;
				
				// Linear search for the floor's house; for example codhouse 7 at position 2
				// selects item 2, and with no match the first item stays selected.
				while (i<adapter.getCount()) {
					if (adapter.getItemId(i)==codhouse) {
						spinner.setSelection(i);
						break;
					}
					i++;
				}
				cursor_data.close();
				
				
				
			}
		}

	    // Click the "Edit floor" button to save the floor
	    Button edit_floor=(Button)v.findViewById(R.id.button_edit_floor);

	    edit_floor.setOnClickListener(new View.OnClickListener() {

	       public void onClick(View v) {
	    	   editFloor(v);
	       	}
	         });
	    // Click the "Delete floor" button to delete the floor
	    Button delete_floor=(Button)v.findViewById(R.id.button_delete_floor);

	    delete_floor.setOnClickListener(new View.OnClickListener() {

	       public void onClick(View v) {
	    	   deleteFloor(v);
	       	}
	         });
        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity that lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public void editFloor(View view) {

    	EditText nameEdit=(EditText)getView().findViewById(R.id.input_floor_name);
		String floor_name=nameEdit.getText().toString();		
    	Spinner houseSpinner=(Spinner) getView().findViewById(R.id.spinner_house_name);
    	// Because of the _id alias this is the selected house's code.
    	long house_id=houseSpinner.getSelectedItemId( );
		Cursor cursor=(Cursor) houseSpinner.getSelectedItem( );
		cursor.getString(cursor.getColumnIndex("name"));
		// A result above 0 counts as success; the fragment is closed, then the toast is shown.
		if (app.editFloor(code,floor_name, house_id)>0) {
		    getActivity().getFragmentManager().popBackStack(); 			
	    	Toast.makeText(getActivity(), ""+getResources().getString(R.string.piso_editado), Toast.LENGTH_SHORT).show();
		
		}
		else {
	    	Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_adicionar_piso), Toast.LENGTH_SHORT).show();
		}
    	
    }
    public void deleteFloor(View view) {
    	// Check if exists rooms associated
    	int count_rooms=0;
		// Only the row count is used here to decide whether to ask first.
		Cursor cursor_data=app.getData("house_room_list","codroom","codfloor="+code);
		if (cursor_data!=null)
			count_rooms=cursor_data.getCount();
		cursor_data.close();
		if (count_rooms>0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// A final copy so the dialog's anonymous listener can read the count.
			final int finalCount_rooms = count_rooms;
			builder.setTitle(app.getString(R.string.apagar_piso))
		           .setMessage(app.getString(R.string.existem)+count_rooms+app.getString(R.string.associadas_ao_piso_continuar))
		           .setPositiveButton(R.string.Sim, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		            	   confirmDeleteFloor(finalCount_rooms);
		               }
		           })
		           .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {	
		            	   dialog.dismiss();
		               }
		           });
			builder.create().show();
			
		}
		else
			confirmDeleteFloor(count_rooms);
			
    }
    private void confirmDeleteFloor(int count_rooms) {
    	// first delete all rooms
    	
		Cursor cursor_data=app.getData("house_room_list","codroom","codfloor="+code);
		// moveToFirst guards the do-while so an empty result deletes no rooms; each room's server
		// button goes before its local row.
		if(cursor_data.moveToFirst()) {
		    do {
				int room_code=cursor_data.getInt(cursor_data.getColumnIndex("codroom"));
				deleteRoomButton(room_code);
				app.deleteRoom(room_code);
		    } while(cursor_data.moveToNext());
		}
		cursor_data.close();
       // The floor is removed only after its rooms, then the fragment closes.
       app.deleteFloor(code);
     getActivity().getFragmentManager().popBackStack(); 			
     Toast.makeText(getActivity(), ""+getResources().getString(R.string.piso_removido), Toast.LENGTH_SHORT).show();
	
		
		
	}
	// Function to delete button according to code
	private void deleteRoomButton(int code) {
		// Here code is the room code passed in, shadowing the floor code field.
		Continue cont=new Continue();
		app.server.deleteButton(cont,""+code);
		
	}

}
