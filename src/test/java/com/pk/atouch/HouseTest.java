package com.pk.atouch;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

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
        Cursor units = app.getData("unity", "code, type, name", "codhouse=" + app.getDefaultHouseCode() + " order by code");
        assertEquals(10, units.getCount());
        units.moveToFirst();
        assertEquals("O", units.getString(1));
        assertEquals("Luz Entrada", units.getString(2));
        assertTrue(TestSupport.content(activity) instanceof RoomListFragment);
    }
}
