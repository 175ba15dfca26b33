/*
 * Runs in the background on Android and keeps a local database of sports shows filled from a JSON
 * schedule fetched over HTTP. onCreate loads the settings and the provider helper, then netUpdates
 * starts a Timer whose task calls update(false) on the timer's thread; manualUpdate calls
 * update(true) on a new thread. update first runs Clean, which deletes old rows at most once a
 * day. It then checks connectivity and the time since the last fetch, downloads the feed with
 * ReadData, and hands the text to ProcessJSON, which inserts new shows and updates known ones. The
 * LAST_CLEAN and LAST_UPDATE timestamps kept in preferences carry the schedule across runs.
 */
package hram.livetv.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import hram.livetv.Constants;
import hram.livetv.R;
import hram.livetv.info.ShowInfo;
import hram.livetv.provider.Contract;
import hram.livetv.provider.ShowsProviderUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleReader extends Service {	

	private NotificationManager nManager;
	private Timer timer = new Timer();
	private SharedPreferences preferences;
	private ShowsProviderUtils providerUtils;
	private String lng; 
		
	private static final int START_STOP_NOTIFICATION_ID = 1;
	/**
	 * The stored value counts hours, so multiplying by ONE_HOUR gives the period in the same unit
	 * as ONE_HOUR; netUpdates fires at a quarter of this period, so a value of 4 makes the task
	 * run every hour.
	 */
	private static final long UPDATE_INTERVAL = Long.parseLong( Constants.DEFAULT_AUTO_UPDATE_SHEDULE_TIMEOUT ) * Constants.ONE_HOUR ;// Interval of updates
	private static final String TAG = Constants.TAG;
	
	@Override
	public void onCreate() {
		// Notifications
		nManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );
		// Show service notification		
		showNotification();
		preferences = getSharedPreferences( Constants.SETTINGS_NAME, Context.MODE_PRIVATE );
		providerUtils = ShowsProviderUtils.Factory.get( this );
		providerUtils.getShow( 0 );		
		// Updates again and again
		netUpdates();			
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		if ( timer == null )  {
			netUpdates();
		}
		//  Of course, show service notification again if service already launched
		showNotification();
		// If the system kills the service, it restarts it and delivers the last intent again.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		nManager.cancel( START_STOP_NOTIFICATION_ID ); 
		if ( timer != null ) {
			// Cancelling the Timer drops all scheduled runs and lets its background thread end.
			timer.cancel();
		}
	}

	@Override
	public IBinder onBind( Intent intent ) {
		return mBinder;
	}
	
	/**
	 * Bound clients in the same process use this to get the service instance and call manualUpdate
	 * or IsOnline directly.
	 */
	public class MyBinder extends Binder {
		public ScheduleReader getService() {
			return ScheduleReader.this;
		}		
	}
	
	private final IBinder mBinder = new MyBinder();
	
	/**
	 * The %s is filled with the resources' language string, so each locale fetches its own feed.
	 */
	private final String livetvUrl = "http://img.livetv.ru/rss/gadget_%s.xml";
	/**
	 * The %s is the icon name taken from a show; ReadImage saves the result under that name plus
	 * ".gif".
	 */
	private final String iconUrl = "http://img.livetv.ru/img/icons/%s.gif";
	/**
	 * One client is reused for the feed and icon requests, whether they come from the timer thread
	 * or the manual thread.
	 */
	private final DefaultHttpClient client = new DefaultHttpClient();
	
	// Periodic updates
	private void netUpdates() {		
		// A zero delay makes the first update run at once; after that the task repeats at a fixed
		// rate on the Timer thread, not the main thread.
		timer.scheduleAtFixedRate( new TimerTask() {
			@Override
			public void run() {
				showNotification();
				update( false );
			}
		}, 0, UPDATE_INTERVAL / 4  );
	}
	
	// Forced update requested from outside
    public void manualUpdate() {
    	// update does network I/O, so it runs off the caller's thread; passing true skips the
    	// update-period check.
    	new Thread( new Runnable() {			
			@Override
			public void run() {
				update( true );						
	        } 
		}).start(); 
    }
    
	// Shows notification in notification bar
	private void showNotification() {		
	}	
			
	// Shows "Is updated..." notification
	private void showUpdateNotification( boolean isTextUpdated ) {		
	}
	
	// Shows cleaning notification
	private void showCleanNotification( int deletedCount ) {		
	}
	
	// Is Online?
	public boolean IsOnline() {
    	boolean isOnline = false;
    	try {
			ConnectivityManager cm = ( ConnectivityManager ) getSystemService ( Context.CONNECTIVITY_SERVICE );
			// getActiveNetworkInfo returns null when there is no network; the resulting exception
			// is caught, so the method returns false.
			isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
    	} catch ( Exception e ) {
    	}
		return isOnline;
    }
    
	// Deletes old shows
	private void Clean() {
		// Shows cleaning
		long lastClean = 0;
		try {
    		long curTime = System.currentTimeMillis();
    		lastClean = preferences.getLong( Constants.LAST_CLEAN, 0 );
    		    		    		
    		// On the very first run only the current time is recorded, so nothing is deleted until
    		// a later run.
    		if ( lastClean != 0 ) {
    			// Days since last cleaning
    			int day = ( int ) ( ( curTime - lastClean ) / Constants.ONE_DAY );
    			if ( day >= 1 ) {
    				// Shows storage time
    				long storageTime = Integer.decode( preferences.getString( Constants.PR_STORAGE_TIME, Constants.DEFAULT_STORAGE_TIME ) );
    				long oldestTime = curTime - storageTime * Constants.ONE_WEEK ;    				 
    				// Clean
    				int res = providerUtils.deleteShowsBefore( ( oldestTime )/1000 );    			
    				lastClean= curTime;
    				
    				// Shows notification
        			showCleanNotification( res );
    			}
    		} else {
    			lastClean= curTime;
    		}    		    			
    	} finally {
    		// This runs even when the steps above throw. When less than a day has passed,
    		// lastClean still holds the value just loaded, so the write leaves it unchanged.
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putLong( Constants.LAST_CLEAN, lastClean );
    		editor.commit();
    	}
	}
	
	// Updates shows
	private void update( boolean forsed ) {
				
		Clean();
		
		if ( IsOnline() ) {
			long lastUpdate = preferences.getLong( Constants.LAST_UPDATE, 0 );
    		// The period setting is in hours; for example, 6 gives six ONE_HOUR units.
    		long upPeriod = Constants.ONE_HOUR * Integer.decode( preferences.getString( Constants.PR_UPDATE_PERIOD, Constants.DEFAULT_AUTO_UPDATE_SHEDULE_TIMEOUT ) );
    		// A fetch happens when it is forced, has never happened, or the period has elapsed;
    		// with a 6-hour period and a fetch 5 hours ago, an unforced call does nothing.
    		if ( forsed || lastUpdate == 0 || ( System.currentTimeMillis() - lastUpdate ) >= upPeriod ) {
    			ByteArrayOutputStream arr = null;
    			try {	    				
    				// Kept in a field because ProcessJSON passes it to createShow for every show.
    				lng = getString( R.string.language );
    				
    				// Reading data from the net
    				arr = ReadData( String.format( livetvUrl, lng ) );    
    				
    				// Response text
    				String ss = new String( arr.toByteArray() );
    				
    				// JSON processing    				
    				ProcessJSON( ss );
    				
    				// Update current time
    				SharedPreferences.Editor editor = preferences.edit();
    				// Reached only if ReadData did not throw; JSON errors are caught inside
    				// ProcessJSON, so the timestamp is written in that case too.
    				editor.putLong( Constants.LAST_UPDATE, System.currentTimeMillis() );
    				editor.commit();
    				
    				// Shows notification
        			showUpdateNotification( forsed );    			
    			} catch ( ClientProtocolException e ) {
        		} catch ( IOException e ) {        			
        		} finally {
        			if ( arr != null ) {
        				try {
							arr.close();
						} catch ( IOException e ) { }
        			}
        		}
    		}
		}
	}
	 
	// Processes JSON
	private void ProcessJSON( String js ) {
		try {								            
            int updated = 0, saved = 0, passed = 0;
            
            // Max time for show updates
            int accuracy =  Integer.decode( preferences.getString( Constants.PR_ACCURACY, Constants.DEFAULT_ACCURACY ) );			
			// This is the cutoff in seconds. With an accuracy of 2, a known show starting within
			// the next two days is refreshed, and one starting later is left as stored.
			long time = ( System.currentTimeMillis() + accuracy * Constants.ONE_DAY ) / 1000;	 

            // The whole response must be one JSON array; otherwise the JSONException ends
            // processing with nothing stored.
            JSONArray jArray = new JSONArray( js );       
            for (int i = 0; i < jArray.length(); i++ ) 
            {            	           	
                JSONObject jObject = jArray.getJSONObject( i );
                // Items that createShow turns into null are skipped.
                ShowInfo show = providerUtils.createShow( jObject, lng );	                
	            if ( show != null ) {
	            	
	            	// Does show exists?
	            	if ( providerUtils.isContainShowBy( Contract.ShowsColumns.SHOWID + "=" + show.getId() ) ) {
	            		// Is show within the accuracy period?
	            		if ( show.getDatetime() <= time ) {
	            			// Updates
	            			providerUtils.updateShow( show );
	            			updated++;
	            		} else passed++;	            		
	            		
	            	} else {
	            		// Reading icon
	            		ReadImage( show.getIcon() );
	            		// Stores
	            		providerUtils.insertShow( show );
	            		saved++;	        		
	            	}
	            }
            }            
	            
	    } catch ( JSONException e) {
        } 
	}
	
	/**
	 * Makes the same insert-or-update choice as ProcessJSON, but new shows are collected and
	 * inserted with a single applyBatch after the loop, while updates to known shows still happen
	 * one at a time inside it.
	 */
	private void ProcessJSONInBatch( String js ) {
		try {								            
            int updated = 0, saved = 0, passed = 0;
            
            // Max time for show updates
            int accuracy =  Integer.decode( preferences.getString( Constants.PR_ACCURACY, Constants.DEFAULT_ACCURACY ) );			
			long time = ( System.currentTimeMillis() + accuracy * Constants.ONE_DAY ) / 1000;	 

            JSONArray jArray = new JSONArray( js );
            
            // Batch of inserts
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            
            for (int i = 0; i < jArray.length(); i++ ) 
            {            	           	
                JSONObject jObject = jArray.getJSONObject( i );
                ShowInfo show = providerUtils.createShow( jObject, lng );	                
	            if ( show != null ) {
	            	
	            	// Does show exists?
	            	if ( providerUtils.isContainShowBy( Contract.ShowsColumns.SHOWID + "=" + show.getId() ) ) {
	            		// Is show within the accuracy period?
	            		if ( show.getDatetime() <= time ) {
	            			// Updates
	            			providerUtils.updateShow( show );
	            			updated++;
	            		} else passed++;	            		
	            		
	            	} else {
	            		// Reading icon
	            		ReadImage( show.getIcon() );
	            		// Stores
	            		
	            		ContentProviderOperation op = 
	            		ContentProviderOperation.newInsert( Contract.Shows.CONTENT_URI )
	            		.withValue("showid", show.getId())
	            		.withValue("sport_id", show.getSport_id())
	            		.withValue("sport", show.getSport())
	            		.withValue("datetime", show.getDatetime())
	            		.withValue("actiontime", show.getActiontime())
	            		.withValue("competition", show.getCompetition())
	            		.withValue("title", show.getTitle())
	            		.withValue("icon", show.getIcon())
	            		.withValue("livetextUserId", show.getLivetextUserId())
	            		.withValue("lng", show.getLng())
	            		.build();
	            		
	            		// Nothing is written yet; each insert waits in the list until the batch is
	            		// applied below.
	            		batch.add( op );
	            		
	            		saved++;	        		
	            	}
	            }
            }            
            
            // Executes batch
            try {
            	// The operations run in list order against the provider's authority; a failing
            	// operation raises OperationApplicationException, which is only printed.
            	getContentResolver().applyBatch( Contract.CONTENT_AUTHORITY, batch );
            } catch ( RemoteException e ) {            	
            	e.printStackTrace();
            } catch ( OperationApplicationException e ) {            	
            	e.printStackTrace();
            }
	            
	    } catch ( JSONException e) {
        } 
	}
		
	// Is file with image exists?
	private Boolean IsFileFound( String fileName ) {
		FileInputStream in = null;
		Boolean isFound = false;
		
		// Opening the file in the app's private storage is used as the existence test.
		try {
			in = openFileInput( fileName );
			isFound = true;
		} catch ( FileNotFoundException e1 ) {			
		} finally {
			// The stream exists only when opening succeeded, so it is closed only in that case.
			if ( isFound ) {
				try {
					in.close();
				} catch (IOException e) { }
			}
		}
		return isFound;
	}
	
	// Download of image
	private void ReadImage( String fileName ) {
    	// If file isnt found...
    	if ( !IsFileFound( fileName + ".gif" ) ) {
	    	String url = String.format( iconUrl, fileName );
	    	ByteArrayOutputStream arr = null;
	    	try {
				// Reading from net
				arr = ReadData( url );
	
				// If ReadData throws, no file is created, so a later run tries the download again.
				FileOutputStream fos = openFileOutput( fileName + ".gif", Context.MODE_PRIVATE );
				fos.write(arr.toByteArray());
				fos.close();
			} catch ( ClientProtocolException e ) { 
	    	} catch ( IOException e ) {  
	    	} finally {
	    		if (arr != null) {
					try {
						arr.close();
					} catch (IOException e) { }
	    		}
	    	}
    	}
	}
	
	// Reads url content
	private ByteArrayOutputStream ReadData( String urlStr ) throws ClientProtocolException, IOException {
		HttpGet request = new HttpGet( urlStr );
		HttpResponse response = client.execute( request );
	    
	    // Statuses...
	    StatusLine statusLine = response.getStatusLine();
	    int statusCode = statusLine.getStatusCode();

	    // Every status other than 200 becomes an IOException, so callers handle it like a network
	    // failure.
	    if( statusCode != 200 ) {
	    	throw new IOException( "Invalid response from server: " + statusLine.toString() );
	    } 
	    
	    HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();

        ByteArrayOutputStream content = new ByteArrayOutputStream();

        // Reading...
        int readBytes;
        byte[] sBuffer = new byte[ 512 ];
        // Copies the body in 512-byte chunks until read returns -1 at end of stream.
        while ( ( readBytes = inputStream.read( sBuffer ) ) != -1 ) {
        	content.write( sBuffer, 0, readBytes );
        }	    
	    
	    return content;
	}
}
