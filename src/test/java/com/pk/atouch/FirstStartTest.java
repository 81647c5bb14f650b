package com.pk.atouch;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void withNoHouseTheEmptyScreenAndOnlyTheHouseMenuShow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof EmptyMainFragment);

        activity.getActionBar().getCustomView().findViewById(R.id.right_drawer_top_button).performClick();
        TestSupport.settle(activity);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        SimpleAdapter menu = (SimpleAdapter) ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        assertEquals(1, menu.getCount());
        assertEquals("Definir casas", ((Map<?, ?>) menu.getItem(0)).get("title"));
        assertNull(((ListView) activity.findViewById(R.id.left_drawer_program)).getAdapter());
    }

    @Test
    public void aSecondBackWithinTwoSecondsGoesHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        assertEquals("Prima outra vez para sair", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // past 2 s the next press only shows the toast again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
