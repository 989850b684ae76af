package net.ixtalio.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the app's "splash" drawable full screen, then calls screenCleared when the screen is
 * touched or after SPLASH_TIME ms, whichever comes first; both may fire. The drawable is looked up
 * by name because this package has no R of its own.
 */
public abstract class SplashScreenActivity extends Activity {

	public static final long SPLASH_TIME = 2000;

	private final Handler mHandler = new Handler();

	private final Runnable mTimeout = new Runnable() {
		public void run() {
			screenCleared();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.FIT_CENTER);
		splash.setImageResource(getResources().getIdentifier("splash", "drawable", getPackageName()));
		setContentView(splash);

		mHandler.postDelayed(mTimeout, SPLASH_TIME);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			screenCleared();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mTimeout);
		super.onDestroy();
	}

	/**
	 * Called when the splash is done: on a touch and when the time runs out.
	 */
	public abstract void screenCleared();
}
