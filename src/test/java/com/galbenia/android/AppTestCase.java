package com.galbenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.util.LoadingState;
import com.urbanairship.UAirship;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import backend.Server;

/**
 * Base of the tests that run the app's screens against the replacement server (stubs/server): the
 * server's data is reloaded before each test, and the process-wide state the app keeps in statics
 * is cleared as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected CarlsonApplication application;

	/** Before the application is created, so that its bootstrap load finds the server. */
	@BeforeClass
	public static void startServer() {
		Server.start();
	}

	/**
	 * Retrofit chooses its platform once, by the VM's name: named as on a device, it calls back on the
	 * main thread there too. The name is put back at once, so OkHttp keeps its choice for the JVM.
	 */
	@BeforeClass
	public static void retrofitAsOnDevice() throws ClassNotFoundException {
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		try {
			Class.forName("retrofit2.Platform");
		} finally {
			System.setProperty("java.vm.name", vm);
		}
	}

	@Before
	public void resetServer() {
		Server.reset();
		application = (CarlsonApplication) RuntimeEnvironment.getApplication();
		waitUntil(() -> !LoadingState.STATE_PENDING.equals(LoadingState.getState()));
	}

	/** The app keeps its cookies and loading state in statics, which a new process would start without. */
	@After
	public void clearProcessState() {
		waitUntil(() -> !LoadingState.STATE_PENDING.equals(LoadingState.getState()));
		CarlsonApplication.cookieStore.clear();
		CarlsonApplication.lastNetworkInteraction = 0;
		LoadingState.setState(LoadingState.STATE_IDLE);
		// The push stand-in keeps its tags and inbox in memory only.
		ReflectionHelpers.setStaticField(UAirship.class, "instance", null);
		// The JSON service client holds the cookies of the application it was built for.
		ReflectionHelpers.setStaticField(JsonServiceClient.class, "carlsonMappService", null);
	}

	/** Runs the main looper, with real time passing for the background work, until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("Timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the given one started last, as the system would, and checks its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Skips the system's permission request, which every screen makes until it is answered.
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Launches the app from its launcher activity and lets the splash pass to Home. */
	protected HomeActivity startApp() {
		final StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitUntil(() -> splash.isFinishing());
		return next(splash, HomeActivity.class);
	}

	/** Signs in through Home's own form, as a member does, and waits for the server's answer. */
	protected HomeActivity signIn(HomeActivity home, String email, String password) {
		((EditText) home.findViewById(R.id.usernameInput)).setText(email);
		((EditText) home.findViewById(R.id.passwordInput)).setText(password);
		home.findViewById(R.id.signInButton).performClick();
		waitUntil(() -> application.getSignedInUser() != null
				|| home.getSupportFragmentManager().findFragmentByTag("LoginFailureDialog") != null);
		return home;
	}

	/** The visible text of a screen, line by line. */
	public static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		collectText(view, text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}
}
