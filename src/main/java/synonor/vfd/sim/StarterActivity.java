/*
 * Simulates a drive-panel screen for one motor, keeping its data in preferences file "m". Connect
 * plays a loading animation, loads the stored values into five edit fields and, after 2 s, shows
 * the parameter window and online status. Disconnect returns the view to offline. Text watchers
 * copy every field into a string field, and save writes those strings back. The fields, one
 * ObjectAnimator and one Timer are shared across all the handlers. The para, fault and info
 * buttons switch which section is visible.
 */
package synonor.vfd.sim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StarterActivity extends Activity {
	
	/**
	 * Timer tasks run on the timer's own thread, which is why each task posts its view changes
	 * through runOnUiThread.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout parawindow;
	private LinearLayout linear4;
	private LinearLayout linear33;
	private LinearLayout onlineoptions;
	private TextView textview1;
	private Button connct;
	private Button disc;
	private Button save;
	private Button back;
	private LinearLayout motdata;
	private LinearLayout motdata2;
	private LinearLayout motdata3;
	private LinearLayout diagn;
	private LinearLayout infos;
	private TextView textview4;
	private TextView textview5;
	private TextView textview7;
	private TextView textview6;
	private TextView textview14;
	private EditText v;
	private EditText hz;
	private EditText rpm;
	private EditText amps;
	private EditText kw;
	private TextView textview9;
	private TextView textview11;
	private TextView textview12;
	private TextView textview10;
	private TextView textview15;
	private TextView textview16;
	private TextView textview17;
	private LinearLayout linear10;
	private LinearLayout linear11;
	private LinearLayout linear3;
	private TextView drvoffline;
	private TextView drvinline;
	private TextView loading;
	private Button para;
	private Button fault;
	private Button info;
	
	/**
	 * Holds the five motor values as strings under the keys v, hz, rpm, a and kw.
	 */
	private SharedPreferences mot;
	
	/**
	 * Only the newest task is kept here; overwriting it cancels nothing, since the Timer still
	 * holds every task already scheduled.
	 */
	private TimerTask timer;
	
	/**
	 * Mirrors of the edit fields, written by the watchers and read by save; initializeLogic seeds
	 * them, so a save before any text change stores 415, 50, 1482, 65 and 37.
	 */
	private String volt = "";
	private String freq = "";
	private String speed = "";
	private String current = "";
	private String power = "";
	
	/**
	 * One animator serves both connect and save; each click retargets and restarts it, and the end
	 * listener hides the loading view.
	 */
	private ObjectAnimator saving = new ObjectAnimator();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.starter);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		parawindow = findViewById(R.id.parawindow);
		linear4 = findViewById(R.id.linear4);
		linear33 = findViewById(R.id.linear33);
		onlineoptions = findViewById(R.id.onlineoptions);
		textview1 = findViewById(R.id.textview1);
		connct = findViewById(R.id.connct);
		disc = findViewById(R.id.disc);
		save = findViewById(R.id.save);
		back = findViewById(R.id.back);
		motdata = findViewById(R.id.motdata);
		motdata2 = findViewById(R.id.motdata2);
		motdata3 = findViewById(R.id.motdata3);
		diagn = findViewById(R.id.diagn);
		infos = findViewById(R.id.infos);
		textview4 = findViewById(R.id.textview4);
		textview5 = findViewById(R.id.textview5);
		textview7 = findViewById(R.id.textview7);
		textview6 = findViewById(R.id.textview6);
		textview14 = findViewById(R.id.textview14);
		v = findViewById(R.id.v);
		hz = findViewById(R.id.hz);
		rpm = findViewById(R.id.rpm);
		amps = findViewById(R.id.a);
		kw = findViewById(R.id.kw);
		textview9 = findViewById(R.id.textview9);
		textview11 = findViewById(R.id.textview11);
		textview12 = findViewById(R.id.textview12);
		textview10 = findViewById(R.id.textview10);
		textview15 = findViewById(R.id.textview15);
		textview16 = findViewById(R.id.textview16);
		textview17 = findViewById(R.id.textview17);
		linear10 = findViewById(R.id.linear10);
		linear11 = findViewById(R.id.linear11);
		linear3 = findViewById(R.id.linear3);
		drvoffline = findViewById(R.id.drvoffline);
		drvinline = findViewById(R.id.drvinline);
		loading = findViewById(R.id.loading);
		para = findViewById(R.id.para);
		fault = findViewById(R.id.fault);
		info = findViewById(R.id.info);
		mot = getSharedPreferences("m", Activity.MODE_PRIVATE);
		
		connct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Slides the loading view 500 px right over 2000 ms; the task below also fires at
				// 2000 ms, so the online panel appears as the bar finishes.
				loading.setVisibility(View.VISIBLE);
				saving.setTarget(loading);
				saving.setPropertyName("translationX");
				saving.setFloatValues(0, 500);
				saving.setDuration(2000);
				saving.start();
				// Shows the parameter window and the online label and brings the options back to
				// full opacity, reversing the offline state set by initializeLogic and disc.
				timer = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								parawindow.setVisibility(View.VISIBLE);
								drvinline.setVisibility(View.VISIBLE);
								drvoffline.setVisibility(View.GONE);
								onlineoptions.setAlpha(1);
							}
						});
					}
				};
				_timer.schedule(timer, 2000);
				// Setting the text fires the watchers, so the values that save writes become the
				// loaded text. With nothing stored, they become "".
				v.setText(mot.getString("v", ""));
				hz.setText(mot.getString("hz", ""));
				rpm.setText(mot.getString("rpm", ""));
				amps.setText(mot.getString("a", ""));
				kw.setText(mot.getString("kw", ""));
				// Connecting always lands on the motor-data section, the same view para selects.
				motdata.setVisibility(View.VISIBLE);
				motdata2.setVisibility(View.VISIBLE);
				motdata3.setVisibility(View.VISIBLE);
				diagn.setVisibility(View.GONE);
				infos.setVisibility(View.GONE);
			}
		});
		
		disc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Reverses the connect task's changes, but a connect task still pending is not
				// cancelled, so disconnecting within 2 s of connecting is overridden when it runs.
				drvoffline.setVisibility(View.VISIBLE);
				drvinline.setVisibility(View.GONE);
				parawindow.setVisibility(View.INVISIBLE);
				onlineoptions.setAlpha(0.5f);
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The 1500 ms duration here lines up the end of the bar with the success message
				// scheduled below.
				loading.setVisibility(View.VISIBLE);
				saving.setTarget(loading);
				saving.setPropertyName("translationX");
				saving.setFloatValues(0, 500);
				saving.setDuration(1500);
				saving.start();
				// Each value goes through its own editor and synchronous commit, so all five
				// writes complete before the click returns; text is stored as typed, with no
				// numeric check.
				mot.edit().putString("v", volt).commit();
				mot.edit().putString("hz", freq).commit();
				mot.edit().putString("rpm", speed).commit();
				mot.edit().putString("a", current).commit();
				mot.edit().putString("kw", power).commit();
				// Two tasks on one timer: at 1500 ms the online label shows the save message, and
				// at 3000 ms it returns to the online text.
				timer = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								drvinline.setText("Save successfull");
							}
						});
					}
				};
				_timer.schedule(timer, 1500);
				timer = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								drvinline.setText("Drive unit 1 is online");
							}
						});
					}
				};
				_timer.schedule(timer, 3000);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Ends the activity; onDestroy then cancels the timer.
				finish();
			}
		});
		
		// Each watcher copies the full current text on every change, including changes made by
		// setText during connect; the before and after hooks do nothing.
		v.addTextChangedListener(new TextWatcher () {
				@Override
				public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _count) {
					volt = _charSeq.toString();
				}
				
				@Override
				public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable _charSeq) {
					
				}
			});
		
		hz.addTextChangedListener(new TextWatcher () {
				@Override
				public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _count) {
					freq = _charSeq.toString();
				}
				
				@Override
				public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable _charSeq) {
					
				}
			});
		
		rpm.addTextChangedListener(new TextWatcher () {
				@Override
				public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _count) {
					speed = _charSeq.toString();
				}
				
				@Override
				public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable _charSeq) {
					
				}
			});
		
		amps.addTextChangedListener(new TextWatcher () {
				@Override
				public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _count) {
					current = _charSeq.toString();
				}
				
				@Override
				public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable _charSeq) {
					
				}
			});
		
		kw.addTextChangedListener(new TextWatcher () {
				@Override
				public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _count) {
					power = _charSeq.toString();
				}
				
				@Override
				public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable _charSeq) {
					
				}
			});
		
		// para, fault and info each leave exactly one section visible: the three motor-data rows,
		// diagnostics or info. The others become GONE, so they take no layout space.
		para.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				motdata.setVisibility(View.VISIBLE);
				motdata2.setVisibility(View.VISIBLE);
				motdata3.setVisibility(View.VISIBLE);
				diagn.setVisibility(View.GONE);
				infos.setVisibility(View.GONE);
			}
		});
		
		fault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				motdata.setVisibility(View.GONE);
				motdata2.setVisibility(View.GONE);
				motdata3.setVisibility(View.GONE);
				diagn.setVisibility(View.VISIBLE);
				infos.setVisibility(View.GONE);
			}
		});
		
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				motdata.setVisibility(View.GONE);
				motdata2.setVisibility(View.GONE);
				motdata3.setVisibility(View.GONE);
				diagn.setVisibility(View.GONE);
				infos.setVisibility(View.VISIBLE);
			}
		});
		
		saving.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator _param1) {
					
				}
				
				@Override
				public void onAnimationCancel(Animator _param1) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator _param1) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator _param1) {
					// Hiding on end keeps the loading view hidden once the bar finishes, whichever
					// click started it.
					loading.setVisibility(View.INVISIBLE);
				}
			});
	}
	private void initializeLogic() {
		// These defaults stay until connect loads stored values or the user types. The view starts
		// offline: parameters and loading hidden, the online label gone and the options dimmed to
		// half opacity.
		volt = "415";
		freq = "50";
		speed = "1482";
		current = "65";
		power = "37";
		parawindow.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.INVISIBLE);
		drvinline.setVisibility(View.GONE);
		onlineoptions.setAlpha(0.5f);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops pending status tasks, so none posts to the views after the activity is
		// gone.
		_timer.cancel();
	}
	@Override
	public void onBackPressed() {
		// Back closes the screen directly, the same as the back button.
		finish();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window; index 0 holds x and index 1 holds y.
		int _location[] = new int[2];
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
		// Both bounds are inclusive. For min 1 and max 6, nextInt(6) gives 0 to 5, which shifts to
		// 1 to 6. If max is below min, the bound is not positive and nextInt throws
		// IllegalArgumentException.
		return random.nextInt(_max - _min + 1) + _min;
	}
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions flagged true are kept, as doubles: with 0 and 3 checked and 2 unchecked,
		// the result is [0.0, 3.0].
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels by the display density: 16 dp at density 2.0 gives 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
