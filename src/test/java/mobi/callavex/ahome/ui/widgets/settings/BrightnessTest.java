/*
 * Drives the Brightness screen with a seek bar value. It checks the stored system brightness, the
 * window's brightness, and that the close button finishes the screen.
 */
package mobi.callavex.ahome.ui.widgets.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Brightness screen sets the system's and the window's brightness. */
@RunWith(RobolectricTestRunner.class)
public class BrightnessTest {
	private final WidgetHost host = new WidgetHost();

	@After
	public void removeWidget() {
		host.remove();
	}

	@Test
	public void seekBarSetsBrightnessAndTheButtonClosesTheScreen() {
		host.phone(false, false, false);
		host.place(MainWidget.class);
		Brightness screen = host.brightness(host.tap("brightness"), 50);
		// 127 is 50 percent of 255 with the fraction dropped; the window gets the same 50 as 0.5.
		assertEquals(127, Settings.System.getInt(host.resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(0.5f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void progressUnderTenCountsAsTenPercent() {
		Brightness screen = host.brightness(new Intent(host.app, Brightness.class), 5);
		// Progress 5 is raised to 10, giving 25 (10 percent of 255 with the fraction dropped) and
		// 0.1 for the window.
		assertEquals(25, Settings.System.getInt(host.resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(0.1f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
