/*
 * Shows a switch for each of five security-element types and sends a requested on/off change only
 * after a 4-character code is typed. onCreate reads the default house's rows from
 * security_system_unity into the static security_list and copies each type's code and status into
 * the per-type fields, so it must run before onCreateView sets the switches from them. A user
 * toggle goes from SecurityElemOnChangeListener through changeSecurityElemState (the prompt) to
 * setSecurityElem, which calls the server. Updates pushed back through MainActivity's refresh
 * callback rewrite the matching list entry, status field and switch.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SecuritySystemFragment extends Fragment {

    /**
     * Assigned in onAttach and cleared in onDetach, so openEventListFragment and onDetach only
     * work while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    protected ATouchApplication app;

    static final int EVENT_REQUEST = 516;

    protected Switch switch_external;
    protected Switch switch_gas;
    protected Switch switch_water;
    protected Switch switch_internal;
    protected Switch switch_simulator;

    /**
     * A status of 0 means off and any other value means on; a switch is checked whenever its
     * status is nonzero.
     */
    protected int external_status;
    protected int gas_status;
    protected int water_status;
    protected int internal_status;
    protected int simulator_status;

    /**
     * Element code sent to the server for each type; if several rows share a type letter, the last
     * row read is the one kept here.
     */
    protected int external_code;
    protected int gas_code;
    protected int water_code;
    protected int internal_code;
    protected int simulator_code;

    protected SecurityElemOnChangeListener internal_listener;
    protected SecurityElemOnChangeListener external_listener;
    protected SecurityElemOnChangeListener gas_listener;
    protected SecurityElemOnChangeListener water_listener;
    protected SecurityElemOnChangeListener simulator_listener;
    /**
     * Static, so every instance of this fragment shares one list; onCreate refills it and
     * getItemPosition and the refresh callback read it.
     */
    protected static List<Element> security_list = new ArrayList<Element>();
    protected boolean openpopup = true;

    /**
     * Returns a fragment with no arguments set; param1 and param2 do not change it.
     */
    public static SecuritySystemFragment newInstance(String param1, String param2) {
        SecuritySystemFragment fragment = new SecuritySystemFragment();
        return fragment;
    }

    public SecuritySystemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The application object is needed for the query below and later by setSecurityElem to
        // reach the server.
        app = (ATouchApplication)getActivity().getApplication();

        getActivity().setTitle(getString(R.string.sala_seguranca));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(false);

        // Emptied first so that creating the fragment again does not add the same rows a second
        // time.
        security_list.clear();

        // Only units whose codhouse equals the default house code are read.
        Cursor cursorList = app.getData("security_system_unity","codunity, code, status, mode, type, name","codhouse=" + app.getDefaultHouseCode());
        if(cursorList.moveToFirst()){
            do {
                int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
                int code = cursorList.getInt(cursorList.getColumnIndex("code"));
                int status = cursorList.getInt(cursorList.getColumnIndex("status"));
                int mode = cursorList.getInt(cursorList.getColumnIndex("mode"));
                String type = cursorList.getString(cursorList.getColumnIndex("type"));
                String name = cursorList.getString(cursorList.getColumnIndex("name"));

                Element elem = new Element(icode, code, name, "", type, status, mode, 0, 0);
                security_list.add(elem);

                // The type letter routes status and code into one switch's fields; a row with any
                // other letter is kept only in the list.
                if(type.equals("e")){
                    external_status = status;
                    external_code = code;
                }else if(type.equals("i")){
                    internal_status = status;
                    internal_code = code;
                }else if(type.equals("w")){
                    water_status = status;
                    water_code = code;
                }else if(type.equals("g")){
                    gas_status = status;
                    gas_code = code;
                }else if(type.equals("s")){
                    simulator_status = status;
                    simulator_code = code;
                }

            } while (cursorList.moveToNext());
        }
        // Closed after the loop, which is skipped when the query returns no rows.
        cursorList.close();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_security_system, container, false);

        ((MainActivity)getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(Element elem, int action) {

                // MainActivity calls this with an updated element and an action; the list entry
                // and the switch of the same type are brought in line with it.
                int code = elem.getElemCode();
                String type = elem.getElemType();
                // getItemPosition gives -1 when no element has this code: a line for another unit
                // changes nothing here.
                int position = getItemPosition(code);
                int state = elem.getElemState();

                Log.e("SECURTYSYSTEM", "onRefresh() :: action: "+action+" code: " + code + " type: "+type+ " position: " + position+" state: "+state);

                if (position != -1) {
                    // Mode and state are copied into the list entry so later lookups by code see
                    // the new values.
                    security_list.get(position).setElemMode(elem.getElemMode());
                    security_list.get(position).setElemState(elem.getElemState());

                    if(type.equals("e")){
                        external_status = state;

                        // The external switch has its listener detached while it is set; the other
                        // types keep theirs, and the listener's isPressed check is what keeps
                        // those updates from opening a prompt.
                        if (state == 0) {
                            switch_external.setOnCheckedChangeListener(null);
                            switch_external.setChecked(false);
                            switch_external.setOnCheckedChangeListener(external_listener);
                        }else{
                            switch_external.setOnCheckedChangeListener(null);
                            switch_external.setChecked(true);
                            switch_external.setOnCheckedChangeListener(external_listener);
                        }

                    }else if(type.equals("i")){
                        internal_status = state;

                        if (state == 0) {
                            switch_internal.setChecked(false);
                        }else{
                            switch_internal.setChecked(true);
                        }

                    }else if(type.equals("w")){
                        water_status = state;

                        if (state == 0) {
                            switch_water.setChecked(false);
                        }else{
                            switch_water.setChecked(true);
                        }

                    }else if(type.equals("g")){
                        gas_status = state;

                        if (state == 0) {
                            switch_gas.setChecked(false);
                        }else{
                            switch_gas.setChecked(true);
                        }

                    }else if(type.equals("s")){
                        simulator_status = state;

                        if (state == 0) {
                            switch_simulator.setChecked(false);
                        }else{
                            switch_simulator.setChecked(true);
                        }

                    }
                }

            }
        });

        // Each switch is found, given a listener whose index picks its type (1 to 5), and then set
        // from the status read in onCreate.
        switch_external = (Switch)v.findViewById(R.id.external_switch);
        external_listener = new SecurityElemOnChangeListener(1);
        switch_external.setOnCheckedChangeListener(external_listener);

        // The listener is detached around setChecked so the initial state never opens a prompt;
        // for example external_status 100 leaves the switch checked.
        if(external_status==0){
            switch_external.setOnCheckedChangeListener(null);
            switch_external.setChecked(false);
            switch_external.setOnCheckedChangeListener(external_listener);
        }else{
            switch_external.setOnCheckedChangeListener(null);
            switch_external.setChecked(true);
            switch_external.setOnCheckedChangeListener(external_listener);
        }

        switch_internal = (Switch)v.findViewById(R.id.internal_switch);
        internal_listener = new SecurityElemOnChangeListener(2);
        switch_internal.setOnCheckedChangeListener(internal_listener);

        if(internal_status==0){
            switch_internal.setOnCheckedChangeListener(null);
            switch_internal.setChecked(false);
            switch_internal.setOnCheckedChangeListener(internal_listener);
        }else{
            switch_internal.setOnCheckedChangeListener(null);
            switch_internal.setChecked(true);
            switch_internal.setOnCheckedChangeListener(internal_listener);
        }

        switch_gas = (Switch)v.findViewById(R.id.gascut_switch);
        gas_listener = new SecurityElemOnChangeListener(3);
        switch_gas.setOnCheckedChangeListener(gas_listener);

        if(gas_status==0){
            switch_gas.setOnCheckedChangeListener(null);
            switch_gas.setChecked(false);
            switch_gas.setOnCheckedChangeListener(gas_listener);
        }else{
            switch_gas.setOnCheckedChangeListener(null);
            switch_gas.setChecked(true);
            switch_gas.setOnCheckedChangeListener(gas_listener);
        }

        switch_water = (Switch)v.findViewById(R.id.watercut_switch);
        water_listener = new SecurityElemOnChangeListener(4);
        switch_water.setOnCheckedChangeListener(water_listener);

        if(water_status==0){
            switch_water.setOnCheckedChangeListener(null);
            switch_water.setChecked(false);
            switch_water.setOnCheckedChangeListener(water_listener);
        }else{
            switch_water.setOnCheckedChangeListener(null);
            switch_water.setChecked(true);
            switch_water.setOnCheckedChangeListener(water_listener);
        }

        switch_simulator = (Switch)v.findViewById(R.id.simulator_switch);
        simulator_listener = new SecurityElemOnChangeListener(5);
        switch_simulator.setOnCheckedChangeListener(simulator_listener);

        if(simulator_status==0){
            switch_simulator.setOnCheckedChangeListener(null);
            switch_simulator.setChecked(false);
            switch_simulator.setOnCheckedChangeListener(simulator_listener);
        }else{
            switch_simulator.setOnCheckedChangeListener(null);
            switch_simulator.setChecked(true);
            switch_simulator.setOnCheckedChangeListener(simulator_listener);
        }
        // The events button asks the host activity to open the event list.
        Button button_events = (Button) v.findViewById(R.id.button_ss_events);

        button_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEventListFragment();
            }
        });


        return v;
    }

    // Container Activity must implement this interface
    public interface OnFragmentInteractionListener {

        public void setActionBarSecondary();
        public void leaveSecurityRoom();
        public void onFragmentInteraction(String id);
        public void openEventListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface fails the cast and is reported
            // with a ClassCastException naming it.
            mListener = (OnFragmentInteractionListener) activity;
            // The secondary action bar is set as soon as the fragment is attached.
            mListener.setActionBarSecondary();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // leaveSecurityRoom runs while mListener is still set, before it is cleared below.
        mListener.leaveSecurityRoom();
        super.onDetach();
        mListener = null;
    }

    /**
     * Turns a click on a switch into a target state for a fixed code and type: 0 when it is now
     * unchecked, 100 when checked.
     */
    private class SwitchOnClickListener implements View.OnClickListener {

        protected int selem_code;
        protected String selem_type;

        public SwitchOnClickListener(int code, String type){

            selem_code = code;
            selem_type = type;
        }

        @Override
        public void onClick(View v) {

            // isChecked is read after the click, so it is the position the user moved the switch
            // to.
            boolean checked = ((Switch)v).isChecked();
            if(!checked){
                changeSecurityElemState(selem_code, selem_type, 0);
            }else{
                changeSecurityElemState(selem_code, selem_type, 100);
            }
        }

    }

    private class SecurityElemOnChangeListener implements Switch.OnCheckedChangeListener {

        /**
         * The index given at construction decides which code field and type letter are sent.
         */
        protected int elem; //external = 1, internal = 2, gas = 3, water = 4, simulator = 5

        public SecurityElemOnChangeListener(int elem_index){
            elem = elem_index;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.e("SECURITY SYSTEM", "ONCHECKEDCHANGED - PRESSED: " + buttonView.isPressed());
            // Only changes made while the switch is being pressed go on to a prompt, so setChecked
            // calls made by code while it is not pressed are ignored.
            if(buttonView.isPressed()) {
                Log.e("SECURITY SYSTEM", "BUTTONISPRESSED: " + elem + " CHECKED: "+isChecked);
                // Checked maps to 100 and unchecked to 0; turning the gas switch on calls
                // changeSecurityElemState(gas_code, "g", 100).
                if (isChecked) {

                    if (elem == 1) {
                        changeSecurityElemState(external_code, "e", 100);
                    } else if (elem == 2) {
                        changeSecurityElemState(internal_code, "i", 100);
                    } else if (elem == 3) {
                        changeSecurityElemState(gas_code, "g", 100);
                    } else if (elem == 4) {
                        changeSecurityElemState(water_code, "w", 100);
                    } else if (elem == 5) {
                        changeSecurityElemState(simulator_code, "s", 100);
                    }

                } else {
                    if (elem == 1) {
                        changeSecurityElemState(external_code, "e", 0);
                    } else if (elem == 2) {
                        changeSecurityElemState(internal_code, "i", 0);
                    } else if (elem == 3) {
                        changeSecurityElemState(gas_code, "g", 0);
                    } else if (elem == 4) {
                        changeSecurityElemState(water_code, "w", 0);
                    } else if (elem == 5) {
                        changeSecurityElemState(simulator_code, "s", 0);
                    }
                }
            }
        }
    }


    /**
     * Opens a code prompt for one element. Nothing is sent unless 4 characters are entered. Cancel
     * closes the dialog and puts the element's switch back, since nothing was sent.
     */
    private void changeSecurityElemState(final int code, final String type, final int new_state){

        // The prompt's body is the ss_password_dialog layout, which holds the ss_code field read
        // below.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ss_password_dialog, null);
        builder.setView(view)
                .setMessage(getString(R.string.introduza_codigo_elemento_seguranca))
                .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() also fires the OnCancelListener below, so Cancel and the back
                        // key both restore the switch.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Nothing was sent, so the switch shows the element's state again.
                        Switch button = type.equals("e") ? switch_external : type.equals("i") ? switch_internal
                                : type.equals("g") ? switch_gas : type.equals("w") ? switch_water : switch_simulator;
                        // The switch goes back to the opposite of the requested state: asking for
                        // 100 and cancelling leaves it unchecked.
                        button.setChecked(new_state == 0);
                    }
                });

        final AlertDialog dialog = builder.create();

        // The dialog installs its content when shown, so findViewById on the dialog can only find
        // ss_code after show().
        dialog.show();
        openpopup = false;

        final EditText tcode = (EditText)dialog.findViewById(R.id.ss_code);

        // the request is sent as soon as the 4-digit code is complete
        tcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void afterTextChanged(Editable s) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole field is read, not just the characters just typed.
                String pass = tcode.getText().toString();
                // Fires when the text reaches exactly 4 characters, e.g. on the fourth key of a
                // 4-digit entry; dismiss() does not fire the cancel listener, so the switch keeps
                // the new position.
                if(pass.length() == 4){
                    dialog.dismiss();
                    setSecurityElem(code, type, new_state, pass);
                }
            }
        });
    }


    /**
     * Forces the external switch off without opening a prompt, by detaching its listener around
     * setChecked.
     */
    private void testSwitchEvent(){
        switch_external.setOnCheckedChangeListener(null);
        switch_external.setChecked(false);
        switch_external.setOnCheckedChangeListener(external_listener);
    }

    private void setSecurityElem(final int code, String type, int new_state, String pass){
        // cont is handed to the server call together with the request values.
        Continue cont = new Continue();

        // Code and state are sent as decimal strings, e.g. 7 and 100 become "7" and "100"; the
        // typed code is sent as entered.
        app.server.securityElem(cont, ""+code, type, ""+new_state, pass);
    }

    /**
     * Linear scan that stops at the first element with a matching code. It returns -1 when there
     * is no match.
     */
    protected int getItemPosition(int code){

        int pos = -1;

        for(int i=0; i<security_list.size(); i++){
            Element elem = security_list.get(i);

            if(elem.getElemCode() == code){
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Builds one row per element, holding the same List object it was given, so later changes to
     * that list show on the next getView.
     */
    private class ElemSecurityAdapter extends BaseAdapter {


        protected Context ctx;
        protected List<Element> data_list;

        public ElemSecurityAdapter(SecuritySystemFragment securitySystem, List<Element> security_list) {
            ctx = securitySystem.getActivity();
            data_list = security_list;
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

            final String type = data_list.get(position).getElemType();
            int state = data_list.get(position).getElemState();
            final int code = data_list.get(position).getElemCode();

            // Stays empty when the type letter is none of the five known ones.
            String title = "";

            if (type.equals("e")) {
                title = ctx.getString(R.string.sirene_exterior);
            } else if (type.equals("i")) {
                title = ctx.getString(R.string.sirene_interior);
            } else if (type.equals("g")) {
                title = ctx.getString(R.string.gas_cut);
            } else if (type.equals("w")) {
                title = ctx.getString(R.string.water_cut);
            } else if (type.equals("s")) {
                title = ctx.getString(R.string.simulator);
            }

            // Only new rows are inflated; the ViewHolder stored in the tag lets a recycled row
            // skip findViewById.
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.security_list_item, null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) rowView.findViewById(R.id.ss_item_title);
                viewHolder.button = (Switch) rowView.findViewById(R.id.ss_item_switch);
                rowView.setTag(viewHolder);
            }

            final ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.title.setText(title);
            // A recycled row still holds its previous listener at this point, so this change
            // reaches it; it is not pressed, so no prompt opens.
            if (state == 0) {
                holder.button.setChecked(false);
            }else {
                holder.button.setChecked(true);
            }

            // A new listener is attached on every bind so it captures this row's code and type.
            holder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // openpopup is set true right before the test, so only isPressed decides
                    // whether a prompt opens.
                    openpopup = true;
                    if(openpopup && buttonView.isPressed()){
                        if (!isChecked) {
                            changeSecurityElemState(code, type, 0);
                        }else {
                            changeSecurityElemState(code, type, 100);
                        }
                    }
                }
            });

            return rowView;
        }

        /**
         * Caches the title and switch views of one row.
         */
        public class ViewHolder {
            public TextView title;
            public Switch button;
        }
    }


    /**
     * Relies on mListener, so it must only run while the fragment is attached.
     */
    private void openEventListFragment(){
        mListener.openEventListFragment();
    }

}
