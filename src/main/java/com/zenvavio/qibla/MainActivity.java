/*
 * Shows the main screen: onCreate inflates R.layout.main, puts a new QiblaFragment into its
 * qibla_frame_layout and then sets up ads. onStart and onStop report the activity's visibility to
 * EasyTracker. setupAd initialises AppBrain on every device but adds a banner ad only when the
 * screen's size class is not small.
 */
package com.zenvavio.qibla;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.appbrain.AppBrain;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class MainActivity extends SherlockFragmentActivity {

	QiblaFragment qiblaFragment;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        qiblaFragment = new QiblaFragment();
        
    	fragmentManager = getSupportFragmentManager();
    	fragmentTransaction = fragmentManager.beginTransaction();
    	
    	// replace removes any fragment already in that frame, so a fragment restored by the
    	// fragment manager after recreation is not left underneath the new one.
    	fragmentTransaction.replace(R.id.qibla_frame_layout, qiblaFragment);
    	
    	// commit only schedules the transaction, so the fragment is not yet attached when setupAd
    	// runs.
    	fragmentTransaction.commit();
    	
    	setupAd();
    }
    
    @Override
    protected void onStart() {
      super.onStart();
      // activityStart here and activityStop in onStop are meant to be called as a pair.
      EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
    
    private void setupAd() {
    	AppBrain.init(this);
    	
    	boolean smallScreen;
        // The mask keeps only the size bits of screenLayout. Only SCREENLAYOUT_SIZE_SMALL counts
        // as small, so normal, large, xlarge and undefined sizes all get the ad.
        smallScreen = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
        Log.d("qibla", "SMALL SCREEN "+smallScreen);
        
        // Ads are shown only on screens that are not small
    	if (!smallScreen) {
	    	// Add ads
	    	FrameLayout frame = (FrameLayout) findViewById(R.id.adFrame);
	        
	        AdView adView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000");
	        // Add the adView to it
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	        // R.layout.main must contain a FrameLayout with id adFrame; otherwise frame is null
	        // and addView fails. Full width suits the SMART_BANNER size, and its height follows
	        // the ad.
	        frame.addView(adView, params);
	        		
	        AdRequest request = new AdRequest();
	        // The emulator and each listed device get test ads instead of live ones.
	        request.addTestDevice(AdRequest.TEST_EMULATOR);
	        request.addTestDevice("19F86461B3C642883EBE578A6EC05ABE");
	        request.addTestDevice("D656DD16E3618C2CAD54145D77A608B7");
	        request.addTestDevice("AFE288FC9005AC8BD9013F53F47EB281");
	        request.addTestDevice("B6A60DC5893D8F4A2C2342D2C600DB8D");
	        request.addTestDevice("97A4C83B5086E5039D82AC9AA471B02F");
	        request.addTestDevice("99156DBC07D9B193F2A1C198D43B92BB");
	        
    	    request.addKeyword("muslim");
	        // The request is loaded only after the view has been attached to the frame.
	        adView.loadAd(request);
    	}
    }
}
