/*
 * Shows the help screen from R.layout.help when created; it holds no state or logic.
 */
package synonor.vfd.sim;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.help);
	}
}
