/*
 * Reads four rated motor values from the preferences once at creation, accepts them only when each
 * parses and is positive, and starts the setpoint at the rated frequency. The on, off, up and down
 * listeners change only running or setpoint and then call _display. _display scales rated speed,
 * voltage and current by setpoint over rated frequency while running, and shows zero outputs when
 * stopped. No state is saved, so a recreated screen starts over from the preferences.
 */
package synonor.vfd.sim;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Simulator of a variable frequency drive. It runs on the motor data in the "m" preferences, which
 * MenuActivity stores and StarterActivity edits; speed, voltage and current follow the frequency
 * setpoint in proportion to the rated values.
 */
public class VfdsimActivity extends Activity {
	
	private TextView dfreq;
	private TextView dspd;
	private TextView dvolt;
	private TextView dma;
	private TextView motdataerror;
	private TextView drdy;
	private TextView dstop;
	private Button on;
	private Button off;
	private Button up;
	private Button down;
	
	private SharedPreferences mot;
	
	/**
	 * Rated values from the preferences. A value not reached before a parse error stays 0, so an
	 * unreadable hz value leaves freq at 0.
	 */
	private double volt = 0;
	private double freq = 0;
	private double speed = 0;
	private double current = 0;
	/**
	 * Commanded frequency, kept between 0 and freq by the up and down buttons, which step it by 1
	 * Hz.
	 */
	private double setpoint = 0;
	private boolean motok = false;
	private boolean running = false;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.vfdsim);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		dfreq = findViewById(R.id.dfreq);
		dspd = findViewById(R.id.dspd);
		dvolt = findViewById(R.id.dvolt);
		dma = findViewById(R.id.dma);
		motdataerror = findViewById(R.id.motdataerror);
		drdy = findViewById(R.id.drdy);
		dstop = findViewById(R.id.dstop);
		on = findViewById(R.id.on);
		off = findViewById(R.id.off);
		up = findViewById(R.id.up);
		down = findViewById(R.id.down);
		// Read only in initializeLogic, so data saved elsewhere while this screen is open shows up
		// only after the screen is created again.
		mot = getSharedPreferences("m", Activity.MODE_PRIVATE);
		
		on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The drive starts only on usable motor data.
				running = motok;
				_display();
			}
		});
		
		off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				running = false;
				_display();
			}
		});
		
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Clamps at the rated value: with setpoint 50 and freq 50, up leaves 50. With freq
				// 0 the setpoint cannot rise.
				setpoint = Math.min(setpoint + 1, freq);
				_display();
			}
		});
		
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				setpoint = Math.max(setpoint - 1, 0);
				_display();
			}
		});
	}
	
	private void initializeLogic() {
		// An empty or unreadable value counts as unusable motor data.
		try {
			volt = Double.parseDouble(mot.getString("v", ""));
			freq = Double.parseDouble(mot.getString("hz", ""));
			speed = Double.parseDouble(mot.getString("rpm", ""));
			current = Double.parseDouble(mot.getString("a", ""));
			motok = (volt > 0) && (freq > 0) && (speed > 0) && (current > 0);
		}
		catch (NumberFormatException _e) {
			motok = false;
		}
		if (motok) {
			motdataerror.setVisibility(View.GONE);
			drdy.setVisibility(View.VISIBLE);
		}
		else {
			motdataerror.setVisibility(View.VISIBLE);
			drdy.setVisibility(View.GONE);
		}
		// Starts at full rated frequency, so pressing on shows rated speed, voltage and current at
		// once.
		setpoint = freq;
		_display();
	}
	
	private void _display() {
		// running is true only when motok held, so freq is above zero whenever the division runs.
		// Example: setpoint 25 and freq 50 give 0.5, so 415 V shows as 208 V after rounding 207.5.
		double _ratio = running ? setpoint / freq : 0;
		dfreq.setText(String.valueOf(Math.round(setpoint)).concat(" Hz"));
		dspd.setText(String.valueOf(Math.round(speed * _ratio)).concat(" rpm"));
		dvolt.setText(String.valueOf(Math.round(volt * _ratio)).concat(" V"));
		dma.setText(String.format("%.1f A", current * _ratio));
		dstop.setVisibility(running ? View.GONE : View.VISIBLE);
	}
}
