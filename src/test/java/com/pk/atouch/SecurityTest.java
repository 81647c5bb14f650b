/*
 * Exercises the security screens against a ControllerStandIn, after setup has started the app and
 * added one house on its port. Tests open the alarm box with an upward fling over the home screen,
 * press an arm or disarm button or a switch, and type a PIN into the code dialog. They then poll
 * the security_system and security_system_unity rows with waitFor, because the status arrives
 * through the app's reader, not from the click itself. controller.type pushes alarm or set lines
 * from the controller side, so the app's response to status it did not ask for can be checked.
 */
package com.pk.atouch;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Shared by every test and helper, and set afresh in startController.
     */
    ControllerStandIn controller;
    MainActivity activity;
    ATouchApplication app;

    @Before
    public void startController() throws Exception {
        controller = new ControllerStandIn();
        activity = TestSupport.start();
        app = (ATouchApplication) activity.getApplication();
        // Every test starts with this one house. The last test adds a second.
        TestSupport.addHouse(activity, "Casa", controller.port);
    }

    @After
    public void stopController() {
        controller.close();
    }

    @Test
    public void armingTotalWithTheRightPinArmsTheControllerAndTheBoxShowsIt() {
        View box = activity.findViewById(R.id.alarm_box);
        // The box stays hidden until a fling opens it.
        assertEquals(View.GONE, box.getVisibility());
        fling();
        assertEquals(View.VISIBLE, box.getVisibility());

        activity.findViewById(R.id.ss_total_button).performClick();
        // typeCode also asserts that the dialog closed by itself after the fourth digit.
        typeCode("1234");
        ImageButton total = (ImageButton) activity.findViewById(R.id.ss_total_button);
        // the reader stores the status line, then posts it to the box
        TestSupport.waitFor("the armed status line on the box", () -> alarmStatus() == 100 && !total.isEnabled());
        assertTrue(controller.received("R,A,A,20,100,1234"));
        assertEquals(R.drawable.ic_ss_total_active, shadowOf(total.getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.ss_disarm_button).isEnabled());
    }

    @Test
    public void aWrongPinLeavesTheAlarmDisarmed() throws Exception {
        fling();
        activity.findViewById(R.id.ss_total_button).performClick();
        typeCode("9999");
        TestSupport.waitFor("the request", () -> controller.received("R,A,A,20,100,9999"));
        // A rejected PIN gives no event to wait for. The test allows the controller 300 ms to
        // answer, then checks that nothing changed.
        Thread.sleep(300);
        TestSupport.settle(activity);
        // Status 0, plus the total button enabled with its idle icon, means no armed state was
        // applied.
        assertEquals(0, alarmStatus());
        ImageButton total = (ImageButton) activity.findViewById(R.id.ss_total_button);
        assertTrue(total.isEnabled());
        assertEquals(R.drawable.ic_ss_total, shadowOf(total.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anIntrusionTurnsTheActionBarRedWithItsNoticeAndModeZeroClearsIt() throws Exception {
        View bar = activity.getActionBar().getCustomView();
        TextView notice = (TextView) bar.findViewById(R.id.bar_alarm_text);
        // The controller sends this line unprompted. The notice and the red bar must come from
        // that line alone.
        controller.type("alarm 1");
        TestSupport.waitFor("the notice", () -> notice.getText().toString().equals("Alarme de intrusão"));
        assertEquals(activity.getResources().getColor(R.color.red), ((ColorDrawable) bar.getBackground()).getColor());

        controller.type("alarm 0");
        TestSupport.waitFor("the notice to clear", () -> notice.getText().length() == 0);
        assertEquals(activity.getResources().getColor(R.color.blue_header), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void theSecurityRoomSwitchesTheExternalSirenAndFollowsItsStatusLine() throws Exception {
        // The gas-cut status is stored before the room opens, so the switch must read stored
        // status when it opens.
        controller.type("set g 23 100");
        TestSupport.waitFor("the gas cut's status line", () -> elementStatus(23) == 100);
        fling();
        activity.findViewById(R.id.button_security_room).performClick();
        TestSupport.settle(activity);
        Switch siren = (Switch) activity.findViewById(R.id.external_switch);
        assertFalse(siren.isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.gascut_switch)).isChecked());

        // The switch is toggled by a touch sequence, and the PIN dialog that follows is answered
        // by typeCode.
        tap(siren);
        typeCode("1234");
        TestSupport.waitFor("the siren's status line", () -> elementStatus(21) == 100);
        assertTrue(controller.received("R,A,e,21,100,1234"));
        assertTrue(siren.isChecked());

        // A later status line moves the switch back with no touch, so the switch follows stored
        // status in both directions.
        controller.type("set e 21 0");
        TestSupport.waitFor("the switch to follow", () -> !siren.isChecked());

        activity.onBackPressed();
        TestSupport.settle(activity);
        // Back from the security room leads to RoomListFragment.
        assertTrue(TestSupport.content(activity) instanceof RoomListFragment);
    }

    @Test
    public void theEventLogListsTheArmingAndDisarmingJustDone() throws Exception {
        fling();
        activity.findViewById(R.id.ss_total_button).performClick();
        typeCode("1234");
        TestSupport.waitFor("arming", () -> alarmStatus() == 100);
        fling();
        activity.findViewById(R.id.ss_disarm_button).performClick();
        typeCode("1234");
        TestSupport.waitFor("disarming", () -> alarmStatus() == 0);
        // A third event after arming and disarming. The log lists all three, newest first.
        controller.type("alarm 1 9");
        TextView notice = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.bar_alarm_text);
        TestSupport.waitFor("the alarm", () -> notice.getText().length() > 0);

        fling();
        activity.findViewById(R.id.button_security_room).performClick();
        TestSupport.settle(activity);
        activity.findViewById(R.id.button_ss_events).performClick();
        TestSupport.settle(activity);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The adapter is set only once the replies are in, so a non-null adapter marks the first
        // page as loaded.
        TestSupport.waitFor("the first ten replies", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 0, R.id.list_text).contains("ALARM INTRUSION"));
        assertTrue(row(list, 0, R.id.list_text).contains("Zona Entrada"));
        assertEquals("  -  DISARM APP ALL", row(list, 1, R.id.list_text));
        assertEquals("  -  ARM ALL", row(list, 2, R.id.list_text));
        assertTrue(row(list, 2, R.id.list_timestamp).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));

        // the first ten replies ran from position 4 down through the ring to 1018, and no eleventh
        // was asked for; "mais eventos" reads ten more from there, down to 1009
        Thread.sleep(300);
        // 1017 would be the eleventh request. After 300 ms of quiet it must still be unsent.
        assertFalse(controller.received("E,E,A,20,1017"));
        activity.findViewById(R.id.button_more_event).performClick();
        TestSupport.waitFor("the next ten", () -> controller.received("E,E,A,20,1009"));
        Thread.sleep(300);
        // The same check for the page that "mais eventos" loads.
        assertFalse(controller.received("E,E,A,20,1008"));
    }

    @Test
    public void cancellingTheCodeDialogPutsTheSwitchBack() {
        fling();
        activity.findViewById(R.id.button_security_room).performClick();
        TestSupport.settle(activity);
        Switch siren = (Switch) activity.findViewById(R.id.internal_switch);
        tap(siren);
        // The switch flips on the touch, before any PIN is given. Cancel must undo that flip.
        assertTrue(siren.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(activity);
        assertFalse(siren.isChecked());
    }

    @Test
    public void aLightSwitchedWhileTheSecurityRoomOfAHouseWithoutElementsIsOpen() throws Exception {
        // A house with a light and the alarm but no security elements, given to a controller of
        // its own.
        String house = ControllerStandIn.house("version 1.0 AT0002", "pin 1234", "O 1 0 0 Luz Entrada", "A 20 0 0 Alarme");
        try (ControllerStandIn bare = new ControllerStandIn(0, house)) {
            TestSupport.addHouse(activity, "Praia", bare.port);
            fling();
            activity.findViewById(R.id.button_security_room).performClick();
            TestSupport.settle(activity);
            assertTrue(TestSupport.content(activity) instanceof SecuritySystemFragment);

            bare.type("set O 1 100");
            TestSupport.waitFor("the light's status line", () -> {
                // For this row to change, getDefaultHouseCode must now give Praia, the house just
                // added.
                Cursor c = app.getData("unity", "status", "codhouse=" + app.getDefaultHouseCode() + " and code=1");
                return c.moveToFirst() && c.getInt(0) == 100;
            });
            TestSupport.settle(activity);
            // The light's status line must not replace the security screen.
            assertTrue(TestSupport.content(activity) instanceof SecuritySystemFragment);
        }
    }

    private static String row(ListView list, int position, int id) {
        // The row is built afresh from the adapter, so its position need not be on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A finger's tap on a view: down and up at its centre. */
    private void tap(View view) {
        int[] at = new int[2];
        // Window coordinates of the view's centre, the same space dispatchTouchEvent on the
        // activity uses.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Settles so the switch and any dialog it opens are in place before the caller checks
        // them.
        TestSupport.settle(activity);
    }

    /** A fling over the home screen, as a finger makes it: down, two moves, up, 60 ms apart. */
    private void fling() {
        View root = TestSupport.content(activity).getView();
        int[] at = new int[2];
        root.getLocationInWindow(at);
        // Starts at the centre of the current fragment's view and moves 300 px up over 60 ms, 5 px
        // per ms. Unlike tap, it does not settle: callers check the box right after.
        float x = at[0] + root.getWidth() / 2f, y = at[1] + root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    /** Types the 4-digit code in the code dialog, one digit at a time. */
    private void typeCode(String code) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) dialog.findViewById(R.id.ss_code);
        // Digits are appended one at a time.
        for (char c : code.toCharArray())
            field.append("" + c);
        // No button is pressed, so the dialog must have closed by itself after the last digit.
        assertFalse(dialog.isShowing());
    }

    private int elementStatus(int code) {
        Cursor c = app.getData("security_system_unity", "status", "codhouse=" + app.getDefaultHouseCode() + " and code=" + code);
        // -1 when the house has no row for that code, so a missing row never satisfies a wait for
        // 0 or 100.
        return c.moveToFirst() ? c.getInt(0) : -1;
    }

    private int alarmStatus() {
        Cursor c = app.getData("security_system", "status", "codhouse=" + app.getDefaultHouseCode());
        // -1 when the default house has no alarm row, the same rule as elementStatus.
        return c.moveToFirst() ? c.getInt(0) : -1;
    }
}
