/*
 * Base class for the app tests: before each test a fresh MockWebServer starts and becomes the JVM
 * HTTP proxy, and after each test both the proxy and the server are torn down. Tests fill answers
 * through serve before starting a screen. The launch and start helpers build activities with
 * Robolectric, and waitFor drives the main looper until the UI reaches the expected state.
 */
package com.torrofen.offerte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Runs the app under Robolectric with a MockWebServer as the JVM's HTTP proxy, so every host the
 * app names lands on it; serve() maps a URL path to an answer, anything else is 404.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /**
     * Created anew in startServer for every test.
     */
    protected MockWebServer server;
    /**
     * Keys are bare paths such as "/romania/data/shops_ro.json"; JUnit makes a new test instance
     * per method, so the map starts empty each time.
     */
    protected final Map<String, MockResponse> answers = new HashMap<>();

    /**
     * Three shops in this order: mega with two catalogs (3 pages without cards, then 0 pages with
     * cards), volt with one 2-page catalog, and fresh with none.
     */
    protected static final String SHOPS = "[{\"id\":\"mega\",\"name\":\"mega\",\"storeName\":\"Mega Market\",\"category\":1,\"logo\":\"mega\",\"catalogs\":["
            + "{\"name\":\"2020-01-01_2099-12-31\",\"pages\":3,\"has_cards\":0,\"promo\":\"Winter\",\"additional\":\"Whole store\"},"
            + "{\"name\":\"2020-02-01_2099-11-30\",\"pages\":0,\"has_cards\":1,\"promo\":\"Weekly\"}]},"
            + "{\"id\":\"volt\",\"name\":\"volt\",\"storeName\":\"Volt Electro\",\"category\":2,\"logo\":\"volt\",\"catalogs\":["
            + "{\"name\":\"2020-01-01_2099-10-31\",\"pages\":2,\"has_cards\":0,\"promo\":\"Gadgets\"}]},"
            + "{\"id\":\"fresh\",\"name\":\"fresh\",\"storeName\":\"Fresh Corner\",\"category\":1,\"logo\":\"fresh\",\"catalogs\":[]}]";

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(request.getRequestLine().split(" ")[1].replaceFirst("^http://[^/]+", ""));
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The JVM's default ProxySelector reads these properties, so clients that use it send
        // every plain-http request to this server whatever host they name.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Cleared so later tests do not route requests to a server that has been shut down.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    protected void serve(String path, String body) {
        // MockResponse defaults to code 200, so only the body needs setting.
        answers.put(path, new MockResponse().setBody(body));
    }

    protected void serve(String path, byte[] body) {
        // This overload is for binary bodies, which a String would corrupt.
        answers.put(path, new MockResponse().setBody(new Buffer().write(body)));
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity as the launcher does: the package's MAIN/LAUNCHER intent. */
    protected MainActivity launch() throws Exception {
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest; the
        // cast to MainActivity fails if that entry names another class.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return (MainActivity) start(Class.forName(intent.getComponent().getClassName()), intent);
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Class<?> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible, so views
        // are attached when it returns.
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) type, intent);
        return c.setup().get();
    }

    /** Starts the activity that the app last asked to start. */
    protected Activity startNext() throws Exception {
        // getNextStartedActivity removes the intent from the recorded queue, so each call returns
        // the next one; if nothing was started it returns null and the next line throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()), next);
    }

    protected MainActivity launchWithShops() throws Exception {
        serve("/romania/data/shops_ro.json", SHOPS);
        final MainActivity activity = launch();
        // Three rows, one for each shop in SHOPS, mean the list is loaded and bound.
        waitFor(() -> shops(activity).getChildCount() == 3);
        return activity;
    }

    protected static ListView shops(Activity activity) {
        return activity.findViewById(R.id.lView);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The button that shows this text, as a tap finds it. */
    protected static View button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // The match ignores case and accepts text that contains the label; get(0) throws if no
        // view matches.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The list of the dialog of this type that the activity shows under this tag. */
    protected ListView dialogList(final AppCompatActivity activity, final String tag, Class<? extends DialogFragment> type) throws Exception {
        // Dialog fragments are added through a transaction that runs later, so the tag is polled
        // until it appears.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = type.cast(activity.getSupportFragmentManager().findFragmentByTag(tag));
        return ((AlertDialog) dialog.getDialog()).getListView();
    }

    /** Picks a drawer item as a tap on it does, and starts the screen it asks for. */
    protected Activity drawer(MainActivity activity, int item) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction only fires the drawer listener, so the activity it asked for is
        // built here.
        return startNext();
    }

    protected static void idle() {
        // Runs only the tasks due now; the simulated clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and simulated time run until the condition holds (5 s at most). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass runs the due tasks, checks the condition, sleeps 20 ms of real time so network
        // threads can deliver, then advances the looper clock by 100 ms so delayed posts run.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
