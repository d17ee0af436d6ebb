package org.selrador.breathe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.lanririx.breathe.TrophyCalculator;

public class TrophyService extends Service {

	private final String TAG = "TrophyServier";

	/** The service is starting, due to a call to startService() */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	   // onStartCommand runs on the main thread, so the whole calculation runs there.
	   TrophyCalculator calculator = new TrophyCalculator(TrophyService.this);
       calculator.run();
	   calculator.sendNotifications();
		// If the process is killed, the service is not restarted until startService is called
		// again.
		return START_NOT_STICKY;       
	}

	/** A client is binding to the service with bindService() */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("obsgps", "service side bind");
		// null means clients cannot bind; the service is only started.
		return null;
	}

	/** Called when the service is being created. */
	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");

	}

	/** Called when The service is no longer used and is being destroyed */
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
}
