/*
 * Tests Bet's dollars-and-hundredths arithmetic, the GameStats report and its Bundle round trip,
 * and Deck's dealing, discard and refill. Each test builds its object directly and checks toString
 * or counters.
 */
package net.ixtalio.chilicasinoblackjack.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The money arithmetic, the stats the Game Stats dialog shows, and the shoe. */
@RunWith(RobolectricTestRunner.class)
public class MoneyStatsAndShoeTest {

	@Test
	public void betArithmeticCarriesAndBorrowsHundredths() {
		Bet b = new Bet(5, 25);
		// 5.25 halved is 2.625, and the result keeps 2.62.
		b.divideByTwo();
		assertEquals("2.62", b.toString());
		b = new Bet(5, 20);
		// 5.20 minus 0.50 borrows a dollar to give 4.70; doubling 2.60 at 399 carries to 5.20.
		b.subtract(0, 50);
		assertEquals("4.70", b.toString());
		b = new Bet(2, 60);
		b.multiplyByTwo();
		assertEquals("5.20", b.toString());
		assertEquals("3.05", new Bet(3, 5).toString());
		b = new Bet(3);
		// Subtracting past zero clamps at zero, while difference gives the gap, 2.
		b.subtract(new Bet(5));
		assertTrue(b.isZero());
		assertEquals("2", Bet.difference(new Bet(3), new Bet(5)).toString());
	}

	@Test
	public void statsReportPerfectPlayAndOverallAndSurviveARestore() {
		GameStats stats = new GameStats();
		stats.setCurrencyString("$");
		// Three actions with two correct give 66.67%; losing 30 and winning 50 nets 20 up.
		for (int i = 0; i < 3; i++) stats.takeAction(i < 2);
		stats.addLost(new Bet(30));
		stats.addWinnings(new Bet(50));
		stats.handWon();
		assertTrue(stats.toString(), stats.toString().contains("Overall: $20 up\n"));
		assertTrue(stats.toString(), stats.toString().endsWith("Perfect Play: 66.67%\n"));

		Bundle saved = stats.saveState(new Bundle());
		GameStats restored = new GameStats();
		restored.restoreState(saved);
		assertEquals(stats.toString(), restored.toString());

		// The reset keeps global counts but clears this game's, and with no actions Perfect Play
		// reads 100%.
		restored.resetGameStats();
		assertEquals(1, restored.mGlobalHandsWon);
		assertEquals(0, restored.mHandsWon);
		assertTrue(restored.toString().endsWith("Perfect Play: 100%\n"));
	}

	@Test
	public void shoeRefillsFromTheDiscardOnlyAndKeepsEveryCard() {
		Deck deck = new Deck(1);
		deck.shuffle();
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 52; i++) seen.add(deck.dealNextCard().toString());
		assertEquals(52, seen.size());
		deck.collect();
		assertEquals(0, deck.getRemainingCards());
		// With the shoe empty, dealing refills it from the 52 discards, leaving 51.
		deck.dealNextCard();
		assertEquals(51, deck.getRemainingCards());
		deck.collectAndReset();
		assertEquals(52, deck.getRemainingCards());
		assertEquals(52, new Deck(deck.toByteArray()).getRemainingCards());
	}
}
