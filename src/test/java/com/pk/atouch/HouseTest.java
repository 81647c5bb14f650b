package com.pk.atouch;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    ControllerStandIn controller;

    @Before
    public void startController() throws Exception {
        controller = new ControllerStandIn();
    }

    @After
    public void stopController() {
        controller.close();
    }

    @Test
    public void addingAHouseStoresItsUnitsWithTheirNames() {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);

        ATouchApplication app = (ATouchApplication) activity.getApplication();
        long house = app.getDefaultHouseCode();
        Cursor units = app.getData("unity", "code, type, name", "codhouse=" + house + " order by code");
        assertEquals(10, units.getCount());
        units.moveToFirst();
        assertEquals("O", units.getString(1));
        assertEquals("Luz Entrada", units.getString(2));
        assertEquals(1, app.getData("security_system", "code", "codhouse=" + house).getCount());
        assertEquals(5, app.getData("security_system_unity", "code", "codhouse=" + house).getCount());
        assertTrue(TestSupport.content(activity) instanceof RoomListFragment);
    }

    @Test
    public void editingReloadsTheUnitsAndKeepsARoomsLink() {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        long house = app.getDefaultHouseCode();
        int light = TestSupport.unit(app, 1);
        long room = app.insertRoom(house, app.getDefaultFloorCode(), "Sala", "", new ArrayList<>(Arrays.asList(light)));

        openHouse(activity);
        TestSupport.type(activity, R.id.input_house_name, "Casa Nova");
        activity.findViewById(R.id.button_edit_house).performClick();
        TestSupport.waitFor("the house to be edited", () -> TestSupport.content(activity) instanceof HouseListFragment);

        Cursor name = app.getData("house_list", "name", "codhouse=" + house);
        name.moveToFirst();
        assertEquals("Casa Nova", name.getString(0));
        assertEquals(10, app.getData("unity", "code", "codhouse=" + house).getCount());
        assertEquals(0, app.getData("unity", "code", "codhouse=0").getCount());
        Cursor link = app.getData("room_unity", "codunity", "codroom=" + room);
        link.moveToFirst();
        assertEquals(TestSupport.unit(app, 1), link.getInt(0));
        assertNotEquals(light, link.getInt(0));
    }

    @Test
    public void deletingRemovesTheHouseAndWhatHangsOnIt() {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        long house = app.getDefaultHouseCode();
        long room = app.insertRoom(house, app.getDefaultFloorCode(), "Sala", "", new ArrayList<>(Arrays.asList(TestSupport.unit(app, 1))));

        openHouse(activity);
        activity.findViewById(R.id.button_delete_house).performClick();
        TestSupport.settle(activity);

        assertEquals(0, app.getData("house_list", "codhouse", "").getCount());
        assertEquals(0, app.getData("house_floor_list", "codfloor", "").getCount());
        assertEquals(0, app.getData("house_room_list", "codroom", "").getCount());
        assertEquals(0, app.getData("room_unity", "codroom", "").getCount());
        assertEquals(0, app.getData("unity", "codunity", "").getCount());
        assertEquals(0, app.getData("security_system_unity", "codunity", "").getCount());
        assertTrue(app.getDefaultHouseCode() <= 0);
        TestSupport.waitFor("the room button to be forgotten", () -> controller.received("R,d,B," + room));
    }

    @Test
    public void anEmptyNameUrlOrPortIsRefused() {
        MainActivity activity = TestSupport.start();
        TestSupport.openAddHouse(activity);

        String[][] cases = { { "", "127.0.0.1", "1", "Indique o nome da casa" },
                { "Casa", "", "1", "Indique o URL da casa" }, { "Casa", "127.0.0.1", "", "Indique a porta da casa" } };
        for (String[] form : cases) {
            TestSupport.type(activity, R.id.input_house_name, form[0]);
            TestSupport.type(activity, R.id.input_prm_url, form[1]);
            TestSupport.type(activity, R.id.input_prm_port, form[2]);
            activity.findViewById(R.id.button_add_house).performClick();
            TestSupport.settle(activity);
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        assertEquals(0, app.getData("house_list", "codhouse", "").getCount());
    }

    @Test
    public void aSilentControllerIsTriedOnBothAddressesThenTheErrorShows() throws IOException {
        MainActivity activity = TestSupport.start();
        TestSupport.openAddHouse(activity);
        TestSupport.type(activity, R.id.input_house_name, "Casa");
        TestSupport.type(activity, R.id.input_prm_url, "127.0.0.1");
        TestSupport.type(activity, R.id.input_prm_port, "" + closedPort());
        TestSupport.type(activity, R.id.input_snd_url, "127.0.0.1");
        TestSupport.type(activity, R.id.input_snd_port, "" + closedPort());
        activity.findViewById(R.id.button_add_house).performClick();

        TestSupport.waitFor("the error dialog", () -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && !(shown instanceof ProgressDialog);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.erro_ligacao), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void whenThePrimaryAddressFailsTheSecondaryIsUsed() throws IOException {
        MainActivity activity = TestSupport.start();
        TestSupport.openAddHouse(activity);
        TestSupport.type(activity, R.id.input_house_name, "Casa");
        TestSupport.type(activity, R.id.input_prm_url, "127.0.0.1");
        TestSupport.type(activity, R.id.input_prm_port, "" + closedPort());
        TestSupport.type(activity, R.id.input_snd_url, "localhost");
        TestSupport.type(activity, R.id.input_snd_port, "" + controller.port);
        activity.findViewById(R.id.button_add_house).performClick();

        TestSupport.waitFor("the house to be added", () -> TestSupport.content(activity) instanceof HouseListFragment);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        assertEquals(10, app.getData("unity", "code", "codhouse=" + app.getDefaultHouseCode()).getCount());
    }

    /** From the home screen: "definir casas", then the first house's row. */
    private static void openHouse(MainActivity activity) {
        TestSupport.chooseMenu(activity, R.id.left_drawer, 0);
        ListView houses = ((ListFragment) TestSupport.content(activity)).getListView();
        houses.getAdapter().getView(0, null, houses).performClick();
        TestSupport.settle(activity);
    }

    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
