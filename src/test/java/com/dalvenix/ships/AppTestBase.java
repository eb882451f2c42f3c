/*
 * Gives each test a shared harness. Before every test it starts a StubServer from the seed file on
 * port 80 the first time, or uses whatever already answers on that port. It then resets that
 * server's data unless the server came from outside, and clears static fields the app keeps across
 * activities. Tests drive the app through signIn and start, which build activities with
 * Robolectric and then run the main looper through settle or waitFor, so that answers to real HTTP
 * requests reach the UI. call, token and send talk to the server directly to set up or check data,
 * and texts, shows, assertShows and dialogShown read what is on screen.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenix.ships.store.GlobalValue;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.stub.StubServer;
import com.dalvenix.ships.view.activity.LoginActivity;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.fragment.shop.FavouriteFragment;
import com.dalvenix.ships.view.fragment.shop.sub.ListCancelBillingFragment;
import com.dalvenix.ships.view.fragment.shop.sub.ListFinishBillingFragment;
import com.dalvenix.ships.view.fragment.shop.sub.ListProcessBillingFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the stand-in server (stubs/server), which listens on port
 * 80 of this machine; stubs/hosts points the app's hosts there (surefire's argLine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/**
	 * Static, so one server serves every test in the JVM; it stays null until resetApp first runs.
	 */
	protected static StubServer server;
	/** Another server already answers on the port (one started by hand for the launcher). */
	private static boolean serverOutside;

	@Before
	public void resetApp() throws Exception {
		// Only the first test builds and starts the server; later tests reuse the same object.
		if (server == null) {
			server = new StubServer(Paths.get("stubs/server/seed.json"));
			try {
				server.start(80);
			} catch (BindException e) {
				serverOutside = true;
			}
		}
		// Reset only applies to a server started here; an outside server keeps whatever data
		// earlier requests left in it.
		if (!serverOutside) {
			server.reset();
		}
		// the app's singletons outlive a test's application
		setStatic(ShipSSharePreference.class, "instance", null);
		// Static province data and the list fragments kept by the app are nulled too, so nothing
		// from the previous test's activities is reused.
		GlobalValue.listProcinces = null;
		ListProcessBillingFragment.shipListAllBillingFragment = null;
		ListFinishBillingFragment.shipListCompleteBillingFragment = null;
		ListCancelBillingFragment.shipListWaitingBillingFragment = null;
		FavouriteFragment.shipListCompleteBillingFragment = null;
	}

	/**
	 * getDeclaredField finds only fields declared on that exact class, not inherited ones, and
	 * throws NoSuchFieldException for an unknown name; setAccessible lets it write a field that is
	 * not visible from here.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * A request to the stand-in server as the given user (a shipper, say, as the shipper app
	 * would send it); returns the answer's body.
	 */
	protected static String call(String user, String method, String path, String form) throws Exception {
		// Signs in anew on every call, so each request runs in a fresh session of that user.
		return send(token(user), method, path, form);
	}

	/** A new session's token for the user. */
	protected static String token(String user) throws Exception {
		// All users are signed in with one fixed password here; if the answer lacks accessToken,
		// getString throws JSONException.
		return new JSONObject(send(null, "POST", "/api/auth/login", "username=" + user + "&password=123456"))
				.getString("accessToken");
	}

	protected static String send(String token, String method, String path, String form) throws IOException {
		// path is appended to a fixed host, so it must begin with "/".
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.delivery.example" + path).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Authorization", "Bearer " + token);
		}
		// form is written as given, with no Content-Type header, so the caller must already have
		// encoded its values.
		if (form != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Status 400 and above is read from the error stream, so a refused request returns its
		// body instead of throwing.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most 15 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is wall-clock time. Each round advances the looper 50 ms and then sleeps 20
		// ms of real time so background threads can post their results. The condition is checked
		// only after the first idle.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Fails the test with the caller's description.
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Lets the requests in flight answer. */
	protected static void settle() {
		// 20 rounds move the looper clock 2 s and take at least 0.5 s of real time; anything
		// slower is not waited for.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs in through the sign-in screen and returns the home screen it opens. */
	protected static MainActivity signIn(String user, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are typed into.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(com.dalvenix.ships.shop.R.id.editTextUserName)).setText(user);
		((EditText) login.findViewById(com.dalvenix.ships.shop.R.id.editTextPassword)).setText(password);
		login.findViewById(com.dalvenix.ships.shop.R.id.btnLogin).performClick();
		// Sign-in counts as done once the screen finishes; a refused sign-in keeps it open, and
		// waitFor fails after 15 s.
		waitFor("sign-in", () -> login.isFinishing());
		// Robolectric does not launch started activities, so the intent LoginActivity queued is
		// taken off the queue and built here.
		return start(MainActivity.class, shadowOf(login).getNextStartedActivity());
	}

	protected static MainActivity signIn() {
		return signIn("shop", "123456");
	}

	/**
	 * Settles after setup so the requests the activity sends on start have answered before the
	 * test reads its screen.
	 */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The texts of the shown views under root, in order. */
	protected static List<String> texts(View root) {
		List<String> list = new ArrayList<>();
		collect(root, list);
		return list;
	}

	private static void collect(View view, List<String> list) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so text under a hidden
		// parent is never collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Depth-first in pre-order: a parent's text comes before its children's, and empty texts
		// are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			list.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), list);
			}
		}
	}

	/** Whether an alert with this message has been shown. */
	protected static boolean dialogShown(String message) {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Checks every dialog shown so far in the test, not only the latest. String.valueOf
			// turns a null message into "null", so the match is exact text equality.
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	protected static boolean shows(Activity activity, String text) {
		// Matches a substring of any collected text, so a partial line is enough.
		return texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
	}

	protected static void assertShows(Activity activity, String text) {
		// On failure the message lists every text on screen.
		assertTrue("screen lacks \"" + text + "\": " + texts(activity.getWindow().getDecorView()),
				shows(activity, text));
	}
}
