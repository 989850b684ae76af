package net.ixtalio.chilicasinoblackjack.game;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import net.ixtalio.api.IxtalioTools;

/**
 * Keeps track of various game play statistics such as hands won/lost/pushed and money bet, lost and won,
 * both for the current game and globally.
 * 
 */
public class GameStats
{
	/**
	 * Global counters and totals are left untouched by resetGameStats, so they span every game.
	 * The per-game set below is the one that gets cleared.
	 */
	public int mGlobalHandsDealt;
	public int mGlobalHandsWon;
	public int mGlobalHandsLost;
	public int mGlobalHandsPush;
	public int mGlobalHandsSurrender;
	public int mGlobalHandsBlackjack;
	public int mGlobalActionsTaken;
	public int mGlobalRecommendedActionsTaken;

	/**
	 * These are per-game counters. resetGameStats zeroes them and replaces the three per-game Bet
	 * totals.
	 */
	public int mHandsDealt;
	public int mHandsWon;
	public int mHandsLost;
	public int mHandsPush;
	public int mHandsSurrender;
	public int mHandsBlackjack;
	public int mActionsTaken;
	public int mRecommendedActionsTaken;
	private String mCurrencyString;
	public Bet mTotalBet;
	public Bet mTotalLost;
	public Bet mTotalWinnings;
	public Bet mGlobalTotalBet;
	public Bet mGlobalTotalLost;
	public Bet mGlobalTotalWinnings;
	
	/** 
	 * Constructor
	 */
    public GameStats()
	{
		mGlobalHandsDealt = 0;
		mGlobalHandsWon = 0;
		mGlobalHandsLost = 0;
		mGlobalHandsPush = 0;
		mGlobalHandsSurrender = 0;
		mGlobalHandsBlackjack = 0;
		mGlobalActionsTaken = 0;
		mGlobalRecommendedActionsTaken = 0;
		mHandsDealt = 0;
		mHandsWon = 0;
		mHandsLost = 0;
		mHandsPush = 0;
		mHandsSurrender = 0;
		mHandsBlackjack = 0;
		mActionsTaken = 0;
		mRecommendedActionsTaken = 0;
		mCurrencyString = "$";

		mTotalBet = new Bet( 0 );
		mTotalLost = new Bet( 0 );
		mTotalWinnings = new Bet( 0 );
		
		mGlobalTotalBet = new Bet( 0 );
		mGlobalTotalLost = new Bet( 0);
		mGlobalTotalWinnings = new Bet( 0 );
	}
    
    /**
     * Specifies the currency string we should use.
     * 
     * @param c
     */
    public void setCurrencyString ( String c ) {
    	mCurrencyString = c;
    }
    
    /**
     * Tallies amount of a Bet being placed
     * 
     * @param b
     */
	public void addBet (Bet b) {
		// Every tally goes to both the per-game and the global total, so the two stay in step
		// until resetGameStats clears the per-game side.
		mTotalBet.add( b );
		mGlobalTotalBet.add( b );
	}
	
	/**
	 * Tallies how much money is lost
	 * 
	 * @param b
	 */
	public void addLost ( Bet b ) {
		mTotalLost.add(b);
		mGlobalTotalLost.add(b);
	}
	
	/**
	 * Tallies how much money is won
	 * 
	 * @param b
	 */
	public void addWinnings ( Bet b) {
		mTotalWinnings.add(b);
		mGlobalTotalWinnings.add(b);
	}

	/** 
	 * Counts how many hands were dealt.
	 */
	public void handDealt () {

		mHandsDealt++;
		mGlobalHandsDealt++;
	}
	
	/**
	 * Counts how many hands were won by the user.
	 */
	public void handWon () {

		mHandsWon++;
		mGlobalHandsWon++;
	}
	
	/**
	 * Counts how many hands were lost by the user.
	 */
	public void handLost () {

		mHandsLost++;
		mGlobalHandsLost++;
	}

	/**
	 * Counts how many hands were pushed by the user.
	 */
	public void handPush () {

		mHandsPush++;
		mGlobalHandsPush++;
	}

	/**
	 * Counts how many hands were surrendered by the user.
	 */
	public void handSurrender () {

		mHandsSurrender++;
		mGlobalHandsSurrender++;
	}

	/**
	 * Counts how many blackjacks were dealt in a hand.
	 */
	public void handBlackjack () {

		mHandsBlackjack++;
		mGlobalHandsBlackjack++;
	}

	/**
	 * Takes an action during the course of game play. Keeps track of how
	 * many total actions were taken and how many of these actions were
	 * recommended as good plays.
	 * 
	 * @param recommended	true if action taken was a good play, false otherwise
	 */
	public void takeAction ( boolean recommended)
	{
		// how many actions taken total
		mActionsTaken++;
		mGlobalActionsTaken++;

		if (recommended)
		{
			// how many recommended plays taken
			mRecommendedActionsTaken++;
			mGlobalRecommendedActionsTaken++;
		}
	}

	/**
	 * Clears out and resets game statistic data.
	 */
	public void resetGameStats ()
	{
		// The per-game totals get fresh Bet objects rather than being zeroed in place. A reference
		// taken earlier from mTotalBet and the like keeps its old amount.
		mHandsSurrender = 0;
		mHandsPush = 0;
		mHandsWon = 0;
		mHandsDealt = 0;
		mHandsLost = 0;
		mHandsBlackjack = 0;
		mRecommendedActionsTaken = 0;
		mActionsTaken = 0;
		mTotalBet = new Bet( 0 );
		mTotalLost = new Bet( 0 );
		mTotalWinnings = new Bet( 0 );
	}

	/**
	 * Returns a string representation of the currently stored game data.
	 * 
	 * @return
	 */
	public String toString() {
		
		String s = "";
		
		s += "Hands Dealt: " + mHandsDealt + "\n";
		s += "Hands Won: " + mHandsWon + "\n";
		s += "Hands Lost: " + mHandsLost + "\n";
		s += "Hands Pushed: " + mHandsPush + "\n";
		s += "Hands Surrendered: " + mHandsSurrender + "\n";
		s += "Blackjacks Dealt: " + mHandsBlackjack + "\n\n";
		s += "Bets Placed: " + mCurrencyString + mTotalBet.toString() + "\n";
		s += "Bets Lost: " + mCurrencyString + mTotalLost.toString() + "\n";
		s += "Winnings: " + mCurrencyString + mTotalWinnings.toString() + "\n";
		
		// Example: lost 30 and won 50 is neither greater nor equal, so the last branch prints 20
		// up.
		if (mTotalLost.isGreaterThan(mTotalWinnings)) {
			Bet diff = new Bet( mTotalLost);
			diff.subtract(mTotalWinnings);
			s += "Overall: " + mCurrencyString + diff.toString() + " down\n\n";
		}
		else if (mTotalLost.isEqualTo(mTotalWinnings)) {
			s += "Overall: Breaking even\n\n";
		}
		else {
			Bet diff = new Bet( mTotalWinnings);
			diff.subtract(mTotalLost);
			s += "Overall: " + mCurrencyString + diff.toString() + " up\n\n";
		}
		
		// to avoid divide by zero errors
		if (mActionsTaken == 0 || mActionsTaken == mRecommendedActionsTaken)
		{
			// Equal counts also land here, so a flawless record shows exactly 100% without going
			// through rounding.
			s += "Perfect Play: 100%\n";
		}
		else
		{
			// calculate the game stats
			double pcent = (100.0 / mActionsTaken) * mRecommendedActionsTaken;
			// Example: 8 actions with 6 recommended gives (100.0 / 8) * 6 = 75.0 before
			// IxtalioTools.round is applied.
			s += "Perfect Play: " + IxtalioTools.round(pcent, 2) + "%\n";
		}
		
		return s;
	}

	/**
	 * Saves the state of the game in the passed in bundle object.
	 * 
	 * @param outState
	 * @return
	 */
	public Bundle saveState(Bundle outState) {
		
		// A null bundle is returned as is, with nothing saved.
		if (outState == null)
			return outState;

		// save game statistics
		outState.putByteArray( "stats_data", toByteArray () );
		
		Log.d( getClass().getName(), "saveState() successful" );
		
		// just return the outState that was passed in
		return outState;
	}
	
	/**
	 * Restores the game state from the passed in bundle
	 * 
	 * @param inState
	 */
	public void restoreState(Bundle inState) {
		
		// A bundle without stats_data yields null from getByteArray. fromByteArray then leaves
		// every field as it was.
		if (inState == null)
			return;

		// Restore game statistics
		fromByteArray( inState.getByteArray("stats_data"));
		
		Log.d( getClass().getName(), "restoreState() successful" );
	}
	
	/**
	 * Convert game stats data into a byte array
	 * 
	 * @return
	 */
	public byte[] toByteArray () {
		
	    // Layout: the 16 int counters in field order, global ones first, then six Bets, each
	    // written as an int length followed by its bytes. fromByteArray reads the same order, so
	    // both must change together.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream os = new DataOutputStream( baos );
	    byte[] bdata;

	    // Any exception ends writing early, and the bytes written so far are still returned.
	    try {
	    	os.writeInt(mGlobalHandsDealt);
	    	os.writeInt(mGlobalHandsWon);
	    	os.writeInt(mGlobalHandsLost);
	    	os.writeInt(mGlobalHandsPush);
	    	os.writeInt(mGlobalHandsSurrender);
	    	os.writeInt(mGlobalHandsBlackjack);
	    	os.writeInt(mGlobalActionsTaken);
	    	os.writeInt(mGlobalRecommendedActionsTaken);
	    	os.writeInt(mHandsDealt);
	    	os.writeInt(mHandsWon);
	    	os.writeInt(mHandsLost);
	    	os.writeInt(mHandsPush);
	    	os.writeInt(mHandsSurrender);
	    	os.writeInt(mHandsBlackjack);
	    	os.writeInt(mActionsTaken);
	    	os.writeInt(mRecommendedActionsTaken);
	    	bdata = mTotalBet.toByteArray();
	    	os.writeInt( bdata.length );
	    	os.write( bdata );

	    	bdata = mTotalLost.toByteArray();
	    	os.writeInt( bdata.length );
	    	os.write( bdata );

	    	bdata =  mTotalWinnings.toByteArray();
	    	os.writeInt( bdata.length );
	    	os.write( bdata );

	    	bdata = mGlobalTotalBet.toByteArray();
	    	os.writeInt( bdata.length );
	    	os.write( bdata );

	    	bdata = mGlobalTotalLost.toByteArray();
	    	os.writeInt( bdata.length );
	    	os.write( bdata );

	    	bdata = mGlobalTotalWinnings.toByteArray();
	    	os.writeInt( bdata.length );
	    	os.write( bdata );
	    }

	    catch( Exception ex ) {
	    }
	    
	    return baos.toByteArray();
	}
	   
	/**
	 * Restore game stats data from a byte array
	 * 
	 * @param data
	 */
	public void fromByteArray(byte[] data) {
		
		if (data == null)
			return;
		
		DataInputStream is = new DataInputStream( new ByteArrayInputStream( data ));
		
		// Fields are assigned as they are read. If an exception stops reading partway, earlier
		// fields hold new values and later ones keep their old ones.
		try {
	    	mGlobalHandsDealt = is.readInt();
	    	mGlobalHandsWon = is.readInt();
	    	mGlobalHandsLost = is.readInt();
	    	mGlobalHandsPush = is.readInt();
	    	mGlobalHandsSurrender = is.readInt();
	    	mGlobalHandsBlackjack = is.readInt();
	    	mGlobalActionsTaken = is.readInt();
	    	mGlobalRecommendedActionsTaken = is.readInt();
	    	mHandsDealt = is.readInt();
	    	mHandsWon = is.readInt();
	    	mHandsLost = is.readInt();
	    	mHandsPush = is.readInt();
	    	mHandsSurrender = is.readInt();
	    	mHandsBlackjack = is.readInt();
	    	mActionsTaken = is.readInt();
	    	mRecommendedActionsTaken = is.readInt();
	    	// Each Bet is preceded by its byte length, as written by toByteArray.
	    	int dataLen = is.readInt();
			byte[] betData = new byte[dataLen];
			is.read( betData );
			mTotalBet = new Bet( betData );

			dataLen = is.readInt();
			betData = new byte[dataLen];
			is.read( betData );
			mTotalLost = new Bet( betData );

			dataLen = is.readInt();
			betData = new byte[dataLen];
			is.read( betData );
			mTotalWinnings = new Bet( betData);

			dataLen = is.readInt();
			betData = new byte[dataLen];
			is.read( betData );
			mGlobalTotalBet = new Bet( betData);

			dataLen = is.readInt();
			betData = new byte[dataLen];
			is.read( betData );
			mGlobalTotalLost = new Bet( betData);

			dataLen = is.readInt();
			betData = new byte[dataLen];
			is.read( betData );
			mGlobalTotalWinnings = new Bet( betData);
		}
		catch ( Exception ex) {
			
	    }		
	}
}
