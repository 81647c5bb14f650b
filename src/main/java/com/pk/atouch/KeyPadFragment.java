/*
 * Shows and edits the keypad configuration of one element received from the server: four buttons,
 * four slide gestures and a motion value. onCreate requests the data and registers a refresh
 * listener, and when an action-5 element arrives setKeyPadInterface decodes its "z"-separated code
 * string into labels and pending values. The button, time and slide dialogs change only the
 * pending *_new_value fields and their labels. Save joins those fields back into the same
 * nine-field string, sends it with the element code and type, and asks the host activity to leave
 * the fragment.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Keeps each button and slide as an encoded int: what was loaded is copied into the *_new_value
 * fields, and those fields, not the views, are what save sends back.
 */
public class KeyPadFragment extends Fragment {
	protected ATouchApplication app;

	private OnFragmentInteractionListener mListener;

	/**
	 * Element code of the loaded element, stored by setKeyPadInterface and sent back as a string
	 * on save.
	 */
	protected int code;
	/**
	 * Parallel to time_values_array: the dialog index picks both the label and the value, so the
	 * two arrays must keep the same order and length.
	 */
	protected String[] time_array = new String[] { "1 second", "1 minute",
			"5 minutes", "10 minutes", "30 minutes", "60 minutes", "memory" };
	/**
	 * Time part of a button code, always a multiple of 16 so it sits above the function part
	 * (0-15); getTimeButton maps these same numbers back to labels.
	 */
	protected int[] time_values_array = new int[] { 16, 32, 48, 64, 80, 96, 112 };
	/**
	 * Dialog order, which is not the numeric code order: SCENARIO is index 4 but code 6, TIMER
	 * index 5 but code 4, DELAY index 6 but code 5; getButtonNewFunctionValue translates.
	 */
	protected String[] options_array = new String[] { "DELETE", "TOOGLE",
			"ON/UP", "OFF/DOWN", "SCENARIO", "TIMER", "DELAY" };
	/**
	 * Slide dialog choices: index 0 clears the slide to 0 and index 1 flips its direction between
	 * 2 and 3.
	 */
	protected String[] options_slide_array = new String[] { "DELETE",
			"SWITCH" };
	protected String[] options_multitouch_array = new String[] { "DELETE" };
	protected TextView bt1, bt2, bt3, bt4;
	protected TextView bt1_time, bt2_time, bt3_time, bt4_time;
	protected Button multitouch;

	protected RelativeLayout slide_top_box;
	protected RelativeLayout slide_left_box;
	protected RelativeLayout slide_right_box;
	protected RelativeLayout slide_bottom_box;

	/**
	 * Element type from the loaded element, passed through unchanged to setKeypad on save.
	 */
	protected String type;
	/**
	 * Pending encoded button codes, seeded from the loaded string and changed by the function and
	 * time dialogs.
	 */
	protected int button1_new_value;
	protected int button2_new_value;
	protected int button3_new_value;
	protected int button4_new_value;
	protected int slide1_new_value;
	protected int slide2_new_value;
	protected int slide3_new_value;
	protected int slide4_new_value;
	/**
	 * Ninth field of the code string; nothing here edits it, so save writes back the loaded value.
	 */
	protected int motion_value;

	protected String OFFDOWN = "Off/Down";
	protected String ONUP = "On/Up";

	/**
	 * Slide codes as loaded; the dialogs change only the slide*_new_value fields.
	 */
	protected int slide1_value;
	protected int slide2_value;
	protected int slide3_value;
	protected int slide4_value;

	/**
	 * Each slide has a pair of labels at its two ends, and one end shows On/Up while the other
	 * shows Off/Down.
	 */
	protected TextView slide_top_left;
	protected TextView slide_top_right;

	protected TextView slide_right_top;
	protected TextView slide_right_bottom;

	protected TextView slide_bottom_left;
	protected TextView slide_bottom_right;

	protected TextView slide_left_top;
	protected TextView slide_left_bottom;
    
	public static KeyPadFragment newInstance(String param1,
			String param2) {
		KeyPadFragment fragment = new KeyPadFragment();
		return fragment;
	}

	public KeyPadFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// recebe a referência do Application
		app = ((ATouchApplication) getActivity().getApplication());

		// The home-as-up call assumes the activity has an action bar.
		getActivity().setTitle(getString(R.string.configurar_teclado));
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		setHasOptionsMenu(false);

		// pega os dados do servidor
		app.server.data(new Continue());

		// atualiza a interface do teclado quando um elemento é recebido (ação 5)
		((MainActivity) getActivity())
				.setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
					@Override
					public void onRefresh(Element elem, int action) {
						// Only action 5 carries a keypad element, whose name field holds the
						// encoded code string.
						if (action == 5) {
							setKeyPadInterface(elem.getElemCode(),
									elem.getElemName(), elem.getElemType());
						}
					}
				});
	}

	/**
	 * Relies on onCreateView having run, since it reads getView() and the view fields; a call
	 * before that would fail on null views.
	 */
	private void setKeyPadInterface(int elemCode, String codes, String elemType) {
		code = elemCode;
		type = elemType;
		View no_keypad_layout = getView().findViewById(R.id.no_keypad);
		View keypad_layout = getView().findViewById(R.id.keypad);

		no_keypad_layout.setVisibility(View.GONE);
		keypad_layout.setVisibility(View.VISIBLE);

		// Expects at least nine numeric fields, e.g. "36z2z0z3z2z3z2z3z0" gives four buttons, four
		// slides and motion 0; fewer fields throw ArrayIndexOutOfBoundsException and non-digits
		// throw NumberFormatException.
		String[] keys = codes.split("z");
		int button1_value = Integer.parseInt(keys[0]);
		int button2_value = Integer.parseInt(keys[1]);
		int button3_value = Integer.parseInt(keys[2]);
		int button4_value = Integer.parseInt(keys[3]);
		setButtonValue(bt1, button1_value, 1);
		setButtonValue(bt2, button2_value, 2);
		setButtonValue(bt3, button3_value, 3);
		setButtonValue(bt4, button4_value, 4);

		// Seeding pending values with the loaded ones makes save resend an unchanged button as it
		// was.
		button1_new_value = button1_value;
		button2_new_value = button2_value;
		button3_new_value = button3_value;
		button4_new_value = button4_value;

		slide1_new_value = Integer.parseInt(keys[4]);
		slide2_new_value = Integer.parseInt(keys[5]);
		slide3_new_value = Integer.parseInt(keys[6]);
		slide4_new_value = Integer.parseInt(keys[7]);

		// Both copies start equal, and only the new_value side is changed by setSlideNewValue.
		slide1_value = slide1_new_value;
		slide2_value = slide2_new_value;
		slide3_value = slide3_new_value;
		slide4_value = slide4_new_value;

		setSlideValues(slide1_value, slide2_value, slide3_value, slide4_value);

		// Multitouch
		motion_value = Integer.parseInt(keys[8]);

	}

	/**
	 * A value of 2 and any other value (0, 3, ...) give opposite label layouts; bottom and left
	 * slides swap the text positions relative to top and right, so value 2 puts On/Up first on
	 * those two.
	 */
	private void setSlideValues(int slide1_value, int slide2_value,
			int slide3_value, int slide4_value) {
		if (slide1_value == 2) {
			slide_top_left.setText(OFFDOWN);
			slide_top_right.setText(ONUP);
		} else {
			slide_top_left.setText(ONUP);
			slide_top_right.setText(OFFDOWN);
		}

		if (slide2_value == 2) {
			slide_right_top.setText(OFFDOWN);
			slide_right_bottom.setText(ONUP);
		} else {
			slide_right_top.setText(ONUP);
			slide_right_bottom.setText(OFFDOWN);
		}

		if (slide3_value == 2) {
			slide_bottom_left.setText(ONUP);
			slide_bottom_right.setText(OFFDOWN);
		} else {
			slide_bottom_left.setText(OFFDOWN);
			slide_bottom_right.setText(ONUP);
		}

		if (slide4_value == 2) {
			slide_left_top.setText(ONUP);
			slide_left_bottom.setText(OFFDOWN);
		} else {
			slide_left_top.setText(OFFDOWN);
			slide_left_bottom.setText(ONUP);
		}
	}

	/**
	 * Codes 0-6 are plain functions without a time label. Above 6, the low part picks the function
	 * by parity: e.g. 36 is even, 36-4=32 gives TIMER "1 minute"; 85 is odd, 85-5=80 gives DELAY
	 * "30 minutes".
	 */
	private void setButtonValue(TextView button, int value, int id) {
		String function = "";
		if (value > 6) {
			int timeValue;
			// Even means timer (function 4) and odd means delay (function 5); subtracting that
			// function leaves the time part.
			if (value % 2 == 0) {
				timeValue = value - 4;
				function = "TIMER";
			} else {
				timeValue = value - 5;
				function = "DELAY";
			}
			String time = getTimeButton(timeValue);
			setTimeButton(time, id);
			button.setText(function);
		} else {
			hideTimeButton(id);
			function = getButtonFunction(value);
			button.setText(function);
		}
	}

	/**
	 * Shows the time label under button id 1-4 and makes it visible so its time dialog can be
	 * opened; other ids do nothing.
	 */
	private void setTimeButton(String time, int id) {
		switch (id) {
		case 1:
			bt1_time.setText(time);
			bt1_time.setVisibility(View.VISIBLE);
			break;
		case 2:
			bt2_time.setText(time);
			bt2_time.setVisibility(View.VISIBLE);
			break;
		case 3:
			bt3_time.setText(time);
			bt3_time.setVisibility(View.VISIBLE);
			break;
		case 4:
			bt4_time.setText(time);
			bt4_time.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Hidden time labels are GONE, so they take no space and cannot be tapped.
	 */
	private void hideTimeButton(int id) {
		switch (id) {
		case 1:
			bt1_time.setVisibility(View.GONE);
			break;
		case 2:
			bt2_time.setVisibility(View.GONE);
			break;
		case 3:
			bt3_time.setVisibility(View.GONE);
			break;
		case 4:
			bt4_time.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Reverse of time_values_array; any value not listed there gives an empty label.
	 */
	private String getTimeButton(int value) {
		String time = "";
		switch (value) {
		case 16:
			time = "1 second";
			break;
		case 32:
			time = "1 minute";
			break;
		case 48:
			time = "5 minutes";
			break;
		case 64:
			time = "10 minutes";
			break;
		case 80:
			time = "30 minutes";
			break;
		case 96:
			time = "60 minutes";
			break;
		case 112:
			time = "memory";
			break;

		default:
			break;
		}
		return time;
	}

	/**
	 * Numeric code 0-6 to label; other values give an empty string.
	 */
	private String getButtonFunction(int value) {
		String function = "";

		switch (value) {
		case 0:
			function = "DELETE";
			break;
		case 1:
			function = "TOGGLE";
			break;
		case 2:
			function = "ON/UP";
			break;
		case 3:
			function = "OFF/DOWN";
			break;
		case 4:
			function = "TIMER";
			break;
		case 5:
			function = "DELAY";
			break;
		case 6:
			function = "SCENARIO";
			break;

		default:
			break;
		}

		return function;
	}

	/**
	 * which is the options_array index and button is 1-4. Example: which 5 (TIMER) on button 2
	 * gives code 4 + 32 = 36 and shows "1 minute".
	 */
	private void setButtonNewValue(int which, int button) {
		// Timer and delay keep their time label; every other choice hides it, because those codes
		// carry no time part.
		if (which == 5 || which == 6) {

		} else {
			hideTimeButton(button);
		}

		// Label comes from options_array, so its wording follows that array rather than
		// getButtonFunction.
		String text = options_array[which];

		int new_value = getButtonNewFunctionValue(which);
		switch (button) {
		case 1:
			bt1.setText(text);
			button1_new_value = new_value;
			if (which == 5 || which == 6) {
				// Adds the default time part 32, which is time_values_array[1], to match the "1
				// minute" label set just below.
				button1_new_value += 32;
				bt1_time.setText("1 minute");
				bt1_time.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			bt2.setText(text);
			button2_new_value = new_value;
			if (which == 5 || which == 6) {
				button2_new_value += 32;
				bt2_time.setText("1 minute");
				bt2_time.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			bt3.setText(text);
			button3_new_value = new_value;
			if (which == 5 || which == 6) {
				button3_new_value += 32;
				bt3_time.setText("1 minute");
				bt3_time.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			bt4.setText(text);
			button4_new_value = new_value;
			if (which == 5 || which == 6) {
				button4_new_value += 32;
				bt4_time.setText("1 minute");
				bt4_time.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Turns a dialog index into a numeric function code, e.g. 4 gives 6 (SCENARIO); unknown
	 * indexes give 0.
	 */
	private int getButtonNewFunctionValue(int which) {
		int value = 0;

		switch (which) {
		case 0:
			value = 0;
			break;
		case 1:
			value = 1;
			break;
		case 2:
			value = 2;
			break;
		case 3:
			value = 3;
			break;
		case 4:
			value = 6;
			break;
		case 5:
			value = 4;
			break;
		case 6:
			value = 5;
			break;

		default:
			break;
		}

		return value;
	}

	/**
	 * which indexes both time arrays. Example: button code 37 (delay, 1 minute) with which 5
	 * becomes 37 % 16 = 5, then 5 + 96 = 101, which decodes as odd, 101-5=96, DELAY "60 minutes".
	 */
	private void setButtonTimeNewValue(int which, int button) {
		String time_value = time_array[which];

		int value = time_values_array[which];

		// keeps the function part (low bits) and replaces the time part
		switch (button) {
		case 1:
			// % 16 works because every time part is a multiple of 16 and function codes stay below
			// 16.
			button1_new_value %= 16;
			button1_new_value += value;
			bt1_time.setText(time_value);
			break;
		case 2:
			button2_new_value %= 16;
			button2_new_value += value;
			bt2_time.setText(time_value);
			break;
		case 3:
			button3_new_value %= 16;
			button3_new_value += value;
			bt3_time.setText(time_value);
			break;
		case 4:
			button4_new_value %= 16;
			button4_new_value += value;
			bt4_time.setText(time_value);
			break;
		default:
			break;
		}
	}

	/**
	 * which 0 sets the slide to 0 and leaves its labels as they were; any other choice toggles
	 * between 2 and 3, and a slide at 0 or 3 goes to 2.
	 */
	private void setSlideNewValue(int which, int slide) {
		switch (slide) {
		case 1:
			// TOP LEFT => TOP RIGHT
			if (which == 0) {
				slide1_new_value = 0;
			} else {
				if (slide1_new_value == 2) {
					slide1_new_value = 3;
					slide_top_left.setText(ONUP);
					slide_top_right.setText(OFFDOWN);
				} else {
					slide1_new_value = 2;
					slide_top_left.setText(OFFDOWN);
					slide_top_right.setText(ONUP);
				}
			}
			break;
		case 2:
			// RIGHT TOP => RIGHT BOTTOM
			if (which == 0) {
				slide2_new_value = 0;
			} else {
				if (slide2_new_value == 2) {
					slide2_new_value = 3;
					slide_right_top.setText(ONUP);
					slide_right_bottom.setText(OFFDOWN);
				} else {
					slide2_new_value = 2;
					slide_right_top.setText(OFFDOWN);
					slide_right_bottom.setText(ONUP);
				}
			}
			break;
		case 3:
			// BOTTOM LEFT => BOTTOM RIGHT
			if (which == 0) {
				slide3_new_value = 0;
			} else {
				if (slide3_new_value == 2) {
					slide3_new_value = 3;
					slide_bottom_left.setText(OFFDOWN);
					slide_bottom_right.setText(ONUP);
				} else {
					slide3_new_value = 2;
					slide_bottom_left.setText(ONUP);
					slide_bottom_right.setText(OFFDOWN);
				}
			}

			break;
		case 4:
			// LEFT TOP => LEFT BOTTOM
			if (which == 0) {
				slide4_new_value = 0;
			} else {
				if (slide4_new_value == 2) {
					slide4_new_value = 3;
					slide_left_top.setText(OFFDOWN);
					slide_left_bottom.setText(ONUP);
				} else {
					slide4_new_value = 2;
					slide_left_top.setText(ONUP);
					slide_left_bottom.setText(OFFDOWN);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Binds every view field that setKeyPadInterface and the dialogs later write, so it must run
	 * before any element is displayed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_key_pad, container, false);

		// **************************************** KEY PAD *****************************************

		// definicao dos botoes
		bt1 = (TextView) v.findViewById(R.id.keypad_btn1);
		bt2 = (TextView) v.findViewById(R.id.keypad_btn2);
		bt3 = (TextView) v.findViewById(R.id.keypad_btn3);
		bt4 = (TextView) v.findViewById(R.id.keypad_btn4);

		// Each listener carries its button number 1-4, which setButtonNewValue uses to choose the
		// field and views.
		bt1.setOnClickListener(new KeyPadOnClickListener(1));
		bt2.setOnClickListener(new KeyPadOnClickListener(2));
		bt3.setOnClickListener(new KeyPadOnClickListener(3));
		bt4.setOnClickListener(new KeyPadOnClickListener(4));

		bt1_time = (TextView) v.findViewById(R.id.keypad_btn1_time);
		bt2_time = (TextView) v.findViewById(R.id.keypad_btn2_time);
		bt3_time = (TextView) v.findViewById(R.id.keypad_btn3_time);
		bt4_time = (TextView) v.findViewById(R.id.keypad_btn4_time);

		// Time labels are clickable only while visible, which happens only for timer and delay
		// codes.
		bt1_time.setOnClickListener(new KeyPadTimeOnClickListener(1));
		bt2_time.setOnClickListener(new KeyPadTimeOnClickListener(2));
		bt3_time.setOnClickListener(new KeyPadTimeOnClickListener(3));
		bt4_time.setOnClickListener(new KeyPadTimeOnClickListener(4));

		// *********************************** SLIDES ********************************************

		slide_top_left = (TextView) v.findViewById(R.id.slide_top_left);
		slide_top_right = (TextView) v.findViewById(R.id.slide_top_right);

		slide_right_top = (TextView) v.findViewById(R.id.slide_right_top);
		slide_right_bottom = (TextView) v.findViewById(R.id.slide_right_bottom);

		slide_bottom_left = (TextView) v.findViewById(R.id.slide_bottom_left);
		slide_bottom_right = (TextView) v.findViewById(R.id.slide_bottom_right);

		slide_left_top = (TextView) v.findViewById(R.id.slide_left_top);
		slide_left_bottom = (TextView) v.findViewById(R.id.slide_left_bottom);

		// ********************************* BUTTON SAVE ********************************************

		Button btn_save = (Button) v.findViewById(R.id.keypad_save_btn);
		// Save sends whatever the pending fields hold, including the values seeded on load.
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveNewButtonConfiguration();
			}
		});

		RelativeLayout slide_top_box = (RelativeLayout) v
				.findViewById(R.id.slide_top_box);
		RelativeLayout slide_left_box = (RelativeLayout) v
				.findViewById(R.id.slide_left_box);
		RelativeLayout slide_right_box = (RelativeLayout) v
				.findViewById(R.id.slide_right_box);
		RelativeLayout slide_bottom_box = (RelativeLayout) v
				.findViewById(R.id.slide_bottom_box);

		// Slide numbers passed to setSlideNewValue are 1 top, 2 right, 3 bottom and 4 left,
		// matching the field suffixes.
		slide_top_box
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(
								getActivity().getString(
										R.string.keypad_escolha_uma_funcao))
								.setItems(options_slide_array,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// which is the options_slide_array index: 0 clear, 1
												// switch.
												setSlideNewValue(which, 1);
											}
										})
								// Set the action buttons
								.setNegativeButton(R.string.cancelar,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});

						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});

		slide_right_box
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(
								getActivity().getString(
										R.string.keypad_escolha_uma_funcao))
								.setItems(options_slide_array,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Same dialog as the top slide, but it edits slide 2
												// (right).
												setSlideNewValue(which, 2);
											}
										})
								// Set the action buttons
								.setNegativeButton(R.string.cancelar,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});

						AlertDialog dialog = builder.create();
						dialog.show();

					}
				});

		slide_bottom_box
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(
								getActivity().getString(
										R.string.keypad_escolha_uma_funcao))
								.setItems(options_slide_array,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Edits slide 3 (bottom), whose label layout is
												// mirrored in setSlideValues.
												setSlideNewValue(which, 3);
											}
										})
								// Set the action buttons
								.setNegativeButton(R.string.cancelar,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});

						AlertDialog dialog = builder.create();
						dialog.show();

					}
				});

		slide_left_box
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(
								getActivity().getString(
										R.string.keypad_escolha_uma_funcao))
								.setItems(options_slide_array,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Edits slide 4 (left).
												setSlideNewValue(which, 4);
											}
										})
								// Set the action buttons
								.setNegativeButton(R.string.cancelar,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});

						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});

		return v;

	}

	private void deleteAllConfiguration() {
		button1_new_value = 0;
		button2_new_value = 0;
		button3_new_value = 0;
		button4_new_value = 0;
		hideTimeButton(1);
		hideTimeButton(2);
		hideTimeButton(3);
		hideTimeButton(4);
		bt1.setText("DELETE");
		bt2.setText("DELETE");
		bt3.setText("DELETE");
		bt4.setText("DELETE");
	}

	/**
	 * Rebuilds the nine-field format that setKeyPadInterface parses, e.g. buttons 36,2,0,3, slides
	 * 2,3,2,3 and motion 0 give "36z2z0z3z2z3z2z3z0".
	 */
	private void saveNewButtonConfiguration() {
		String new_button_config = button1_new_value + "z" + button2_new_value
				+ "z" + button3_new_value + "z" + button4_new_value + "z"
				+ slide1_new_value + "z" + slide2_new_value + "z"
				+ slide3_new_value + "z" + slide4_new_value + "z"
				+ motion_value;
		// The element code is turned into a string by concatenating it with the empty string.
		app.server.setKeypad(new Continue(), "" + code, type,
				new_button_config);
		// Leaves right after issuing the request, without waiting for the server's reply.
		mListener.leaveOptionFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFragmentInteractionListener; it is also asked to
			// switch to the secondary action bar.
			mListener = (OnFragmentInteractionListener) activity;
			mListener.setActionBarSecondary();
		} catch (ClassCastException e) {
			// Rethrows with a message naming the activity that lacks the interface.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Runs the same leave callback as save does, before the listener reference is dropped.
		mListener.leaveOptionFragment();
		mListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the title again when returning to this fragment.
		getActivity().setTitle(getString(R.string.configurar_teclado));
	}

	/**
	 * Callbacks the host activity provides: leaving this screen and switching the action bar.
	 */
	public interface OnFragmentInteractionListener {
		public void leaveOptionFragment();

		public void setActionBarSecondary();
	}

	/**
	 * Opens the time dialog for one button, whose number is fixed when the listener is created.
	 */
	private class KeyPadTimeOnClickListener implements View.OnClickListener {

		protected int button;

		public KeyPadTimeOnClickListener(int button) {
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(
					getActivity().getString(
							R.string.keypad_escolha_um_intervalo_tempo))
					.setItems(time_array, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which indexes both time_array and time_values_array.
							setButtonTimeNewValue(which, button);
						}
					})
					// Set the action buttons
					.setNegativeButton(R.string.cancelar,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

	/**
	 * Opens the function dialog for one button, whose number is fixed when the listener is
	 * created.
	 */
	private class KeyPadOnClickListener implements View.OnClickListener {

		protected int button;

		public KeyPadOnClickListener(int button) {
			this.button = button;

		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(
					getActivity().getString(
							R.string.keypad_escolha_uma_funcao))
					.setItems(options_array, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the options_array position, which setButtonNewValue
							// converts to a numeric code.
							setButtonNewValue(which, button);
						}
					})
					// Set the action buttons
					.setNegativeButton(R.string.cancelar,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

}
