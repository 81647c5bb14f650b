/*
 * Adds an IP camera to the current default house from a form. onCreate captures the application
 * object and the default house code once. onCreateView fills the protocol spinner from a resource
 * array and wires two buttons. The add button reads every text field when it is clicked, turns the
 * spinner choice into "RTSP" or "MJPEG" and hands everything to the application's addNewCamara.
 * The preset button only rewrites the URL suffix field from a chosen label.
 */
package com.pk.atouch;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class AddCamaraFragment extends Fragment {
    protected ATouchApplication app;
    /**
     * Read once in onCreate, so a default house changed while this form is open is not used; every
     * camera saved here goes to the house that was default when the fragment was created.
     */
    protected long house_code;

    /**
     * Labels for the preset dialog, whose positions match the cases in the switch below, so
     * reordering or inserting an entry changes which suffix each label writes. Choosing one fills
     * only the suffix field and leaves the protocol spinner as it is.
     */
    protected String[] subfix_array= { "Vivotek MJPEG", "Hivision MJPEG", "DIVIO Tec RTSP", "DIVIO Tec MJPEG" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       setHasOptionsMenu(true);
        // Get the application instance
        app = (ATouchApplication) getActivity().getApplication();

        // Get default house code
        house_code = app.getDefaultHouseCode();

        // Title
        getActivity().setTitle(getString(R.string.adicionar_camara));

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        ((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(Element elem, int action) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_add_camara, container, false);

        final Spinner spinner = (Spinner) v.findViewById(R.id.protocol_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adaptersp = ArrayAdapter.createFromResource(getActivity(),
                R.array.protocol_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adaptersp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adaptersp);

        Button add_camara = (Button) v.findViewById(R.id.button_add_camara);
        add_camara.setOnClickListener(new View.OnClickListener() {
            // The parameter v here is the clicked button and hides the inflated layout v, which is
            // why every field below is looked up through getView().
            public void onClick(View v) {

                final EditText nameEdit = (EditText) getView().findViewById(R.id.input_camara_name);
                String name = nameEdit.getText().toString();

                final EditText purlEdit = (EditText) getView().findViewById(R.id.input_prm_url);
                String purl = purlEdit.getText().toString();

                final EditText pportEdit = (EditText) getView().findViewById(R.id.input_prm_port);
                String pport = pportEdit.getText().toString();

                final EditText surlEdit = (EditText) getView().findViewById(R.id.input_snd_url);
                String surl = surlEdit.getText().toString();

                final EditText sportEdit = (EditText) getView().findViewById(R.id.input_snd_port);
                String sport = sportEdit.getText().toString();

                final EditText subfixEdit = (EditText) getView().findViewById(R.id.input_url_subfix);
                String subfix = subfixEdit.getText().toString();

                final EditText usernameEdit = (EditText) getView().findViewById(R.id.input_username);
                String username = usernameEdit.getText().toString();

                final EditText passEdit = (EditText) getView().findViewById(R.id.input_password);
                String pass = passEdit.getText().toString();

                String protocol;
                // With an ArrayAdapter the item id equals the position, so position 0 gives "RTSP"
                // and any other position, or no selection at all, gives "MJPEG"; the order of
                // protocol_array has to match this.
                Spinner protocolSpinner = (Spinner) getView().findViewById(R.id.protocol_spinner);
                if (protocolSpinner.getSelectedItemId() == 0) {
                    protocol = "RTSP";
                } else {
                    protocol = "MJPEG";
                }

                // Fields are passed without any check here, empty strings included, together with
                // the house code captured in onCreate.
                long cameraId = app.addNewCamara(name, purl, pport, surl, sport, subfix, username, pass, house_code, protocol);

                // Only a positive id counts as success; for zero or a negative id the form stays
                // open with its input and no message is shown.
                if (cameraId > 0) {
                    // Leaves the form by popping the back stack; the activity is still attached at
                    // this point, so the toast that follows can use it.
                    getActivity().getFragmentManager().popBackStack();
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.camara_adicionado), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button select_subfix = (Button) v.findViewById(R.id.button_subfix);
        select_subfix.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.selecione_opcao)
                        .setItems(subfix_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                final EditText subfix = (EditText) getView().findViewById(R.id.input_url_subfix);
                                String str = "";
                                // Indexes 0 and 1 share the "video.mjpg" preset. Index 3 writes an
                                // empty string, so the camera's root URL is read, as any other
                                // index would.
                                switch (which) {
                                    case 0:
                                    case 1:
                                        str = "video.mjpg";
                                        break;
                                    case 2:
                                        str = "h264";
                                        break;
                                    case 3:
                                        str = "";
                                        break;
                                }
                                subfix.setText(str);
                            }
                        });
                // A new dialog is built on each press, and nothing is kept between presses.
                builder.create().show();
            }
        });
        return v;
    }

}
