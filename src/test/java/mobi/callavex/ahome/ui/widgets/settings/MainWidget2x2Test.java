/*
 * Places the 2x2 widget through WidgetHost, taps each of its five buttons, and checks the radios,
 * the icons, the screens opened and the flag that tracks placement. It then covers a Bluetooth tap
 * made without the stored setting and a Wi-Fi change made outside the widget.
 */
package mobi.callavex.ahome.ui.widgets.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 2x2 widget, and its Wi-Fi icon following changes made outside it. */
@RunWith(RobolectricTestRunner.class)
public class MainWidget2x2Test {
	private final WidgetHost host = new WidgetHost();

	@After
	public void removeWidget() {
		host.remove();
	}

	@Test
	public void placeTapAndRemoveThe2x2Widget() {
		host.phone(true, true, false);
		host.place(MainWidget2x2.class);
		assertTrue(MainWidget2x2.flag);
		// Wi-Fi and GPS start on and Bluetooth off, so only the Bluetooth icon is the off one.
		assertEquals("wifi=widget_btn_wifi brightness=widget_btn_brightness bluetooth=widget_btn_bluetooth_off"
				+ " gps=widget_btn_gps sync=widget_btn_sync", host.icons());
		host.tap("wifi");
		host.tap("bluetooth");
		assertFalse(host.wifi.isWifiEnabled());
		assertTrue(host.bluetooth.isEnabled());
		// Each tap flipped its radio, so Wi-Fi is now off and Bluetooth on.
		assertEquals("wifi=widget_btn_wifi_off brightness=widget_btn_brightness bluetooth=widget_btn_bluetooth"
				+ " gps=widget_btn_gps sync=widget_btn_sync", host.icons());
		assertEquals(Brightness.class.getName(), host.tap("brightness").getComponent().getClassName());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.tap("gps").getAction());
		assertEquals(Settings.ACTION_SYNC_SETTINGS, host.tap("sync").getAction());
		assertTrue(host.remove());
		assertFalse(MainWidget2x2.flag);
	}

	@Test
	public void aBluetoothTapThatCannotReadTheSettingLeavesTheButtonWorking() {
		// There is no phone() call, so bluetooth_on has not been written before this click.
		host.place(MainWidget2x2.class);
		host.click("bluetooth");
		assertFalse(host.bluetooth.isEnabled());
		// Writes bluetooth_on as 0, after which a tap turns the radio on.
		host.setBluetooth(false);
		host.tap("bluetooth");
		assertTrue(host.bluetooth.isEnabled());
	}

	@Test
	public void wifiIconFollowsTheSystemsStateChange() {
		host.phone(true, false, false);
		host.place(MainWidget2x2.class);
		host.outside("wifi");
		assertEquals("widget_btn_wifi_off", host.icon("wifi"));
		boolean watched = false;
		// Any broadcast with the 2x2 Wi-Fi update action counts, whenever it was sent.
		for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			watched |= MainWidget2x2.WIFI_UISTATE_UPDATE2x2.equals(sent.getAction());
		}
		assertTrue("STATE_CHANGE started the widget's own Wi-Fi watcher", watched);
	}
}
