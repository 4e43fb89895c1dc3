/*
 * Checks that the widget service's watcher redraws whichever widget is placed when GPS, Wi-Fi or
 * Bluetooth change outside it. It also checks that a rotation redraws the 4x1 widget in full, and
 * that removing the widget unregisters the Bluetooth state receiver.
 */
package mobi.callavex.ahome.ui.widgets.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The service watches GPS, Wi-Fi and Bluetooth for whichever widget is placed. */
@RunWith(RobolectricTestRunner.class)
public class BlutThoothServiceTest {
	private final WidgetHost host = new WidgetHost();

	@After
	public void removeWidget() {
		host.remove();
	}

	@Test
	public void watcherRefreshesThe4x1WidgetAndDestroyClosesTheDevice() {
		host.phone(true, false, false);
		host.place(MainWidget.class);
		// Placing leaves one receiver for ACTION_STATE_CHANGED; after remove there are none.
		assertEquals(1, bluetoothReceivers());
		host.outside("gps");
		host.outside("wifi");
		host.outside("bluetooth");
		// Starting from Wi-Fi on and GPS and Bluetooth off, each outside call flips one state, so
		// Wi-Fi ends off and GPS and Bluetooth end on.
		assertEquals("wifi=widget_btn_wifi_off brightness=widget_btn_brightness bluetooth=widget_btn_bluetooth"
				+ " gps=widget_btn_gps sync=widget_btn_sync", host.icons());
		host.remove();
		assertEquals(0, bluetoothReceivers());
	}

	@Test
	public void watcherRefreshesThe2x2WidgetWhenItIsTheOnePlaced() {
		host.phone(false, false, false);
		host.place(MainWidget2x2.class);
		host.outside("gps");
		host.outside("bluetooth");
		assertEquals("widget_btn_gps", host.icon("gps"));
		assertEquals("widget_btn_bluetooth", host.icon("bluetooth"));
	}

	@Test
	public void wifiTurningOnOutsideEndsWithTheOnIcon() {
		host.phone(false, false, false);
		host.place(MainWidget.class);
		// As on a phone, wifi_on turns 1 with the request while the radio passes through ENABLING.
		Settings.Secure.putInt(host.resolver, Settings.Secure.WIFI_ON, 1);
		shadowOf(host.wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
		// Waits up to 2.5 seconds for a service refresh broadcast after each Wi-Fi state step.
		host.awaitRefresh();
		shadowOf(host.wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		host.awaitRefresh();
		assertEquals("widget_btn_wifi", host.icon("wifi"));
	}

	@Test
	public void rotationAsksThe4x1WidgetForAFullRefresh() {
		host.phone(true, false, false);
		host.place(MainWidget.class);
		// bluetooth_on stays as it was, so the watcher does not report this change.
		host.bluetooth.enable();
		host.rotate();
		// The on icon expected here follows the radio, which enable turned on, even though
		// bluetooth_on still reads 0 from phone().
		assertEquals("widget_btn_bluetooth", host.icon("bluetooth"));
	}

	private int bluetoothReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(host.app).getRegisteredReceivers()) {
			// Each registered receiver counts once if its filter holds the Bluetooth state action,
			// whatever else it lists.
			n += wrapper.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED) ? 1 : 0;
		}
		return n;
	}
}
