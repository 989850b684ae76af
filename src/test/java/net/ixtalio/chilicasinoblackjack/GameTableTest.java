/*
 * Drives the game table through the Table helper. Table sets rules and a fixed card order, starts
 * GameActivity, taps or keys the controls and returns a Recorder of what was drawn. Each test
 * checks cash, totals, drawn bitmaps, dialogs, sounds or vibration after a move. Cash is read as a
 * string, so half-dollar results read like 992.50 and whole ones carry no decimals.
 */
package net.ixtalio.chilicasinoblackjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import net.ixtalio.api.SimpleSoundManager;
import net.ixtalio.chilicasinoblackjack.game.GameStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The table as GameActivity creates it: bets, the deal, the player's moves and the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTableTest {

	/**
	 * Table.rule, deal and flag are called statically, outside any one Table instance, so reset is
	 * called here after every test.
	 */
	@After
	public void tearDown() {
		Table.reset();
	}

	@Test
	public void newGameDrawsTableCashAndBetLabel() throws Exception {
		Table t = Table.newGame();
		assertTrue(GameRes.resourcesLoaded);
		Table.Recorder r = t.settle();
		assertTrue(r.drew(GameRes.mBackgroundBitmap));
		assertTrue(r.drew(GameRes.mBackgroundChipSelectorUpBitmap));
		assertTrue(r.texts.contains("$1000"));
		assertTrue(r.texts.contains("BET"));
	}

	@Test
	public void chipOverCashShowsToast() throws Exception {
		// With a starting cash of 0, the two 50 chip taps leave cash at 0, and the 5 chip brings
		// up the insufficient-cash toast with cash still 0.
		Table.rule(R.string.key_starting_cash, "0");
		Table t = Table.newGame();
		t.settle();
		t.tap(Table.CHIP_50);
		t.tap(Table.CHIP_50);
		assertEquals("0", t.cash());
		t.tap(Table.CHIP_5);
		assertEquals(t.activity.getString(R.string.ui_insufficent_cash), ShadowToast.getTextOfLatestToast());
		assertEquals("0", t.cash());
	}

	@Test
	public void clearReturnsTheBet() throws Exception {
		Table t = Table.newGame();
		t.settle();
		t.tap(Table.CHIP_50);
		t.settle();
		// CLEAR must hand back the 50 chip's bet, leaving the full 1000.
		t.tap(Table.CLEAR);
		assertEquals("1000", t.cash());
	}

	@Test
	public void dealShowsCardsTotalsAndButtons() throws Exception {
		// Player 10 and 6, dealer 10 and 7. betAndDeal stakes 5, so cash goes from 1000 to 995 and
		// the total badge reads 16.
		Table.deal(new int[] { 10, 6 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		Table.Recorder r = t.betAndDeal();
		assertEquals("995", t.cash());
		assertTrue(r.drew(GameRes.mCardBackBitmap));
		assertTrue(r.drew(GameRes.mHandTotalBitmap));
		assertTrue(r.texts.contains("16"));
		assertTrue(r.drew(GameRes.mHitButtonUpBitmap));
		assertTrue(r.drew(GameRes.mStandButtonUpBitmap));
		assertTrue(r.drew(GameRes.mDoubleButtonUpBitmap));
		assertTrue(r.drew(GameRes.mSplitButtonUpBitmap));
	}

	@Test
	public void hitStandWinAndNextGameStakesTheBetAgain() throws Exception {
		// 10 + 6 and a hit 3 make 19, which beats the dealer's 17. The 5 bet returns with 5 won,
		// so 995 + 10 = 1005. NEXT stakes the same 5 again, 1005 - 5 = 1000, and mBet still reads
		// 5.
		Table.deal(new int[] { 10, 6, 3 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		t.betAndDeal();
		t.tap(Table.HIT);
		t.settle();
		assertEquals(19, t.view.getTotal());
		t.tap(Table.STAND);
		Table.Recorder r = t.settle();
		assertTrue(r.drew(GameRes.mNextGameButtonUpBitmap));
		assertTrue(r.drew(GameRes.mHandWinBitmap));
		assertEquals("1005", t.cash());
		t.tap(Table.NEXT);
		t.settle();
		assertEquals("1000", t.cash());
		assertEquals("5", t.get("mBet").toString());
	}

	@Test
	public void doubleTakesOneCardForTwiceTheBet() throws Exception {
		// 5 + 6 = 11. Doubling stakes another 5 (995 - 5 = 990) and takes exactly one card, the
		// 10, for 21 against 17. That pays 20 back, so 990 + 20 = 1010.
		Table.deal(new int[] { 5, 6, 10 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		t.betAndDeal();
		t.tap(Table.DOUBLE);
		assertEquals("990", t.cash());
		t.settle();
		assertEquals("1010", t.cash());
	}

	@Test
	public void splitPlaysTwoHands() throws Exception {
		// The 8s split into two hands, each drawing a 10 for 18 against the dealer's 17. The deal
		// leaves 995 and the split 990, and each hand pays 10 back: 990 + 20 = 1010.
		Table.deal(new int[] { 8, 8, 10, 10 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		t.betAndDeal();
		t.tap(Table.SPLIT);
		assertEquals("990", t.cash());
		t.settle();
		assertEquals(18, t.view.getTotal());
		t.tap(Table.STAND);
		t.settle();
		assertEquals(18, t.view.getTotal());
		t.tap(Table.STAND);
		t.settle();
		assertEquals("1010", t.cash());

		// the second hand busts and so does the dealer: that hand still loses its bet
		Table.deal(new int[] { 8, 8, 10, 6, 10 }, new int[] { 10, 6, 10 });
		// NEXT restakes 5 (1010 - 5 = 1005) and the split another 5 (1000). The first hand takes
		// the 10 for 18 and stands. The second takes the 6 for 14 and hits the last 10 to reach
		// 24, while the dealer reaches 26. Only the first hand pays, so 1000 + 10 = 1010.
		t.tap(Table.NEXT);
		t.settle();
		t.tap(Table.DEAL);
		t.settle();
		t.tap(Table.SPLIT);
		t.settle();
		t.tap(Table.STAND);
		t.settle();
		t.tap(Table.HIT);
		Table.Recorder r = t.settle();
		assertEquals("1010", t.cash());
		assertTrue(r.drew(GameRes.mHandBustBitmap));
		assertFalse(r.drew(GameRes.mHandPushBitmap));
	}

	@Test
	public void insurancePaysAgainstDealerBlackjack() throws Exception {
		// The 5 bet plus a 2.50 insurance bet leave 992.50. The dealer's blackjack takes the bet
		// but pays insurance at 2 to 1, returning 7.50, so 992.50 + 7.50 = 1000.
		Table.deal(new int[] { 10, 7 }, new int[] { 10, 1 });
		Table t = Table.newGame();
		t.betAndDeal();
		assertTrue(t.view.isOfferingInsurance());
		t.tap(Table.YES);
		assertEquals("992.50", t.cash());
		t.settle();
		assertEquals("1000", t.cash());
	}

	@Test
	public void evenMoneyPaysOneToOne() throws Exception {
		// Ace and king against a dealer hand holding an ace. Taking even money pays the 5 bet at 1
		// to 1: 995 + 10 = 1005.
		Table.deal(new int[] { 1, 13 }, new int[] { 9, 1 });
		Table t = Table.newGame();
		t.betAndDeal();
		assertTrue(t.view.isOfferingEvenMoney());
		t.tap(Table.YES);
		t.settle();
		assertEquals("1005", t.cash());
	}

	@Test
	public void earlySurrenderReturnsHalfTheBet() throws Exception {
		// Under surrender rule "1" the offer comes right at the deal. Giving up 16 against 17
		// returns half the 5 bet: 995 + 2.50 = 997.50.
		Table.rule(R.string.key_surrender_rule, "1");
		Table.deal(new int[] { 10, 6 }, new int[] { 7, 10 });
		Table t = Table.newGame();
		t.betAndDeal();
		assertTrue(t.view.isOfferingEarlySurrender());
		t.tap(Table.YES);
		t.settle();
		assertEquals("997.50", t.cash());
	}

	@Test
	public void lateSurrenderAndHintAreInTheMenu() throws Exception {
		// Under rule "2", surrender is menu item 0 and the hint is item 1. After surrendering
		// (997.50) the round is over and neither item is offered.
		Table.rule(R.string.key_surrender_rule, "2");
		Table.deal(new int[] { 10, 6 }, new int[] { 7, 10 });
		Table t = Table.newGame();
		t.betAndDeal();
		RoboMenu menu = new RoboMenu(t.activity);
		t.activity.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(0));
		assertNotNull(menu.findItem(1));
		shadowOf(t.activity).clickMenuItem(0);
		t.settle();
		assertEquals("997.50", t.cash());
		menu = new RoboMenu(t.activity);
		t.activity.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(0));
		assertNull(menu.findItem(1));
	}

	@Test
	public void hintStarMarksTheAdvisedButton() throws Exception {
		// With hints on, the star for 16 against 17 is compared exactly to its drawn spot, and
		// menu item 1 shows the same Hit advice in a dialog.
		Table.flag(R.string.key_hints, true);
		Table.deal(new int[] { 10, 6 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		Table.Recorder r = t.betAndDeal();
		assertArrayEquals(new float[] { 10 + 56, 375 - 8 }, r.at(GameRes.mHintStarBitmap), 0);
		shadowOf(t.activity).clickMenuItem(1);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("The recommended action is to Hit"));
	}

	@Test
	public void perfectPlayWarningAsksBeforeAWrongMove() throws Exception {
		// Perfect-play mode holds a stand on 16 behind a warning. Confirming it goes ahead with
		// the stand, leaves no hint to show, and counts one action and no recommended one.
		Table.flag(R.string.key_perfect_play, true);
		Table.deal(new int[] { 10, 6 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		t.betAndDeal();
		t.tap(Table.STAND);
		AlertDialog warning = t.activity.mPerfectPlayWarningAlert;
		assertTrue(warning.isShowing());
		assertTrue(t.view.canDisplayHint());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		t.settle();
		assertFalse(t.view.canDisplayHint());
		GameStats stats = (GameStats) t.get("mGameStats");
		assertEquals(1, stats.mActionsTaken);
		assertEquals(0, stats.mRecommendedActionsTaken);
	}

	@Test
	public void strategyTableOpensFromTheMenuAndAnyKeyClosesIt() throws Exception {
		Table.deal(new int[] { 10, 6 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		t.betAndDeal();
		// Menu item 2 draws the strategy table and its highlight. The frame after any key, here
		// DPAD_LEFT, must no longer draw the table.
		shadowOf(t.activity).clickMenuItem(2);
		Table.Recorder r = t.frame();
		assertTrue(r.drew(GameRes.mStatTableBitmap));
		assertTrue(r.drew(GameRes.mStatTableHighlight));
		t.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertFalse(t.frame().drew(GameRes.mStatTableBitmap));
	}

	/**
	 * At hdpi the table is drawn in device pixels to GameView's hdpi geometry: A,A v 9 is the
	 * grid's last row, and its label, "AA", must sit beside it with no label below.
	 */
	@Test
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void strategyTableLabelsLineUpWithTheGridAtHdpi() throws Exception {
		// Purged before and after, so this test loads its bitmaps at its own hdpi qualifiers and
		// those bitmaps do not reach later tests.
		GameRes.purgeResources();
		try {
			// A pair of aces against a dealer 9 highlights the last grid row, A,A v 9.
			Table.deal(new int[] { 1, 1 }, new int[] { 10, 9 });
			Table t = Table.newGame();
			t.betAndDealByKeys();
			shadowOf(t.activity).clickMenuItem(2);
			Table.Recorder r = t.frame();
			// The highlight is drawn at the cell less (7, 8); the cell is in column 7 of cells
			// 29 wide with a gap of 2, and the label column is one column left of column 0.
			float[] at = r.at(GameRes.mStatTableHighlight);
			// labels starts from the cell's left edge, at[0] + 7, and steps back 8 strides of 31
			// (29 + 2): seven strides to column 0 and one more to the label column.
			int top = (int) at[1] + 8, labels = (int) at[0] + 7 - 8 * 31;
			// Ink must appear in the 16 pixel rows level with the cell and none in the 16 rows
			// below it.
			assertTrue(inkInLabels(r.bitmap, labels, top, top + 16));
			assertFalse(inkInLabels(r.bitmap, labels, top + 16, top + 32));
		} finally {
			GameRes.purgeResources();
		}
	}

	/**
	 * Scans a strip 31 pixels wide from top up to, but not including, bottom. A pixel counts as
	 * ink only when its red channel is under 0x60, so only dark pixels count.
	 */
	private static boolean inkInLabels(Bitmap b, int left, int top, int bottom) {
		for (int y = top; y < bottom; y++)
			for (int x = left; x < left + 31; x++)
				if (Color.red(b.getPixel(x, y)) < 0x60) return true;
		return false;
	}

	@Test
	public void gameStatsCountTheRoundAndTheShoe() throws Exception {
		// With shuffle rule "0", one round standing on 16 against 17 must report 1 dealt, 0 won
		// and 1 lost. The shoe line must match the view's remaining-card count.
		Table.rule(R.string.key_shuffle, "0");
		Table.deal(new int[] { 10, 6 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		t.betAndDeal();
		t.tap(Table.STAND);
		t.settle();
		shadowOf(t.activity).clickMenuItem(3);
		String stats = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(stats, stats.contains("Hands Dealt: 1\nHands Won: 0\nHands Lost: 1"));
		assertTrue(stats, stats.contains("Cards in shoe: " + t.view.getRemainingCards()));
	}

	/**
	 * Reads SimpleSoundManager's private mSoundPool by reflection from the shared
	 * GameRes.mSoundProcessor, so that Robolectric's SoundPool shadow can report plays. The field
	 * stays null until loadSounds has run.
	 */
	private static SoundPool soundPool() throws ReflectiveOperationException {
		Field pool = SimpleSoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(GameRes.mSoundProcessor);
	}

	@Test
	public void chipsPlayTheirSoundAndButtonsVibrate() throws Exception {
		Table t = Table.newGame();
		t.settle();
		SoundPool sounds = soundPool();
		t.tap(Table.CHIP_5);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.chips));
		// The chip tap must also vibrate for 50 ms.
		Vibrator vibrator = (Vibrator) t.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void soundAndVibrationCanBeTurnedOff() throws Exception {
		Table.flag(R.string.key_sound, false);
		Table.flag(R.string.key_vibration, false);
		Table t = Table.newGame();
		t.settle();
		SoundPool sounds = soundPool();
		// Clears earlier plays so that the check sees only what this chip tap would play.
		shadowOf(sounds).clearPlayed();
		t.tap(Table.CHIP_5);
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.chips));
		Vibrator vibrator = (Vibrator) t.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void keysBetAndDeal() throws Exception {
		Table.deal(new int[] { 10, 6 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		// Bets and deals with keys alone. The deal must leave the player on 16 with a hint
		// available.
		t.betAndDealByKeys();
		assertEquals(16, t.view.getTotal());
		assertTrue(t.view.canDisplayHint());
	}

	@Test
	public void pausedGameResumesWhereItWas() throws Exception {
		Table.deal(new int[] { 10, 6 }, new int[] { 10, 7 });
		Table t = Table.newGame();
		t.betAndDeal();
		// Pausing must mark the game resumable in the shared preferences. A Table built for
		// GAME_RESUME then comes back with the same cash, total and hint.
		t.controller.pause();
		assertTrue(Table.prefs().getBoolean(GameActivity.CAN_RESUME_GAME, false));
		Table resumed = new Table(GameActivity.GAME_RESUME);
		assertEquals("995", resumed.cash());
		assertEquals(16, resumed.view.getTotal());
		assertTrue(resumed.view.canDisplayHint());
	}
}
