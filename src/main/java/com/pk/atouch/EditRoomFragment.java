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
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EditRoomFragment extends Fragment {
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int CAMERA_REQUEST = 1;
	private static final int GALLERY_REQUEST = 2;
	private static final int REQUEST_CROP_PICTURE = 3;
	static final int UNITY_REQUEST = 4;
	private static final int REQUEST_CROP_PICTURE_CAMARA = 5;
	protected ATouchApplication app;
	protected long house_code = 0;
	protected final ArrayList<Element> mDevicesSelected = new ArrayList<Element>();
	protected long room_code;
	private OnFragmentInteractionListener mListener;
	// Escolha trajectoria da imagem (camara ou galeria)
	private File mFileTemp;
	boolean[] list_checked;
	ArrayList<Element> list_devices = new ArrayList<Element>();
	ArrayList<Integer> list_devices_selected = new ArrayList<Integer>();
	boolean devices_changed = false;
	/**
	 * An empty string means the room has no image; onCreateView skips decoding in that case.
	 */
	private String selectedImagePath = "";
	int devices_to_program = 0;
	int devices_programed = 0;
	ArrayList<Element> lights_to_program = new ArrayList<Element>();
	ArrayList<Element> outputs_to_program = new ArrayList<Element>();
	protected int type_to_program;
	protected boolean confirmed_button = false;
	protected boolean all_programed = false;
	private static final int CROP = 6;

	public static EditRoomFragment newInstance(String param1, String param2) {
		// Both parameters are ignored. The room code is read in onCreate from the "room_code"
		// argument, defaulting to 0.
		EditRoomFragment fragment = new EditRoomFragment();
		return fragment;
	}

	public EditRoomFragment() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ATouchApplication) getActivity().getApplication();
		// Register des fragments a activity (MainActivity) para realizar o refresh
		// dos comandos recebidos
		((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
			@Override
			public void onRefresh(Element elem, int action) {
				// Resultado da programacao de uma lampada/saida
				if (action == 4) {
					// For action 4, getElemUnityCode() carries the confirmation flag (1 means
					// programmed) and getElemCode() the device code. testIfAllProgramed runs
					// either way, so a device that did not confirm stays at the head of its list
					// and is sent again.
					int confirm = elem.getElemUnityCode();
					int code = elem.getElemCode();
					if (confirm == 1) {
						// Dispositivo programado -> contabilizar e remover da lista de dispositivos a programar
						devices_programed++;
						removeFromDeviceToProgam(code);
					} 
					// Testar se ja foram todos programados
					testIfAllProgramed();
				}
				// Resulado do comando do botao
				if (action == 14) {
					// For action 14 the fields are the other way round from action 4:
					// getElemUnityCode() carries the code and getElemCode() the confirmation flag.
					int code = elem.getElemUnityCode();
					int confirm = elem.getElemCode();
					// se ainda nao comfirmou o botao
					if (!confirmed_button) {
						confirmButtonCommand(code, confirm);
					}
				}
			}
		});
		// Obter todos os argumentos
		room_code = getArguments().getInt("room_code", 0);

		// Se existir cartao SD
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// mFileTemp is the one shared scratch file for the camera, gallery copy and crop. It
			// goes to external storage when mounted, otherwise to the app files dir.
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_edit_room, container, false);
		Log.e("EDITROOMFRAG", "ONCREATEVIEW");
		// Preencher dados da sala
		Cursor cursor = app.getData("house_room_list", "name, image, codhouse", "codroom=" + room_code);
		// se houver elementos
		if (cursor != null) {
			// Ir para o primeiro lugar do cursor
			cursor.moveToFirst();
			// Obter todos os dados da sala 
			String room_name = cursor.getString(cursor.getColumnIndex("name"));
			String room_image = cursor.getString(cursor.getColumnIndex("image"));
			house_code = cursor.getInt(cursor.getColumnIndex("codhouse"));
			// Alterar titulo do menu
			getActivity().setTitle(room_name);
			// Preencher o nome da sala
			TextView name = (TextView) v.findViewById(R.id.input_edit_room_name);
			name.setText(room_name);
			// Preencher a imagem da sala
			ImageView image = (ImageView) v.findViewById(R.id.room_edit_image);
			selectedImagePath = room_image;
			// Se existe caminho para a imagem
			if (!room_image.equals("")) {
				// Bitmap da imagem
				Bitmap myBitmap = BitmapFactory.decodeFile(room_image);
				// Se o bitmap for diferente de nulo -> preencher a imagem
				if (myBitmap != null) {
					image.setImageBitmap(myBitmap);
				}
			}
		}
		// Carregar lista de dispositivos
		list_devices.clear();
		mDevicesSelected.clear();
		// Se existir codigo da casa
		if (house_code > 0) {
			// Obter dados das lampadas/saidas
			Cursor cursorList = app.getData("unity", "codunity, code, status, mode, type, name, saturation, hue", "codhouse=" + house_code);
			// Array booleano se existe ou nao lampada/saida na sala -> incializar com o numero de lampadas/saidas na casa
			list_checked = new boolean[cursorList.getCount()];
			// i indexes list_checked in step with list_devices, one slot per unit in the house,
			// whether or not it is in this room.
			int i = 0;
			if (cursorList.moveToFirst()) {
				do {
					// Capturar dados da lampada/saida
					int icode = cursorList.getInt(cursorList.getColumnIndex("codunity"));
					int code = cursorList.getInt(cursorList.getColumnIndex("code"));
					String name = cursorList.getString(cursorList.getColumnIndex("name"));
					String type = cursorList.getString(cursorList.getColumnIndex("type"));
					int saturation = cursorList.getInt(cursorList.getColumnIndex("saturation"));
					int hue = cursorList.getInt(cursorList.getColumnIndex("hue"));
					// Variaveis para verificar se ja foi adicionada a room_unity
					boolean checked = false;
					// Sql para procura na tabela room_unity
					Cursor cursorUnity = app.getData("room_unity", "codunity", "codunity=" + icode + " and codroom=" + this.room_code);
					// Movimentar para o primeiro lugar do cursor
					if (cursorUnity.moveToFirst()) {
						// Se ja existir coloca a variavel como verdadeiro
						checked = true;
					}
					// Adicionar ao array booleano se esta na sala (true) ou nao (false)
					list_checked[i] = checked;
					// Adicionar dados a uma arraylist
					Element elem = new Element(icode, code, name, "", type, 0, 0, saturation, hue);
					list_devices.add(elem);
					// Se estiver na sala estar a adicionar na arraylist mDevicesSelected
					if (checked) {
						mDevicesSelected.add(elem);
					}
					i++;
					// Proxima linha do cursor
				} while (cursorList.moveToNext());
			}
		}
		// Botao adicionar imagem
		Button add_image = (Button) v.findViewById(R.id.button_add_image);
		add_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addImageRoom(v);
			}
		});
		// Botao adicionar dispositivos
		Button add_devices = (Button) v.findViewById(R.id.button_add_devices);
		// Se for a casa por defeito -> transformar OnClick para abrir lista de disp.
		if (house_code == app.getDefaultHouseCode()) {
			// The device picker is only reachable for the default house. For other houses the
			// button is just greyed and has no click action.
			add_devices.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDeviceListActivity();
				}
			});
		} else {
			add_devices.setBackgroundColor(getActivity().getResources().getColor(R.color.light_gray2));
		}
		Button add_room = (Button) v.findViewById(R.id.button_add_room);
		add_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRoom(v);
			}
		});
		Button delete_room = (Button) v.findViewById(R.id.button_delete_room);
		delete_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRoom(v);
			}
		});
		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFragmentInteractionListener. onCreate also casts
			// it to MainActivity, so only MainActivity can host this fragment.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void leaveAddRoom();
	}

	// Abrir lista de disp
	private void openDeviceListActivity() {
		// Intent da lista de disp
		Intent pickRoomUnity = new Intent(getActivity(), PickRoomUnity.class);
		// Passar todos os parametros
		pickRoomUnity.putExtra("code", house_code);
		pickRoomUnity.putExtra("room_code", room_code);
		// Iniciar activity da lista de disp
		startActivityForResult(pickRoomUnity, UNITY_REQUEST);
		// Apagar o botao previamente existente
		Continue cont = new Continue();
		// The room's existing button is removed on the server as soon as the picker opens. It is
		// rebuilt only through saveRoom when the selection comes back changed and the app is
		// connected.
		app.server.deleteButton(cont, room_code + "");

	}

	public void addImageRoom(View view) {
		// Dialog
		String[] options = { getString(R.string.camara), getString(R.string.galeria) };

		AlertDialog.Builder img_dialog = new AlertDialog.Builder(getActivity());
		img_dialog.setTitle(R.string.utilizar).setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri mImageCaptureUri = null;

					try {
						String state = Environment.getExternalStorageState();
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							// Without mounted external storage, EXTRA_OUTPUT is null and the
							// capture is not directed to mFileTemp, which startCropImage reads
							// next.
							mImageCaptureUri = Uri.fromFile(mFileTemp);
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, CAMERA_REQUEST);
					} catch (ActivityNotFoundException e) {
						Log.e("MAINACTIVITY", "cannot take picture", e);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("EDITROOM", "onActivityResult: " + requestCode);
		switch (requestCode) {
		case CAMERA_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				startCropImage();
			}
			break;
		case GALLERY_REQUEST:
			Log.e("EDITROOM", "GALLERY_REQUEST");
			if (resultCode == Activity.RESULT_OK) {
				Uri photoUri = data.getData();

				Bitmap galleryPic = null;
				try {
					// The picked image is copied into mFileTemp because the crop screen takes a
					// file path, not a content Uri. Any failure here falls back to decoding
					// through MediaStore and saving without a crop.
					InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					Log.e("EDITROOM", "GALLERY_REQUEST -> startCropImage()");
					startCropImage();

				} catch (Exception ex) {
					try {
						galleryPic = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
					} catch (FileNotFoundException e) {
						ex.printStackTrace();
					} catch (IOException e) {
						ex.printStackTrace();
					}
					Log.e("EDITROOM", "GALLERY_REQUEST -> saveNoCropImage()");
					if (galleryPic != null)
						saveNoCropImage(galleryPic);
				}
			}
			break;
		case REQUEST_CROP_PICTURE:
			Log.e("EDITROOM", "REQUEST_CROP_PICTURE");
			if (resultCode == Activity.RESULT_OK) {
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				Log.e("EDITROOM", "REQUEST_CROP_PICTURE -> saveRoomImage()");
				saveRoomImage(photo, 0);
			}
			break;
		case REQUEST_CROP_PICTURE_CAMARA:
			Log.e("EDITROOM", "REQUEST_CROP_PICTURE_CAMARA");
			if (resultCode == Activity.RESULT_OK) {
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				Log.e("EDITROOM", "REQUEST_CROP_PICTURE_CAMARA -> saveRoomCamera()");
				saveRoomCamera(photo, 0);
			}
			break;
		case UNITY_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// Activar flag
				devices_changed = true;
				// Limpar array
				list_devices_selected.clear();
				// Colocar arraylist no array pretendido
				list_devices_selected = data.getIntegerArrayListExtra("result");
			}
			break;

		case CROP:
			Log.e("EDITROOM", "CROP");
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("image-path");
				if (path == null) {
					return;
				}
				Log.e("EDITROOM", "CROP -> saveRoomCamera");
				// The crop screen was given mFileTemp as its image-path, so the result is read
				// back from that file. The returned path is used only to detect a cancelled crop
				// (null means the room image stays unchanged).
				Bitmap photo = BitmapFactory.decodeFile(mFileTemp.getPath());
				saveRoomCamera(photo, 0);
			}
			break;
		}
	}

	private void startCropImage() {

		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);

		// The crop frame is held at 12:4, which is 3:1. For example, a 900-pixel-wide crop is 300
		// pixels high.
		intent.putExtra(CropImage.ASPECT_X, 12);
		intent.putExtra(CropImage.ASPECT_Y, 4);
		startActivityForResult(intent, CROP);
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		// The stream is copied in 1024-byte chunks until read returns -1. Neither stream is closed
		// here; the caller closes both.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private void saveRoomCamera(Bitmap photo, int resize) {
		// With resize 1, the image is centre-cropped to 750x150 (5:1) and the input bitmap is
		// recycled. Every caller here passes 0.
		if (resize == 1)
			// Redefenir imagem
			photo = ThumbnailUtils.extractThumbnail(photo, 750, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// Definir nome para a imagem
		String photoFilename = "photo_" + System.currentTimeMillis() + ".jpg";
		// Gravar imagem no disco
		try {
			// openFileOutput writes into getFilesDir(), which is why the stored path is rebuilt
			// from getFilesDir() and the same name below. Each save uses a new millisecond-based
			// name.
			OutputStream out = getActivity().openFileOutput(photoFilename, Context.MODE_PRIVATE);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri imageUri = Uri.fromFile(new File(getActivity().getFilesDir(), photoFilename));
		selectedImagePath = imageUri.getPath();
		ImageView room_image = (ImageView) getView().findViewById(R.id.room_edit_image);
		room_image.setImageBitmap(photo);
	}

	private void saveRoomImage(Bitmap photo, int resize) {
		Log.e("EDITROOM : ", photo.toString());
		if (resize == 1)
			// Redefenir imagem
			photo = ThumbnailUtils.extractThumbnail(photo, 750, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// Definir nome para a imagem
		String strFilename = "photo_" + System.currentTimeMillis() + ".jpg";
		// Gravar imagem no disco
		try {
			OutputStream out = getActivity().openFileOutput(strFilename, Context.MODE_PRIVATE);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri imageUri = Uri.fromFile(new File(getActivity().getFilesDir(), strFilename));
		selectedImagePath = imageUri.getPath();
		Log.e("EDITROOM : ", selectedImagePath);
		ImageView room_image = (ImageView) getView().findViewById(R.id.room_edit_image);
		room_image.setImageBitmap(photo);
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// The parameters come in the order height, then width. For example, a 1000x500 bitmap with
		// newWidth 500 and newHeight 250 gives scales 0.5 and 0.5.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	public Bitmap getResizedBitmap2(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		// The height is fixed at maxSize and the width follows the ratio. For example, 1200x400
		// gives a ratio of 3.0, so with maxSize 150 the result is 450x150.
		float bitmapRatio = (float) width / (float) height;
		Log.e("EDITROOM", "bitmapRatio: " + bitmapRatio);
		// Altura fixa, largura mantendo a proporcao
		height = maxSize;
		width = (int) (height * bitmapRatio);

		Log.e("EDITROOM", "create width: " + width + " height: " + height);
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	private void saveNoCropImage(Bitmap photo) {
		Log.e("EDITROOM", "saveNoCropImage");
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Resize
		int newWidth = metrics.widthPixels;
		int width = photo.getWidth();
		int height = photo.getHeight();
		int newHeight = 250;
		// The two axes are scaled independently to screen width x 250, so the aspect ratio is not
		// kept. For example, a 2000x1000 photo on a 1080-pixel-wide screen gives scales 0.54 and
		// 0.25.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// RECREATE THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);

		// Definir nome para a imagem
		String photoFilename = "photo_" + System.currentTimeMillis() + ".jpg";
		// Gravar imagem no disco
		try {
			OutputStream out = getActivity().openFileOutput(photoFilename, Context.MODE_PRIVATE);
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri imageUri = Uri.fromFile(new File(getActivity().getFilesDir(), photoFilename));
		selectedImagePath = imageUri.getPath();
		Log.e("EDITROOM", " selectedImagePath: " + selectedImagePath);
		ImageView room_image = (ImageView) getView().findViewById(R.id.room_edit_image);
		room_image.setImageBitmap(resizedBitmap);
	}

	public void saveRoom(View view) {
		Log.e("EDITROOM", "SAVE ROOM");
		EditText room_title = (EditText) getView().findViewById(R.id.input_edit_room_name);
		String title = room_title.getText().toString();
		// Se titulo estiver vazio
		if (title.equals("")) {
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.ERROTituloSala), Toast.LENGTH_SHORT).show();
		} else {
			Log.e("EDITROOM", "SAVE ROOM 2");
			// The room is always stored locally first. Button programming starts only when the
			// device list changed in this visit and the app is connected; otherwise the screen
			// closes at once.
			app.updateRoom(room_code, title, selectedImagePath, list_devices_selected);
			Log.e("EDITROOM", "devices changed: " + devices_changed);
			// Se ligado ao server
			if (devices_changed && app.getAppConnected()) {
				// Preencher o botao neste servidor
				setScenarioRoomButtom();
			} else {
				getActivity().getFragmentManager().popBackStack();
				Toast.makeText(getActivity(), "" + getResources().getString(R.string.sala_editada), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Apagar a sala
	 * 
	 * @param view
	 */
	public void deleteRoom(View view) {
		// Apagar o botao
		deleteRoomButton(room_code);
		// Se apagou a sala
		if (app.deleteRoom(room_code) > 0) {
			// Only a positive row count from deleteRoom leaves the screen. The server button has
			// already been removed by this point either way.
			getActivity().getFragmentManager().popBackStack();
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.sala_eliminada), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Apagar botao de uma sala quando é eliminada
	 * 
	 * @param code
	 */
	private void deleteRoomButton(long code) {
		// Apagar botao previamente existente
		Continue cont = new Continue();
		app.server.deleteButton(cont, code + "");
	}

	/**
	 * Preencher o botao de acesso a sala
	 */
	private void setScenarioRoomButtom() {
		int light_devices = 0;
		int output_devices = 0;
		// Arrays de lampadas / saidas
		ArrayList<Element> lights = new ArrayList<Element>();
		ArrayList<Element> outputs = new ArrayList<Element>();
		// Percorrer lista de aparelhos
		for (int i = 0; i < list_devices_selected.size(); i++) {
			// Procurar um a um
			Element device = getDevice(list_devices_selected.get(i));
			// Capturar o tipo do aparelho
			String type = device.getElemType();
			// Se for uma lampada -> Incrementar numero de lampadas existentes e adicionar ao array de lampadas
			if (type.equals("O") || type.equals("D") || type.equals("C")) {
				lights.add(device);
				light_devices++;
				lights_to_program.add(device);
			}
			// Se for uma saida -> Incrementar numero de saidas existentes e adicionar ao array de saidas
			if (type.equals("S") || type.equals("T") || type.equals("M") || type.equals("G")) {
				outputs.add(device);
				output_devices++;
				outputs_to_program.add(device);
			}
		}
		// Se existir alguma lampada -> atribuir o tipo a devices_to_program e enviar comando de programacao a primeira
		if (light_devices > 0) {
			devices_to_program = light_devices + output_devices;
			// type_to_program picks the list that testIfAllProgramed and removeFromDeviceToProgam
			// work on: 1 for lights_to_program, 2 for outputs_to_program. When any light is
			// selected, the lights go first and the outputs follow them.
			type_to_program = 1;
			Log.e("EDITROOM", "SIZE: " + devices_to_program + " LIGHTS");
			// Capturar primeiro elemento
			Element device = lights.get(0);
			// Enviar comando de programacao
			Continue cont = new Continue();
			// Only the first device is sent here. Each later device is sent from
			// testIfAllProgramed once the previous one answers with action 4.
			app.server.prog_mode(cont, device.getElemCode() + "", device.getElemType(), "1");
		} else if (output_devices > 0) {
			// Se existir alguma saida -> atribuir o tipo a devices_to_program e enviar comando de programacao a primeira
			devices_to_program = output_devices;
			type_to_program = 2;
			Log.e("EDITROOM", "SIZE: " + devices_to_program + " OUTPUTS");
			// Capturar primeiro elemento
			Element device = outputs.get(0);
			// Enviar comando de programacao
			Continue cont = new Continue();
			app.server.prog_mode(cont, device.getElemCode() + "", device.getElemType(), "1");
		} else {
			// Nao existem aparelhos na sala
			getActivity().getFragmentManager().popBackStack();
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.sala_criada), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Obter um device da lista lists_devices
	 * 
	 * @param codunity
	 * @return o elemento pretendido
	 */
	private Element getDevice(Integer codunity) {
		// Returns null when no entry in list_devices has that codunity.
		Element elem = null;
		// Ciclo para percorrer ate ao fim
		for (int i = 0; i < list_devices.size(); i++) {
			// Se esctiver igual
			if (codunity == list_devices.get(i).getElemUnityCode()) {
				// Capturar o pretendido e sair do ciclo
				elem = list_devices.get(i);
				break;
			}
		}
		return elem;
	}

	/**
	 * Botao resposta ao comando
	 * 
	 * @param code
	 * @param confirm
	 */
	private void confirmButtonCommand(int code, int confirm) {
		// Se for OK
		if (confirm == 1) {
			// Atribuir confirmed_butoon como verdadeiro para ser uma vez por execucao
			confirmed_button = true;
			// Setting this flag makes onRefresh ignore any later action 14 results, so the back
			// stack is popped only once.
			getActivity().getFragmentManager().popBackStack();
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.sala_criada), Toast.LENGTH_SHORT).show();
		} else {
			sendButtonCommand();
		}
	}

	/**
	 * Testar se já terminou a programacao dos aparelhos
	 */
	private void testIfAllProgramed() {
		// Se os aparelhos programados for igual aos aparelhos para programar -> enviar comando do botao
		if (devices_programed == devices_to_program) {
			// devices_programed must reach exactly devices_to_program. Only then is the room
			// button command sent, and it is sent again from confirmButtonCommand until a
			// confirmation of 1 arrives.
			all_programed = true;
			// Enviar comando ao botao
			sendButtonCommand();
		} else {
			// Programar proximo dispositivo
			Continue cont = new Continue();
			// Once the lights are done, the outputs follow
			if (type_to_program == 1 && lights_to_program.isEmpty())
				type_to_program = 2;
			// Se for do tipo lampada
			if (type_to_program == 1) {
				// Obter primeira lugar lista de para programar
				Element device = lights_to_program.get(0);
				// Enviar comando para programar
				app.server.prog_mode(cont, device.getElemCode() + "", device.getElemType(), "1");
				// Se for do tipo saida
			} else if (type_to_program == 2) {
				// Obter primeira lugar lista de para programar
				Element device = outputs_to_program.get(0);
				// Enviar comando para programar
				app.server.prog_mode(cont, device.getElemCode() + "", device.getElemType(), "1");
			}
		}
	}

	private void sendButtonCommand() {
		Continue cont = new Continue();
		// Enviar comando do botao
		app.server.button(cont, this.room_code + "", "6");
	}

	/**
	 * Remover dispositivo da lista de disposisitivos a programar
	 * 
	 * @param code
	 */
	private void removeFromDeviceToProgam(int code) {
		// Se estiver a programar lampadas
		if (type_to_program == 1) {
			// Percorrer lista de lampadas para programar
			for (int i = 0; i < lights_to_program.size(); i++) {
				// Matching is by getElemCode(), not by codunity, and only the first match is
				// removed.
				int el_code = lights_to_program.get(i).getElemCode();
				// Se for igual -> remover o pretendido e sair da funcao
				if (el_code == code) {
					lights_to_program.remove(i);
					return;
				}
			}
			// Se for estiver a programar saidas
		} else if (type_to_program == 2) {
			// Percorrer lista de saidas para programar
			for (int i = 0; i < outputs_to_program.size(); i++) {
				int el_code = outputs_to_program.get(i).getElemCode();
				// Se for igual -> remover o pretendido e sair da funcao
				if (el_code == code) {
					outputs_to_program.remove(i);
					return;
				}
			}
		}
	}
}
