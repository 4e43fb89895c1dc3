/*
 * Provides the toggle widget for Wi-Fi, brightness, Bluetooth, GPS and sync. Each received
 * broadcast builds a fresh RemoteViews and lets one branch of onReceive draw icons into it;
 * buildView then attaches the click intents and pushes the result. Wi-Fi and Bluetooth taps come
 * back as broadcasts to this class, which toggles the radio and starts a polling thread. That
 * thread later broadcasts an icon-refresh action to the same receiver. GPS, brightness and sync
 * taps open system screens or the Brightness activity, while BlutThoothService supplies the shared
 * managers and sends refresh actions when states change.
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
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.RemoteViews;

/**
 * 开关小部件：wifi、亮度、蓝牙、gps、同步
 */
public class MainWidget extends AppWidgetProvider {
	//小部件动作项
	public static final String 	GPS_STATE_UPDATE="com.mappn.action.GPS_STATE_UPDATE";//gps状态更新
	public static final String	BlUETHOOTH_UISTATE_UPDATE="com.mappn.action.BlUETHOOTH_UISTATE_UPDATE";//更新蓝牙图标
	public static final String 	ALL_UI_UPDATE="com.mappn.action.ALL_UI_UPDATE";//全部刷新
	public static final String  BLUETHOOTH_STATE_UPDATE="com.mappn.action.BLUETHOOTH_STATE_UPDATE";//更新蓝牙状态
	public static final String  WIFI_STATE_UPDATE="com.mappn.action.WIFI_STATE_UPDATE";//wifi状态更新
	public static final String  WIFI_UISTATE_UPDATE="com.mappn.action.WIFI_UISTATE_UPDATE";//更新wifi图标
	
	/**
	 * Read by BlutThoothService's watcher thread, whose loop keeps polling only while it is true.
	 */
	public static boolean flag=false;//小部件开启标志
	/**
	 * Static guards: a toggle is ignored until the previous toggle's polling thread resets its
	 * flag.
	 */
	private static boolean blueFlag = true;
	private static boolean WifiFlag = true;
	
	private RemoteViews views=null;//视图
	/**
	 * True only after uiUpdate drew every icon; buildView uses it to choose between a full and a
	 * partial widget update.
	 */
	private boolean fullUpdate=false;//views是否画了全部图标
	public static int wifiState=0;//保存wifi当前状态
	public static int blueThoothState=0;//保存蓝牙当前状态
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		//获取行为
		String action = intent.getAction();
		//获取AppWidgetManager
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		//获取RemoteViews，load布局
		views = new RemoteViews(context.getPackageName(), R.layout.widget_settings_main);
		// Reset so that an earlier uiUpdate cannot make this partly drawn view replace the whole
		// widget.
		fullUpdate=false;
		//服务可能尚未创建（或进程已重启），先取得它的系统服务
		BlutThoothService.initManagers(context);
		
		//当开启小部件时
		if(action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)){
			try {
				// Read before starting the service; a missing setting is only logged and the
				// previous value stays.
				blueThoothState=Settings.System.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			//启动服务，服务可以检测各种数据变化，刷新状态
		Intent intent1=new Intent(context, BlutThoothService.class);
			context.startService(intent1);
			//设置开启标志为true
			flag=true;
			
		//当刷新小部件时	
		}else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
			uiUpdate(context);
		
		//当改变wifi状态时	
		}else if(action.equals(WIFI_STATE_UPDATE)){
			setWiFiState(context);
			
		//当改变蓝牙状态是	
		}else if(action.equals(BLUETHOOTH_STATE_UPDATE)){
			setBlueToothState(context);
		}else if(action.equals(GPS_STATE_UPDATE)){
			Bitmap bit=null;
			// Only the GPS icon is redrawn; the partial update in buildView keeps the other icons.
			final boolean gpsEnabled = BlutThoothService.locMgr.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
			if(gpsEnabled){
				bit=BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_btn_gps);
				views.setImageViewBitmap(R.id.btn_gps, bit);
			}else{
				bit=BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_btn_gps_off);
				views.setImageViewBitmap(R.id.btn_gps, bit);
			}
		//当删除小部件时到这里
		}else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)){ 
			//停止服务
			Intent intent1=new Intent(context, BlutThoothService.class);
			// Stopping the service ends its watcher: onDestroy sets destroyed, and flag false also
			// ends the loop.
			context.stopService(intent1);
			//设置开启标志为false
			flag=false;

		}else if(action.equals(BlUETHOOTH_UISTATE_UPDATE)){
			Bitmap bit=null;
			try {
				int state=Settings.System.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON);
				// A setting of 1 shows the on icon and any other value the off icon; if the
				// setting is missing, nothing is drawn.
				if(state == 1) {
					bit=BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_btn_bluetooth);
					views.setImageViewBitmap(R.id.btn_bluetooth, bit);
				} else {
					bit=BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_btn_bluetooth_off);
					views.setImageViewBitmap(R.id.btn_bluetooth, bit);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(action.equals(WIFI_UISTATE_UPDATE)){
			Bitmap bit;
			final int wifiState=BlutThoothService.mWiFiManager.getWifiState();
			// ENABLING and DISABLING match no case, so the Wi-Fi icon is left as it is.
			switch(wifiState){
			 case WifiManager.WIFI_STATE_ENABLED:
				bit=BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_btn_wifi);
				views.setImageViewBitmap(R.id.btn_wifi, bit);
	    		break;
			 case WifiManager.WIFI_STATE_DISABLED:
				 bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_btn_wifi_off);
				 views.setImageViewBitmap(R.id.btn_wifi, bit);
				 break;
			 case WifiManager.WIFI_STATE_UNKNOWN:
				bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_btn_wifi_gray);
				views.setImageViewBitmap(R.id.btn_wifi, bit);
				break;
			}
			
		}else if(action.equals(ALL_UI_UPDATE)){
			uiUpdate(context);
		}
		buildView(context,appWidgetManager);
	}
	//刷新所有小部件状态
	private void uiUpdate(Context context){
		// Marks the view complete so buildView replaces the whole widget.
		fullUpdate=true;
		wiFiState(context);
		views.setImageViewResource(R.id.btn_brightness, R.drawable.widget_btn_brightness);
		final boolean gpsEnabled = BlutThoothService.locMgr.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		if(gpsEnabled){
			views.setImageViewResource(R.id.btn_gps, R.drawable.widget_btn_gps);
		}else{
			views.setImageViewResource(R.id.btn_gps, R.drawable.widget_btn_gps_off);
		}
		try{
			if(BlutThoothService.localBluetoothDevice.isEnabled()) {
				views.setImageViewResource(R.id.btn_bluetooth, R.drawable.widget_btn_bluetooth);
			} else {
				views.setImageViewResource(R.id.btn_bluetooth, R.drawable.widget_btn_bluetooth_off);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		views.setImageViewResource(R.id.btn_sync,R.drawable.widget_btn_sync);
	}
	//更改蓝牙状态同时改变UI风格
	private synchronized void setBlueToothState(final Context context) {

		// A second tap while blueFlag is false does nothing; the flag is released only by the
		// polling thread or by the catch below.
		if(blueFlag) {
			blueFlag = false;
			try {
				final int state=Settings.System.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON);
				// Turning off shows the off icon at once; turning on waits for the poll to draw
				// it.
				if(BlutThoothService.localBluetoothDevice.isEnabled()) {
					BlutThoothService.localBluetoothDevice.setEnabled(false);
					views.setImageViewResource(R.id.btn_bluetooth, R.drawable.widget_btn_bluetooth_off);
				} else {
					BlutThoothService.localBluetoothDevice.setEnabled(true);
				}
				Thread t=new Thread(){
					@Override
					public void run() {
						// Polls every 500 ms; e.g. with state 0 before enabling, a read of 1 on
						// the third pass sends the refresh, and if nothing changes the refresh is
						// sent on the tenth unchanged pass.
						int tries=0;
						do{
							int currentState = 0;
							try {
								currentState = Settings.System.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON);
							} catch (Settings.SettingNotFoundException e) {
								e.printStackTrace();
							}
							//设置已变化，或约5秒仍未变化（切换失败）时，刷新图标并释放标志
							if(state != currentState || ++tries == 10){
								Intent intent=new Intent(BlUETHOOTH_UISTATE_UPDATE);
								context.sendBroadcast(intent);
								blueFlag=true;
								break;
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}while(true);
					}
				};
				t.start();
			}catch (Exception e) {
				// 出错时释放标志，允许再次切换
				blueFlag = true;
			} 
		}
		
	}
	//创建小部件
	private void buildView(Context context, AppWidgetManager appWidgetManager) {
		  // Click handlers are reattached on every update because each RemoteViews is built fresh;
		  // Wi-Fi and Bluetooth taps broadcast back to this provider.
		  Intent intent=new Intent(WIFI_STATE_UPDATE);
		  PendingIntent pendingIntent=PendingIntent.getBroadcast(context, 0, intent, 0);
		  views.setOnClickPendingIntent(R.id.btn_wifi, pendingIntent);
		  intent = new Intent(context, Brightness.class);
		  pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		  views.setOnClickPendingIntent(R.id.btn_brightness, pendingIntent);
		  intent = new Intent(BLUETHOOTH_STATE_UPDATE);
		  pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		  views.setOnClickPendingIntent(R.id.btn_bluetooth, pendingIntent);
		  intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  pendingIntent=PendingIntent.getActivity(context, 0, intent, 0);
		  views.setOnClickPendingIntent(R.id.btn_gps, pendingIntent);
		  intent=new Intent(Settings.ACTION_SYNC_SETTINGS);
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  pendingIntent=PendingIntent.getActivity(context, 0, intent, 0);
		  views.setOnClickPendingIntent(R.id.btn_sync, pendingIntent);
		  ComponentName componentName =  new ComponentName(context, MainWidget.class);
		  if(fullUpdate){
			  // A full update replaces the layout of every instance of this provider.
			  appWidgetManager.updateAppWidget(componentName, views);
		  }else{
			  //只画了部分图标：合并到已有视图，其余图标不变
			  appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
		  }
	}

	//更改wifi状态，同时改变小部件风格
	private synchronized void setWiFiState(final Context context) {
		if(WifiFlag) {
			WifiFlag = false;
			// Disabling shows the off icon at once; enabling waits for the poll to draw it.
			if(BlutThoothService.mWiFiManager.isWifiEnabled()){
				BlutThoothService.mWiFiManager.setWifiEnabled(false);
				views.setImageViewResource(R.id.btn_wifi, R.drawable.widget_btn_wifi_off);
			}else{
				BlutThoothService.mWiFiManager.setWifiEnabled(true);
			}
			Thread t = new Thread() {
				@Override
				public void run() {
					// Polls every 500 ms, with no limit, until the state is neither ENABLING nor
					// DISABLING, then asks onReceive to redraw the icon and frees WifiFlag.
					do{
						int currentState = BlutThoothService.mWiFiManager.getWifiState();
						if(currentState != WifiManager.WIFI_STATE_ENABLING && currentState != WifiManager.WIFI_STATE_DISABLING){
							Intent intent2=new Intent(WIFI_UISTATE_UPDATE);
							context.sendBroadcast(intent2);
							WifiFlag = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) { e.printStackTrace(); }
					}while(true);
				}
			};
			t.start();
		}
	}
	//wifi当前状态
	private void wiFiState(Context context) {
		// Same mapping as the WIFI_UISTATE_UPDATE branch but set by resource id; transitional
		// states leave the Wi-Fi icon unset in this view.
		int state = BlutThoothService.mWiFiManager.getWifiState();
		switch(state) {
			case WifiManager.WIFI_STATE_ENABLED:
				views.setImageViewResource(R.id.btn_wifi, R.drawable.widget_btn_wifi);
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				views.setImageViewResource(R.id.btn_wifi, R.drawable.widget_btn_wifi_off);
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				views.setImageViewResource(R.id.btn_wifi, R.drawable.widget_btn_wifi_gray);
				break;
		}
	}
}
