package net.ixtalio.chilicasinoblackjack.game;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Stack;

/**
 * Each card is stored as its rank plus a suit bit, e.g. the queen of spades is 12 + 128 = 140.
 * Ranks stay below 32, so the two parts never overlap. Cards move from the shoe (mDeck) to the
 * table (mDeckDrawn) to the discard (mDeckUsed) and back, so the total stays numDecks × 52.
 */
public class Deck {
	public static final int ACE = 1;
	public static final int JACK = 11;
	public static final int QUEEN = 12;
	public static final int KING = 13;

	public static final int SUIT_CLUB = 32;
	public static final int SUIT_DIAMOND = 64;
	public static final int SUIT_SPADE = 128;
	public static final int SUIT_HEART = 256;

	public static final int CLUB = 0;
	public static final int DIAMOND = 1;
	public static final int SPADE = 2;
	public static final int HEART = 3;

	private Random rand = new Random();
	private int numDecks = 1;
	private Stack<Integer> mTempDeck;
	private Stack<Integer> mDeck;
	private Stack<Integer> mDeckUsed;
	private Stack<Integer> mDeckDrawn;

	public Deck(int anumDecks) {
		numDecks = anumDecks;
		mTempDeck = new Stack<Integer>();
		mDeck = new Stack<Integer>();
		mDeckDrawn = new Stack<Integer>();
		mDeckUsed = new Stack<Integer>();
		for (int d = 0; d < anumDecks; d++) {
			for (int i = 0; i < 13; i++) {
				mDeck.push(new Integer(i + 1 + SUIT_CLUB));
				mDeck.push(new Integer(i + 1 + SUIT_DIAMOND));
				mDeck.push(new Integer(i + 1 + SUIT_SPADE));
				mDeck.push(new Integer(i + 1 + SUIT_HEART));
			}
		}
	}
	
	public Deck(byte[] data)
	{
		fromByteArray(data);
	}

	/**
	 * Draws cards at random into mTempDeck, then pops them back. The reversal keeps the order
	 * random.
	 */
	public void shuffle() {
		mTempDeck.removeAllElements();
		int r = 0;
		while (!mDeck.isEmpty()) {
			r = rnd(mDeck.size());
			mTempDeck.addElement(mDeck.elementAt(r));
			mDeck.removeElementAt(r);
		}
		while (!mTempDeck.isEmpty()) {
			mDeck.push(mTempDeck.pop());
		}
	}

	private int rnd(int v) {
		// The remainder lies in -(v-1)..v-1, so abs gives 0..v-1. v must be positive.
		return Math.abs(rand.nextInt() % v);
	}

	/**
	 * Deals next card AFTER verifying whether the deck needs to be shuffled.
	 * 
	 * @return the dealt card
	 */
	public Card dealNextCard() {
		// Only the discard refills the shoe, and cards on the table stay out. If both are empty,
		// getNextCard throws EmptyStackException.
		if (mDeck.isEmpty()) {
			mDeck.addAll(mDeckUsed);
			mDeckUsed.removeAllElements();
			shuffle();
		}
		return getNextCard();
	}

	/**
	 * Returns any cards in play to the discard pile.
	 */
	public void collect() {
		mDeckUsed.addAll(mDeckDrawn);
		mDeckDrawn.removeAllElements();
		// The count is logged after clearing, so the on-table count is always 0.
		Log.d(this.getClass().getName(), "Deck Status: " + mDeckUsed.size() + " cards used, " + mDeckDrawn.size() + " cards on table, " + mDeck.size() + " cards in shoe.");
	}

	/**
	 * Returns discard and in play cards to the shoe and shuffles them .
	 */
	public void collectAndReset() {
		mDeck.addAll(mDeckDrawn);
		mDeck.addAll(mDeckUsed);
		mDeckUsed.removeAllElements();
		mDeckDrawn.removeAllElements();
		shuffle();
		Log.d(this.getClass().getName(), "Deck Status: " + mDeckUsed.size() + " cards used, " + mDeckDrawn.size() + " cards on table, " + mDeck.size() + " cards in shoe.");
	}

	/**
	 * Get next card in deck. Note that if there are no cards left in the deck
	 * of the collection of cards then it will throw a EmptyStackException. No
	 * errors will be caught in this function. This acts as an internal utility.
	 * It is intended that you either use dealNextCard, or you should already
	 * make sure the deck is not empty.
	 * 
	 * @return Card
	 */
	public Card getNextCard() {
		Integer card = mDeck.pop();
		int c = card.intValue();
		mDeckDrawn.push(new Integer(c));
		// Example: 140 has no diamond bit but has the spade bit, so it decodes to rank 12 of
		// spades. A card with none of the diamond, spade or heart bits is a club.
		int suit = SUIT_CLUB;
		if ((c & SUIT_DIAMOND) > 0) {
			suit = SUIT_DIAMOND;
		} else if ((c & SUIT_SPADE) > 0) {
			suit = SUIT_SPADE;
		} else if ((c & SUIT_HEART) > 0) {
			suit = SUIT_HEART;
		}
		return new Card(c - suit, suit);
	}

	public int getRemainingCards() {
		return mDeck.size();
	}
	
	/**
	 * Layout: numDecks, then for the shoe, discard and table a count followed by the cards from
	 * bottom to top. A full single deck takes 224 bytes.
	 */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		try {
			os.writeInt(numDecks);
			int ncards = mDeck.size();
			os.writeInt(ncards);
			int i;
			for (i = 0; i < ncards; i++) {
				os.writeInt(mDeck.elementAt(i).intValue());
			}
			ncards = mDeckUsed.size();
			os.writeInt(ncards);
			for (i = 0; i < ncards; i++) {
				os.writeInt(mDeckUsed.elementAt(i).intValue());
			}
			ncards = mDeckDrawn.size();
			os.writeInt(ncards);
			for (i = 0; i < ncards; i++) {
				os.writeInt(mDeckDrawn.elementAt(i).intValue());
			}
		} catch (Exception e) {
		}
		return baos.toByteArray();
	}

	public void fromByteArray(byte[] data)
	{
		// Piles are pushed in the written order, so each top card ends up on top again. Null data
		// leaves the piles unset. On truncated data, the partial piles read so far are kept.
		if (data != null) {
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
			try {
				numDecks = is.readInt();
				mDeck = new Stack<Integer>();
				mDeckUsed = new Stack<Integer>();
				mDeckDrawn = new Stack<Integer>();
				mTempDeck = new Stack<Integer>();
				int i;
				int ncards = is.readInt();
				for (i = 0;i < ncards;i++){ 
					mDeck.push(new Integer(is.readInt()));
				}
				ncards = is.readInt();
				for (i = 0;i < ncards;i++){
					mDeckUsed.push(new Integer(is.readInt()));
				}
				ncards = is.readInt();
				for (i = 0;i < ncards;i++){
					mDeckDrawn.push(new Integer(is.readInt()));
				}
			} catch (Exception e) {
			}
		}
	}

}
