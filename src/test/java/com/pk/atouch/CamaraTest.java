package com.pk.atouch;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamaraTest {
    ControllerStandIn controller;
    Process camera;
    int cameraPort;
    ActivityController<MainActivity> main;
    MainActivity activity;
    ATouchApplication app;

    @Before
    public void startApp() throws Exception {
        controller = new ControllerStandIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        TestSupport.settle(activity);
        TestSupport.addHouse(activity, "Casa", controller.port);
        app = (ATouchApplication) activity.getApplication();
    }

    @After
    public void stopStandIns() {
        controller.close();
        if (camera != null)
            camera.destroy();
    }

    @Test
    public void addingACameraStoresItUnderTheDefaultHouse() {
        addCamara("Entrada", "8080", "", "", "", 1, 0);

        assertEquals("Câmara adicionada", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.content(activity) instanceof CamaraListFragment);
        Cursor c = app.getData("camara_list", "codhouse, name, primary_url, primary_port, primary_url_subfix, protocol", "");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(app.getDefaultHouseCode(), c.getLong(0));
        assertEquals(Arrays.asList("Entrada", "127.0.0.1", "8080", "video.mjpg", "MJPEG"),
                Arrays.asList(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
    }

    @Test
    public void editingAndDeletingACamera() {
        addCamara("Entrada", "8080", "", "", "", 1, 0);
        openFirstRow();
        assertEquals("Entrada", ((TextView) activity.findViewById(R.id.input_camara_name)).getText().toString());
        TestSupport.type(activity, R.id.input_camara_name, "Garagem");
        activity.findViewById(R.id.button_subfix).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((Spinner) activity.findViewById(R.id.protocol_spinner)).setSelection(0);
        activity.findViewById(R.id.button_edit_camara).performClick();
        TestSupport.settle(activity);
        assertEquals("Câmara editada", ShadowToast.getTextOfLatestToast());
        Cursor c = app.getData("camara_list", "name, protocol, primary_url_subfix", "");
        c.moveToFirst();
        assertEquals("Garagem RTSP h264", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));

        openFirstRow();
        activity.findViewById(R.id.button_delete_camara).performClick();
        TestSupport.settle(activity);
        assertEquals(0, app.getData("camara_list", "codcamara", "").getCount());
        assertTrue(TestSupport.content(activity) instanceof CamaraListFragment);
    }

    @Test
    public void inLandscapeTheViewerShowsTheFramesOfTheCameraThroughThePrimaryUrl() throws Exception {
        startCamera();
        // the secondary address answers nothing, so the viewer falls back to the primary one
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        addCamara("Entrada", "" + cameraPort, "" + closed, "", "", 1, 0);
        CamaraList viewer = turnToLandscape();

        View mv = ((ViewGroup) viewer.findViewById(R.id.content)).getChildAt(3);
        assertTrue(mv instanceof MjpegView);
        TestSupport.waitFor("the stream to open", () -> mv.getVisibility() == View.VISIBLE);
        assertTrue(label(viewer).endsWith("A utilizar o URL primário"));
        TestSupport.settle(viewer);
        // the stand-in's frames are solid red, green, blue, yellow in turn: the centre shows them
        List<Integer> seen = new ArrayList<>();
        TestSupport.waitFor("two of the camera's frames", () -> {
            int colour = centre(mv);
            for (int expected : new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW })
                if (close(colour, expected) && !seen.contains(expected))
                    seen.add(expected);
            return seen.size() >= 2;
        });
    }

    @Test
    public void aCameraStreamsWhenItsPageIsTurnedTo() throws Exception {
        startCamera();
        addCamara("Entrada", "" + cameraPort, "", "", "", 1, 0);
        addCamara("Garagem", "" + cameraPort, "", "", "", 1, 0);
        CamaraList viewer = turnToLandscape();

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.camara_pager);
        pager.setCurrentItem(1);
        TestSupport.waitFor("the second camera's stream", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ViewGroup page = (ViewGroup) pager.getChildAt(i).findViewById(R.id.content);
                if (((TextView) page.findViewById(R.id.camara_label)).getText().toString().contains("Garagem")
                        && page.getChildAt(3).getVisibility() == View.VISIBLE)
                    return true;
            }
            return false;
        });
    }

    @Test
    public void theDivioMjpegSuffixReadsTheCamerasRootUrl() throws Exception {
        startCamera();
        addCamara("Entrada", "" + cameraPort, "", "", "", 1, 3);
        CamaraList viewer = turnToLandscape();

        View mv = ((ViewGroup) viewer.findViewById(R.id.content)).getChildAt(3);
        TestSupport.waitFor("the stream to open", () -> mv.getVisibility() == View.VISIBLE);
    }

    @Test
    public void turningThePhoneUnderAHouseWithoutCamerasStartsNoViewer() throws Exception {
        addCamara("Entrada", "8080", "", "", "", 1, 0);
        activity.onBackPressed();
        TestSupport.settle(activity);
        try (ControllerStandIn beach = new ControllerStandIn()) {
            TestSupport.addHouse(activity, "Praia", beach.port);
            turn();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void wrongCredentialsEndInTheConnectionError() throws Exception {
        startCamera("admin", "secret");
        addCamara("Entrada", "" + cameraPort, "", "admin", "errada", 1, 0);
        CamaraList viewer = turnToLandscape();

        TestSupport.waitFor("the error label", () -> label(viewer).equals("Não foi possível ligar à câmara"));
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void anRtspCameraPlaysItsUrlInTheVideoView() throws Exception {
        addCamara("Entrada", "8554", "", "admin", "secret", 0, 2);
        CamaraList viewer = turnToLandscape();

        VideoView video = (VideoView) viewer.findViewById(R.id.camara_view);
        String url = "rtsp://admin:secret@127.0.0.1:8554/h264";
        assertEquals(url, shadowOf(video).getVideoURIString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(-1, 0));
        MediaPlayer stream = new MediaPlayer();
        stream.setDataSource(url);
        stream.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(stream);
        assertTrue(stream.isPlaying());
    }

    /** Adds a camera on 127.0.0.1 from the camera list (opened from the menu drawer) as a user does; protocol is the spinner row,
     *  subfix the row chosen in the URL-suffix dialog. */
    private void addCamara(String name, String pport, String sport, String user, String pass, int protocol, int subfix) {
        if (!(TestSupport.content(activity) instanceof CamaraListFragment))
            TestSupport.chooseMenu(activity, R.id.left_drawer_program, 5);
        shadowOf(activity).clickMenuItem(R.id.action_add_camara);
        TestSupport.settle(activity);
        TestSupport.type(activity, R.id.input_camara_name, name);
        TestSupport.type(activity, R.id.input_prm_url, "127.0.0.1");
        TestSupport.type(activity, R.id.input_prm_port, pport);
        TestSupport.type(activity, R.id.input_snd_url, sport.isEmpty() ? "" : "127.0.0.1");
        TestSupport.type(activity, R.id.input_snd_port, sport);
        TestSupport.type(activity, R.id.input_username, user);
        TestSupport.type(activity, R.id.input_password, pass);
        activity.findViewById(R.id.button_subfix).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(subfix);
        ((Spinner) activity.findViewById(R.id.protocol_spinner)).setSelection(protocol);
        activity.findViewById(R.id.button_add_camara).performClick();
        TestSupport.settle(activity);
    }

    private void openFirstRow() {
        ListView list = ((CamaraListFragment) TestSupport.content(activity)).getListView();
        list.getAdapter().getView(0, null, list).performClick();
        TestSupport.settle(activity);
        assertTrue(TestSupport.content(activity) instanceof EditCamaraFragment);
    }

    /** Turns the phone and runs the camera viewer that MainActivity starts. */
    private CamaraList turnToLandscape() {
        turn();
        assertSame(activity, main.get());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CamaraList.class.getName(), started.getComponent().getClassName());
        CamaraList viewer = Robolectric.buildActivity(CamaraList.class, started).setup().get();
        TestSupport.settle(viewer);
        return viewer;
    }

    /** Turns the phone: MainActivity stays (configChanges). */
    private void turn() {
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
    }

    private static String label(CamaraList viewer) {
        return ((TextView) viewer.findViewById(R.id.camara_label)).getText().toString();
    }

    private static int centre(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private static boolean close(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40 && Color.alpha(a) == 255;
    }

    /** Runs stubs/camera/Camera.java on a free port, with basic auth when a user and password are given. */
    private void startCamera(String... userAndPassword) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/camera/Camera.java", "0"));
        command.addAll(Arrays.asList(userAndPassword));
        camera = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(camera.getInputStream())).readLine();
        if (line == null || !line.startsWith("camera stand-in listening on 127.0.0.1:"))
            throw new IOException("camera stand-in did not start: " + line);
        cameraPort = Integer.parseInt(line.replaceAll(".*:(\\d+).*", "$1"));
    }
}
