/*
 * Polls GPS, Wi-Fi and Bluetooth state once a second on a background thread, and broadcasts
 * refresh actions to the settings widgets when something changes. onCreate records the starting
 * values in static fields. MainWidget reads the shared managers through those fields too, and
 * fills them with initManagers if the service has not created them yet. The watcher thread picks
 * the MainWidget or MainWidget2x2 branch once, at start, from the static flags. It then loops
 * until that flag is cleared or onDestroy sets destroyed. The listener callbacks are empty.
 */
package mobi.callavex.ahome.ui.widgets.settings;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;

import java.util.ArrayList;

import mobi.callavex.ahome.ui.widgets.util.LocalBluetoothDevice;
import mobi.callavex.ahome.ui.widgets.util.LocalBluetoothDeviceListener;

/**
 * 服务程序，是小部件能够更新的必要条件
 */
public class BlutThoothService extends Service implements LocalBluetoothDeviceListener{
	/**
	 * Static so the widget providers query GPS, Wi-Fi and Bluetooth through the same managers;
	 * null until onCreate or initManagers fills it.
	 */
	public static  LocationManager locMgr=null;//GPS服务
	public static int wifiState=0;//wifi启用状态
	public static int blueThoothState=0;//蓝牙启用状态
	public static boolean blueThoothBooleanState=false;//辅助判断蓝牙
	public static  LocalBluetoothDevice localBluetoothDevice = null;
	public static WifiManager mWiFiManager=null;  // WIFI管理器
	private static boolean gpsEnabled;//gps是否开启
	public static int wifiOn = 0;
	/**
	 * Volatile because onDestroy writes it on the main thread while the watcher thread reads it on
	 * each loop pass.
	 */
	private volatile boolean destroyed = false;//销毁后结束监听线程

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null: the service is only started, never bound.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		try{
			//进程重启后静态标志已丢失：按已放置的小部件恢复
			AppWidgetManager widgets = AppWidgetManager.getInstance(this);
			// OR-ing keeps a flag the provider already set, and sets it when widgets of that class
			// are still placed; e.g. one MainWidget on screen gives a length of 1, so flag becomes
			// true before the watcher thread reads it.
			MainWidget.flag |= widgets.getAppWidgetIds(new ComponentName(this, MainWidget.class)).length > 0;
			MainWidget2x2.flag |= widgets.getAppWidgetIds(new ComponentName(this, MainWidget2x2.class)).length > 0;
			localBluetoothDevice = LocalBluetoothDevice.initLocalDevice(BlutThoothService.this);
			//获取服务对象
			locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mWiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// If a read here throws, the fields after it keep their previous values (0 or false in
			// a fresh process), so the first watcher pass may see a difference and broadcast a
			// refresh.
			blueThoothState= Settings.System.getInt(getContentResolver(), Settings.Secure.BLUETOOTH_ON);
			blueThoothBooleanState=localBluetoothDevice.isEnabled();
			wifiState = mWiFiManager.getWifiState();
			gpsEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			wifiOn = Settings.Secure.getInt(getContentResolver(), Settings.Secure.WIFI_ON);
		}catch (Exception e) {
			e.printStackTrace();
		}
		//开启状态监听线程（gps、wifi、蓝牙）
		Thread t=new Thread(new StateWatchThread());
		t.start();
	}
	//小部件可能先于服务收到广播（服务尚未创建或进程已重启），此时先取得系统服务
	static void initManagers(Context context){
		if(locMgr==null) locMgr=(LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if(mWiFiManager==null) mWiFiManager=(WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(localBluetoothDevice==null) localBluetoothDevice=LocalBluetoothDevice.initLocalDevice(context.getApplicationContext());
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only portrait and landscape trigger a full redraw; any other orientation value sends
		// nothing.
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT || newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			Intent intent=new Intent(MainWidget.ALL_UI_UPDATE);
			sendBroadcast(intent);
		}

	}
	class StateWatchThread extends Thread{
		@Override
		public void run() {
			// The branch is chosen once: if both flags are false here, run returns at once and
			// nothing is watched until the service is created again.
			if(MainWidget.flag){
				while(MainWidget.flag && !destroyed){
					boolean tempGpsEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);  // 判断GPS模块是否开启
					if(tempGpsEnabled != gpsEnabled){
						gpsEnabled=tempGpsEnabled;
						Intent intent=new Intent(MainWidget.GPS_STATE_UPDATE);
						BlutThoothService.this.sendBroadcast(intent);
					}
					int tempWifiState = mWiFiManager.getWifiState();
					int tempWifiOn = 0;
					try {
						tempWifiOn = Settings.Secure.getInt(getContentResolver(), Settings.Secure.WIFI_ON);
					} catch (Settings.SettingNotFoundException e1) {
						e1.printStackTrace();
					}
					// A change in either the reported Wi-Fi state or the WIFI_ON setting sends one
					// full redraw; the stored values are replaced afterwards so the next pass
					// compares against them.
					if((wifiState != tempWifiState) || (tempWifiOn != wifiOn)){
						Intent intent=new Intent(MainWidget.ALL_UI_UPDATE);
		        		sendBroadcast(intent);
						wifiState=tempWifiState;
						wifiOn = tempWifiOn;
					}
					try {
						int tempBlueState=Settings.Secure.getInt(getContentResolver(), Settings.Secure.BLUETOOTH_ON);
						boolean tempBlueBooleanState=localBluetoothDevice.isEnabled();
						// Both the setting and the adapter's enabled state must differ from the
						// stored pair before a refresh is sent and the pair is replaced.
						if(blueThoothState != tempBlueState && tempBlueBooleanState != blueThoothBooleanState){
							Intent intent=new Intent(MainWidget.ALL_UI_UPDATE);
			        		sendBroadcast(intent);
							blueThoothState=tempBlueState;
							blueThoothBooleanState=tempBlueBooleanState;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// One-second poll interval; an interrupt is only logged and the loop goes
						// on until the flag or destroyed stops it.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}else if(MainWidget2x2.flag){
				// Same loop for the 2x2 widget, sending its own actions; here only getWifiState is
				// compared and WIFI_ON is not read.
				while(MainWidget2x2.flag && !destroyed){
					boolean tempGpsEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);  // 判断GPS模块是否开启
					if(tempGpsEnabled != gpsEnabled){
						gpsEnabled=tempGpsEnabled;
						Intent intent=new Intent(MainWidget2x2.GPS_STATE_UPDATE2x2);
						BlutThoothService.this.sendBroadcast(intent);
					}
					int tempWifiState = mWiFiManager.getWifiState();
					if(wifiState != tempWifiState){
						Intent intent=new Intent(MainWidget2x2.ALL_UI_UPDATE2x2);
		        		sendBroadcast(intent);
						wifiState=tempWifiState;
					}
					try {
						int tempBlueState=Settings.Secure.getInt(getContentResolver(), Settings.Secure.BLUETOOTH_ON);
						boolean tempBlueBooleanState=localBluetoothDevice.isEnabled();
						if(blueThoothState != tempBlueState && tempBlueBooleanState != blueThoothBooleanState){
							Intent intent=new Intent(MainWidget2x2.ALL_UI_UPDATE2x2);
			        		sendBroadcast(intent);
							blueThoothState=tempBlueState;
							blueThoothBooleanState=tempBlueBooleanState;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting destroyed ends the watcher loop at its next check, within about one second.
		destroyed = true;
		localBluetoothDevice.close(this);
	}

	@Override
	public void disabled() {
	}

	@Override
	public void enabled() {
	}

	@Override
	public void scanCompleted(ArrayList<String> devices) {
	}

	@Override
	public void scanStarted() {
	}
}
