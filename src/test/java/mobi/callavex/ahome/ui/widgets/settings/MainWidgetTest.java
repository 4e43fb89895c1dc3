/*
 * Places the 4x1 widget through WidgetHost and checks its five buttons. Wi-Fi and Bluetooth taps
 * toggle the radio and redraw their icon, while brightness, GPS and sync taps open their screens.
 * Removal stops the service and ends the threads that its creation started.
 */
package mobi.callavex.ahome.ui.widgets.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 4x1 widget, placed, tapped and removed through the host. */
@RunWith(RobolectricTestRunner.class)
public class MainWidgetTest {
	private final WidgetHost host = new WidgetHost();

	@After
	public void removeWidget() {
		host.remove();
	}

	@Test
	public void placingStartsTheServiceAndDrawsEveryIconFromTheRealState() {
		host.phone(true, true, false);
		host.place(MainWidget.class);
		// A service is created only when the ENABLED broadcast started one.
		assertNotNull(host.service);
		assertTrue(MainWidget.flag);
		assertEquals("wifi=widget_btn_wifi brightness=widget_btn_brightness bluetooth=widget_btn_bluetooth_off"
				+ " gps=widget_btn_gps sync=widget_btn_sync", host.icons());
	}

	@Test
	public void wifiButtonTogglesWifiAndRedrawsItsIcon() {
		host.phone(true, false, false);
		host.place(MainWidget.class);
		// tap waits up to eight seconds for the widget's watcher threads to end before the icon is
		// read.
		host.tap("wifi");
		assertFalse(host.wifi.isWifiEnabled());
		assertEquals("widget_btn_wifi_off", host.icon("wifi"));
		host.tap("wifi");
		assertTrue(host.wifi.isWifiEnabled());
		assertEquals("widget_btn_wifi", host.icon("wifi"));
	}

	@Test
	public void bluetoothButtonTogglesTheRadioAndRedrawsItsIcon() {
		host.phone(false, false, false);
		host.place(MainWidget.class);
		host.tap("bluetooth");
		assertTrue(host.bluetooth.isEnabled());
		assertEquals("widget_btn_bluetooth", host.icon("bluetooth"));
		host.tap("bluetooth");
		assertFalse(host.bluetooth.isEnabled());
		assertEquals("widget_btn_bluetooth_off", host.icon("bluetooth"));
	}

	@Test
	public void brightnessButtonOpensTheBrightnessScreen() {
		host.phone(false, false, false);
		host.place(MainWidget.class);
		// tap returns the next activity started, which here is the Brightness screen.
		assertEquals(Brightness.class.getName(), host.tap("brightness").getComponent().getClassName());
	}

	@Test
	public void gpsButtonOpensLocationSettingsAndTheIconFollowsGps() {
		host.phone(false, false, false);
		host.place(MainWidget.class);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.tap("gps").getAction());
		// GPS starts off, so this turns it on and expects the on icon.
		host.outside("gps");
		assertEquals("widget_btn_gps", host.icon("gps"));
	}

	@Test
	public void syncButtonOpensSyncSettings() {
		host.phone(false, false, false);
		host.place(MainWidget.class);
		assertEquals(Settings.ACTION_SYNC_SETTINGS, host.tap("sync").getAction());
	}

	@Test
	public void removingStopsTheServiceAndEndsItsWatcher() {
		host.phone(false, false, false);
		host.place(MainWidget.class);
		// These are the threads that appeared while the service was created; if the list were
		// empty, the loop below would check nothing.
		assertFalse(host.serviceThreads.isEmpty());
		assertTrue(host.remove());
		assertFalse(MainWidget.flag);
		// remove has already joined these threads for up to three seconds in all.
		for (Thread watcher : host.serviceThreads) {
			assertFalse(watcher.isAlive());
		}
	}
}
