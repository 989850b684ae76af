package net.ixtalio.chilicasinoblackjack.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Models a hand of cards. Allows manipulation of individual cards, provides
 * information regarding hand status (total, soft hand, has blackjack), and
 * player actions (split, insurance)
 *
 */
public class Hand {

	/**
	 * mTotal through mCanSurrender are derived from the cards and the Game rules by
	 * calculateStats, which every card or split change calls.
	 */
	private Vector<Card> mCards;
	private int mTotal;
	private int mLowTotal;
	private int mNumAces;
	private boolean mTotalIsSoft;
	private boolean mHasBlackjack;
	private boolean mIsSplitHand;
	private boolean mCanDoubleDown;
	private boolean mCanSplit;
	private boolean mCanHit;
	private Bet mBet;
	private Bet mInsuranceBet;
	private boolean mHasDoubledDown;
	private boolean mCanSurrender;
	private boolean mHasSurrendered;
	private boolean mHasTakenEvenMoney;
	
	/**
	 * Constructor
	 * 
	 * @param bet special case here for split... you calculate the new bet
	 * and set this value in the constructor
	 */
	public Hand (Bet bet, boolean isSplitHand)
	{
		mTotal = 0;
		mLowTotal = 0;
		mNumAces = 0;
		mTotalIsSoft = false;
		mHasBlackjack = false;
		mIsSplitHand = false;
		mCanDoubleDown = false;
		mCanSplit = false;
		mCanHit = false;
		mHasDoubledDown = false;
		mCanSurrender = false;
		mCards = new Vector<Card>();
		
		// The split flag is set before any card is added, so the first calculateStats already
		// treats the hand as split: no blackjack and no surrender.
		mIsSplitHand = isSplitHand;
		mHasSurrendered = false;
		mHasDoubledDown = false;
		mHasTakenEvenMoney = false;
		
		mBet = new Bet(bet);
		mInsuranceBet = new Bet(0);
	}

	/**
	 * data must not be null. fromByteArray returns at once on null, leaving mCards, mBet and
	 * mInsuranceBet null.
	 */
	public Hand (byte[] data) 
	{
		fromByteArray(data);
	}

	public Bet getBet () { return mBet; }
	
	public void setBet (Bet b) { mBet.set(b); }
	
	/**
	 * The amount of money placed for insurance. Insurance generally set to 1/2 the
	 * amount of the original bet.
	 * 
	 * @param insurance
	 */
	public void setInsuranceBet(Bet insurance) { mInsuranceBet.set(insurance); }
	
	public Bet getInsuranceBet() { return mInsuranceBet; }

	/**
	 * The decision to take even money rather than set up player for insurance bet.
	 * 
	 */
	public void takeEvenMoney()
	{
		mHasTakenEvenMoney = true;
	}
	
	/**
	 * Returns the card at the specified index into the hand
	 * 
	 * @param i
	 * @return
	 */
	public Card getCard(int i) {
		// An index at or beyond the size gives null. A negative index passes this check and
		// Vector.elementAt throws.
		if (i < mCards.size())
			return mCards.elementAt(i);
		return null;
	}
	
	public Card getLastCard() {
		// On an empty hand this asks for index -1, which throws.
		return getCard(mCards.size()-1);
	}
	
	/**
	 * Add a card to this hand.
	 * 
	 * @param c
	 */
	public void addCard(Card c) {
		mCards.add(c);
		calculateStats();
	}
	
	/**
	 * Removes the card at the specified index from the hand
	 * 
	 * @param cardIndex
	 */
	public void removeCard (int cardIndex) {
		mCards.removeElementAt(cardIndex);
		calculateStats();
	}
	
	/**
	 * Returns how many cards are in this hand
	 * 
	 * @return
	 */
	public int numCards() {
		return mCards.size();
	}
	
	public int getLastCardIndex() {
		return mCards.size()-1;
	}

	/**
	 * Sets up hand as being a split hand. If hand is a split hand, it cannot
	 * have a blackjack, etc.
	 * 
	 * @param val
	 */
	public void setIsSplit ( boolean val ) {
		// Recalculated because blackjack, doubling, splitting aces and surrender all depend on the
		// split flag.
		mIsSplitHand = val;
		calculateStats();
	}
	
	/**
	 * Updates calculated values about this hand (total, soft, can split, can double, has blackjack)
	 * based on cards in hand and the rules currently in effect.
	 */
	private void calculateStats() {
		
		// hand is reset
		mTotal = 0;
		// With fewer than 2 cards everything stays at these values: total 0, not soft, and hitting
		// allowed.
		mLowTotal = 0;
		mTotalIsSoft = false;
		mNumAces = 0;
		mHasBlackjack = false;
		mCanDoubleDown = false;
		mCanSplit = false;
		mCanHit = true;
		mCanSurrender = false;
		
		// not worth calculating if there are not at least 2 cards
		if (mCards.size() > 1)
		{
			// total all the non-ace cards first
			for (int d=0; d<mCards.size(); d++)
			{
				Card crd = mCards.elementAt(d);
				
				// aces are counted separately and added afterwards
				if (crd.getValue() == Card.ACE)
					mNumAces++;
				else {
					mTotal += crd.getValue();
					mLowTotal += crd.getValue();
				}
			}
			
			// every ace counts 1, then one ace counts 11 when that keeps the hand at 21 or under;
			// mLowTotal keeps every ace at 1, so it is always the hard total
			mTotal += mNumAces;
			mLowTotal += mNumAces;
			if (mNumAces > 0 && mTotal + 10 <= 21)
			{
				mTotal += 10;
				mTotalIsSoft = true;
			}
			
			// if there are only 2 cards in this hand, we can calculated these extra properties
			if (mCards.size() == 2)
			{
				// IF THIS IS A SPLIT HAND, COUNT THIS AS A 21
				if (mTotal == 21 && !mIsSplitHand)
					mHasBlackjack = true;	
				
				// update if player can double down
				if (Game.ruleDoubleDown > 0)
				{
					// ruleDoubleDown 1 allows hard 9 to 10, 2 allows hard 9 to 11, and any other
					// positive value allows no double. Soft totals never qualify here, while 0
					// allows any two cards in the else branch.
					if (Game.ruleDoubleDown == 1) {
						// these criteria for 9 & 10
						if (!mTotalIsSoft && mTotal >= 9 && mTotal <= 10)
							mCanDoubleDown = true;
					}
					else if (Game.ruleDoubleDown == 2) {
						// these criteria for 9-11
						if (!mTotalIsSoft && mTotal >= 9 && mTotal <= 11)
							mCanDoubleDown = true;
					}
					
					// can we double down after a split?
					if (mIsSplitHand && !Game.ruleDoubleOnSplit)
						mCanDoubleDown = false;
				}
				else
				{
					// player can double on any 2 cards at any time
					if (!mIsSplitHand || (mIsSplitHand && Game.ruleDoubleOnSplit))
						mCanDoubleDown = true;
				}
				
				// Split checks use only these first two cards, and this block runs only for
				// exactly two cards.
				Card c1 = mCards.elementAt(0);
				Card c2 = mCards.elementAt(1);
				
				// check for split if hand value and number of cards is two (no more than 2 rule check is above)
				// if rule for matching card number is set, make sure the two card numbers are same
				if (Game.ruleSplitCardsMustHaveSameRank)
				{
					if (c1.getCardNumber() == c2.getCardNumber())
						mCanSplit = true;
				}
				else
				{
					// match by 2 values instead
					if (c1.getValue() == c2.getValue())
						mCanSplit = true;
				}
				
				// This restriction looks only at the first card's value, so any ten-valued card counts.
				if (Game.ruleNo45TenSplits && (c1.getValue() == 4 || c1.getValue() == 5 || c1.getValue() == 10) )
					mCanSplit = false;

				// cannot split Aces if rule is not set, regardless
				if (!Game.ruleSplitAces && (c1.getValue() == c2.getValue() && c1.getValue() == Card.ACE) )
					mCanSplit = false;

				// restrictions on a split Ace
				if (mIsSplitHand && c1.getValue() == Card.ACE)
				{
					// cannot re-split an ace if this rule is not set
					if (!Game.ruleResplitAces)
						mCanSplit = false;
					
					// cannot hit or double a split ace unless this rule is set
					if (!Game.ruleHitSplitAces)
					{
						// A split ace without ruleHitSplitAces can neither hit nor double.
						mCanDoubleDown = false;
						mCanHit = false;
					}
				}
				
				// surrender is only available so long as this is not a split hand, and only once
				if (Game.ruleSurrender > 0 && !mIsSplitHand && !mHasSurrendered && mCards.size() == 2)
					mCanSurrender = true;
				
				// for debugging, any 2 cards can be split
                if (Game.debug_SplitAnyCards)
                	mCanSplit = true;
			}
		}
	}
	
	/**
	 * Doubles the bet for this hand. If hand has already doubled down,
	 * this call will be ignored.
	 */
	public void doubleDown () {

		// Guarded so the bet doubles once. For example, 10 becomes 20, and further calls leave it
		// there.
		if (!mHasDoubledDown)
		{
			mBet.multiplyByTwo();
			mHasDoubledDown = true;
			calculateStats();
		}
	}
	
	public void takeInsurance () {

		// if insurance bet is zero, we need to set this thing up
		if (mInsuranceBet.isZero())
		{
			// Insurance is half the current bet and is set only while it is zero. Bet 10 gives 5,
			// later calls keep 5, and a bet already doubled gives half the doubled amount.
			mInsuranceBet.set(mBet);
			mInsuranceBet.divideByTwo();
			
			calculateStats();
		}
	}
	
	/**
	 * Half the money bet for this hand and strike it from the record.
	 * 
	 */
	public void surrender () {

		if (mCanSurrender)
		{
			// Runs only while mCanSurrender is true, which means a two-card, non-split hand under
			// a surrender rule that has not surrendered yet. Bet 20 becomes 10.
			mBet.divideByTwo();
			mHasSurrendered = true;
			calculateStats();
		}
	}
	
	public boolean hasBlackjack() { return mHasBlackjack; }
	
	public boolean isSplitHand() {return mIsSplitHand; }
	
	public boolean canDoubleDown() { return mCanDoubleDown; }
	
	public boolean canSplit() { return mCanSplit; }
	
	public boolean canSurrender() { return mCanSurrender; }
	
	public int getTotal() { return mTotal; }
	
	public int getLowestTotal() { return mLowTotal; }
	
	public boolean isSoft() {return mTotalIsSoft; }
	
	/**
	 * mTotal already counts an ace as 1 wherever 11 would pass 21, so only a total that cannot
	 * come down counts as a bust.
	 */
	public boolean hasBust() { return mTotal > 21; }

	public boolean hasDoubledDown() { return mHasDoubledDown; }
	
	/**
	 * Derived from the insurance amount rather than a flag: any amount above zero counts as taken.
	 */
	public boolean hasTakenInsurance() { return mInsuranceBet.isGreaterThanZero();}
	
	public boolean hasSurrendered() { return mHasSurrendered; }

	public boolean canHit() { return mCanHit; }
	
	public boolean hasTakenEvenMoney() { return mHasTakenEvenMoney; }
	
	public String toString() {
		
		String s = "";
		
		for (int d=0; d<mCards.size(); d++)
		{
			Card crd = mCards.elementAt(d);
		
			s += crd.toString() + " ";
		}
		
		return s;
	}
	
	/**
	 * Convert hand data into a byte array
	 * 
	 * @return
	 */
	public byte[] toByteArray () {
		
	    // Layout: mTotal, mNumAces, ten booleans, then mBet and mInsuranceBet each
	    // length-prefixed, then the card count and each card length-prefixed. fromByteArray reads
	    // the same order, so both must change together.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream os = new DataOutputStream( baos );
	    byte[] bdata;

	    try {
	    	os.writeInt(mTotal);
	    	os.writeInt(mNumAces);
	    	os.writeBoolean(mTotalIsSoft);
	    	os.writeBoolean(mHasBlackjack);
	    	os.writeBoolean(mIsSplitHand);
	    	os.writeBoolean(mCanDoubleDown);
	    	os.writeBoolean(mCanSplit);
	    	os.writeBoolean(mCanHit);
	    	os.writeBoolean(mHasDoubledDown);
	    	os.writeBoolean(mCanSurrender);
	    	os.writeBoolean(mHasSurrendered);
	    	os.writeBoolean(mHasTakenEvenMoney);

	    	bdata = mBet.toByteArray();
	    	os.writeInt( bdata.length );
	    	os.write( bdata );

	    	bdata = mInsuranceBet.toByteArray();
	    	os.writeInt( bdata.length );
	    	os.write( bdata );

	    	// write out our hand data (each card) size and class data
	    	int ncards = mCards.size();
	    	os.writeInt( ncards );
	    	for (int i=0; i<ncards; i++) {
	    		Card c = mCards.elementAt(i);
	    		byte[] data = c.toByteArray();
	    		os.writeInt( data.length );
	    		os.write( data );
	    	}
	    }

	    catch( Exception ex ) {
	    }
	    
	    return baos.toByteArray();
	}
	   
	/**
	 * Restore hand data from a byte array
	 * 
	 * @param data
	 */
	public void fromByteArray(byte[] data) {
		
		if (data == null)
			return;
		
		DataInputStream is = new DataInputStream( new ByteArrayInputStream( data ));
		
		// Derived fields are read back as stored; calculateStats is not run after restoring.
		try {
	    	mTotal = is.readInt();
	    	mNumAces = is.readInt();
	    	mTotalIsSoft = is.readBoolean();
	    	// mLowTotal is not stored: it is the total with the one ace counted as 11 taken as 1
	    	mLowTotal = mTotalIsSoft ? mTotal - 10 : mTotal;
	    	mHasBlackjack = is.readBoolean();
	    	mIsSplitHand = is.readBoolean();
	    	mCanDoubleDown = is.readBoolean();
	    	mCanSplit = is.readBoolean();
	    	mCanHit = is.readBoolean();
	    	mHasDoubledDown = is.readBoolean();
	    	mCanSurrender = is.readBoolean();
	    	mHasSurrendered = is.readBoolean();
	    	mHasTakenEvenMoney = is.readBoolean();
	    	int datalen = is.readInt();
			byte[] buffer = new byte[datalen];
			is.read( buffer );
			mBet = new Bet( buffer );
			
			datalen = is.readInt();
			buffer = new byte[datalen];
			is.read( buffer );
			mInsuranceBet = new Bet( buffer );

			// read the hand data (each card) size and class data
			mCards = new Vector<Card>();
			// The card count drives the loop, and each card is read with its own length prefix and
			// rebuilt through Card(byte[]).
			int ncards = is.readInt();
	    	for (int i=0; i<ncards; i++) {

	    		datalen = is.readInt();	    		
	    		buffer = new byte[datalen];
	    		is.read( buffer );
				Card c = new Card( buffer );
				mCards.add(c);
	    	}
		}
		catch ( Exception ex) {
			
	    }		
	}
}
