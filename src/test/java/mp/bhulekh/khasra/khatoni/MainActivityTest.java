/*
 * Drives MainActivity under Robolectric against a local land-record server, which the JVM's HTTP
 * proxy properties route the app's plain http requests to. The helpers act as a user would:
 * tapping a level's field opens a list dialog, choosing a row sends the request for the next
 * level, and awaitReply pumps the main looper until the progress dialog closes. Tests cover the
 * district-to-village chain, the clearing of lower levels, submit's delayed start of
 * ResultActivity, missing network and failing replies, the menu intents, the exit prompt and
 * lifecycle reloads. The server and the proxy properties are shared by the whole class; one test
 * swaps the proxy port and restores it.
 */
package mp.bhulekh.khasra.khatoni;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import landrecords.LandRecordServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Requests to this host reach the local server only because startServer points the proxy
     * properties at it.
     */
    static final String BASE_URL = "http://mpbhuabhilekh.nic.in/bhunakshaweb/";
    /**
     * Started once before all tests and stopped once after them.
     */
    private static HttpServer server;

    /** Starts the land-record server stand-in and sends the app's HTTP through it as a proxy. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port, so the real port is read back from the server's address on
        // the next lines.
        server = LandRecordServer.start(0);
        // These properties are JVM-wide, so Java's URL connections send plain http requests for
        // any host to the loopback server; they must be set before any activity makes its first
        // request.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Runs the main looper until the "Please Wait" dialog is gone, as it is once a reply is parsed. */
    static void awaitReply() throws InterruptedException {
        // One ten-second budget for all dialogs, so a reply that never comes fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing progress dialog is waited on; list and alert dialogs fail the
            // condition at once and are skipped.
            while (dialog instanceof ProgressDialog && dialog.isShowing()) {
                assertTrue("no reply from the server", System.currentTimeMillis() < end);
                Thread.sleep(10);
                // The sleep gives the request's other thread time to finish; idling then runs what
                // is queued on Robolectric's main looper, which runs nothing until idled.
                shadowOf(getMainLooper()).idle();
            }
        }
    }

    /** Taps a level's field and returns the names that its dialog then lists. */
    static List<String> open(MainActivity activity, int field) {
        activity.findViewById(field).performClick();
        // Lets the click's queued work run before the latest dialog is read; the cast expects the
        // click to have opened a list AlertDialog.
        shadowOf(getMainLooper()).idle();
        ListView listView = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        // Gives an empty list when the level has no names, as after a failed reply.
        for (int i = 0; i < listView.getCount(); i++) {
            names.add((String) listView.getItemAtPosition(i));
        }
        return names;
    }

    /** Opens a level's list, chooses the name at index and waits for the next level's reply. */
    private static List<String> choose(MainActivity activity, int field, int index) throws InterruptedException {
        List<String> names = open(activity, field);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(getMainLooper()).idle();
        // Idling first lets the choice's queued work run before awaitReply looks for a progress
        // dialog.
        awaitReply();
        // These are the names offered before the choice, so callers can check the list they picked
        // from.
        return names;
    }

    private static String text(MainActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String loadedUrl(MainActivity activity) {
        // Null when the WebView has loaded nothing.
        return shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
    }

    private static ConnectivityManager connectivity(MainActivity activity) {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void startLoadsTheDistrictsFromTheServer() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Right after setup, before any reply is handled, the latest dialog must be the progress
        // dialog.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Wait", shadowOf(wait).getMessage());
        assertTrue(activity.getSupportActionBar() != null);
        assertEquals(BASE_URL, loadedUrl(activity));
        awaitReply();
        assertEquals(Arrays.asList("Indore", "Bhopal"), open(activity, R.id.textView_district));
    }

    @Test
    public void startWithoutNetworkToastsAndRequestsNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The controller gives the instance before onCreate, so the missing network is seen from
        // the first lifecycle call on.
        shadowOf(connectivity(controller.get())).setActiveNetworkInfo(null);
        MainActivity activity = controller.setup().get();
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        // Null shows the WebView never loaded a page, not even the base one.
        assertNull(loadedUrl(activity));
    }

    /** Chooses the second name at each level: Bhopal, Berasia, Berasia RI 2, Halka 46, Gunga. */
    private static MainActivity chooseAllLevels() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        awaitReply();
        // Each list depends on the choice above it, so a wrong upstream selection shows as an
        // unexpected list further down.
        assertEquals(Arrays.asList("Indore", "Bhopal"), choose(activity, R.id.textView_district, 1));
        assertEquals(Arrays.asList("Huzur", "Berasia"), choose(activity, R.id.textView_tehsil, 1));
        assertEquals(Arrays.asList("Berasia RI 1", "Berasia RI 2"), choose(activity, R.id.textView_ri, 1));
        assertEquals(Arrays.asList("Halka 44", "Halka 46"), choose(activity, R.id.textView_halka, 1));
        assertEquals(Arrays.asList("Nazirabad", "Gunga"), choose(activity, R.id.textView_village, 1));
        return activity;
    }

    @Test
    public void eachChoiceFillsItsFieldAndLoadsTheNextLevel() throws Exception {
        MainActivity activity = chooseAllLevels();
        assertEquals(Arrays.asList("Bhopal", "Berasia", "Berasia RI 2", "Halka 46", "Gunga"), Arrays.asList(
                text(activity, R.id.textView_district), text(activity, R.id.textView_tehsil), text(activity, R.id.textView_ri),
                text(activity, R.id.textView_halka), text(activity, R.id.textView_village)));
        // The option values of the chosen rows as the activity stores them; the village code 347
        // is what the submit URL later carries as vsrno.
        assertEquals(Arrays.asList("5", "13", "33", "46", "347"), Arrays.asList(Constants.selected_district_code,
                Constants.selected_Tahsil_code, Constants.selected_Ri_code, Constants.selected_Halka_code,
                Constants.selected_village_code));

        ((EditText) activity.findViewById(R.id.edt_plot_number)).setText("7");
        // No idle follows, so the clearing of the lower levels and the plot number is done by the
        // click itself, while district and tehsil stay.
        activity.findViewById(R.id.textView_tehsil).performClick();
        assertEquals("Bhopal", text(activity, R.id.textView_district));
        assertEquals("Berasia", text(activity, R.id.textView_tehsil));
        for (int field : new int[]{R.id.textView_ri, R.id.textView_halka, R.id.textView_village, R.id.edt_plot_number}) {
            assertEquals("", text(activity, field));
        }
    }

    /** A server error on a level request, and an error page without the select, end the wait with empty lists. */
    @Test
    public void aFailedOrSelectlessReplyEndsTheWait() throws Exception {
        // A controller instead of setupActivity, so the activity can later be paused, stopped and
        // restarted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        awaitReply();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] page = "<html><body>Service unavailable</body></html>".getBytes("UTF-8");
            // The query-less start page gets 200 and level requests with a query get 500; neither
            // body has a select element.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        failing.start();
        // Only the port changes; proxyHost is still loopback, so the app's requests now reach the
        // failing server.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            // Choosing Bhopal sends the tehsil request, which gets the 500.
            choose(activity, R.id.textView_district, 1);
            assertEquals("Server not available", ShadowToast.getTextOfLatestToast());
            assertEquals(Collections.emptyList(), open(activity, R.id.textView_tehsil));

            // Restarting reloads the districts, and the 200 page without a select leaves the
            // district list empty too.
            controller.pause().stop().restart();
            awaitReply();
            assertEquals(Collections.emptyList(), open(activity, R.id.textView_district));
        } finally {
            // Restored in finally, so later tests reach the shared server even when an assertion
            // here fails.
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            failing.stop(0);
        }
    }

    @Test
    public void submitOpensThePlotsRecordTwoSecondsLater() throws Exception {
        MainActivity activity = chooseAllLevels();
        ((EditText) activity.findViewById(R.id.edt_plot_number)).setText("7");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Wait", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Submit is delayed: after 1999 ms of looper time nothing has started, and the one further
        // millisecond reaches 2000 ms and starts it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // vsrno is the village code 347 and plotno the typed 7; state=23 and the empty sheetno
        // come from the activity.
        String url = BASE_URL + "ScalarDatahandler?OP=5&state=23&vsrno=347&sheetno=&plotno=7";
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("web_url"));
        // Robolectric only records started intents, so ResultActivity is built from the captured
        // one to check what it loads.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) result.findViewById(R.id.web)).getLastLoadedUrl());
        // Fetches the same URL through the proxy to check the server has a record page for plot 7
        // in village 347.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Owner: Ram Prasad"));
        }
    }

    @Test
    public void submitWithAnEmptyFieldOnlyToasts() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        awaitReply();
        // Only the district is chosen, so tehsil and the levels below stay empty.
        choose(activity, R.id.textView_district, 1);
        ((EditText) activity.findViewById(R.id.edt_plot_number)).setText("7");
        activity.findViewById(R.id.btn_submit).performClick();
        // Three seconds is past the two-second submit delay, so no start by then means none was
        // scheduled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Please Check Fields...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Intent clickMenuItem(MainActivity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the item as a tap on it would, through the toolbar's menu.
        toolbar.getMenu().performIdentifierAction(item, 0);
        // Null when the item started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rateOpensTheStorePage() {
        Intent intent = clickMenuItem(Robolectric.setupActivity(MainActivity.class), R.id.rating);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=mp.bhulekh.khasra.khatoni", intent.getDataString());
    }

    @Test
    public void shareOffersTheStorePagesUrl() {
        Intent chooser = clickMenuItem(Robolectric.setupActivity(MainActivity.class), R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share URL", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent that carries the store page's URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=mp.bhulekh.khasra.khatoni",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the prompt; the positive one, below, finishes the
        // activity.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal queued by the click take effect before isShowing is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingClearsTheFormAndComingBackReloadsTheDistricts() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        awaitReply();
        choose(activity, R.id.textView_district, 1);
        choose(activity, R.id.textView_tehsil, 0);
        ((EditText) activity.findViewById(R.id.edt_plot_number)).setText("7");
        // Pausing alone clears the chosen levels and the plot number.
        controller.pause();
        for (int field : new int[]{R.id.textView_district, R.id.textView_tehsil, R.id.edt_plot_number}) {
            assertEquals("", text(activity, field));
        }

        // Saved so the network can be put back after the offline restart.
        NetworkInfo network = connectivity(activity).getActiveNetworkInfo();
        shadowOf(connectivity(activity)).setActiveNetworkInfo(null);
        controller.stop().restart();
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        // Offline, the restart only toasts: the last URL is still the request that followed
        // choosing the tehsil, level 3 for selections 5 and 12 (%2C is an encoded comma).
        assertEquals(BASE_URL + "ScalarDatahandler?OP=2&level=3&selections=5%2C12&state=23", loadedUrl(activity));

        shadowOf(connectivity(activity)).setActiveNetworkInfo(network);
        // With the network back, stopping and restarting again reloads the base page and with it
        // the districts.
        controller.start().stop().restart();
        assertEquals(BASE_URL, loadedUrl(activity));
        awaitReply();
        assertEquals(Arrays.asList("Indore", "Bhopal"), open(activity, R.id.textView_district));
    }
}
