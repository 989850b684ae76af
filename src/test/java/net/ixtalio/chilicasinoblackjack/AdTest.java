/*
 * Builds the ad activity under Robolectric and follows it through its countdown. The continue
 * button starts disabled and the back key is swallowed. Only once the button is enabled, at least
 * five seconds later, does a click finish the activity.
 */
package net.ixtalio.chilicasinoblackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The full-screen ad between games. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdTest {

	@Test
	public void adShowsItsImageAndClosesOnlyAfterTheCountdown() throws Exception {
		// Taken before setup so that the elapsed-time check below covers the whole countdown.
		long start = System.currentTimeMillis();
		AffiliateAdActivity ad = Robolectric.buildActivity(AffiliateAdActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Button cont = (Button) ad.findViewById(R.id.continue_game_button);
		assertFalse(cont.isEnabled());
		assertTrue(cont.getText().toString().startsWith("Please Wait ... "));
		assertEquals(View.GONE, ad.findViewById(R.id.link_button).getVisibility());

		View root = ad.getWindow().getDecorView();
		// The Recorder is drawn into like a Canvas and keeps each bitmap drawn, so the first entry
		// is the ad image.
		Table.Recorder r = new Table.Recorder(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		root.draw(r);
		assertEquals(280, r.bitmaps.get(0).getWidth());

		assertTrue(ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(ad.isFinishing());
		// Polls for up to about ten seconds, idling the main looper after each sleep so the
		// countdown's posted work can run.
		for (int i = 0; i < 100 && !cont.isEnabled(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cont.isEnabled());
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals("Continue Game", cont.getText().toString());
		cont.performClick();
		assertTrue(ad.isFinishing());
	}
}
