/*
 * Lets the user name a room, choose its house and floor, attach a cropped photo and pick units,
 * then stores the room through app.insertRoom and programs each picked unit through app.server.
 * Programming is a chain driven by replies. setScenarioRoomButtom sends prog_mode for the first
 * queued unit. Refresh action 4 confirms a unit and calls testIfAllProgramed, which sends the next
 * one or, once the counts match, the room's button command; refresh action 14 then closes the
 * fragment. Each prog_mode request arms a 5-second timer in checkForResponse, and a timeout or the
 * second counted failure sets interrupted and shows an error dialog that deletes the room.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddRoomFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * route each result.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int GALLERY_REQUEST = 2;
	private static final int REQUEST_CROP_PICTURE = 3;
	private static final int REQUEST_CROP_PICTURE_CAMARA = 5;
	private static final int CROP = 6;
	static final int UNITY_REQUEST = 4;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Scratch image shared by camera capture, gallery copy and the cropper; each step overwrites
	 * it.
	 */
	private File mFileTemp;
	protected ATouchApplication app;
	/**
	 * House id last chosen in the house spinner; compared on the next selection to tell whether
	 * the picked units still belong, and used as a fallback by openDeviceListActivity.
	 */
	protected long codhouse;
	
	protected final ArrayList<Element> mDevicesSelected = new ArrayList<Element>();

	/**
	 * Units of the selected house, rebuilt on every house selection; getDevice resolves picked
	 * codunity values against it.
	 */
	ArrayList<Element> list_devices = new ArrayList<Element>();
	/**
	 * codunity values returned by PickRoomUnity, replaced by each successful UNITY_REQUEST result.
	 */
	ArrayList<Integer> list_devices_selected = new ArrayList<Integer>();
	private String selectedImagePath = "";
	/**
	 * Stays 0 until insertRoom returns an id, so pressing save again after an insert restarts
	 * programming without inserting a second room.
	 */
	protected long codroom = 0;

	/**
	 * devices_to_program is the total to confirm, and devices_programed rises by one per confirmed
	 * unit; testIfAllProgramed compares the two.
	 */
	int devices_to_program = 0;
	int devices_programed = 0;
	protected boolean all_programed = false;
	protected boolean confirmed_button = false;

	/**
	 * Written by the refresh handler on the UI thread and read by the timer thread after 5 s; each
	 * checkForResponse resets it to false.
	 */
	protected boolean response_received = false;
	Timer comTimeout;
	/**
	 * Pending units per group; the head of the active list is always the unit being programmed.
	 */
	ArrayList<Element> lights_to_program = new ArrayList<Element>();
	ArrayList<Element> outputs_to_program = new ArrayList<Element>();
	/**
	 * 1 means lights are being programmed, 2 means outputs.
	 */
	protected int type_to_program;

	/**
	 * Failed confirmations from both actions 4 and 14; nothing in this class resets it.
	 */
	protected int comunication_error = 0;
	/**
	 * Once true, no further prog_mode or button command is sent.
	 */
	protected boolean interrupted = false;


	/**
	 * Both parameters are ignored; the fragment starts with default state.
	 */
	public static AddRoomFragment newInstance(String param1, String param2) {
		AddRoomFragment fragment = new AddRoomFragment();
		return fragment;
	}

	public AddRoomFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ATouchApplication) getActivity().getApplication();

		((MainActivity) getActivity())
				.setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
					@Override
					public void onRefresh(Element elem, int action) {

						// Elem is reused as a carrier: for action 4 the unity code holds the
						// confirm flag (1 = success) and the code holds the unit; for action 14
						// the roles are swapped.
						switch (action) {
							case 4:
								int confirm = elem.getElemUnityCode();
								int code = elem.getElemCode();
								if (confirm == 1) {
									devices_programed++;
									removeFromDeviceToProgam(code);
									response_received = true;
								}
								else {
									comunication_error++;
									testForCommunicationError();
									response_received = false;
								}
								testIfAllProgramed();
								break;

							case 14:
								int final_code = elem.getElemUnityCode();
								int final_confirm = elem.getElemCode();
								// Ignores a late or duplicate action 14 once the room has been
								// confirmed.
								if (!confirmed_button)
									confirmButtonCommand(final_code,final_confirm);

								break;
						}
					}
				});

		// The temp file goes on external storage only when it is mounted, otherwise into
		// app-private files.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * A confirm of 1 ends the flow: the pending timeout is cancelled, the fragment is popped and
	 * confirmed_button blocks later replies. Any other value counts a failure and resends the
	 * button command unless the flow was stopped.
	 */
	private void confirmButtonCommand(int code,int confirm) {
		
		if (confirm == 1) {
			if (comTimeout != null)
			{
				comTimeout.cancel();
				comTimeout = null;
			}
			confirmed_button = true;
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.sala_criada), Toast.LENGTH_SHORT).show();
			getActivity().getFragmentManager().popBackStack();
		} else {
			comunication_error++;
			testForCommunicationError();
			if (!interrupted)
				sendButtonCommand();
		}
	}

	/**
	 * Runs after every action 4 reply. Example: two lights and one output give devices_to_program
	 * 3; after the two light confirmations the light queue is empty, so the output is sent, and
	 * its confirmation makes the count 3 and triggers the button command.
	 */
	private void testIfAllProgramed() {
		Log.e("ADDROOMFRAG","testIfAllProgramed: " + codroom);
		if (devices_programed == devices_to_program) {
			all_programed = true;
			sendButtonCommand();
		}
		else
		{
			// After a stop, replies still update the counters but send nothing.
			if (!interrupted) {
				Continue cont = new Continue();
				// The next device is always the head of the list, because confirmed devices are
				// removed from it. If a confirmation code matches no entry, the same head device
				// is sent again. Once the lights are done, the outputs follow.
				if (type_to_program == 1 && lights_to_program.isEmpty())
					type_to_program = 2;
				if (type_to_program == 1) {
					Element device = lights_to_program.get(0);
					app.server.prog_mode(cont, "" + device.getElemCode(), device.getElemType(), "1");
					checkForResponse();
				}
				else if (type_to_program == 2){
					Element device = outputs_to_program.get(0);
					app.server.prog_mode(cont, "" + device.getElemCode(), device.getElemType(), "1");
					checkForResponse();
				}
			}

		}
	}

	/**
	 * Nothing here arms the timeout; only confirmButtonCommand reacts to the outcome, through
	 * refresh action 14.
	 */
	private void sendButtonCommand() {

		Continue cont = new Continue();
		Log.e("ADDROOMFRAG","sendButtonCommand(): " + codroom);
		app.server.button(cont, ""+codroom, "6");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_add_room, container, false);

		final Spinner spinner = (Spinner) v.findViewById(R.id.spinner_house_name);
		final Spinner spinner_floor = (Spinner) v.findViewById(R.id.spinner_house_floor);

		// Selecting a house, including the default selection made below, reloads its floors and
		// units.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Units picked for another house do not belong to this one.
				if (id != codhouse)
					list_devices_selected.clear();
				codhouse = id;

				// The column is aliased to _id because SimpleCursorAdapter needs it, so the floor
				// spinner's selected item id is codfloor.
				Cursor cursor_floor = app.getData("house_floor_list", "codfloor as _id, name", "codhouse=" + id);
				String[] ffromColumns = {"name"};
				int[] ftoViews = {android.R.id.text1};
				SimpleCursorAdapter adapter_floor = new SimpleCursorAdapter(getActivity(), R.layout.custom_spinner_item, cursor_floor, ffromColumns, ftoViews, 0);
				adapter_floor.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
				spinner_floor.setAdapter(adapter_floor);

				list_devices.clear();

				// load the devices of the selected house
				Cursor cursorList = app.getData("unity", "codunity, code, status, mode, type, name", "codhouse=" + id);
				// Only codunity, code, name and type are copied into each Element; the other query
				// columns and fields stay blank or 0.
				if (cursorList.moveToFirst()) {
					do {
						int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
						int code = cursorList.getInt(cursorList.getColumnIndex("code"));
						String name = cursorList.getString(cursorList.getColumnIndex("name"));
						String type = cursorList.getString(cursorList.getColumnIndex("type"));

						Element elem = new Element(icode, code, name, "", type, 0, 0, 0, 0);
						list_devices.add(elem);

					} while (cursorList.moveToNext());
				}

				// Units can be picked only while the app's default house is selected.
				if (id != app.getDefaultHouseCode())
				{
					disableDevicesButton();
				}
				else
				{
					enableDevicesButton();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// codhouse is aliased to _id so the spinner's item ids are house codes, which the listener
		// and saveRoom read directly.
		Cursor cursor = app.getData("house_list", "codhouse as _id, name", "");
		String[] fromColumns = {"name"};
		int[] toViews = {android.R.id.text1};
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor, fromColumns, toViews, 0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		long default_house = app.getDefaultHouseCode();
		// If no row matches the default house, the spinner keeps its first item.
		for (int i = 0; i < adapter.getCount(); ++i)
		{
			if (adapter.getItemId(i) == default_house)
			{
				spinner.setSelection(i);
				break;
			}
		}

		Button add_image = (Button) v.findViewById(R.id.button_add_image);
		add_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addImageRoom(v);
			}
		});

		Button add_devices = (Button) v.findViewById(R.id.button_add_devices);
		add_devices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeviceListActivity();
			}
		});

		Button add_room = (Button) v.findViewById(R.id.button_add_room);
		add_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRoom(v);
			}
		});


		return v;
	}

	private void enableDevicesButton() {
		// Uses getView, so it only works once onCreateView has returned.
		Button add_devices = (Button) getView().findViewById(R.id.button_add_devices);
		add_devices.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_back));
		add_devices.setEnabled(true);
		add_devices.setClickable(true);
	}

	private void disableDevicesButton() {
		Button add_devices = (Button) getView().findViewById(R.id.button_add_devices);
		add_devices.setBackgroundColor(getActivity().getResources().getColor(R.color.light_gray2));
		add_devices.setEnabled(false);
		add_devices.setClickable(false);
	}

	/**
	 * Opens PickRoomUnity for the selected house; its chosen ids return as UNITY_REQUEST. A
	 * selected id of 0 falls back to codhouse.
	 */
	private void openDeviceListActivity() {

		Spinner spinner_house = (Spinner) getView().findViewById(R.id.spinner_house_name);
		long house_code = spinner_house.getSelectedItemId();
		if (house_code == 0)
			house_code = codhouse;

		Intent pickRoomUnity = new Intent(getActivity(), PickRoomUnity.class);
		pickRoomUnity.putExtra("code", house_code);
		startActivityForResult(pickRoomUnity, UNITY_REQUEST);
	}

	/**
	 * The host activity must implement OnFragmentInteractionListener, or attaching throws
	 * ClassCastException naming the activity.
	 */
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

	/**
	 * Cancelling the timer here keeps a pending timeout from firing against a detached fragment.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		if (comTimeout != null)
		{
			comTimeout.cancel();
			comTimeout = null;
		}
	}

	/**
	 * An empty title only shows a toast. Without a connection the error dialog appears, and its OK
	 * button deletes codroom and leaves. A failed insert (codroom not above 0) starts no
	 * programming.
	 */
	public void saveRoom(View view) {

		EditText room_title = (EditText) getView().findViewById(R.id.input_room_name);
		String title = room_title.getText().toString();

		Spinner spinner_house = (Spinner) getView().findViewById(R.id.spinner_house_name);
		long house = spinner_house.getSelectedItemId();

		Cursor cursor = (Cursor) spinner_house.getSelectedItem();
		cursor.getString(cursor.getColumnIndex("name"));

		Spinner spinner_floor = (Spinner) getView().findViewById(R.id.spinner_house_floor);
		long floor = spinner_floor.getSelectedItemId();

		if (title.equals("")) {
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.ERROTituloSala), Toast.LENGTH_SHORT).show();
		} else {

			if (app.getAppConnected())
			{
				if (codroom == 0)
				{
					codroom = app.insertRoom(house, floor, title, selectedImagePath, list_devices_selected);
					Log.e("ADDROOMFRAG","SAVEROOM CODROOM: " + codroom);
				}
				if (codroom > 0)
					setScenarioRoomButtom();
			}
			else
			{
				showAddRoomError();
			}
		}
	}

	/**
	 * The pending timeout is cancelled first so it cannot raise a second error dialog for the same
	 * failure.
	 */
	private void showAddRoomError() {

		if (comTimeout != null)
		{
			comTimeout.cancel();
			comTimeout = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.erro_adicionar_sala)
				.setTitle(R.string.adicionar_sala)
				.setPositiveButton(R.string.Okay,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// dismiss the dialog and remove the room that was just added
								dialog.dismiss();
								deleteRoomAdded();
							}
						});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Removes the stored room and leaves the screen; used only from the error dialog.
	 */
	private void deleteRoomAdded() {
		app.deleteRoom(codroom);
		getActivity().getFragmentManager().popBackStack();
	}

	/**
	 * Sorts the picked units into lights (types O, D, C) and outputs (S, T, M, G), queues them,
	 * and sends prog_mode for the first one. Units of any other type are neither queued nor
	 * counted.
	 */
	private void setScenarioRoomButtom(){

		Log.e("ADDROOMFRAG","setScenarioRoomButtom: " + codroom);
		int light_devices = 0;
		int output_devices = 0;
		ArrayList<Element> lights = new ArrayList<Element>();
		ArrayList<Element> outputs = new ArrayList<Element>();

		// Each picked codunity is resolved through getDevice against list_devices, so the list
		// must still hold the selected house's units.
		for (int i = 0; i < list_devices_selected.size(); i++)
		{
			Element device = getDevice(list_devices_selected.get(i));
			String type = device.getElemType();
			if (type.equals("O") ||type.equals("D") || type.equals("C"))
			{
				lights.add(device);
				light_devices++;
				lights_to_program.add(device);
			}
			if (type.equals("S") || type.equals("T") || type.equals("M") || type.equals("G"))
			{
				outputs.add(device);
				output_devices++;
				outputs_to_program.add(device);
			}
		}

		// Lights are programmed first, then outputs; devices_to_program counts both groups.
		if (light_devices > 0) {
			devices_to_program = light_devices + output_devices;
			type_to_program = 1;
			Element device = lights.get(0);
			Continue cont = new Continue();
			if (!interrupted)
			{
				app.server.prog_mode(cont, "" + device.getElemCode(), device.getElemType(), "1");
				checkForResponse();
			}
		}
		else if(output_devices > 0) {
			devices_to_program = output_devices;
			type_to_program = 2;
			Element device = outputs.get(0);
			Continue cont = new Continue();
			if (!interrupted)
			{
				app.server.prog_mode(cont, "" + device.getElemCode(), device.getElemType(), "1");
				checkForResponse();
			}
		}
		else { //no programable units added...
			Log.e("ADDROOMFRAG","setScenarioRoomButtom error: " + codroom);
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.sala_criada), Toast.LENGTH_SHORT).show();
			getActivity().getFragmentManager().popBackStack();

		}
	}

	/**
	 * Stops the process when the second failure is counted; a timeout stops it directly, without
	 * counting.
	 */
	public void testForCommunicationError() {

		if (comunication_error == 2) {
			stopHouseInstalation();
		}
	}

	/**
	 * Replaces any pending timer with a fresh 5000 ms one for the request just sent; synchronized
	 * so two callers cannot each install a timer.
	 */
	synchronized void checkForResponse() {
		Log.e("ADDROOMFRAG","checkForResponse() " + codroom);
		response_received = false;

		if (comTimeout != null)
		{
			comTimeout.cancel();
			comTimeout = null;
		}

		if (comTimeout == null)
		{
			final Timer timer = new Timer();
			comTimeout = timer;

			comTimeout.schedule(new TimerTask() {
				@Override
				public void run() {

					// The timer clears itself so the next request can schedule a new one; a
					// newer request's timer is left alone.
					timer.cancel();
					if (comTimeout == timer)
						comTimeout = null;
					Log.e("ADDROOMFRAG", "checkForResponse() TIMEOUT");
					// Only a confirmed action 4 within the 5 s window sets this flag; a failed
					// reply leaves it false, so the stop still fires unless a newer request
					// replaced the timer.
					if (!response_received) {
						Log.e("ADDROOMFRAG", "checkForResponse() - call stopHouseInstalation()");
						// the dialog must be shown on the UI thread
						Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									stopHouseInstalation();
								}
							});
						}
					}

				}
			}, 5000);
		}
	}

	/**
	 * interrupted is set before the dialog so replies arriving meanwhile send nothing more.
	 */
	private void stopHouseInstalation() {
		interrupted = true;
		showAddRoomError();

	}

	/**
	 * Linear search by codunity; the Integer is unboxed for the comparison, and null is returned
	 * when no unit matches.
	 */
	private Element getDevice(Integer codunity) {
		Element elem = null;

		for (int i = 0; i < list_devices.size(); i++)
		{
			if (codunity == list_devices.get(i).getElemUnityCode())
			{
				elem = list_devices.get(i);
				break;
			}
		}
		return elem;
	}

	/**
	 * Removes only the first entry with a matching code from the queue of the active group; the
	 * other queue is left untouched.
	 */
	private void removeFromDeviceToProgam(int code) {

		if (type_to_program == 1) {
			for (int i = 0; i < lights_to_program.size();i++)
			{
				int el_code = lights_to_program.get(i).getElemCode();
				if (el_code == code)
				{
					lights_to_program.remove(i);
					return;
				}
			}
		}
		else if(type_to_program == 2) {
			for (int i = 0; i < outputs_to_program.size();i++)
			{
				int el_code = outputs_to_program.get(i).getElemCode();
				if (el_code == code)
				{
					outputs_to_program.remove(i);
					return;
				}
			}
		}


	}

	/**
	 * Choice 0 captures with the camera into mFileTemp; any other choice picks an image from the
	 * gallery. Both paths end in startCropImage.
	 */
	public void addImageRoom(View view) {
		CharSequence choices[] = new CharSequence[] {getString(R.string.camara), getString(R.string.galeria)};
		AlertDialog.Builder img_dialog = new AlertDialog.Builder(getActivity());
		img_dialog.setTitle(R.string.utilizar);
		img_dialog.setItems(choices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					Uri mImageCaptureUri = null;
					try {
						String state = Environment.getExternalStorageState();
						// When storage is not mounted, EXTRA_OUTPUT is null and the capture has no
						// target file.
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							mImageCaptureUri = Uri.fromFile(mFileTemp);
						}

						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								mImageCaptureUri);
						intent.putExtra("return-data", true);

						// If no camera app handles the intent, the exception is swallowed and
						// nothing happens.
						startActivityForResult(intent, CAMERA_REQUEST);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					Intent pickPhoto = new Intent(Intent.ACTION_PICK);

					pickPhoto.setType("image/*");

					startActivityForResult(pickPhoto, GALLERY_REQUEST);
				}
			}
		});

		img_dialog.create();

		img_dialog.show();
	}

	/**
	 * Both pickers end up in mFileTemp, which the cropper edits in place; CROP then decodes that
	 * file and stores it as the room image. UNITY_REQUEST stores the picked unit ids.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			case CAMERA_REQUEST:
				if (resultCode == Activity.RESULT_OK)
				{
					startCropImage();
				}
				break;
			case REQUEST_CROP_PICTURE_CAMARA:
				if (resultCode == Activity.RESULT_OK) {
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					saveRoomCamera(photo, 0);
				}
				break;

			case REQUEST_CROP_PICTURE:

				if (resultCode == Activity.RESULT_OK) {
					Bundle extras = data.getExtras();
					Bitmap photo = (Bitmap) extras.get("data");
					saveRoomImage(photo, 0);
				}
				break;

			case GALLERY_REQUEST:

				if (resultCode == Activity.RESULT_OK) {
					try {
						// Gallery content is copied into mFileTemp because the cropper works on a
						// file path; any failure is swallowed and cropping does not start.
						InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
						copyStream(inputStream, fileOutputStream);
						fileOutputStream.close();
						inputStream.close();
						startCropImage();
					} catch (Exception e) {
					}
				}
				break;

			case UNITY_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					list_devices_selected.clear();
					// The list is replaced by the instance carried in the result intent under
					// "result".
					list_devices_selected = data.getIntegerArrayListExtra("result");
				}
				break;

			case CROP:
				if (resultCode == Activity.RESULT_OK) {
					final String path = data.getStringExtra("image-path");

					// Only a non-null path is required; the bitmap is read back from mFileTemp,
					// not from that path.
					if (path != null) {
						Bitmap photo = BitmapFactory.decodeFile(mFileTemp.getPath());
						saveRoomCamera(photo, 0);
					}
				}
				break;

		}

	}

	/**
	 * Crops mFileTemp at a 12:4 (3:1) aspect with scaling; the result comes back as CROP.
	 */
	private void startCropImage() {

		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 12);
		intent.putExtra(CropImage.ASPECT_Y, 4);
		startActivityForResult(intent, CROP);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; closing both streams is left to the
	 * caller.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * resize 1 shrinks the bitmap to a 750x150 thumbnail and recycles the input; callers here pass
	 * 0, so the cropped size is kept.
	 */
	private void saveRoomCamera(Bitmap photo, int resize) {

		if (resize == 1)
		{
			photo = ThumbnailUtils
					.extractThumbnail(
							photo,
							750,
							150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		// A millisecond timestamp gives each photo a new file, so an earlier image is not
		// overwritten.
		String photoFilename = "photo_" + System.currentTimeMillis() + ".jpg";

		try {
			OutputStream out = getActivity().openFileOutput(photoFilename, Context.MODE_PRIVATE);
			photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The path is built from getFilesDir, the same directory openFileOutput writes to; it is
		// set even if writing failed.
		Uri imageUri = Uri.fromFile(new File(getActivity().getFilesDir(), photoFilename));
		selectedImagePath = imageUri.getPath();

		ImageView room_image = (ImageView) getView().findViewById(R.id.room_image);
		room_image.setImageBitmap(photo);
	}

	/**
	 * Same steps as saveRoomCamera: optional thumbnail, JPEG at quality 80 into private storage,
	 * path kept for insertRoom, image previewed.
	 */
	private void saveRoomImage(Bitmap photo, int resize) {

		if (resize == 1)
		{
			photo = ThumbnailUtils
					.extractThumbnail(
							photo,
							750,
							150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		String strFilename = "photo_" + System.currentTimeMillis() + ".jpg";

		try {
			OutputStream out = getActivity().openFileOutput(strFilename, Context.MODE_PRIVATE);
			photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Uri imageUri = Uri.fromFile(new File(getActivity().getFilesDir(), strFilename));
		selectedImagePath = imageUri.getPath();

		ImageView room_image = (ImageView) getView().findViewById(R.id.room_image);
		room_image.setImageBitmap(photo);
	}

	/**
	 * An empty interface; the host activity must implement it for onAttach to succeed.
	 */
	public interface OnFragmentInteractionListener {

	}

}
