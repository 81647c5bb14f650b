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
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment listing every unit of the default house, each one controlled as in a room and
 * opened for editing from its edit button.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link UnityListFragment.OnFragmentInteractionListener} interface.
 */
public class UnityListFragment extends ListFragment {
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

		getActivity().setTitle(getString(R.string.lista_dispositivos));

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		setHasOptionsMenu(true);
	}

	/**
	 * The host must be a MainActivity; the refresh listener is registered again each time the view
	 * is created, so it is back after EditElementFragment closes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener(){
			@Override
			public void onRefresh(Element elem, int action) {
				// Action 1 is a status line: mode and state are copied into the unit with that
				// code, and hue and saturation only for type "C". A code that is not in the list
				// changes nothing.
				if (action == 1 && elem_data_list.size() > 0) {
					int code = elem.getElemCode();
					String type = elem.getElemType();

					int position = getItemPosition(code);

					if (position != -1) {
						elem_data_list.get(position).setElemMode(elem.getElemMode());
						elem_data_list.get(position).setElemState(elem.getElemState());

						if (type.equals("C")) {
							elem_data_list.get(position).setElemHue(elem.getElemHue());
							elem_data_list.get(position).setElemSaturation(elem.getElemSaturation());
						}

						getListView().invalidateViews();
					}
				}
			}
		});

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The list is loaded here, in the current sort order, so a unit renamed in EditElementFragment
	 * shows its new name when the list comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(getString(R.string.lista_dispositivos));
		if (list_sort == 1)
			loadDeviceList("code asc");
		else
			loadDeviceList("name asc");
	}

	private void loadDeviceList(String order) {
		// elem_data_list is static, so clearing it empties it for every instance of this fragment.
		// ElemAdapter gets the same list, so in-place changes show after invalidateViews.
		elem_data_list.clear();

		// all units of the default house, in the given order
		Cursor cursorList = app.getDataQuery("select codunity, code, status, mode, type, name, saturation, hue from unity where codhouse=? order by " + order,
				new String[] {""+app.getDefaultHouseCode()});
		addElements(cursorList);

		// add each element of the data list to the screen as an element of a list, using the ElemAdapter
		// as the interface between data and screen
		setListAdapter(new ElemAdapter(this, null, null, null, elem_data_list));
	}

	/**
	 * Creates an element for each unit row of the cursor and adds it to the list.
	 */
	private void addElements(Cursor cursorList) {
		if (cursorList.moveToFirst()) {
			do {
				int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
				int code = cursorList.getInt(cursorList.getColumnIndex("code"));
				int status = cursorList.getInt(cursorList.getColumnIndex("status"));
				int mode = cursorList.getInt(cursorList.getColumnIndex("mode"));
				String type = cursorList.getString(cursorList.getColumnIndex("type"));
				String name = cursorList.getString(cursorList.getColumnIndex("name"));
				int hue = cursorList.getInt(cursorList.getColumnIndex("hue"));

				// Element's constructor takes saturation before hue.
				int saturation = cursorList.getInt(cursorList.getColumnIndex("saturation"));

				Element elem = new Element(icode, code, name, "", type, status, mode, saturation, hue);
				elem_data_list.add(elem);

			} while (cursorList.moveToNext());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.unity_list_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);

		// The menu is made again when the list comes back, while list_sort is kept.
		if (list_sort == 2)
			menu.findItem(R.id.action_toggle_unity_list).setTitle(R.string.b123);

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		MenuItem search_item = menu.findItem(R.id.search);
		final SearchView searchView = (SearchView) search_item.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setIconifiedByDefault(false);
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

		// A search replaces the list contents, so collapsing the search view reloads the full list
		// in the current sort order.
		search_item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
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

	private void loadSearchList(String text) {
		// Empty text keeps the current list. The text goes in as a parameter, so a % or _ in it
		// still acts as a LIKE wildcard.
		if (!text.equals("")) {
			elem_data_list.clear();

			Cursor cursorList = app.getDataQuery("select codunity, code, status, mode, type, name, saturation, hue from unity where codhouse=? and name LIKE ?",
					new String[] {""+app.getDefaultHouseCode(), "%"+text+"%"});
			addElements(cursorList);

			setListAdapter(new ElemAdapter(this, null, null, null, elem_data_list));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_toggle_unity_list:
				if (list_sort == 1) {
					list_sort = 2;
					// The item title shows the order that the next tap switches to.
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

		elem_data_list.get(position).setElemState(state);

		getListView().invalidateViews();
	}

	public void updateDeviceMode(int position, int mode) {
		// update the value of the mode in the database
		app.updateDeviceMode(elem_data_list.get(position).getElemUnityCode(), mode);

		elem_data_list.get(position).setElemMode(mode);

		getListView().invalidateViews();
	}

	/*
	 * * * * * * * * * * * * * * * * * * * * * *
	 * 		END CONTROL SCREEN UPDATERS
	 * * * * * * * * * * * * * * * * * * * * * *
	*/

	/**
	 * Called by the row's edit button with the unit's codunity, which EditElementFragment reads as
	 * its "code" argument.
	 */
	public void editElement(int code) {
		mListener.openEditElementFragment(code);
	}

	public interface OnFragmentInteractionListener {
		public void openEditElementFragment(int code);
		public void setActionBarSecondary();
		public void leaveOptionFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
			// The host's action bar is switched as soon as the fragment attaches. onDetach calls
			// leaveOptionFragment before the listener is dropped.
			mListener.setActionBarSecondary();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener.leaveOptionFragment();
		mListener = null;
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
