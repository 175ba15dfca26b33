/*
 * App widget provider that lists shows with back, forward and home paging. Taps and system updates
 * reach onReceive or onUpdate, which pass the widget id, a time window in seconds, a direction and
 * the ids already shown to the UpdateService IntentService through startService. The service
 * queries the shows provider and builds RemoteViews with day headers and colored rows. It then
 * attaches pending broadcasts carrying the new window back to this provider, which closes the
 * loop. createUpdateIntent, buildUpdate and SetFilterAction can be overridden, so a subclass can
 * change the service, row limit and configuration screen.
 */
package hram.livetv.appwidget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import hram.livetv.AddToCalendar;
import hram.livetv.Constants;
import hram.livetv.LivetvActivity;
import hram.livetv.R;
import hram.livetv.info.ShowInfo;
import hram.livetv.provider.Contract;
import hram.livetv.provider.ShowsProviderUtils;
import hram.livetv.service.ScheduleReader;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Родительский класс для TV-виджетов
 */
public class AppWidget extends AppWidgetProvider {
    private static final int ITEMLAYOUT = R.layout.appwidget_item;
    private static final int LAYOUT = R.layout.appwidget;
    /**
     * Row budget that counts both show rows and day headers, because buildUpdate increments
     * viewsToAdd for each.
     */
    private static final int LIMIT = 5;
    /**
     * Container that buildUpdate clears and then fills with headers and rows.
     */
    private static final int REMOVE_LAYOUT = R.id.LinearLayoutWidget;
	private static final String TAG = Constants.TAG;

    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
    
    /**
     * Custom broadcast actions routed by onReceive; buildUpdate sets them on the item and paging
     * PendingIntents.
     */
    public static final String ITEM_ON_CLICK = "hram.livetv.appwidget.ITEM_ON_CLICK";
    public static final String REFRESH_HOME = "hram.livetv.appwidget.REFRESH";
    public static final String REFRESH_BACK = "hram.livetv.appwidget.REFRESH_BACK";
    public static final String REFRESH_FORWARD = "hram.livetv.appwidget.REFRESH_FORWARD";
    /**
     * Scheme of the per-widget data URI that keeps paging PendingIntents of different widgets
     * distinct, since intent matching compares data.
     */
    public static final String URI_SCHEME = "hram.livetv.appwidget.URI_SCHEME";
    
    @Override
    public void onEnabled(Context context) {
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Enable and disable go straight to the base class, which dispatches them to onEnabled and
		// onDisabled.
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			super.onReceive(context, intent);
		} else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			super.onReceive(context, intent);			
		} else {
			// Seconds since the epoch, the same unit as the window extras, used as the default
			// window bounds.
			long now = System.currentTimeMillis() / 1000;
			if (intent.getAction().equals(ITEM_ON_CLICK)) {
				// -1 marks a missing show id, and both Run methods then do nothing.
				int show_id = intent.getIntExtra("show_id", -1);
				SharedPreferences prefs = context.getSharedPreferences(Constants.SETTINGS_NAME, Context.MODE_PRIVATE);
				// The preference chooses the calendar screen over the browser; when unset it
				// defaults to false, which opens the browser.
				boolean calendarAction = prefs.getBoolean(Constants.PR_CALENDAR_ACTION, false);	
				if (calendarAction){
					RunShowInfoForm(context, show_id);
				} else {
					RunBrowser(context, show_id);
				}
			} else if (intent.getAction().equals(REFRESH_BACK)) {
				// The window bounds and shown ids come from the extras that buildUpdate's finally
				// block put on the paging intent.
				long firstTime = intent.getLongExtra("firstTime", now);
				long lastTime = intent.getLongExtra("lastTime", now);
				int widgetID = intent.getIntExtra("appWidgetId", 0);
				String addedIDs = intent.getStringExtra("addedIDs");
				startService(context, widgetID, firstTime, lastTime, REFRESH_BACK, addedIDs);
			} else if (intent.getAction().equals(REFRESH_FORWARD)) {
				long firstTime = intent.getExtras().getLong("firstTime", now);
				long lastTime = intent.getLongExtra("lastTime", now);
				int widgetID = intent.getIntExtra("appWidgetId", 0);
				String addedIDs = intent.getStringExtra("addedIDs");
				startService(context, widgetID, firstTime, lastTime, REFRESH_FORWARD, addedIDs);
			} else if (intent.getAction().equals(REFRESH_HOME)) {
				// Home resets the window to now and clears the list of shown ids.
				int widgetID = intent.getIntExtra("appWidgetId", 0);
				startService(context, widgetID, now, now, REFRESH_HOME, "");
			} else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				// Make sure the schedule has been read
				context.startService(new Intent(context, ScheduleReader.class));
				
				// 0 is treated as no single id; the base-class call below also dispatches this
				// action to onUpdate with the id array.
				int widgetId = intent.getIntExtra("appWidgetId", 0);
				if (widgetId != 0)
					startService(context, widgetId, now, now, REFRESH_HOME, "");
			} else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			} 
			
			// Lets the base class dispatch standard widget actions such as update and deleted.
			super.onReceive(context, intent);
		}
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each listed widget gets a home refresh starting from the current time.
		long now = System.currentTimeMillis() / 1000;
    	final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
			int widgetId = appWidgetIds[i]; 
			startService(context, widgetId, now, now, REFRESH_HOME, "");
        }
    }	
	
	/**
	 * Packs the arguments into extras that onHandleIntent reads back under the same keys;
	 * direction selects which query buildUpdate runs.
	 */
	public void startService(Context context, int widgetID, long firstTime, long lastTime, String direction, String addedIDs) 
	{
		Intent i = createUpdateIntent(context);
		i.putExtra("firstTime", firstTime);
		i.putExtra("lastTime", lastTime);
		i.putExtra("direction", direction);
		i.putExtra("addedIDs", addedIDs);
		i.putExtra("appWidgetId", widgetID);
		
		context.startService(i);
	}
	
	/**
	 * AppWidgetBig overrides this so the inherited receive paths start its own service.
	 */
	public Intent createUpdateIntent(Context context) {
        return new Intent(context, UpdateService.class);
	}

	/**
	 * Runs each intent in turn on the IntentService worker thread, so provider queries and icon
	 * decoding stay off the main thread.
	 */
	public static class UpdateService extends IntentService {
    	private static final String TAG = Constants.TAG;
	    /**
	     * df formats the day headers as a full date, and tf formats each row's start as a short
	     * time.
	     */
	    private DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
	    private DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
	
		public UpdateService() {
			super("appwidget.AppWidget$UpdateService");
		}
	
		@Override
		public void onHandleIntent(Intent intent) {
			long now = System.currentTimeMillis() / 1000;
			long firstTime = intent.getLongExtra("firstTime", now);
			long lastTime = intent.getLongExtra("lastTime", now);
			String direction = intent.getStringExtra("direction");
			// getExtras() needs extras to be present; startService always adds them.
			int appWidgetId = intent.getExtras().getInt("appWidgetId");
			String addedIDs = intent.getStringExtra("addedIDs");
			if (addedIDs == null)
				addedIDs = "";
			
			AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			// Paging broadcasts built from i return to this provider; buildUpdate fills its extras
			// and action.
			Intent i = new Intent(this, AppWidget.class);
			
			RemoteViews updateView = buildUpdate(this, appWidgetId, firstTime, lastTime, direction, addedIDs, LIMIT, LAYOUT, REMOVE_LAYOUT, ITEMLAYOUT, i);
			mgr.updateAppWidget(appWidgetId, updateView);
		}
		
		//передаем объект Intent, чтобы он не создавался в методе и не перенастраивался
		//метод наследуют - придается гибкость
		protected RemoteViews buildUpdate(Context context, int appWidgetId, long firstTime, long lastTime, String direction, String IDs, int limit, int layout, int removeLayout, int itemLayout, Intent i) {
        	// Picks shows for the direction, selects up to limit rows and renders them, while the
        	// finally block always wires the filter and paging buttons, even on an empty result or
        	// an exception.
        	ShowsProviderUtils providerUtils = ShowsProviderUtils.Factory.get(context);
			RemoteViews views = new RemoteViews(context.getPackageName(), layout);
			int index;
			int viewsToAdd;
			index = 0;
			viewsToAdd = 0;
			List<ShowInfo> arr = new ArrayList<ShowInfo>();
			// Milliseconds here, unlike the seconds the caller passes; the finally block converts
			// back.
			long now = System.currentTimeMillis();
			// Sentinels, so the first rendered show replaces them.
			long newFirstTime = Long.MAX_VALUE;
			long newLastTime = Long.MIN_VALUE;
			long startTime;
			int date;
			int lastDate = -1;
			Date dt;
			String addedIDs = "";
			
			try {
				List<ShowInfo> shows;
				// Home and unknown directions use the home list with the window starting now; back
				// asks for shows before firstTime, and forward for shows after lastTime with 20 as
				// the extra argument.
				if (REFRESH_HOME.equals(direction)) {
					shows = providerUtils.getShowsHome(appWidgetId);
					newFirstTime = now;
				} else if (REFRESH_BACK.equals(direction)) {
					shows = providerUtils.getShowsBefore(appWidgetId, firstTime);
				} else if (REFRESH_FORWARD.equals(direction)) {
					shows = providerUtils.getShowsAfter(appWidgetId, lastTime, 20);
				} else {
					shows = providerUtils.getShowsHome(appWidgetId);
					newFirstTime = now;
				}
				
				// The early return still runs the finally block, so buttons stay wired on the
				// fresh layout.
				if (shows == null || shows.size() == 0){
					return (views);
				}
				
				// Cleared only when there are shows, so the list is rebuilt from scratch.
				views.removeAllViews(removeLayout);
				// Each show costs 1, plus 1 for a header when its day of month changes. Example
				// with limit 5 and days 10, 10, 11: header+row gives 2, then a row gives 3, then
				// header+row gives 5 and the loop stops with three shows.
				while (viewsToAdd < limit) {
					ShowInfo it;
					try {
						// Running past the end of the list ends the selection.
						it = shows.get(index++);
					} catch (IndexOutOfBoundsException e) {
						break;
					}

					// IDs look like "_12_34_", and wrapping the id in underscores stops 3 from
					// matching inside 34. Skipped shows use no budget.
					if (IDs.lastIndexOf("_" + String.valueOf(it.getId()) + "_") != -1){
						//уже добавлена в виджет, пропускаем
						continue;
					}
					
					startTime = it.getDatetime() * 1000L;
		    		// getDate gives the day of the month, so headers split rows by that day only.
		    		date = new Date(startTime).getDate();
		    		if (lastDate != date) {
			    		lastDate = date;
			    		viewsToAdd++;
		    		}
		    		arr.add(it);
		    		viewsToAdd++;
				}
				
				// Back results are rendered in reverse of the order the query returned them.
				if (REFRESH_BACK.equals(direction)) {
					Collections.reverse(arr);
				}
				
				
				Iterator<ShowInfo> it = arr.iterator();
				ShowInfo ti;
				RemoteViews item;
				Intent intent;
				PendingIntent pi;
				Uri data; 
				InputStream stream;
				Date curDate;
				// Reset, so the render loop emits headers on its own, apart from the selection
				// loop.
				lastDate = -1;
				while(it.hasNext()){
					ti = it.next();
					startTime = ti.getDatetime() * 1000L;
					// Seconds converted to milliseconds, like the start time; it marks when the
					// show counts as ended.
					long actiontime = ti.getActiontime() * 1000L;

					dt = new Date(startTime);
					date = dt.getDate();

					if (lastDate != date ) {
						//если новый день добавляем на экран название дня
						RemoteViews dayInfo = new RemoteViews(context.getPackageName(), R.layout.day_info);
						dayInfo.setTextViewText(R.id.currentDay, df.format(dt));
						
						curDate = new Date(now);
						// The today label is added when the day of month equals the current one.
						if (curDate.getDate() == date){
							dayInfo.setTextViewText(R.id.isNowDay, getString(R.string.is_today_day));	
						}
						views.addView(removeLayout, dayInfo);
						lastDate = date;
					}
                	   	
					// newLastTime tracks the latest rendered start; newFirstTime changes only off
					// the home path, which already set it to now.
					if (startTime > newLastTime)
						newLastTime = startTime;
					if (!REFRESH_HOME.equals(direction))
						if (startTime < newFirstTime)
							newFirstTime = startTime;
			    	String title;
					title = ti.getTitle();
					// Titles over 29 characters keep 29 and gain "...", so 35 characters become
					// 32.
					if (ti.getTitle().length() > 29){
						//more then 29 add ...
						title = title.substring(0, 29) + "...";
					} 

					item = new RemoteViews(context.getPackageName(), itemLayout);
					item.setTextViewText(R.id.title, title);
					item.setTextViewText(R.id.sport, ti.getSport());
					item.setTextViewText(R.id.competition, ti.getCompetition());
					item.setTextViewText(R.id.date, tf.format(dt));
					// The icon is optional; a null stream leaves the layout's default image.
					stream = providerUtils.getIcon(ti.getIcon());
					if (stream != null) {
				        item.setImageViewBitmap(R.id.icon, BitmapFactory.decodeStream(stream));
					}
					// Between start and actiontime the time is red and the title white; after
					// actiontime both are gray; otherwise both are white, including when now
					// equals actiontime.
					if ((now >= startTime)&&(now < actiontime)) { //in progress
				    	item.setTextColor(R.id.date, Color.RED);
				    	item.setTextColor(R.id.title, Color.WHITE);
					} else if (now > actiontime){ //show ended
						item.setTextColor(R.id.title, Color.GRAY);
				    	item.setTextColor(R.id.date, Color.GRAY);
					} else { //future
						item.setTextColor(R.id.title, Color.WHITE);
				    	item.setTextColor(R.id.date, Color.WHITE);
					}
	                	
					intent = new Intent(context, AppWidget.class);
					intent.putExtra("show_id", ti.getId());
					intent.setAction(ITEM_ON_CLICK);
					// The per-show data URI keeps each row's PendingIntent distinct; with request
					// code 0 and FLAG_UPDATE_CURRENT, all rows would otherwise share one intent
					// carrying the last show id.
					data = Contract.Shows.buildShowUri(String.valueOf(ti.getId()));
					intent.setData(data);
					pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					item.setOnClickPendingIntent(R.id.appwidget_item, pi);
	                	
					// Builds "_a_b"; the trailing underscore after the loop gives "_a_b_" for the
					// next page's skip check, and it holds only this page's ids.
					addedIDs += "_" + String.valueOf(ti.getId());
					views.addView(removeLayout, item);
				}
				addedIDs += "_";
			} finally {
				// Runs on every path, including the early return for no shows.
				SetFilterAction(context, views, appWidgetId);
		    	
				Intent intent = new Intent(context, LivetvActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent.getActivity(context, 0, intent, 0);
		    	
			    // Converted back to seconds, the unit onReceive and the provider queries use.
			    newFirstTime /= 1000;
			    newLastTime /= 1000;
			    // Gives each widget its own data URI, so its paging intents stay distinct from
			    // another widget's.
			    Uri data = Uri.withAppendedPath(Uri.parse(AppWidget.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
	    		i.putExtra("firstTime", newFirstTime);
	    		i.putExtra("lastTime", newLastTime);
	    		i.putExtra("addedIDs", addedIDs);
	    		i.putExtra("appWidgetId", appWidgetId);
	    		i.setData(data);

	    		i.setAction(AppWidget.REFRESH_BACK);
	    		// A copy is made because i is changed for each action; the differing actions make
	    		// the three PendingIntents distinct.
	    		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(i), PendingIntent.FLAG_UPDATE_CURRENT);
	    		views.setOnClickPendingIntent(R.id.back, pi);

	    		i.setAction(AppWidget.REFRESH_FORWARD);
	    		pi = PendingIntent.getBroadcast(context, 0, new Intent(i), PendingIntent.FLAG_UPDATE_CURRENT);
	    		views.setOnClickPendingIntent(R.id.forvard, pi);
        	
	    		i.setAction(AppWidget.REFRESH_HOME);
	    		pi = PendingIntent.getBroadcast(context, 0, new Intent(i), PendingIntent.FLAG_UPDATE_CURRENT);
	    		views.setOnClickPendingIntent(R.id.home, pi);
			}
			
			return (views);
		}
		
		//передаем объект views, чтобы он не создавался в методе и не перенастраивался
		//метод наследуют - придается гибкость
		protected void SetFilterAction(Context context, RemoteViews views, int widgetID) {
			// Opens the configuration screen for this widget; the widget-id data URI keeps each
			// widget's filter intent separate.
			Intent intent = new Intent(context, AppWidgetConfigure.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = Contract.Shows.buildShowUri(String.valueOf(widgetID));
			intent.setData(data);
			intent.putExtra("appWidgetId", widgetID);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.filter, pi);
		}
	}
	
	private void RunShowInfoForm(Context context, int show_id) {
		if (show_id != -1){
			// Opens the calendar screen with the show URI and the "_id" extra.
			Intent intent = new Intent(context, AddToCalendar.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = Contract.Shows.buildShowUri(String.valueOf(show_id));
			intent.setData(data);
			intent.putExtra("_id", show_id);
			context.startActivity(intent);
		}
	}	
	
	private void RunBrowser(Context context, int show_id) {
		if (show_id != -1){
			// The language resource chooses between the Russian and English event page addresses;
			// NEW_TASK is needed to start an activity from a receiver context.
			String lng = context.getString(R.string.language);
			String strURL = "http://livetv.ru/eventinfo/" + show_id + "/";
			if (!lng.equals("ru"))
			    strURL = "http://livetv.ru/en/eventinfo/" + show_id + "/";

			Intent inVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			inVideo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(inVideo);
		}
	}
}
