/*
 * Edits or deletes one stored camera record, chosen by the "code" argument that onCreate reads.
 * onCreateView loads that camera's row from the camara_list table into the form's text fields and
 * protocol spinner. It also wires three buttons: save, delete, and a subfix picker that writes a
 * preset into the subfix field. Saving reads every field back, maps the spinner position to a
 * protocol string and passes all values to the application, which returns a count. On success, as
 * after a delete, the fragment pops itself from the back stack and shows a toast.
 */
package com.pk.atouch;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class EditCamaraFragment extends Fragment {
	
	
	/**
	 * Application object used for every database read, update and delete here; it is set in
	 * onCreate before any view is built.
	 */
	protected ATouchApplication app;
	/**
	 * Key of the camera row shared by loading, saving and deleting; it is 0 when the argument is
	 * absent.
	 */
	protected int code;
	/**
	 * The order must match the switch in the subfix dialog: indices 0 and 1 give "video.mjpg", 2
	 * gives "h264" and 3 gives an empty subfix.
	 */
	protected String[] subfix_array = {"Vivotek MJPEG", "Hivision MJPEG", "DIVIO Tec RTSP", "DIVIO Tec MJPEG"};
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (ATouchApplication) getActivity().getApplication();
		code = getArguments().getInt("code", 0);
		
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_edit_camara, container, false);
		
		
		// A code of 0 skips the lookup, so the fields keep their layout defaults and the spinner
		// gets no adapter.
		if(code != 0)
		{
			// get data from database
			Cursor cursor_data = app.getData("camara_list", 
						"name, codhouse, primary_url, primary_port, second_url, second_port, primary_url_subfix, username, password, protocol", 
						"codcamara=" + code);
		
			// fill the form with the first row
			if (cursor_data != null) {
				// Only the first row is read. The cursor is closed before the views are filled
				// because every value has already been copied into a string.
				cursor_data.moveToFirst();
			
					String name = cursor_data.getString(cursor_data.getColumnIndex("name"));
					String purl = cursor_data.getString(cursor_data.getColumnIndex("primary_url"));
					String pport = cursor_data.getString(cursor_data.getColumnIndex("primary_port"));
					String surl = cursor_data.getString(cursor_data.getColumnIndex("second_url"));
					String sport = cursor_data.getString(cursor_data.getColumnIndex("second_port"));
					String subfix = cursor_data.getString(cursor_data.getColumnIndex("primary_url_subfix"));
					String username = cursor_data.getString(cursor_data.getColumnIndex("username"));
					String password = cursor_data.getString(cursor_data.getColumnIndex("password"));
					String protocol = cursor_data.getString(cursor_data.getColumnIndex("protocol"));
					cursor_data.close();
			
					EditText iname = (EditText) v.findViewById(R.id.input_camara_name);
					iname.setText(name);
				
					EditText purlEdit = (EditText) v.findViewById(R.id.input_prm_url);
					purlEdit.setText(purl);
				
					EditText pportEdit = (EditText) v.findViewById(R.id.input_prm_port);
					pportEdit.setText(pport);
				
					EditText surlEdit = (EditText) v.findViewById(R.id.input_snd_url);
					surlEdit.setText(surl);
				
					EditText sportEdit = (EditText) v.findViewById(R.id.input_snd_port);
					sportEdit.setText(sport);
				
					EditText subfixEdit = (EditText) v.findViewById(R.id.input_url_subfix);
					subfixEdit.setText(subfix);
				
					EditText usernameEdit = (EditText) v.findViewById(R.id.input_username);
					usernameEdit.setText(username);
				
					EditText passEdit = (EditText) v.findViewById(R.id.input_password);
					passEdit.setText(password);
			
		
		   
					Spinner spinner = (Spinner) v.findViewById(R.id.protocol_spinner);
					
					ArrayAdapter<CharSequence> adaptersp = ArrayAdapter.createFromResource
							(getActivity(), R.array.protocol_array, android.R.layout.simple_spinner_item);
					// Specify the layout to use when the list of choices appears
					adaptersp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Apply the adapter to the spinner
					spinner.setAdapter(adaptersp);
					
					// Any stored protocol other than "RTSP" selects position 1. editCamara maps
					// position 0 back to "RTSP" and any other position to "MJPEG", so a stored
					// "MJPEG" keeps its value, while any other non-RTSP value is saved as "MJPEG".
					if(protocol.equals("RTSP"))
						spinner.setSelection(0);
					else
						spinner.setSelection(1);

				
			}
		
		}
		
		//edit inserted camara and save to table
		Button edit_camara = (Button) v.findViewById(R.id.button_edit_camara);
		edit_camara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editCamara(v);

			}
		});
		
		Button delete_camara = (Button) v.findViewById(R.id.button_delete_camara);
		delete_camara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCamara(v);
			}
		});
		
		Button select_subfix = (Button) v.findViewById(R.id.button_subfix);
		select_subfix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle(R.string.selecione_opcao)
		               .setItems(subfix_array, new DialogInterface.OnClickListener() {
		                   // getView() is needed here because the outer listener's v parameter is
		                   // the clicked button, not the fragment's root view.
		                   public void onClick(DialogInterface dialog, int which) {
		               // The 'which' argument contains the index position
		               // of the selected item
		            	   
		            	   EditText subfix = (EditText) getView().findViewById(R.id.input_url_subfix);
		            	   String text = "";
		            	   
		            	   // Picking "Vivotek MJPEG" (which = 0) falls through to case 1 and
		            	   // writes "video.mjpg", the same as "Hivision MJPEG". An index outside 0
		            	   // to 3 leaves text empty.
		            	   switch (which) {
				            case 0:
				            case 1: text = "video.mjpg"; break;
				            case 2: text = "h264"; break;
				            // An empty subfix, so the camera's root URL is read.
				            case 3:	text = ""; break;
				            default: break;
					        }
		            	   
		            	   subfix.setText(text);
		            	   
		            	   
		                   }
		            });
		        builder.create().show();
				
				
				
				
			}
		});
		

		
		return v;
	
	}
	
	/**
	 * The delete runs at once on click, without a confirmation dialog, and the screen is popped
	 * before the toast is shown.
	 */
	private void deleteCamara(View v) {
		
		app.deleteCamara(code);
		
		getActivity().getFragmentManager().popBackStack();
		
		Toast.makeText(getActivity(), "" + getResources().getString(R.string.camara_removida), Toast.LENGTH_SHORT).show();
		
	}


	/**
	 * Each field is read from the live view at save time, so text typed since onCreateView is
	 * included. The ports are passed as the raw text of their fields.
	 */
	private void editCamara(View v) {
		
		EditText nameEdit = (EditText) getView().findViewById(R.id.input_camara_name);
		String name = nameEdit.getText().toString();
		
		EditText purlEdit = (EditText) getView().findViewById(R.id.input_prm_url);
		String purl = purlEdit.getText().toString();
		
		EditText pportEdit = (EditText) getView().findViewById(R.id.input_prm_port);
		String pport = pportEdit.getText().toString();
		
		EditText surlEdit = (EditText) getView().findViewById(R.id.input_snd_url);
		String surl = surlEdit.getText().toString();
		
		EditText sportEdit = (EditText) getView().findViewById(R.id.input_snd_port);
		String sport = sportEdit.getText().toString();
		
		EditText subfixEdit = (EditText) getView().findViewById(R.id.input_url_subfix);
		String subfix = subfixEdit.getText().toString();
		
		EditText usernameEdit = (EditText) getView().findViewById(R.id.input_username);
		String username = usernameEdit.getText().toString();
		
		EditText passEdit = (EditText) getView().findViewById(R.id.input_password);
		String pass = passEdit.getText().toString();
		
		String protocol;
		Spinner protocolSpinner = (Spinner) getView().findViewById(R.id.protocol_spinner);
		// ArrayAdapter gives each item its position as id, so id 0 is the first spinner entry,
		// which is saved as RTSP.
		if(protocolSpinner.getSelectedItemId() == 0)
			protocol = "RTSP";
		else
			protocol= "MJPEG";
		
		

		// A result above 0 counts as success, and only then does the fragment close. Otherwise it
		// stays open with the entered values and shows an error toast.
		if (app.editCamara(code, name, purl, pport, surl, sport, subfix, username, pass, protocol) > 0) {

			getActivity().getFragmentManager().popBackStack();
			
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.camara_editada), Toast.LENGTH_SHORT).show();

		}
		else
		{
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_editar_camara), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
}
