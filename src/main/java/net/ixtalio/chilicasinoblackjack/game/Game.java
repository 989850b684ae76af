/*
 * Runs one blackjack round. It deals from a Deck into a dealer Hand and a list of player hands,
 * then applies hits, doubles, splits, insurance, even money and surrender to the current hand. It
 * also decides when the dealer draws and settles each hand into a flagged Bet. The table rules are
 * static fields, so every Game shares them, and applySettings or fromByteArray changes them for
 * all. The advisor's suggested action is recomputed after each deal, hit, split or hand selection,
 * and toByteArray writes the whole state in the same order fromByteArray reads it back.
 */
package net.ixtalio.chilicasinoblackjack.game;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class Game {

	/**
	 * The action codes equal the positions of their labels in ACTIONS, so DOUBLE = 2 lines up with
	 * "Double Down".
	 */
	public static final int STAND = 0;
	public static final int HIT = 1;
	public static final int DOUBLE = 2;
	public static final int SPLIT = 3;
	
	public static final String[] ACTIONS = { "Stand", "Hit", "Double Down", "Split" };
	
	/**
	 * Negative markers set on the Bet returned by getPlayerWinnings, so a push, an insurance
	 * payout, an even-money payout or a surrender can be told apart from a plain amount.
	 */
	public static final int PUSH_WINS = -1;
	public static final int INSURANCE_WINS = -2;
	public static final int EVEN_MONEY_WINS = -3;
	public static final int SURRENDER = -4;
	
	public static boolean ruleDealerHitsSoft17 = true;
	/**
	 * 0 means double on any two cards, 1 means only on 9 or 10, and 2 means only on 9 to 11, as
	 * spelled out in applySettings.
	 */
	public static int ruleDoubleDown = 0;
	public static int ruleDealerInsurance = 2;
	public static boolean ruleDealerPeeksHoleCard = true;
	public static boolean ruleSplitCardsMustHaveSameRank = false;
	public static boolean ruleNo45TenSplits = false;
	public static boolean ruleHitSplitAces = false;
	public static boolean ruleResplitAces = true;
	public static boolean ruleDoubleOnSplit = true;
	/**
	 * 0 removes the limit in canHandSplit; otherwise at most this value plus one hands may be on
	 * the table, so 2 allows 3 hands.
	 */
	public static int ruleMaxSplitHands = 2;
	public static boolean ruleSplitAces = true;
	/**
	 * 0 means no surrender, 1 early and 2 late, following the description built in applySettings.
	 */
	public static int ruleSurrender = 0;
	/**
	 * At 1, deal calls collectAndReset before every round; any other value uses collect instead.
	 */
	public static int ruleShuffle = 1;
	public static int ruleNumDecks = 5;
	public static String ruleDescription = "";
	
	// debug settings
	public static boolean debug_SplitAnyCards = false;
	public static boolean debug_PlayerGetsBlackjack = false;
	public static boolean debug_PlayerGets2Aces = false;
	public static boolean debug_DealerGetsBlackjack = false;
	
	/**
	 * When enabled, deal uses the first two entries and later hits and splits draw the following
	 * entries by the counter, falling back to the deck once the array runs out.
	 */
	public static boolean debug_useDebugPlayerCards = false;
	public static int debug_numDealtPlayerCards = 0;
	public static Card[] debug_playerCards = {
		new Card(1, 3),
		new Card(1, 2),
		new Card(10, 2),
		new Card(10, 2)
	};
	
	/**
	 * Scripted dealer cards follow the same scheme: deal takes two entries and hitDealer continues
	 * from the counter.
	 */
	public static boolean debug_useDebugDealerCards = false;
	public static int debug_numDealtDealerCards = 0;
	public static Card[] debug_dealerCards = {
		new Card(5, 2),
		new Card(1, 2)
	};
	
	private Deck deck = null;
	private Hand mDealerHand;
	/**
	 * Hands are kept in table order, and split inserts each new hand right after the current one.
	 */
	private Vector<Hand> mPlayerHands = new Vector<Hand>();
	/**
	 * After deal, split and selectHand this is the element at mCurrentHand; fromByteArray sets it
	 * to null when the index is past the end of the list.
	 */
	private Hand mPlayerHand;
	
	private int mCurrentHand = 0;
	
	public int mStrategyAction = StrategyAdvisor.NONE;
	/**
	 * Filled in by StrategyAdvisor.getSuggestedAction; both entries start at -1 until the first
	 * suggestion.
	 */
	public int[] mStrategyActionPosition = { -1, -1 };
	
	public Game() {
		// Starts with two decks whatever ruleNumDecks holds, until setDecks or applySettings
		// replaces the deck.
		deck = new Deck(2);
		deck.shuffle();
		
		mPlayerHands = new Vector<Hand>();
	}
	
	/**
	 * Restores the saved state, including the static rules, then rebuilds the advisor table so it
	 * matches the restored rules.
	 */
	public Game(byte[] obj) {
		fromByteArray(obj);
		StrategyAdvisor.generateTable();
		Log.d(this.getClass().getName(), StrategyAdvisor.tableToString());
	}
	
	public void setDecks(int decks) {
		ruleNumDecks = decks;
		// The replacement deck is not shuffled here, unlike in applySettings and resetGame.
		deck = new Deck(decks);
	}
	
	public void resetGame() {
		deck.collectAndReset();
		deck.shuffle();
		newGame();
	}
	
	/**
	 * Only clears the hands; the deck and mCurrentHand stay as they are, and deal resets the
	 * index.
	 */
	public void newGame() {
		mPlayerHands.removeAllElements();
		mDealerHand = null;
		mPlayerHand = null;
	}
	
	public void applySettings(int decks, boolean dealerHitsSoft17, int doubleDown, int dealerInsurance, boolean dealerPeeksHoleCard,
			boolean splitCardsMustHaveSameRank, boolean no45TenSplits, boolean hitSplitAces, boolean resplitAces, 
			boolean doubleOnSplit, int maxSplitHands, boolean splitAces, int surrender, int shuffle) {
		
		// The incoming value is one less than the real deck count, so a setting of 4 gives 5
		// decks.
		ruleNumDecks = decks + 1;
		deck = new Deck(ruleNumDecks);
		deck.shuffle();
		
		ruleDealerHitsSoft17 = dealerHitsSoft17;
		ruleDoubleDown = doubleDown;
		ruleDealerInsurance = dealerInsurance;
		ruleDealerPeeksHoleCard = dealerPeeksHoleCard;
		
		ruleSplitCardsMustHaveSameRank = splitCardsMustHaveSameRank;
		ruleNo45TenSplits = no45TenSplits;
		ruleHitSplitAces = hitSplitAces;
		ruleResplitAces = resplitAces;
		ruleDoubleOnSplit = doubleOnSplit;
		ruleMaxSplitHands = maxSplitHands;
		ruleSplitAces = splitAces;
		
		ruleSurrender = surrender;
		ruleShuffle = shuffle;
		
		// The description is rebuilt from scratch, e.g. "5 decks, dealer hits soft 17, ...". A
		// ruleDoubleDown or ruleSurrender outside 0 to 2 adds nothing, and a split limit of 2
		// appends ", max 3 split hands on table".
		ruleDescription = "";
		if (ruleNumDecks == 1)
			ruleDescription += ruleNumDecks + " deck, ";
		else
			ruleDescription += ruleNumDecks + " decks, ";
			
		if (ruleDealerHitsSoft17)
			ruleDescription += "dealer hits soft 17, ";
		else
			ruleDescription += "dealer stands on soft 17, ";
		
		if (ruleDoubleDown == 0)
			ruleDescription += "double on any 2 cards, ";
		else if (ruleDoubleDown == 1)
			ruleDescription += "double on 9,10 only, ";
		else if (ruleDoubleDown == 2)
			ruleDescription += "double on 9,10,11 only, ";
		
		if (!ruleDealerPeeksHoleCard)
			ruleDescription += "dealer does not peek, ";
		else
			ruleDescription += "dealer peeks, ";
		
		if (!ruleDoubleOnSplit)
			ruleDescription += "no double on split, ";
		else
			ruleDescription += "double on split is allowed, ";
		
		if (!ruleSplitAces)
			ruleDescription += "no splitting of aces, ";
		else
			ruleDescription += "splitting aces allowed, ";
		
		if (!ruleResplitAces)
			ruleDescription += "no re-splitting of aces, ";
		else
			ruleDescription += "re-splitting aces allowed, ";
		
		if (!ruleHitSplitAces)
			ruleDescription += "no hitting on split aces, ";
		else
			ruleDescription += "hitting on split aces allowed, ";
		
		if (ruleNo45TenSplits)
			ruleDescription += "no splitting 4s 5s or tens, ";
		
		if (ruleSurrender == 0)
			ruleDescription += "no surrender";
		else if (ruleSurrender == 1)
			ruleDescription += "early surrender";
		else if (ruleSurrender == 2)
			ruleDescription += "late surrender";
		
		if (ruleMaxSplitHands > 0)
			ruleDescription += ", max " + (ruleMaxSplitHands + 1) + " split hands on table";
		
		// The advisor table is regenerated only here and in the restoring constructor, after the
		// rules are in place.
		StrategyAdvisor.generateTable();
		Log.d(this.getClass().getName(), StrategyAdvisor.tableToString());
	}
	
	/**
	 * Expects an empty hand list, which newGame gives. The new hand is appended and then read back
	 * at index 0, so any leftover hand would become the current one.
	 */
	public void deal(Bet bet, Bet totalCash) {
		if (ruleShuffle == 1)
			deck.collectAndReset();
		else
			deck.collect();
		
		// The dealer's hand carries a zero bet because only player hands are settled.
		mDealerHand = new Hand(new Bet(0), false);
		Hand hand = new Hand(bet, false);
		
		// debug
		if (debug_PlayerGetsBlackjack) {
			hand.addCard(new Card(Card.ACE, Deck.SUIT_CLUB));
			hand.addCard(new Card(Card.TEN, Deck.SUIT_CLUB));
		}
		else if (debug_PlayerGets2Aces) {
			hand.addCard(new Card(Card.ACE, Deck.SUIT_CLUB));
			hand.addCard(new Card(Card.ACE, Deck.SUIT_HEART));
		}
		else if (debug_useDebugPlayerCards) {
			hand.addCard(debug_playerCards[0]);
			hand.addCard(debug_playerCards[1]);
			debug_numDealtPlayerCards = 2;
		}
		else {
			hand.addCard(deck.dealNextCard());
			hand.addCard(deck.dealNextCard());
		}
		
		if (debug_DealerGetsBlackjack) {
			mDealerHand.addCard(new Card(Card.TEN, Deck.SUIT_HEART));
			mDealerHand.addCard(new Card(Card.ACE, Deck.SUIT_HEART));
		}
		else if (debug_useDebugDealerCards) {
			mDealerHand.addCard(debug_dealerCards[0]);
			mDealerHand.addCard(debug_dealerCards[1]);
			debug_numDealtDealerCards = 2;
		}
		else {
			mDealerHand.addCard(deck.dealNextCard());
			mDealerHand.addCard(deck.dealNextCard());
		}
		
		mCurrentHand = 0;

		mPlayerHands.add(hand);
		mPlayerHand = mPlayerHands.elementAt(mCurrentHand);
		
		// advisor suggestion
		mStrategyAction = StrategyAdvisor.getSuggestedAction(this, mPlayerHand, mStrategyActionPosition, totalCash);
		Log.d(this.getClass().getName(), StrategyAdvisor.ACTIONS[mStrategyAction] + " (" + mStrategyActionPosition[0] + "," + mStrategyActionPosition[1] + ")");
	}
	
	/**
	 * Adds one card to the current hand without checking whether that is allowed; canHandHit
	 * answers that.
	 */
	public void hit(Bet totalCash) {
		// debug
		if (debug_useDebugPlayerCards && debug_numDealtPlayerCards < debug_playerCards.length) {
			mPlayerHand.addCard(debug_playerCards[debug_numDealtPlayerCards]);
			debug_numDealtPlayerCards++;
		}
		else
			mPlayerHand.addCard(deck.dealNextCard());
		
		// advisor suggestion
		mStrategyAction = StrategyAdvisor.getSuggestedAction(this, mPlayerHand, mStrategyActionPosition, totalCash);
		Log.d(this.getClass().getName(), StrategyAdvisor.ACTIONS[mStrategyAction]);
	}
	
	/**
	 * Deals one card per call; dealerNeedsMoreCards tells whether another one is due.
	 */
	public void hitDealer() {
		// debug
		if (debug_useDebugDealerCards && debug_numDealtDealerCards < debug_dealerCards.length) {
			mDealerHand.addCard(debug_dealerCards[debug_numDealtDealerCards]);
			debug_numDealtDealerCards++;
		}
		else
			mDealerHand.addCard(deck.dealNextCard());
	}
	
	public void doubleDown() {
		// Does nothing when the current hand may not double.
		if (mPlayerHand.canDoubleDown())
			mPlayerHand.doubleDown();
	}
	
	/**
	 * The second card of the current hand moves to a new hand, and each of the two hands is then
	 * topped up to two cards, the new hand drawing first. With 8,8 at index 0, index 0 becomes 8
	 * plus a new card, index 1 becomes 8 plus a new card, and play moves to index 1.
	 */
	public void split(Bet bet, Bet totalCash) {
		Hand hand = new Hand(bet, true);
		hand.addCard(mPlayerHand.getCard(1));
		
		// debug
		if (debug_useDebugPlayerCards && debug_numDealtPlayerCards < debug_playerCards.length) {
			hand.addCard(debug_playerCards[debug_numDealtPlayerCards]);
			debug_numDealtPlayerCards++;
		}
		else
			hand.addCard(deck.dealNextCard());
		
		mPlayerHand.removeCard(1);
		
		// debug
		if (debug_useDebugPlayerCards && debug_numDealtPlayerCards < debug_playerCards.length) {
			mPlayerHand.addCard(debug_playerCards[debug_numDealtPlayerCards]);
			debug_numDealtPlayerCards++;
		}
		else
			mPlayerHand.addCard(deck.dealNextCard());
		
		mPlayerHand.setIsSplit(true);
		
		// The new hand becomes current at once, so the original hand has to be returned to through
		// selectHand.
		mCurrentHand++;

		mPlayerHands.insertElementAt(hand, mCurrentHand);
		mPlayerHand = mPlayerHands.elementAt(mCurrentHand);
		
		// advisor suggestion
		mStrategyAction = StrategyAdvisor.getSuggestedAction(this, mPlayerHand, mStrategyActionPosition, totalCash);
		Log.d(this.getClass().getName(), StrategyAdvisor.ACTIONS[mStrategyAction] + " (" + mStrategyActionPosition[0] + "," + mStrategyActionPosition[1] + ")");
	}
	
	public void takeInsurance() {
		mPlayerHand.takeInsurance();	
	}
	
	public void takeEvenMoney() {
		mPlayerHand.takeEvenMoney();
	}
	
	public void surrender() {
		mPlayerHand.surrender();
	}
	
	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for a bad index; catching it makes
	 * this return null instead.
	 */
	public Hand getPlayerHand(int h) {
		Hand hand = null;
		try {
			hand = mPlayerHands.elementAt(h);
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return hand;
	}
	
	public Hand getPlayerHand() {
		return mPlayerHand;
	}
	
	/**
	 * Unlike getPlayerHand(int), an out-of-range index throws here.
	 */
	public void selectHand(int h, Bet totalCash) {
		mCurrentHand = h;
		mPlayerHand = mPlayerHands.elementAt(mCurrentHand);
		
		// advisor suggestion
		mStrategyAction = StrategyAdvisor.getSuggestedAction(this, mPlayerHand, mStrategyActionPosition, totalCash);
		Log.d(this.getClass().getName(), StrategyAdvisor.ACTIONS[mStrategyAction] + " (" + mStrategyActionPosition[0] + "," + mStrategyActionPosition[1] + ")");
	}
	
	public Hand getDealerHand() {
		return mDealerHand;
	}
	
	public boolean dealerNeedsMoreCards() {
		boolean more = true;
		
		// The dealer stops on a blackjack on either side (the player side checks only the current
		// hand), on any total of 18 or more, on a hard 17, or on a soft 17 when
		// ruleDealerHitsSoft17 is false.
		if (mDealerHand.hasBlackjack() || mPlayerHand.hasBlackjack() ||
				(mDealerHand.getTotal() >= 17 && (mDealerHand.getTotal() > 17 || !mDealerHand.isSoft() || !ruleDealerHitsSoft17))) {
			more = false;
		}
		else {
			// ensure there's at least 1 not bust or surrendered left 
			more = false;
			// Even when the dealer's total alone would call for a card, the dealer draws only if
			// at least one player hand is neither bust nor surrendered.
			for (int i = 0; i < mPlayerHands.size(); i++) {
				if (mPlayerHands.elementAt(i).hasBust() ||
						mPlayerHands.elementAt(i).hasSurrendered())
					continue;
				else {
					more = true;
					break;
				}
			}
		}
		
		return more;
	}
	
	public boolean canHandHit() {
		return canHandHit(mCurrentHand);
	}
	
	public boolean canHandHit(int h) {
		return mPlayerHands.elementAt(h).canHit();
	}
	
	public boolean canHandSplit() {
		return canHandSplit(mCurrentHand);
	}

	public boolean canHandSplit(int h) {
		// With a limit of 2, three hands on the table block any further split whatever the cards
		// are.
		if (ruleMaxSplitHands != 0 && mPlayerHands.size() == ruleMaxSplitHands + 1)
			return false;
		return mPlayerHands.elementAt(h).canSplit();
	}
	
	public boolean canHandDouble() {
		return canHandDouble(mCurrentHand);
	}
	
	public boolean canHandDouble(int h) {
		return mPlayerHands.elementAt(h).canDoubleDown();
	}
	
	public int numHandsInPlay() {
		return mPlayerHands.size();
	}
	
	/**
	 * Returns the payout for one hand. A plain win returns the bet, a player blackjack returns
	 * half the bet plus the bet, and a loss returns zero with no flag.
	 */
	public Bet getPlayerWinnings(int hand) {
		Bet total = new Bet(0);
		
		Hand playerHand = mPlayerHands.elementAt(hand);
		
		boolean dealerBlackjack = mDealerHand.hasBlackjack();
		int dealerTotal = mDealerHand.getTotal();
		boolean playerBlackjack = playerHand.hasBlackjack();
		// In the final comparison, a hand that is not bust wins if the dealer busts or the
		// dealer's total is under 21 and under the player's, and pushes otherwise. For example, 21
		// against a non-blackjack 21 pushes, 20 against 20 pushes, and 19 against 18 wins.
		int playerTotal = playerHand.getTotal();
	
		// Surrender and even money are checked first, so those hands never reach the total
		// comparison.
		if (playerHand.hasSurrendered()) {
			total.setFlag(SURRENDER);
		}
		else if (playerHand.hasTakenEvenMoney()) {
			total.setFlag(EVEN_MONEY_WINS);
			total.set(playerHand.getBet());
		}
		else if (dealerBlackjack && !playerBlackjack) {
			// The hand takes insurance
			if (playerHand.hasTakenInsurance()) {
				// A dealer blackjack pays the insured hand twice its insurance bet, under the
				// INSURANCE_WINS flag.
				total.setFlag(INSURANCE_WINS);
				total.set(playerHand.getInsuranceBet());
				total.multiplyByTwo();
			}
			// The hand loses
		}
		// The hand wins with a blackjack
		else if (playerBlackjack && !dealerBlackjack) {
			total.set(playerHand.getBet());
			total.divideByTwo();
			total.add(playerHand.getBet());
		}
		// There is a push
		else if (playerBlackjack && dealerBlackjack) {
			// When both sides hold blackjack, an insured hand is paid twice its insurance bet
			// under the even-money flag.
			if (playerHand.hasTakenInsurance()) {
				total.setFlag(EVEN_MONEY_WINS);
				total.set(playerHand.getInsuranceBet());
				total.multiplyByTwo();
			}
			else 
				total.setFlag(PUSH_WINS);
		}
		else if (playerTotal <= 21
				&& (playerTotal >= 21 || dealerTotal > 21 || dealerTotal <= playerTotal)) {
			// The hand beats the dealer
			if ((playerTotal <= 21 && dealerTotal > 21)
					|| (playerTotal <= 21 && dealerTotal < 21 && dealerTotal < playerTotal))
				total.set(playerHand.getBet());
			// There is a push
			else
				total.setFlag(PUSH_WINS);
		}
		// Otherwise the hand loses
		
		return total;
	}
	
	public int getRemainingDeckCards() {
		return deck.getRemainingCards();
	}
	
	/**
	 * The deck, the dealer hand and each player hand are written with a length prefix. The current
	 * index, the hand count, the advisor result and the static rules follow in a fixed order. An
	 * exception is logged, and the bytes written so far are returned.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);

		byte[] object = null;
	
		try {
			
			object = deck.toByteArray();
			os.writeInt(object.length);
			os.write(object);
			
			if (mDealerHand == null) {
				// A length of -1 marks that no dealer hand exists yet, and fromByteArray turns it
				// back into null.
				os.writeInt(-1);
			}
			else {
				object = mDealerHand.toByteArray();
				
				os.writeInt(object.length);
				os.write(object);
			}
			
			os.writeInt(mCurrentHand);
			
			int nHands = mPlayerHands.size();
			
			os.writeInt(nHands);
			
			for (int i = 0; i < nHands; i++) {
				object = mPlayerHands.elementAt(i).toByteArray();
				
				os.writeInt(object.length);
				os.write(object);
			}
			
			os.writeInt(mStrategyAction);
			os.writeInt(mStrategyActionPosition[0]);
			os.writeInt(mStrategyActionPosition[1]);
			
			os.writeBoolean(ruleDealerHitsSoft17);
			os.writeInt(ruleDoubleDown);
			os.writeInt(ruleDealerInsurance);
			os.writeBoolean(ruleDealerPeeksHoleCard);
			
			os.writeBoolean(ruleSplitCardsMustHaveSameRank);
			os.writeBoolean(ruleNo45TenSplits);
			os.writeBoolean(ruleHitSplitAces);
			os.writeBoolean(ruleResplitAces);
			os.writeBoolean(ruleDoubleOnSplit);
			os.writeInt(ruleMaxSplitHands);
			os.writeBoolean(ruleSplitAces);
			
			os.writeInt(ruleSurrender);
			os.writeInt(ruleShuffle);
			os.writeInt(ruleNumDecks);
			os.writeUTF(ruleDescription);
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "toByteArray(): " + e.toString());
		}
		
		return baos.toByteArray();
	}

	/**
	 * A null array leaves everything unchanged. Fields must be read in exactly the order
	 * toByteArray writes them. If an exception occurs partway, the fields read so far keep their
	 * new values and the rest keep their old ones.
	 */
	public void fromByteArray(byte[] object) {
		byte[] buffer;
		if (object != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(object);
			DataInputStream is = new DataInputStream(bais);
			
			try { 
	
				int datalen = is.readInt();
				buffer = new byte[datalen];
				is.read(buffer);
				deck = new Deck(buffer);
				
				datalen = is.readInt();
				if (datalen >= 0) {
					buffer = new byte[datalen];
					is.read(buffer);
					mDealerHand = new Hand(buffer);
				}
				else
					mDealerHand = null;
				
				mCurrentHand = is.readInt();
				
				int nHands = is.readInt();
				
				mPlayerHands = new Vector<Hand>(); 
				
				for (int i = 0; i < nHands; i++) {
					
					datalen = is.readInt();
					buffer = new byte[datalen];
					is.read(buffer);
					mPlayerHands.addElement(new Hand(buffer));
				}
				
				// mPlayerHand is not stored, so it is rebuilt from the index. Before the first
				// deal, index 0 with zero hands leaves it null.
				if (mCurrentHand < mPlayerHands.size())
					mPlayerHand = mPlayerHands.elementAt(mCurrentHand);
				else
					mPlayerHand = null;
				
				mStrategyAction = is.readInt();
				mStrategyActionPosition = new int[2];
				mStrategyActionPosition[0] = is.readInt();
				mStrategyActionPosition[1] = is.readInt();
				
				ruleDealerHitsSoft17 = is.readBoolean();
				ruleDoubleDown = is.readInt();
				ruleDealerInsurance = is.readInt();
				ruleDealerPeeksHoleCard = is.readBoolean();
				
				ruleSplitCardsMustHaveSameRank = is.readBoolean();
				ruleNo45TenSplits = is.readBoolean();
				ruleHitSplitAces = is.readBoolean();
				ruleResplitAces = is.readBoolean();
				ruleDoubleOnSplit = is.readBoolean();
				ruleMaxSplitHands = is.readInt();
				ruleSplitAces = is.readBoolean();
				
				ruleSurrender = is.readInt();
				ruleShuffle = is.readInt();
				ruleNumDecks = is.readInt();
				ruleDescription = is.readUTF();
			}
			catch (Exception e) {
				Log.e(getClass().getName(), "fromByteArray(): " + e.toString());
			}
		}
	}
}
