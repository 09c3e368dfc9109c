/*
 * Main menu screen: four tiles each vibrate briefly and open another screen through one shared
 * Intent, while the exit tile and a double back press close the task. On creation it writes fixed
 * motor parameters into a private preferences store, replacing whatever those keys held. The exit
 * confirmation dialog is configured once and shown on each exit tap. A Timer clears the back-press
 * counter after 700 ms and is cancelled when the activity is destroyed.
 */
package synonor.vfd.sim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MenuActivity extends Activity {
	
	/**
	 * One Timer runs every back-press reset task.
	 */
	private Timer _timer = new Timer();
	
	/**
	 * Counts back presses not yet cleared by a reset task; only the value 2 triggers an exit.
	 */
	private double exitcount = 0;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private TextView textview1;
	private LinearLayout xvfd;
	private LinearLayout xstarter;
	private LinearLayout xlearn;
	private LinearLayout xabt;
	private LinearLayout xexit;
	private TextView textview2;
	private TextView textview3;
	private TextView textview5;
	private TextView textview6;
	private TextView textview7;
	/**
	 * Shared by all four tiles; setClass replaces the target component before each launch.
	 */
	private Intent menu = new Intent();
	private AlertDialog.Builder exitdia;
	private Vibrator menuvibe;
	private SharedPreferences mot;
	private TimerTask menutimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		// Must follow initialize, because initializeLogic uses exitdia and mot, which are created
		// there.
		initialize(savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		textview1 = findViewById(R.id.textview1);
		xvfd = findViewById(R.id.xvfd);
		xstarter = findViewById(R.id.xstarter);
		xlearn = findViewById(R.id.xlearn);
		xabt = findViewById(R.id.xabt);
		xexit = findViewById(R.id.xexit);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		textview5 = findViewById(R.id.textview5);
		textview6 = findViewById(R.id.textview6);
		textview7 = findViewById(R.id.textview7);
		exitdia = new AlertDialog.Builder(this);
		menuvibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mot = getSharedPreferences("m", Activity.MODE_PRIVATE);
				
		xvfd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				menuvibe.vibrate(100);
				menu.setClass(getApplicationContext(), VfdsimActivity.class);
				startActivity(menu);
			}
		});
		
		xstarter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				menuvibe.vibrate(100);
				menu.setClass(getApplicationContext(), StarterActivity.class);
				startActivity(menu);
			}
		});
		
		xlearn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				menuvibe.vibrate(100);
				
				menu.setClass(getApplicationContext(), HelpActivity.class);
				startActivity(menu);
			}
		});
		
		xabt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				menuvibe.vibrate(100);
				menu.setClass(getApplicationContext(), AboutActivity.class);
				startActivity(menu);
			}
		});
		
		xexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// create builds a new dialog from the builder on each tap, with the title and
				// buttons set in initializeLogic.
				exitdia.create().show();
			}
		});
	}
	
	private void initializeLogic() {
		//remember the motor parameters
		mot.edit().putString("v", "415").commit();
		// Each value is committed synchronously through its own editor, and the same fixed strings
		// are written on every onCreate.
		mot.edit().putString("hz", "50").commit();
		mot.edit().putString("rpm", "1482").commit();
		mot.edit().putString("a", "65").commit();
		mot.edit().putString("kw", "37").commit();
		exitcount = 0;
		exitdia.setTitle("Exit");
		exitdia.setMessage("Are you sure?");
		exitdia.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				// Closes this activity and every activity below it in the task that shares its
				// affinity.
				finishAffinity();
			}
		});
		// No action is needed; the dialog dismisses itself.
		exitdia.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	
	@Override
	public void onBackPressed() {
		// The toast appears on every press, including the one that exits.
		SketchwareUtil.showMessage(getApplicationContext(), "Press Back key again to exit");
		exitcount++;
		// With presses at 0 ms and 500 ms the count reaches 2 before any reset, so the app closes;
		// with presses at 0 ms and 900 ms the first reset has already set it back to 0, so the
		// count only reaches 1.
		if (exitcount == 2) {
			finishAffinity();
		}
		menutimer = new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on the Timer's own thread, so the reset is posted to the UI
				// thread, where onBackPressed reads and increments the counter.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						exitcount = 0;
					}
				});
			}
		};
		// Each press schedules its own reset, so an earlier task can clear a count that a later
		// press raised.
		_timer.schedule(menutimer, 700);
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// Index 0 holds the window x coordinate and index 1 the y coordinate.
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive: min 1 and max 6 gives nextInt(6), which is 0 to 5, plus 1, so
		// 1 to 6.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// Positions that were checked and later unchecked stay in the array with a false
			// value, so they are skipped here.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels with the screen density, so 16 at density 2.0 returns 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
