/*
 * Drives the app under Robolectric through its menu, Starter, simulator, help and crash screens,
 * checking texts, visibilities and the stored "m" preferences. Helpers launch the menu, turn each
 * requested start into a built activity and flush the main looper after clicks. Timed steps are
 * waited out with real sleeps. Several tests seed or read the preferences directly to check how
 * the screens store and react to motor data.
 */
package synonor.vfd.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the app, then the rules those jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	
	/**
	 * The application the runner created; every activity built below runs in it, so they all share
	 * its preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app keeps motor data in, read by stored() and seeded or
	 * checked directly by the tests.
	 */
	private final SharedPreferences mot = context.getSharedPreferences("m", Context.MODE_PRIVATE);
	
	/** The launcher activity, started from the manifest's launch intent. */
	private MenuActivity launch() {
		// The manifest's launch intent is handed to the activity, though the class built here is
		// always MenuActivity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be clicked at once.
		return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
	}
	
	/** Taps a menu item and starts the activity that it asked for. */
	private Activity open(MenuActivity menu, int item) throws Exception {
		// Robolectric records started intents instead of launching them, so the click only queues
		// the intent that the next line takes back.
		menu.findViewById(item).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Builds whatever class the intent names, so a wrong menu target shows up as a wrong class
		// in the caller's assertion.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
	
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper, such as dialogs or view changes, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}
	
	/** Waits out the Timer thread's delay, then runs what it posted to the main thread. */
	private static void after(long millis) throws InterruptedException {
		// A real sleep is needed because idling the looper does not advance a delay measured on
		// another thread.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void menuStoresTheDefaultMotorData() {
		// A non-default voltage is seeded first, so the assertion passes only if launching
		// overwrites stored values rather than filling empty ones.
		mot.edit().putString("v", "0400").commit();
		launch();
		assertEquals("415 50 1482 65 37", stored());
	}
	
	@Test
	public void menuItemsVibrateAndOpenTheirScreens() throws Exception {
		MenuActivity menu = launch();
		int[] items = {R.id.xvfd, R.id.xstarter, R.id.xlearn, R.id.xabt};
		String[] names = {"VFD simulator", "Starter", "Learn", "About"};
		Class<?>[] screens = {VfdsimActivity.class, StarterActivity.class, HelpActivity.class, AboutActivity.class};
		for (int i = 0; i < items.length; i++) {
			// Each item's label is taken as the first child of its layout.
			TextView name = (TextView) ((LinearLayout) menu.findViewById(items[i])).getChildAt(0);
			assertEquals(names[i], name.getText().toString());
			assertEquals(screens[i], open(menu, items[i]).getClass());
			assertEquals(100, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		}
	}
	
	@Test
	public void exitAsksAndYesClosesTheApp() {
		MenuActivity menu = launch();
		click(menu, R.id.xexit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
		// No must leave the activity running; the dialog is then opened again to press Yes.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isFinishing());
		click(menu, R.id.xexit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}
	
	@Test
	public void secondBackWithin700msClosesTheApp() {
		MenuActivity menu = launch();
		// The presses come with no delay between them, so the second falls inside the 700 ms
		// window.
		menu.onBackPressed();
		assertEquals("Press Back key again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}
	
	@Test
	public void backAfter700msCountsAsAFirstPressAgain() throws Exception {
		MenuActivity menu = launch();
		menu.onBackPressed();
		// 900 ms passes the 700 ms window, so the next press counts as a first one and the
		// activity keeps running.
		after(900);
		menu.onBackPressed();
		assertFalse(menu.isFinishing());
	}
	
	@Test
	public void connectLoadsTheMotorDataAndGoesOnlineAfter2s() throws Exception {
		Activity starter = open(launch(), R.id.xstarter);
		// Clicked without idling, so the state right after the click is checked before the 2 s
		// delay runs out.
		starter.findViewById(R.id.connct).performClick();
		assertEquals(View.VISIBLE, shown(starter, R.id.loading));
		assertEquals("415 50 1482 65 37", text(starter, R.id.v) + " " + text(starter, R.id.hz) + " " + text(starter, R.id.rpm) + " " + text(starter, R.id.a) + " " + text(starter, R.id.kw));
		assertEquals(View.INVISIBLE, shown(starter, R.id.parawindow));
		// 2200 ms leaves 200 ms beyond the 2 s delay for the timed work to be posted.
		after(2200);
		assertEquals(View.VISIBLE, shown(starter, R.id.parawindow));
		assertEquals(View.VISIBLE, shown(starter, R.id.drvinline));
		assertEquals(View.GONE, shown(starter, R.id.drvoffline));
		// The online controls are fully opaque while online and dimmed to 0.5 after disconnecting.
		assertEquals(1f, starter.findViewById(R.id.onlineoptions).getAlpha(), 0);
		click(starter, R.id.disc);
		assertEquals(View.VISIBLE, shown(starter, R.id.drvoffline));
		assertEquals(View.GONE, shown(starter, R.id.drvinline));
		assertEquals(View.INVISIBLE, shown(starter, R.id.parawindow));
		assertEquals(0.5f, starter.findViewById(R.id.onlineoptions).getAlpha(), 0);
	}
	
	/** Connects in Starter, edits the voltage and power fields and saves. */
	private Activity saveInStarter(MenuActivity menu, String volt, String power) throws Exception {
		Activity starter = open(menu, R.id.xstarter);
		// click idles the looper but does not wait out the 2 s connect delay; the fields are
		// filled right away, as the connect test shows.
		click(starter, R.id.connct);
		((EditText) starter.findViewById(R.id.v)).setText(volt);
		((EditText) starter.findViewById(R.id.kw)).setText(power);
		click(starter, R.id.save);
		return starter;
	}
	
	private String stored() {
		return mot.getString("v", "") + " " + mot.getString("hz", "") + " " + mot.getString("rpm", "") + " " + mot.getString("a", "") + " " + mot.getString("kw", "");
	}
	
	@Test
	public void saveStoresTheEditedValuesForConnectAndTheSimulator() throws Exception {
		MenuActivity menu = launch();
		Activity starter = saveInStarter(menu, "400", "30");
		// Only voltage and power were edited; the other three keep the values connect loaded.
		assertEquals("400 50 1482 65 30", stored());
		// At 1700 ms the save message is shown; 1500 ms later, 3200 ms in all, the online text is
		// back.
		after(1700);
		assertEquals("Save successfull", text(starter, R.id.drvinline));
		after(1500);
		assertEquals("Drive unit 1 is online", text(starter, R.id.drvinline));
		// A new Starter loads the stored 400, and saving it unedited leaves the stored values the
		// same.
		Activity again = open(menu, R.id.xstarter);
		click(again, R.id.connct);
		assertEquals("400", text(again, R.id.v));
		click(again, R.id.save);
		assertEquals("400 50 1482 65 30", stored());
		Activity vfd = open(menu, R.id.xvfd);
		// The setpoint starts at the rated frequency, so the ratio is 1 and the shown voltage is
		// the stored 400 V.
		click(vfd, R.id.on);
		assertEquals("400 V", text(vfd, R.id.dvolt));
	}
	
	@Test
	public void tabsShowTheirPanes() throws Exception {
		Activity starter = open(launch(), R.id.xstarter);
		click(starter, R.id.fault);
		assertEquals(View.VISIBLE, shown(starter, R.id.diagn));
		assertEquals(View.GONE, shown(starter, R.id.motdata));
		assertEquals(View.GONE, shown(starter, R.id.infos));
		click(starter, R.id.info);
		assertEquals(View.VISIBLE, shown(starter, R.id.infos));
		assertEquals(View.GONE, shown(starter, R.id.diagn));
		click(starter, R.id.para);
		// VISIBLE is 0 while INVISIBLE and GONE are positive, so the sum equals VISIBLE only when
		// all three parameter panes are shown.
		assertEquals(View.VISIBLE, shown(starter, R.id.motdata) + shown(starter, R.id.motdata2) + shown(starter, R.id.motdata3));
		assertEquals(View.GONE, shown(starter, R.id.infos));
	}
	
	@Test
	public void starterBackButtonAndKeyCloseTheScreen() throws Exception {
		MenuActivity menu = launch();
		Activity starter = open(menu, R.id.xstarter);
		click(starter, R.id.back);
		assertTrue(starter.isFinishing());
		starter = open(menu, R.id.xstarter);
		starter.onBackPressed();
		assertTrue(starter.isFinishing());
	}
	
	@Test
	public void simulatorRunsTheDriveOnTheMotorData() throws Exception {
		Activity vfd = open(launch(), R.id.xvfd);
		assertEquals(View.GONE, shown(vfd, R.id.motdataerror));
		assertEquals("Ready", text(vfd, R.id.drdy));
		assertEquals("50 Hz 0 rpm 0 V 0.0 A", display(vfd));
		click(vfd, R.id.on);
		assertEquals("50 Hz 1482 rpm 415 V 65.0 A", display(vfd));
		assertEquals(View.GONE, shown(vfd, R.id.dstop));
		// 25 steps down from 50 Hz give 25 Hz and ratio 0.5: 1482 gives 741 rpm, 415 V gives 207.5
		// rounded to 208, 65 A gives 32.5.
		for (int i = 0; i < 25; i++) click(vfd, R.id.down);
		assertEquals("25 Hz 741 rpm 208 V 32.5 A", display(vfd));
		// Stopping keeps the 25 Hz setpoint but zeroes every output.
		click(vfd, R.id.off);
		assertEquals("25 Hz 0 rpm 0 V 0.0 A", display(vfd));
		assertEquals("Stop", text(vfd, R.id.dstop));
		assertEquals(View.VISIBLE, shown(vfd, R.id.dstop));
	}
	
	private static String display(Activity vfd) {
		return text(vfd, R.id.dfreq) + " " + text(vfd, R.id.dspd) + " " + text(vfd, R.id.dvolt) + " " + text(vfd, R.id.dma);
	}
	
	@Test
	public void emptiedFieldSavesEmptyAndTheDriveDoesNotStart() throws Exception {
		MenuActivity menu = launch();
		saveInStarter(menu, "", "");
		// Expects empty text on both sides of the bar, so an emptied field is stored as an empty
		// value.
		assertEquals("|", mot.getString("v", "") + "|" + mot.getString("kw", ""));
		Activity vfd = open(menu, R.id.xvfd);
		assertEquals("Motor data error", text(vfd, R.id.motdataerror));
		assertEquals(View.VISIBLE, shown(vfd, R.id.motdataerror));
		assertEquals(View.GONE, shown(vfd, R.id.drdy));
		// With unusable data, on leaves the drive stopped, so outputs stay zero and Stop stays
		// visible.
		click(vfd, R.id.on);
		assertEquals("0 rpm", text(vfd, R.id.dspd));
		assertEquals(View.VISIBLE, shown(vfd, R.id.dstop));
	}
	
	@Test
	public void setpointStaysBetweenZeroAndTheRatedFrequency() throws Exception {
		Activity vfd = open(launch(), R.id.xvfd);
		// At the 50 Hz rated frequency, up is clamped and changes nothing.
		click(vfd, R.id.up);
		assertEquals("50 Hz", text(vfd, R.id.dfreq));
		// 51 presses from 50 Hz try one step below zero, which the clamp holds at 0.
		for (int i = 0; i < 51; i++) click(vfd, R.id.down);
		assertEquals("0 Hz", text(vfd, R.id.dfreq));
		click(vfd, R.id.up);
		assertEquals("1 Hz", text(vfd, R.id.dfreq));
	}
	
	@Test
	public void learnAndAboutShowTheirTexts() throws Exception {
		MenuActivity menu = launch();
		String help = texts(open(menu, R.id.xlearn).getWindow().getDecorView());
		assertTrue(help, help.contains("Starter") && help.contains("up and down"));
		String about = texts(open(menu, R.id.xabt).getWindow().getDecorView());
		assertTrue(about, about.contains("VFD Simulator") && about.contains("variable frequency drives"));
	}
	
	private static String texts(View view) {
		// TextView subclasses such as buttons and edit fields end the walk here; hidden views are
		// collected too, unlike LaunchApp's print.
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
	
	@Test
	public void uncaughtExceptionOpensTheCrashReport() {
		// Turns the handler's System.exit into a SecurityException so the test JVM keeps running;
		// the empty checkPermission lets every other check pass, including removing the manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}
			
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Calls the default handler that the application installed, directly on the test
			// thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken drive"));
		}
		catch (SecurityException e) {
			// The handler is expected to exit with status 2.
			assertEquals("exit 2", e.getMessage());
		}
		finally {
			System.setSecurityManager(null);
		}
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The handler schedules an alarm, and the intent saved in its PendingIntent carries the
		// stack trace in the error extra.
		Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertTrue(intent.getStringExtra("error").contains("IllegalStateException: broken drive"));
		// Built from that same intent, the crash screen must show the exception message.
		Activity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
		assertTrue(texts(debug.getWindow().getDecorView()).contains("broken drive"));
	}
}
