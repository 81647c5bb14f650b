/*
 * Shows every floor of every house as a two-line list, with the floor name and its house name,
 * read from the app's database and sorted by house name, then floor name. The list is rebuilt from
 * the query on creation and again on every resume, each time under a new adapter over the shared
 * floor_list. Tapping a row passes that floor's code to the host activity, which must implement
 * the nested listener interface. onAttach enforces this and switches the action bar, and onDetach
 * tells the host the option screen is being left. An edit result with request code 101 either
 * appends a new floor or updates an existing row in place.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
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

public class FloorListFragment extends ListFragment {
	/**
	 * A simple {@link Fragment} subclass.
	 * Activities that contain this fragment must implement the
	 * {@link FloorListFragment.OnFragmentInteractionListener} interface
	 * to handle interaction events.
	 *
	 */
	
	private static final int EDITELEM_REQUEST_CODE = 101;
	protected ATouchApplication app;
	/**
	 * Read from the application in onCreate; the list query itself is not filtered by this house.
	 */
	protected long house_code;

    private OnFragmentInteractionListener mListener;

    /**
     * Backing list shared with the adapter, so edits here show after notifyDataSetChanged.
     */
    ArrayList<SimpleElement> floor_list = new ArrayList<SimpleElement>();

    public FloorListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getActivity().setTitle(getString(R.string.lista_pisos));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        // The app must be set before loadFloorList runs, since the query goes through it.
        app = (ATouchApplication)getActivity().getApplication();
        house_code = app.getDefaultHouseCode();
        
        ((MainActivity)getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener(){
            @Override
            public void onRefresh(Element elem,int action){
            }

			
        });
        loadFloorList();
    }

    private void loadFloorList()
    {
    	// Cleared first so that reloading on resume does not duplicate rows.
    	this.floor_list.clear();
    	// The floor code is aliased to _id, and the inner join drops any floor whose codhouse has
    	// no matching house.
    	Cursor cursor = app.getDataQuery("select t1.codfloor as _id, t1.name, t2.name as house_name from house_floor_list t1"+
    							" INNER JOIN house_list t2 ON t1.codhouse=t2.codhouse order by t2.name asc, t1.name asc",null);
    	// moveToFirst returns false on an empty result, so the do-while body never runs and the
    	// list stays empty.
    	if (cursor.moveToFirst()) do{
    		int codfloor = cursor.getInt(cursor.getColumnIndex("_id"));
    		String title = cursor.getString(cursor.getColumnIndex("name"));
    		String subtitle = cursor.getString(cursor.getColumnIndex("house_name"));
    		// The house name is passed twice; the adapter later shows it through getSubtitle.
    		SimpleElement elem= new SimpleElement(codfloor,title,subtitle,subtitle,"");
    		this.floor_list.add(elem);
    	}while(cursor.moveToNext());
    	cursor.close();
		
		// A new adapter is attached on every load, so the list view always reads the freshly
		// cleared and refilled list.
		this.setListAdapter(new SimpleElementAdapter(this,this.floor_list));
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        lv.setBackgroundColor(getResources().getColor(R.color.list_edit_back));     
    }

    
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

        inflater.inflate(R.menu.floor_list_menu,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
            mListener.setActionBarSecondary();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs after super.onDetach and before the reference is cleared, so the host hears that
        // the option screen is closing.
        mListener.leaveOptionFragment();
        mListener = null;
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	getActivity().setTitle(getString(R.string.lista_pisos));
    	// Reloads on every return to this screen, so changes made elsewhere appear without a
    	// result callback.
    	loadFloorList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if((requestCode == EDITELEM_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)){
            int code = data.getIntExtra("code",0);
        	String title = data.getStringExtra("title");		
    		String house = data.getStringExtra("house_name");		
    		// Defaults to 0 when absent, so an edit result without a position updates the first
    		// row.
    		int position = data.getIntExtra("position",0);

        	boolean new_floor = data.getBooleanExtra("new_floor",false);
        	// A new floor is appended at the end and not placed in sorted order; it moves into
        	// order only at the next reload.
        	if (new_floor)
        	{
        		SimpleElement elem = new SimpleElement(code,title,house,house,"");
        		this.floor_list.add(elem);
        	}else
        	{
        		this.floor_list.get(position).setTitle(title);
        		this.floor_list.get(position).setSubTitleHouse(house);
        	}
        	((BaseAdapter)this.getListAdapter()).notifyDataSetChanged();
        }
      
      
    }

    
    /**
     * Adapter over a caller-owned list that it does not copy; getCount follows the list as it
     * changes.
     */
    private class SimpleElementAdapter extends BaseAdapter{
    	protected ArrayList<SimpleElement> data_list;
    	protected Context ctx;
    	
    	public SimpleElementAdapter(FloorListFragment frag, ArrayList<SimpleElement> floor_list)
    	{
    		this.data_list = floor_list;
    		this.ctx = frag.getActivity();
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
		            rowView = inflater.inflate(R.layout.custom_list_edit_item2, null);
		            // configure view holder
		            ViewHolder viewHolder = new ViewHolder();
		            viewHolder.title = (TextView) rowView.findViewById(R.id.item_title);
		            viewHolder.subtitle = (TextView) rowView.findViewById(R.id.item_title2);
		            rowView.setTag(viewHolder);
		        }

		        // fill data
		        ViewHolder holder = (ViewHolder) rowView.getTag();
		        String title = data_list.get(position).getTitle();
		        holder.title.setText(title);
		        String subtitle = data_list.get(position).getSubtitle();
		        holder.subtitle.setText(subtitle);
		        
				// The listener is replaced on every bind, so a recycled row always opens the floor
				// it currently shows.
				rowView.setOnClickListener(new FloorListFragment.OnRowViewClickListener(data_list.get(position).getCode(),position));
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
			// Only the floor code is passed on; the host opens the edit screen for it.
			mListener.openEditFloorFragment(code);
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
        public void openEditFloorFragment(int code);
        public void setActionBarSecondary();
        public void leaveOptionFragment();
    }

}
