/*
 * Activity whose seek bar sets screen brightness, both in the system setting and for its own
 * window; a button closes it.
 */
package mobi.callavex.ahome.ui.widgets.settings;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import java.lang.reflect.Field;

public class Brightness extends Activity implements SeekBar.OnSeekBarChangeListener {
	private Button btnClose;
	private SeekBar seekBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_brightness);//加载主布局
		
		seekBar=findViewById(R.id.seek);
		seekBar.setOnSeekBarChangeListener(this);
		btnClose=findViewById(R.id.Button01);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brightness.this.finish();
			}
		});
        setTitle("Brightness");//为窗口设置头标题

	}
	 //SeekBar值改变时获取进度设置屏幕亮度
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser) {
		float uProgress;
		// Progress below 10 is raised to 0.1; otherwise progress is read as a percentage, e.g. 50
		// gives 0.5.
		if(progress< 10) {
			uProgress = 0.1f;
		} else {
			uProgress = (float) progress / 100;
		}
		setBrightness(uProgress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
	
	
	//设置手机屏幕亮度
	private void setBrightness(float value) {
		// Scales the 0..1 fraction to the 0..255 system range, e.g. 0.5 gives 127 after
		// truncation; results under 10 are raised to 10 and the fraction is recomputed to match.
		int v = (int) (255 * value);
		if(v < 10) {
			v = 10;
			value = (float) v / 255;
		} 
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, v);
		try { //设置窗口的flag或特点使设置有效
			Window win = getWindow();
			WindowManager.LayoutParams attr = win.getAttributes();
			// screenBrightness is set through reflection on the window attributes; any failure is
			// only logged, and the system setting written above stays in place.
			Field field = attr.getClass().getField("screenBrightness");
			field.setFloat(attr, value);
			win.setAttributes(attr);
	     } catch(Exception e) {
	    	 e.printStackTrace();
	     }
	}


}
