/*
 * Drives FullMatchActivity under Robolectric against a local HTTP score server that is started
 * once for the class. The JVM proxy properties route the app's HTTP requests to that server. Each
 * test writes an event's state as a file with store, opens the activity with intent extras through
 * open, then steps the main looper and checks view texts, visibility and backgrounds. within steps
 * the looper in real time, waiting for network replies; advance moves its virtual clock to run
 * delayed UI steps. The controller field links open with the @After hook, which pauses the last
 * activity so its polling stops between tests.
 */
package obtatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import scores.ScoreServer;

/** Opens the screen as Android does and runs it against the score server stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class FullMatchActivityTest {
    /**
     * Every field of one results entry; store first sets each to "0", so a test names only the
     * fields it changes.
     */
    static final String[] KEYS = {"eventTeamARuns", "eventTeamAOver", "eventTeamBRuns", "eventTeamBOver",
            "eventBatsman1", "eventBatsman1_runs", "eventBatsman1_balls", "eventBatsman2", "eventBatsman2_runs",
            "eventBatsman2_balls", "eventBall", "eventLast6Ball", "score_update", "eventTeamABack", "eventTeamALay",
            "eventTeamBBack", "eventTeamBLay", "eventTeamCBack", "eventTeamCLay", "eventSession1", "eventSession1Not",
            "eventSession1Yes", "eventSession2", "eventSession2Not", "eventSession2Yes", "eventSession3Not",
            "eventSession3Yes", "event_news"};
    static HttpServer server;
    /**
     * Temporary folder the server reads on each request; a test's match id names its file, and
     * each test uses its own ids so state never leaks between tests.
     */
    static Path events;
    /**
     * The activity most recently opened by open, paused by stopPolling after each test.
     */
    ActivityController<FullMatchActivity> controller;

    @BeforeClass
    public static void startScoreServer() throws Exception {
        events = Files.createTempDirectory("events");
        // Port 0 lets the system pick a free port, read back below for the proxy setting.
        server = ScoreServer.start(0, events);
        // With these proxy properties the app's plain HTTP requests reach this server whatever
        // host they name; the server matches on the path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopScoreServer() {
        server.stop(0);
    }

    @After
    public void stopPolling() {
        // Pausing stops the activity's polling, as keepsPollingUntilPaused checks, so no request
        // from this test runs into the next one.
        controller.pause();
    }

    /**
     * isTest "1" shows the draw row and "0" hides it; adDesc "1" shows the ad web view and "2"
     * hides its border, as the tests check.
     */
    FullMatchActivity open(String matchId, String isTest, String adDesc) {
        // Pauses the previous activity when a test opens a second one, so only one screen polls at
        // a time.
        if (controller != null) controller.pause();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullMatchActivity.class)
                .putExtra("MatchTitle", "India v Australia").putExtra("MatchId", matchId).putExtra("AdDesc", adDesc)
                .putExtra("IsTest", isTest).putExtra("TeamA", "India").putExtra("TeamB", "Australia")
                .putExtra("Runner1", "IND").putExtra("Runner2", "AUS");
        controller = Robolectric.buildActivity(FullMatchActivity.class, intent).setup();
        return controller.get();
    }

    /** Stores the event's state on the server: every key "0" but the given key, value pairs (null drops a key). */
    static void store(String matchId, String newsLine, String... fields) throws Exception {
        JSONObject entry = new JSONObject();
        for (String key : KEYS) entry.put(key, "0");
        // Fields are read as key, value pairs, so their count must be even. For example
        // store("401", "", "eventTeamABack", "1.5") leaves the other 27 keys at "0".
        for (int i = 0; i < fields.length; i += 2) entry.put(fields[i], fields[i + 1]);
        JSONObject state = new JSONObject().put("news_line", newsLine).put("results", new JSONArray().put(entry));
        // The whole file is replaced, and the server rereads it on every poll, so the next poll
        // reply carries the new state.
        Files.writeString(events.resolve(matchId + ".json"), state.toString());
    }

    /** Idles the main looper until the condition holds, for at most the given real time. */
    static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        // Volley replies arrive on network threads and are posted to the main looper, so the loop
        // sleeps in real time between idles. The condition is checked first, so a condition that
        // already holds returns at once. within(300, () -> false) is simply a fixed wait that
        // always returns false.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    static void advance(long millis) {
        // Runs tasks posted with a delay up to the given virtual time, such as the ad reveal or a
        // flash reset, without waiting for the network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(FullMatchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Volley's live network threads: a running request queue has four. */
    static long dispatchers() {
        // Counts NetworkDispatcher threads across the whole JVM, so callers compare a count taken
        // before with one taken after.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static int background(FullMatchActivity activity, int id) {
        // Assumes the view's background is a ColorDrawable; any other background type fails the
        // cast.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void opensMatch() {
        FullMatchActivity activity = open("101", "1", "0");
        assertEquals("Full Match", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("India", text(activity, R.id.textViewTeamA));
        assertEquals("Australia", text(activity, R.id.txtViewTeamB));
        assertEquals("IND", text(activity, R.id.txtViewTeam1));
        assertEquals("AUS", text(activity, R.id.txtViewTeam2));
        // No file exists for match 101, so the reply has empty results and the score stays empty.
        assertEquals("", text(activity, R.id.textViewTeamAScore));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TableRowDraw1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.TableRowSession2).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());

        assertEquals(View.GONE, open("101", "0", "0").findViewById(R.id.TableRowDraw1).getVisibility());
    }

    @Test
    public void showsEventAdPanel() {
        FullMatchActivity activity = open("102", "0", "1");
        WebView browser = activity.findViewById(R.id.webview);
        assertEquals("http://scores.example/event_ads.php?event_id=102", shadowOf(browser).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, browser.getVisibility());
        // The web view turns visible only after one second of looper time has passed.
        advance(1000);
        assertEquals(View.VISIBLE, browser.getVisibility());

        assertEquals(View.GONE, open("102", "0", "2").findViewById(R.id.layoutWVBorder).getVisibility());
    }

    @Test
    public void toolbarSharesAndGoesUp() {
        FullMatchActivity activity = open("103", "0", "0");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The share action is bound to the action_settings menu item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=obtatia.app"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsLiveScoreboard() throws Exception {
        store("301", "Toss: India bat first", "eventTeamARuns", "120/3", "eventTeamAOver", "20.4",
                "eventTeamBRuns", "", "eventTeamBOver", "", "eventBatsman1", "Rohit", "eventBatsman1_runs", "61",
                "eventBatsman1_balls", "50", "eventBatsman2", "Gill", "eventBatsman2_runs", "12",
                "eventBatsman2_balls", "9", "eventSession1", "25 over", "eventSession1Yes", "142",
                "eventSession2", "30 over", "eventSession2Not", "160", "event_news", "Rain stops play");
        FullMatchActivity activity = open("301", "0", "0");
        // Waits for the first poll reply to fill the scoreboard.
        assertTrue(within(10000, () -> text(activity, R.id.textViewTeamAScore).equals("120/3")));
        assertEquals("(20.4)", text(activity, R.id.textViewTeamAOver));
        // An empty over field stays empty rather than showing empty parentheses.
        assertEquals("", text(activity, R.id.txtViewTeamBOver));
        assertEquals("Rohit 61 50 Gill 12 9", String.join(" ", text(activity, R.id.txtViewbatsmanA),
                text(activity, R.id.txtViewBatsmanArun), text(activity, R.id.txtViewBatsmanABall),
                text(activity, R.id.txtViewbatsmanB), text(activity, R.id.txtViewBatsmanBrun),
                text(activity, R.id.txtViewBatsmanBBall)));
        // Session values left at "0" show as "-": 25 over has Not "0", shown "-", and Yes "142",
        // shown as is.
        assertEquals("25 over - 142 30 over 160 -", String.join(" ", text(activity, R.id.txtViewSession1),
                text(activity, R.id.txtViewSession1Not), text(activity, R.id.txtViewSession1Yes),
                text(activity, R.id.txtViewSession2), text(activity, R.id.txtViewSession2Not),
                text(activity, R.id.txtViewSession2Yes)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TableRowSession2).getVisibility());
        assertEquals("Rain stops play", text(activity, R.id.textViewEventNews));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewEventNews).getVisibility());
        assertEquals("Toss: India bat first", text(activity, R.id.MarqueeText));

        // Clears both session names and the news, and sends a different news line.
        store("301", "Lunch", "eventTeamARuns", "121/3", "eventSession1", "", "eventSession2", "", "event_news", "");
        assertTrue(within(10000, () -> text(activity, R.id.textViewTeamAScore).equals("121/3")));
        // When a session name is empty, its Not and Yes cells are blank rather than "-".
        assertEquals("", text(activity, R.id.txtViewSession1Not) + text(activity, R.id.txtViewSession1Yes));
        assertEquals(View.GONE, activity.findViewById(R.id.TableRowSession2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewEventNews).getVisibility());
        // The marquee keeps the first news line even though the second reply carries a different
        // one.
        assertEquals("Toss: India bat first", text(activity, R.id.MarqueeText));
    }

    @Test
    public void flashesChangedOdds() throws Exception {
        store("401", "", "eventTeamABack", "1.5", "eventTeamBBack", "2.5");
        FullMatchActivity activity = open("401", "0", "0");
        assertTrue(within(10000, () -> text(activity, R.id.txtViewTeamABack).equals("1.5")));
        // A lay price of "0" shows as "-".
        assertEquals("-", text(activity, R.id.txtViewTeamALay));
        advance(500);
        // After 500 ms the back cell settles to its resting colour.
        assertEquals(Color.parseColor("#a7d8fd"), background(activity, R.id.txtViewTeamABack));

        store("401", "", "eventTeamABack", "1.6", "eventTeamALay", "1.7", "eventTeamBBack", "2.5");
        assertTrue(within(10000, () -> text(activity, R.id.txtViewTeamABack).equals("1.6")));
        // A changed back price and a changed lay price flash different colours, while the
        // unchanged team B back keeps its resting colour.
        assertEquals(Color.parseColor("#f8e71c"), background(activity, R.id.txtViewTeamABack));
        assertEquals(Color.parseColor("#28f0f7"), background(activity, R.id.txtViewTeamALay));
        assertEquals(Color.parseColor("#a7d8fd"), background(activity, R.id.txtViewTeamBBack));
        advance(500);
        assertEquals(Color.parseColor("#a7d8fd"), background(activity, R.id.txtViewTeamABack));
        // After the flash, the lay cell returns to its own resting colour, which differs from the
        // back cell's.
        assertEquals(Color.parseColor("#f9c9d4"), background(activity, R.id.txtViewTeamALay));
    }

    @Test
    public void showsBallByBall() throws Exception {
        store("501", "", "eventBall", "4", "eventLast6Ball", "1, 4 ,W", "score_update", "7");
        FullMatchActivity activity = open("501", "0", "0");
        LinearLayout balls = activity.findViewById(R.id.LayoutBalls1);
        // "1, 4 ,W" becomes three ball views, with the spaces around each value dropped.
        assertTrue(within(10000, () -> balls.getChildCount() == 3));
        assertEquals("W", ((TextView) balls.getChildAt(2)).getText().toString());
        // On the first reply the current ball is not shown; it appears only once score_update
        // changes, from 7 to 8 below.
        assertEquals("", text(activity, R.id.txtViewBall));

        store("501", "", "eventBall", "6", "eventLast6Ball", "1, 4 ,W, 6", "score_update", "8");
        assertTrue(within(10000, () -> text(activity, R.id.txtViewBall).equals("6")));
        // The ball views are rebuilt rather than appended: four values give four children, not
        // seven.
        assertEquals(4, balls.getChildCount());
        advance(4000);
        // The current ball clears after four seconds of looper time.
        assertEquals("", text(activity, R.id.txtViewBall));
    }

    @Test
    public void keepsPollingUntilPaused() throws Exception {
        FullMatchActivity activity = open("601", "0", "0"); // no file yet: an empty results
        within(300, () -> false);
        // The null value drops eventSession3Yes from the entry; the screen ignores that reply but
        // keeps polling, so the next full entry still shows.
        store("601", "", "eventTeamARuns", "1", "eventSession3Yes", null);
        within(300, () -> false);
        assertEquals("", text(activity, R.id.textViewTeamAScore));
        store("601", "", "eventTeamARuns", "2");
        assertTrue(within(10000, () -> text(activity, R.id.textViewTeamAScore).equals("2")));

        Files.write(events.resolve("601.json"), new byte[] {(byte) 0xff}); // unreadable: HTTP 500
        within(300, () -> false);
        store("601", "", "eventTeamARuns", "3");
        // A failed reply does not stop polling: the next good state still reaches the screen.
        assertTrue(within(10000, () -> text(activity, R.id.textViewTeamAScore).equals("3")));

        controller.pause();
        within(300, () -> false);
        store("601", "", "eventTeamARuns", "4");
        // While paused, one second of real time brings no update.
        assertFalse(within(1000, () -> text(activity, R.id.textViewTeamAScore).equals("4")));
        controller.resume();
        assertTrue(within(10000, () -> text(activity, R.id.textViewTeamAScore).equals("4")));

        // Two entries in one reply still make one poll, and each answered poll's queue stops.
        long before = dispatchers();
        store("602", "", "eventTeamARuns", "5");
        Path file = events.resolve("602.json");
        JSONObject state = new JSONObject(Files.readString(file));
        // Appends a copy of the first entry, so the reply holds two identical entries.
        state.getJSONArray("results").put(state.getJSONArray("results").get(0));
        Files.writeString(file, state.toString());
        FullMatchActivity second = open("602", "0", "0");
        assertTrue(within(10000, () -> text(second, R.id.textViewTeamAScore).equals("5")));
        // Allows at most one extra running queue of four dispatchers; polls that each left their
        // queue running would push the count higher.
        assertTrue(within(2000, () -> dispatchers() - before <= 4));
    }
}
