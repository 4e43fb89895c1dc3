package mobi.callavex.ahome.ui.widgets.util;

import java.util.ArrayList;

/**
 * Hears what happens to the phone's Bluetooth radio. A context handed to
 * {@link LocalBluetoothDevice#initLocalDevice} that implements this hears enabled() and disabled().
 */
public interface LocalBluetoothDeviceListener {
	void enabled();

	void disabled();

	void scanStarted();

	void scanCompleted(ArrayList<String> devices);
}
