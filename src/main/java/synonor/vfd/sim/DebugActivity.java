package synonor.vfd.sim;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class DebugActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// R has no layout for this screen, so the view is built here. It shows the stack trace that
		// SketchApplication's handler put in the "error" extra.
		ScrollView scroll = new ScrollView(this);
		TextView error = new TextView(this);
		error.setText(getIntent().getStringExtra("error"));
		scroll.addView(error);
		setContentView(scroll);
	}
}
