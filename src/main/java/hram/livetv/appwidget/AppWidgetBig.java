/*
 * Larger widget variant that reuses AppWidget's whole receive, update and render pipeline. It
 * starts its own service with an 11-row budget, sends paging broadcasts back to AppWidgetBig, and
 * opens the large configuration screen from the filter button. The layouts are the same as the
 * small widget's, so only the budget and the routing differ.
 */
package hram.livetv.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import hram.livetv.Constants;
import hram.livetv.R;
import hram.livetv.provider.Contract;

public class AppWidgetBig extends AppWidget {
    /**
     * The budget counts day headers as well as shows.
     */
    private static final int LIMIT = 11;
    private static final int LAYOUT = R.layout.appwidget;
    private static final int ITEMLAYOUT = R.layout.appwidget_item;
	private static final String TAG = Constants.TAG;
    private static final int REMOVE_LAYOUT = R.id.LinearLayoutWidget;


    @Override
	public Intent createUpdateIntent(Context context) {
        // The inherited onReceive and onUpdate call startService, which uses this method, so
        // updates reach UpdateServiceBig.
        return new Intent(context, UpdateServiceBig.class);
	}

	public static class UpdateServiceBig extends AppWidget.UpdateService {
		@Override
		public void onHandleIntent(Intent intent) {
			long now = System.currentTimeMillis() / 1000;
			long firstTime = intent.getLongExtra("firstTime", now);
			long lastTime = intent.getLongExtra("lastTime", now);
			String direction = intent.getStringExtra("direction");
			int appWidgetId = intent.getExtras().getInt("appWidgetId");
			String addedIDs = intent.getStringExtra("addedIDs");
			if (addedIDs == null)
				addedIDs = "";
			
			AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			Intent i = new Intent(this, AppWidgetBig.class);
			
			RemoteViews updateView = buildUpdate(this, appWidgetId, firstTime, lastTime, direction, addedIDs, LIMIT, LAYOUT, REMOVE_LAYOUT, ITEMLAYOUT, i);
			mgr.updateAppWidget(appWidgetId, updateView);
		}
		
		@Override
		protected void SetFilterAction(Context context, RemoteViews views, int widgetID) {
			Intent intent = new Intent(context, AppWidgetConfigureBig.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = Contract.Shows.buildShowUri(String.valueOf(widgetID));
			intent.setData(data);
			intent.putExtra("appWidgetId", widgetID);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.filter, pi);
		}
	}

}
