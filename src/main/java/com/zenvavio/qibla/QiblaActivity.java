package com.zenvavio.qibla;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class QiblaActivity extends SherlockFragmentActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qibla_activity);
        // Actionbar Home Button
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {	    
	        // Up simply finishes, returning to whatever started this activity.
	        case android.R.id.home:
	            // Actionbar Home button
	            this.finish();
	            return true;
	        default:
	            // Returning false leaves other items to other handlers.
	            return false;
	    }
	}    
}
