/*
 * Shows one camera's live feed as a page, loading its addresses, credentials and protocol from the
 * camara_list row whose codcamara was passed to newInstance. RTSP cameras play in the layout's
 * VideoView. Other cameras get an MjpegView added to the content layout, fed by the DoRead task,
 * which opens the HTTP stream off the UI thread. Both paths try the secondary URL first when one
 * is stored and fall back to the primary one: RTSP after a 30-second Timer, MJPEG when DoRead's
 * request throws. setUserVisibleHint and onStop set fragment_visible, which timers and tasks check
 * before touching views.
 */
package com.pk.atouch;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CamaraItemFragment extends Fragment{
	// Store instance variables
	protected int code;
	protected String camera_name;	
	protected String purl;
	protected String pport;
	protected String surl;
	protected String sport;
	protected String subfix;
	protected String protocol;
	protected String username;
	protected String password;
	protected MediaPlayer player;
	protected VideoView mVideoView;
	protected ATouchApplication app;
	/**
	 * Set true in onCreate only when the protocol column is exactly "RTSP"; any other value takes
	 * the MJPEG path.
	 */
	protected boolean rtsp_stream = false;
	/**
	 * Starts false, so onCreateView starts nothing for a page built off-screen; setUserVisibleHint
	 * starts it once the page is shown.
	 */
	protected boolean fragment_visible = false;
	private MjpegView mv;
	TextView camara_label = null;
	/**
	 * Each timer field holds at most one pending timeout: the set methods replace it and the
	 * cancel methods null it, all under the fragment's lock because TimerTask threads call cancel
	 * too.
	 */
	Timer primaryRTSPTimer;
	Timer secondaryRTSPTimer; 

	// newInstance constructor for creating fragment with arguments
	public static Fragment newInstance(int code) {
		// The code is put in the arguments Bundle, which the framework keeps when it recreates the
		// fragment, so onCreate reads it from there.
		CamaraItemFragment fragmentFirst = new CamaraItemFragment();
		Bundle args = new Bundle();
		args.putInt("code", code);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	// Store instance variables based on arguments passed
	// and load the camera settings from the database
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the argument is missing.
		code = getArguments().getInt("code", 0);
		app = (ATouchApplication) getActivity().getApplication();
		// Selects the camera row by concatenating the int code into the where clause.
		Cursor cursor = app.getData("camara_list", "name, primary_url, primary_port, second_url, second_port, primary_url_subfix, username, password, protocol", "codcamara=" + code);
		if ( cursor != null ) {
			// Only the first row is read; codcamara is the table's primary key, so at most one row
			// matches.
			cursor.moveToFirst();			
			camera_name = cursor.getString(cursor.getColumnIndex("name"));
			purl = cursor.getString(cursor.getColumnIndex("primary_url"));
			pport = cursor.getString(cursor.getColumnIndex("primary_port"));
			surl = cursor.getString(cursor.getColumnIndex("second_url"));
			sport = cursor.getString(cursor.getColumnIndex("second_port"));			
			subfix = cursor.getString(cursor.getColumnIndex("primary_url_subfix"));
			username = cursor.getString(cursor.getColumnIndex("username"));
			password = cursor.getString(cursor.getColumnIndex("password"));
			protocol = cursor.getString(cursor.getColumnIndex("protocol"));			
			cursor.close();
		}
		if ( protocol.equals("RTSP") ) rtsp_stream = true;
		
	}

	// Inflate the fragment layout and start the stream if the fragment is visible
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_camara_item, container, false);
		camara_label = (TextView) view.findViewById(R.id.camara_label);
		mVideoView = (VideoView) view.findViewById(R.id.camara_view);
		// setUserVisibleHint may run before the view exists, so the visibility it recorded decides
		// here whether to start streaming now.
		if ( fragment_visible ) {
			if ( rtsp_stream ) {
				startRTSPVideo();
			} else {
		    	mv = new MjpegView(getActivity());
		    	RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.content);
		    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    	mv.setLayoutParams(layoutParams);
		    	rLayout.addView(mv);
		    	// Kept hidden until DoRead's onPostExecute has a stream to hand it.
		    	mv.setVisibility(View.GONE);
		    	startMJPEGVideo();
	
			}
		}
		return view;
	}
	
    private void startMJPEGVideo () {
    	// MJPEG frames draw in mv, so the VideoView is hidden; a stored second_url picks the
    	// secondary URL, and DoRead falls back to the primary one if that fails.
    	mVideoView.setVisibility(View.GONE);
    	if ( !surl.equals("") ) {
    		startSecondaryMJPEGVideo();        	
		} else {
			startPrimaryMJPEGVideo();
		}
    }
    
    protected void startSecondaryMJPEGVideo () {
		String url = "";
		
		if ( !surl.equals("") ) {
			url += "http://" + surl;
		}
		if ( !sport.equals("") ) {
			url += ":" + sport;
		}	
		if ( !url.equals("") ) {
			url += "/";
		}
		if ( !subfix.equals("") ) {
			url += subfix;
		}
		
		if ( !url.equals("") ) {
			camara_label.setText(app.getString(R.string.estabeler_ligacao) + " " + camera_name + " " + app.getString(R.string.utilizando_url_secundario));
			// Mode 2 makes DoRead retry with the primary URL when the request throws.
			new DoRead(2).execute(url);		
		}    	
    }
    
    protected void startPrimaryMJPEGVideo () {
		String url = "";
		
		if ( !purl.equals("") ) {
			url += "http://" + purl;
		}
		if ( !pport.equals("") ) {
			url += ":" + pport;
		}	
		if ( !url.equals("") ) {
			url += "/";
		}
		if ( !subfix.equals("") ) {
			url += subfix;
		}
		
		if ( !url.equals("") ) {
			camara_label.setText(app.getString(R.string.estabeler_ligacao) + " " + camera_name + " " + app.getString(R.string.utilizando_url_primario));
			// Mode 1 makes DoRead show the connection error instead of retrying.
			new DoRead(1).execute(url);		
		}
    }
    
    private void startRTSPVideo () {
    	if ( !surl.equals("") ) {
    		startSecondaryRTSPVideo();
		} else {
			startPrimaryRTSPVideo();
		}
    }
    
    public void startSecondaryRTSPVideo () {
		// setZOrderOnTop puts the video surface above the rest of the window so it is not hidden
		// behind other views.
		camara_label.setText(app.getString(R.string.estabeler_ligacao) + " " + camera_name + " " + app.getString(R.string.utilizando_url_secundario));
		mVideoView.setVisibility(View.VISIBLE);		
		mVideoView.setZOrderOnTop(true);
		String url = "";
		
		if  ( !username.equals("") && !password.equals("") ) {
			url += username + ":" + password + "@";
		}
		if ( !surl.equals("") ) {
			url += surl;
		}
		if ( !sport.equals("") ) {
			url += ":" + sport;
		}	
		if ( !url.equals("") ) {
			url += "/";
		}
		if ( !subfix.equals("") ) {
			url += subfix;
		}
		
		if ( !url.equals("") ) {
			// The timeout is armed before the URI is set, so a stream that never reaches
			// onPrepared switches to the primary URL after 30 seconds.
			setSecondaryRTSPTimeout();
			url = "rtsp://" + url;
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.requestFocus();
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// The prepared player is kept so stopPlaying can stop it when the page is
					// left.
					CamaraItemFragment.this.player = mp;
					player.start();		
					cancelSecondaryRTSPTimeout();
				}
			});
		}    	
    }
    
	// Falls back to the primary URL if the secondary stream does not start in time
	synchronized void setSecondaryRTSPTimeout () {
		// Cancelling any pending timer first means repeated calls restart the 30-second wait
		// instead of stacking timeouts.
		if ( secondaryRTSPTimer != null ) {
			secondaryRTSPTimer.cancel();
			secondaryRTSPTimer = null;
		}
		if ( secondaryRTSPTimer == null ) {
			secondaryRTSPTimer = new Timer();
			secondaryRTSPTimer.schedule(new TimerTask() {				
				@Override
				public void run() {
					// The task runs on the Timer's own thread, so it clears the timer field and
					// posts the view work to the UI thread; the visibility check skips the
					// fallback for a page already left.
					cancelSecondaryRTSPTimeout();
					if ( fragment_visible ) {				    	
						getActivity().runOnUiThread(new Runnable() {
						     public void run() {
						    	 startPrimaryRTSPVideo();
						    }
						});
				    }
				}
			}, 30000);
		}
	}
	
	// Shows a connection error if the primary stream does not start in time
	synchronized void setPrimaryRTSPTimeout () {
		if ( primaryRTSPTimer != null ) {
			primaryRTSPTimer.cancel();
			primaryRTSPTimer = null;
		}
		if ( primaryRTSPTimer == null ) {
			primaryRTSPTimer = new Timer();
			// Expires after 30000 ms; the primary URL is the last try, so expiry hides the video
			// and progress bar and shows the camara_conexao_nao_possivel text.
			primaryRTSPTimer.schedule(new TimerTask() {				
				@Override
				public void run() {
					cancelPrimaryRTSPTimeout();
					if ( fragment_visible ) {				    	
						getActivity().runOnUiThread(new Runnable() {
						     public void run() {
						    	mVideoView.setVisibility(View.GONE);
						    	ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
						    	progressBar.setVisibility(View.GONE);
						    	camara_label.setText(app.getString(R.string.camara_conexao_nao_possivel));
						    }
						});
				    }
				}
			}, 30000);
		}
	}
	
	/**
	 * Calling this with no timer pending does nothing, so every stop path can call it
	 * unconditionally.
	 */
	synchronized void cancelSecondaryRTSPTimeout() {
		if ( secondaryRTSPTimer != null ) {
			secondaryRTSPTimer.cancel();	
			secondaryRTSPTimer = null;
		}
	}
	
	synchronized void cancelPrimaryRTSPTimeout() {
		Log.e("CAMFRAG", "cancelPrimaryRTSPTimeout()");
		if ( primaryRTSPTimer != null ) {
			primaryRTSPTimer.cancel();	
			primaryRTSPTimer = null;
		}
	}
    
    public void startPrimaryRTSPVideo () {
		// Builds the URL like startSecondaryRTSPVideo from purl and pport, but arms the primary
		// timeout, whose expiry shows an error rather than retrying.
		camara_label.setText(app.getString(R.string.estabeler_ligacao) + " " + camera_name + " " + app.getString(R.string.utilizando_url_primario));
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.setZOrderOnTop(true);
		String url = "";
		
		if  ( !username.equals("") && !password.equals("") ) {
			url += username + ":" + password + "@";
		}
		if ( !purl.equals("") ) {
			url += purl;
		}
		if ( !pport.equals("") ) {
			url += ":" + pport;
		}	
		if ( !url.equals("") ) {
			url += "/";
		}
		if ( !subfix.equals("") ) {
			url += subfix;
		}
		
		if ( !url.equals("") ) {
			setPrimaryRTSPTimeout();
			url = "rtsp://" + url;
			// Credentials are stripped before logging
			Log.e("CAMITEMFRAG", "Url: " + url.replace(username + ":" + password + "@", ""));
			// An exception from setVideoURI is swallowed; the primary timeout stays armed and
			// reports the failure when it expires.
			try{
			mVideoView.setVideoURI(Uri.parse(url));
			} catch (Exception e) {  }
			mVideoView.requestFocus();
			
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {					
					CamaraItemFragment.this.player = mp;
					Log.e("VIDEOERROR", "Antes do start");
					player.start();	
					cancelPrimaryRTSPTimeout();
				}
			});
			
			// Errors are only logged and the timeout is left running, so the user sees the error
			// text when the 30 seconds end; returning false leaves the error to VideoView's own
			// handling.
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("CAMFRAGMPERROR", "what: " + what + " extra: " + extra);
					return false;
				}
			});
		}  
    	
    }
    
    /**
     * ViewPager calls this when the page changes. The isVisible() guard skips the work before the
     * view is attached. A page turned to starts its stream here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragment_visible = isVisibleToUser;
        if (isVisible()) {
            if (!isVisibleToUser) {
            	// Both timers are cancelled first so a hidden page neither falls back nor shows
            	// the error text later.
            	cancelSecondaryRTSPTimeout();
            	cancelPrimaryRTSPTimeout();
                if ( rtsp_stream ) {
                	stopPlaying();
                } else if ( mv != null ) {
                	mv.stopPlayback();
                	mv.setVisibility(View.GONE);
                }
            } else {			
    			if ( rtsp_stream ) {
    				// The VideoView is looked up again from the current view before the stream
    				// restarts.
    				mVideoView = (VideoView) getView().findViewById(R.id.camara_view);
    				startRTSPVideo();
        		} else {
        			// A page built while hidden has no MjpegView yet
        			if ( mv == null ) {
        				mv = new MjpegView(getActivity());
        				((RelativeLayout) getView().findViewById(R.id.content)).addView(mv);
        				mv.setVisibility(View.GONE);
        			}
        			startMJPEGVideo();
        		}
            }            
        }
    }

	private void stopPlaying() {
		// Acts only on a prepared, playing player; before onPrepared, player is still null and
		// nothing is stopped.
		if ( player != null && player.isPlaying() ) {
			player.stop();
			mVideoView.setVisibility(View.GONE);
			cancelSecondaryRTSPTimeout();
			cancelPrimaryRTSPTimeout();
		}		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag makes timer tasks and DoRead callbacks that finish after the stop
		// leave the views alone.
		fragment_visible = false;
		cancelSecondaryRTSPTimeout();
		cancelPrimaryRTSPTimeout();
	}
	
	// Opens the MJPEG stream; mode 2 is the secondary URL, mode 1 the primary
	public class DoRead extends AsyncTask<String, Void, MjpegInputStream> {
    	/**
    	 * 2 means the secondary URL is being tried and failure falls back to primary; 1 means
    	 * failure is final.
    	 */
    	int mode;
    	DoRead (int mode) {
    		this.mode = mode;
    	}
        protected MjpegInputStream doInBackground(String... url) {
            HttpParams httpParameters = new BasicHttpParams();
            // Both the connect and the socket read timeouts are 30000 ms, matching the RTSP
            // timeouts.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse res;
            MjpegInputStream stream = null;
            
            if  ( !username.equals("") && !password.equals("") ) {
            	CredentialsProvider cp = new BasicCredentialsProvider();	
    			UsernamePasswordCredentials cred = new UsernamePasswordCredentials(username, password);
    			// AuthScope.ANY makes the client answer an authentication challenge from any host
    			// with these credentials.
    			cp.setCredentials(AuthScope.ANY, cred);
    			httpclient.setCredentialsProvider(cp);
            }
            try {                
                res = httpclient.execute(new HttpGet(URI.create(url[0])));              
                // A 401 response shows the connection error and leaves stream null, without a
                // primary fallback even in mode 2.
                if ( res.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED ) {
					if ( fragment_visible ) {
				    	getActivity().runOnUiThread(new Runnable() {
				    		public void run() {
				    			mv.stopPlayback();
				    			mv.setVisibility(View.GONE);
				    			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
				    			progressBar.setVisibility(View.GONE);
				    			camara_label.setText(app.getString(R.string.camara_conexao_nao_possivel));
						    }
						    
						});
				    }
                } else {
                	// Any other status, including errors other than 401, is treated as an MJPEG
                	// body and wrapped.
                	stream = new MjpegInputStream(res.getEntity().getContent());    
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
				if ( mode == 2 ) {
					if ( fragment_visible ) {				    	
						getActivity().runOnUiThread(new Runnable() {
						     public void run() {						    	 
						    	startPrimaryMJPEGVideo();
						    }
						});
				    }
				} else { 
					if ( fragment_visible ) {
				    	getActivity().runOnUiThread(new Runnable() {
						     public void run() {
						    	
						    	mv.stopPlayback();
							 	mv.setVisibility(View.GONE);
							 	ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
							 	progressBar.setVisibility(View.GONE);
							 	camara_label.setText(app.getString(R.string.camara_conexao_nao_possivel));
						    }
						});
				    }					
				}				
            } catch (IOException e) {
                e.printStackTrace();
                // Timeouts land here as IOExceptions; in mode 2 the view is stopped and the
                // primary URL is tried.
                if ( mode == 2 ) {                	
					if ( fragment_visible ) {
				    	getActivity().runOnUiThread(new Runnable() {
						     public void run() {
						    	 mv.stopPlayback();	
						    	 mv.setVisibility(View.GONE);
						    	 startPrimaryMJPEGVideo();
						    }
						});
				    }
				} else {
					
					if ( fragment_visible ) {
				    	getActivity().runOnUiThread(new Runnable() {
						     public void run() {						    	 
						    	mv.stopPlayback();	
						    	mv.setVisibility(View.GONE);
						    	ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
							 	progressBar.setVisibility(View.GONE);
							 	camara_label.setText(app.getString(R.string.camara_conexao_nao_possivel));
						    }
						});
				    }					
				}
            }           
            // Null after a 401 or a failure, which onPostExecute ignores.
            return stream;
        }

        protected void onPostExecute(MjpegInputStream result) {
        	// A page left while the stream was opening does not start it.
        	if ( result != null && fragment_visible ) {
        		// Runs on the UI thread, so the hidden MjpegView can be shown and given the stream
        		// directly.
        		mv.setVisibility(View.VISIBLE);
        		mv.setSource(result);
        		mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
        		mv.showFps(false);
        	}        	
        }
    }
	
}
