/*
 * Lists the default house's security elements, such as sirens and gas or water cuts, each with an
 * on/off switch, and sends a state change to the server once a code is entered. onCreate fills the
 * static security_list from the security_system_unity table. ElemSecurityAdapter renders each
 * Element as a titled switch and attaches a SwitchOnClickListener that carries that element's code
 * and type. A click turns the switch's new checked state into 0 or 100 and opens the code dialog
 * in changeSecurityElemState, whose Confirm button passes the code, type, state and entered code
 * to setSecurityElem.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SecuritySystem extends Activity {

    protected ATouchApplication app;
    /**
     * Static, so it is shared by every instance of this activity; onCreate clears it so that
     * reopening does not duplicate rows.
     */
    protected static List<Element> security_list = new ArrayList<Element>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_security_system);
        app = ((ATouchApplication)getApplication());

        security_list.clear();

        // Add new elements to security system list
        Cursor c = app.getData("security_system_unity","codunity, code, status, mode, type, name","codhouse="+app.getDefaultHouseCode());

        if (c.moveToFirst()) {
            do {

                int icode = c.getInt(c.getColumnIndex("codunity"));
                int code = c.getInt(c.getColumnIndex("code"));
                int status = c.getInt(c.getColumnIndex("status"));
                int mode = c.getInt(c.getColumnIndex("mode"));
                String type = c.getString(c.getColumnIndex("type"));
                String name = c.getString(c.getColumnIndex("name"));

                // Passes codunity first, then code, name, an empty string, type, status and mode,
                // followed by two zeros.
                Element elem = new Element(icode, code, name, "", type, status, mode, 0, 0);
                security_list.add(elem);
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * The request is sent only after Confirm. Cancel sends nothing and puts the switch back.
     */
    private void changeSecurityElemState(final Switch button, final int code, final String type, final int new_state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.ss_password_dialog, null))
                // Add action buttons
                .setMessage(getString(R.string.introduza_codigo_elemento_seguranca))
                .setPositiveButton(R.string.Confirmar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the code from the dialog's inflated layout; if nothing was typed,
                        // an empty string is sent.
                        EditText tcode  = (EditText)((Dialog)dialog).findViewById(R.id.ss_code);
                        String pass = tcode.getText().toString();

                        Log.e("SECURITY SYSTEM", "call setSecurityElem code: "+code+" type: "+type+" new_state: "+new_state);
                        setSecurityElem(code, type, new_state, pass);
                    }
                })
                .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() fires the OnCancelListener below, as the Back key does, so both
                        // paths restore the switch.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Restores the opposite of the requested state: a request for 0 sets the
                        // switch back to checked, and a request for 100 sets it back to unchecked.
                        button.setChecked(new_state == 0);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setSecurityElem(int code, String type, int new_state, String pass) {

        Continue cont= new Continue();
        // Code and state go to the server as decimal strings.
        app.server.securityElem(cont, ""+code, type, ""+new_state,pass);
    }

    private class ElemSecurityAdapter extends BaseAdapter {

        protected Context ctx;
        protected List<Element> data_list;

        public ElemSecurityAdapter (SecuritySystem context, List<Element> security_list) {
            this.ctx = context;
            this.data_list = security_list;
        }

        public class ViewHolder {
            public TextView title;
            public Switch button;
        }

        @Override
        public int getCount() { return data_list.size(); }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given; a ViewHolder is created only when a new row
            // is inflated.
            View rowView = convertView;

            String type = data_list.get(position).getElemType();
            int state = data_list.get(position).getElemState();
            int code = data_list.get(position).getElemCode();

            String title = "";

            // Any other type letter leaves the title empty.
            if (type.equals("e")) title = "Sirene exterior";
            else if (type.equals("i")) title = "Sirene interior";
            else if (type.equals("g")) title = "Gas cut";
            else if (type.equals("w")) title = "Water cut";

            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.security_list_item, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) rowView.findViewById(R.id.ss_item_title);
                viewHolder.button = (Switch) rowView.findViewById(R.id.ss_item_switch);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();

            holder.title.setText(title);

            // State 0 shows the switch off and makes it not clickable; any other value shows it
            // on.
            if (state == 0) {
                holder.button.setPressed(false);
                holder.button.setChecked(false);
                holder.button.setClickable(false);
            }
            else {
                holder.button.setPressed(true);
                holder.button.setChecked(true);
            }

            // The listener is replaced on every bind, so a recycled row acts on the element
            // currently shown.
            holder.button.setOnClickListener(new SwitchOnClickListener(code,type));

            return rowView;
        }
    }

    private class SwitchOnClickListener implements View.OnClickListener {

        protected int selem_code;
        protected String selem_type;

        public SwitchOnClickListener(int code, String type) {
            this.selem_code = code;
            this.selem_type = type;
        }

        @Override
        public void onClick(View v) {
            // onClick runs after the Switch has toggled itself, so isChecked is the requested
            // state: off maps to 0 and on maps to 100.
            boolean is_on = ((Switch) v ).isChecked();

            if(!is_on) {
                changeSecurityElemState((Switch) v, selem_code, selem_type, 0);
            }
            else {
                changeSecurityElemState((Switch) v, selem_code, selem_type, 100);
            }
            Log.e("SECURITY SYSTEM", "CLICK SWITCH checked: "+is_on+" this.selem_type: "+this.selem_type);
        }
    }
}
