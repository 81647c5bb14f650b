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

/**
 * Lists the cameras of the default house by name. Tapping a row asks the host activity to open
 * that camera's editor; the add item of the menu is handled by the host activity.
 */
public class CamaraListFragment extends ListFragment {
	protected ATouchApplication app;

    private OnFragmentInteractionListener mListener;

    ArrayList<SimpleElement> camara_list = new ArrayList<SimpleElement>();

    public CamaraListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (ATouchApplication)getActivity().getApplication();

        getActivity().setTitle(getString(R.string.lista_camaras));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener(){
            @Override
            public void onRefresh(Element elem, int action){
            }


        });
        loadCamaraList();
    }

    private void loadCamaraList()
    {
    	// This runs on every resume, so the list is emptied first to keep rows from being added
    	// twice.
    	this.camara_list.clear();
    	// Only the cameras of the default house; the camera code is aliased to _id.
    	Cursor cursor = app.getDataQuery("select codcamara as _id, name from camara_list where codhouse=?",
    			new String[] {""+app.getDefaultHouseCode()});
    	if (cursor.moveToFirst()) do{
    		int codcamara = cursor.getInt(cursor.getColumnIndex("_id"));
    		String title = cursor.getString(cursor.getColumnIndex("name"));
    		// Cameras have no subtitle, so the remaining text fields are left empty.
    		SimpleElement elem= new SimpleElement(codcamara,title,"","","");
    		this.camara_list.add(elem);
    	}while(cursor.moveToNext());

		// The adapter shares camara_list, so clearing and refilling it is what the view shows.
		this.setListAdapter(new SimpleElementAdapter(this,this.camara_list));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        lv.setBackgroundColor(getResources().getColor(R.color.list_edit_back));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

        inflater.inflate(R.menu.camara_list_menu,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            // This is paired with leaveOptionFragment in onDetach so the host can switch its
            // action bar and restore it.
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
    	// A camera added or edited shows when the list comes back.
    	getActivity().setTitle(getString(R.string.lista_camaras));
    	loadCamaraList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener.leaveOptionFragment();
        mListener = null;
    }


    private class SimpleElementAdapter extends BaseAdapter{
    	protected ArrayList<SimpleElement> data_list;
    	protected Context ctx;

    	public SimpleElementAdapter(CamaraListFragment camaraListFragment, ArrayList<SimpleElement> camara_list)
    	{
    		this.data_list = camara_list;
    		this.ctx = camaraListFragment.getActivity();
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

				// A new listener is set on every bind because a recycled row may now stand for
				// another camera.
				rowView.setOnClickListener(new CamaraListFragment.OnRowViewClickListener(data_list.get(position).getCode()));
		        return rowView;
		}

		public class ViewHolder {
	        public TextView title;
	    }
    }

    private class OnRowViewClickListener implements View.OnClickListener{
    	protected int code_cm;

    	public OnRowViewClickListener(int code)
    	{
    		this.code_cm = code;
    	}

		@Override
		public void onClick(View v) {
			mListener.openEditCamaraFragment(code_cm);
		}

	}
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void openEditCamaraFragment(int code);
        public void setActionBarSecondary();
        public void leaveOptionFragment();
    }

}
