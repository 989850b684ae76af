/*
 * Checks GameView cases through the Table helper: a second insurance offer on split hands, and one
 * ad count per round however many hands win. It also checks the chip highlight's place in a later
 * game, a tap on the NO button's drawn top, the 21 label, and the dealer's total badge on a wide
 * screen.
 */
package net.ixtalio.chilicasinoblackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Offers, the ad count and what the table shows, through GameView as GameActivity creates it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewSlipsTest {

	@After
	public void tearDown() {
		Table.reset();
	}

	@Test
	public void insuranceOfferedOnASplitHandCanBeAnswered() throws Exception {
		// With the dealer peek off, insurance is offered again once the split hands are dealt. The
		// first NO answers the offer made at the deal, and answering the second must leave the
		// hand playable with a hint.
		Table.flag(R.string.key_dealer_peek, false);
		Table.deal(new int[] { 8, 8, 10, 10 }, new int[] { 5, 1 });
		Table t = Table.newGame();
		t.betAndDeal();
		t.tap(Table.NO);
		t.tap(Table.SPLIT);
		t.settle();
		assertTrue(t.view.isOfferingInsurance());
		t.tap(Table.NO);
		assertFalse(t.view.isOfferingInsurance());
		assertTrue(t.view.canDisplayHint());
	}

	@Test
	public void aRoundWithTwoWinningHandsCountsOnceTowardTheAd() throws Exception {
		Table.deal(new int[] { 8, 8, 10, 10 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		// Starting from 4, the two winning split hands must raise handsWon only to 5. At that
		// count, NEXT starts AffiliateAdActivity.
		GameActivity.handsWon = 4;
		t.betAndDeal();
		t.tap(Table.SPLIT);
		t.settle();
		t.tap(Table.STAND);
		t.settle();
		t.tap(Table.STAND);
		t.settle();
		assertEquals(5, GameActivity.handsWon);
		t.tap(Table.NEXT);
		t.settle();
		Intent ad = shadowOf(t.activity).getNextStartedActivity();
		assertEquals(AffiliateAdActivity.class.getName(), ad.getComponent().getClassName());
	}

	@Test
	public void chipHighlightStaysOnItsChipInALaterGame() throws Exception {
		// A first game is started and dropped, so the highlight checked is the one in a second
		// game.
		Table.newGame();
		Table t = Table.newGame();
		t.settle();
		t.key(KeyEvent.KEYCODE_DPAD_UP);
		t.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// DPAD_UP then DPAD_RIGHT move the highlight onto the 5 chip. It is drawn 1 left of the
		// chip's x of 79, and 7 below the rect top: 418 + 7 = 425.
		float[] at = t.frame().at(GameRes.mChipHighlightBitmap);
		// the 5 chip's rect starts at y 470 - 83 + 31 on this 470 unit high screen
		assertEquals(79 - 1, at[0], 0);
		assertEquals(470 - 83 + 31 + 7, at[1], 0);
	}

	@Test
	public void shortScreenNoButtonAnswersAtItsDrawnTop() throws Exception {
		Table.deal(new int[] { 10, 7 }, new int[] { 7, 1 });
		Table t = Table.newGame();
		t.betAndDeal();
		assertTrue(t.view.isOfferingInsurance());
		// On this short screen, 213, 210 falls on the NO button's drawn top edge, and the tap must
		// still answer the offer.
		t.tap(213, 210);
		assertFalse(t.view.isOfferingInsurance());
	}

	@Test
	public void dealerTwentyOneOverPlayerTwentyIsLabelled21() throws Exception {
		// The player stands on 20 and the dealer draws 10 + 6 + 5 = 21. The player loses, and the
		// 21 image must sit at y 93.
		Table.deal(new int[] { 10, 10 }, new int[] { 10, 6, 5 });
		Table t = Table.newGame();
		t.betAndDeal();
		t.tap(Table.STAND);
		Table.Recorder r = t.settle();
		assertTrue(r.drew(GameRes.mHand21Bitmap));
		assertEquals(40 + 53, r.at(GameRes.mHand21Bitmap)[1], 0);
		assertTrue(r.drew(GameRes.mHandLoseBitmap));
		assertFalse(r.drew(GameRes.mHandWinBitmap));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void dealerTotalBadgeStaysOnTheTableOfAWideScreen() throws Exception {
		Table.deal(new int[] { 10, 10 }, new int[] { 2, 4, 1, 5, 2, 2, 2 });
		Table t = Table.newGame();
		t.betAndDealByKeys();
		t.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		t.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Table.Recorder r = t.settle();
		// Every total badge drawn must end within x 320. Exactly two must be drawn, and one text
		// must read 18.
		int badges = 0;
		for (int i = 0; i < r.bitmaps.size(); i++) {
			if (r.bitmaps.get(i) == GameRes.mHandTotalBitmap) {
				badges++;
				assertTrue(r.positions.get(i)[0] + GameRes.mHandTotalBitmap.getWidth() <= 320);
			}
		}
		assertEquals(2, badges);
		assertTrue(r.texts.contains("18"));
	}
}
