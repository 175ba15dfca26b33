/*
 * Activity that lets the user pick which sports a home-screen widget shows, then starts a schedule
 * load for that widget. onCreate reads the widget id, asks ShowsProviderUtils to set up filter
 * rows for it, and lists those rows as checkboxes through CheckboxCursorAdapter. Each checkbox
 * click writes its state back on a background thread. The save button starts the service chosen by
 * createUpdateIntent and returns RESULT_OK with the widget id. Subclasses change the target
 * service by overriding createUpdateIntent.
 */
package hram.livetv.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import hram.livetv.Constants;
import hram.livetv.R;
import hram.livetv.provider.Contract;
import hram.livetv.provider.ShowsProviderUtils;

public class AppWidgetConfigure extends Activity {
	
	static final String TAG = Constants.TAG;		
	private static final int LAYOUT = R.layout.appwidget;
	
	private Cursor mCursor;
	private AppWidgetManager manager;
	private ShowsProviderUtils providerUtils;
	/**
	 * Stays 0 when the launching intent carries no widget id, and onCreate then finishes at once.
	 */
	private int widgetID = 0;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Context context = AppWidgetConfigure.this;
			new AppWidgetProvider().onUpdate(context, manager, 
					new int[] {widgetID});
			//Старт асинхронной загрузки расписания
			long curTime = System.currentTimeMillis()/1000;
			// Goes through the overridable method so a subclass such as AppWidgetConfigureBig can
			// send the same extras to a different service.
			Intent updateIntent = createUpdateIntent(context);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			// Both time bounds are the current time in seconds. For example, 1700000000123 ms
			// becomes 1700000000, so the range handed to the service starts and ends at now.
			updateIntent.putExtra("firstTime", curTime);
			updateIntent.putExtra("lastTime", curTime);  
			updateIntent.putExtra("direction", AppWidget.REFRESH_HOME);
			updateIntent.putExtra("addedIDs","");
			context.startService(updateIntent);
			Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            // The result must carry the same widget id the host sent, paired with RESULT_OK, for
            // the host to keep the widget.
            setResult(RESULT_OK, resultValue);
    		finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so that backing out, or the early finish below, reports cancellation to the
		// widget host.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.appwidget_configure);
		manager = AppWidgetManager.getInstance(this);
		providerUtils = ShowsProviderUtils.Factory.get(this);

		findViewById(R.id.btSaveWidgetConfig).setOnClickListener(mOnClickListener);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}
		if (widgetID == 0) {
			finish();
		} else {
			// Runs before GetCursor, whose query reads the filter rows stored under this widget
			// id.
			providerUtils.CreateFilter(widgetID);
			
			mCursor = GetCursor();
			// Ties the cursor to the activity lifecycle, so it is deactivated and closed along
			// with the activity.
			startManagingCursor(mCursor);
				
			String[] from = new String[] {Contract.ShowsColumns.SPORT};
			int[] to = new int[] {R.id.TextViewSport};
				
			ListView listView = (ListView) findViewById(R.id.filterListView);
			listView.setAdapter(new CheckboxCursorAdapter(this, R.layout.check_list, mCursor, from, to));
		}
	}
	
	public Intent createUpdateIntent(Context context) {
		return new Intent(context, AppWidget.UpdateService.class);
	}
	
	private Cursor GetCursor() {
		// The int id is concatenated into the selection, so no selection args are passed. The null
		// projection returns every filters column, including _id and checked, which getView reads.
		String selection = Contract.Filters.WIDGET_ID + "=" + widgetID; 
		return getContentResolver().query(Contract.Filters.CONTENT_URI,
				null, 
				selection,
				null,
				null);
	}
	
    class CheckboxCursorAdapter extends SimpleCursorAdapter{
    	private Cursor cursor;
    	private Context context;
    
    	public CheckboxCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
    		super(context, layout, c, from, to);
     	
    		cursor = c;
    		this.context = context;
    	}
    
    	/**
    	 * Reuses the recycled view when one is given. It moves the shared cursor to pos and reads
    	 * sport, _id and checked as strings before parsing them. A checked value of "1" gives
    	 * true, and "0" gives false. A null or non-numeric value would throw
    	 * NumberFormatException.
    	 */
    	public View getView(int pos, View inView, ViewGroup parent) {
    		View v = inView;
    		if (v == null) {
    			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = inflater.inflate(R.layout.check_list, null);
    		}
    		cursor.moveToPosition(pos);
    		String sportName = cursor.getString(cursor.getColumnIndex(Contract.ShowsColumns.SPORT));
    		int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contract.Filters._ID)));
    		boolean isChecked = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contract.Filters.CHECKED))) > 0;
    	
    		CheckBox cBox = (CheckBox) v.findViewById(R.id.bcheck);
    	
    		// The tag holds the filter row id, so the click listener reads the id from the view
    		// instead of capturing the current cursor position.
    		cBox.setTag(id);
    		cBox.setText(sportName);
    		cBox.setChecked(isChecked);
    		// Rebound on every getView call because recycled views keep the listener from the row
    		// they showed before.
    		cBox.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				CheckBox cBox = (CheckBox) v;
    				int filterID = (Integer) cBox.getTag();
    				markFilter(filterID, cBox.isChecked());
    			}
    		});
    	
    		return v;
    	}
    }	
    
    /**
     * Each click starts its own thread, so the provider update stays off the UI thread.
     */
    private void markFilter(final int filterID, final boolean state) {
        new Thread(new Runnable() {
            public void run() {
                providerUtils.updateFilter(filterID, state);               
            }
        }).start();        
    }
}
