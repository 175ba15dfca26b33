/*
 * Shows one show's id and title, looked up through the shows provider by the integer "_id" extra
 * of the launching intent.
 */
package hram.livetv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import hram.livetv.R;
import hram.livetv.info.ShowInfo;
import hram.livetv.provider.ShowsProviderUtils;

public class DetailInfo extends Activity {
    private ShowsProviderUtils providerUtils;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_info);

        // Obtained once here, because onStart runs after onCreate and uses it to query the show.
        providerUtils = ShowsProviderUtils.Factory.get(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent inIntent = getIntent();
        TextView txt = (TextView) findViewById(R.id.textView1);
        
        // A missing extra gives id 0, which is passed unchanged to getShow.
        int id = inIntent.getIntExtra("_id", 0);
        ShowInfo show = providerUtils.getShow(id);
        txt.setText("hello " + String.valueOf(id) + ": " + show.getTitle());
    }

}
