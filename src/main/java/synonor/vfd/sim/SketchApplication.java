/*
 * Installs a crash handler for the whole process as the application starts. Any uncaught exception
 * on any thread becomes a text report. A restart into DebugActivity is scheduled one second later,
 * carrying that report as the "error" extra, and then the current process is killed. getStackTrace
 * builds the report.
 */
package synonor.vfd.sim;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SketchApplication extends Application {
	
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	
	@Override
	public void onCreate () {
		// Keeps the previously installed default handler before it is replaced.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("error", getStackTrace(ex));
					// The alarm has to be set before killProcess, because the process ends there;
					// the one-shot intent fires once, 1000 ms later on the elapsed-realtime clock.
					PendingIntent pendingintent = PendingIntent.getActivity(getApplicationContext(), 11111, intent, PendingIntent.FLAG_ONE_SHOT);
					((AlarmManager)getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingintent);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(2);
					uncaughtExceptionHandler.uncaughtException(thread, ex);
				}
			});
		super.onCreate();
	}
	private String getStackTrace(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Prints each throwable in the cause chain in turn into one buffer.
		for (; ex != null; ex = ex.getCause()) ex.printStackTrace(pw);
		String stackTrace = sw.toString();
		pw.close();
		return stackTrace;
	}
}
