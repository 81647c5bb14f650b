package com.pk.atouch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloorTest {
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
    public void addingAFloorStoresItInTheChosenHouseAndListsIt() {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();

        TestSupport.chooseMenu(activity, R.id.left_drawer, 1);
        shadowOf(activity).clickMenuItem(R.id.action_add_floor);
        TestSupport.settle(activity);
        assertEquals(app.getDefaultHouseCode(), ((Spinner) activity.findViewById(R.id.spinner_house_name)).getSelectedItemId());
        TestSupport.type(activity, R.id.input_floor_name, "Primeiro andar");
        activity.findViewById(R.id.button_add_floor).performClick();
        TestSupport.settle(activity);

        assertEquals("Piso adicionado", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.content(activity) instanceof FloorListFragment);
        Cursor floor = app.getData("house_floor_list", "codhouse", "name='Primeiro andar'");
        assertTrue(floor.moveToFirst());
        assertEquals(app.getDefaultHouseCode(), floor.getLong(0));
        View row = row(activity, 0);
        assertEquals("Primeiro andar", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("Casa", ((TextView) row.findViewById(R.id.item_title2)).getText().toString());
    }

    @Test
    public void deletingAFloorWithRoomsAsksThenDeletesTheRoomsAndTheirButtons() {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        long codroom = RoomTest.addRoom(activity, "Cozinha");

        TestSupport.chooseMenu(activity, R.id.left_drawer, 1);
        row(activity, 0).performClick();
        TestSupport.settle(activity);
        activity.findViewById(R.id.button_delete_floor).performClick();
        TestSupport.settle(activity);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Existem 1 salas associadas ao piso. Continuar?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(activity);

        assertEquals("Piso removido", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getData("house_floor_list", "codfloor", "").getCount());
        assertEquals(0, app.getData("house_room_list", "codroom", "").getCount());
        TestSupport.waitFor("the room button to be deleted", () -> controller.received("R,d,B," + codroom));
    }

    static View row(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }
}
