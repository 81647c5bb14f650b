/*
 * Builds the rows of an element list for one of four screens (unity list, room, program list,
 * delete list), choosing a layout from the screen and the element's type letter and wiring its
 * status button, icon, slider, edit button and function button. Presses and slider releases send
 * commands through app.server, each paired with a TermoContinue, DimmerContinue or
 * SimpleButtonContinue that holds the row position and reads the reply text. Depending on the
 * reply, that object resends the command, asks for status, or pushes a value back to the owning
 * fragment by position. fragmentType and app_connected are fixed in the constructor and decide
 * which widgets get listeners and which fragment replies update.
 */
package com.pk.atouch;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter over a list passed in by the caller; the shown code only reads it by position, so the
 * row count and row contents follow whatever the list holds when the list view asks.
 */
public class ElemAdapter extends BaseAdapter {

	private Context ctx = null;
	private List<Element> data_list = null;
	/**
	 * Supplies the connection flag, the database read used for icons and the server object all
	 * commands go through.
	 */
	protected ATouchApplication app;
	protected UnityListFragment unityListFragment;
	protected ProgramListFragment programListFragment;
	protected RoomFragment roomFragment;
	protected DeleteListFragment deleteListFragment;
	/**
	 * Screen selector: 1 unity list, 2 room, 3 program list, 4 delete list; used for the layout
	 * choice and to decide which fragment reply handlers update.
	 */
	protected int fragmentType =0;
	/**
	 * Read once in the constructor, so rows built later keep this value even if the app's
	 * connection changes, until a new adapter is made.
	 */
	private boolean app_connected;
	
	/**
	 * Uses the first non-null fragment in argument order and ignores the others; when the first
	 * three are null the fourth is used, so it must be non-null. The context comes from that
	 * fragment's activity, so the fragment must be attached when the adapter is built.
	 */
	public ElemAdapter(UnityListFragment frag, RoomFragment frag2, ProgramListFragment frag3, DeleteListFragment frag4, List<Element> elem_data_list)
	{
		if (frag!=null){
			unityListFragment = frag;
			ctx = unityListFragment.getActivity();
			app=unityListFragment.app;
			fragmentType =1;
		}
		else if(frag2!=null){
			roomFragment = frag2;
			ctx = roomFragment.getActivity();
			app=roomFragment.app;
			fragmentType =2;
		}
		else if(frag3!=null){
			programListFragment = frag3;
			ctx = programListFragment.getActivity();
			app=programListFragment.app;
			fragmentType =3;
		}
		else{
			deleteListFragment = frag4;
			ctx = deleteListFragment.getActivity();
			app=deleteListFragment.app;
			fragmentType =4;
		}
		data_list = elem_data_list;
		app_connected = app.getAppConnected();
	}
	
	/**
	 * Together with isEnabled returning false, rows are not selectable as list items; all
	 * interaction goes through the listeners set on child widgets in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Observers are not stored, so notifyDataSetChanged on this adapter reaches no attached list
	 * view; changed data shows only when the list view rebinds rows for another reason or gets a
	 * new adapter.
	 */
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
	public Object getItem(int position) {
		
		// No item object or id is exposed; element values reach the listeners only as copies taken
		// when the row is built.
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
	
	/**
	 * Every call inflates a fresh layout and a fresh ViewHolder whether or not a recycled view is
	 * passed in, so no row keeps widgets or listeners from another element. Listeners capture the
	 * values read at the top, so a click acts on the state shown when the row was built.
	 */
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		String tp = data_list.get(position).getElemType();
		int state = data_list.get(position).getElemState(); 
		int code = data_list.get(position).getElemCode(); 
		// icode is used for the icon lookup and the edit action; code is the value passed to the
		// app.server calls.
		final int icode = data_list.get(position).getElemUnityCode();
		int mode = data_list.get(position).getElemMode(); 
		String name = data_list.get(position).getElemName(); 
		final int hue = data_list.get(position).getElemHue(); 
		int saturation = data_list.get(position).getElemSaturation(); 
		int program_mode = data_list.get(position).getElemProgMode();
		
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null) {
			// The room screen has four layouts; any type other than M, C, D or S (for example T,
			// O, G, Z or I) gets unity_list_t.
			if (fragmentType ==2){
				if (tp.equals("M"))
					v = inflater.inflate(R.layout.unity_list_m, null);
				else if (tp.equals("C"))
					v = inflater.inflate(R.layout.unity_list_c, null); 
				else if (tp.equals("D") || tp.equals("S"))
					v = inflater.inflate(R.layout.unity_list_d, null);
				else 
					v = inflater.inflate(R.layout.unity_list_t, null);
			}
			else if (fragmentType ==1){
				// The unity list screen has two layouts: D, S, M and C share the editable d
				// layout, every other type uses the t layout.
				if (tp.equals("D") || tp.equals("S") || tp.equals("M") || tp.equals("C"))
					v = inflater.inflate(R.layout.unity_list_d_edit, null);
				else 
					v = inflater.inflate(R.layout.unity_list_t_edit, null);
			}
			else {
				// Program and delete screens share these two layouts.
				if (tp.equals("D") || tp.equals("S") || tp.equals("M") || tp.equals("C"))
					v = inflater.inflate(R.layout.unity_list_prog_d, null);
				else 
					v = inflater.inflate(R.layout.unity_list_prog_t, null);
			}
			// findViewById gives null for a widget the chosen layout lacks; the null checks below
			// on the status button, slider, edit button and function button rely on this. tv and
			// iv are used without checks, so every layout needs list_elemname and list_elemimage.
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) v.findViewById(R.id.list_elemname);
			viewHolder.iv = (ImageView) v.findViewById(R.id.list_elemimage);
			viewHolder.sseekbar = (SeekBar) v.findViewById(R.id.list_elemseekBar);
			viewHolder.button_status = (Button) v.findViewById(R.id.list_elemstatus);
			viewHolder.button_edit = (ImageButton) v.findViewById(R.id.list_elemedit_button);
			viewHolder.button_function = (Button) v.findViewById(R.id.button_function);
			v.setTag(viewHolder);
		} else {
			if (fragmentType ==2){
				if (tp.equals("M"))
					v = inflater.inflate(R.layout.unity_list_m, null);
				else if (tp.equals("C"))
					v = inflater.inflate(R.layout.unity_list_c, null); 
				else if (tp.equals("D") || tp.equals("S"))
					v = inflater.inflate(R.layout.unity_list_d, null);
				else 
					v = inflater.inflate(R.layout.unity_list_t, null);
			}
			else if (fragmentType ==1){
				if (tp.equals("D") || tp.equals("S") || tp.equals("M") || tp.equals("C"))
					v = inflater.inflate(R.layout.unity_list_d_edit, null);
				else 
					v = inflater.inflate(R.layout.unity_list_t_edit, null);
			}
			else {
				if (tp.equals("D") || tp.equals("S") || tp.equals("M") || tp.equals("C"))
					v = inflater.inflate(R.layout.unity_list_prog_d, null);
				else 
					v = inflater.inflate(R.layout.unity_list_prog_t, null);
			}
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) v.findViewById(R.id.list_elemname);
			viewHolder.iv = (ImageView) v.findViewById(R.id.list_elemimage);
			viewHolder.sseekbar = (SeekBar) v.findViewById(R.id.list_elemseekBar);
			viewHolder.button_status = (Button) v.findViewById(R.id.list_elemstatus);
			viewHolder.button_edit = (ImageButton) v.findViewById(R.id.list_elemedit_button);
			viewHolder.button_function = (Button) v.findViewById(R.id.button_function);
			v.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) v.getTag();
		
		// Only T rows show the state with a degree suffix, and only when connected; name "Hall"
		// with state 21 shows "Hall   21℃".
		if (tp.equals("T")){
			if (app_connected)
				holder.tv.setText(name+"   "+state+"℃");
			else
				holder.tv.setText(name);
		}
		else
			holder.tv.setText(name);
		if (holder.button_status != null){
			if (app_connected){
				if (tp.equals("T")){
					// For T the mode picks the label: 0 off, 1 auto, 2 heating in red, 3 cooling
					// in blue, 4 on; any other mode keeps the layout's text.
					if (mode==0)
						holder.button_status.setText(R.string.Off);
					else if (mode==1)
						holder.button_status.setText(R.string.Auto);
					else if (mode==2){
						holder.button_status.setText(R.string.Heating);
						holder.button_status.setTextColor(ctx.getResources().getColor(R.color.red_light));
					}
					else if (mode==3){
						holder.button_status.setText(R.string.Cooling);
						holder.button_status.setTextColor(ctx.getResources().getColor(R.color.blue_header));
					}
					else if (mode==4)
						holder.button_status.setText(R.string.On);
				}
				else if (state==2 || state == 100){
					// Non-T elements show On only when state is 2 or 100; every other state, such
					// as 50, shows Off.
					holder.button_status.setText(R.string.On);
					holder.button_status.setTextColor(ctx.getResources().getColor(R.color.blue_text));
					holder.button_status.setTypeface(null, Typeface.BOLD);
				}
				else
					holder.button_status.setText(R.string.Off);
				if (!tp.equals("Z") && !tp.equals("I"))
					holder.button_status.setOnClickListener(new ButtonOnClickListener(ctx,code, tp,state,position,mode));
			}
			else
				holder.button_status.setVisibility(View.GONE);
		}
		
		// Called before any connection check because setImageUnity itself handles the disconnected
		// case with a help icon.
		setImageUnity(icode, tp,state,mode,holder.iv);
		// Icon taps are wired only for O, S, D, M, T, C and G; other types have no icon action.
		if (app_connected)
			if (tp.equals("O") || tp.equals("S") || tp.equals("D") || tp.equals("M") || tp.equals("T") || tp.equals("C") || tp.equals("G"))
				holder.iv.setOnClickListener(new setUnityImageOnClickListener(ctx,code,tp,state,position,mode));
		
		if (holder.sseekbar != null){
			if (app_connected){
				// The listener is attached before setProgress; setProgress only reaches
				// onProgressChanged, which is empty, and commands go out only on
				// onStopTrackingTouch, so binding a row sends nothing.
				holder.sseekbar.setOnSeekBarChangeListener(new sseekBarListener(code,tp,position));
				// M state is scaled with integer division before rounding: state 31 gives 3100/31
				// = 100, state 15 gives 1500/31 = 48.
				if (tp.equals("M"))
					holder.sseekbar.setProgress(Math.round(state*100/31));
				else
					holder.sseekbar.setProgress(state);		
			}
		}
		
		// The listener calls unityListFragment, which is set only on screen 1, so only layouts
		// used there should contain list_elemedit_button.
		if (holder.button_edit != null){
			if (app_connected)
				holder.button_edit.setOnClickListener(new onButtonEditClickListener(unityListFragment,ctx,icode, this));
		}
		
		if (holder.button_function != null){
			// Stays 0 except for a lit C row on the room screen; the program and delete listeners
			// take it as an argument but do not keep it.
			int color = 0;
			if (tp.equals("C")){
				if (fragmentType ==2){
					// The room C button shows only when the element is lit and connected;
					// otherwise it is hidden.
					if (state>0 && app_connected){
						// Saturation arrives as 0 to 100 and becomes 0 to 1; lightness 0.5 gives
						// the full tint, so hue 120 with saturation 100 gives 0,255,0.
						float fsaturation = (float)saturation/100;
						color = hslToColor(hue, fsaturation, .5f); 
						holder.button_function.setBackgroundColor(color);
						holder.button_function.setOnClickListener(new OnFunctionButtonClickListener(roomFragment, code, tp,position,color,state));	
					}
					else
						holder.button_function.setVisibility(View.GONE);
				}
				else if(fragmentType ==3){
					if (app_connected){
						// program_mode 1 shows Program on blue, any other value Normal on gray;
						// the listener gets the same program_mode to pick the next mode.
						if (program_mode == 1){
							holder.button_function.setText("Program");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.blue_back));
						}
						else{
							holder.button_function.setText("Normal");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.gray2));
						}
						holder.button_function.setOnClickListener(new OnProgramButtonClickListener(ctx,programListFragment, code, tp,position,color,state,program_mode));	
					}
				}
				else if (fragmentType ==4){
					if (app_connected){
						// On the delete screen only program_mode 2 shows Delete on red.
						if (program_mode == 2){
							holder.button_function.setText("Delete");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.red));
						}
						else{
							holder.button_function.setText("Normal");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.gray2));
						}
						holder.button_function.setOnClickListener(new OnDeleteButtonClickListener(ctx,deleteListFragment, code, tp,position,color,state,program_mode));	
					}
				}
			}
			else if (tp.equals("M")){	
				if (fragmentType ==2){
					// The label comes from mode 0, 1 or 2 and is set even when disconnected; other
					// modes keep the layout text, and the listener is attached only when
					// connected.
					if (mode == 0)
						holder.button_function.setText(R.string.FM);
					else if (mode == 1)
						holder.button_function.setText(R.string.AUX);
					else if (mode == 2)
						holder.button_function.setText(R.string.BT);
					if (app_connected)
						holder.button_function.setOnClickListener(new OnFunctionButtonClickListener(roomFragment, code, tp,position,color,state));	
				}
				else if(fragmentType ==3){
					if (app_connected){
						if (program_mode == 1){
							holder.button_function.setText("Program");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.blue_back));
						}
						else{
							holder.button_function.setText("Normal");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.gray2));
						}
						holder.button_function.setOnClickListener(new OnProgramButtonClickListener(ctx,programListFragment, code, tp,position,color,state,program_mode));	
					}
				}
				else if (fragmentType ==4){
					if (app_connected){
						if (program_mode == 2){
							holder.button_function.setText("Delete");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.red));
						}
						else{
							holder.button_function.setText("Normal");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.gray2));
						}
						holder.button_function.setOnClickListener(new OnDeleteButtonClickListener(ctx,deleteListFragment, code, tp,position,color,state,program_mode));	
					}
				}
			}
			else{
				// For every other type the function button gets an action only on the program and
				// delete screens.
				if(fragmentType ==3){
					if (app_connected){
						if (program_mode == 1){
							holder.button_function.setText("Program");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.blue_back));
						}
						else{
							holder.button_function.setText("Normal");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.gray2));
						}
						holder.button_function.setOnClickListener(new OnProgramButtonClickListener(ctx,programListFragment, code, tp,position,color,state,program_mode));	
					}
				}
				else if (fragmentType ==4){
					if (app_connected){
						if (program_mode == 2){
							holder.button_function.setText("Delete");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.red));
						}
						else{
							holder.button_function.setText("Normal");
							holder.button_function.setBackgroundColor(ctx.getResources().getColor(R.color.gray2));
						}
						holder.button_function.setOnClickListener(new OnDeleteButtonClickListener(ctx,deleteListFragment, code, tp,position,color,state,program_mode));	
					}
				}
			}
		}
				
		return v;
		
	}
	
	/**
	 * Toggles from the program_mode captured when the row was built: 0 paints the button red and
	 * sends mode 2, any other value paints it gray and sends mode 0. Position, color and state are
	 * accepted but not kept.
	 */
	private class OnDeleteButtonClickListener implements View.OnClickListener {
		
		private Context ctx;
		private DeleteListFragment fragment;
		private int code;
		private String type;
		private int program_mode;

		public OnDeleteButtonClickListener(Context ctx, DeleteListFragment deleteListFragment, int code, String tp,int position, int color, int state, int program_mode) {
			this.ctx = ctx;
			this.fragment = deleteListFragment;
			this.code = code;
			this.type = tp;
			this.program_mode = program_mode;
		}
		
		@Override
		public void onClick(View v) {
			Button bt = (Button) v;
			int mode = 0;
			if (program_mode == 0){
				bt.setBackgroundColor(ctx.getResources().getColor(R.color.red));
				bt.setText(ctx.getString(R.string.delete));
				mode = 2;
			}
			else{
				bt.setBackgroundColor(ctx.getResources().getColor(R.color.gray2));
				bt.setText(ctx.getString(R.string.Normal));
				
			}
			// The button already shows the new look when ProgramEraseElem is called, and is passed
			// along with the mode.
			fragment.ProgramEraseElem(code, type, bt, mode);	
		}
		
	}
	
	/**
	 * program_mode 0 sends mode 1, any other value sends mode 0; the button's look is not changed
	 * here but the button is passed to ProgramElem.
	 */
	private class OnProgramButtonClickListener implements View.OnClickListener {
		
		private Context ctx;
		private ProgramListFragment fragment;
		private int code;
		private String type;
		private int program_mode;

		public OnProgramButtonClickListener(Context ctx, ProgramListFragment programListFragment, int code, String tp,int position, int color, int state, int program_mode) {
			this.ctx = ctx;
			this.fragment = programListFragment;
			this.code = code;
			this.type = tp;
			this.program_mode = program_mode;
		}
		
		@Override
		public void onClick(View v) {
			Button bt = (Button) v;
			int mode = 0;
			if (program_mode == 0)
				mode = 1;
			fragment.ProgramElem(code, type, bt, mode);	
		}
		
	}
	
	/**
	 * M goes to setMusicPreset and C to setRGBDimmer with the tint and state captured when the row
	 * was built; other types do nothing.
	 */
	private class OnFunctionButtonClickListener implements View.OnClickListener {
		
		protected RoomFragment room_fragment;
		protected int code;
		protected String type;
		protected int position;
		protected int color;
		protected int state;
		
		public OnFunctionButtonClickListener(RoomFragment fragment, int code, String tp, int position,int color, int state) {
			this.room_fragment=fragment;
			this.code = code;
			this.type = tp;
			this.position=position;
			this.color=color;
			this.state=state;
		}
		
		@Override
		public void onClick(View v) {
			if (type.equals("M"))
				room_fragment.setMusicPreset(code, position, v);
			else if (type.equals("C"))
				room_fragment.setRGBDimmer(code, position, color, state, v);
		}
		
	}
	
	private class onButtonEditClickListener implements View.OnClickListener {
		
		protected int elem_code;
		protected ElemAdapter adapter;
		protected Context ctx;
		protected UnityListFragment fragment;
		
		public onButtonEditClickListener(UnityListFragment fragment,Context ctx, int icode, ElemAdapter elemAdapter) {
			this.elem_code=icode;
			this.adapter=elemAdapter;
			this.ctx =ctx;
			this.fragment=fragment;
		}
		
		@Override
		public void onClick(View v) {
			// Editing is keyed by the unity code (icode), not by the command code.
			fragment.editElement(elem_code);
		}
		
	}
	
	private class setUnityImageOnClickListener implements View.OnClickListener {
		
		protected int codeElem;
		protected String typeElem;
		protected int position;
		protected int state;
		protected int mode;
		
		public setUnityImageOnClickListener(Context ctx, int code, String tp, int state, int position, int mode) {
			this.codeElem=code;
			this.typeElem=tp;
			this.position=position;
			this.state=state;
			this.mode=mode;
		}
		
		@Override
		public void onClick(View v) {
			// O, S and G use the plain toggle, D, M and C the dimmer toggle, both deciding on or
			// off from the captured state. A T in mode 0 or 1 sends on with mode 4, any other mode
			// sends off with mode 0.
			if (typeElem.equals("O") || typeElem.equals("S") || typeElem.equals("G"))
				updateElementOnOff(codeElem,position,state,typeElem);	
			else if (typeElem.equals("D") || typeElem.equals("M") || typeElem.equals("C"))
				updateDimmerOnOff(codeElem,position,state,typeElem);
			else if (typeElem.equals("T"))
				if (mode == 0 || mode == 1){
					TermoContinue cont = new TermoContinue(position,codeElem, state, 4,typeElem);
					app.server.on(cont, codeElem+"", typeElem);
				}
				else{
					TermoContinue cont = new TermoContinue(position,codeElem, state, 0,typeElem);
					app.server.off(cont, codeElem+"", typeElem);
				}
		}
		
	}
	
	private class ButtonOnClickListener implements View.OnClickListener {
		
		protected int codeElem;
		protected String typeElem;
		protected int position;
		protected int state;
		protected int mode;
		
		public ButtonOnClickListener(Context ctx, int code, String tp, int state, int position,int mode) {
			this.codeElem=code;
			this.typeElem=tp;
			this.position=position;
			this.state=state;
			this.mode=mode;
		}
		
		@Override
		public void onClick(View v) {
			// D, M, C and G rows also get this listener but fall through every branch, so their
			// status button sends nothing.
			if (typeElem.equals("O") || typeElem.equals("S") )
				updateElementOnOff(codeElem,position,state,typeElem);	
			else if (typeElem.equals("T")){
				// A T in mode 0 goes to auto; modes 1 to 4 all send off.
				if (mode == 0){
					TermoContinue cont = new TermoContinue(position,codeElem, state, 4,typeElem);
					app.server.auto(cont, codeElem+"", typeElem);
				}
				else{
					TermoContinue cont = new TermoContinue(position,codeElem, state, 0,typeElem);
					app.server.off(cont, codeElem+"", typeElem);
				}
			}
		}
		
	}
	
	
	
	/**
	 * Sends a command only when a touch ends; oldProgress, taken when it starts, tells whether the
	 * slider crossed zero.
	 */
	private class sseekBarListener implements SeekBar.OnSeekBarChangeListener {

		protected int oldProgress;
		protected int codeElem;
		protected String typeElem;
		protected int position;
		
		public sseekBarListener(int code, String tp, int position){
			this.codeElem=code;
			this.typeElem=tp;
			this.position=position;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {

			oldProgress = seekbar.getProgress();

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			int progress = seekbar.getProgress();
			
			// For M, a move from 0 to 40 or from 30 to 0 uses DimmerContinue, which keeps a
			// non-zero level for resending; a move from 30 to 60 takes the final branch. For C, 0
			// to 50 sends nothing while 20 to 60 sends an analog command.
			if ( typeElem.equals("M") && ((oldProgress == 0 && progress != 0) || (oldProgress != 0 && progress == 0))){
				DimmerContinue cont = new DimmerContinue(position,codeElem, typeElem, progress);
				app.server.analog(cont, codeElem+"", progress+"",typeElem);
			}
			else if (typeElem.equals("C") && (((oldProgress == 0 && progress != 0) || (oldProgress != 0 && progress == 0))))
				; // an RGB dimmer switched on or off by the slider sends nothing
			else{
				// The progress doubles as the value resent if the analog reply is not accepted.
				SimpleButtonContinue cont = new SimpleButtonContinue(position, progress,typeElem, codeElem);
				app.server.analog(cont, codeElem+"", progress+"",typeElem);
			}
		}
		
	}
	
	

	/**
	 * Any field stays null when the row's layout lacks that widget.
	 */
	public class ViewHolder {
		public TextView tv;
		public ImageView iv;
		public SeekBar sseekbar = null;
		public Button button_status;
		public ImageButton button_edit;
		public Button button_function;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row reports type 0 of the two declared; rows are inflated fresh in getView, so the
		// recycled view's layout does not matter.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		
		return 2;
	}

	@Override
	public boolean isEmpty() {
		// Reports false even for an empty list, so a list view's empty view is not shown.
		return false;
	}
	
    /**
     * Converts hue in degrees with saturation and lightness from 0 to 1: c is the chroma, x the
     * middle component, m the offset added to all three. Hue 200, s 0.5, l 0.5 gives c 0.5, x
     * 0.333, m 0.25, the 180 to 240 branch, then 0.25, 0.583, 0.75, which is 64,149,191.
     */
    private int hslToColor(int h, float s, float l) {
        float r, g, b;
        
        float c = (1 - Math.abs(2 * l - 1)) * s;
        float x = c * (1 - Math.abs((h / 60.0f) % 2 - 1));
        float m = l - 0.5f * c;
        
        if (h < 60) {
            r = c;
            g = x;
            b = 0;
        } else if (h < 120) {
            r = x;
            g = c;
            b = 0;
        } else if (h < 180) {
            r = 0;
            g = c;
            b = x;
        } else if (h < 240) {
            r = 0;
            g = x;
            b = c;
        } else if (h < 300) {
            r = x;
            g = 0;
            b = c;
        } else if (h < 360) {
            r = c;
            g = 0;
            b = x;
        } else {
            // hue of 360 or above
            r = 0;
            g = 0;
            b = 0;
        }
        
        r = (r + m);
        g = (g + m);
        b = (b + m);
        
        // Adding 0.5 before the cast rounds to nearest, so 0.5 becomes 127.5 then 128.
        int ri = (int)(r * 255 + 0.5f);
        int gi = (int)(g * 255 + 0.5f);
        int bi = (int)(b * 255 + 0.5f);
        return Color.rgb(ri, gi, bi);
    }
	
	/**
	 * The icon comes from the unity_image row for the code, or a type default when no row exists
	 * or the stored value is 0. Level 0 is used for state 0 or a T in mode 0; otherwise S, D, C
	 * and G use the state as level, O uses 100 and the rest use 2.
	 */
	private void setImageUnity(int code, String tp, int state, int mode,ImageView iv){
		int icon = 0;		
		if (app_connected){
			Cursor cursor = app.getData("unity_image", "drawable", "codunity="+code);
			if (cursor.moveToFirst()){
				icon = cursor.getInt(cursor.getColumnIndex("drawable"));
			}
			// Closed before any early exit can occur, after at most one row is read.
			cursor.close();
			if (icon == 0){
				if (tp.equals("D") || tp.equals("O") || tp.equals("C"))
					icon= R.drawable.icon_lampada;		
				else if (tp.equals("S"))
					icon= R.drawable.icon_mshutter;	
				else if (tp.equals("T"))
					icon= R.drawable.icon_termo;
				else if (tp.equals("M"))
					icon= R.drawable.icon_musica;
				else if (tp.equals("Z"))
					icon= R.drawable.icon_zone;
				else if (tp.equals("G"))
					icon= R.drawable.icon_gate;
				else if (tp.equals("I"))
					icon= R.drawable.icon_input;
				else 
					icon= R.drawable.ic_not_known;
			}
			iv.setImageDrawable(ctx.getResources().getDrawable(icon));
			if (state == 0 || (tp.equals("T") && mode == 0))
				iv.setImageLevel(0);
			else{
				if (tp.equals("S") || tp.equals("D") || tp.equals("C") || tp.equals("G"))
					iv.setImageLevel(state);
				else if (tp.equals("O"))
					iv.setImageLevel(100);
				else
					iv.setImageLevel(2);
			}		
		}
		else{
			// When disconnected no level is set and no lookup is made.
			icon = R.drawable.ic_action_help;
			iv.setImageDrawable(ctx.getResources().getDrawable(icon));
		}
	}
	
	/**
	 * Both branches pass progress 0, so the continuation's state is 0: a confirmed off sets the
	 * row to 0, while after a confirmed on the real level comes from the status request.
	 */
	private void updateDimmerOnOff(int code, int position, int state, String type){
		if (state == 0 ){ 	
			DimmerContinue cont = new DimmerContinue(position,code, type,0);
			app.server.on(cont, code+"", type);
		}
		else {			
			DimmerContinue cont = new DimmerContinue(position,code, type,0);
			app.server.off(cont, code+"", type);
		}
	}
	
	/**
	 * A confirmed on sets the row to 100 and a confirmed off to 0, the values the icon and status
	 * label treat as on and off.
	 */
	private void updateElementOnOff(int code, int position, int state, String type){
		if (state == 0 ) {
			SimpleButtonContinue cont = new SimpleButtonContinue(position,100,type,code);
			app.server.on(cont, code+"", type);
		}
		else {
			SimpleButtonContinue cont = new SimpleButtonContinue(position,0,type,code);		
			app.server.off(cont, code+"", type);
		}
	}
	
	private class TermoContinue extends Continue{
		
		protected int position;
		protected int state;
		protected int mode;
		protected int code;
		protected String type;
		
		public TermoContinue(int position,int code,int state,int mode,String type){
			this.position=position;
			this.state=state;
			this.mode=mode;
			this.code=code;
			this.type=type;
		}
		
		@Override
		public void setOn(String response) {
			// An error reply ends the chain with no update; field 1 equal to "1" confirms and
			// triggers a status read, anything else resends the same command. The reply needs a
			// field after a | or indexing [1] throws.
			if (!response.equals("error")){
				if (response.split("\\|")[1].equals("1")){
					app.server.getStatus(this, code+"", type);
				}
				else
					app.server.on(this, code+"", type);
			}
		}
		
		@Override
		public void setOff(String response) {
			if (!response.equals("error")){
				if (response.split("\\|")[1].equals("1")){
					app.server.getStatus(this, code+"", type);
				}
				else
					app.server.off(this, code+"", type);
			}
		}
		
		@Override
		public void setAuto(String response) {
			// The whole reply is compared here, not a split field: "1" stops with no status read,
			// any other non-error reply asks for status.
			if (!response.equals("error")){
				if (response.equals("1"))
					;
				else
					app.server.getStatus(this, code+"", type);
			}
		}
		
		@Override
		public void getStatus(String response){
			if (response.equals("")){ //ERRORE
				app.server.getStatus(this, code+"", type);
			}
			else{
				// Expects value|mode as two integers; non-numeric text makes parseInt throw.
				String res[] = response.split("\\|"); 
				String status = res[0] ;
				String mode = res[1] ;
				int value = Integer.parseInt(status);
				if (value == 900)
					app.server.getStatus(this, code+"", type);
				else{
					// Only the unity and room screens get status and mode; program and delete
					// screens get no update.
					if (fragmentType ==1){
						unityListFragment.updateDeviceStatus(position, value);
						unityListFragment.updateDeviceMode(position, Integer.parseInt(mode));
					}else if (fragmentType ==2){
						roomFragment.updateDeviceStatus(position, value);
						roomFragment.updateDeviceMode(position, Integer.parseInt(mode));
					}
				}	
			}
		}
	}
	
	private class DimmerContinue extends Continue{
		
		protected int position;
		protected int code;
		protected String type;
		protected int state;
		
		/**
		 * state stays 0 unless the type is M and the progress is non-zero.
		 */
		public DimmerContinue(int position,int code,String type,int progress){
			this.position=position;
			this.code=code;
			this.type=type;
			if (this.type.equals("M"))
				if (progress != 0 ) //proveniente da seekbar accendo il dimmer
					state = progress; 
		}
		
		@Override
		public void setOn(String response) {
			// Same reply rule as the other handlers: error ends, field 1 "1" confirms, anything
			// else resends on.
			if (!response.equals("error")){
				String[] res = response.split("\\|");
				if (res[1].equals("1")){
					if (fragmentType ==1)
						unityListFragment.updateDeviceStatus(position, state);
					else if (fragmentType ==2)
						roomFragment.updateDeviceStatus(position, state);
					// Status is requested after a confirmed on, so the level read back can
					// overwrite the state reported just above.
					app.server.getStatus(this, code+"", type);
				}
				else
					app.server.on(this, code+"", type);
			}
		}
		
		@Override
		public void setOff(String response) {
			if (!response.equals("error")){
				String[] res = response.split("\\|");
				// No status read follows an off; the row gets the stored state, 0 when sent from
				// the toggle.
				if (res[1].equals("1")){
					if (fragmentType ==1)
						unityListFragment.updateDeviceStatus(position, state);
					else if (fragmentType ==2)
						roomFragment.updateDeviceStatus(position, state);
				}
				else
					app.server.off(this, code+"", type);
			}
		}
		
		@Override
		public void setAnalog(String response) {
			if (!response.equals("error")){
				// The whole reply is compared; anything else resends the analog command with
				// state, the slider level for M.
				if (response.equals("1")){
					app.server.getStatus(this, code+"", type);
				}
				else
					app.server.analog(this, code+"", state+"",type);
			}	
		}
		
		@Override
		public void getStatus(String response){
			if (response.equals("")){ //ERRORE
				app.server.getStatus(this, code+"", type);
			}
			else{
				String[] res = response.split("\\|");
				String status = res[0] ;
				// Field 1 must be exactly "0" and the value must not be 900, otherwise the status
				// is asked again with no retry limit.
				String mode = res[1] ;
				int value = Integer.parseInt(status);
				if (value == 900 || !mode.equals("0")) //ERRORE
					app.server.getStatus(this, code+"", type);
				else{
					// Maps the device level to the slider range with integer division: 16 gives
					// 1600/32 = 50, 31 gives 3100/32 = 96.
					if (type.equals("M"))
						value = Math.round(value*100/32);
					if (fragmentType ==1)
						unityListFragment.updateDeviceStatus(position, value);
					else if (fragmentType ==2)
						roomFragment.updateDeviceStatus(position, value);
				}
			}
		}
	}
	
	/**
	 * state is what a confirmed on or off writes to the row and what an analog retry resends.
	 */
	private class SimpleButtonContinue extends Continue{
		
		protected int position;
		protected int state;
		protected String type;
		protected int code;
		
		public SimpleButtonContinue(int position, int state, String type, int code){
			this.position=position;
			this.state=state;
			this.type=type;
			this.code = code;
		}

		@Override
		public void setOn(String response) {
			if (!response.equals("error")){
				String[] res = response.split("\\|");
				if (res[1].equals("1")){
					if (fragmentType ==1)
						unityListFragment.updateDeviceStatus(position, state);
					else if (fragmentType ==2)
						roomFragment.updateDeviceStatus(position, state);
				}
				else
					app.server.on(this, code+"", type);
			}
		}

		@Override
		 public void setOff(String response) {
			if (!response.equals("error")){
				String[] res = response.split("\\|");
				if (res[1].equals("1")){
					if (fragmentType ==1)
						unityListFragment.updateDeviceStatus(position, state);
					else if (fragmentType ==2)
						roomFragment.updateDeviceStatus(position, state);
				}
				else
					app.server.off(this, code+"", type);
			}
		}

		@Override
		 public void setAnalog(String response) {
			if (!response.equals("error")){
				if (response.equals("1")){
					app.server.getStatus(this, code+"", type);
				}
				else
					app.server.analog(this, code+"", state+"",type);
			}
		}
		
		@Override
		public void getStatus(String response){
			// Unlike the other status handlers, an "error" reply is also retried here.
			if (response.equals("") || response.equals("error")){ //ERRORE
				app.server.getStatus(this, code+"", type);
			}
			else{
				String[] res = response.split("\\|");
				String status = res[0] ;
				String mode = res[1] ;
				int value = Integer.parseInt(status);
				// The value is shown as is, with no scaling, on the unity and room screens only.
				if (value == 900 || !mode.equals("0")) 
					app.server.getStatus(this, code+"", type);
				else{
					if (fragmentType ==1)
						unityListFragment.updateDeviceStatus(position, value);
					else if (fragmentType ==2)
						roomFragment.updateDeviceStatus(position, value);
				}
			}
		}
	}
}
