/*
 * Lists the rooms stored in the local database, each row titled with the room name and subtitled
 * "house - floor", and passes row taps to the host activity. onCreate and onResume both rebuild
 * room_list from a joined query and install a new adapter over that same list. onActivityResult
 * then edits the list in place (rename by position, append a new room, remove on result 501) and
 * asks the adapter to redraw. The host must implement OnFragmentInteractionListener: onAttach
 * enforces this, and onDetach calls back leaveOptionFragment before dropping the reference.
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

/**
 * Activities that contain this fragment must implement the
 * {@link EditRoomListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class EditRoomListFragment extends ListFragment  {
	private OnFragmentInteractionListener mListener;
	/**
	 * Request codes that onActivityResult tells apart; its deletion branch (result 501) checks no
	 * request code at all.
	 */
	private static final int EDITELEM_REQUEST_CODE = 101;
	private static final int ADDELEM_REQUEST_CODE = 102;
	
	/**
	 * The adapter holds this same list object, so in-place changes appear after
	 * notifyDataSetChanged without building a new adapter.
	 */
	ArrayList<SimpleElement> room_list = new ArrayList<SimpleElement>();
	protected ATouchApplication app;
	
	 public EditRoomListFragment() {
	        // Required empty public constructor
	    }
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		getActivity().setTitle(getString(R.string.lista_salas));
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		setHasOptionsMenu(true);
		// Must be assigned before loadRoomList, which runs its query through it.
		app = (ATouchApplication) getActivity().getApplication();
        loadRoomList();
        
    	((MainActivity)getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
			@Override
			public void onRefresh(Element elem, int action) {
				
			}	
		});

	}
	
	/**
	 * Clears and refills room_list from one query, then binds a fresh adapter to it. The INNER
	 * JOINs leave out rooms whose house or floor row is absent. Rows are sorted by house, then
	 * floor, then room name. COALESCE turns a null name into '', so house "Casa" with a null floor
	 * name gives the subtitle "Casa - ".
	 */
	private void loadRoomList() {
		room_list.clear();
		
		String sql = "select t1.codroom as _id, t1.name, t2.name as house_name, t3.name as floor_name, " +
					 "(COALESCE(t2.name, '') || ' - ' || COALESCE(t3.name, '')) as house_floor_name " +
				     "from house_room_list t1 " +
					 "INNER JOIN house_list t2 ON t1.codhouse=t2.codhouse " +
				  	 "INNER JOIN house_floor_list t3 on t1.codfloor=t3.codfloor " +
				  	 "order by t2.name asc, t3.name asc, t1.name asc";
		Cursor cursor = app.getDataQuery(sql, null);
        
        // An empty result makes moveToFirst false, leaving the list empty; the cursor is still
        // closed below.
        if (cursor.moveToFirst()) {
	        do {
	            int codroom = cursor.getInt(cursor.getColumnIndex("_id"));
	            String title = cursor.getString(cursor.getColumnIndex("name"));
	            String subtitle = cursor.getString(cursor.getColumnIndex("house_floor_name"));
	            String house_name = cursor.getString(cursor.getColumnIndex("house_name"));
	            String floor_name = cursor.getString(cursor.getColumnIndex("floor_name"));
	            
	            SimpleElement elem = new SimpleElement(codroom, title, subtitle, house_name, floor_name);
	            room_list.add(elem);
	        } while (cursor.moveToNext());
        }
        cursor.close();
        setListAdapter(new SimpleElementAdapter(this, room_list));

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		listView.setBackgroundColor(getResources().getColor(R.color.list_edit_back));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_room_list_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
			// Paired with leaveOptionFragment in onDetach, which undoes this action-bar change on
			// the host.
			mListener.setActionBarSecondary();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Called before mListener is cleared, since the reference is gone after the next line.
		mListener.leaveOptionFragment();
		mListener = null;
	}
	
	 @Override
	 public void onResume() {
	        super.onResume();
	        
	        getActivity().setTitle(getString(R.string.lista_salas));
	        // Reloads on every resume, so the list is replaced by whatever the database holds,
	        // including any in-place edits made by onActivityResult.
	        loadRoomList();
	 }

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 
		 if (requestCode == EDITELEM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String title = data.getStringExtra("title");
			// A missing extra gives position 0; the index must lie inside room_list or get throws
			// IndexOutOfBoundsException.
			int position = data.getIntExtra("position", 0);
			 
			 room_list.get(position).setTitle(title);
			 ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		 } else if (requestCode == ADDELEM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			 int code = data.getIntExtra("code", 0);
			 String title = data.getStringExtra("title");
			 String house_name = data.getStringExtra("house_name");
			 String floor_name = data.getStringExtra("floor_name");
			 
			 // Subtitle is built like the query's house_floor_name. The new room is appended at
			 // the end and only takes its sorted place on the next reload.
			 SimpleElement elem = new SimpleElement(code, title, house_name + " - " + floor_name, house_name, floor_name);
			 room_list.add(elem);
			 ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		 } else if (requestCode == ADDELEM_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
			 // A cancelled add asks the host to start its server thread again.
			 mListener.startServerThread();
		 } else if (resultCode == 501) {  // room deleted
			int position = data.getIntExtra("position", 0);
			 
			 room_list.remove(position);
			 ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		 }
	 }
	 
	/**
	 * Captures the row's room code and position at bind time; on click only the code is used,
	 * handed to the host to open the editor for that room.
	 */
	private class OnRowViewClickListener implements View.OnClickListener {
		protected int code;
		protected int position;
		
		public OnRowViewClickListener(int code, int position) {
			super();
			this.code = code;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			mListener.openEditRoomFragment(code);
		}
		
	}

	/**
	 * Reads rows straight from the shared list. getItem returns null and getItemId returns 0, so
	 * rows are identified through the click listener's code rather than by the ListView.
	 */
	private class SimpleElementAdapter extends BaseAdapter {
		protected Context ctx;
		protected ArrayList<SimpleElement> data_list;
		
		public SimpleElementAdapter(EditRoomListFragment editRoomListFragment, ArrayList<SimpleElement> room_list) {
			super();
			this.data_list = room_list;
			// The context is taken from the fragment's activity when the adapter is built, which
			// is why loadRoomList runs only once the fragment has an activity.
			this.ctx = editRoomListFragment.getActivity();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Inflates only when there is no recycled row; the ViewHolder in the tag saves
			// repeated findViewById calls.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.custom_list_edit_item2, null);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.title = (TextView) rowView.findViewById(R.id.item_title);
				viewHolder.subtitle = (TextView) rowView.findViewById(R.id.item_title2);
				rowView.setTag(viewHolder);
			}
			
			ViewHolder holder = (ViewHolder)rowView.getTag();
			String title = data_list.get(position).getTitle();		
			holder.title.setText(title);

			String subtitle = data_list.get(position).getSubtitle();
			holder.subtitle.setText(subtitle);
			
			// A new listener is attached on every bind, so a recycled row carries the code of the
			// room it now shows.
			rowView.setOnClickListener(new OnRowViewClickListener(data_list.get(position).getCode(), position));
			
			return rowView;
		}

		public class ViewHolder {
			public TextView title;
			public TextView subtitle;
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String string);
		public void onFragmentInteraction(long id, String sql);
		public void setActionBarSecondary();
		public void startServerThread();
		public void stopServerThread();
		public void leaveOptionFragment();
		public void openEditRoomFragment(int codroom);
	}

}
