/*
 * Checks each rule on both widgets, placing and removing the widget inside the loop so that each
 * pass gets a new widget id. The rules are: a gray Wi-Fi icon for an unknown state, a second
 * Bluetooth tap ignored while the first is watched, a button that works again after a failed
 * toggle, all icons kept over a redraw, watching again after a process restart, and the Bluetooth
 * on icon drawn only for 1.
 */
package mobi.callavex.ahome.ui.widgets.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that both widgets' jobs rest on, each checked on both widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * The order matters, because onlyBluetoothOnOneDrawsTheOnIcon pairs each entry with the redraw
	 * action at the same index.
	 */
	private static final List<Class<? extends AppWidgetProvider>> WIDGETS =
			Arrays.asList(MainWidget.class, MainWidget2x2.class);
	private final WidgetHost host = new WidgetHost();

	@After
	public void removeWidget() {
		host.remove();
	}

	@Test
	public void unknownWifiStateDrawsTheGrayIcon() {
		host.phone(true, false, false);
		shadowOf(host.wifi).setWifiState(WifiManager.WIFI_STATE_UNKNOWN);
		for (Class<? extends AppWidgetProvider> widget : WIDGETS) {
			host.place(widget);
			assertEquals(widget.getSimpleName(), "widget_btn_wifi_gray", host.icon("wifi"));
			host.remove();
		}
	}

	@Test
	public void aSecondTapIsIgnoredWhileAToggleIsWatched() {
		host.phone(false, false, false);
		for (Class<? extends AppWidgetProvider> widget : WIDGETS) {
			host.place(widget);
			// bluetooth_on lags behind the radio, so the first toggle is still being watched.
			host.click("bluetooth");
			// No settle comes between the clicks, so the first toggle is still watched when the
			// second arrives.
			host.click("bluetooth");
			assertTrue(widget.getSimpleName(), host.bluetooth.isEnabled());
			host.settle();
			assertEquals(widget.getSimpleName(), "widget_btn_bluetooth", host.icon("bluetooth"));
			// Turns the radio off and writes the settings, so the next widget starts from off.
			host.setBluetooth(false);
			host.remove();
		}
	}

	@Test
	public void aBluetoothToggleThatFailsReopensTheButton() {
		host.phone(false, false, false);
		for (Class<? extends AppWidgetProvider> widget : WIDGETS) {
			host.place(widget);
			host.click("bluetooth");
			// The radio does not come on, so bluetooth_on never changes.
			host.bluetooth.disable();
			// Waits up to eight seconds for the watcher to give up before the button is tapped
			// again.
			host.settle();
			host.tap("bluetooth");
			assertTrue(widget.getSimpleName(), host.bluetooth.isEnabled());
			host.setBluetooth(false);
			host.remove();
		}
	}

	@Test
	public void anUpdateOfOneIconKeepsTheOthersWhenTheHomeScreenRedraws() {
		for (Class<? extends AppWidgetProvider> widget : WIDGETS) {
			// Reset for each widget, since outside flips GPS on every pass.
			host.phone(true, false, false);
			host.place(widget);
			host.outside("gps");
			// Only the GPS icon changed after placing; the views kept from the full update, merged
			// with that partial one, must give back the other four icons.
			shadowOf(host.widgets).reconstructWidgetViewAsIfPhoneWasRotated(host.widgetId);
			assertEquals(widget.getSimpleName(), "wifi=widget_btn_wifi brightness=widget_btn_brightness"
					+ " bluetooth=widget_btn_bluetooth_off gps=widget_btn_gps sync=widget_btn_sync", host.icons());
			host.remove();
		}
	}

	@Test
	public void afterTheProcessRestartsTheWidgetRedrawsAndTheServiceWatchesAgain() {
		for (Class<? extends AppWidgetProvider> widget : WIDGETS) {
			host.phone(true, false, false);
			host.place(widget);
			// Clears the flags and the service's static managers, sends UPDATE, then creates the
			// service again.
			host.restartProcess();
			host.outside("gps");
			assertEquals(widget.getSimpleName(), "widget_btn_gps", host.icon("gps"));
			host.remove();
		}
	}

	@Test
	public void onlyBluetoothOnOneDrawsTheOnIcon() {
		host.phone(false, false, false);
		String[] redraw = {MainWidget.BlUETHOOTH_UISTATE_UPDATE, MainWidget2x2.BlUETHOOTH_UISTATE_UPDATE2x2};
		for (int i = 0; i < redraw.length; i++) {
			host.place(WIDGETS.get(i));
			for (int value : new int[] {1, 2}) {
				// Writes only the setting and leaves the radio off, so the icon follows the value:
				// 1 gives the on icon and 2 the off one.
				Settings.System.putInt(host.resolver, Settings.System.BLUETOOTH_ON, value);
				host.app.sendBroadcast(new Intent(redraw[i]));
				WidgetHost.idle();
				assertEquals(redraw[i] + " " + value, value == 1 ? "widget_btn_bluetooth" : "widget_btn_bluetooth_off",
						host.icon("bluetooth"));
			}
			host.remove();
		}
	}
}
