/*
 * On each broadcast, writes the current time into the time text of every placed WidgetQUALEVEX
 * instance while holding a partial wake lock. When no instances remain, it cancels the alarm
 * through WidgetQUALEVEX.cancelarAlarma.
 */
package es.qualevex.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.RemoteViews;

import es.qualevex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	
	private final static String TAG="Widget";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// The CPU stays awake from here until the release at the end, so the updates finish before
		// the device can sleep.
		wl.acquire();

		// Get all ids
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		int[] ids = gm.getAppWidgetIds(new ComponentName(context.getPackageName(), WidgetQUALEVEX.class.getName()));

		// "kk" counts hours 1 to 24, so five past midnight shows as "24:05".
		String currentTime = new SimpleDateFormat("kk:mm", Locale.getDefault()).format( new Date());            	
		
		if(ids.length>0){

			for (int widgetId : ids) {				
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
				remoteViews.setTextViewText(R.id.hora, currentTime);
	
				// A partial update replaces only the time text and leaves the rest of each widget
				// as drawn.
				gm.partiallyUpdateAppWidget(widgetId, remoteViews);
			}
		}else{
			// no active widgets left
			WidgetQUALEVEX.cancelarAlarma(context);
		}

		wl.release();
	}

}
