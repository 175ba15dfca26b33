/*
 * Same configuration screen as AppWidgetConfigure, except that saving starts
 * AppWidgetBig.UpdateServiceBig instead of the regular update service.
 */
package hram.livetv.appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AppWidgetConfigureBig extends AppWidgetConfigure {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Intent createUpdateIntent(Context context) {
		return new Intent(context, AppWidgetBig.UpdateServiceBig.class);
	}
	
}
