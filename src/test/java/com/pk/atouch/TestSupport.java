package com.pk.atouch;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: letting the main looper and the app's worker threads run. */
final class TestSupport {
    private TestSupport() { }

    /** Runs what is posted to the main looper, with the clock moved on, and draws the window so that
     *  animations (the drawers) settle. */
    static void settle(Activity activity) {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0)
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as its launcher does. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** Opens the menu drawer through the action bar's button and chooses an entry of one of its
     *  lists (left_drawer or left_drawer_program). */
    static void chooseMenu(MainActivity activity, int list, int position) {
        activity.getActionBar().getCustomView().findViewById(R.id.right_drawer_top_button).performClick();
        settle(activity);
        ListView menu = (ListView) activity.findViewById(list);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        settle(activity);
    }

    static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** "definir casas", then the add button: the empty house form. */
    static void openAddHouse(MainActivity activity) {
        chooseMenu(activity, R.id.left_drawer, 0);
        shadowOf(activity).clickMenuItem(R.id.action_add_house);
        settle(activity);
    }

    /** Adds a house on the controller stand-in as a user does: "definir casas", the add button,
     *  the form; then back to the home screen. */
    static void addHouse(MainActivity activity, String name, int port) {
        openAddHouse(activity);
        type(activity, R.id.input_house_name, name);
        type(activity, R.id.input_prm_url, "127.0.0.1");
        type(activity, R.id.input_prm_port, "" + port);
        activity.findViewById(R.id.button_add_house).performClick();
        waitFor("the house to be added", () -> content(activity) instanceof HouseListFragment);
        activity.onBackPressed();
        settle(activity);
    }

    /** The unity row (codunity) of the default house's unit with this controller code. */
    static int unit(ATouchApplication app, int code) {
        Cursor unit = app.getData("unity", "codunity", "code=" + code + " and codhouse=" + app.getDefaultHouseCode());
        unit.moveToFirst();
        return unit.getInt(0);
    }

    /** Waits, running the main looper, until the condition holds: the app's AsyncTasks and its
     *  reader thread work on real threads and post back to the main looper. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A port of this machine that nothing listens on. */
    static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
