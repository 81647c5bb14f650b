/*
 * Drives the room screens end to end under Robolectric: each test starts MainActivity through
 * TestSupport, adds a house pointed at a ControllerStandIn's port, opens the add or edit room form
 * from the left drawer, and then checks three things: the rows in house_room_list and room_unity,
 * the toast or dialog shown, and the lines the controller received. Picture and unit choices run
 * the real CropImage and PickRoomUnity activities, and handBack passes their results back to
 * MainActivity. So startPicker must come before tick and returnUnits, and pickFromGallery before
 * any crop. Unlike the other helpers, addRoom is not private.
 */
package com.pk.atouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    /**
     * A fresh ControllerStandIn for each test. Its port is what addHouse points the house at, and
     * received tells whether a given line reached it.
     */
    ControllerStandIn controller;

    /**
     * Runs before every test, so no test sees lines received during another.
     */
    @Before
    public void startController() throws Exception {
        controller = new ControllerStandIn();
    }

    /**
     * Runs after every test, even a failing one, so a controller never outlives its test.
     */
    @After
    public void stopController() {
        controller.close();
    }

    @Test
    public void addingARoomWithAGalleryPictureAndTwoUnitsProgramsItsButton() throws Exception {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        openAddRoom(activity);
        TestSupport.type(activity, R.id.input_room_name, "Sala");

        // the gallery answers with a picture, which CropImage cuts to 12:4
        pickFromGallery(activity);
        // The crop request that follows the gallery result is caught here, and CropImage is built
        // from that very intent. create() alone is enough, because handBack asserts the cropper
        // has already finished.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Activity cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        handBack(activity, cropImage);

        // ticks survive sorting by name and searching
        Activity units = startPicker(activity);
        tick(units, "Luz Entrada");
        // The sort toggle is clicked through the shadow. The search item comes from a menu built
        // on a new Toolbar and filled by onCreateOptionsMenu, so its action view can be expanded
        // and queried directly.
        shadowOf(units).clickMenuItem(R.id.action_toggle_unity_list);
        Menu menu = new Toolbar(units).getMenu();
        units.onCreateOptionsMenu(menu);
        MenuItem search = menu.findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Cozinha", false);
        // Searching Cozinha leaves one row, and collapsing restores all ten. Both ticks must still
        // be set afterwards, so a tick made under a filter stays with its unit, not with its row
        // position.
        assertEquals(1, list(units).getCount());
        tick(units, "Luz Cozinha");
        search.collapseActionView();
        assertEquals(10, list(units).getCount());
        assertTrue(ticked(units, "Luz Entrada") && ticked(units, "Luz Cozinha"));
        tick(units, "Estore Sala");
        returnUnits(activity, units);

        activity.findViewById(R.id.button_add_room).performClick();
        TestSupport.waitFor("the room to be created", () -> TestSupport.content(activity) instanceof EditRoomListFragment);
        assertEquals("Sala criada", ShadowToast.getTextOfLatestToast());
        assertEquals("Casa - Rés-do-chão", ((TextView) FloorTest.row(activity, 0).findViewById(R.id.item_title2)).getText().toString());
        // The row holds the stored picture's path. A width of 300 and a height of 100 are the
        // 300x200 gallery picture cut to 12:4, since 300 * 4 / 12 = 100.
        Cursor room = app.getData("house_room_list", "codroom, image", "name='Sala'");
        assertTrue(room.moveToFirst());
        long codroom = room.getLong(0);
        Bitmap stored = BitmapFactory.decodeFile(room.getString(1));
        assertEquals(300, stored.getWidth());
        assertEquals(100, stored.getHeight());
        // Only codes 1 and 2 are counted, so this proves those two links exist without counting
        // the room's other links.
        assertEquals(2, app.getData("room_unity t1 join unity t2 on t1.codunity=t2.codunity", "t2.code",
                "t1.codroom=" + codroom + " and t2.code in (1, 2)").getCount());
        // the lights, then the shutter, go into the room button
        assertTrue(controller.received("R,m,O,1,1") && controller.received("R,m,O,2,1") && controller.received("R,m,S,4,1"));
        // This line carries the new room's codroom, which ties the controller's button to this
        // database row.
        assertTrue(controller.received("R,B,B," + codroom + ",6"));
    }

    @Test
    public void anEmptyNameOrASilentControllerLeavesNoRoom() throws Exception {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        openAddRoom(activity);
        // No name has been typed yet, so the click must stop at the toast.
        activity.findViewById(R.id.button_add_room).performClick();
        assertEquals("Indique o nome da sala", ShadowToast.getTextOfLatestToast());

        TestSupport.type(activity, R.id.input_room_name, "Sala");
        Activity units = startPicker(activity);
        tick(units, "Luz Entrada");
        returnUnits(activity, units);
        // Closing the controller and waiting for its process to exit means nothing answers when
        // the room is programmed.
        controller.close();
        controller.process.waitFor();
        activity.findViewById(R.id.button_add_room).performClick();
        // Right after the click, the room row already exists. It only disappears once the error
        // dialog's OK is pressed, as checked below.
        assertEquals(1, app.getData("house_room_list", "codroom", "").getCount());

        // Prefixing the message with "" turns a null message into text that fails the match,
        // instead of throwing.
        TestSupport.waitFor("the add-room error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Não foi possível programar a sala".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(activity);
        // After OK, the room row and any unit links made for it are gone, and the room list is
        // shown again.
        assertEquals(0, app.getData("house_room_list", "codroom", "").getCount());
        assertEquals(0, app.getData("room_unity", "codunity", "").getCount());
        assertTrue(TestSupport.content(activity) instanceof EditRoomListFragment);
    }

    @Test
    public void unitsPickedBeforeTheHouseIsChangedStayWithTheirHouse() throws Exception {
        // A second controller serves Praia. Try-with-resources closes it, while the shared one is
        // closed in stopController.
        try (ControllerStandIn beach = new ControllerStandIn()) {
            MainActivity activity = TestSupport.start();
            TestSupport.addHouse(activity, "Casa", controller.port);
            // Praia, added last, is the house whose units the picker below lists.
            TestSupport.addHouse(activity, "Praia", beach.port);
            ATouchApplication app = (ATouchApplication) activity.getApplication();
            openAddRoom(activity);
            TestSupport.type(activity, R.id.input_room_name, "Sala");
            Activity units = startPicker(activity);
            tick(units, "Luz Entrada");
            returnUnits(activity, units);
            // the room goes to Casa after all, whose units the picker did not offer
            ((Spinner) activity.findViewById(R.id.spinner_house_name)).setSelection(0);
            TestSupport.settle(activity);
            activity.findViewById(R.id.button_add_room).performClick();
            TestSupport.waitFor("the room to be created", () -> TestSupport.content(activity) instanceof EditRoomListFragment);

            Cursor room = app.getData("house_room_list t1 join house_list t2 on t1.codhouse=t2.codhouse", "t1.codroom, t2.name", "t1.name='Sala'");
            assertTrue(room.moveToFirst());
            assertEquals("Casa", room.getString(1));
            // No links: the unit ticked while Praia was chosen is dropped rather than attached to
            // Casa's room.
            assertEquals(0, app.getData("room_unity", "codunity", "codroom=" + room.getLong(0)).getCount());
        }
    }

    @Test
    public void aGalleryPictureThatCannotBeCopiedForCroppingIsStoredUncropped() throws Exception {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        // Made with no units, so only the picture changes in this test.
        long codroom = addRoom(activity, "Sala");
        openEditRoom(activity);
        // a folder holds the name of the cropper's scratch file, so the copy fails
        File scratch = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : activity.getFilesDir();
        // mkdirs must return true, so the folder did not exist before and now occupies that file
        // name. The place is chosen the same way as above: external storage when it is mounted,
        // the app's files directory otherwise.
        assertTrue(new File(scratch, EditRoomFragment.TEMP_PHOTO_FILE_NAME).mkdirs());

        pickFromGallery(activity);
        TestSupport.settle(activity);
        activity.findViewById(R.id.button_add_room).performClick();
        TestSupport.settle(activity);

        assertTrue(TestSupport.content(activity) instanceof EditRoomListFragment);
        Cursor room = app.getData("house_room_list", "image", "codroom=" + codroom);
        assertTrue(room.moveToFirst());
        // A cropped picture would be 100 high, as the first test checks. A height of 250 shows it
        // was stored without the 12:4 cut.
        assertEquals(250, BitmapFactory.decodeFile(room.getString(0)).getHeight());
    }

    @Test
    public void editingARoomRenamesItAndReprogramsItsNewUnits() throws Exception {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        long codroom = addRoom(activity, "Sala", "Luz Entrada");

        openEditRoom(activity);
        TestSupport.type(activity, R.id.input_edit_room_name, "Sala de estar");
        Activity units = startPicker(activity);
        // The picker opens with the room's existing unit already ticked.
        assertTrue(ticked(units, "Luz Entrada"));
        tick(units, "Candeeiro Sala");
        tick(units, "Estore Sala");
        returnUnits(activity, units);
        // Returning from the picker with changed units already sends the old button's delete,
        // before save is pressed. The test waits for it first.
        TestSupport.waitFor("the old button to be deleted", () -> controller.received("R,d,B," + codroom));
        activity.findViewById(R.id.button_add_room).performClick();
        TestSupport.waitFor("the room to be saved", () -> TestSupport.content(activity) instanceof EditRoomListFragment);

        assertTrue(controller.received("R,m,D,3,1") && controller.received("R,m,S,4,1"));
        Cursor room = app.getData("house_room_list", "name", "codroom=" + codroom);
        assertTrue(room.moveToFirst());
        // The rename is written to the same row, so codroom stays the same.
        assertEquals("Sala de estar", room.getString(0));
        assertEquals(2, app.getData("room_unity t1 join unity t2 on t1.codunity=t2.codunity", "t2.code",
                "t1.codroom=" + codroom + " and t2.code in (1, 3)").getCount());
    }

    @Test
    public void deletingARoomRemovesItsLinksAndItsButton() throws Exception {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        long codroom = addRoom(activity, "Sala", "Luz Entrada");

        openEditRoom(activity);
        activity.findViewById(R.id.button_delete_room).performClick();
        TestSupport.settle(activity);

        // The rows are gone as soon as the screen settles, while the controller's delete line is
        // polled for below.
        assertEquals("Sala eliminada", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.content(activity) instanceof EditRoomListFragment);
        assertEquals(0, app.getData("house_room_list", "codroom", "").getCount());
        assertEquals(0, app.getData("room_unity", "codunity", "").getCount());
        TestSupport.waitFor("the room button to be deleted", () -> controller.received("R,d,B," + codroom));
    }

    /** Adds a room on the default house's first floor through "definir salas", with the named
     *  units; returns its code once the controller has confirmed its button, back on the home screen. */
    static long addRoom(MainActivity activity, String name, String... unitNames) {
        openAddRoom(activity);
        TestSupport.type(activity, R.id.input_room_name, name);
        // With no unit names the picker is never opened, and the room is saved with no unit links.
        if (unitNames.length > 0) {
            Activity units = startPicker(activity);
            for (String unit : unitNames)
                tick(units, unit);
            returnUnits(activity, units);
        }
        activity.findViewById(R.id.button_add_room).performClick();
        TestSupport.waitFor("the room to be created", () -> TestSupport.content(activity) instanceof EditRoomListFragment);
        // The room is found by name, so the code returned is the first row with that name. Callers
        // must use names no other room has.
        Cursor room = ((ATouchApplication) activity.getApplication()).getData("house_room_list", "codroom", "name='" + name + "'");
        assertTrue(room.moveToFirst());
        activity.onBackPressed();
        TestSupport.settle(activity);
        return room.getLong(0);
    }

    private static void openAddRoom(MainActivity activity) {
        // Drawer entry 2 is the same one openEditRoom uses. The add action then opens the empty
        // room form.
        TestSupport.chooseMenu(activity, R.id.left_drawer, 2);
        shadowOf(activity).clickMenuItem(R.id.action_add_room);
        TestSupport.settle(activity);
    }

    private static void openEditRoom(MainActivity activity) {
        TestSupport.chooseMenu(activity, R.id.left_drawer, 2);
        // Clicks the first room in the list. Each test here that edits has made exactly one room.
        FloorTest.row(activity, 0).performClick();
        TestSupport.settle(activity);
    }

    /** The picture button, "galeria", and the gallery's answer: a 300x200 picture. */
    private static void pickFromGallery(MainActivity activity) throws Exception {
        activity.findViewById(R.id.button_add_image).performClick();
        TestSupport.settle(activity);
        // Item 1 of the picture dialog must start an ACTION_PICK, which the assert below checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 300x200 PNG is written to disk and returned as a file URI, so the app decodes
        // actual pixels. deleteOnExit removes it when the JVM exits.
        File picture = File.createTempFile("gallery", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Taps the units button and runs the PickRoomUnity it starts. */
    private static Activity startPicker(MainActivity activity) {
        activity.findViewById(R.id.button_add_devices).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // setup() takes the picker through create, start and resume, so its list is filled before
        // any tick.
        return Robolectric.buildActivity(PickRoomUnity.class, started.intent).setup().get();
    }

    private static void returnUnits(MainActivity activity, Activity units) {
        // The return button finishes the picker with its result, and handBack asserts that before
        // delivering it.
        units.findViewById(R.id.button_return).performClick();
        handBack(activity, units);
    }

    /** Hands the result of one of the app's own activities, run for real, back to the screen that
     *  started it. */
    private static void handBack(MainActivity activity, Activity other) {
        // A missing finish() fails here rather than as a wrong result later.
        assertTrue(other.isFinishing());
        // The other activity's own starting intent is passed as the request. Robolectric uses it
        // to find the matching startActivityForResult call and its request code.
        shadowOf(activity).receiveResult(other.getIntent(), shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        TestSupport.settle(activity);
    }

    private static ListAdapter list(Activity units) {
        return ((ListView) units.findViewById(R.id.list_unity)).getAdapter();
    }

    private static CheckBox checkbox(Activity units, String name) {
        ListView list = (ListView) units.findViewById(R.id.list_unity);
        // Each row is built afresh with no recycled view. A match is found even off screen, and
        // isChecked on it reflects what the adapter holds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.list_title)).getText().toString().equals(name))
                return (CheckBox) row.findViewById(R.id.unity_checkbox);
        }
        // An unknown name, or one hidden by the current search, fails the test.
        throw new AssertionError("no unit " + name);
    }

    private static void tick(Activity units, String name) {
        checkbox(units, name).performClick();
    }

    private static boolean ticked(Activity units, String name) {
        return checkbox(units, name).isChecked();
    }
}
