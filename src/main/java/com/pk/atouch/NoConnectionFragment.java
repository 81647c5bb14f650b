package com.pk.atouch;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Shown when there is no connection to the house server; lets the user retry,
 * first on the primary address and then on the secondary one.
 * Activities that contain this fragment must implement the
 * {@link NoConnectionFragment.OnFragmentInteractionListener} interface.
 */
public class NoConnectionFragment extends Fragment {
	protected ATouchApplication app;    
	ProgressBar progbar;
	
    private OnFragmentInteractionListener mListener;
    
	protected long house_code;
	
	/**
	 * Both counters start at 1 and a retry happens while count <= limit. With limits of 2 that
	 * gives three primary attempts (the click, then two retries) and two secondary attempts before
	 * the error toast.
	 */
	protected int primary_connect_try_count = 1;
	protected int CONNECTTRYPRIMARY = 2;
	
	protected int secondary_connect_try_count = 1;
	protected int CONNECTTRYSECONDARY = 2;
	
	protected String house_purl = "";
	protected String house_pport = "";
	protected String house_surl = "";
	protected String house_sport = "";

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @param param1 Parameter 1 (unused).
     * @param param2 Parameter 2 (unused).
     * @return A new instance of fragment NoConnectionFragment.
     */
    public static NoConnectionFragment newInstance(String param1, String param2) {
        NoConnectionFragment fragment = new NoConnectionFragment();
        return fragment;
    }
    public NoConnectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = ((ATouchApplication) getActivity().getApplication());
        house_code = app.getDefaultHouseCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment    
    	View v = inflater.inflate(R.layout.fragment_no_connection, container, false);
    	
    	// mListener is set in onAttach, which runs before onCreateView, so the host's server
    	// thread is stopped as soon as this screen is built.
    	mListener.stopServerThread();
    	
    	progbar = (ProgressBar) v.findViewById(R.id.progressBar);
    	
    	Button connect =  (Button) v.findViewById(R.id.button_connect);
    	connect.setOnClickListener(new View.OnClickListener() {  
    		public void onClick(View v) {
    			// Without a default house (code 0 or less) the click does nothing.
    			if (house_code > 0) {
        			Cursor cursor = app.getData("house_list", "primary_url, primary_port, second_url, second_port", "codhouse="+house_code);
        			// If the house has no row, the four address fields keep their previous values,
        			// which are empty at first.
        			if (cursor.moveToFirst()) {
        				house_purl = cursor.getString(cursor.getColumnIndex("primary_url"));
        				house_pport = cursor.getString(cursor.getColumnIndex("primary_port"));	
        				house_surl = cursor.getString(cursor.getColumnIndex("second_url"));
        				house_sport = cursor.getString(cursor.getColumnIndex("second_port"));	
        			}
        			cursor.close();
        			// each tap starts a new chain of attempts
        			primary_connect_try_count = 1;
        			secondary_connect_try_count = 1;
        			progbar.setVisibility(View.VISIBLE);
        			Continue cont = new ConnectContinue();
    				// Only the primary address is tried here; the fallback to the secondary one
    				// happens in ConnectContinue.
    				app.server.firstConnect(cont, house_purl, house_pport);	    				
    			}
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
    	public void onFragmentInteraction(Uri uri);
    	public void runServerThread();     
    	public void startServerThread();    
    	public void addContentLayoutView();    
    	public void stopServerThread();    
    }
  
    /**
     * Retries pass this same instance back to firstConnect, so one chain of attempts shares the
     * fragment's counters.
     */
    private class ConnectContinue extends Continue {  
      	public ConnectContinue() { }
    	public void setConnect(String response) {							
			// Any response other than "-1" counts as connected. The server thread is then started
			// and run before the content layout is added.
			if (!response.equals("-1")) {
				progbar.setVisibility(View.GONE);
				app.setAppConnected(true);
				mListener.startServerThread();
				mListener.runServerThread();
				mListener.addContentLayoutView();
			} else {
				// retry the primary address first, then fall back to the secondary one
				if (primary_connect_try_count <= CONNECTTRYPRIMARY) {
					primary_connect_try_count++;
					app.server.firstConnect(this, house_purl, house_pport);
				} else {
					if (secondary_connect_try_count <= CONNECTTRYSECONDARY) {
						secondary_connect_try_count++;
						app.server.firstConnect(this, house_surl, house_sport);
					} else {	
						progbar.setVisibility(View.GONE);
						Toast.makeText(getActivity(), ""+getResources().getString(R.string.ERROLIGACAO), Toast.LENGTH_SHORT).show();
					}
				}				
			}
    	}
    }    
}
