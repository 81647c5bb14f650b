/*
 * Drives adding, editing and deleting a house from MainActivity against a ControllerStandIn on a
 * local port, and checks the outcome in the app's tables, toasts and dialogs. Most tests use the
 * shared controller opened before each test; some start their own controller with a given house
 * description. One test puts SlowLink between the app and the controller so that requests with a
 * chosen prefix go unanswered until it releases them. SlowLink accepts each app connection, opens
 * a matching connection to the controller and copies lines both ways on daemon threads.
 * waitStepwise runs the main looper one task at a time, so that a wait can still time out.
 */
package com.pk.atouch;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own activity from TestSupport.start(), and tests share no app state beyond
 * the controller field.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    /**
     * Opened before each test and closed after it; its house has the ten units that the count
     * asserts expect.
     */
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
        // Ordered by code, so the first row is the lowest-coded unit, an O unit carrying the name
        // the controller gave it.
        Cursor units = app.getData("unity", "code, type, name", "codhouse=" + house + " order by code");
        assertEquals(10, units.getCount());
        units.moveToFirst();
        assertEquals("O", units.getString(1));
        assertEquals("Luz Entrada", units.getString(2));
        // The controller's security system is stored too, as one system linked to five units.
        assertEquals(1, app.getData("security_system", "code", "codhouse=" + house).getCount());
        assertEquals(5, app.getData("security_system_unity", "code", "codhouse=" + house).getCount());
        // TestSupport.addHouse ends with the home room list showing.
        assertTrue(TestSupport.content(activity) instanceof RoomListFragment);
    }

    @Test
    public void editingReloadsTheUnitsAndKeepsARoomsLink() {
        MainActivity activity = TestSupport.start();
        TestSupport.addHouse(activity, "Casa", controller.port);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        long house = app.getDefaultHouseCode();
        // The unity row key of unit 1 before the edit, linked to the room below.
        int light = TestSupport.unit(app, 1);
        long room = app.insertRoom(house, app.getDefaultFloorCode(), "Sala", "", new ArrayList<>(Arrays.asList(light)));

        openHouse(activity);
        TestSupport.type(activity, R.id.input_house_name, "Casa Nova");
        // Saving the edit reloads the units from the controller while keeping the same house code.
        activity.findViewById(R.id.button_edit_house).performClick();
        TestSupport.waitFor("the house to be edited", () -> TestSupport.content(activity) instanceof HouseListFragment);

        Cursor name = app.getData("house_list", "name", "codhouse=" + house);
        name.moveToFirst();
        assertEquals("Casa Nova", name.getString(0));
        assertEquals(10, app.getData("unity", "code", "codhouse=" + house).getCount());
        // No unit rows are left under house code 0 after the reload.
        assertEquals(0, app.getData("unity", "code", "codhouse=0").getCount());
        Cursor link = app.getData("room_unity", "codunity", "codroom=" + room);
        link.moveToFirst();
        // The room's link follows unit 1 to its new row key, which differs from the old one, so
        // the edit replaced the rows and moved the link to them.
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
        // Only settle is needed before reading the tables; the request to the controller is
        // awaited separately below.
        TestSupport.settle(activity);

        // Every table is empty with no filter, because this was the only house.
        assertEquals(0, app.getData("house_list", "codhouse", "").getCount());
        assertEquals(0, app.getData("house_floor_list", "codfloor", "").getCount());
        assertEquals(0, app.getData("house_room_list", "codroom", "").getCount());
        assertEquals(0, app.getData("room_unity", "codroom", "").getCount());
        assertEquals(0, app.getData("unity", "codunity", "").getCount());
        assertEquals(0, app.getData("security_system_unity", "codunity", "").getCount());
        // No default house remains, and the code is checked only to be zero or below.
        assertTrue(app.getDefaultHouseCode() <= 0);
        // The controller is also told to forget the deleted room's button.
        TestSupport.waitFor("the room button to be forgotten", () -> controller.received("R,d,B," + room));
    }

    @Test
    public void anEmptyNameUrlOrPortIsRefused() {
        MainActivity activity = TestSupport.start();
        TestSupport.openAddHouse(activity);

        // Each case leaves exactly one field empty and names the toast it must raise; the name is
        // checked before the URL, and the URL before the port.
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
        // None of the refused forms stored a house.
        assertEquals(0, app.getData("house_list", "codhouse", "").getCount());
    }

    @Test
    public void aSilentControllerIsTriedOnBothAddressesThenTheErrorShows() throws IOException {
        MainActivity activity = TestSupport.start();
        TestSupport.openAddHouse(activity);
        TestSupport.type(activity, R.id.input_house_name, "Casa");
        TestSupport.type(activity, R.id.input_prm_url, "127.0.0.1");
        TestSupport.type(activity, R.id.input_prm_port, "" + TestSupport.closedPort());
        TestSupport.type(activity, R.id.input_snd_url, "127.0.0.1");
        TestSupport.type(activity, R.id.input_snd_port, "" + TestSupport.closedPort());
        activity.findViewById(R.id.button_add_house).performClick();

        // The wait dialog is a ProgressDialog, so this holds until the error AlertDialog follows
        // it.
        TestSupport.waitFor("the error dialog", () -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && !(shown instanceof ProgressDialog);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.erro_ligacao), shadowOf(dialog).getMessage().toString());

        // the user mends the secondary address and tries again: both addresses are tried anew
        dialog.dismiss();
        // The secondary address now names the running controller, and the same form is sent again.
        TestSupport.type(activity, R.id.input_snd_url, "localhost");
        TestSupport.type(activity, R.id.input_snd_port, "" + controller.port);
        activity.findViewById(R.id.button_add_house).performClick();
        // The add succeeds only if the retry tries the secondary address again rather than
        // stopping after the first failure.
        TestSupport.waitFor("the house to be added", () -> TestSupport.content(activity) instanceof HouseListFragment);
    }

    @Test
    public void whenThePrimaryAddressFailsTheSecondaryIsUsed() throws IOException {
        MainActivity activity = TestSupport.start();
        TestSupport.openAddHouse(activity);
        TestSupport.type(activity, R.id.input_house_name, "Casa");
        TestSupport.type(activity, R.id.input_prm_url, "127.0.0.1");
        TestSupport.type(activity, R.id.input_prm_port, "" + TestSupport.closedPort());
        TestSupport.type(activity, R.id.input_snd_url, "localhost");
        TestSupport.type(activity, R.id.input_snd_port, "" + controller.port);
        activity.findViewById(R.id.button_add_house).performClick();

        TestSupport.waitFor("the house to be added", () -> TestSupport.content(activity) instanceof HouseListFragment);
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        // The secondary address delivered the full house of ten units.
        assertEquals(10, app.getData("unity", "code", "codhouse=" + app.getDefaultHouseCode()).getCount());
    }

    @Test
    public void aHouseWithNoUnitsIsAddedAndEdited() throws IOException {
        // A controller whose house has only version and pin lines and no unit lines.
        try (ControllerStandIn empty = new ControllerStandIn(0, ControllerStandIn.house("version 1.0 AT0002", "pin 1234"))) {
            MainActivity activity = TestSupport.start();
            TestSupport.addHouse(activity, "Casa", empty.port);
            ATouchApplication app = (ATouchApplication) activity.getApplication();
            assertEquals(1, app.getData("house_list", "codhouse", "").getCount());

            openHouse(activity);
            activity.findViewById(R.id.button_edit_house).performClick();
            TestSupport.waitFor("the house to be edited", () -> TestSupport.content(activity) instanceof HouseListFragment);
            // Editing reloads the house and still stores no units.
            assertEquals(0, app.getData("unity", "code", "").getCount());
        }
    }

    @Test
    public void aUnitTheControllerNamesOnlyWithThePlaceholderIsKeptAndTheRestLoaded() throws Exception {
        // The first unit line ends in 01 where a name would go, and the second carries a name.
        try (ControllerStandIn unnamed = new ControllerStandIn(0, ControllerStandIn.house("version 1.0 AT0003", "O 1 0 0 01", "O 2 0 0 Luz Cozinha"))) {
            MainActivity activity = TestSupport.start();
            TestSupport.openAddHouse(activity);
            TestSupport.type(activity, R.id.input_house_name, "Casa");
            TestSupport.type(activity, R.id.input_prm_url, "127.0.0.1");
            TestSupport.type(activity, R.id.input_prm_port, "" + unnamed.port);
            activity.findViewById(R.id.button_add_house).performClick();
            // Waited one looper task at a time, so that an add which keeps repeating a request
            // fails the test instead of hanging it.
            waitStepwise("the house to be added", () -> TestSupport.content(activity) instanceof HouseListFragment);

            ATouchApplication app = (ATouchApplication) activity.getApplication();
            Cursor units = app.getData("unity", "name", "codhouse=" + app.getDefaultHouseCode() + " order by code");
            assertEquals(2, units.getCount());
            units.moveToFirst();
            // The unit is kept, and 01 is stored as its name.
            assertEquals("01", units.getString(0));
            units.moveToNext();
            assertEquals("Luz Cozinha", units.getString(0));

            tapFirstHouse(activity);
            activity.findViewById(R.id.button_edit_house).performClick();
            waitStepwise("the house to be edited", () -> TestSupport.content(activity) instanceof HouseListFragment);
            // Editing reloads the same two units and adds no extra rows.
            assertEquals(2, app.getData("unity", "code", "").getCount());
        }
    }

    @Test
    public void aRequestTheControllerLeavesUnansweredEndsTheWaitAndALateAnswerIsStillUsed() throws IOException {
        MainActivity activity = TestSupport.start();
        try (SlowLink link = new SlowLink(controller.port)) {
            // The held prefix alternates between two requests over the four flows (add, edit,
            // edit, add), so each flow meets exactly one unanswered request.
            link.hold("0,R,U,");
            TestSupport.openAddHouse(activity);
            TestSupport.type(activity, R.id.input_house_name, "Casa");
            TestSupport.type(activity, R.id.input_prm_url, "127.0.0.1");
            TestSupport.type(activity, R.id.input_prm_port, "" + link.server.getLocalPort());
            activity.findViewById(R.id.button_add_house).performClick();
            unansweredThenAnswered(activity, link);

            link.hold("0,E,N,");
            tapFirstHouse(activity);
            activity.findViewById(R.id.button_edit_house).performClick();
            unansweredThenAnswered(activity, link);

            link.hold("0,R,U,");
            tapFirstHouse(activity);
            activity.findViewById(R.id.button_edit_house).performClick();
            unansweredThenAnswered(activity, link);

            link.hold("0,E,N,");
            // The second house is added from the menu while the first house is already stored.
            shadowOf(activity).clickMenuItem(R.id.action_add_house);
            TestSupport.settle(activity);
            TestSupport.type(activity, R.id.input_house_name, "Casa 2");
            TestSupport.type(activity, R.id.input_prm_url, "127.0.0.1");
            TestSupport.type(activity, R.id.input_prm_port, "" + link.server.getLocalPort());
            activity.findViewById(R.id.button_add_house).performClick();
            unansweredThenAnswered(activity, link);
        }
        ATouchApplication app = (ATouchApplication) activity.getApplication();
        // Both houses are stored and the default house has its ten units, so every late answer was
        // used.
        assertEquals(2, app.getData("house_list", "codhouse", "").getCount());
        assertEquals(10, app.getData("unity", "code", "codhouse=" + app.getDefaultHouseCode()).getCount());
    }

    /** The link holds a request back: the wait ends with the connection error and no dialog stays
     *  up; once the controller answers, the add or edit goes on to its end. */
    private static void unansweredThenAnswered(MainActivity activity, SlowLink link) {
        // The latest dialog at this point is the wait for the held request; it must close, and the
        // error toast must show, before the request is released.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor("the connection error", () -> !wait.isShowing()
                && activity.getString(R.string.erro_ligacao).equals(ShadowToast.getTextOfLatestToast()));
        // The held request now reaches the controller, and its late answer lets the add or edit
        // finish.
        link.release();
        TestSupport.waitFor("the late answer to be used", () -> TestSupport.content(activity) instanceof HouseListFragment);
    }

    /** From the home screen: "definir casas", then the first house's row. */
    private static void openHouse(MainActivity activity) {
        // Position 0 of the left drawer list opens the house list.
        TestSupport.chooseMenu(activity, R.id.left_drawer, 0);
        tapFirstHouse(activity);
    }

    /** On the house list: the first house's row. */
    private static void tapFirstHouse(MainActivity activity) {
        // Works for any ListFragment in the content area; here it is the house list.
        ListView houses = ((ListFragment) TestSupport.content(activity)).getListView();
        houses.getAdapter().getView(0, null, houses).performClick();
        TestSupport.settle(activity);
    }

    /** TestSupport.waitFor one main looper task at a time, so that a request the app repeats
     *  without end fails the wait instead of holding the looper. */
    private static void waitStepwise(String what, BooleanSupplier condition) throws InterruptedException {
        // A 15-second wall-clock limit, checked before each task or sleep.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            // An idle looper means the app is waiting on other threads, so sleeping 20 ms gives
            // their posts time to arrive.
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(20);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Stands between the app and the controller stand-in and passes each line on, save the
     *  requests that start with what it holds: those wait, unanswered, until release. */
    private static final class SlowLink implements AutoCloseable {
        /**
         * Port 0 lets the system pick a free port, and the app is pointed at getLocalPort().
         */
        final ServerSocket server = new ServerSocket(0);
        /**
         * Copy-on-write because the accept thread adds to this list while close() may iterate it
         * from the test thread.
         */
        final List<Socket> sockets = new CopyOnWriteArrayList<>();
        /**
         * Guarded by this SlowLink's monitor, together with holding.
         */
        final List<Runnable> held = new ArrayList<>();
        /**
         * The prefix of requests to hold; null lets every line pass.
         */
        String holding;

        SlowLink(int port) throws IOException {
            // One accept loop runs for the link's lifetime, and each app connection gets its own
            // connection to the controller, so every reconnect by the app is relayed too.
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket app = server.accept(), device = new Socket("127.0.0.1", port);
                        sockets.add(app);
                        sockets.add(device);
                        // Only the app-to-controller direction is subject to holding; the
                        // controller's answers always pass straight back.
                        pass(app, device, true);
                        pass(device, app, false);
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        private void pass(Socket from, Socket to, boolean requests) throws IOException {
            BufferedReader in = new BufferedReader(new InputStreamReader(from.getInputStream()));
            PrintWriter out = new PrintWriter(to.getOutputStream(), true);
            // Each direction of each pair reads on its own daemon thread until its socket ends or
            // is closed.
            Thread lines = new Thread(() -> {
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        // The line is copied into a local that never changes, so the held lambda
                        // can capture it.
                        String request = line;
                        // Inside the lambda, this is the SlowLink, so the check shares the lock
                        // with hold() and release(); a line is held only while a prefix is set.
                        synchronized (this) {
                            if (requests && holding != null && request.startsWith(holding))
                                held.add(() -> out.println(request));
                            else
                                out.println(request);
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            lines.setDaemon(true);
            lines.start();
        }

        synchronized void hold(String request) {
            holding = request;
        }

        /**
         * holding is cleared and the held lines are sent in arrival order under the lock, so a
         * line read meanwhile waits for the lock and cannot overtake them.
         */
        synchronized void release() {
            holding = null;
            held.forEach(Runnable::run);
            held.clear();
        }

        @Override
        public void close() throws IOException {
            // Closing the server ends the accept loop, and closing each socket ends the reads of
            // the pass threads.
            server.close();
            for (Socket socket : sockets)
                socket.close();
        }
    }
}
