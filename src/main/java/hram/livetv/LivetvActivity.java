/*
 * Main screen that binds to the ScheduleReader service and shows the titles of stored shows in a
 * list. onCreate starts the binding and attaches an initially empty list to the adapter. The
 * connection callback stores the service in reader, and both showServiceData and update act only
 * once reader is set. showServiceData refills the list from providerUtils and tells the adapter to
 * redraw. onDestroy unbinds only when a connection was made.
 */
package hram.livetv;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import hram.livetv.info.ShowInfo;
import hram.livetv.provider.ShowsProviderUtils;
import hram.livetv.service.ScheduleReader;

import java.util.ArrayList;

public class LivetvActivity extends Activity {
	private final static String TAG = Constants.TAG;
	private ScheduleReader reader;
	private ArrayList<String> values;
	private ShowsProviderUtils providerUtils;
	private ArrayAdapter<String> adapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		providerUtils = ShowsProviderUtils.Factory.get(this);
		// Get service
		doBindService();
		// The adapter is built on this same list, so showServiceData must clear and refill it in
		// place; assigning a new list would leave the adapter showing the old entries.
		values = new ArrayList<String>();

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, values);

		ListView list = (ListView) findViewById(R.id.list);

		list.setAdapter(adapter);

		ImageButton imageButton = (ImageButton) findViewById(R.id.toggleButton1);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				// Flips the button's selected state on each click.
				if (button.isSelected()) {
					button.setSelected(false);
				} else {
					button.setSelected(true);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// reader is set only in onServiceConnected, so when the service never connected no unbind
		// is attempted.
		if (reader != null)
			unbindService(mConnection);
	}

	void doBindService() {

		Intent tempIntent = new Intent(this, ScheduleReader.class);
		bindService(tempIntent, mConnection, BIND_AUTO_CREATE);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			reader = ((ScheduleReader.MyBinder) binder).getService();
			// you can now make any calls you want to the reader.
		}

		public void onServiceDisconnected(ComponentName className) {
			reader = null;
		}
	};

	public void showServiceData(View view) {
		if (reader != null) {
			values.clear();
			
			for (ShowInfo info : providerUtils.getAllShows()) {
				values.add(info.getTitle());
			}
			adapter.notifyDataSetChanged();
			return;
		}

	}
	
	public void showLayautDebugBD(View view) {
	}
	
	public void update(View view){
		// The service may not be bound yet
		if (reader != null)
			reader.manualUpdate();
	}
}
