/*
 * Drives MainActivity under Robolectric against a ControllerStandIn listening on a local port,
 * covering the home screen's rooms, the house and floor drawer, reconnection and a room's unit
 * controls. Each test builds the activity, adds a house that points at the controller through
 * TestSupport, stores rooms straight into ATouchApplication's database and programs the
 * controller's room button. It then taps views and waits for either the database or a freshly
 * drawn row to change. status() reads the unity table of the default house, so asserts see what
 * the app's reader thread wrote from the controller's status lines. lose() closes the controller
 * partway through a test to reach NoConnectionFragment, and the tests that reconnect open a new
 * ControllerStandIn on the same port.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.pk.atouch.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (rooms, house and floor drawer, no connection) and a room's unit controls. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Opened before each test and closed after it; its port is the one startWithHouse stores for
     * house Casa.
     */
    ControllerStandIn controller;
    /**
     * Set only by startWithHouse, so that tests can drive the activity's lifecycle (pause, stop,
     * restart, recreate); it stays unset in the test that calls start() directly.
     */
    ActivityController<MainActivity> shown;
    MainActivity activity;
    /**
     * Set once a house exists, because the default house and floor codes and the data helpers are
     * read through it.
     */
    ATouchApplication app;

    @Before
    public void startController() throws Exception {
        controller = new ControllerStandIn();
    }

    /**
     * Runs after every test, passing or failing, so no controller outlives the test that opened
     * it.
     */
    @After
    public void stopController() {
        controller.close();
    }

    @Test
    public void aRoomShowsOnAndExecutingOnceItsUnitsStatusLineSaysSo() throws Exception {
        startWithHouse();
        addRoom(controller, "Sala", app.getDefaultFloorCode(), 3);
        chooseFloor(0);
        assertEquals("Sala", ((TextView) homeRow(0).findViewById(R.id.label_room_name)).getText().toString());
        // A new room has every unit at status 0, and its picture carries a colour filter that
        // greys it.
        assertNotNull(picture(0).getColorFilter());

        // the dimmer at 50, in mode 1
        controller.type("set D 3 50 1");
        // The filter goes only after the status line reaches the database and the row is drawn
        // again; homeRow builds a new row each call, so the wait sees the change.
        waitFor("the room to show on", () -> picture(0).getColorFilter() == null);
        assertEquals("a executar", ((TextView) homeRow(0).findViewById(R.id.label_room_executing)).getText().toString());
    }

    @Test
    public void tappingAPictureSwitchesTheRoomAndItsShadeFollows() {
        startWithHouse();
        addRoom(controller, "Cozinha", app.getDefaultFloorCode(), 1, 2);
        chooseFloor(0);

        // A picture click switches the whole room, so both unit 1 and unit 2 must reach 100 in the
        // database.
        picture(0).performClick();
        waitFor("both lights on and the room clear", () -> status(1) == 100 && status(2) == 100 && picture(0).getColorFilter() == null);
        picture(0).performClick();
        // The second click switches the room back; only unit 1 is checked for 0, together with the
        // returning filter.
        waitFor("the room greyed again", () -> status(1) == 0 && picture(0).getColorFilter() != null);
    }

    @Test
    public void choosingAFloorShowsItsRooms() {
        startWithHouse();
        // A second floor in the same house; Sala stays on the default floor and Quarto goes on
        // this one.
        long floor2 = app.addNewFloor("Primeiro andar", app.getDefaultHouseCode());
        addRoom(controller, "Sala", app.getDefaultFloorCode(), 1);
        addRoom(controller, "Quarto", floor2, 2);

        ListView floors = openHouseDrawer(R.id.right_list_floor);
        assertEquals(2, floors.getAdapter().getCount());
        // Only the current floor shows the check mark in the drawer list.
        assertEquals(View.VISIBLE, floors.getAdapter().getView(0, null, floors).findViewById(R.id.list_check).getVisibility());
        assertEquals(View.GONE, floors.getAdapter().getView(1, null, floors).findViewById(R.id.list_check).getVisibility());
        // Clicking the second floor's row makes it the default floor, and the home list reloads
        // with that floor's single room.
        floors.getAdapter().getView(1, null, floors).performClick();
        settle(activity);

        assertEquals(floor2, app.getDefaultFloorCode());
        assertEquals(1, homeList().getAdapter().getCount());
        assertEquals("Quarto", ((TextView) homeRow(0).findViewById(R.id.label_room_name)).getText().toString());
    }

    @Test
    public void choosingAHouseReconnectsToItAndShowsItsRooms() throws Exception {
        // Try-with-resources closes the second controller even when an assertion fails partway
        // through.
        try (ControllerStandIn beach = new ControllerStandIn()) {
            startWithHouse();
            long home = app.getDefaultHouseCode();
            addRoom(controller, "Sala", app.getDefaultFloorCode(), 1);
            // addHouse makes Praia the default house, which is why Varanda's units are looked up
            // in Praia and programmed on the beach controller, and why Casa's row shows no check
            // below.
            addHouse(activity, "Praia", beach.port);
            addRoom(beach, "Varanda", app.getDefaultFloorCode(), 2);

            ListView houses = openHouseDrawer(R.id.right_list_house);
            assertEquals(2, houses.getAdapter().getCount());
            View first = houses.getAdapter().getView(0, null, houses);
            assertEquals("Casa", ((TextView) first.findViewById(R.id.list_title)).getText().toString());
            assertEquals("1", ((TextView) first.findViewById(R.id.house_number)).getText().toString());
            assertEquals(View.GONE, first.findViewById(R.id.list_check).getVisibility());
            first.performClick();
            // Runs the pending fragment transaction now, so the brief LoadingFragment can be
            // caught before the connection completes.
            activity.getFragmentManager().executePendingTransactions();
            assertTrue(content(activity) instanceof LoadingFragment);

            waitFor("the rooms of Casa", () -> content(activity) instanceof RoomListFragment);
            settle(activity);
            // Choosing Casa made it the default house again.
            assertEquals(home, app.getDefaultHouseCode());
            assertEquals("Sala", ((TextView) homeRow(0).findViewById(R.id.label_room_name)).getText().toString());
            // the room button now goes to Casa's controller, and its status lines come back
            picture(0).performClick();
            waitFor("Casa's light on", () -> status(1) == 100 && picture(0).getColorFilter() == null);
        }
    }

    @Test
    public void theConnectButtonRetriesTheHouseAndBringsTheHomeScreenBack() throws Exception {
        // a house that answers on its secondary address only
        activity = start();
        openAddHouse(activity);
        type(activity, R.id.input_house_name, "Casa");
        type(activity, R.id.input_prm_url, "127.0.0.1");
        // closedPort() fills the primary port, so that, as the comment above says, only the
        // secondary address answers.
        type(activity, R.id.input_prm_port, "" + closedPort());
        type(activity, R.id.input_snd_url, "127.0.0.1");
        type(activity, R.id.input_snd_port, "" + controller.port);
        activity.findViewById(R.id.button_add_house).performClick();
        // An add from the form ends on the house list, and back returns to the home screen.
        waitFor("the house to be added", () -> content(activity) instanceof HouseListFragment);
        activity.onBackPressed();
        settle(activity);
        app = (ATouchApplication) activity.getApplication();
        // lose() closes the controller and chooses the house again, which leaves
        // NoConnectionFragment and its connect button on screen.
        lose();
        // With nothing answering on either address, the only thing that reports the failure is a
        // toast.
        activity.findViewById(R.id.button_connect).performClick();
        waitFor("the error toast", () -> "Não foi possível ligar à casa".equals(ShadowToast.getTextOfLatestToast()));

        // a second tap goes through the primary retries to the secondary address again
        try (ControllerStandIn again = new ControllerStandIn(controller.port)) {
            activity.findViewById(R.id.button_connect).performClick();
            waitFor("the home screen", () -> content(activity) instanceof RoomListFragment);
            assertTrue(app.getAppConnected());
            // the reader thread runs: a unit switched by hand reaches the database
            again.type("set O 2 100");
            waitFor("the status line to be read", () -> status(2) == 100);
        }
    }

    @Test
    public void theNetworkComingBackReconnects() throws Exception {
        startWithHouse();
        lose();
        // the app goes to the background and comes back
        shown.pause().stop().restart().resume();
        settle(activity);
        try (ControllerStandIn again = new ControllerStandIn(controller.port)) {
            // The connectivity broadcast alone makes the app reconnect; nothing taps the connect
            // button.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("the home screen", () -> content(activity) instanceof RoomListFragment);
            assertTrue(app.getAppConnected());
            again.type("set O 2 100");
            waitFor("the status line to be read", () -> status(2) == 100);
            // the home screen: back offers to leave the app
            activity.onBackPressed();
            // The first back press on the home screen shows the leave-the-app toast.
            assertEquals(activity.getString(R.string.sair_da_app), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRecreatedActivityLeavesNoOldReaderBehind() throws Exception {
        startWithHouse();
        // The reader thread of the first activity instance, kept so the test can see that it ends
        // once the activity is recreated.
        Thread first = activity.thread_listener;
        shown.recreate();
        activity = shown.get();
        settle(activity);
        // the new home screen asks for every status: the old reader ends after the line it reads
        waitFor("the old reader to end", () -> !first.isAlive());
        // A status line still reaches the database after recreation, so a reader is running for
        // the new activity.
        controller.type("set O 2 100");
        waitFor("the status line to be read", () -> status(2) == 100);
    }

    @Test
    public void switchingALightAndUpdatingTheScenario() {
        // The returned room code is used below to match the scenario request.
        long room = openRoom();
        Button light = (Button) unitRow(1).findViewById(R.id.list_elemstatus);
        assertEquals("Off", light.getText().toString());
        light.performClick();
        waitFor("the light on", () -> "On".equals(((Button) unitRow(1).findViewById(R.id.list_elemstatus)).getText().toString()));
        // The controller's log must hold this exact request text after the light is switched on.
        assertTrue(controller.received("R,O,O,1"));

        // Choosing the scenario action and confirming sends a request for this room's button;
        // addRoom's programming sent the same prefix ending in 6, and this one ends in 7.
        shadowOf(activity).clickMenuItem(R.id.action_scenario);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the scenario saved", () -> controller.received("R,B,B," + room + ",7"));
    }

    @Test
    public void movingADimmerSendsItsLevel() {
        openRoom();
        SeekBar slider = (SeekBar) unitRow(3).findViewById(R.id.list_elemseekBar);
        // The listener is called by hand around setProgress, in the order a touch drag calls it,
        // so the app sees a drag that starts and then stops at 60.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(60);
        listener.onStopTrackingTouch(slider);
        // Both the database and a newly drawn row must show 60.
        waitFor("the dimmer at 60", () -> status(3) == 60 && ((SeekBar) unitRow(3).findViewById(R.id.list_elemseekBar)).getProgress() == 60);
        assertTrue(controller.received("R,A,D,3,60"));
    }

    @Test
    public void theThermostatGoesAutoOnAndOff() {
        openRoom();
        // The row shows the unit's name together with its temperature.
        assertEquals("Termostato Sala   21℃", ((TextView) unitRow(5).findViewById(R.id.list_elemname)).getText().toString());
        // Two controls drive the thermostat: the status button moves Off to Auto, the image gives
        // On, and the status button then gives Off; each step must be drawn before the next tap.
        unitRow(5).findViewById(R.id.list_elemstatus).performClick();
        waitFor("auto", () -> "Auto".equals(thermostat()));
        unitRow(5).findViewById(R.id.list_elemimage).performClick();
        waitFor("on", () -> "On".equals(thermostat()));
        unitRow(5).findViewById(R.id.list_elemstatus).performClick();
        waitFor("off", () -> "Off".equals(thermostat()));
        // One request for each of the three steps must have reached the controller, each for unit
        // 5.
        assertTrue(controller.received("R,a,T,5") && controller.received("R,O,T,5") && controller.received("R,o,T,5"));
    }

    @Test
    public void theMusicPresetButtonMovesToTheNextSource() {
        openRoom();
        Button preset = (Button) unitRow(6).findViewById(R.id.button_function);
        assertEquals("FM", preset.getText().toString());
        // One tap moves the preset from FM to AUX, and the request sent names unit 6.
        preset.performClick();
        waitFor("AUX", () -> "AUX".equals(((Button) unitRow(6).findViewById(R.id.button_function)).getText().toString()));
        assertTrue(controller.received("R,P,M,6,5,N"));
    }

    @Test
    public void aColourChosenInRGBColorReachesTheLight() {
        openRoom();
        // The colour button stays hidden until the RGB light is on.
        assertEquals(View.GONE, unitRow(7).findViewById(R.id.button_function).getVisibility());
        unitRow(7).findViewById(R.id.list_elemimage).performClick();
        waitFor("the RGB light on", () -> unitRow(7).findViewById(R.id.button_function).getVisibility() == View.VISIBLE);

        unitRow(7).findViewById(R.id.button_function).performClick();
        // The colour button starts RGBColor for a result; Robolectric does not run that activity,
        // so it is built here from the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<RGBColor> shown = Robolectric.buildActivity(RGBColor.class, started.intent).setup();
        RGBColor picker = shown.get();
        settle(picker);
        shown.windowFocusChanged(true);
        View wheel = picker.findViewById(R.id.color_picker);
        // left of the centre, half way out: hue 180, saturation 50
        touch(wheel, wheel.getWidth() / 4f, wheel.getHeight() / 2f);
        // The picker sends the colour to the light on the touch itself, before save is pressed.
        waitFor("the colour sent", () -> controller.received("R,A,C,7,100,180,50"));
        picker.findViewById(R.id.button_save_rgb).performClick();
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the same hue and saturation that were sent to the light.
        assertEquals(180, chosen.getIntExtra("hue", -1));
        assertEquals(50, chosen.getIntExtra("saturation", -1));

        // The result is handed back to MainActivity by hand, as it would arrive from the finished
        // picker.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, chosen);
        // rgb(64, 191, 191) is hue 180 with saturation 50% at HSL lightness 50%, so the button
        // shows the chosen pair.
        waitFor("the colour on the room's button", () ->
                ((ColorDrawable) unitRow(7).findViewById(R.id.button_function).getBackground()).getColor() == Color.rgb(64, 191, 191));
    }

    @Test
    public void aStatusLineTypedOnTheControllerRefreshesTheOpenRoom() throws Exception {
        openRoom();
        // Typed on the controller with no tap in the app; the open room's slider must follow it.
        controller.type("set D 3 40");
        waitFor("the slider at 40", () -> ((SeekBar) unitRow(3).findViewById(R.id.list_elemseekBar)).getProgress() == 40);
    }

    // ---- helpers

    private void startWithHouse() {
        // Builds MainActivity through its whole setup and then adds house Casa on this test's
        // controller; app is read only after the house exists.
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        activity = shown.get();
        settle(activity);
        addHouse(activity, "Casa", controller.port);
        app = (ATouchApplication) activity.getApplication();
    }

    /** Stores a room of these units as AddRoomFragment does and teaches the controller its button
     *  the same way (program marks, then the room button). */
    private long addRoom(ControllerStandIn house, String name, long floor, int... codes) {
        ArrayList<Integer> units = new ArrayList<>();
        for (int code : codes) {
            // Units are stored per house, so each controller code is looked up in the default
            // house; a code missing there fails the assert below.
            Cursor c = app.getData("unity", "codunity, type", "codhouse=" + app.getDefaultHouseCode() + " and code=" + code);
            assertTrue(c.moveToFirst());
            units.add(c.getInt(0));
            // Each unit's program mark takes its controller code and the type stored for it.
            app.server.prog_mode(new Continue(), "" + code, c.getString(1), "1");
        }
        // insertRoom takes the unity row keys (codunity), not the controller codes.
        long room = app.insertRoom(app.getDefaultHouseCode(), floor, name, "", units);
        // The room code returned by insertRoom names the button, and the wait below holds until
        // the controller has logged that request.
        app.server.button(new Continue(), "" + room, "6");
        waitFor("the room button programmed", () -> house.received("R,B,B," + room + ",6"));
        return room;
    }

    /** A room with a light, a dimmer, the thermostat, the music and the RGB light, opened by its
     *  arrow on the home screen. */
    private long openRoom() {
        startWithHouse();
        // Codes 1, 3, 5, 6 and 7 are the units that the room-control tests address through
        // unitRow.
        long room = addRoom(controller, "Sala", app.getDefaultFloorCode(), 1, 3, 5, 6, 7);
        chooseFloor(0);
        // The arrow on the room's row opens the room's unit list in place of the home list.
        homeRow(0).findViewById(R.id.button_show_room).performClick();
        settle(activity);
        assertTrue(content(activity) instanceof RoomFragment);
        return room;
    }

    private ListView openHouseDrawer(int list) {
        // The drawer opens from a button in the action bar's custom view, and after settle the
        // list with the given id can be found in the activity.
        activity.getActionBar().getCustomView().findViewById(R.id.left_drawer_top_button).performClick();
        settle(activity);
        return (ListView) activity.findViewById(list);
    }

    private void chooseFloor(int position) {
        ListView floors = openHouseDrawer(R.id.right_list_floor);
        // The row view itself is clicked, so the click goes to whatever listener the adapter set
        // on that view.
        floors.getAdapter().getView(position, null, floors).performClick();
        settle(activity);
    }

    private ListView homeList() {
        return ((RoomListFragment) content(activity)).getListView();
    }

    /** A row as the list draws it now. */
    private View homeRow(int position) {
        ListView list = homeList();
        // getView with no view to reuse builds a new row from the current data each call, so a row
        // is never stale.
        return list.getAdapter().getView(position, null, list);
    }

    private ImageView picture(int position) {
        return (ImageView) homeRow(position).findViewById(R.id.room_background_image);
    }

    private View unitRow(int code) {
        RoomFragment room = (RoomFragment) content(activity);
        ListView list = room.getListView();
        // Rows are matched to elem_data_list by position, so a unit is found by its code rather
        // than by where it sits in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (room.elem_data_list.get(i).getElemCode() == code)
                return list.getAdapter().getView(i, null, list);
        throw new AssertionError("no unit " + code);
    }

    private String thermostat() {
        return ((Button) unitRow(5).findViewById(R.id.list_elemstatus)).getText().toString();
    }

    private int status(int code) {
        Cursor c = app.getData("unity", "status", "codhouse=" + app.getDefaultHouseCode() + " and code=" + code);
        // -1 when the house has no unit with this code.
        return c.moveToFirst() ? c.getInt(0) : -1;
    }

    private void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is sent, and the RGB test's wait shows that the press alone is
        // enough to send the colour.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** The controller goes away and the user chooses the house again: the retries fail and
     *  NoConnectionFragment shows. */
    private void lose() {
        // Closing the controller ends the app's connection; the reader must be gone before the
        // house is chosen again.
        controller.close();
        // the reader ends with the connection
        waitFor("the reader to end", () -> !activity.thread_listener.isAlive());
        openHouseDrawer(R.id.right_list_house);
        ListView houses = (ListView) activity.findViewById(R.id.right_list_house);
        // Choosing the first house starts a connection attempt, which now fails.
        houses.getAdapter().getView(0, null, houses).performClick();
        waitFor("no connection", () -> content(activity) instanceof NoConnectionFragment);
        settle(activity);
    }
}
