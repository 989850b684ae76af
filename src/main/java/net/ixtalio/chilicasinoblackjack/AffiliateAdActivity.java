/*
 * Shows a full-screen ad image with a button layout on top, and holds the player on it for about
 * five seconds. onCreate builds the view stack and starts a background timer thread, which calls
 * updateButton once per second. updateButton records the countdown state and posts the button
 * change to the UI thread. Until the countdown ends, the continue button is disabled and the back
 * key is swallowed, so the way out is closeAd after five seconds. A link button, shown only when a
 * url extra is given, opens that url in a browser.
 */
package net.ixtalio.chilicasinoblackjack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AffiliateAdActivity extends Activity {
	
	/**
	 * Intent extra keys read in onCreate; a caller that supplies no url gets no link button.
	 */
	public static final String LINK_URL = "linkurl";
	public static final String LINK_LABEL = "linklabel";
	
	private DisplayMetrics mDisplayMetrics;
	private String mLinkUrl = null;
	private String mLinkLabel = "";
	private RelativeLayout mButtonLayout;
	private View mContinueButtonView;
	private Button mContinueGameButton;
	private FrameLayout mFrameLayout;
	private AffiliateAdView mAdView;
	
	private Button mLinkButton;
	
	/**
	 * Written by the timer thread and read on the UI thread, both by the posted runnable and by
	 * onKeyDown; it stays false until updateButton receives 5.
	 */
	private boolean buttonEnabled = false;
	private String buttonTxt = "Please Wait ... 5";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		//
		// Extract the link url... if provided
		Bundle extras = getIntent().getExtras();
		mLinkUrl = null;
		// This default label is used only when the intent carries no extras at all; with extras
		// present, the label comes from LINK_LABEL.
		mLinkLabel = "Play For Real";
		if(extras != null) {			
			mLinkUrl = extras.getString(LINK_URL);
			mLinkLabel = extras.getString(LINK_LABEL);
		}
		
		//
		// Setup the layout
		mAdView = new AffiliateAdView(this);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setFocusable(false);
		mFrameLayout.setFocusableInTouchMode(false);
        mFrameLayout.addView(mAdView);
        mContinueButtonView = getLayoutInflater().inflate(R.layout.affiliate_ad_view, null);
        mContinueButtonView.setVisibility(View.VISIBLE);
        mButtonLayout = (RelativeLayout) mContinueButtonView.findViewById(R.id.button_layout);
        // On screens with a density below 1.0 the layout's padding is dropped, so the buttons keep
        // more room.
        if(mDisplayMetrics.density < 1.0f) {
        	mButtonLayout.setPadding(0, 0, 0, 0);
        }
        // Added after the ad view, so the button layout is drawn over the image within the frame.
        mFrameLayout.addView(mContinueButtonView);
        mContinueGameButton = (Button) mContinueButtonView.findViewById(R.id.continue_game_button);
        mContinueGameButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				closeAd();
			}        	
        });
        
        mLinkButton = (Button) mContinueButtonView.findViewById(R.id.link_button);
        if(mLinkUrl == null || mLinkUrl.length() <= 0) {
        	//
        	// No link url provided, get rid of link button
        	mLinkButton.setVisibility(View.GONE);
        }
        else {
        	mLinkButton.setText(mLinkLabel);
        	mLinkButton.setOnClickListener(new Button.OnClickListener() {
        		public void onClick(View view) {
        			openBrowser();
        		}
        	});
        }
        
        setContentView(mFrameLayout);
        // The timer sets the first text, "Please Wait ... 5", at once through updateButton(0), so
        // the countdown starts once the content view is set.
        AffiliateAdTimer adTimer = new AffiliateAdTimer(this);
        adTimer.start();
	}
	
	public void openBrowser() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl));
		startActivity(i);
	}
	
	public void updateButton(int seconds) {
		// Seconds runs from 0 to 5. For example, 2 gives "Please Wait ... 3", while 5 or more
		// enables the button with "Continue Game".
		if(seconds < 5) {
			buttonEnabled = false;
			buttonTxt = "Please Wait ... " + (5 - seconds);
		}
		else {
			buttonEnabled = true;
			buttonTxt = "Continue Game";
		}
    	// This is called from the timer thread, so the widget changes are posted to the UI thread
    	// rather than made here.
    	runOnUiThread(new Runnable() {
    		public void run() {    			
        		mContinueGameButton.setEnabled(buttonEnabled);
        		mContinueGameButton.setText(buttonTxt);
        		mFrameLayout.invalidate();    			
    		}
    	});		
	}
	
    public void closeAd() {
    	finish();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the countdown runs; once the button is enabled, back finishes the
		// activity as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && !buttonEnabled) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    private class AffiliateAdView extends View {

    	/**
    	 * Stays null if decoding fails, and then onDraw only paints the black background.
    	 */
    	private Bitmap mAdBitmap = null;
    	
        public AffiliateAdView(Activity parent) {
            super(parent);
            
            try {
            	mAdBitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.ad1);
            }
            catch(Exception e) {
            	mAdBitmap = null;
            }
        }
        
		@Override
        protected void onDraw(Canvas c) {	
			c.drawARGB(255, 0, 0, 0);
			if(mAdBitmap != null) {
				int x = (c.getWidth() - mAdBitmap.getWidth()) /2;
				// Centres the image vertically in the height left after reserving 30 dp for the
				// buttons. At density 1.5 that reserve is 45 px, and the offset is clamped at 0
				// when the image is taller than the space.
				int y = (c.getHeight() - (int)(30.0f * mDisplayMetrics.density) - mAdBitmap.getHeight()) / 2;
				if(y < 0) {
					y = 0;
				}
				c.drawBitmap(mAdBitmap, x, y, null);
			}
		}                
    }      
    
	private class AffiliateAdTimer extends Thread {
		
		private AffiliateAdActivity parent = null;
		
		public AffiliateAdTimer(AffiliateAdActivity parent) {
			this.parent = parent;
		}
		
		public void run() {
			try {
				// Five updates one second apart (0 to 4), then a final update with 5 that enables
				// the button, about five seconds in all. An interrupt or other exception is only
				// logged, and the remaining updates are skipped.
				for(int i = 0; i < 5; i++) {
					parent.updateButton(i);
					Thread.sleep(1000);
				}
				parent.updateButton(5);
			}
			catch(Exception e) {
				Log.e(getClass().getName(), e.toString());
			}
		}
	}
}
