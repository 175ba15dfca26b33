/*
 * Settings screen backed by the named shared-preferences file. On creation it starts the schedule
 * reader service, loads the preference XML and listens for changes until onDestroy. It compares a
 * stored changelog version with the current constant to pick either a first-run setup text or a
 * changelog text, shows it through onCreateDialog, and then stores the current version.
 */
package hram.livetv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import hram.livetv.Constants;
import hram.livetv.R;
import hram.livetv.service.ScheduleReader;

/**
 * Окно Настроек приложения
 */
public class Preferences extends PreferenceActivity 
						implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static String TAG = Constants.TAG;
	/**
	 * showInfo and title are filled in onCreate before showDialog, and GetDialog reads them, so
	 * they must be set before the dialog is built.
	 */
	private String showInfo = null;
	private String title = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Make sure the schedule has been read
	startService(new Intent(this, ScheduleReader.class));
    	
        // Must come before addPreferencesFromResource so the preference widgets read and write the
        // named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(Constants.SETTINGS_NAME);
        addPreferencesFromResource(R.xml.preferences);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    	try {
    		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
    		boolean changelogChanged = false;
    		// 0 means the key was never written, so this is the first launch. Example: stored 0
    		// gives the setup text; stored 1 with a constant of 3 gives the changelog; stored 3
    		// shows nothing.
    		int chVersion = prefs.getInt(Constants.PREFERENCES_CHANGELOG_KEY, 0);
    		if (0 == chVersion){ //первая загрузка
            	showInfo = getString(R.string.setup_steps);
            	title = getString(R.string.setup_title);
            	changelogChanged = true;
    		} else if (chVersion < Constants.PREFERENCES_CHANGELOG_VALUE) {
            	showInfo = getString(R.string.chl_preferences);
            	title = getString(R.string.chl_preferences_title);
            	changelogChanged = true;
            }
    		
    		// Saving the current version right after requesting the dialog means the next launch
    		// skips it until the constant is raised.
    		if (changelogChanged) {
    			showDialog(Constants.PREFERENCES_CHANGELOG_DIALOG_ID);

            	chVersion = Constants.PREFERENCES_CHANGELOG_VALUE;
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt(Constants.PREFERENCES_CHANGELOG_KEY, chVersion);
        		editor.commit();        		
    		}
    		
    	} catch (Exception e) {
            // silently ignore
    	}
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    
   @Override
    protected Dialog onCreateDialog(final int id) {
            Dialog dialog;
            switch (id) {
            // Any other id yields null.
            case Constants.PREFERENCES_CHANGELOG_DIALOG_ID:
                dialog = GetDialog();
                break;
            default:
                    dialog = null;
            }
            return dialog;
    }
   
   private Dialog GetDialog() {
       Dialog dialog = new Dialog(this);
       dialog.setContentView(R.layout.changelog_dialog);
       dialog.setTitle(title);
       TextView text = (TextView) dialog.findViewById(R.id.changelog_text);
       text.setText(showInfo);
       return dialog;
   }  

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Matches the update-period key but takes no action.
		if (key.equals(Constants.PR_UPDATE_PERIOD))
		{
		}		
	}	
}
