/*
 * Wraps the default Bluetooth adapter so callers can read and switch the radio. When the creating
 * context implements LocalBluetoothDeviceListener, it also passes that adapter's
 * ACTION_STATE_CHANGED broadcasts on as enabled() or disabled() calls. initLocalDevice builds the
 * instance and registers the receiver, and close unregisters it.
 */
package mobi.callavex.ahome.ui.widgets.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The phone's own Bluetooth radio, over Android's BluetoothAdapter.
 */
public class LocalBluetoothDevice {
	private final BluetoothAdapter adapter;
	/**
	 * Null unless initLocalDevice registered a listener, and null again after close.
	 */
	private BroadcastReceiver receiver;

	private LocalBluetoothDevice(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Gives the device over the phone's adapter; a context that is a LocalBluetoothDeviceListener
	 * hears the radio turn on and off until {@link #close(Context)}.
	 */
	public static LocalBluetoothDevice initLocalDevice(Context context) {
		LocalBluetoothDevice device = new LocalBluetoothDevice(BluetoothAdapter.getDefaultAdapter());
		if (context instanceof LocalBluetoothDeviceListener) {
			final LocalBluetoothDeviceListener listener = (LocalBluetoothDeviceListener) context;
			device.receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					// With ERROR as the default, an intent without the extra calls neither method;
					// the turning-on and turning-off states are passed over too.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					if (state == BluetoothAdapter.STATE_ON) {
						listener.enabled();
					} else if (state == BluetoothAdapter.STATE_OFF) {
						listener.disabled();
					}
				}
			};
			context.registerReceiver(device.receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
		return device;
	}

	public boolean isEnabled() {
		return adapter.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		if (enabled) {
			adapter.enable();
		} else {
			adapter.disable();
		}
	}

	public void close(Context context) {
		if (receiver != null) {
			// Must be the context the receiver was registered on; clearing the field makes a
			// second close do nothing.
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
