/*
 * Runs a blackjack session. onCreate loads resources, configures a GameView from the stored
 * preferences, then either starts a new game or restores one from the game-state and stats files.
 * It builds three dialogs once and rewrites the hint and stats messages just before each show. The
 * options menu is rebuilt each time it opens, so surrender and hint appear only when the view
 * allows them. State is kept in the instance Bundle and, on every pause, in private files, after
 * which the resume flag is set. Static win counters decide when the ad activity is launched.
 */
package net.ixtalio.chilicasinoblackjack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import net.ixtalio.api.IxtalioTools;
import net.ixtalio.chilicasinoblackjack.game.Game;
import net.ixtalio.chilicasinoblackjack.game.GameStats;
import net.ixtalio.chilicasinoblackjack.game.StrategyAdvisor;

public class GameActivity extends Activity {
	
	/**
	 * File names shared by onCreate, which reads them on resume, and onPause, which writes them.
	 */
	public static final String GAMESTATE_FILENAME = "gamestate";
	public static final String STATS_FILENAME = "stats";
	/**
	 * Preference flag that onPause sets after the game state is written.
	 */
	public static final String CAN_RESUME_GAME = "canresume";	
	public static final String GAME_ACTION = "gameAction";
	
	/**
	 * Values of the GAME_ACTION extra; with no extras at all, onCreate treats the start as
	 * GAME_NEW.
	 */
	public static final int GAME_NEW = 1;
	public static final int GAME_RESUME = 0;

	private GameView mGameView = null;
	private GameStats mGameStats = null;
	public int mCurrentMenu = -1;
	/**
	 * Holds the action waiting for confirmation in the perfect play dialog, so its Yes button can
	 * send it again.
	 */
	public int mChosenAction = -1;
	
	public AlertDialog mPerfectPlayWarningAlert;
	public AlertDialog mHintAlert;
	public AlertDialog mGameStatsAlert;
	
	public FrameLayout mFrameLayout;
	
	/**
	 * These counters are static, so they survive a new GameActivity instance within the same
	 * process; resetHandsWon sets them back to 0 and 5.
	 */
	public static int handsWon = 0;
	public static int nextAdHands = 5;
	
	public Toast t;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        // Load the resources
        GameRes.loadResources(this);        
        
        // Start up the views
        mGameStats = new GameStats();
        mGameView = new GameView(this);
        mGameView.setGameStats(mGameStats);
        Resources r = getResources();
        
        SharedPreferences settings = getSharedPreferences(PrefsActivity.PREFS_NAME, MODE_PRIVATE);
        mGameView.setSound(settings.getBoolean(r.getString(R.string.key_sound), true));
        mGameView.setVibration(settings.getBoolean(r.getString(R.string.key_vibration), true));
        // Currency and starting cash are stored as strings, so they are parsed here; a missing key
        // gives 0 and 3.
        mGameView.setCurrency(Integer.parseInt(settings.getString(r.getString(R.string.key_currency), "0")));
        mGameView.setStartingCash(Integer.parseInt(settings.getString(r.getString(R.string.key_starting_cash), "3")));
        mGameView.setHint(settings.getBoolean(r.getString(R.string.key_hints), false));
        mGameView.setPerfectPlayWarning(settings.getBoolean(r.getString(R.string.key_perfect_play), false));
        
        Bundle extras = getIntent().getExtras();
        int gameAction = GAME_NEW;
        if(extras != null) {
        	// Bundle.getInt returns 0 when the key is absent, so extras without GAME_ACTION lead
        	// to a resume rather than a new game.
        	gameAction = extras.getInt(GAME_ACTION);
        }
        
        // Settings are applied only for a new game, while a resume takes its state from the saved
        // files. Errors are printed, and a resume whose files cannot be read starts a new game.
        if(gameAction == GAME_NEW) {
	        try {
	        	Log.d(getClass().getName(), "New Game");
	        	mGameView.applySettings(settings);
	        	mGameView.newGame();
	        }
	        catch(Exception e) {
	        	e.printStackTrace();
	        }        	
        }
        else if(gameAction == GAME_RESUME) {
	        try {
	        	Log.d(getClass().getName(), "Resuming Game");
				// Stats are loaded before the game state. If either read or parse throws, the
				// catch starts a fresh game from the settings instead.
				mGameStats.fromByteArray(IxtalioTools.loadByteArrayFromFile(this, STATS_FILENAME));
				mGameView.fromByteArray(IxtalioTools.loadByteArrayFromFile(this, GAMESTATE_FILENAME));
	        }
	        catch(Exception e) {
	        	e.printStackTrace();
	        	mGameView.applySettings(settings);
	        	mGameView.newGame();
	        }        	
        }
        
        //
        // Create the perfect play warning alert
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        alert.setTitle("Perfect Play");
        alert.setMessage("The action you have chosen is not the best play for this hand.\n\nAre you sure you want to continue and take this action?");
        alert.setIcon(R.drawable.ic_dialog_star);

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Yes sends the stored action again with its second argument true; No only closes
            	// the dialog, and the action is not taken.
            	mGameView.activateButton(mChosenAction, true);
            }
        });

        alert.setNegativeButton("No", null);

        mPerfectPlayWarningAlert = alert.create();
        
        //
        // Create the hint alert
        AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
        
        alert2.setTitle("Hint");
        // This message is replaced in case 1 of onOptionsItemSelected before each show, so only
        // the title, icon and buttons set here last.
        alert2.setMessage("The recommended action is to hit\n\nRemember, your strategy will change depending on the rules in play. Check out the strategy table for a detailed view of the best strategy for the current game.");
        alert2.setIcon(R.drawable.ic_dialog_star);

        alert2.setPositiveButton("OK", null);

        alert2.setNegativeButton("Strategy Table", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		mGameView.displayStrategyTable();
        	}
        });

        mHintAlert = alert2.create();
        
        //
        // Create the view for stats
        AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
        
        alert3.setTitle("Game Stats");
        // This text reflects the stats at creation time; case 3 sets the current text before each
        // show.
        alert3.setMessage(mGameStats.toString());
        alert3.setIcon(R.drawable.ic_dialog_star);

        alert3.setPositiveButton("OK", null);

        mGameStatsAlert = alert3.create();
        
        //
        // Setup the layout
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setFocusable(false);
        mFrameLayout.setFocusableInTouchMode(false);
        mFrameLayout.addView(mGameView);
		// Makes the volume keys control the music stream; a failure is logged and ignored.
		try { setVolumeControlStream(AudioManager.STREAM_MUSIC); }
		catch(Exception e) { Log.e(getClass().getName(), "Error setting volume control stream: " + e.toString()); }
        setContentView(mFrameLayout);        
    }
    
    public void resetHandsWon() {
    	handsWon = 0;
    	nextAdHands = 5;
    }
    
    public void handWon() {
    	handsWon++;
    }
    
    public void doAffiliateAd() {
    	// The first ad comes after the fifth recorded win and later ones after every fourth:
    	// handsWon is cleared at each ad, and nextAdHands drops from 5 to 4 once. Because the test
    	// is equality, the ad opens only when this runs while the count equals the threshold.
    	if(handsWon == nextAdHands) {
    		handsWon = 0;
    		if(nextAdHands == 5) {
    			nextAdHands = 4;
    		}        
    		
            Intent i = new Intent(GameActivity.this, AffiliateAdActivity.class);
            startActivity(i);
    	}
    }
    
    public void displayPerfectPlayWarning(int chosenAction) {
    	mChosenAction = chosenAction;
    	mPerfectPlayWarningAlert.show();
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	// Every item is added in group 0, so removing the group clears the previous menu before it
    	// is rebuilt on each opening.
    	menu.removeGroup(0);
    	// Item ids 0 to 3 are the cases handled in onOptionsItemSelected.
    	if(mGameView.canSurrender()) {
    		menu.add(0, 0, 0, "Surrender").setIcon(R.drawable.icon_surrender);
    	}
		menu.add(0, 2, 2, "Strategy Table").setIcon(R.drawable.icon_table);
        if(mGameView.canDisplayHint()) { 
    		menu.add(0, 1, 1, "Hint").setIcon(R.drawable.icon_hint);
        }
    	menu.add(0, 3, 3, "Game Stats").setIcon(R.drawable.icon_info);        
        return true;
    }    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	
    		case 0: {
    			mGameView.surrender();
    			return true;
    		}
    		
    		case 1: {
    			String msg;
    			// The message depends on what is offered: early surrender first, then insurance or
    			// even money, otherwise the ordinary recommended action with a rule reminder.
    			if(mGameView.isOfferingEarlySurrender()) {
    				// Offering early surrender
    				if(mGameView.getRecommendedAction() == StrategyAdvisor.SURRENDER) {
            			msg = "The recommended action is to Surrender\n\n";
            			msg += "You have been offered early surrender, this is a highly beneficial rule for the player although rarely seen in real casinos.";
    				}
    				else {
            			msg = "The recommended action is to not surrender\n\n";
            			msg += "You have been offered early surrender, this is a highly beneficial rule for the player although rarely seen in real casinos.";    					
    				}
    			}
    			else if(mGameView.isOfferingInsurance() || mGameView.isOfferingEvenMoney()) {
    				// Offering immediate insurance/even money	    			
	    			msg = "The recommended action is to not take insurance or even money\n\n";
	    			msg += "In almost all circumstances it is a better not to take insurance (or even money). It only increases the house edge!";
    			}
    			else {
    				// Normal hint
	    			msg = "The recommended action is to " + mGameView.getRecommendedActionString();
	    			// A reminder is added only for a split of aces or eights, or for hard totals.
	    			// For example, a hard 8 gets no reminder with one deck but the 4 to 8 reminder
	    			// with two or more, and a hard 18 gets the stand on 17 reminder.
	    			if(mGameView.getRecommendedAction() == StrategyAdvisor.SPLIT) {
	    				
	    				if(mGameView.isFirstCardAceOrEight()) {
	    					msg += "\n\nRemember, always split aces and eights!";
	    				}
	    			}
	    			else if(!mGameView.hasSoftHand()) {	    				
	    				
	    				if(mGameView.getTotal() >= 17) {
	    					msg += "\n\nRemember, always stand on a hand with a hard total of 17 or more!";
	    				}
	    				else if(mGameView.getTotal() >= 4 && mGameView.getTotal() <= 7 && Game.ruleNumDecks == 1) {
	    					msg += "\n\nRemember, in a single deck game, always hit on a hand with a hard total of 4 to 7!";
	    				}
	    				else if(mGameView.getTotal() >= 4 && mGameView.getTotal() <= 8 && Game.ruleNumDecks > 1) {
	    					msg += "\n\nRemember, always hit on a hand with a hard total of 4 to 8!";
	    				}
	    			}
    			}
    			// Every branch ends with this common note before the dialog text is replaced.
    			msg += "\n\nYour strategy will change depending on the rules in play. Check out the strategy table for a detailed view of the best strategy for the current game.";	    		
    			
    			mHintAlert.setMessage(msg);    			      			
    			mHintAlert.show();
    			return true;
    		}
    		
    		case 2: {
    			mGameView.displayStrategyTable();
    			return true;
    		}
    		
    		case 3: {
    			String s = mGameStats.toString();
    			// The count of cards left in the shoe is added only when Game.ruleShuffle is 0.
    			if(Game.ruleShuffle == 0){
    				s += "\n" +"Cards in shoe: "+mGameView.getRemainingCards()+"\n";
    			}
    			    			
    			mGameStatsAlert.setMessage(s);
    			mGameStatsAlert.show();
    			return true;
    		}
    	}
    	
    	// Ids other than 0 to 3 are not handled here.
    	return false;
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);        
        Log.d(getClass().getName(), "onRestoreInstance()");
        // Restores the view and the stats from the Bundle written by onSaveInstanceState; this
        // runs after onCreate has already loaded a new or resumed game.
        if(savedInstanceState != null) {            
            mGameView.restoreState(savedInstanceState);
            mGameStats.restoreState(savedInstanceState);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getClass().getName(), "onSaveInstance()");
        mGameView.saveState(outState);
        mGameStats.saveState(outState);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.d(getClass().getName(), "onPause()");
    	    	
    	try {
    		// The game state and the stats are written in separate try blocks, so a failure in one
    		// still lets the other be attempted. The resume flag is committed only when the
    		// game-state write succeeds.
    		IxtalioTools.saveByteArrayToFile(this, GAMESTATE_FILENAME, mGameView.toByteArray());
    		SharedPreferences settings = getSharedPreferences(PrefsActivity.PREFS_NAME, MODE_PRIVATE);
    		SharedPreferences.Editor edit = settings.edit();
    		edit.putBoolean(CAN_RESUME_GAME, true);
    		edit.commit();
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        
        try {       
        	IxtalioTools.saveByteArrayToFile(this, STATS_FILENAME, mGameStats.toByteArray());
        }
        catch(Exception e) {
        	e.printStackTrace();
        }        
    }
}
