/*
 * Lets the user pick a color for one element by touching a round color image. Each accepted touch
 * turns the angle around the center into a hue and the distance from it into a saturation percent,
 * paints the background and sends both to the server. The save button returns the pick as the
 * activity result. The touch math reads widths that only onWindowFocusChanged sets.
 */
package com.pk.atouch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RGBColor extends Activity {

	/**
	 * Read from the starting intent, each 0 when its extra is missing; code and state also go with
	 * every server call.
	 */
	protected int color;
	protected int position;
	protected int state;
	protected int code;
	protected ATouchApplication app;
	
	/**
	 * Last accepted pick: hue 0..359, saturation 0..100 and the packed color. All three stay 0
	 * until the first accepted touch.
	 */
	protected int new_saturation;
	protected int new_hue;
	protected int new_color;
	
	/**
	 * Both stay 0 until onWindowFocusChanged runs.
	 */
	protected int half_width;
	protected int image_width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rgbcolor);
		
		// Read the current color and the element data
		Intent myIntent = getIntent();
		color = myIntent.getIntExtra("color", 0);
		position = myIntent.getIntExtra("position", 0);
		state = myIntent.getIntExtra("state", 0);
		code = myIntent.getIntExtra("code", 0);
		
		// Get application
		app = (ATouchApplication) getApplication();
				
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rgb_background);
		rl.setBackgroundColor(color);
		
		// Get the color wheel
		ImageView color_picker = (ImageView) findViewById(R.id.color_picker);
		
		color_picker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Get position
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				// Offsets from the center use half_width on both axes, so the image is treated as
				// square.
				int cx = x - half_width;
				int cy = y - half_width;
				
				// calculate the distance, need to adjust to the center point
				float radius = (float) Math.sqrt(cx * cx + cy * cy);
				
				// Clamping puts touches outside the circle at full saturation, keeping the percent
				// in 0..100.
				if (radius > half_width) radius = half_width;
				
				int saturation_percent = convertWidth(radius);
				
				// get the angle of the touch point to calculate the hue
				float angle = getTouchEventAngle(x, y);
				int hue = Math.round(angle);
				
				// Save values
				new_hue = hue;
				new_saturation = saturation_percent;
				
				float saturation = (float)saturation_percent / 100;
				
				// The angle lies in [0, 360), but rounding can give 360, which this hue bound
				// rejects.
				if ((saturation <= 100) && (hue >= 0) && (hue < 360)) {
					// Convert the hsl value
					new_color = hslToColor(hue, saturation, 0.5f);
					
					setRGBBackgroundColor(new_color);
				
					// Each accepted touch sends the new hue and saturation to the server at once.
					Continue cont = new Continue();
					app.server.rgb(cont, ""+code, ""+state, ""+new_hue, ""+new_saturation);
				}
				
				
				return false;
			}
		});
		
		// Save color
		Button btn_save = (Button) findViewById(R.id.button_save_rgb);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();

				// Send the RGB information
				returnIntent.putExtra("saturation", new_saturation);
				returnIntent.putExtra("hue", new_hue);
				returnIntent.putExtra("color", new_color);
				// Position, state and code go back unchanged so the caller can match the result to
				// the element it opened this screen for.
				returnIntent.putExtra("position", position);
				returnIntent.putExtra("state", state);
				returnIntent.putExtra("code", code);

				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		
	}
	
	private void setRGBBackgroundColor(int c) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rgb_background);
		rl.setBackgroundColor(c);
	}
	
	
	// Convert hsl to color
	private int hslToColor(int hue, float saturation, float light) {
		float c = (1 - Math.abs(2 * light - 1)) * saturation;
		float h2 = hue / 60f;
		float x = c * (1 - Math.abs(h2 % 2 - 1));
		float r0, g0, b0;
		if (h2 < 1) { r0 = c; g0 = x; b0 = 0; }
		else if (h2 < 2) { r0 = x; g0 = c; b0 = 0; }
		else if (h2 < 3) { r0 = 0; g0 = c; b0 = x; }
		else if (h2 < 4) { r0 = 0; g0 = x; b0 = c; }
		else if (h2 < 5) { r0 = x; g0 = 0; b0 = c; }
		else if (h2 < 6) { r0 = c; g0 = 0; b0 = x; }
		else { r0 = 0; g0 = 0; b0 = 0; }
			
		// With hue 0 and saturation 1: c=1, x=0, r0=1, m=0, giving rgb(255,0,0). With saturation
		// 0: c=0, m=0.5, so each channel is (int)(127.5+0.5)=128, a gray.
		float m = light - .5f * c;
		int r = (int)((r0 + m) * 255f + 0.5f);
		int g = (int)((g0 + m) * 255f + 0.5f);
		int b = (int)((b0 + m) * 255f + 0.5f);
		
		return Color.rgb(r, g, b);
		
	}
	
	/** 
     * Translate the touch point to an angle in degrees around the center of the color wheel.
     */ 
    private float getTouchEventAngle( int x, int y ) { 

        float android_angle;
    	// The x offset is atan2's first argument and the y offset its second; then 90 is
    	// subtracted. Right of center: 90-90=0. Above: 180-90=90. Below: 0-90=-90, raised to 270.
    	android_angle = (float) Math.toDegrees(Math.atan2(x - image_width/2, y - image_width/2)) - 90 ;
    	
    	// keep the angle in the 0..360 range
    	if (android_angle < 0)
    	android_angle+=360;
    	

        return android_angle;
    } 
    
	
	// properly convert the width
	private int convertWidth(float x) {
		// With radius 75 and half_width 150, this gives 50.
		return Math.round((100*x/half_width));
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Get image dimensions
		ImageView color_picker = (ImageView) findViewById(R.id.color_picker);
		image_width = color_picker.getWidth();
		half_width = Math.round(image_width / 2.0f);
	}
}
