package com.pk.atouch;

import android.app.Activity;
import android.app.Fragment;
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

/**
 * Adds a floor to the house chosen in the spinner; the default house is chosen at the start.
 */
public class AddFloorFragment extends Fragment {
    protected ATouchApplication app;
    private OnFragmentInteractionListener mListener;

    /* The interface that must be implemented
     * by an activity that includes this fragment
     */
    public interface OnFragmentInteractionListener {
    }

    public AddFloorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	app=((ATouchApplication)getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        /*
         * Inflate the fragment layout
         */
        View v=inflater.inflate(R.layout.fragment_add_floor,container,false);
		// Add houses to spinner
		Spinner spinner=(Spinner)v.findViewById(R.id.spinner_house_name);

		// codhouse is aliased to _id because SimpleCursorAdapter needs that column, and getItemId
		// and getSelectedItemId then return the house code.
		Cursor cursor=app.getData("house_list", "codhouse as _id, name","");

		String[] fromColumns={"name"};
		int[] toViews={android.R.id.text1};
		SimpleCursorAdapter adapter=new SimpleCursorAdapter(getActivity(),android.R.layout.simple_list_item_1,cursor,fromColumns,toViews,0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Choose the default house; if none matches, the spinner keeps its first entry.
		long house_code=app.getDefaultHouseCode();
		int i=0;
		while (i<adapter.getCount()) {
			if (adapter.getItemId(i)==house_code) {
				spinner.setSelection(i);
				break;
			}
			i++;
		}

	    // Click the "Add floor" button to save the floor
	    Button add_floor=(Button)v.findViewById(R.id.button_add_floor);

	    add_floor.setOnClickListener(new View.OnClickListener() {

	       public void onClick(View v) {
	    	   addFloor(v);
	       	}
	         });
        return v;
    }


    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        mListener = null;
    }
    /**
     * An empty name is refused; the screen closes only when addNewFloor returns a row id above 0.
     */
    public void addFloor(View view) {

    	EditText nameEdit=(EditText)getView().findViewById(R.id.input_floor_name);
		String floor_name=nameEdit.getText().toString();
    	Spinner houseSpinner=(Spinner) getView().findViewById(R.id.spinner_house_name);
    	// The house code, taken from the _id alias.
    	long house_id=houseSpinner.getSelectedItemId( );
		if (!floor_name.equals("") && app.addNewFloor(floor_name, house_id)>0) {
		    getActivity().getFragmentManager().popBackStack();
	    	Toast.makeText(getActivity(), ""+getResources().getString(R.string.piso_adicionado), Toast.LENGTH_SHORT).show();
		}
		else {
	    	Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_adicionar_piso), Toast.LENGTH_SHORT).show();
		}

    }

}
