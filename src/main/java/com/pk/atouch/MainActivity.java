/*
 * Runs the app's main screen: a drawer layout whose centre frame shows one fragment at a time, a
 * password-gated start drawer with settings and programming menus, and an end drawer listing
 * houses and the default house's floors from the local database. Fragments call back through the
 * listener methods, and these swap the centre fragment, tagging it so back presses know whether to
 * pop or remove it. A background ServerThread reads comma-separated lines from app.server.in,
 * writes status changes through app, and posts Messages to server_handler on the UI thread, which
 * turns each into an Element for the registered FragmentRefreshListener. Reading is paused and
 * resumed through ContinueThread and app's server-task flag, while runServerThread and
 * startServerTask create the thread itself. A connectivity receiver and the Continue callbacks
 * reconnect and pick the screen that matches the connection state.
 */
package com.pk.atouch;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the interaction listener of each listed fragment, so those fragments reach navigation
 * and reader control through the overriding methods below.
 */
public class MainActivity extends Activity
        implements HouseListFragment.OnFragmentInteractionListener,
        FloorListFragment.OnFragmentInteractionListener,
        EditRoomListFragment.OnFragmentInteractionListener,
        UnityListFragment.OnFragmentInteractionListener,
        RoomListFragment.OnFragmentInteractionListener,
        RoomFragment.OnFragmentInteractionListener,
        ProgramListFragment.OnFragmentInteractionListener,
        DeleteListFragment.OnFragmentInteractionListener,
        NoConnectionFragment.OnFragmentInteractionListener,
        SecuritySystemFragment.OnFragmentInteractionListener,
        KeyPadFragment.OnFragmentInteractionListener,
        AddRoomFragment.OnFragmentInteractionListener,
        EditRoomFragment.OnFragmentInteractionListener,
        AddHouseFragment.OnFragmentInteractionListener,
        EditHouseFragment.OnFragmentInteractionListener,
        ConfigPasswordFragment.OnFragmentInteractionListener,
        AddFloorFragment.OnFragmentInteractionListener,
        EditFloorFragment.OnFragmentInteractionListener,
        SecurityEventsListFragment.OnFragmentInteractionListener,
        CamaraListFragment.OnFragmentInteractionListener,
        EmptyMainFragment.OnFragmentInteractionListener
{
    /**
     * Tag for screens opened from the menus or the add and edit actions; processBackAction pops it
     * when a back-stack entry exists, or removes it directly when the stack is empty.
     */
    private static final String CANGOBACK = "CANGOBACK";
    /**
     * Tag for the room and security screens; when back pops one of these, the main custom action
     * bar is also restored.
     */
    private static final String HOUSEORSECURITY = "HOUSEORSECURITY";
    /**
     * Message codes for server_handler; their mapping to refresh kinds is described at
     * FragmentRefreshListener.
     */
    private static final int UPDATE_LIST = 301;
    private static final int UPDATE_SECURITY = 302;
    private static final int UPDATE_SECURITY_ELEM = 303;
    private static final int UPDATE_SECURITY_SET = 304;
    private static final int PROG_ELEM_SET = 305;
    private static final int DATA_SET = 306;
    private static final int DEVICE_CONNECTED = 307;
    private static final int DEVICE_REGISTED = 308;
    private static final int LIST_LOAD = 309;
    private static final int UPDATE_DEVICE_NAME = 310;
    private static final int DATA_SET_CONFIRM = 311;
    private static final int EVENT = 312;
    private static final int SET_DEVICE_NAME = 313;
    private static final int BUTTON_CONFIRM = 314;
    /**
     * Shared application object; this class reads connection state, stored addresses, default
     * house and floor codes and database cursors from it, and reaches the server connection
     * through app.server.
     */
    protected ATouchApplication app;
    private DrawerLayout mDrawerLayout;
    private ListView lDrawerList;
    private ListView lDrawerProgList;
    private View lDrawer;
    private ListView rDrawerList;
    private ListView rDrawerListFloor;
    private View rDrawer;
    /**
     * Backing list of the floor adapter; it is cleared and refilled in place, so the adapter
     * holding it sees new rows after notifyDataSetChanged.
     */
    ArrayList<SimpleElement> floor_list;
    /**
     * Backing list of the house adapter, filled in place by loadHouseFloorMenuList and indexed by
     * row position in OnRowClickListener.
     */
    ArrayList<SimpleElement> house_list;
    /**
     * Default house code as seen by the reader thread; read in onCreate and refreshed in
     * startServerThread, and passed to app whenever the reader stores a security status.
     */
    long house_code = 0;
    /**
     * Open state of each drawer is tracked by hand; every toggle path flips the matching flag and
     * closes the other drawer first, so at most one drawer is open at a time.
     */
    private boolean leftdrawer_open = false;
    private boolean rightdrawer_open = false;
    /**
     * Set by a first back press on the base screen and cleared 2000 ms later, so only a second
     * press inside that window leaves for the home screen.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * actionBarLayout is the custom view in the action bar; setActionBarMain inflates a new one
     * each time, so alarm changes made on an older instance do not carry over.
     */
    private ViewGroup actionBarLayout, actionBarLayout2;
    ImageButton button_left_drawer;
    ImageButton button_left_drawer2;
    ImageButton button_right_drawer;
    ImageButton button_right_drawer2;

    /**
     * Adapters of the end drawer's floor and house lists; loadHouseFloorMenuList creates new ones,
     * and row clicks and loadHouseFloorList notify them.
     */
    SimpleElementAdapter floor_adapter;
    SimpleElementAdapter house_adapter;

    /**
     * Try counters start at 1 with a limit of 2 each; since ChangeHouseContinue increments before
     * each retry while the count is at most the limit, a house change makes 3 primary attempts
     * (the first plus 2 retries) and then 2 secondary attempts before giving up.
     */
    protected int primary_connect_try_count = 1, CONNECTTRYPRIMARY = 2, secondary_connect_try_count = 1, CONNECTTRYSECONDARY = 2;
    /**
     * Registered in onCreate and again in onRestart, and unregistered in onStop.
     */
    public BroadcastReceiver networkStateReceiver;
    public boolean run_server_thread = true;
    /**
     * Created in onCreate on the UI thread, so messages the reader posts are handled on the UI
     * thread, where fragments and views can be changed.
     */
    private Handler server_handler;
    /**
     * The reader thread this activity tracks; runServerThread and startServerTask replace it, and
     * onDestroy cancels it.
     */
    ServerThread thread_listener = null;
    /**
     * Single listener slot; each set replaces the previous one, and the handler hands it every
     * decoded server message.
     */
    public MainActivity.FragmentRefreshListener fragmentRefreshListener;
    /**
     * Pause switch of the reader: it is checked before each read, and while false no line is read
     * but the thread stays alive.
     */
    AtomicBoolean ContinueThread = new AtomicBoolean(true);

    /**
     * The lists are created here, before onCreate, so the adapters and the clear calls always have
     * a list to work on.
     */
    public MainActivity()
    {
        this.house_list = new ArrayList<>();
        this.floor_list = new ArrayList<>();
        this.doubleBackToExitPressedOnce = false;
    }


    /**
     * Builds views before touching data, starts the reader before creating server_handler, and
     * registers the network receiver and builds the start menu last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (ATouchApplication) getApplication();
        house_code = app.getDefaultHouseCode();

        this.mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Locked closed means swiping cannot open either drawer; the top buttons still open them
        // through openDrawer calls.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        this.lDrawerList = (ListView)findViewById(R.id.left_drawer);
        this.lDrawerProgList = (ListView)findViewById(R.id.left_drawer_program);
        this.rDrawerList = (ListView)findViewById(R.id.right_list_house);
        this.rDrawerListFloor = (ListView)findViewById(R.id.right_list_floor);
        this.button_left_drawer = (ImageButton)findViewById(R.id.left_drawer_top_button);

        // The version label keeps its layout text when the package info cannot be read or the
        // version name is empty.
        TextView version_label = (TextView)findViewById(R.id.label_version);
        String versionName = "";
        PackageManager packageManager = this.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) { }
        }
        if (!versionName.equals(""))
            version_label.setText(getString(R.string.version) + " " + versionName);

        // This button toggles the end drawer, reloading the house and floor lists from the
        // database before it opens.
        if(this.button_left_drawer!=null)
        {
            this.button_left_drawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadHouseFloorMenuList();
                    if (rightdrawer_open)
                    {
                        mDrawerLayout.closeDrawer(Gravity.END);
                        rightdrawer_open = false;
                    }
                    else {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        mDrawerLayout.openDrawer(Gravity.END);
                        rightdrawer_open = true;
                    }
                }
            });
        }

        // This button goes through leftDrawerOpen, which asks for the menu password when one is
        // set before toggling the start drawer.
        this.button_right_drawer = (ImageButton)findViewById(R.id.right_drawer_top_button);
        if(this.button_right_drawer!=null)
        {
            this.button_right_drawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    leftDrawerOpen( v );
                }
            });

        }


        // Inflated with no parent, then sized to fill the whole action bar through MATCH_PARENT
        // layout params.
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        actionBarLayout2 = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar2, null);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // Picks the first centre screen from the connection state and whether any house is stored.
        addContentLayoutView();

        // The reader starts only if app already counts as connected; otherwise a later connect
        // callback starts it.
        if(app.getAppConnected())
            runServerThread();

        // Each branch copies message fields into a new Element and calls onRefresh with a kind
        // number; bundle keys that are missing fall back to "" or 0, and a what value that no
        // branch handles is ignored.
        server_handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == UPDATE_LIST) {
                    Log.e("MAINACTIVITY HANDLEMSG","code: " + msg.arg1 + " type: " + msg.getData().getString("type", "") + " state: " + msg.getData().getInt("state", 0));
                    // For UPDATE_LIST the bundle holds hue and saturation only when the line had
                    // them, so both default to 0 otherwise.
                    Element elem = new Element(0, msg.arg1, "", "", msg.getData().getString("type", ""), msg.getData().getInt("state", 0), msg.getData().getInt("mode", 0),msg.getData().getInt("saturation" , 0),msg.getData().getInt("hue", 0));
                    getFragmentRefreshListener().onRefresh (elem,1);
                } else if (msg.what == UPDATE_SECURITY_ELEM) {
                    Log.e("MAINACTIVITY HANDLEMSG","code: " + msg.arg1 + " type: " + msg.getData().getString("type", "") + " state: " + msg.getData().getInt("state", 0));
                    Element elem = new Element(0, msg.arg1, "", "", msg.getData().getString("type", ""), msg.getData().getInt("state", 0), msg.getData().getInt("mode", 0), 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,2);
                } else if (msg.what == UPDATE_SECURITY) {
                    Element elem = new Element(0, msg.arg1, "", "", msg.getData().getString("type", ""), msg.getData().getInt("state", 0), msg.getData().getInt("mode", 0), msg.getData().getInt("hue", 0),msg.getData().getInt("saturation", 0));
                    getFragmentRefreshListener().onRefresh (elem,3);
                } else if (msg.what == UPDATE_SECURITY_SET) {
                    // Requests a status for the code in arg1 with the letter "A", through a plain
                    // Continue; this branch calls no refresh.
                    Continue cont = new Continue();
                    app.server.getStatus(cont, "" + msg.arg1, "A");
                } else if (msg.what == PROG_ELEM_SET) {
                    Element elem = new Element(msg.arg2, msg.arg1, "", "", msg.getData().getString("type", ""), 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,4);
                } else if (msg.what == DATA_SET) {
                    Element elem = new Element(0, msg.arg1, msg.getData().getString("codes", ""), "", msg.getData().getString("type", "") , 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,5);
                } else if (msg.what == DEVICE_CONNECTED) {
                    Element elem = new Element(0, 0, msg.getData().getString("serial", ""), "", "" , 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,6);
                } else if (msg.what == DEVICE_REGISTED)
                {
                    Element elem = new Element( msg.arg1, msg.arg2, "", "", "" , 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,7);
                } else if (msg.what == LIST_LOAD)
                {
                    Element elem = new Element( 0, 0, msg.getData().getString("list", ""), "", msg.getData().getString("type", "") , 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,8);
                } else if (msg.what == UPDATE_DEVICE_NAME)
                {
                    Element elem = new Element( 0, msg.arg1, msg.getData().getString("name", ""), "", msg.getData().getString("type", "") , 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,9);
                } else if (msg.what == DATA_SET_CONFIRM)
                {
                    Element elem = new Element( 0, msg.arg1, msg.getData().getString("codes", ""), "", msg.getData().getString("type", "") , 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,10);
                } else if (msg.what == EVENT)
                {
                    // The position string is parsed to an int here, and the event code, type and
                    // timestamp go in as strings; arg1 is not used by this branch.
                    Element elem = new Element( 0, Integer.parseInt(msg.getData().getString("position", "")), msg.getData().getString("event_code", ""), msg.getData().getString("event_type", ""), msg.getData().getString("timestamp", "") , 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,11);
                } else if (msg.what == SET_DEVICE_NAME)
                {
                    // The name-confirmation value from arg2 is placed where the other branches put
                    // the state.
                    Element elem = new Element( 0, msg.arg1, "", "", msg.getData().getString("type", "") , msg.arg2, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,12);
                } else if (msg.what == BUTTON_CONFIRM)
                {
                    Element elem = new Element( msg.arg1, msg.arg2, "", "", "" , 0, 0, 0, 0);
                    getFragmentRefreshListener().onRefresh (elem,14);
                }

                super.handleMessage(msg);
            }

        };

        // On every connectivity broadcast while app is not connected, it redraws the centre
        // screen; when a network is active and both primary URL and port are stored, it also
        // starts a connect whose result ConnectContinue handles. While connected, broadcasts are
        // ignored.
        this.networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if (!app.getAppConnected() && activeNetwork != null)
                {
                    addContentLayoutView();

                    String purl = app.getPrimaryURL();
                    String pport = app.getPrimaryPort();
                    if (!purl.equals("") && !pport.equals(""))
                    {
                        ConnectContinue cont = new ConnectContinue();
                        app.server.firstConnect(cont, purl, pport);
                    }
                } else if (!app.getAppConnected())
                {
                    addContentLayoutView();
                }
            }
        };

        IntentFilter filter =  new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.networkStateReceiver, filter);

        // The start menu depends on whether houses exist, so it is rebuilt whenever the content
        // view is rebuilt as well.
        this.setLeftMenu();

    }

    /**
     * Builds the start drawer's two menus from the house table. With no house, only the houses
     * entry is offered and the programming list is emptied; with houses, the settings list has 3
     * entries and the programming list 6. The order of entries must match the position switches in
     * selectOptionMenu and selectOptionProgMenu.
     */
    private void setLeftMenu()
    {
        List<HashMap<String,String>> op_set_list = new ArrayList<HashMap<String,String>>();
        boolean houses = haveHouses();
        if(!houses)
        {
            String[] op_set = new String[1];
            op_set[0] = getString(R.string.definir_casas);
            int[] op_set_icons = new int[1];
            op_set_icons[0] = R.drawable.ic_menu_edit;

            HashMap<String, String> hm = new HashMap<>();
            hm.put("title", op_set[0]);
            // The drawable id is stored as a string because SimpleAdapter binds a string to an
            // ImageView by parsing it as a resource id.
            hm.put("icon", Integer.toString(op_set_icons[0]));
            op_set_list.add(hm);

            TextView label_set = (TextView)findViewById(R.id.label_definicoes);
            label_set.setVisibility(View.GONE);

        } else
        {
            String[] op_set = new String[3];
            op_set[0] = getString(R.string.definir_casas);
            op_set[1] = getString(R.string.definir_pisos);
            op_set[2] = getString(R.string.definir_salas);
            int[] op_set_icons = new int[3];
            op_set_icons[0] = R.drawable.ic_menu_edit;
            op_set_icons[1] = R.drawable.ic_menu_edit;
            op_set_icons[2] = R.drawable.ic_menu_edit;

            for(int i=0;i<3;i++)
            {
                HashMap<String, String> hm = new HashMap<>();
                hm.put("title", op_set[i]);
                hm.put("icon", Integer.toString(op_set_icons[i]));
                op_set_list.add(hm);
            }

        }
        String[] from = {"title", "icon"};
        SimpleAdapter op_set_adapter = new SimpleAdapter(this, op_set_list, R.layout.custom_image_title_item, from, new int[] {R.id.list_title, R.id.list_icon});
        this.lDrawerList.setAdapter(op_set_adapter);
        this.lDrawerList.setOnItemClickListener(new MainActivity.LeftDrawerItemClickListener());

        if(houses)
        {
            TextView label_set = (TextView)findViewById(R.id.label_definicoes);
            label_set.setVisibility(View.VISIBLE);
            String[] op_set2 = new String[6];
            op_set2[0] = getString(R.string.lista_dispositivos);
            op_set2[1] = getString(R.string.configurar_teclado);
            op_set2[2] = getString(R.string.programar);
            op_set2[3] = getString(R.string.apagar);
            op_set2[4] = getString(R.string.definir_palavra_passe);
            op_set2[5] = getString(R.string.lista_camaras);
            int[] op_set_icons2 = new int[6];
            op_set_icons2[0] = R.drawable.ic_menu_device_list;
            op_set_icons2[1] = R.drawable.ic_setting;
            op_set_icons2[2] = R.drawable.ic_menu_prog;
            op_set_icons2[3] = R.drawable.ic_menu_erasing;
            op_set_icons2[4] = R.drawable.ic_menu_config;
            op_set_icons2[5] = R.drawable.ic_setting;

            List<HashMap<String,String>> op_set_list2 = new ArrayList<HashMap<String,String>>();
            for(int i=0;i<6;i++)
            {
                HashMap<String, String> hm = new HashMap<>();
                hm.put("title", op_set2[i]);
                hm.put("icon", Integer.toString(op_set_icons2[i]));
                op_set_list2.add(hm);
            }
            String[] from2 = {"title", "icon"};
            SimpleAdapter op_set_adapter2 = new SimpleAdapter(this, op_set_list2, R.layout.custom_image_title_item, from2, new int[] {R.id.list_title, R.id.list_icon});
            this.lDrawerProgList.setAdapter(op_set_adapter2);
            this.lDrawerProgList.setOnItemClickListener(new MainActivity.LeftDrawerProgItemClickListener());

            // The end drawer lists are refreshed only when houses exist, since their queries need
            // a default house.
            this.loadHouseFloorMenuList();
        }else
        {
            TextView label_set = (TextView)findViewById(R.id.label_definicoes);
            label_set.setVisibility(View.GONE);
            this.lDrawerProgList.setAdapter( null );
        }

    }


    /**
     * Refreshes the house and floor lists, then toggles the end drawer, closing the start drawer
     * before opening.
     */
    public void rightDrawerOpen()
    {
        loadHouseFloorMenuList();
        if (rightdrawer_open)
        {
            mDrawerLayout.closeDrawer(Gravity.END);
            rightdrawer_open = false;
        }
        else {
            mDrawerLayout.closeDrawer(Gravity.START);
            mDrawerLayout.openDrawer(Gravity.END);
            rightdrawer_open = true;
        }
    }

    /**
     * With no menu password stored, toggles the start drawer at once; otherwise a dialog asks for
     * it, and v only supplies the dialog's context.
     */
    public void leftDrawerOpen(View v)
    {
        if(app.getMenuPassword().equals(""))
        {
            if (leftdrawer_open)
            {
                mDrawerLayout.closeDrawer(Gravity.START);
                leftdrawer_open = false;
            } else {
                mDrawerLayout.closeDrawer(Gravity.END);
                mDrawerLayout.openDrawer(Gravity.START);
                leftdrawer_open = true;
            }
        } else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setView( getLayoutInflater().inflate(R.layout.ss_password_dialog, null) )
                    .setMessage(getString(R.string.introduza_password))
                    .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            // The dialog is shown first because its content view, and so the code field, is only
            // in place once it is shown.
            dialog.show();

            // The drawer opens as soon as the typed text matches the menu password
            final Dialog passwordDialog = dialog;
            final EditText tcode = (EditText) passwordDialog.findViewById(R.id.ss_code);
            tcode.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {}

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                // Checks on every keystroke with no confirm button: for a password "1234", typing
                // "1", "12", "123" does nothing, and the fourth character closes the dialog and
                // toggles the drawer; text that never matches leaves the dialog open.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String pass = tcode.getText().toString();
                    if (pass.equals(app.getMenuPassword()))
                    {
                        passwordDialog.cancel();
                        if (leftdrawer_open)
                        {
                            mDrawerLayout.closeDrawer(Gravity.START);
                            leftdrawer_open = false;
                        } else
                            {
                                mDrawerLayout.closeDrawer(Gravity.END);
                                mDrawerLayout.openDrawer(Gravity.START);
                                leftdrawer_open = true;
                            }
                    }
                }
            });
        }

    }

    /**
     * Always creates and starts a new reader, whether or not the previous one is still alive.
     */
    public void runServerThread()
    {
        // the reader it replaces ends after the line it may be reading
        if (this.thread_listener != null)
            this.thread_listener.cancelThread();
        this.thread_listener = new ServerThread();
        this.thread_listener.start();
    }

    /**
     * Reloads every house and the default house's floors from the database, marks the rows whose
     * codes equal the stored default house and floor, and gives each list a new adapter; when no
     * code matches, no row is checked.
     */
    public void loadHouseFloorMenuList()
    {
        this.house_list.clear();
        this.floor_list.clear();

        Cursor cursor_house = app.getData("house_list", "codhouse as _id, name, house_number", "");

        SimpleElement elem;

        if (cursor_house.moveToFirst()) {
            do {
                int codhouse = cursor_house.getInt(cursor_house.getColumnIndex("_id"));
                String title = cursor_house.getString(cursor_house.getColumnIndex("name"));
                String house_number = cursor_house.getString(cursor_house.getColumnIndex("house_number"));

                elem = new SimpleElement(codhouse, title, "", "", "");
                if (codhouse == app.getDefaultHouseCode())
                    elem.setSelectedValue(true);
                else
                    elem.setSelectedValue(false);

                elem.setHouseNumber( house_number );
                this.house_list.add(elem);
            } while (cursor_house.moveToNext());
        }
        house_adapter = new SimpleElementAdapter(this, this.house_list,1);
        this.rDrawerList.setAdapter(house_adapter);


        // The floor query uses the default house code as stored now, so it should run after any
        // change of default house.
        Cursor cursor_floor = app.getData("house_floor_list", "codfloor as _id, name", "codhouse=" + app.getDefaultHouseCode());
        if (cursor_floor.moveToFirst()) {
            do {
                int codfloor = cursor_floor.getInt(cursor_floor.getColumnIndex("_id"));
                String title = cursor_floor.getString(cursor_floor.getColumnIndex("name"));

                elem = new SimpleElement(codfloor, title, "", "", "");
                if (codfloor == app.getDefaultFloorCode())
                    elem.setSelectedValue(true);
                else
                    elem.setSelectedValue(false);

                this.floor_list.add(elem);
            } while (cursor_floor.moveToNext());
        }
        floor_adapter = new SimpleElementAdapter(this, this.floor_list,2);
        this.rDrawerListFloor.setAdapter(floor_adapter);

    }

    /**
     * Switches to the standard bar with title and home shown; a home selection then reaches
     * onOptionsItemSelected and goes to processBackAction.
     */
    public void setActionBarSecondary()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Inflates a new custom bar each call, so any alarm colour or text set on the previous bar is
     * dropped, and hides the top drawer button when no house exists.
     */
    public void setActionBarMain()
    {
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        boolean houses = haveHouses();
        if(!houses)
            ((ImageButton)this.actionBarLayout.findViewById(R.id.left_drawer_top_button)).setVisibility( View.GONE );
    }

    /**
     * Chooses the base screen: connected shows the room list; disconnected shows
     * NoConnectionFragment when houses exist, or EmptyMainFragment when none do. It is committed
     * with no tag or back-stack entry, allowing state loss so calls from the receiver or connect
     * callbacks after the state is saved do not throw, and then resets the action bar and start
     * menu.
     */
    public void addContentLayoutView()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment;
        boolean appcon = app.getAppConnected();
        boolean houses = haveHouses();
        if(appcon)
            fragment = new RoomListFragment();
        else
        {
            if(houses)
                fragment = new NoConnectionFragment();
            else
                fragment = new EmptyMainFragment();
        }
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        setActionBarMain();
        this.setLeftMenu();
    }

    /**
     * Returns true at the first row with a code above 0; rows with 0 or negative codes, or an
     * empty table, give false.
     */
    private boolean haveHouses()
    {
        Cursor cursor = this.app.getData("house_list", "codhouse as _id", "");
        if (cursor.moveToFirst())
        {
            do
            {
                int code = cursor.getInt(cursor.getColumnIndex("_id"));
                if (code>0)
                    return true;
            } while (cursor.moveToNext());
        }
        return false;
    }


    private boolean haveCamaras()
    {
        // As with houses, only a positive camera code counts, and only the default house's
        // cameras, the ones CamaraList shows.
        Cursor cursor = this.app.getDataQuery("select codcamara as _id from camara_list where codhouse=?",
                new String[] {""+app.getDefaultHouseCode()});
        if (cursor.moveToFirst())
        {
            do
            {
                int code = cursor.getInt(cursor.getColumnIndex("_id"));
                if (code>0)
                    return true;
            } while (cursor.moveToNext());
        }
        return false;
    }


    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that case is ignored so a repeated stop is harmless.
     */
    @Override
    protected void onStop()
    {
        if (this.networkStateReceiver!=null)
        {
            try {
                unregisterReceiver( this.networkStateReceiver );
            } catch (IllegalArgumentException e) {  }
        }
        super.onStop();
    }

    /**
     * Re-registers the receiver that onStop removed, since onCreate does not run again on restart.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        registerReceiver(this.networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Only flags the reader to end; it stops after any read it is blocked in returns.
     */
    @Override
    protected void onDestroy()
    {
        if (this.thread_listener != null)
            this.thread_listener.cancelThread();
        super.onDestroy();
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles itself;
     * for those, the activity is not recreated.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig)
    {
        super.onConfigurationChanged( newConfig );
        // In landscape, the camera list opens only when at least one camera of the default house
        // has a positive code.
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            if( this.haveCamaras() )
            {
                Intent camara_list = new Intent(this, CamaraList.class);
                startActivity( camara_list );
            }
        }
    }


    @Override
    public void onBackPressed()
    {
        processBackAction();
    }

    /**
     * With back-stack entries, a visible CANGOBACK screen is popped; otherwise a visible
     * HOUSEORSECURITY screen is popped and the main bar restored; anything else does nothing. With
     * an empty stack, a visible CANGOBACK screen opened from the menus is removed; otherwise two
     * presses within 2000 ms send the user to the home screen without finishing this activity.
     */
    protected void processBackAction()
    {
        FragmentManager fragmentManager = getFragmentManager();

        if(fragmentManager.getBackStackEntryCount()>0)
        {
            Fragment fragment = fragmentManager.findFragmentByTag(CANGOBACK);
            if(fragment!=null && fragment.isVisible())
                fragmentManager.popBackStack();
            else
            {
                fragment = fragmentManager.findFragmentByTag(HOUSEORSECURITY);
                if(fragment!=null && fragment.isVisible())
                {
                    fragmentManager.popBackStack();
                    setActionBarMain();
                }
            }
        } else if(fragmentManager.getBackStackEntryCount()==0)
        {
            Fragment fragment = fragmentManager.findFragmentByTag(CANGOBACK);
            if(fragment!=null && fragment.isVisible())
                fragmentManager.beginTransaction().remove(fragment).commit();
            else
            {
                if (this.doubleBackToExitPressedOnce)
                {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                } else {
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, getString(R.string.sair_da_app), Toast.LENGTH_SHORT).show();

                    // The Handler is created on the UI thread, so the reset runs there, 2000 ms
                    // after the first press.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * The add actions open their add screens; the home item acts as a back press; action_scenario
     * and unknown ids return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_add_room:
                this.openNewRoomFragment();
                return true;
            case R.id.action_add_floor:
                this.openNewFloorFragment();
                return true;
            case R.id.action_add_house:
                this.openNewHouseFragment();
                return true;
            case R.id.action_add_camara:
                this.openNewCamaraFragment();
                return true;
            case R.id.action_scenario:
                return false;
            case android.R.id.home:
                this.processBackAction();
                return true;
        }
        return false;
    }

    @Override
    public void onFragmentInteraction(String id)
    {

    }

    /**
     * For type "Room" opens RoomFragment with id under "room_code", on the back stack and tagged
     * HOUSEORSECURITY, so back returns to the previous screen and restores the main bar.
     */
    @Override
    public void onFragmentInteraction(long id, String type)
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = null;
        if(type.equals("Room") )
        {
            fragment = new RoomFragment();
            Bundle args = new Bundle();
            args.putLong("room_code", id);
            fragment.setArguments(args);
        }
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, HOUSEORSECURITY).addToBackStack(null).commit();
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Same tag and back-stack handling as the room screen, so back leaves the security screen the
     * same way.
     */
    public void openSecuritySystemRoom()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new SecuritySystemFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, HOUSEORSECURITY).addToBackStack(null).commit();
    }

    /**
     * Supplies no view; callers receive null.
     */
    @Override
    public View setActionBarAddButton() {
        return null;
    }

    /**
     * Turns the current custom bar red and shows the alarm text; a later setActionBarMain replaces
     * this bar, and the notice with it.
     */
    public void setAlarmNotice( String alarm )
    {
        this.actionBarLayout.setBackgroundResource(R.color.red);
        TextView alarm_text = (TextView)this.actionBarLayout.findViewById(R.id.bar_alarm_text);
        alarm_text.setText(alarm);
    }

    /**
     * Puts back the header colour and empties the alarm text on the current custom bar.
     */
    public void disableAlarmNotice()
    {
        this.actionBarLayout.setBackgroundResource(R.color.blue_header);
        TextView alarm_text = (TextView)this.actionBarLayout.findViewById(R.id.bar_alarm_text);
        alarm_text.setText("");
    }

    /**
     * Rebuilds the base screen, rather than popping, when the security screen is left.
     */
    @Override
    public void leaveSecurityRoom() {
        this.addContentLayoutView();
    }

    /**
     * Passes the camera code under "code"; the edit screens use different keys ("code",
     * "room_code", "house_code"), and each receiving fragment must read the key used here.
     */
    @Override
    public void openEditCamaraFragment( int code )
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new EditCamaraFragment();
        Bundle args = new Bundle();
        args.putInt("code", code);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }

    @Override
    public void leaveOptionFragment()
    {
        this.addContentLayoutView();
    }

    /**
     * Replaces the add-room screen with the room editing list, with no tag or back-stack entry.
     */
    @Override
    public void leaveAddRoom()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new EditRoomListFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void openNewRoomFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new AddRoomFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }

    @Override
    public void openEditRoomFragment( int code )
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new EditRoomFragment();
        Bundle args = new Bundle();
        args.putInt("room_code", code);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }

    public void openNewCamaraFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new AddCamaraFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }


    /**
     * Pauses the reader before house settings can be edited; leaveEditHouseFragment re-enables it.
     */
    @Override
    public void openEditHouseFragment( int code )
    {
        this.stopServerThread();
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new EditHouseFragment();
        Bundle args = new Bundle();
        args.putInt("house_code", code);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }


    public void openNewFloorFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new AddFloorFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }


    @Override
    public void openEditFloorFragment( int code )
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new EditFloorFragment();
        Bundle args = new Bundle();
        args.putInt("code", code);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }


    /**
     * Pauses the reader, as editing does, before the new-house screen opens.
     */
    public void openNewHouseFragment()
    {
        this.stopServerThread();
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new AddHouseFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }

    /**
     * Runs only when app is connected; when it is not, the reader stays paused.
     */
    @Override
    public void leaveAddHouseFragment() {
        if(app.getAppConnected())
        {
            // Resumes reading only when connected. It starts a new reader thread only if none is
            // alive.
            this.startServerThread();
            if (thread_listener == null || !thread_listener.isAlive())
                runServerThread();
        }

    }
    /**
     * Re-enables the reader flags but starts no thread, so it relies on the previous reader still
     * being alive.
     */
    @Override
    public void leaveEditHouseFragment() {
        this.startServerThread();
    }

    @Override
    public void openEventListFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new SecurityEventsListFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }

    @Override
    public void openEditElementFragment( int code)
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new EditElementFragment();
        Bundle args = new Bundle();
        args.putInt("code", code);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).addToBackStack(null).commit();
    }

    @Override
    public void startServerTask()
    {
        // Starts a reader only while none is alive. runServerThread, by contrast, always
        // replaces it with a new thread.
        if(thread_listener==null || !thread_listener.isAlive())
        {
            thread_listener = new ServerThread();
            thread_listener.start();
        }
    }

    /**
     * Toggles the start drawer through the password check.
     */
    public void openRightDrawer(View view)
    {
        this.leftDrawerOpen(view);
    }

    /**
     * Toggles the end drawer with the house and floor lists.
     */
    public void openLeftDrawer(View view)
    {
        this.rightDrawerOpen();
    }

    private class LeftDrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainActivity.this.selectOptionMenu(position);
        }
    }

    private class LeftDrawerProgItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainActivity.this.selectOptionProgMenu(position);
        }
    }

    /**
     * Positions 0 to 2 match the three settings entries; with no house, the menu only offers
     * position 0. The screen is tagged CANGOBACK without a back-stack entry, so back removes it
     * through the empty-stack branch of processBackAction.
     */
    private void selectOptionMenu(int position)
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment;
        switch( position )
        {
            case 0:
                fragment = new HouseListFragment();
                break;
            case 1:
                fragment = new FloorListFragment();
                break;
            case 2:
                fragment = new EditRoomListFragment();
                break;
            default:
                fragment = new RoomListFragment();
        }

        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).commit();

        mDrawerLayout.closeDrawer(Gravity.START); leftdrawer_open = false;
    }

    /**
     * Positions 0 to 5 follow the six programming entries in setLeftMenu's order, and any other
     * position shows the room list.
     */
    private void selectOptionProgMenu(int position)
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment;
        switch( position )
        {
            case 0:
                fragment = new UnityListFragment();
                break;
            case 1:
                fragment = new KeyPadFragment();
                break;
            case 2:
                fragment = new ProgramListFragment();
                break;
            case 3:
                fragment = new DeleteListFragment();
                break;
            case 4:
                fragment = new ConfigPasswordFragment();
                break;
            case 5:
                fragment = new CamaraListFragment();
                break;
            default:
                fragment = new RoomListFragment();
        }
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CANGOBACK).commit();

        mDrawerLayout.closeDrawer(Gravity.START); leftdrawer_open = false;
    }

    /**
     * Renders the end drawer's rows: type 1 for houses, with the house number, and type 2 for
     * floors. Each row gets its own click listener, so getItem and getItemId are not relied on for
     * selection.
     */
    private class SimpleElementAdapter extends BaseAdapter
    {
        protected Context ctx;
        protected ArrayList<SimpleElement> data_list;
        protected int type;

        public SimpleElementAdapter(MainActivity mainActivity, ArrayList<SimpleElement> list, int type)
        {
            this.ctx = mainActivity;
            this.data_list = list;
            this.type = type;
        }

        @Override
        public int getCount()
        {
            return this.data_list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from the layout's defaults.
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            ViewHolder viewHolder = new ViewHolder();

            if(this.type==1)
            {
                rowView = inflater.inflate(R.layout.custom_title_check_house_item, null);
                viewHolder.house_number = (TextView) rowView.findViewById(R.id.house_number);
            }
            else
                rowView = inflater.inflate(R.layout.custom_title_check_item, null);

            viewHolder.title = (TextView) rowView.findViewById(R.id.list_title);
            viewHolder.check = (ImageView) rowView.findViewById(R.id.list_check);
            rowView.setTag(viewHolder);

            String title = data_list.get(position).getTitle();
            viewHolder.title.setText(title);
            if(this.type== 1)
            {
                String house_number = data_list.get(position).getHouseNumber();
                viewHolder.house_number.setText(house_number);
            }
            boolean selected = data_list.get(position).isSelected();
            // Only unselected rows need changing, since a freshly inflated row starts with the
            // check mark visible.
            if(!selected)
                viewHolder.check.setVisibility(View.GONE);

            rowView.setOnClickListener(new OnRowClickListener(this.data_list.get(position).getCode(), position, this.type));
            return rowView;
        }

        public class ViewHolder {
            public TextView title, house_number;
            public ImageView check;
        }

    }

    /**
     * Holds the row's code, list position and list type captured at bind time; the position
     * indexes house_list or floor_list, which must not have changed since the row was bound.
     */
    private class OnRowClickListener implements View.OnClickListener
    {
        protected int code;
        protected int position;
        protected int type;

        public  OnRowClickListener(int code, int position, int type)
        {
            this.code = code;
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v)
        {
            // Clears every selection in the matching list, then marks this row, so exactly one row
            // shows a check before the house or floor is loaded.
            if(this.type==1)
            {
                clearHouseListSelection();
                MainActivity.this.house_list.get(this.position).setSelectedValue(true);
                MainActivity.this.house_adapter.notifyDataSetChanged();
                loadNewHouse(this.code);
            }
            else if(this.type==2)
            {
                clearFloorListSelection();
                MainActivity.this.floor_list.get(this.position).setSelectedValue(true);
                MainActivity.this.floor_adapter.notifyDataSetChanged();
                loadNewFloor(this.code);
            }
        }

        private void clearHouseListSelection()
        {
            for(int i=0;i<MainActivity.this.house_list.size();i++)
                MainActivity.this.house_list.get(i).setSelectedValue(false);
        }

        private void clearFloorListSelection()
        {
            for(int i=0;i<MainActivity.this.floor_list.size();i++)
                MainActivity.this.floor_list.get(i).setSelectedValue(false);
        }
    }

    /**
     * Stores the floor as default and shows a new room list, with no back-stack entry.
     */
    private void loadNewFloor(int code)
    {
        app.setDefaultFloorCode(code);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new RoomListFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Keeps the current server object before loadHouseInfo, since app.server is read again
     * afterwards and the old instance is the one to close. The floor list is rebuilt, a loading
     * screen is shown, the retry counters are reset so every change gets the full set of attempts,
     * and the reader is paused without the version request before the old connection closes and
     * the new primary address is tried.
     */
    private void loadNewHouse(int code)
    {
        ServerS old_server = app.server;
        app.loadHouseInfo(code);
        this.loadHouseFloorList(code);
        this.addLoadingFragment();

        this.secondary_connect_try_count = 1;
        this.primary_connect_try_count = 1;
        String purl = app.getPrimaryURL();
        String pport = app.getPrimaryPort();
        String surl = app.getSecondaryURL();
        String sport = app.getSecondaryPort();

        this.stopServerThreadQuietly();
        // The reader may still wait on the old house's connection: closing it, once the reader is
        // paused, lets it go on to the new one.
        old_server.closeConnection();
        ChangeHouseContinue cont = new ChangeHouseContinue(purl, pport, surl, sport);
        Log.e("MAINACTIVITY" , "CALL FIRSTCONNECT 1");
        app.server.firstConnect(cont, purl, pport);

    }

    // Retries the primary address, then the secondary one, before giving up
    private class ChangeHouseContinue extends Continue
    {
        private String purl, pport, surl, sport;

        public ChangeHouseContinue( String purl, String pport, String surl, String sport)
        {
            this.purl = purl;
            this.pport = pport;
            this.surl = surl;
            this.sport = sport;
        }

        /**
         * A response of "-1" counts as a failed attempt and any other as success. On success it
         * marks the app connected, re-enables the reader, starts a thread if none is alive, and
         * shows the base screen. After the last secondary failure it marks the app disconnected
         * and shows the disconnected screen chosen by addContentLayoutView.
         */
        public void setConnect(String response)
        {
            if(!response.equals("-1"))
            {
                app.setAppConnected(true);

                MainActivity.this.startServerThread();
                if (thread_listener == null || !thread_listener.isAlive())
                    MainActivity.this.runServerThread();

                addContentLayoutView();
            } else
            {
                if(MainActivity.this.primary_connect_try_count<=MainActivity.this.CONNECTTRYPRIMARY)
                {
                    MainActivity.this.primary_connect_try_count++;
                    Log.e("MAINACTIVITY" , "CALL FIRSTCONNECT 3");
                    app.server.firstConnect(this, this.purl, this.pport);
                }
                else if(MainActivity.this.secondary_connect_try_count<=MainActivity.this.CONNECTTRYSECONDARY)
                {
                    MainActivity.this.secondary_connect_try_count++;
                    Log.e("MAINACTIVITY" , "CALL FIRSTCONNECT 4");
                    app.server.firstConnect(this,this.surl, this.sport);
                }
                else
                {
                    app.setAppConnected(false);
                    addContentLayoutView();
                }
            }
        }
    }

    /**
     * Placeholder shown while a house change connects; ChangeHouseContinue replaces it through
     * addContentLayoutView on success or after the last failure.
     */
    private void addLoadingFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new LoadingFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Refills floor_list for the given house. When the stored default floor is not among its
     * floors, the first floor becomes both selected and the default: for floors 7 and 9 with
     * default 3, floor 7 is checked and stored. No floors leaves the default unchanged.
     * floor_adapter must already exist, which it does once loadHouseFloorMenuList has run.
     */
    private void loadHouseFloorList(int code)
    {
        this.floor_list.clear();
        boolean floor_selected = false;
        Cursor cursor_floor = this.app.getData("house_floor_list", "codfloor as _id, name", "codhouse=" + code);

        if (cursor_floor.moveToFirst())
        {
            do
            {
                int codfloor = cursor_floor.getInt(cursor_floor.getColumnIndex("_id"));
                String title = cursor_floor.getString(cursor_floor.getColumnIndex("name"));

                SimpleElement elem = new SimpleElement(codfloor, title, "", "", "");
                if (codfloor == this.app.getDefaultFloorCode()) {
                    elem.setSelectedValue(true); floor_selected = true;
                } else
                    elem.setSelectedValue(false);

                this.floor_list.add(elem);
            } while (cursor_floor.moveToNext());
        }

        if(!floor_selected && this.floor_list.size()>0)
        {
            this.floor_list.get(0).setSelectedValue(true);
            this.app.setDefaultFloorCode( this.floor_list.get(0).getCode() );
        }

        this.floor_adapter.notifyDataSetChanged();
    }

    /**
     * Used for the network receiver's connect; only success is handled, so a failure leaves the
     * screen the receiver already drew.
     */
    private class ConnectContinue extends Continue
    {
        public void setConnect(String response)
        {
            if(!response.equals("-1")) {
                MainActivity.this.app.setAppConnected(true);

                MainActivity.this.startServerThread();
                if (thread_listener == null || !thread_listener.isAlive())
                    MainActivity.this.runServerThread();

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new RoomListFragment();
                // As in addContentLayoutView, the room list is the home screen: no back-stack entry.
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
        }
    }

    /**
     * Pauses reading, and sends a version request only while the reader is marked running, then
     * clears that mark.
     */
    public void stopServerThread()
    {
        this.ContinueThread.set(false);
        if(this.app.getAppServerTaskRunning() )
        {
            Continue cont = new Continue();
            app.server.version(cont);
        }
        this.app.setAppServerTaskRunning(false);
    }

    /**
     * Same pause without any request to the server.
     */
    public void stopServerThreadQuietly()
    {
        this.ContinueThread.set(false);
        this.app.setAppServerTaskRunning(false);
    }

    public void startServerThread()
    {
        // This only re-enables the flags and creates no thread. Callers follow it with
        // runServerThread when no reader thread is alive.
        if(this.app.getAppConnected())
        {
            // the reader stores status lines under house_code: the house may be new or changed
            this.house_code = app.getDefaultHouseCode();
            this.run_server_thread = true;
            this.app.setAppServerTaskRunning( true );
            this.ContinueThread.getAndSet(true);
        }
    }

    /**
     * Each line is split on commas. In the plain forms field 0 is skipped and fields 1 and 2
     * choose the form; any other line is decrypted and its fields are read from 0. For example,
     * "x,I,s,L,12,1,0" has type L, which is neither "A" nor one of e, i, w, g, s, so device 12
     * gets state 1 and mode 0 stored and an UPDATE_LIST message with arg1 12 is sent.
     */
    public class ServerThread extends Thread
    {
        volatile boolean cancel = false;
        /**
         * The last line read; it is kept between loop passes.
         */
        String line = "";

        public void cancelThread(){cancel = true;}

        @Override
        public void run()
        {
            // Marks the reader as running, so stopServerThread sends the request whose answer
            // frees a read that waits.
            app.setAppServerTaskRunning( true );

            try
            {
                // The stream is checked once at start, so with no stream the thread ends at once;
                // inside the loop app.server.in is read anew for each line.
                if(app.server.in!=null)
                {
                    while(!cancel)
                    {
                        // While the flag is false the loop keeps running without reading. Reading
                        // resumes as soon as startServerThread sets the flag back to true. The
                        // loop ends when the thread is cancelled or the server closes the
                        // connection.
                        boolean cont = ContinueThread.get();
                        if(cont)
                        {
                            try {
                                // readLine returns null at the end of the stream, and the break
                                // then ends the thread.
                                if ((this.line = app.server.in.readLine()) != null)
                                {
                                    String list[] = this.line.split(",");

                                    String hue = "", saturation = "";

                                    // A line too short for the fields an index needs, or with a
                                    // non-numeric number field, throws inside the try; the inner
                                    // catch drops that line and reading continues.
                                    if(list[1].equals("I") && list[2].equals("s"))
                                    {
                                        String type = list[3], code = list[4], state = list[5], mode = list[6];

                                        // With more than seven fields, fields 7 and 8 carry hue
                                        // and saturation.
                                        if(list.length>7)
                                        {
                                            hue = list[7];
                                            saturation = list[8];
                                        }
                                        Message msg = Message.obtain();
                                        // The type letter picks both the database update and the
                                        // message code: "A" goes to the security table, the five
                                        // letters listed to the security elements, and any other
                                        // letter to device state and mode.
                                        if (type.equals("A")) {
                                            msg.what = UPDATE_SECURITY;
                                            app.updateSecurityByCode(code, house_code, state, mode);
                                        } else if (type.equals("e") || type.equals("i") || type.equals("w") || type.equals("g") || type.equals("s")) {
                                            msg.what = UPDATE_SECURITY_ELEM;
                                            Log.e("MAINACTIVITY" , "CALL UPDATE_SECURITY_ELEM code: " + code + " type: " + type + " state: "  + state + " mode: " + mode );
                                            app.updateSecurityElemByCode(code, house_code, state, mode);
                                        } else {
                                            msg.what = UPDATE_LIST;
                                            app.updateDeviceStatusByCode(code, Integer.parseInt(state));
                                            app.updateDeviceModeByCode(code, Integer.parseInt(mode));
                                        }

                                        Bundle data = new Bundle();
                                        // Colour is stored and passed on only when both hue and
                                        // saturation were present.
                                        if(!hue.equals("") && !saturation.equals(""))
                                        {
                                            app.updateDeviceRGBByCode(code, Integer.parseInt(hue), Integer.parseInt(saturation));
                                            data.putInt("hue", Integer.parseInt(hue));
                                            data.putInt("saturation", Integer.parseInt(saturation));
                                        }
                                        data.putInt("state", Integer.parseInt(state));
                                        data.putInt("mode", Integer.parseInt(mode));
                                        data.putString("type", type);
                                        msg.arg1 = Integer.parseInt(code);
                                        msg.setData(data);
                                        server_handler.sendMessage(msg);
                                    } else if(list[1].equals("I") && list[2].equals("V"))
                                    {
                                        Bundle data = new Bundle();
                                        data.putString("serial", list[5]);
                                        Message msg = Message.obtain();
                                        msg.what = DEVICE_CONNECTED;
                                        msg.setData(data);
                                        server_handler.sendMessage(msg);
                                    } else if(list[1].equals("C") && list[2].equals("U"))
                                    {
                                        Message msg = Message.obtain();
                                        msg.what = DEVICE_REGISTED;
                                        msg.arg1 = Integer.parseInt(list[3]);
                                        msg.arg2 = Integer.parseInt(list[4]);
                                        server_handler.sendMessage(msg);
                                    } else if(list[1].equals("I") && list[2].equals("N"))
                                    {
                                        Message msg = Message.obtain();
                                        msg.what = UPDATE_DEVICE_NAME;
                                        Bundle data = new Bundle();
                                        msg.arg1 = Integer.parseInt(list[4]);
                                        data.putString("type", list[3]);
                                        data.putString("name", list[5]);
                                        msg.setData(data);
                                        server_handler.sendMessage(msg);
                                    } else if(list[1].equals("C") && list[2].equals("N"))
                                    {
                                        Message msg = Message.obtain();
                                        msg.what = SET_DEVICE_NAME;
                                        Bundle data = new Bundle();
                                        msg.arg1 = Integer.parseInt(list[4]);
                                        msg.arg2 = Integer.parseInt(list[5]);
                                        data.putString("type", list[3]);
                                        msg.setData(data);
                                        server_handler.sendMessage(msg);
                                    } else
                                    {
                                        // Any other line is an encrypted message
                                        String message = app.server.decryptMessage(this.line);
                                        Log.e("MAINACTIVITYMESSAGE", "ENCRIPTED MESSAGE: " + message);
                                        String listd[] = message.split(",");
                                        Log.e("MAINACTIVITYMESSAGE", "ENCRIPTED LIST: " + listd[0] + " -- " + listd[1]);
                                        // The forms tested below differ in their first fields, so
                                        // at most one of these independent checks matches a
                                        // decrypted line.
                                        if (listd[0].equals("C") && listd[1].equals("m"))
                                        {
                                            Message msg = Message.obtain();
                                            msg.what = PROG_ELEM_SET;
                                            msg.arg1 = Integer.parseInt(listd[3]);
                                            msg.arg2 = Integer.parseInt(listd[4]);
                                            // When field 4 is 0, the program-device reset for the
                                            // current house is stored before the message is sent.
                                            if (msg.arg2==0)
                                                app.setProgramDeviceNormal(house_code);
                                            server_handler.sendMessage(msg);
                                        }
                                        if (listd[0].equals("I") && listd[1].equals("D"))
                                        {
                                            Bundle data = new Bundle();
                                            data.putString("type", listd[2]);
                                            data.putString("codes", listd[4]);
                                            Message msg = Message.obtain();
                                            msg.what = DATA_SET;
                                            msg.arg1 = Integer.parseInt(listd[3]);
                                            msg.setData(data);
                                            server_handler.sendMessage(msg);
                                        }
                                        if (listd[0].equals("I") && listd[1].equals("L"))
                                        {
                                            Bundle data = new Bundle();
                                            data.putString("type", listd[2]);

                                            String codes_list = "";
                                            // Rejoins every field from index 3 with commas:
                                            // "I,L,T,4,5,6" gives type T and list "4,5,6".
                                            for(int i = 3; i < listd.length; i++)
                                            {
                                                if( i > 3 )
                                                    codes_list += ",";
                                                codes_list += listd[i];
                                            }
                                            data.putString("list", codes_list);
                                            Message msg = Message.obtain();
                                            msg.what = LIST_LOAD;
                                            msg.setData(data);
                                            server_handler.sendMessage(msg);
                                        }
                                        if (listd[0].equals("I") && listd[1].equals("E") && listd[2].equals("A"))
                                        {
                                            Bundle data = new Bundle();
                                            data.putString("position", listd[4]);
                                            data.putString("event_code", listd[5]);
                                            data.putString("event_type", listd[6]);
                                            data.putString("timestamp", listd[7]);
                                            Message msg = Message.obtain();
                                            msg.what = EVENT;
                                            // Field 3 goes in arg1, while the handler builds the
                                            // Element from the bundle, parsing position as an int.
                                            msg.arg1 = Integer.parseInt(listd[3]);
                                            msg.setData(data);
                                            server_handler.sendMessage(msg);
                                        }
                                        if (listd[0].equals("C") && listd[1].equals("B") && listd[2].equals("B"))
                                        {
                                            Message msg = Message.obtain();
                                            msg.what = BUTTON_CONFIRM;
                                            msg.arg1 = Integer.parseInt(listd[3]);
                                            msg.arg2 = Integer.parseInt(listd[4]);
                                            server_handler.sendMessage(msg);
                                        }
                                    }
                                } else
                                    break;
                            } catch (Exception iox) { }
                        }
                    }
                }
            } catch (Exception ox) { }
        }
    }

    /**
     * The handler dereferences this for every handled message except UPDATE_SECURITY_SET, so a
     * listener must be set before the reader delivers lines.
     */
    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * Kinds follow the message codes: UPDATE_LIST 1, UPDATE_SECURITY_ELEM 2, UPDATE_SECURITY 3,
     * PROG_ELEM_SET 4, DATA_SET 5, DEVICE_CONNECTED 6, DEVICE_REGISTED 7, LIST_LOAD 8,
     * UPDATE_DEVICE_NAME 9, DATA_SET_CONFIRM 10, EVENT 11, SET_DEVICE_NAME 12 and BUTTON_CONFIRM
     * 14; the listener must read the Element fields according to the kind.
     */
    public interface FragmentRefreshListener{
        public void onRefresh ( Element element, int kind);
    }

}
