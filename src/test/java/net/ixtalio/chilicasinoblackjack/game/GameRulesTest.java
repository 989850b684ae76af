/*
 * Tests the blackjack rule engine through a Game set up by applySettings. Before each deal, rigged
 * cards go into Game's static debug arrays. Each test deals a preset round, drives hits, splits,
 * insurance or rule changes, and asserts totals, allowed moves, winnings and StrategyAdvisor's
 * advice. The debug flags are static and outlive a test, so tearDown clears them.
 */
package net.ixtalio.chilicasinoblackjack.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Totals, splits, doubles, payouts and advice, through Game and Hand as GameView uses them. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * The bankroll passed to deal, hit, split and the advisor; 1000 covers every move these tests
	 * make.
	 */
	private final Bet cash = new Bet(1000);
	/**
	 * Two ints that getSuggestedAction fills; it is reused, so each read reflects only the most
	 * recent call.
	 */
	private final int[] cell = new int[2];

	@After
	public void tearDown() {
		Game.debug_useDebugPlayerCards = false;
		Game.debug_useDebugDealerCards = false;
	}

	/** A game on preset 0's rules (6 decks, H17, peek) with the given double and split rules. */
	private static Game game(int doubleRule, boolean no45TenSplits, int maxSplitHands) {
		Game g = new Game();
		g.applySettings(5, true, doubleRule, 2, true, false, no45TenSplits, false, true, true, maxSplitHands, true, 0, 1);
		return g;
	}

	private static Card[] cards(int... values) {
		Card[] c = new Card[values.length];
		for (int i = 0; i < values.length; i++)
			c[i] = new Card(values[i], Deck.SUIT_CLUB);
		return c;
	}

	/** Deals a fresh round with these cards; the dealer's first card is the hole card. */
	private void deal(Game g, int[] player, int[] dealer) {
		Game.debug_useDebugPlayerCards = true;
		Game.debug_playerCards = cards(player);
		Game.debug_useDebugDealerCards = true;
		Game.debug_dealerCards = cards(dealer);
		// A new round comes before each deal, so repeated calls in one test do not carry hands
		// over.
		g.newGame();
		g.deal(new Bet(10), cash);
	}

	@Test
	public void acesStillToComeKeepTheHandUnderTwentyTwo() {
		Game g = game(0, false, 2);
		// The player's A,A plus hits A,9 totals 12. No ace can count as 11 without reaching 22, so
		// the hand is hard. The dealer reaches the same 12 and must draw.
		deal(g, new int[] { 1, 1, 1, 9 }, new int[] { 1, 1, 1, 9 });
		g.hit(cash);
		g.hit(cash);
		assertEquals(12, g.getPlayerHand().getTotal());
		assertFalse(g.getPlayerHand().hasBust());
		assertFalse(g.getPlayerHand().isSoft());
		g.hitDealer();
		g.hitDealer();
		assertEquals(12, g.getDealerHand().getTotal());
		assertTrue(g.dealerNeedsMoreCards());

		// A,A then 9 is 1+1+9=11 low, with one ace raised to 11 for 21.
		deal(g, new int[] { 1, 1, 9 }, new int[] { 10, 7 });
		g.hit(cash);
		assertEquals(21, g.getPlayerHand().getTotal());
		assertEquals(11, g.getPlayerHand().getLowestTotal());
	}

	@Test
	public void noSplittingTensCoversEveryTenValuedCard() {
		Game g = game(0, true, 2);
		// The assertions treat 11 and 13 like 10 under this rule, while 8,8 stays splittable.
		deal(g, new int[] { 11, 11 }, new int[] { 10, 7 });
		assertFalse(g.canHandSplit());
		deal(g, new int[] { 13, 10 }, new int[] { 10, 7 });
		assertFalse(g.canHandSplit());
		deal(g, new int[] { 8, 8 }, new int[] { 10, 7 });
		assertTrue(g.canHandSplit());
	}

	@Test
	public void restoredSoftHandKeepsItsLowTotalAndAdvice() {
		Game g = game(0, false, 2);
		// A,7 is soft 18 against the dealer's up card 7, the second dealer card.
		deal(g, new int[] { 1, 7 }, new int[] { 10, 7 });
		int live = StrategyAdvisor.getSuggestedAction(g, g.getPlayerHand(), cell, cash);
		assertEquals(StrategyAdvisor.STAND, live);

		// Round trip through toByteArray: the soft total must rebuild as 8 low and 18 high, giving
		// the same advice.
		Game restored = new Game(g.toByteArray());
		assertEquals(8, restored.getPlayerHand().getLowestTotal());
		assertEquals(18, restored.getPlayerHand().getTotal());
		assertEquals(live, StrategyAdvisor.getSuggestedAction(restored, restored.getPlayerHand(), cell, cash));
	}

	@Test
	public void doubleRuleOneAllowsHardNineAndTenOnly() {
		Game g = game(1, false, 2);
		// Under double rule 1, 5+4=9 may double, but 6+5=11 may not, so the advisor falls back to
		// HIT.
		deal(g, new int[] { 5, 4 }, new int[] { 10, 6 });
		assertTrue(g.canHandDouble());
		assertEquals(StrategyAdvisor.DOUBLE, StrategyAdvisor.getSuggestedAction(g, g.getPlayerHand(), cell, cash));
		deal(g, new int[] { 6, 5 }, new int[] { 10, 6 });
		assertFalse(g.canHandDouble());
		assertEquals(StrategyAdvisor.HIT, StrategyAdvisor.getSuggestedAction(g, g.getPlayerHand(), cell, cash));

		g = game(2, false, 2);
		deal(g, new int[] { 6, 5 }, new int[] { 10, 6 });
		assertTrue(g.canHandDouble());
		deal(g, new int[] { 1, 7 }, new int[] { 10, 6 });
		assertFalse(g.canHandDouble());
	}

	@Test
	public void payouts() {
		Game g = game(0, false, 2);
		// A with 13 is a blackjack; on a 10 stake it pays 15, which is 3:2.
		deal(g, new int[] { 1, 13 }, new int[] { 10, 7 });
		assertEquals("15", g.getPlayerWinnings(0).toString());

		// The dealer shows an ace with a 10 in the hole, so insurance settles as INSURANCE_WINS
		// worth 10.
		deal(g, new int[] { 10, 7 }, new int[] { 10, 1 });
		g.takeInsurance();
		Bet insured = g.getPlayerWinnings(0);
		assertEquals(Game.INSURANCE_WINS, insured.flag);
		assertEquals("10", insured.toString());

		deal(g, new int[] { 10, 7 }, new int[] { 10, 7 });
		assertEquals(Game.PUSH_WINS, g.getPlayerWinnings(0).flag);

		// 18 over 17 pays even money, 10 on 10; at 320, 16 under 18 pays nothing.
		deal(g, new int[] { 10, 8 }, new int[] { 10, 7 });
		assertEquals("10", g.getPlayerWinnings(0).toString());

		deal(g, new int[] { 10, 6 }, new int[] { 10, 8 });
		assertTrue(g.getPlayerWinnings(0).isZero());

		deal(g, new int[] { 1, 13 }, new int[] { 9, 1 });
		g.takeEvenMoney();
		Bet even = g.getPlayerWinnings(0);
		assertEquals(Game.EVEN_MONEY_WINS, even.flag);
		assertEquals("10", even.toString());
	}

	@Test
	public void dealerDrawsToSoftSeventeenOnlyWhenTheRuleSaysSo() {
		Game g = game(0, false, 2);
		// The dealer holds A,6, a soft 17. The second applySettings argument decides whether the
		// dealer draws: true draws, false stands.
		deal(g, new int[] { 10, 8 }, new int[] { 1, 6 });
		assertTrue(g.dealerNeedsMoreCards());
		g.applySettings(5, false, 0, 2, true, false, false, false, true, true, 2, true, 0, 1);
		deal(g, new int[] { 10, 8 }, new int[] { 1, 6 });
		assertFalse(g.dealerNeedsMoreCards());
	}

	@Test
	public void splitsStopAtTheHandLimit() {
		// A limit of 1 allows one split. From 8,8,8,8 that makes two hands, and the new 8,8 may
		// not split again.
		Game g = game(0, false, 1);
		deal(g, new int[] { 8, 8, 8, 8 }, new int[] { 10, 7 });
		g.split(new Bet(10), cash);
		assertEquals(2, g.numHandsInPlay());
		assertFalse(g.canHandSplit());
		assertTrue(g.getPlayerHand().isSplitHand());
		assertFalse(g.getPlayerHand().hasBlackjack());
	}

	@Test
	public void adviceFallsBackWhenAMoveIsNotAffordable() {
		Game g = game(0, false, 2);
		deal(g, new int[] { 8, 8 }, new int[] { 10, 6 });
		// 8,8 against a 6 advises SPLIT when cash covers a second 10 stake. With only 5, the
		// advice drops to STAND.
		assertEquals(StrategyAdvisor.SPLIT, StrategyAdvisor.getSuggestedAction(g, g.getPlayerHand(), cell, cash));
		assertEquals(27, cell[0]);
		assertEquals(4, cell[1]);
		assertEquals(StrategyAdvisor.STAND, StrategyAdvisor.getSuggestedAction(g, g.getPlayerHand(), cell, new Bet(5)));
		assertEquals(11, cell[0]);

		// Changing the thirteenth argument from 0 to 1 makes 16 against a 10 up card advise
		// SURRENDER.
		g.applySettings(5, true, 0, 2, true, false, false, false, true, true, 2, true, 1, 1);
		deal(g, new int[] { 10, 6 }, new int[] { 7, 10 });
		assertEquals(StrategyAdvisor.SURRENDER, StrategyAdvisor.getSuggestedAction(g, g.getPlayerHand(), cell, cash));

		// single deck, dealer hits soft 17: a pair of nines stands against an ace
		g.applySettings(0, true, 0, 2, true, false, false, false, true, true, 2, true, 0, 1);
		// The first argument drops from 5 to 0 here.
		deal(g, new int[] { 9, 9 }, new int[] { 7, 1 });
		assertEquals(StrategyAdvisor.STAND, StrategyAdvisor.getSuggestedAction(g, g.getPlayerHand(), cell, cash));
	}
}
