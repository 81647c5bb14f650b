/*
 * Lists every house from the app's database as single-line rows, and tapping a row asks the host
 * activity to open that house for editing. The list is queried again on creation and on every
 * resume, each time under a new adapter that wraps the shared house_list. The host activity must
 * implement the nested listener interface; onAttach casts to it and sets the secondary action bar,
 * and onDetach reports that the option screen is being left before dropping the reference.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class HouseListFragment extends ListFragment {
	/**
	 * A simple {@link Fragment} subclass.
	 * Activities that contain this fragment must implement the
	 * {@link HouseListFragment.OnFragmentInteractionListener} interface
	 * to handle interaction events.
	 * Use the {@link HouseListFragment#newInstance} factory method to
	 * create an instance of this fragment.
	 *
	 */
	
	private static final int EDITELEM_REQUEST_CODE = 101;
	private static final int ADDELEM_REQUEST_CODE  = 102;
	protected ATouchApplication app;

    private OnFragmentInteractionListener mListener;

    /**
     * Backing list owned by the fragment and shared by reference with the adapter.
     */
    ArrayList<SimpleElement> house_list = new ArrayList<SimpleElement>();
  
    /**
     * Builds the fragment with the empty constructor and sets no arguments.
     */
    public static HouseListFragment newInstance(String param1, String param2) {
        HouseListFragment fragment = new HouseListFragment();
        return fragment;
    }

    public HouseListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before loadHouseList below, which reads the database through it.
        app = (ATouchApplication)getActivity().getApplication();
        
        getActivity().setTitle(getString(R.string.lista_casas));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        
        ((MainActivity)getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener(){
            @Override
            public void onRefresh(Element elem, int action){
            }

			
        });
        loadHouseList();
    }
 
    private void loadHouseList()
    {
    	// Cleared before refilling, so repeated loads from onResume do not stack duplicate rows.
    	this.house_list.clear();
    	// The house code is aliased to _id so that both columns can be read by name below.
    	Cursor cursor = app.getData("house_list","codhouse as _id, name","");
    	// On an empty table moveToFirst fails, the loop is skipped and the list shows no rows.
    	if (cursor.moveToFirst()) do{
    		int codhouse = cursor.getInt(cursor.getColumnIndex("_id"));
    		String title = cursor.getString(cursor.getColumnIndex("name"));
    		// Only the code and title are meaningful for houses; the other text fields are empty
    		// strings.
    		SimpleElement elem= new SimpleElement(codhouse,title,"","","");
    		this.house_list.add(elem);
    	}while(cursor.moveToNext());
    	cursor.close();
		
		// Replaces any earlier adapter, so the view always reads the list that was just reloaded.
		this.setListAdapter(new SimpleElementAdapter(this,this.house_list));
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        lv.setBackgroundColor(getResources().getColor(R.color.list_edit_back));     
    }

    
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

        inflater.inflate(R.menu.house_list_menu,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host without the interface, and the rethrown exception names
            // that activity.
            mListener = (OnFragmentInteractionListener) activity;
            mListener.setActionBarSecondary();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	getActivity().setTitle(getString(R.string.lista_casas));
    	// Reloading here picks up houses added or renamed on other screens when the user returns.
    	loadHouseList();
    }   
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Called before mListener is nulled, so the host learns that this option screen is
        // closing.
        mListener.leaveOptionFragment();
        mListener = null;
    }

    
    private class SimpleElementAdapter extends BaseAdapter{
    	protected ArrayList<SimpleElement> data_list;
    	protected Context ctx;
    	
    	public SimpleElementAdapter(HouseListFragment houseListFragment, ArrayList<SimpleElement> house_list)
    	{
    		this.data_list = house_list;
    		this.ctx = houseListFragment.getActivity();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			 View rowView = convertView;
		        // reuse views
		        if (rowView == null) {
		            LayoutInflater inflater = (LayoutInflater) this.ctx
		                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            // Uses the single-line item layout, so only the title view is looked up and
		            // the subtitle field stays null.
		            rowView = inflater.inflate(R.layout.custom_list_edit_item, null);
		            // configure view holder
		            ViewHolder viewHolder = new ViewHolder();
		            viewHolder.title = (TextView) rowView.findViewById(R.id.item_title);
		            rowView.setTag(viewHolder);
		        }

		        // fill data
		        ViewHolder holder = (ViewHolder) rowView.getTag();
		        String title = data_list.get(position).getTitle();
		        holder.title.setText(title);
		        
				// A fresh listener is set on each bind, so a recycled row opens the house it now
				// displays.
				rowView.setOnClickListener(new HouseListFragment.OnRowViewClickListener(data_list.get(position).getCode(),position));
		        return rowView;
		}
		
		public class ViewHolder {
	        public TextView title;
	        public TextView subtitle;
	    }
    }
    
    private class OnRowViewClickListener implements View.OnClickListener{
    	protected int code,position;
    	
    	public OnRowViewClickListener(int code, int position)
    	{
    		this.code = code;
    		this.position = position;
    	}
    	
		@Override
		public void onClick(View v) {
			// Passes the house code from the row to the host, which decides how to open the edit
			// screen.
			mListener.openEditHouseFragment(code);
		}
		
	}  
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
        public void openEditHouseFragment(int code);
        public void setActionBarSecondary();
        public void leaveOptionFragment();
    }

}
