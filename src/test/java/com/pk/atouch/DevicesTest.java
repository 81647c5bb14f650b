package com.pk.atouch;

import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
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

/** The menu drawer's second list: devices, element editing, keypad, programming, erasing, menu password. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    ControllerStandIn controller;
    MainActivity activity;
    ATouchApplication app;

    @Before
    public void startAppOnTheController() throws Exception {
        controller = new ControllerStandIn();
        activity = TestSupport.start();
        app = (ATouchApplication) activity.getApplication();
        TestSupport.addHouse(activity, "Casa", controller.port);
    }

    @After
    public void stopController() {
        controller.close();
    }

    @Test
    public void theDeviceListIsSortedSearchedAndRefreshedByStatusLines() throws Exception {
        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 0);
        assertEquals(10, list().getAdapter().getCount());
        assertEquals("Luz Entrada", name(0));

        shadowOf(activity).clickMenuItem(R.id.action_toggle_unity_list);
        assertEquals("Candeeiro Sala", name(0));

        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Luz", false);
        assertEquals(2, list().getAdapter().getCount());
        search.collapseActionView();
        assertEquals(10, list().getAdapter().getCount());
        assertEquals("Candeeiro Sala", name(0));

        // Luz Entrada, switched by hand in the house; in name order it is row 4
        controller.type("set O 1 100");
        TestSupport.waitFor("the status line", () -> "On".equals(status(4).getText().toString()));
        status(4).performClick();
        TestSupport.waitFor("the unit switched off", () -> "Off".equals(status(4).getText().toString()));
        assertTrue(controller.received("R,o,O,1"));
    }

    @Test
    public void renamingAUnitIsStoredWhenTheControllerConfirms() {
        editUnit(0);
        TestSupport.type(activity, R.id.input_device_name, "Luz Hall");
        activity.findViewById(R.id.button_edit_element).performClick();
        TestSupport.waitFor("the confirmation", () -> "Alterações guardadas".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Luz Hall", unitName(1));
        assertTrue(controller.received("0,R,N,O,1,Luz Hall"));
    }

    @Test
    public void askingAUnitsNameStoresWhatTheControllerKnowsAndReturns() {
        app.updateDeviceName(TestSupport.unit(app, 1), "Outra");
        editUnit(0);
        activity.findViewById(R.id.button_askname).performClick();
        TestSupport.waitFor("the list back", () -> TestSupport.content(activity) instanceof UnityListFragment);
        TestSupport.settle(activity);
        assertEquals("Luz Entrada", unitName(1));
        assertEquals("Luz Entrada", name(0));
    }

    @Test
    public void aChosenIconIsStoredAndShownInTheList() {
        editUnit(0);
        activity.findViewById(R.id.unity_screen).performClick();
        activity.findViewById(R.id.button_edit_element).performClick();
        assertEquals("Alterações guardadas", ShadowToast.getTextOfLatestToast());
        Cursor image = app.getData("unity_image", "drawable", "codunity=" + TestSupport.unit(app, 1));
        assertTrue(image.moveToFirst());
        assertEquals(R.drawable.icon_screen, image.getInt(0));

        activity.onBackPressed();
        TestSupport.settle(activity);
        ImageView icon = (ImageView) row(0).findViewById(R.id.list_elemimage);
        assertEquals(R.drawable.icon_screen, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyNameIsRefused() {
        editUnit(0);
        TestSupport.type(activity, R.id.input_device_name, "");
        activity.findViewById(R.id.button_edit_element).performClick();
        assertEquals("Indique o nome do dispositivo", ShadowToast.getTextOfLatestToast());
        assertEquals("Luz Entrada", unitName(1));
    }

    @Test
    public void theKeypadIsReadChangedAndSaved() {
        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 1);
        TestSupport.waitFor("the keypad's configuration", () -> activity.findViewById(R.id.keypad).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.no_keypad).getVisibility());
        assertEquals("TOGGLE", text(R.id.keypad_btn1));
        assertEquals("SCENARIO", text(R.id.keypad_btn4));
        assertEquals("Off/Down", text(R.id.slide_top_left));

        // button 1 becomes a TIMER of 5 minutes; the top slide is switched
        activity.findViewById(R.id.keypad_btn1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        activity.findViewById(R.id.keypad_btn1_time).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        activity.findViewById(R.id.slide_top_box).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        activity.findViewById(R.id.keypad_save_btn).performClick();
        TestSupport.settle(activity);
        assertTrue(TestSupport.content(activity) instanceof RoomListFragment);
        TestSupport.waitFor("the new configuration", () -> controller.received("R,D,K,40,52z2z3z6z3z3z2z3z0"));

        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 1);
        TestSupport.waitFor("the keypad read back", () -> "TIMER".equals(text(R.id.keypad_btn1)));
        assertEquals("5 minutes", text(R.id.keypad_btn1_time));
        assertEquals("On/Up", text(R.id.slide_top_left));
    }

    @Test
    public void aUnitIsMarkedForProgrammingAndBackToNormal() {
        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 2);
        row(0).findViewById(R.id.button_function).performClick();
        TestSupport.waitFor("the mark", () -> "Program".equals(function(0)));
        assertEquals(1, program(1));

        row(0).findViewById(R.id.button_function).performClick();
        TestSupport.waitFor("the marks cleared", () -> "Normal".equals(function(0)));
        assertEquals(0, program(1));
        assertTrue(controller.received("R,m,O,1,0"));
    }

    @Test
    public void aUnitIsMarkedForErasing() {
        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 3);
        row(2).findViewById(R.id.button_function).performClick();
        TestSupport.waitFor("the mark", () -> program(3) == 2);
        assertEquals("Delete", function(2));
        assertTrue(controller.received("R,m,D,3,2"));
    }

    @Test
    public void statusLinesOfUnitsOutsideTheSearchLeaveTheProgrammingAndErasingListsAlone() throws Exception {
        // programming, only Luz Cozinha shown; Luz Entrada switched by hand
        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 2);
        MenuItem search = search("Cozinha");
        assertEquals(1, list().getAdapter().getCount());
        controller.type("set O 1 100");
        TestSupport.waitFor("the status stored", () -> state(1) == 100);
        TestSupport.settle(activity);
        assertEquals("Off", status(0).getText().toString());
        search.collapseActionView();
        activity.onBackPressed();
        TestSupport.settle(activity);

        // erasing, a search that finds nothing; the dimmer switched by hand
        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 3);
        search("Garagem Nova");
        assertEquals(0, list().getAdapter().getCount());
        controller.type("set D 3 50");
        TestSupport.waitFor("the status stored", () -> state(3) == 50);
        TestSupport.settle(activity);
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void theMenuPasswordGuardsTheDrawer() {
        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 4);
        activity.findViewById(R.id.switch_password).performClick();
        TestSupport.type(activity, R.id.text_pass, "1234");
        assertEquals("1234", app.getMenuPassword());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        activity.getActionBar().getCustomView().findViewById(R.id.right_drawer_top_button).performClick();
        EditText code = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ss_code);
        code.setText("4321");
        TestSupport.settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        code.setText("1234");
        TestSupport.settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // cleared on the screen still shown, the button toggles the drawer at once
        activity.findViewById(R.id.switch_password).performClick();
        assertEquals("", app.getMenuPassword());
        View button = activity.getActionBar().getCustomView().findViewById(R.id.right_drawer_top_button);
        button.performClick();
        TestSupport.settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        button.performClick();
        TestSupport.settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String function(int position) {
        return ((TextView) row(position).findViewById(R.id.button_function)).getText().toString();
    }

    private MenuItem search(String text) {
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
        return search;
    }

    private int state(int code) {
        Cursor c = app.getData("unity", "status", "codunity=" + TestSupport.unit(app, code));
        c.moveToFirst();
        return c.getInt(0);
    }

    private int program(int code) {
        Cursor c = app.getData("unity", "program", "codunity=" + TestSupport.unit(app, code));
        c.moveToFirst();
        return c.getInt(0);
    }

    private ListView list() {
        return ((android.app.ListFragment) TestSupport.content(activity)).getListView();
    }

    /** A fresh row of the shown list, bound as the list binds it. */
    private View row(int position) {
        ListView list = list();
        return list.getAdapter().getView(position, null, list);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.list_elemname)).getText().toString();
    }

    private TextView status(int position) {
        return (TextView) row(position).findViewById(R.id.list_elemstatus);
    }

    /** Opens the device list and the edit screen of the unit at that position. */
    private void editUnit(int position) {
        TestSupport.chooseMenu(activity, R.id.left_drawer_program, 0);
        row(position).findViewById(R.id.list_elemedit_button).performClick();
        TestSupport.settle(activity);
        assertTrue(TestSupport.content(activity) instanceof EditElementFragment);
    }

    private String unitName(int code) {
        Cursor c = app.getData("unity", "name", "codunity=" + TestSupport.unit(app, code));
        c.moveToFirst();
        return c.getString(0);
    }
}
