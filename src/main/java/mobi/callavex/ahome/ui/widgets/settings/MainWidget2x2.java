/*
 * Runs a home-screen settings widget with five buttons: wifi and Bluetooth taps come back as
 * broadcasts that toggle the radio, while brightness, GPS and sync taps open activities. onReceive
 * starts each broadcast with fresh RemoteViews and lets one handler draw the icons it knows. It
 * always ends in buildView, which rewires the click intents and pushes the views. A toggle closes
 * a static gate and starts a polling thread; once the radio settles, that thread broadcasts a
 * UI-state action so a later onReceive redraws that icon, and it reopens the gate. The radio and
 * location managers are static fields read from BlutThoothService.
 */
package mobi.callavex.ahome.ui.widgets.settings;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.widget.RemoteViews;

public class MainWidget2x2 extends AppWidgetProvider {
	/**
	 * The STATE actions come from taps wired in buildView and the UISTATE actions from the watcher
	 * threads; ALL_UI_UPDATE2x2 redraws everything, like ACTION_APPWIDGET_UPDATE.
	 */
	public static final String ALL_UI_UPDATE2x2 = "com.mappn.action.ALL_UI_UPDATE2x2";
	public static final String WIFI_UISTATE_UPDATE2x2 = "com.mappn.action.WIFI_UISTATE_UPDATE2x2";
	public static final String WIFI_STATE_UPDATE2x2 = "com.mappn.action.WIFI_STATE_UPDATE2x2";
	public static final String BlUETHOOTH_UISTATE_UPDATE2x2 = "com.mappn.action.BlUETHOOTH_UISTATE_UPDATE2x2"; 
	public static final String BLUETHOOTH_STATE_UPDATE2x2 ="com.mappn.action.BLUETHOOTH_STATE_UPDATE2x2";
	public static final String GPS_STATE_UPDATE2x2 = "com.mappn.action.GPS_STATE_UPDATE2x2";
	/**
	 * True from ACTION_APPWIDGET_ENABLED, or from the service's start while one is placed, until
	 * ACTION_APPWIDGET_DISABLED.
	 */
	public static boolean flag = false;
	/**
	 * Static so a gate closed by one broadcast still holds when the next one arrives; blueFlag
	 * gates Bluetooth taps and WifiFlag gates wifi taps.
	 */
	private static boolean blueFlag=true;
	private static boolean WifiFlag =true;

	private RemoteViews views = null;
	// Whether views draws every icon: only then does buildView replace the whole widget.
	private boolean fullUpdate = false;

	/**
	 * Each branch draws into views, and the closing buildView call runs for every action, unknown
	 * ones included.
	 */
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String s = intent.getAction();
		Bitmap bit=null;

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		// Built fresh on each call, so a partial update carries only the icons this call sets plus
		// the click intents from buildView.
		views = new RemoteViews(context.getPackageName(),R.layout.widget_settings_main2x2);
		fullUpdate = false;
		// The service may not be created yet, or the process has restarted.
		BlutThoothService.initManagers(context);

		// ENABLED and DISABLED draw no icons, so buildView sends a partial update holding only the
		// click intents.
		if (s.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			context.startService(new Intent(context, BlutThoothService.class));
			flag = true;
		} else if(s.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
			uiUpdate(context);
		} else if(s.equals(MainWidget2x2.WIFI_STATE_UPDATE2x2)){
			setWiFiState(context);
		} else if(s.equals(MainWidget2x2.BLUETHOOTH_STATE_UPDATE2x2)){
			setBlueToothState(context);
		}else if(s.equals(MainWidget2x2.GPS_STATE_UPDATE2x2)){
			// The GPS button opens location settings rather than toggling, so this action only
			// redraws the icon, using the same check as uiUpdate.
			boolean gpsEnabled=BlutThoothService.locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(gpsEnabled){
				bit = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.widget_btn_gps);
				views.setImageViewBitmap(R.id.btn_gps, bit);
			}
			else{
				bit = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.widget_btn_gps_off);
				views.setImageViewBitmap(R.id.btn_gps, bit);
			}
		}
		else if (s.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			context.stopService(new Intent(context,BlutThoothService.class));
			flag = false;
		} else if(s.equals(MainWidget2x2.BlUETHOOTH_UISTATE_UPDATE2x2)){
			try{
				// A BLUETOOTH_ON value of 1 shows the on icon and any other value the off icon; a
				// missing setting throws and leaves the icon as it was.
				int ison = Settings.System.getInt(context.getContentResolver(),Settings.System.BLUETOOTH_ON);
				if (ison == 1) {
					bit = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.widget_btn_bluetooth);
					views.setImageViewBitmap(R.id.btn_bluetooth, bit);
				} else {
					bit = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.widget_btn_bluetooth_off);
					views.setImageViewBitmap(R.id.btn_bluetooth, bit);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if(s.equals(MainWidget2x2.WIFI_UISTATE_UPDATE2x2)){
			int wifistate = BlutThoothService.mWiFiManager.getWifiState();
			// Only DISABLED, ENABLED and UNKNOWN have icons; while ENABLING or DISABLING nothing
			// is drawn and the shown icon stays.
			switch(wifistate){
			case WifiManager.WIFI_STATE_DISABLED:
				bit = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.widget_btn_wifi_off);
				views.setImageViewBitmap(R.id.btn_wifi, bit);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				bit = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.widget_btn_wifi);
				views.setImageViewBitmap(R.id.btn_wifi, bit);
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				bit = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.widget_btn_wifi_gray);
				views.setImageViewBitmap(R.id.btn_wifi, bit);
				break;

			}
		} else if(s.equals(MainWidget2x2.ALL_UI_UPDATE2x2)){
			uiUpdate(context);
		} else if (s.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// Network changes reuse the wifi watcher, so this path also sets WifiFlag back to true
			// once wifi settles.
			changedWifiState(context);
		}
		buildView(context, widgetManager);

	}
	/**
	 * 刷新wifi、亮度、gps、蓝牙、同步各按钮的图标
	 * @param context
	 */
	private void uiUpdate(Context context) {
		// Set first so that buildView replaces the whole widget with the icons drawn here;
		// brightness and sync always get their fixed icons.
		fullUpdate = true;
		Bitmap bit=null;
		wiFiState(context);
		bit = BitmapFactory.decodeResource(context.getResources(),R.drawable.widget_btn_brightness);
		views.setImageViewBitmap(R.id.btn_brightness, bit);

		boolean gpsEnabled=BlutThoothService.locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(gpsEnabled){
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.widget_btn_gps);
			views.setImageViewBitmap(R.id.btn_gps, bit);
		}
		else{
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.widget_btn_gps_off);
			views.setImageViewBitmap(R.id.btn_gps, bit);
		}
		try{
			// Unlike the BLUETOOTH_ON read in onReceive, this asks
			// localBluetoothDevice.isEnabled(); an exception here skips only the Bluetooth icon.
			boolean bluetoothEnabled = BlutThoothService.localBluetoothDevice
					.isEnabled();
			if (bluetoothEnabled) {
				bit = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.widget_btn_bluetooth);
				views.setImageViewBitmap(R.id.btn_bluetooth, bit);
			} else {
				bit = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.widget_btn_bluetooth_off);
				views.setImageViewBitmap(R.id.btn_bluetooth, bit);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		bit = BitmapFactory.decodeResource(context.getResources(),R.drawable.widget_btn_sync);
		views.setImageViewBitmap(R.id.btn_sync, bit);
	}
	private void setBlueToothState(final Context context){
		Bitmap bit=null;
		// The gate ignores taps while an earlier toggle is still being watched; the watcher thread
		// sets blueFlag back to true once the setting changes or it gives up.
		if(blueFlag==true){
			blueFlag=false;
			try {
				// Read before the toggle so the watcher can tell when the setting flips; if the
				// setting is missing, getInt throws before setEnabled, so nothing toggles and the
				// catch reopens the gate.
				final int state = Settings.System.getInt(context
						.getContentResolver(),
						Settings.System.BLUETOOTH_ON);
				// Switching off draws the off icon at once; switching on leaves the icon until the
				// watcher's broadcast redraws it.
				if (BlutThoothService.localBluetoothDevice.isEnabled()) {
					BlutThoothService.localBluetoothDevice.setEnabled(false);
					bit = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.widget_btn_bluetooth_off);
					views.setImageViewBitmap(R.id.btn_bluetooth, bit);
				} else {
					BlutThoothService.localBluetoothDevice.setEnabled(true);
				}
				new Thread() {
					public void run() {
						// Polls every 500 ms and ends when BLUETOOTH_ON differs from the value read
						// before the toggle, or after about five seconds if the toggle failed.
						int tries = 0;
						while (true) {
							// If the read throws, currentState stays 0, which counts as a change
							// when the starting value was 1.
							int currentState = 0;
							try {
								currentState = Settings.System
										.getInt(
												context
														.getContentResolver(),
												Settings.System.BLUETOOTH_ON);

							} catch (SettingNotFoundException e) {
								e.printStackTrace();
							}

							// tries only counts unchanged reads, so with no change the tenth read,
							// about 4.5 s after the first, ends the loop; on a change the
							// broadcast has onReceive redraw the icon from BLUETOOTH_ON.
							if (state != currentState || ++tries == 10) {
								Intent intent = new Intent(
										MainWidget2x2.BlUETHOOTH_UISTATE_UPDATE2x2);
								context.sendBroadcast(intent);
								blueFlag =true;
								break;
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}.start();
			} catch (Exception e) {
				// Reopen the gate so a failed toggle can be tried again.
				blueFlag = true;
			}
		}
	}
	/**
	 * 桌面监听
	 * @param context
	 * @param widgetManager
	 */
	private void buildView(Context context, AppWidgetManager widgetManager) {
		//wifi
		Intent intent=new Intent(MainWidget2x2.WIFI_STATE_UPDATE2x2);
		// All five use request code 0 and flags 0; they stay distinct PendingIntents because their
		// actions or target classes differ.
		PendingIntent pd=PendingIntent.getBroadcast(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_wifi, pd);
		//亮度
		intent=new Intent(context,Brightness.class);
		pd=PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_brightness, pd);
		//蓝牙
		intent=new Intent(MainWidget2x2.BLUETHOOTH_STATE_UPDATE2x2);
		pd=PendingIntent.getBroadcast(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_bluetooth, pd);
		//gps
		intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK because the settings screen is launched from the home screen, not from an
		// activity of this app.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pd=PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_gps, pd);
		//同步
		intent=new Intent(Settings.ACTION_SYNC_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pd=PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_sync, pd);

		// Pushes the same views to every placed instance of this provider; views that draw only some
		// icons are merged into what each widget shows, so the other icons stay.
		ComponentName componentName = new ComponentName(context,MainWidget2x2.class);
		if (fullUpdate) {
			widgetManager.updateAppWidget(componentName, views);
		} else {
			widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(componentName), views);
		}

	}
	private void setWiFiState(final Context context){
		Bitmap bit=null;
		if(WifiFlag==true){
			WifiFlag=false;
			// Same pattern as Bluetooth: turning off draws the off icon now, turning on waits for
			// the watcher; there is no catch here, and the gate reopens only when
			// changedWifiState's thread ends.
			if (BlutThoothService.mWiFiManager.isWifiEnabled()) {
				BlutThoothService.mWiFiManager.setWifiEnabled(false);
				bit = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.widget_btn_wifi_off);
				views.setImageViewBitmap(R.id.btn_wifi, bit);
			} else {
				BlutThoothService.mWiFiManager.setWifiEnabled(true);
			}
			changedWifiState(context);
		}
	}
	private void changedWifiState(final Context context){
		new Thread(){
			public void run(){
				while(true){
					int currentState = BlutThoothService.mWiFiManager.getWifiState();
					// Any state other than ENABLING or DISABLING ends the wait, UNKNOWN included;
					// there is no retry limit, so the thread polls every 500 ms until wifi
					// settles.
					if(currentState!=WifiManager.WIFI_STATE_ENABLING&&currentState!=WifiManager.WIFI_STATE_DISABLING){
						Intent intent=new Intent(MainWidget2x2.WIFI_UISTATE_UPDATE2x2);
						context.sendBroadcast(intent);
						WifiFlag =true;
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}
	/**
	 * Draws only the wifi icon for uiUpdate, with the same three cases as the
	 * WIFI_UISTATE_UPDATE2x2 branch of onReceive.
	 */
	private void wiFiState(Context context){
		Bitmap bit=null;
		int wifistate=BlutThoothService.mWiFiManager.getWifiState();
		switch(wifistate){
		case WifiManager.WIFI_STATE_DISABLED:
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.widget_btn_wifi_off);
			views.setImageViewBitmap(R.id.btn_wifi, bit);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.widget_btn_wifi);
			views.setImageViewBitmap(R.id.btn_wifi, bit);
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.widget_btn_wifi_gray);
			views.setImageViewBitmap(R.id.btn_wifi, bit);
			break;

		}
	}
}
