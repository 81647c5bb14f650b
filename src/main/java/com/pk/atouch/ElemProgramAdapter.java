/*
 * Binds a list of Element devices to rows showing a name, on/off text, an icon and a seek bar, and
 * sends control commands through app.server when the icon is tapped or the seek bar is released.
 * The constructor picks which of two fragments owns it (fragmentType 1 for ProgramListFragment, 2
 * for DeleteListFragment). Every confirmed reply is routed to that fragment's updateDeviceStatus
 * with the row position. Commands are asynchronous: each one carries a Continue object whose
 * setOn, setOff, setAnalog and getStatus callbacks read the reply and either report a state or
 * resend the same request. getView inflates a fresh layout on each call instead of reusing
 * convertView.
 */
package com.pk.atouch;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

public class ElemProgramAdapter implements ListAdapter {
	private Context ctx;
    private List<Element> data_list;
    protected int fragmentType = 0;
    protected ProgramListFragment programListFragment;
    protected DeleteListFragment deleteListFragment;
    protected ATouchApplication app;
    
    /**
     * A non-null frag wins and frag2 is ignored; otherwise frag2 must be non-null. app is read
     * from the fragment's field, so the fragment must have set it before building this adapter.
     */
    public ElemProgramAdapter(ProgramListFragment frag, DeleteListFragment frag2, List<Element> elem_data_list) {   				                        
    	if (frag != null) {
        	this.programListFragment = frag;
            this.ctx = programListFragment.getActivity();
            this.app = programListFragment.app;
            this.fragmentType = 1;
    	} else {
        	this.deleteListFragment = frag2;
            this.ctx = deleteListFragment.getActivity();
            this.app = deleteListFragment.app;
    		this.fragmentType = 2;
    	} 
    	
        this.data_list = elem_data_list;
   }
   @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    @Override
    public boolean isEnabled(int pos) {
        // With every row disabled, the ListView delivers no item clicks; interaction comes only
        // from the listeners set on the icon and the seek bar.
        return false;
    }
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
    @Override
    public int getCount() {
            return data_list.size();
    }
   @Override
    public Object getItem(int pos) {
        return null;
    }
   @Override
    public long getItemId(int position) {
        return 0;
    }
   @Override
    public boolean hasStableIds() {
        return false;
    }

   public class ViewHolder {
	   public TextView tv;
	   public ImageView iv;
	   public SeekBar sseekbar = null;
	   public TextView ts;
	   public Button program_button;
	   public Button delete_button;
	   
   }
   
 // Método que retorna a view ou inflar o layout
   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
	    final String tp;
	    int state;
	    int code;
	    int icode;
	    int mode;
	    String name;
	    
	    tp = data_list.get(position).getElemType();
	    state = data_list.get(position).getElemState();
	    code = data_list.get(position).getElemCode();
	    icode = data_list.get(position).getElemUnityCode();
	    
	    mode = data_list.get(position).getElemMode();
	    name = data_list.get(position).getElemName();
	       
	    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View elemView;
	    		
	    // Both branches inflate a new view, so a row's layout always matches its element type even
	    // though getItemViewType reports 0 for all rows.
	    if (convertView == null) {
    		// Types D, S and M use the layout with the seek bar; every other type, including T and
    		// O, uses unity_list_prog_t. A view missing from the chosen layout comes back null
    		// from findViewById, which is why ts and sseekbar are null-checked below.
    		if (tp.equals("D") || tp.equals("S") || tp.equals("M")) {
    			elemView = inflater.inflate(R.layout.unity_list_prog_d, null);	
    		} else {
    			elemView = inflater.inflate(R.layout.unity_list_prog_t, null);	
    		}
    		

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) elemView.findViewById(R.id.list_elemname);
			viewHolder.iv = (ImageView) elemView.findViewById(R.id.list_elemimage);
			viewHolder.sseekbar = (SeekBar) elemView.findViewById(R.id.list_elemseekBar);
			viewHolder.ts = (TextView) elemView.findViewById(R.id.list_elemstatus);
			elemView.setTag(viewHolder);
	    } else {
    		if (tp.equals("D") || tp.equals("S") || tp.equals("M")) {
    			elemView = inflater.inflate(R.layout.unity_list_prog_d, null);	
    		} else {
    			elemView = inflater.inflate(R.layout.unity_list_prog_t, null);	
    		}
    		
		    	ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) elemView.findViewById(R.id.list_elemname);
			viewHolder.iv = (ImageView) elemView.findViewById(R.id.list_elemimage);
			viewHolder.sseekbar = (SeekBar) elemView.findViewById(R.id.list_elemseekBar);
			viewHolder.ts = (TextView) elemView.findViewById(R.id.list_elemstatus);
			    	
			elemView.setTag(viewHolder);
	    }

	    ViewHolder holder = (ViewHolder)elemView.getTag();
	    if (tp.equals("T")) {
	    	// For a thermostat, state is shown as a Celsius reading: name "Sala" with state 22
	    	// gives "Sala   22℃".
	    	holder.tv.setText(name + "   " + state + "\u2103");
	    } else {
	    	holder.tv.setText(name);  
	    }
	    
	    if (holder.ts != null) {
		    if (state == 0) {
		    	holder.ts.setText(R.string.Off);
		    } else {
		    	holder.ts.setText(R.string.On);
		    }
	    }
	    
	    // The icon is looked up by the unit code (icode), while commands below use the element
	    // code.
	    setImageUnity(icode, tp, state, mode, holder.iv);
	    
	    // The tap listener captures state as it was at bind time and toggles from that value.
	    if (tp.equals("O") || tp.equals("S") || tp.equals("D") || tp.equals("M") || tp.equals("T")) {
	        holder.iv.setOnClickListener(new setUnityImageOnClickListener(ctx, code, tp, state, position));
	    }

	    if (holder.sseekbar != null) {
		    holder.sseekbar.setOnSeekBarChangeListener(new sseekBarListener(code, tp, position));
		    if (tp.equals("M")) {
		    	// Music state is scaled to 0–100 with integer arithmetic before rounding: state 15
		    	// gives 1500/31 = 48.
		    	holder.sseekbar.setProgress(Math.round(state*100/31));
		    } else {
		    	holder.sseekbar.setProgress(state);		    	
		    }
	    }
	    
	    if (holder.program_button != null) {
	    	holder.program_button.setOnClickListener(new programOnClickListner(ctx, code, tp, state, position));	    	
	    }
	    if (holder.delete_button != null) {
	    	holder.delete_button.setOnClickListener(new deleteOnClickListner(ctx, code, tp, state, position));
	    }
	    
       return elemView;
   }
   @Override
    public int getItemViewType(int pos) {
            return 0;
    }
   @Override
    public int getViewTypeCount() {
            return 2;
    }
   @Override
    public boolean isEmpty() {
        return false;
    }
   
   
   //// Aux
   private void setImageUnity(int code, String tp, int state, int mode, ImageView iv) {
		int icon = 0;
		
		Cursor cursor = app.getData("unity_image", "drawable", "codunity="+code);
    	if (cursor.moveToFirst()) {  //only one (first) 
    		icon = cursor.getInt(cursor.getColumnIndex("drawable"));        		
    	}
    	cursor.close();

    	if (icon == 0) {
    		if (tp.equals("D")) {
	   	    	icon = R.drawable.icon_lampada;
	   	    } else if (tp.equals("S")) {
	   	    	icon = R.drawable.icon_mshutter;
	   	    } else if (tp.equals("T")) {
	   	    	icon = R.drawable.icon_termo;
	   	    } else if (tp.equals("O")) {
	   	    	icon = R.drawable.icon_lampada;
	   	    } else if (tp.equals("M")) {
	   	    	icon = R.drawable.icon_musica;
	   	    } else {
	   	    	icon = R.drawable.ic_not_known;	
	   	    }
    	}
    	iv.setImageDrawable(ctx.getResources().getDrawable(icon));
    	
        if (state == 0 || state == 3 || (tp.equals("T") && mode == 0)) {
        	iv.setImageLevel(0);
        } else if (state == 1) {
        	iv.setImageLevel(1);
        } else if (state == 6) {
        	iv.setImageLevel(6);
        } else {
        	if (tp.equals("S")) {
        		iv.setImageLevel(state);
        	} else {
        		iv.setImageLevel(2);
        	}
        }		
   }   
   
   private class setUnityImageOnClickListener implements View.OnClickListener {
	   protected String typeElem;
	   protected int codeElem;
	   protected int position; //list position
	   protected int state; //state
	   
	   public setUnityImageOnClickListener(Context ctx, int code, String tp, int state, int position) {
		   this.codeElem = code;
		   this.typeElem = tp;
		   this.position = position;
		   this.state = state;
		}
	
		public void onClick(View v) {
			// O, S and T go through SimpleButtonContinue with a fixed target state; D and M go
			// through DimmerContinue.
			if (typeElem.equals("O") || typeElem.equals("S") || typeElem.equals("T")) {
		   		updateElementOnOff(codeElem, position, state, typeElem);
			} else if (typeElem.equals("D")  || typeElem.equals("M")) {
		   		updateDimmerOnOff(codeElem, position, state, typeElem);
			}
		}
   }
   
   /**
    * Sends on when the captured state is 0 and off otherwise. Progress 0 leaves the continuation's
    * state at 0 in both cases, and after a confirmed on, a status poll supplies the device's
    * actual value.
    */
   private void updateDimmerOnOff(final int code, final int position, final int state, final String type) {
		if(state == 0){
			DimmerContinue cont = new DimmerContinue(position, code, type, 0);
			app.server.on(cont, code + "", type);			
		}else{
			DimmerContinue cont = new DimmerContinue(position, code, type, 0);
			app.server.off(cont, code + "", type);
		}
	}
   
   private class DimmerContinue extends Continue{
		protected int position;
		protected int code;
		protected String type;
		protected int state;
		
		public DimmerContinue(int position, int code, String type, int progress) {
			super();
			this.position = position;
			this.code = code;
			this.type = type;
			// Only a music element with nonzero progress stores the progress; every other case
			// keeps the int default 0.
			if(this.type.equals("M") && progress != 0){  //se type = M (musica), state recebe o progress
			state = progress;		
			}
		}
		
		@Override
		public void setOn(String response) {
			Log.e("ELEM ADAPTER", "DIMMER SET ON: " + response);
			// The reply must hold at least two '|'-separated fields. A second field of "1" means
			// accepted; any other value resends the same on command with no retry limit. An
			// "error" reply ends the exchange without updating the row.
			if (!response.equals("error")) {
				String[] res = response.split("\\|");
				if (res[1].equals("1")) {
					if(fragmentType==1){
						programListFragment.updateDeviceStatus(position, this.state);
					}else if(fragmentType==2){
						deleteListFragment.updateDeviceStatus(position, this.state);
					}
					// After a confirmed on, status is polled.
					app.server.getStatus(this, code+"",type);
				} else {
					app.server.on(this,code+"",type);
				}
			} 
		}

		@Override
		public void setOff(String response) {
			Log.e("ELEM ADAPTER", "DIMMER SET OFF: " + response);
			// Same protocol as setOn, but a confirmed off reports state and does not poll status.
			if (!response.equals("error")) {
				String[] res = response.split("\\|");
				if (res[1].equals("1")) {
					if(fragmentType==1){
						programListFragment.updateDeviceStatus(position, this.state);
					}else if(fragmentType==2){
						deleteListFragment.updateDeviceStatus(position, this.state);
					}				
				} else {
					app.server.off(this,code+"",type);
				}
			}
		}

		@Override
		public void setAnalog(String response) {
	    	// Here the whole reply is compared with "1". On "1" it polls status; otherwise it
	    	// resends analog using this.state as the value.
	    	if (!response.equals("error")) {	    		
	    		if (response.equals("1")) {
	    			app.server.getStatus(this, code+"",type);		
	    		} else {
	        		app.server.analog(this, code +"", state +"", type);   			   			
	    		}
	    	}
		}

		@Override
		public void getStatus(String response) {
			Log.e("ELEM ADAPTER", "DIMMER Status: " + response);
			// Expects "status|mode". An empty reply, status 900, or mode other than "0" polls
			// again, with no limit.
			if(!response.equals("")){
				String res[] = response.split("\\|");
				String status = res[0];
				String mode = res[1];
				int value = Integer.parseInt(status);
				if(value != 900 && mode.equals("0")){
					if(type.equals("M")){	
						// Device music levels are scaled by 100/32 with integer division: a status
						// of 16 gives 1600/32 = 50.
						value = Math.round((value * 100/32));
					}
					if(fragmentType==1){
						programListFragment.updateDeviceStatus(position, value);
					}else if(fragmentType==2){
						deleteListFragment.updateDeviceStatus(position, value);
					}
				}else{
					app.server.getStatus(this, code+"", type);
				}
			}else{
				app.server.getStatus(this, code+"",type);
			}
		}
	   
   }
   
   /**
    * The target state (100 for on, 0 for off) is what setOn or setOff reports to the fragment once
    * the server confirms.
    */
   private void updateElementOnOff(final int code,final int position,int state,final String type) {
	   if (state == 0) {
		   SimpleButtonContinue cont = new SimpleButtonContinue(position, 100, type, code);
		   app.server.on(cont, code + "",type);
	   } else {
		   SimpleButtonContinue cont = new SimpleButtonContinue(position, 0, type, code);
		   app.server.off(cont, code + "",type);
	   }
   }
   
	/**
	 * Follows the same reply protocol as DimmerContinue. state holds the value reported on a
	 * confirmed on or off, and is also the value resent on a rejected analog command.
	 */
	private class SimpleButtonContinue extends Continue{
		protected int position;
		protected int state;
		protected String type;
		protected int code;

		public SimpleButtonContinue(int position, int state, String type, int code) {
			super();
			this.position = position;
			this.state = state;
			this.type = type;
			this.code = code;
		}

		@Override
		public void setOn(String response) {
			if (!response.equals("error")) {
				String[] res = response.split("\\|");
				if (res[1].equals("1")) {
					if(fragmentType==1){
						programListFragment.updateDeviceStatus(position, this.state);
					}else if(fragmentType==2){
						deleteListFragment.updateDeviceStatus(position, this.state);
					}
				}else{
					app.server.on(this,code+"",type);
				}
			}
		}

		@Override
		public void setOff(String response) {
			if (!response.equals("error")) {
				String[] res = response.split("\\|");
				if (res[1].equals("1")) {
					if(fragmentType==1){
						programListFragment.updateDeviceStatus(position, this.state);
					}else if(fragmentType==2){
						deleteListFragment.updateDeviceStatus(position, this.state);
					}
				}else {
					app.server.off(this,code+"",type);
				}
			}
		}

		@Override
		public void setAnalog(String response) {
	    	if (!response.equals("error")) {	    		
	    		if (response.equals("1")) {
	    			app.server.getStatus(this, code+"",type);		
	    		} else {
	        		app.server.analog(this, code +"", state +"", type);   			   			
	    		}
	    	}
		}

		@Override
		public void getStatus(String response) {
			Log.e("ELEM ADAPTER", "DIMMER Status: " + response);
			// An "error" reply, an empty reply, status 900 or a mode other than "0" all trigger
			// another status poll, with no limit.
			if(!response.equals("error") && !response.equals("")){
				String res[] = response.split("\\|");
				String status = res[0];
				String mode = res[1];
				int value = Integer.parseInt(status);
				if(value != 900 && mode.equals("0")){
					if(fragmentType==1){
						programListFragment.updateDeviceStatus(position, value);
					}else if(fragmentType==2){
						deleteListFragment.updateDeviceStatus(position, value);
					}
				}else{
					app.server.getStatus(this, code+"", type);
				}			
			}else{
				app.server.getStatus(this, code+"",type);
			}
		}
	   
	}
   
  /**
   * Remembers the progress when a drag starts and sends the final value once the drag ends;
   * intermediate changes send nothing.
   */
  private class sseekBarListener implements SeekBar.OnSeekBarChangeListener {
	  protected String typeElem;
	  protected int codeElem;
	  protected int position;
	  
	  public sseekBarListener(int code, String t, int position) {
		  this.codeElem = code;
		  this.typeElem = t;
		  this.position = position;
	  }
	  
	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	  }

	  public void onStartTrackingTouch(SeekBar seekBar) {
	  	 oldProgress = seekBar.getProgress();
	  }
	  
	  protected int oldProgress;
	
	 public void onStopTrackingTouch(SeekBar seekBar) {
	      int progress = seekBar.getProgress();

	      // A music element whose slider moves from 0 to nonzero, or back to 0, uses
	      // DimmerContinue. For example, 0→40 stores state 40, and its status replies are rescaled
	      // by 100/32. Every other release, such as 30→60, uses SimpleButtonContinue. Both send
	      // the same analog request with the new progress.
	      if(typeElem.equals("M") &&
	    		  (( (oldProgress == 0) && (progress != 0) ) ||
	    				  ( (oldProgress != 0) && (progress == 0)	) )){
	    	  
	    	  DimmerContinue cont = new DimmerContinue(position, codeElem, typeElem, progress);
	    	  app.server.analog(cont, codeElem  + "", progress  + "", typeElem);
	      }else{
	    	  SimpleButtonContinue cont = new SimpleButtonContinue(position, progress, typeElem, codeElem);
	    	  app.server.analog(cont, codeElem  + "", progress  + "", typeElem);
	      }
	   
	   }
  }
   
  /**
   * On click it only tints the clicked view with blue_back.
   */
  private class programOnClickListner implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	    	v.setBackgroundColor(ctx.getResources().getColor(R.color.blue_back));
	    }
	    
	    protected String typeElem;
	    protected int codeElem;
	    protected int position; //list position
	    protected int state; //state
	    protected Context ctx;
	    
	    public programOnClickListner(Context ctx, int code, String tp, int state, int position) {
	    	this.codeElem = code;
	    	this.typeElem = tp;
	    	this.position = position;
	    	this.state = state;
	    	this.ctx = ctx;
	    }
  }
  /**
   * On click it only tints the clicked view with red_light.
   */
  private class deleteOnClickListner implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	    	v.setBackgroundColor(ctx.getResources().getColor(R.color.red_light));
	    }
	    
	    protected String typeElem;
	    protected int codeElem;
	    protected int position; //list position
	    protected int state; //state
	    protected Context ctx;
	    
	    public deleteOnClickListner(Context ctx, int code, String tp, int state, int position) {
	    	this.codeElem = code;
	    	this.typeElem = tp;
	    	this.position = position;
	    	this.state = state;
	    	this.ctx = ctx;
	    }
  }
}
