/*
 * Edits a stored house's name and primary and secondary server addresses, or deletes the house
 * together with its rooms, floors, units and security records. Saving writes the fields and then
 * runs a callback chain. ConnectContinue.setConnect retries the addresses until a serial number
 * arrives, registerDevice stores the returned uid and asks for the device list, and deviceListLoad
 * queues the device codes. Names are then fetched one device at a time: getAllNames asks for the
 * head of the queue, setDeviceData stores and removes it, and testIfAllDevicesLoaded either asks
 * again or, once the queue is empty, finishes and leaves the screen.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Reads the house to edit from the "house_code" argument, and every query, update and delete here
 * is keyed by that code.
 */
public class EditHouseFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The finishing steps call it to start the server
     * task and to leave the screen.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * One non-cancelable progress dialog is reused across the whole connect and import chain. Its
     * message changes at each stage, and the failure and finish paths dismiss it.
     */
    protected ProgressDialog mDialog=null;
    protected ATouchApplication app;

    protected int list_position = 1;
    /**
     * Static, so both lists are shared by every instance of this fragment rather than kept per
     * screen.
     */
    protected static List<Element> elem_data_list = new ArrayList<Element>();
    /**
     * Queue of device codes still waiting for a name. deviceListLoad fills it, and setDeviceData
     * removes the head after each device is handled.
     */
    protected static List<ElemDevice> devices_list = new ArrayList<ElemDevice>();

    /**
     * Counts records stored through setDeviceS. testIfListLoaded finishes when this count equals
     * list_length.
     */
    protected int devices_imported=0;
    /**
     * Number of codes in the last device list reply.
     */
    protected int list_length=0;
    /**
     * Serial number from a successful first connect. It is saved with the house before device
     * registration starts.
     */
    protected String house_serial_number;
    /**
     * Device uid parsed from the registerDevice reply. A value of 0 means no uid was given.
     */
    protected int uid;
    /**
     * Counters start at 1 and are tested with <=. The primary address gets the first attempt plus
     * 3 retries (4 in all), then the secondary gets 2. editHouse resets them for each edit.
     */
    protected int primary_connect_try_count = 1;
    protected int CONNECTTRYPRIMARY = 3;
    protected int secondary_connect_try_count = 1;
    protected int CONNECTTRYSECONDARY = 2;
    /**
     * Long copy of code, passed to the unit and security inserts in setDeviceData.
     */
    protected long house_code;
    /**
     * House key read from the arguments in onCreate. A missing key gives 0.
     */
    protected int code;

    public static EditHouseFragment newInstance(String param1, String param2) {
        EditHouseFragment fragment = new EditHouseFragment();
        return fragment;
    }

    public EditHouseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application to be an ATouchApplication. app supplies the database
        // and server helpers used throughout.
        app=(ATouchApplication)getActivity().getApplication();

        //Load progressdialog
        mDialog=new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while server callbacks are still pending.
        mDialog.setCancelable(false);
        getActivity().setTitle(getString(R.string.editar_casa));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener(){
            @Override
            public void onRefresh(Element elem,int action) {
            }

        });
        code= getArguments().getInt("house_code",0);
        house_code=code;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v=inflater.inflate(R.layout.fragment_edit_house, container, false);
        // Only the first row matching the house code is read into the form fields.
        Cursor cursor = app.getData("house_list", "name, primary_url, primary_port, second_url, second_port", "codhouse="+code );

        if(cursor!=null){
            cursor.moveToFirst();
            String house_name=cursor.getString(cursor.getColumnIndex("name"));
            String house_purl=cursor.getString(cursor.getColumnIndex("primary_url"));
            String house_pport=cursor.getString(cursor.getColumnIndex("primary_port"));
            String house_surl=cursor.getString(cursor.getColumnIndex("second_url"));
            String house_sport=cursor.getString(cursor.getColumnIndex("second_port"));
            EditText iname=(EditText)v.findViewById(R.id.input_house_name);
            iname.setText(house_name);

            EditText iprm=(EditText)v.findViewById(R.id.input_prm_url);
            iprm.setText(house_purl);
            EditText ipport=(EditText)v.findViewById(R.id.input_prm_port);
            ipport.setText(house_pport);
            EditText isnd=(EditText)v.findViewById(R.id.input_snd_url);
            isnd.setText(house_surl);
            EditText isport=(EditText)v.findViewById(R.id.input_snd_port);
            isport.setText(house_sport);
            cursor.close();
        }

        Button edit_house = (Button)v.findViewById(R.id.button_edit_house);
        // Both buttons pass the clicked view along, but editHouse and deleteHouse read the
        // fragment's own root view, not that argument.
        edit_house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editHouse(v);
            }
        });

        Button delete_house = (Button)v.findViewById(R.id.button_delete_house);
        delete_house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteHouse(v);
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
     * An empty name only shows a toast. Otherwise the five fields are saved as typed, and the
     * connect chain starts only when EditHouse returns a positive count. The first attempt goes to
     * the primary address.
     */
    private void editHouse (View v) {

        EditText nameEdit = (EditText) getView().findViewById(R.id.input_house_name);
        String title = nameEdit.getText().toString();
        if (title.equals("")){
            Toast.makeText(getActivity(), ""+getResources().getString(R.string.ERROTituloCasa), Toast.LENGTH_SHORT).show();
        } else {
            EditText iprm=(EditText)getView().findViewById(R.id.input_prm_url);
            String purl=iprm.getText().toString();
            EditText ipport=(EditText)getView().findViewById(R.id.input_prm_port);
            String pport=ipport.getText().toString();
            EditText isnd=(EditText)getView().findViewById(R.id.input_snd_url);
            String surl=isnd.getText().toString();
            EditText isport=(EditText)getView().findViewById(R.id.input_snd_port);
            String sport=isport.getText().toString();

            if (app.EditHouse(code,title,purl,pport,surl,sport) > 0) {
                mDialog.setMessage(getString(R.string.estabelecer_ligacao_url_primario));
                mDialog.show();
                app.setConnectionInfo(purl, pport);
                primary_connect_try_count = 1;
                secondary_connect_try_count = 1;
                // The callback keeps both addresses, so setConnect can retry either one without
                // reading the form again.
                ConnectContinue cont= new ConnectContinue(title,purl,pport,surl,sport);
                app.server.firstConnect(cont, purl, pport);
            }
        }

    }

    /**
     * Deletes children before the house. For each room it removes the server-side button, the
     * room's units and the room row. It then removes the floors, the house row, its security
     * system and its units. The default-house floor is also removed when this house is the
     * default. Finally the screen is popped, with no confirmation step.
     */
    private void deleteHouse(View v){
        Cursor cursor = app.getData("house_room_list", "codroom", "codhouse="+ code);
        if (cursor.moveToFirst()) {
            do {
                int room_code = cursor.getInt(cursor.getColumnIndex("codroom"));
                deleteRoomButton(room_code);
                app.deleteRoomUnits(room_code);
                app.deleteRoom(room_code);
            } while(cursor.moveToNext());
        }
        cursor.close();
        app.deleteHouseFloors(code);
        app.deleteHouse(code);
        app.deleteSecuritySystem(code);
        app.deleteHouseUnits(code);
        if(code == app.getDefaultHouseCode()){
            app.deleteDefaultHouseFloor();
        }
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * The parameter shadows the field code and holds a room code. The server reply goes to a plain
     * Continue, and no handler is defined for it here.
     */
    private void deleteRoomButton(int code) {
        Continue cont= new Continue();
        app.server.deleteButton(cont, ""+code);
    }

    /**
     * The host activity implements this. Both methods are called only when the device import ends.
     */
    public interface OnFragmentInteractionListener{
        void leaveEditHouseFragment();
        void startServerTask();
    }

    /**
     * One queued device code, its name and type, and its own counter of name requests.
     */
    private class ElemDevice {
        String elem_code;
        String elem_name;
        String elem_type;
        /**
         * Counter of name requests, starting at 1.
         */
        int ntries=1;

        public ElemDevice (String code, String name,String type) {
            elem_code = code;
            elem_name = name;
            elem_type = type;
        }

        /**
         * Returns the count before incrementing. Successive calls return 1, 2 and 3, so a test of
         * addTrie() < 3 passes on the first two calls and fails on the third.
         */
        public int addTrie () {
            return ntries++;
        }

        public String getCode() {
            return elem_code;
        }

        public String getName() {
            return elem_name;
        }

        public void setName(String name) {
            this.elem_name = name;
        }

    }

    /**
     * Callback that drives the whole chain after a save. Each handler passes this same instance
     * back to the next server call, so all stages share its stored addresses.
     */
    private class ConnectContinue extends Continue {
        String house_purl;
            String house_pport;
            String house_surl;
            String house_sport;
            String house_name;

        public ConnectContinue(String house_name,String house_purl, String house_pport, String house_surl,String house_sport){
                this.house_name=house_name;
                this.house_purl = house_purl;
                this.house_surl = house_surl;
                this.house_pport = house_pport;
                this.house_sport = house_sport;
            }

        @Override
        public void setConnect(String response) {
            // "-1" is the failure reply. Any other text is taken as the house serial number and
            // stored with the house.
            if (!response.equals("-1")){
                house_serial_number = response;
                app.addHouseSerialNumber(code, house_serial_number);
                try {
                    // If this request throws, the chain stops: the dialog is dismissed and an
                    // error toast is shown.
                    app.server.registerDevice(this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
                }
            } else if (primary_connect_try_count <= CONNECTTRYPRIMARY){
                primary_connect_try_count += 1;
                app.server.firstConnect(this,house_purl,house_pport);
            } else if (secondary_connect_try_count <= CONNECTTRYSECONDARY){
                mDialog.setMessage(getString(R.string.estabelecer_ligacao_url_secondario));
                secondary_connect_try_count += 1;
                app.server.firstConnect(this,house_surl,house_sport);
            } else {
                mDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.erro_ligacao)
                        .setTitle(R.string.erro_ligacao_title)
                        .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        public void registerDevice(int serverError, String result) {
            int response;

            String[] res   = result.split("\\|");
            uid			  = tryParse(res[0]);
            response	   =tryParse(res[1]);
            if(uid == 0 && response == 0){
                mDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.erro_password)
                        .setTitle(R.string.erro_password_title)
                        .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (uid != 0) {
                app.setDeviceUID("" + uid);
                app.addHouseUID(code,uid);
                mDialog.setMessage(getString(R.string.casa_editada));
                // The house's stored devices are cleared before the new list is loaded.
                app.clearDevices(code);
                //Tell server to load device list
                app.server.loadDeviceList(this);
            }else{

                mDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.erro_editar_casa)
                        .setTitle(R.string.editar_casa)
                        .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        /**
         * Any text that is not a plain integer, including an empty part, parses as 0. Such replies
         * therefore fall into the error branches of registerDevice.
         */
        public Integer tryParse(String text) {
            Integer integer;
            try {
                integer = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                integer =0;
            }
            return  integer;
        }

        @Override
        public void deviceListLoad(String result){

            mDialog.setMessage(getString(R.string.carregar_dispositivos));
            // Comma-separated device codes. String.split drops trailing empty entries, so "4,9,"
            // gives 2 codes; an empty list queues nothing and ends the edit.
            String[] list = result.equals("") ? new String[0] : result.split(",");

            // Saved in list_length so the setDeviceS counting path knows when it is done.
            list_length=list.length;

            // Clearing first drops codes left over from an earlier run, which matters because the
            // list is static.
            devices_list.clear();
            for (int i=0;i<list_length;i++){
                ElemDevice d = new ElemDevice(list[i],"","");
                devices_list.add(d);
            }

            // Starts the name loop. An empty list finishes the edit at once.
            testIfAllDevicesLoaded();

        }

        /**
         * Requests only the head of the queue. The next request is made after setDeviceData
         * removes that head, so names are fetched strictly one at a time. Each device gets a new
         * DeviceContinue, so retries are counted per device.
         */
        public void getAllNames() {
            if (devices_list.size() > 0) {

                ElemDevice d = devices_list.get(0);
                String c = d.getCode();
                DeviceContinue cont= new DeviceContinue(d);
                Log.e("EDITHOUSEFRAG IT", "0 - call getDeviceNameR: "+c);
                try {
                    app.server.getDeviceNameR(cont, c);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    mDialog.dismiss();
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
                    Log.e("EDITHOUSEFRAG IT", "getDeviceNameR ERROR 1");
                } catch (ExecutionException e1) {
                    e1.printStackTrace();
                    mDialog.dismiss();
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
                    Log.e("EDITHOUSEFRAG IT", "getDeviceNameR ERROR 2");
                } catch (TimeoutException e1) {
                    e1.printStackTrace();
                    mDialog.dismiss();
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
                    Log.e("EDITHOUSEFRAG IT", "getDeviceNameR ERROR 3");

                }
            }
        }

        /**
         * Per-device callback. It holds the ElemDevice so that retries and the final store use the
         * same code and counter.
         */
        private class DeviceContinue extends Continue{

            protected ElemDevice elem_device;


            public DeviceContinue(ElemDevice d){
                elem_device = d;
            }

            @Override
            public void setDeviceNameR(String response) {
                // An "error" reply, or a name of "01", repeats the request for the same device, up
                // to three requests in all; then it is stored as "01", or left out after errors.
                if (! response.equals("error")) {
                    // A successful reply has the form "name|type", for example "Lamp|I".
                    String[] res     = response.split("\\|");
                    String name      = res[0];
                    String type      = res[1];
                    Log.e("EDITHOUSEFRAG IT", "1 - getDeviceNameR response "+elem_device.getCode()+" | "+name+" | "+type);
                    if (name.equals("01") && elem_device.addTrie() < 3) {
                        try {
                            app.server.getDeviceNameR(this, elem_device.getCode());
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();

                        } catch (ExecutionException e1) {
                            e1.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();

                        } catch (TimeoutException e1) {
                            e1.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();

                        }

                    } else {

                        // The queued code must be a decimal integer here, since this parse has no
                        // fallback to 0.
                        setDeviceData(Integer.parseInt(elem_device.getCode()), name, type);

                    }
                } else if (elem_device.addTrie() < 3) {
                    try {
                        app.server.getDeviceNameR(this,elem_device.getCode());
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();

                    } catch (ExecutionException e1) {
                        e1.printStackTrace();
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
                    } catch (TimeoutException e1) {
                        e1.printStackTrace();
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), ""+getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // After the last failed request the device is still passed on with an empty
                    // type. setDeviceData then stores nothing for it and the loop moves to the
                    // next code.
                    setDeviceData(Integer.parseInt(elem_device.getCode()), "", "");
                }
            }

        }



        /**
         * Routes a device by its one-letter type. "A" goes to security units, e, i, w, g and s go
         * to security devices, and the listed upper-case letters go to units; all are stored with
         * status and mode 0. Any other type is not stored. In every case the head of the queue is
         * removed and the loop continues.
         */
        private void setDeviceData(int code, String name, String type) {

            Log.e("EDITHOUSEFRAG IT", "3 - insert device "+code+" | "+name+" | "+type);

            if(type.equals("A")){
                app.insertSecurityUnity(code, 0, 0, type, name, house_code);
            } else if(type.equals("e") || type.equals("i") || type.equals("w") || type.equals("g") || type.equals("s")){
                app.insertSecurityDevice(code, 0, 0, type, name, house_code);
            } else if (type.equals("I") || type.equals("Z") || type.equals("O") || type.equals("S") || type.equals("D") || type.equals("T") || type.equals("M") || type.equals("S") || type.equals("G") || type.equals("C")) {
                // The dialog shows each unit's name as it is stored, which serves as progress
                // text.
                mDialog.setMessage(name);
                app.insertUnity(code, 0, 0, type, name, house_code,0,0);
            }
            // The size check keeps remove(0) from throwing on an empty queue.
            if(devices_list.size() > 0)
                devices_list.remove(0);
            testIfAllDevicesLoaded();
        }

        /**
         * End test of the name loop. When the queue is empty it marks the app connected, starts
         * the server task, removes stale devices from the database and leaves the screen.
         * Otherwise it asks for the next name.
         */
        private void testIfAllDevicesLoaded() {
            if(devices_list.size() == 0){
                mDialog.dismiss();
                app.setAppConnected(true);
                mListener.startServerTask();
                Toast.makeText(getActivity(), ""+getResources().getString(R.string.casa_editada), Toast.LENGTH_SHORT).show();
                app.removeOldDevicesFromBD();
                mListener.leaveEditHouseFragment();
                getActivity().getFragmentManager().popBackStack();
            } else{
                getAllNames();
            }
        }

        @Override
        public void setDeviceS(ServerS.DeviceS device) {

            if(device.type.equals("A")){
                app.insertSecurityUnity(device.code, device.outputStatus, device.mode, device.type, device.name, code);
            } else if(device.type.equals("e") || device.type.equals("i") || device.type.equals("w") || device.type.equals("g") || device.type.equals("s")){
                app.insertSecurityDevice(device.code, device.outputStatus, device.mode, device.type, device.name, code);
            } else{
                mDialog.setMessage(device.name);
            	if(device.type.equals("I") || device.type.equals("Z") || device.type.equals("O") || device.type.equals("S") || device.type.equals("D") || device.type.equals("T") || device.type.equals("M") || device.type.equals("S") || device.type.equals("G") || device.type.equals("C")){
            		app.insertUnity(device.code, device.outputStatus,device.mode, device.type, device.name, code,device.saturation,device.hue);
                }
            }

            // Counted even when the type matches no group, so the total can still reach
            // list_length when some records are not stored.
            devices_imported +=1;

            testIfListLoaded();
        }

        /**
         * Finishes once the count equals the length of the device list. Unlike
         * testIfAllDevicesLoaded, it does not remove old devices, and it pops the screen before
         * calling leaveEditHouseFragment.
         */
        private void testIfListLoaded()
        {
            if (devices_imported==list_length)
            {
                mDialog.dismiss();
                app.setAppConnected(true);
                mListener.startServerTask();
                Toast.makeText(getActivity(), ""+getResources().getString(R.string.casa_editada), Toast.LENGTH_SHORT).show();
                getActivity().getFragmentManager().popBackStack();
                mListener.leaveEditHouseFragment();
            }
        }
    }
}
