package com.pk.atouch;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

/**
 * Sets or clears the password that guards the menu drawer. An empty password, stored as "", means
 * no password.
 */
public class ConfigPasswordFragment extends Fragment {
	protected ATouchApplication app;

	private OnFragmentInteractionListener mListener;

	protected Switch switch_password;
	protected EditText text_pass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// recebe a referência do Application
		app = ((ATouchApplication) getActivity().getApplication());

		getActivity().setTitle(getString(R.string.definir_palavra_passe));
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		// Empty handler, so refresh events from the activity are ignored while this screen is
		// shown.
		((MainActivity) getActivity())
				.setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
					@Override
					public void onRefresh(Element elem, int action) {
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_config_password, container, false);

		switch_password = (Switch) v.findViewById(R.id.switch_password);
		text_pass = (EditText) v.findViewById(R.id.text_pass);

		// The switch shows whether a password is set; the text can be changed only while it is on.
		String password = app.getMenuPassword();
		switch_password.setChecked(!password.equals(""));
		text_pass.setText(password);
		text_pass.setEnabled(switch_password.isChecked());

		// There is no save button: turning the switch on stores the text, turning it off stores "".
		switch_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				text_pass.setEnabled(isChecked);
				if (isChecked)
					app.setMenuPassword(text_pass.getText().toString());
				else
					app.setMenuPassword("");
			}
		});

		// While the switch is on, every change of the text is stored, so an empty text clears the
		// password.
		text_pass.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void afterTextChanged(Editable s) {
				if (switch_password.isChecked())
					app.setMenuPassword(s.toString());
			}
		});

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
			mListener.setActionBarSecondary();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Notifies the activity before the reference is cleared.
		mListener.leaveOptionFragment();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void leaveOptionFragment();

		public void setActionBarSecondary();
	}

}
