package mobi.callavex.ahome.ui.widgets.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: plays the Android host's part for the widgets under Robolectric, and only that part.
 * It sets up the phone's radios with the settings that the code reads in step, places a widget,
 * creates the service that the widget asked for, clicks a button's own PendingIntent, keeps
 * bluetooth_on and wifi_on in step with the radios as a phone's system does, and prints the five
 * icons after each step. The tests use it as their host too.
 *
 * mvn -q test -Dtest=WidgetHost -Dwidget=2x2 -Dwifi=on -Dsteps=place,tap:wifi,tap:brightness,remove
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHost {
	static final String[] NAMES = {"wifi", "brightness", "bluetooth", "gps", "sync"};
	static final int[] BUTTONS = {R.id.btn_wifi, R.id.btn_brightness, R.id.btn_bluetooth, R.id.btn_gps, R.id.btn_sync};

	static final List<String> SERVICE_ACTIONS = Arrays.asList(MainWidget.ALL_UI_UPDATE, MainWidget.GPS_STATE_UPDATE,
			MainWidget2x2.ALL_UI_UPDATE2x2, MainWidget2x2.GPS_STATE_UPDATE2x2);

	final Application app = RuntimeEnvironment.getApplication();
	final ContentResolver resolver = app.getContentResolver();
	final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
	final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	Class<? extends AppWidgetProvider> provider;
	int widgetId;
	ServiceController<BlutThoothService> service;
	List<Thread> serviceThreads = new ArrayList<>();

	@Test
	public void start() {
		phone(on("wifi"), on("gps"), on("bluetooth"));
		Class<? extends AppWidgetProvider> chosen =
				"2x2".equals(System.getProperty("widget", "4x1")) ? MainWidget2x2.class : MainWidget.class;
		for (String step : System.getProperty("steps", "place,remove").split(",")) {
			String[] part = step.split(":");
			String said = "";
			if (part[0].equals("place")) {
				place(chosen);
			} else if (part[0].equals("tap")) {
				Intent opened = tap(part[1]);
				said = opened == null ? "" : " opened=" + describe(opened);
				if (opened != null && opened.getComponent() != null
						&& Brightness.class.getName().equals(opened.getComponent().getClassName())) {
					Brightness screen = brightness(opened, Integer.parseInt(System.getProperty("brightness", "50")));
					said += " SCREEN_BRIGHTNESS=" + Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1)
							+ " window=" + screen.getWindow().getAttributes().screenBrightness
							+ " finished=" + screen.isFinishing();
				}
			} else if (part[0].equals("outside")) {
				outside(part[1]);
			} else if (part[0].equals("rotate")) {
				rotate();
			} else if (part[0].equals("remove")) {
				said = " service stopped=" + remove();
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			System.out.println(step + ": " + icons() + said);
		}
	}

	private static boolean on(String radio) {
		return "on".equals(System.getProperty(radio, "off"));
	}

	/** The phone's radios, with the settings that the code reads in step. */
	void phone(boolean wifiOn, boolean gpsOn, boolean bluetoothOn) {
		setWifi(wifiOn);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		setBluetooth(bluetoothOn);
	}

	void setWifi(boolean on) {
		wifi.setWifiEnabled(on);
		keepSettingsInStep();
	}

	void setBluetooth(boolean on) {
		if (on) {
			bluetooth.enable();
		} else {
			bluetooth.disable();
		}
		keepSettingsInStep();
	}

	/** As a phone's system does: bluetooth_on and wifi_on follow the radios. */
	void keepSettingsInStep() {
		int on = bluetooth.isEnabled() ? 1 : 0;
		Settings.System.putInt(resolver, Settings.System.BLUETOOTH_ON, on);
		Settings.Secure.putInt(resolver, Settings.Secure.BLUETOOTH_ON, on);
		Settings.Secure.putInt(resolver, Settings.Secure.WIFI_ON, wifi.isWifiEnabled() ? 1 : 0);
	}

	/** Binds a widget id, sends ENABLED, creates the service it asked for, then sends UPDATE. */
	void place(Class<? extends AppWidgetProvider> provider) {
		this.provider = provider;
		shadowOf(widgets).bindAppWidgetId(++widgetId, new ComponentName(app, provider));
		send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			createService(started);
		}
		send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	}

	private void createService(Intent started) {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		service = Robolectric.buildService(BlutThoothService.class, started).create();
		serviceThreads = new ArrayList<>(Thread.getAllStackTraces().keySet());
		serviceThreads.removeAll(before);
	}

	/**
	 * The process dies while the widget stays placed: the statics are lost, the home screen asks the
	 * widget for an update, then the system restarts the service, which it had started.
	 */
	void restartProcess() {
		MainWidget.flag = MainWidget2x2.flag = false;
		service.destroy();
		join(serviceThreads);
		BlutThoothService.locMgr = null;
		BlutThoothService.mWiFiManager = null;
		BlutThoothService.localBluetoothDevice = null;
		send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		createService(new Intent(app, BlutThoothService.class));
	}

	/** The widget service's own broadcast to the placed provider. */
	void send(String action) {
		app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, provider))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
		idle();
	}

	/** Sends the button's own PendingIntent, as the home screen does on a tap. */
	void click(String button) {
		view().findViewById(BUTTONS[indexOf(button)]).performClick();
		idle();
	}

	/** A click, then a bounded wait for the watcher it started; gives the screen it opened, if any. */
	Intent tap(String button) {
		click(button);
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits, at most eight seconds, for the widgets' watcher threads to end, keeping the settings in step. */
	void settle() {
		long end = System.currentTimeMillis() + 8000;
		do {
			keepSettingsInStep();
			pause();
		} while (watching() && System.currentTimeMillis() < end);
		idle();
	}

	private static boolean watching() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith("mobi.callavex.")) {
				return true;
			}
		}
		return false;
	}

	/** The phone flips a state outside the widget; the service's watcher gets about two seconds to react. */
	void outside(String what) {
		if (what.equals("wifi")) {
			setWifi(!wifi.isWifiEnabled());
			app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		} else if (what.equals("gps")) {
			shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER,
					!location.isProviderEnabled(LocationManager.GPS_PROVIDER));
		} else if (what.equals("bluetooth")) {
			setBluetooth(!bluetooth.isEnabled());
		} else {
			throw new IllegalArgumentException("unknown state " + what);
		}
		awaitRefresh();
		settle();
	}

	/** Gives the service's watcher about two seconds to send a widget a refresh. */
	void awaitRefresh() {
		int sent = shadowOf(app).getBroadcastIntents().size();
		long end = System.currentTimeMillis() + 2500;
		while (!refreshedSince(sent) && System.currentTimeMillis() < end) {
			pause();
		}
		idle();
	}

	/** Whether the service has sent a widget a refresh since the first n broadcasts. */
	private boolean refreshedSince(int n) {
		List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
		for (Intent intent : sent.subList(n, sent.size())) {
			if (SERVICE_ACTIONS.contains(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	void rotate() {
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		service.get().onConfigurationChanged(config);
		idle();
	}

	/**
	 * Deletes the widget's id and sends DISABLED; if the widget stopped the service, destroys it and
	 * waits for its watcher to end.
	 */
	boolean remove() {
		if (service == null) {
			return false;
		}
		((ShadowHomeScreen) shadowOf(widgets)).delete(widgetId);
		send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		boolean stopped = shadowOf(app).getNextStoppedService() != null;
		if (stopped) {
			service.destroy();
			service = null;
		}
		join(serviceThreads);
		settle();
		return stopped;
	}

	private static void join(List<Thread> threads) {
		long end = System.currentTimeMillis() + 3000;
		for (Thread t : threads) {
			try {
				t.join(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens the Brightness screen, moves its seek bar, then presses its close button. */
	Brightness brightness(Intent intent, int progress) {
		Brightness screen = Robolectric.buildActivity(Brightness.class, intent).setup().get();
		((SeekBar) screen.findViewById(R.id.seek)).setProgress(progress);
		screen.findViewById(R.id.Button01).performClick();
		return screen;
	}

	View view() {
		return shadowOf(widgets).getViewFor(widgetId);
	}

	/** The drawable name that a button shows, whether set as a resource or as a decoded bitmap. */
	String icon(String button) {
		Drawable drawable = ((ImageView) view().findViewById(BUTTONS[indexOf(button)])).getDrawable();
		if (drawable == null) {
			return "none";
		}
		int id = shadowOf(drawable).getCreatedFromResId();
		if (id <= 0 && drawable instanceof BitmapDrawable) {
			id = shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
		}
		return id > 0 ? app.getResources().getResourceEntryName(id) : "unnamed";
	}

	String icons() {
		if (view() == null) {
			return "no widget";
		}
		StringBuilder line = new StringBuilder();
		for (String name : NAMES) {
			line.append(name).append('=').append(icon(name)).append(' ');
		}
		return line.toString().trim();
	}

	static String describe(Intent intent) {
		return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
	}

	private static int indexOf(String button) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(button)) {
				return i;
			}
		}
		throw new IllegalArgumentException("unknown button " + button);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pause() {
		idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
