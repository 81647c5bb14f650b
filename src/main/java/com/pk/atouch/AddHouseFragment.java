/*
 * Adds or edits a house, connects to its controller and imports its devices, driving a chain of
 * server callbacks behind one progress dialog. addNewHouse validates and saves the house, then
 * starts firstConnect. ConnectContinue.setConnect retries across both addresses, stores the serial
 * number and registers this device. Its registerDevice stores the uid and asks for the device
 * list. deviceListLoad fills the static devices_list queue, drained one code at a time through
 * getAllNames, DeviceContinue.setDeviceNameR and setDeviceData. When the queue empties,
 * testIfAllDevicesLoaded closes the dialog, starts the server task and pops back.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AddHouseFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AddHouseFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class AddHouseFragment extends Fragment{
  /**
   * Set in onAttach and cleared in onDetach; the callbacks that finish the import call it, so they
   * rely on the fragment still being attached when the server answers.
   */
  private OnFragmentInteractionListener mListener;
  protected ATouchApplication app;
  /**
   * Zero means a new house. addNewHouse stores the created code here, so pressing the button again
   * in the same fragment edits that house instead of adding another, until a failed registration
   * resets it to 0.
   */
  protected long house_code;
  /**
   * Holds the controller's reply to firstConnect, which is saved against house_code before
   * registration.
   */
  protected String house_serial_number;

  /**
   * Built once in onCreate and reused for every stage; its message changes as the import moves on,
   * and each ending path dismisses it.
   */
  protected ProgressDialog mDialog = null;
  /**
   * Holds the uid returned by a successful registration.
   */
  protected int uid;

  /**
   * Static and therefore shared by every instance of this fragment; onCreate clears it.
   */
  protected static List<Element> elem_data_list = new ArrayList<Element>();

  public static AddHouseFragment newInstance(String param1, String param2) {

    AddHouseFragment fragment = new AddHouseFragment();
    return fragment;
  }

  // Variaveis de Gestao
  protected int list_position = 1; // Permite saber em que metade da lista estamos.
  /**
   * Counted up by setDeviceS and compared with list_length in testIfListLoaded.
   */
  protected int devices_imported = 0; // Permite saber o numero de dispositivos importado
  /**
   * Set in deviceListLoad to the number of codes in the controller's reply.
   */
  protected int list_length = 0; // Permite saber o tamanho da lista de dispositivos

  // Gestao de tentativa de ligaçoes
  protected int primary_connect_try_count=1;
  /**
   * The counters start at 1 and a retry happens while count <= limit. With both limits at 2, that
   * gives 3 attempts on the primary address (1 initial + 2 retries), then 2 on the secondary, then
   * the error dialog. addNewHouse resets them for each attempt.
   */
  protected int CONNECTTRYPRIMARY=2;
  protected int secondary_connect_try_count=1;
  protected int CONNECTTRYSECONDARY=2;

  public AddHouseFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Get the application instance
    app = (ATouchApplication) getActivity().getApplication();

    // Non-cancelable, so the back key cannot close it while callbacks are pending; only code paths
    // in this class dismiss it.
    mDialog = new ProgressDialog(getActivity());
    mDialog.setCancelable(false);

    elem_data_list.clear();

    // Title
    getActivity().setTitle(getString(R.string.adicionar_casa));

    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

    ((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
      @Override
      public void onRefresh(Element elem, int action) {
      }
    });

  }

  private void testAllImported(){
    if(devices_imported == (elem_data_list.size()-6)){
      loadHouseDevicesNames();
    }
  }

  private void testAllNames(){
    if(devices_imported == (elem_data_list.size()-6)){
      mDialog.dismiss();
      getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }
  }

  private void loadHouseDevicesNames(){
    devices_imported = 0;
    for(int i=0; i < elem_data_list.size(); i++){
      int code = elem_data_list.get(i).getElemCode();
      String type = elem_data_list.get(i).getElemType();
      Continue cont = new Continue();
      app.server.getDeviceName(cont, "" + code, type);
    }

  }

  private void addHouseDevices(){
    for(int i=0; i < elem_data_list.size(); i++){
      int code = elem_data_list.get(i).getElemCode();
      String type = elem_data_list.get(i).getElemType();
      Continue cont = new Continue();
      app.server.getStatus(cont, "" + code, type);
      mDialog.setMessage(app.getString(R.string.obter_estados_dispositivos));
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_add_house, container, false);

    Button add_house= (Button) v.findViewById(R.id.button_add_house);
    add_house.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        addNewHouse(v);
      }
    });

    return v;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The cast fails for an activity that does not implement the interface, and the exception is
      // rethrown with a message naming that activity.
      mListener = (OnFragmentInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    // Notifies the activity before super.onDetach and before the listener is cleared, so this runs
    // on every detach, whether or not an import already called leaveAddHouseFragment.
    mListener.leaveAddHouseFragment();
    super.onDetach();
    mListener = null;
  }


  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnFragmentInteractionListener {
    void leaveAddHouseFragment();
    void  setActionBarSecondary();
    void startServerTask();
  }

  /**
   * Name, primary URL and primary port are required and checked in that order, and only the first
   * missing one is reported; for example, an empty name with an empty URL shows only the title
   * error. The secondary URL and port may be empty.
   */
  public void addNewHouse(View view) {
    final EditText nameEdit = (EditText) getView().findViewById(R.id.input_house_name);
    String house_name = nameEdit.getText().toString();

    final EditText purlEdit = (EditText) getView().findViewById(R.id.input_prm_url);
    String house_purl = purlEdit.getText().toString();

    final EditText pportEdit = (EditText) getView().findViewById(R.id.input_prm_port);
    String house_pport = pportEdit.getText().toString();

    final EditText surlEdit = (EditText) getView().findViewById(R.id.input_snd_url);
    String house_surl = surlEdit.getText().toString();

    final EditText sportEdit = (EditText) getView().findViewById(R.id.input_snd_port);
    String house_sport = sportEdit.getText().toString();


    if (house_name.equals("")) {
      Toast.makeText(getActivity(), "" + getResources().getString(R.string.ERROTituloCasa), Toast.LENGTH_SHORT).show();
    } else if (house_purl.equals("")) {
      Toast.makeText(getActivity(), "" + getResources().getString(R.string.ERROURLCasa), Toast.LENGTH_SHORT).show();
    } else if (house_pport.equals("")) {
      Toast.makeText(getActivity(), "" + getResources().getString(R.string.ERROPortaCasa), Toast.LENGTH_SHORT).show();
    } else {
      // if house_code>0 then is editing
      if(house_code>0){
        // Updates the house stored under house_code with the current form values; its code stays
        // the same.
        app.EditHouse(house_code, house_name, house_purl, house_pport, house_surl, house_sport);
      }else {
        // The two empty strings fill values this form does not collect; the returned code is kept
        // for editing, registration and device inserts.
        house_code = app.addNewHouse(house_name, house_purl, house_pport, house_surl, house_sport, "", "");
      }


      // set this house as default
      app.setHouseByDefault(house_code);

      if (house_purl != "" && house_pport != "") {
        mDialog.setMessage(getString(R.string.estabelecer_ligacao_url_primario));
        mDialog.show();
        app.setConnectionInfo(house_purl, house_pport);
        // Reset here so a repeated press gets the full set of primary and secondary attempts
        // again.
        primary_connect_try_count = 1;
        secondary_connect_try_count = 1;
        // The continuation carries both addresses, so setConnect can switch to the secondary one
        // without going back to the form.
        ConnectContinue cont = new ConnectContinue(house_name, house_purl, house_pport, house_surl, house_sport);
        Log.e("ADDHOUSEFRAG", "CALLFIRSTCONNECT");
        app.server.firstConnect(cont, house_purl, house_pport);
      }
    }

  }

  /********************* UTILITY Methods *********************/

  private class ElemDevice{
    String elem_code;
    String elem_name;
    String elem_type;
    /**
     * Counts requests for this device's name; addTrie returns the value before incrementing, so
     * successive calls return 1, 2, 3.
     */
    int ntries = 1;

    public ElemDevice(String code, String name, String type){
      elem_code = code;
      elem_name = name;
      elem_type = type;
    }

    public int addTrie(){
      return ntries++;
    }

    public String getCode(){
      return elem_code;
    }

    public String getName(){
      return elem_name;
    }

    public void setName(String name){
      elem_name = name;
    }
  }

  /**
   * Callback object for the whole connect, register and device-list chain; it keeps the form
   * values so retries can reach either address.
   */
  private class ConnectContinue extends Continue{
    String house_name;
    String house_purl;
    String house_surl;
    String house_pport;
    String house_sport;
    public ConnectContinue(String house_name, String house_purl, String house_pport, String house_surl, String house_sport)
    {
      this.house_name = house_name;
      this.house_purl = house_purl;
      this.house_surl = house_surl;
      this.house_pport = house_pport;
      this.house_sport = house_sport;
    }

    @Override
    public void setConnect(String response)
    {
      Log.e("ADDHOUSEFRAG", "SETCONNECT: " + response);
      // Se não houver resposta muda o texto e tenta outra vez
      if (!response.equals("-1")) {
        // tenta receber dados da casa (registo)
        // recebe o número de série da casa
        house_serial_number = response;
        app.addHouseSerialNumber(house_code, house_serial_number);
        try {
          // This same object receives registerDevice. If the call throws, the dialog closes and a
          // connection error is shown, leaving the house saved with its serial number.
          app.server.registerDevice(this);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
          mDialog.dismiss();
          Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
        } catch (ExecutionException e1) {
          e1.printStackTrace();
          mDialog.dismiss();
          Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
        } catch (TimeoutException e1) {
          e1.printStackTrace();
          mDialog.dismiss();
          Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
        }
      } else {

        // Tenta pelo menos CONNECTTRY vezes, ligacao no primario
        if(primary_connect_try_count <= CONNECTTRYPRIMARY){
          primary_connect_try_count+=1;
          // make a call again to process
          app.server.firstConnect(this, house_purl, house_pport);
        } else if (secondary_connect_try_count <= CONNECTTRYSECONDARY){
          // Se falhar um número de vezes(CONNECTTRY) no primario tenta no secundario
          mDialog.setMessage(getString(R.string.estabelecer_ligacao_url_secondario));
          secondary_connect_try_count+=1;
          // Once the primary attempts are used up, each further failure comes back here until the
          // secondary count also passes its limit.
          app.server.firstConnect(this, house_surl, house_sport);
        } else {
          // All attempts failed: the house and its default flag stay saved and the fragment stays
          // open, so pressing the button again edits this house and retries.
          mDialog.dismiss();
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          // Adiciona a mensagem de alerta
          builder.setMessage(R.string.erro_ligacao)
                  .setTitle(R.string.erro_ligacao_title)
                  .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
                    }
                  });
          // Cria uma acção de alerta e apresenta
          AlertDialog dialog = builder.create();
          dialog.show();
        }

      }
    }

    @Override
    public void registerDevice(int serverError, String result)
    {
      // The reply is "uid|response", and each part goes through tryParse, so a non-numeric part
      // becomes -1. For example, "0|0" shows the password error, "5|0" the memory error, "-1|1" or
      // "x|1" deletes the house, and "17|1" stores uid 17 and requests the device list.
      String[] res = result.split("\\|");
      int code_uid = tryParse(res[0]);
      int response = tryParse(res[1]);

      Log.e("ADDROOMFRAG", "registerDevice: " + serverError + " uid: " + code_uid + " response: " + response);

      // The password case must be tested before the general response == 0 case below, which would
      // otherwise catch it.
      if (code_uid == 0 && response == 0) {
        // Password errada
        mDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Adiciona a mensagem de alerta
        builder.setMessage(R.string.erro_password)
                .setTitle(R.string.erro_password_title)
                .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int id)
                  {
                    dialog.cancel();
                  }
                });
        // Cria uma acção de alerta e apresenta
        AlertDialog dialog = builder.create();
        dialog.show();
      } else if (response == 0) {
        // Se não houver memória para adicionar mostra erro
        mDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Adiciona a mensagem de alerta
        builder.setMessage(R.string.erro_memoria)
                .setTitle(R.string.erro_memoria_title)
                .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int id)
                  {
                    dialog.cancel();
                  }
                });
        // Cria uma acção de alerta e apresenta
        AlertDialog dialog = builder.create();
        dialog.show();
      } else if (code_uid == -1) {
        // Se não for possivel adicionar a casa
        mDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Adiciona a mensagem de alerta
        builder.setMessage(R.string.erro_adicionar_casa)
                .setTitle(R.string.adicionar_casa)
                .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int id)
                  {
                    dialog.cancel();
                  }
                });
        // Cria uma acção de alerta e apresenta
        AlertDialog dialog = builder.create();
        dialog.show();
        // Em caso de erro apaga a casa
        app.deleteHouse((int)house_code);
        house_code = 0;

      } else {
        uid = code_uid;
        // Guarda o uid do dispositivo
        app.setDeviceUID("" + uid);
        // Adiciona o uid à base de dados
        app.addHouseUID(house_code, uid);
        mDialog.setMessage(getString(R.string.casa_adicionada));

        Log.e("ADDROOMFRAG", "CALL LOAD DEVICE LIST!");
        // The reply arrives in deviceListLoad on this same object.
        app.server.loadDeviceList(this);
      }
    }

    /**
     * Returns -1 for any text that Integer.parseInt rejects, including null, so a parse failure
     * cannot be told apart from a real -1 in the reply.
     */
    public Integer tryParse(String text)
    {
      Integer result = -1;
      try
      {
        result = Integer.parseInt(text);
      } catch (NumberFormatException nfe)
      {
      }
      return result;
    }


    @Override
    public void deviceListLoad(String result)
    {
      mDialog.setMessage(getString(R.string.carregar_dispositivos));
      // Comma-separated device codes, e.g. "3,7,12" gives list_length 3 and three entries queued
      // with empty name and type. An empty list queues nothing and ends the add.
      String[] list = result.equals("") ? new String[0] : result.split(",");

      list_length = list.length;

      // Clearing drops any codes left from an earlier run, since the list is static and shared.
      devices_list.clear();

      for (int i = 0; i < list_length; i++)
      {
        ElemDevice d = new ElemDevice(list[i],"","");
        devices_list.add(d);
      }

      // With codes queued, this starts the name request for the first one; the rest follow one by
      // one from the replies.
      testIfAllDevicesLoaded();
    }

    /**
     * Stores one device by its type letter, which is case-sensitive: "A" becomes a security unit,
     * "e", "i", "w", "g" and "s" become security devices, and the listed upper-case letters become
     * units with saturation and hue. Any other type is not stored but is still counted, so the
     * count can still reach list_length.
     */
    @Override
    public void setDeviceS(ServerS.DeviceS device)
    {
      if (device.type.equals("A"))
      {
        app.insertSecurityUnity(device.code, device.outputStatus, device.mode, device.type, device.name, house_code);
      } else if (device.type.equals("e") || device.type.equals("i") || device.type.equals("w") || device.type.equals("g") || device.type.equals("s"))
      {
        app.insertSecurityDevice(device.code, device.outputStatus, device.mode, device.type, device.name, house_code);
      } else if (device.type.equals("I") || device.type.equals("Z") || device.type.equals("O") || device.type.equals("S")
              || device.type.equals("D") || device.type.equals("T")|| device.type.equals("M") || device.type.equals("S")|| device.type.equals("G")|| device.type.equals("C")
              )
      {
        // The progress dialog shows the name of each unit as it is stored.
        mDialog.setMessage(device.name);

        app.insertUnity(device.code, device.outputStatus, device.mode, device.type, device.name, house_code, device.saturation, device.hue);
      }
      devices_imported += 1;

      testIfListLoaded();
    }

    /**
     * Gives the same ending as testIfAllDevicesLoaded, reached by counting setDeviceS calls rather
     * than by emptying the queue; with list_length 3 it fires on the third call.
     */
    private void testIfListLoaded(){
      if(devices_imported == list_length){
        mDialog.dismiss();
        app.setAppConnected(true);

        mListener.startServerTask();
        Toast.makeText(getActivity(), "" + getResources().getString(R.string.casa_adicionada), Toast.LENGTH_SHORT).show();
        mListener.leaveAddHouseFragment();
        getActivity().getFragmentManager().popBackStack();
      }
    }
  }

  /**
   * Static queue of codes waiting for names; index 0 is always the one being asked about, and
   * setDeviceData removes it once it has been handled.
   */
  protected static List<ElemDevice> devices_list = new ArrayList<ElemDevice>();

  private class DeviceContinue extends Continue{
    /**
     * The queue entry this callback asks about; its try counter carries across retries because the
     * same callback object is passed back to getDeviceNameR.
     */
    protected ElemDevice elem_device;
    public DeviceContinue(ElemDevice d){
      elem_device = d;
    }

    /**
     * On "error", or on the name "01", the same device is asked again, up to three requests in all;
     * then it is stored with the name "01", or left out after errors, and the queue advances.
     */
    @Override
    public void setDeviceNameR(String response){

      // Se não houver resposta tenta outra vez
      if (!response.equals("error")) {

        // A reply other than "error" is read as "name|type".
        String[] res = response.split("\\|");
        String name = res[0];
        String type = res[1];

        Log.e("ADDROOMFRAG IT", "1 - getDeviceNameR faz set device :: " + elem_device.getCode() + " | " + name + " | " + type);

        // Nome "01" obriga a pedir o nome de novo
        if (name.equals("01") && elem_device.addTrie() < 3) {
          try {
            app.server.getDeviceNameR(this, elem_device.getCode());
          } catch (InterruptedException e1) {
            e1.printStackTrace();
            mDialog.dismiss();
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
          } catch (ExecutionException e1) {
            e1.printStackTrace();
            mDialog.dismiss();
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
          } catch (TimeoutException e1) {
            e1.printStackTrace();
            mDialog.dismiss();
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
          }
        } else {
          // The code comes from the device list and is parsed here, while the name and type from
          // the reply decide how the device is stored.
          setDeviceData(Integer.parseInt(elem_device.getCode()), name, type);
        }
      }else if (elem_device.addTrie() < 3) {
        // Se der erro tenta de novo
        try {
          app.server.getDeviceNameR(this, elem_device.getCode());
        } catch (InterruptedException e) {
          e.printStackTrace();
          mDialog.dismiss();
          Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
        } catch (ExecutionException e) {
          e.printStackTrace();
          mDialog.dismiss();
          Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
        } catch (TimeoutException e) {
          e.printStackTrace();
          mDialog.dismiss();
          Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
        }
      } else {
        // An empty type matches no branch in setDeviceData, so the device is not stored, but it is
        // still removed and the next one is asked for.
        setDeviceData(Integer.parseInt(elem_device.getCode()), "", "");
      }

    }

  }

  /**
   * Requests only the head of the queue, and the next request is made while handling the reply, so
   * name requests never overlap. With an empty queue nothing is sent. If the call throws, the
   * dialog closes and the queue is left as it is, so no further name is requested.
   */
  public void getAllNames(){
    if(devices_list.size() > 0){
      ElemDevice d  = devices_list.get(0);
      String c = d.getCode();
      DeviceContinue cont = new DeviceContinue(d);
      Log.e("ADDROOMFRAG IT","0 - call getDeviceNameR: " + c);
      try {
        app.server.getDeviceNameR(cont, c);
      } catch (InterruptedException e) {
        e.printStackTrace();
        mDialog.dismiss();
        Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
      } catch (ExecutionException e) {
        e.printStackTrace();
        mDialog.dismiss();
        Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
      } catch (TimeoutException e) {
        e.printStackTrace();
        mDialog.dismiss();
        Toast.makeText(getActivity(), "" + getResources().getString(R.string.erro_ligacao), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Inserts with status, mode, saturation and hue all 0, since only the name and type are known at
   * this stage; the type letters follow the same rules as setDeviceS.
   */
  private void setDeviceData(int code, String name, String type){

        Log.e("ADDROOMFRAG IT","3 - insert device " + code + " | " + name + " | " + type);
        if(type.equals("A"))
          app.insertSecurityUnity(code, 0, 0 ,type , name, house_code);
        else if(type.equals("e") || type.equals("i") || type.equals("w") || type.equals("g") || type.equals("s"))
          app.insertSecurityDevice(code, 0, 0, type, name, house_code);
        else if(type.equals("I") || type.equals("Z") || type.equals("O") || type.equals("S")
                || type.equals("D") || type.equals("T") || type.equals("M") || type.equals("S") || type.equals("G") || type.equals("C")){
          mDialog.setMessage(name);

          app.insertUnity(code, 0, 0, type, name, house_code, 0, 0);
        }

        // The size check keeps remove(0) from throwing on an empty queue.
        if(devices_list.size() > 0)
          devices_list.remove(0);

        testIfAllDevicesLoaded();

  }

  /**
   * Called after the list loads and after each device is stored, which forms the loop that walks
   * the queue. On an empty queue it dismisses the dialog, marks the app connected, starts the
   * server task, shows the success toast, notifies the activity and pops the back stack.
   */
  private void testIfAllDevicesLoaded(){

      if(devices_list.size() == 0){
        Log.e("ADDROOMFRAG IT","testIfAllDevicesLoaded() - ALL LOADED");
        mDialog.dismiss();
        app.setAppConnected(true);

        mListener.startServerTask();
        Toast.makeText(getActivity(), "" + getResources().getString(R.string.casa_adicionada), Toast.LENGTH_SHORT).show();
        mListener.leaveAddHouseFragment();
        getActivity().getFragmentManager().popBackStack();
      }
      else {
        Log.e("ADDROOMFRAG IT", "testIfAllDevicesLoaded() - GETALLNAMES");
        getAllNames();
      }
  }
}
