/*
 * Draws and runs a blackjack table inside one custom Android View, working in a logical space 320
 * units wide that the helpers at the end scale by screen density and center between black bars.
 * Game flow is a state machine held in mTurn and driven by a queue of animations. Each onDraw
 * renders the current state, then calls processFrame to move every AnimatedObject and every
 * on-screen money counter one step. animationFinished reacts to each finished animation by
 * dealing, making an insurance, surrender or even money offer, moving split hands, or settling the
 * round. Touch and D-pad input both resolve to the button ids below, which activateButton runs on
 * release; the Game object holds cards and rules, GameStats records play, and toByteArray and
 * fromByteArray carry all view state through a Bundle.
 */
package net.ixtalio.chilicasinoblackjack;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import net.ixtalio.chilicasinoblackjack.game.Bet;
import net.ixtalio.chilicasinoblackjack.game.Card;
import net.ixtalio.chilicasinoblackjack.game.Deck;
import net.ixtalio.chilicasinoblackjack.game.Game;
import net.ixtalio.chilicasinoblackjack.game.GameStats;
import net.ixtalio.chilicasinoblackjack.game.Hand;
import net.ixtalio.chilicasinoblackjack.game.StrategyAdvisor;

/**
 * As a View it is redrawn after invalidate, and because onDraw ends by calling invalidate, it
 * repaints continuously once resources are loaded. Most layout fields are static, so every
 * instance shares them and the constructor rewrites them.
 */
public class GameView extends View
{
	/**
	 * Direction arguments for moveHands. LEFT brings the hand on the left into view by sliding
	 * every hand right by PLAYER_HAND_X_OFFSET, and RIGHT does the opposite.
	 */
	public static final int LEFT						= 0;
	public static final int RIGHT						= 1;

	/**
	 * Marks that no button is pressed or focused. An mSelectedButton of NO_BUTTON also means touch
	 * is in use rather than the D-pad, so many steps move the keyboard focus only when it is
	 * already set.
	 */
	private static final int NO_BUTTON					= -1;

	/**
	 * Button ids are also indexes into mButtonRect, so the rect array must list its entries in
	 * exactly this order.
	 */
	private static final int HIT_BUTTON 				= 0;
	private static final int STAND_BUTTON 				= 1;
	private static final int DOUBLE_BUTTON 				= 2;
	private static final int SPLIT_BUTTON 				= 3;
	private static final int NEXTGAME_BUTTON 			= 4;
	private static final int DEAL_BUTTON	 			= 5;
	private static final int CLEARBETS_BUTTON	 		= 6;
	/**
	 * Each offer's No id is its Yes id plus one (7 and 8, 14 and 15, 18 and 19); the rect-building
	 * loop in adjustToScreenHeight depends on that pairing.
	 */
	private static final int INSURANCE_YES_BUTTON 		= 7;
	private static final int INSURANCE_NO_BUTTON 		= 8;
	/**
	 * The chip ids 9 to 13 must stay consecutive: touch handling tests the range BET_1_BUTTON to
	 * BET_50_BUTTON, and id minus BET_1_BUTTON gives the chip bitmap index 0 to 4.
	 */
	private static final int BET_1_BUTTON				= 9;
	private static final int BET_5_BUTTON 				= 10;
	private static final int BET_10_BUTTON				= 11;
	private static final int BET_25_BUTTON				= 12;
	private static final int BET_50_BUTTON				= 13;
	private static final int SURRENDER_YES_BUTTON 		= 14;
	private static final int SURRENDER_NO_BUTTON 		= 15;
	private static final int LEFT_SPLIT_BUTTON			= 16;
	private static final int RIGHT_SPLIT_BUTTON			= 17;
	private static final int EVEN_MONEY_YES_BUTTON 		= 18;
	private static final int EVEN_MONEY_NO_BUTTON 		= 19;
	
	/**
	 * Values of mTurn. A plain round runs PLACE_BETS, DEALING, PLAYER, DEALER, FINISHED,
	 * CLEAR_TABLE and back to PLACE_BETS; SPLITTING, PAUSE_SPLIT and the two MOVING_HANDS states
	 * are entered only while split hands are played or browsed.
	 */
	private static final int PLACE_BETS					= 0;
	private static final int DEALING					= 1;
	private static final int DEALER						= 2;
	private static final int PLAYER						= 3;
	private static final int SPLITTING					= 4;
	private static final int FINISHED					= 5;
	private static final int CLEAR_TABLE				= 6;
	private static final int MOVING_HANDS				= 7;
	private static final int MOVING_HANDS_FINSIHED		= 8;
	private static final int PAUSE_SPLIT				= 9;

	/**
	 * Animation ids, read by renderAnimatedObjects to choose what to draw and by animationFinished
	 * to choose the next step. Each id also indexes ANIM_STATES, so the two lists must stay
	 * aligned.
	 */
	private static final int ANIM_PLAYER_CARD_1			= 0;
	private static final int ANIM_PLAYER_CARD_2			= 1;
	private static final int ANIM_DEALER_CARD_1			= 2;
	private static final int ANIM_DEALER_CARD_2			= 3;
	private static final int ANIM_PLAYER_CARD			= 4;
	private static final int ANIM_DEALER_CARD			= 5;
	private static final int ANIM_TURN_DEALER_CARD		= 6;
	private static final int ANIM_PEEK_DEALER_CARD		= 7;
	private static final int ANIM_SHOW_BETS				= 8;
	private static final int ANIM_HIDE_BETS				= 9;
	private static final int ANIM_BET_CHIP				= 10;
	private static final int ANIM_REMOVE_PLAYER_CARD	= 11;
	private static final int ANIM_REMOVE_DEALER_CARD 	= 12;
	private static final int ANIM_SPLIT_CARDS			= 13;
	private static final int ANIM_DEAL_SPLIT_CARD_2		= 14;
	private static final int ANIM_MOVE_HAND				= 15;
	private static final int ANIM_PAUSE_SPLIT			= 16;

	/**
	 * Log names for the animation ids, used only by AnimatedObject.toString.
	 */
	private static final String[] ANIM_STATES =
	{
		"anim_player_card_1",
		"anim_player_card_2",
		"anim_dealer_card_1",
		"anim_dealer_card_2",
		"anim_player_card",
		"anim_dealer_card",
		"anim_turn_dealer_card",
		"anim_peek_dealer_card",
		"anim_show_bets",
		"anim_hide_bets",
		"anim_bet_chip",
		"anim_remove_player_card",
		"anim_remove_dealer_card",
		"anim_split_cards",
		"anim_deal_split_card_2",
		"anim_move_hand",
		"anim_pause_split"
	};

	/**
	 * Logical screen size in layout units. The constructor may lower SCREEN_HEIGHT for short
	 * displays; the offsets hold the pixel margins that center the scaled table.
	 */
	private static int SCREEN_WIDTH = 320;
	private static int SCREEN_HEIGHT = 480;
	private static int SCREEN_OFFSET_X = 0;
	private static int SCREEN_OFFSET_Y = 0;
	/**
	 * The shoe, where dealt cards start and cleared cards end, lies off-screen beyond the
	 * top-right corner. SHOE_X is fixed at class load from the initial width, 320.
	 */
	private static final int SHOE_X							= GameView.SCREEN_WIDTH;
	private static final int SHOE_Y							= -115;

	/**
	 * Indexes into the {x, y} pairs of BET_BUTTON_HIGHTLIGHT_OFFSET.
	 */
	private static final int X		= 0;
	private static final int Y		= 1;
	
	private static int HAND_POINTER_WIDTH	= 30;
	private static int HAND_POINTER_HEIGHT	= 38;
	private static int HAND_POINTER_LEFT_X	= 30;
	private static int HAND_POINTER_LEFT_Y	= 415;
	/**
	 * Mirrors the left pointer from the right edge: 320 - 30 - 30 gives 260.
	 */
	private static int HAND_POINTER_RIGHT_X	= (GameView.SCREEN_WIDTH - 30 - HAND_POINTER_WIDTH);
	private static int HAND_POINTER_RIGHT_Y	= 415;
	
	/**
	 * Player card slots. Card 2 sits 35 right and 9 down from card 1, and every later card steps a
	 * further PLAYER_CARD_X_INCREMENT right of card 2, so the fourth card lands at X 138 + 2 * 25
	 * = 188.
	 */
	private static int PLAYER_CARD_1_X				= 103;
	private static int PLAYER_CARD_1_Y				= 267;
	private static int PLAYER_CARD_2_X				= PLAYER_CARD_1_X + 35;
	private static int PLAYER_CARD_2_Y				= PLAYER_CARD_1_Y + 9;
	private static int PLAYER_CARD_X_INCREMENT		= 25;
	private static int PLAYER_CARD_Y_INCREMENT		= 0;
	private static int PLAYER_TOTAL_X				= PLAYER_CARD_1_X + 38;
	private static int PLAYER_TOTAL_Y				= PLAYER_CARD_1_Y - 6;
	private static int PLAYER_HAND_LABEL_X 			= (PLAYER_CARD_1_X - 3);
	private static int PLAYER_HAND_LABEL_Y 			= (PLAYER_CARD_1_Y + 53);
	
	/**
	 * Horizontal distance between split hands. Hand h is drawn at (h - mPlayerHand) * 250 from the
	 * normal slots, so only the active hand is centered and its neighbors sit mostly off-screen.
	 */
	private static int PLAYER_HAND_X_OFFSET			= 250;
	/**
	 * Money labels sit to the left of the first card: the bet level with it, insurance 38 units
	 * lower and winnings 76 units lower.
	 */
	private static int PLAYER_BET_X					= PLAYER_CARD_1_X - 10;
	private static int PLAYER_BET_Y					= PLAYER_CARD_1_Y + 0;
	private static int PLAYER_INSURANCE_X			= PLAYER_CARD_1_X - 10;
	private static int PLAYER_INSURANCE_Y			= PLAYER_CARD_1_Y + 38;
	private static int PLAYER_WINNINGS_X			= PLAYER_CARD_1_X - 10;
	private static int PLAYER_WINNINGS_Y			= PLAYER_CARD_1_Y + 76;
	
	/**
	 * Dealer slots follow the same 35 right, 9 down layout as the player's.
	 */
	private static int DEALER_CARD_1_X				= 103;
	private static int DEALER_CARD_1_Y				= 40;
	private static int DEALER_CARD_2_X				= DEALER_CARD_1_X + 35;
	private static int DEALER_CARD_2_Y				= DEALER_CARD_1_Y + 9;
	private static int DEALER_CARD_X_INCREMENT		= 25;
	private static int DEALER_TOTAL_X				= DEALER_CARD_1_X - 10;
	private static int DEALER_TOTAL_Y				= DEALER_CARD_1_Y + 20;
	private static int DEALER_HAND_LABEL_X			= (DEALER_CARD_1_X - 3);
	private static int DEALER_HAND_LABEL_Y 			= (DEALER_CARD_1_Y + 53);
	/**
	 * The peek image is drawn 5 units left of the hole card while an ANIM_PEEK_DEALER_CARD
	 * animation runs.
	 */
	private static int DEALER_CARD_PEEK_X			= DEALER_CARD_1_X - 5;
	private static int DEALER_CARD_PEEK_Y			= DEALER_CARD_1_Y;

	/**
	 * Positions of background overlays drawn only while the dealer-hits-soft-17 or insurance rule
	 * is active.
	 */
	private static int BG_DEALER_HITS_17_X			= 60;
	private static int BG_DEALER_HITS_17_Y			= 165;
	
	private static int BG_INSURANCE_X				= 72;
	private static int BG_INSURANCE_Y				= 220;

	/**
	 * Bet chips fly to PLAYER_BET_X - CHIP_WIDTH, one chip width left of the bet label.
	 */
	private static int CHIP_WIDTH					= 35;
	
	/**
	 * One banner serves the insurance, surrender, even money and game-over messages; its text
	 * image and the Yes and No buttons are placed relative to it.
	 */
	private static int BIG_BANNER_X					= 12;
	private static int BIG_BANNER_Y					= 155;
	private static int BIG_BANNER_TEXT_X			= BIG_BANNER_X + 76;
	private static int BIG_BANNER_TEXT_Y			= BIG_BANNER_Y + 33;
	private static int YES_BUTTON_X					= BIG_BANNER_X + 65;
	private static int NO_BUTTON_X					= BIG_BANNER_X + 164;
	private static int YES_BUTTON_Y					= BIG_BANNER_Y + 61;
	private static int NO_BUTTON_Y					= BIG_BANNER_Y + 61;

	private static int BUTTON_WIDTH					= 75;
	private static int BUTTON_HEIGHT				= 45;

	private static int BUTTONS_Y					= 410;
	private static int BUTTONS_X					= 10;

	/**
	 * Centered horizontally: (320 - 75) / 2 gives 122 in integer division.
	 */
	private static int BUTTONS_NEXTGAME_X			= (GameView.SCREEN_WIDTH - BUTTON_WIDTH) / 2;
	private static int BUTTONS_NEXTGAME_Y			= BUTTONS_Y;

	private static int BUTTONS_DEAL_X				= (GameView.SCREEN_WIDTH - BUTTON_WIDTH) / 2;
	private static int BUTTONS_DEAL_Y				= 265;

	/**
	 * Clear Bets sits right of Deal with a 15-unit gap: 122 + 75 + 15 = 212.
	 */
	private static int BUTTONS_CLEARBETS_X			= (GameView.SCREEN_WIDTH - BUTTON_WIDTH) / 2 + BUTTON_WIDTH + 15;
	private static int BUTTONS_CLEARBETS_Y			= 265;
	
	/**
	 * The chip panel is drawn BET_PANEL_HEIGHT units above the bottom edge once it has slid in.
	 */
	private static int BUTTONS_BET_X				= 0;
	private static int BET_PANEL_HEIGHT				= 83;
	private static int BUTTONS_BET_WIDTH			= 43;
	private static int BUTTONS_BET_HEIGHT			= 45;

	/**
	 * Offsets of the hint star from the top-left corner of the button it marks.
	 */
	private static int BUTTON_HINT_STAR_X_OFFSET 	= 56;
	private static int BUTTON_HINT_STAR_Y_OFFSET 	= -8;

	/**
	 * The highlight image is drawn 5 units up and left of the focused button so that it frames the
	 * button.
	 */
	private static int BUTTON_HIGHLIGHTER_X_OFFSET 	= -5;
	private static int BUTTON_HIGHLIGHTER_Y_OFFSET 	= -5;

	/**
	 * Hit areas in logical units, indexed by button id and compared with the touch point after
	 * scale(Rect). The array is final but its entries are replaced by adjustToScreenHeight; the
	 * chip rects here are panel-relative until then. The Yes and No rects appear three times
	 * because the insurance, surrender and even money offers share the same on-screen buttons.
	 */
	private static final Rect[] mButtonRect = {
		new Rect(
				BUTTONS_X,
				BUTTONS_Y,
				BUTTONS_X + BUTTON_WIDTH,
				BUTTONS_Y + BUTTON_HEIGHT),
		new Rect(
				BUTTONS_X + BUTTON_WIDTH,
				BUTTONS_Y,
				BUTTONS_X + BUTTON_WIDTH * 2,
				BUTTONS_Y + BUTTON_HEIGHT),
		new Rect(
				BUTTONS_X + BUTTON_WIDTH * 2,
				BUTTONS_Y,
				BUTTONS_X + BUTTON_WIDTH * 3,
				BUTTONS_Y + BUTTON_HEIGHT),
		new Rect(
				BUTTONS_X + BUTTON_WIDTH * 3,
				BUTTONS_Y,
				BUTTONS_X + BUTTON_WIDTH * 4,
				BUTTONS_Y + BUTTON_HEIGHT),

		new Rect(
				BUTTONS_NEXTGAME_X,
				BUTTONS_NEXTGAME_Y,
				BUTTONS_NEXTGAME_X + BUTTON_WIDTH,
				BUTTONS_NEXTGAME_Y + BUTTON_HEIGHT),
		new Rect(
				BUTTONS_DEAL_X,
				BUTTONS_DEAL_Y,
				BUTTONS_DEAL_X + BUTTON_WIDTH,
				BUTTONS_DEAL_Y + BUTTON_HEIGHT),
		new Rect(
				BUTTONS_CLEARBETS_X,
				BUTTONS_CLEARBETS_Y,
				BUTTONS_CLEARBETS_X + BUTTON_WIDTH,
				BUTTONS_CLEARBETS_Y + BUTTON_HEIGHT),
		new Rect(
				YES_BUTTON_X,
				YES_BUTTON_Y,
				YES_BUTTON_X + BUTTON_WIDTH,
				YES_BUTTON_Y + BUTTON_HEIGHT),
		new Rect(
				NO_BUTTON_X,
				NO_BUTTON_Y,
				NO_BUTTON_X + BUTTON_WIDTH,
				NO_BUTTON_Y + BUTTON_HEIGHT),

		new Rect(
				BUTTONS_BET_X + 20,
				24,
				BUTTONS_BET_X + 20 + BUTTONS_BET_WIDTH,
				BUTTONS_BET_HEIGHT + 24),
		new Rect(
				BUTTONS_BET_X + 79,
				31,
				BUTTONS_BET_X + 79 + BUTTONS_BET_WIDTH,
				BUTTONS_BET_HEIGHT + 31),
		new Rect(
				BUTTONS_BET_X + 139,
				32,
				BUTTONS_BET_X + 139 + BUTTONS_BET_WIDTH,
				BUTTONS_BET_HEIGHT + 32),
		new Rect(
				BUTTONS_BET_X + 199,
				31,
				BUTTONS_BET_X + 199 + BUTTONS_BET_WIDTH,
				BUTTONS_BET_HEIGHT + 31),
		new Rect(
				BUTTONS_BET_X + 258,
				24,
				BUTTONS_BET_X + 258 + BUTTONS_BET_WIDTH,
				BUTTONS_BET_HEIGHT + 24),
					
		new Rect(
				YES_BUTTON_X,
				YES_BUTTON_Y,
				YES_BUTTON_X + BUTTON_WIDTH,
				YES_BUTTON_Y + BUTTON_HEIGHT),
		new Rect(
				NO_BUTTON_X,
				NO_BUTTON_Y,
				NO_BUTTON_X + BUTTON_WIDTH,
				NO_BUTTON_Y + BUTTON_HEIGHT),
				
		new Rect(
				HAND_POINTER_LEFT_X,
				HAND_POINTER_LEFT_Y,
				HAND_POINTER_LEFT_X + HAND_POINTER_WIDTH,
				HAND_POINTER_LEFT_Y + HAND_POINTER_HEIGHT),
		new Rect(
				HAND_POINTER_RIGHT_X,
				HAND_POINTER_RIGHT_Y,
				HAND_POINTER_RIGHT_X + HAND_POINTER_WIDTH,
				HAND_POINTER_RIGHT_Y + HAND_POINTER_HEIGHT),
								
		new Rect(
				YES_BUTTON_X,
				YES_BUTTON_Y,
				YES_BUTTON_X + BUTTON_WIDTH,
				YES_BUTTON_Y + BUTTON_HEIGHT),
		new Rect(
				NO_BUTTON_X,
				NO_BUTTON_Y,
				NO_BUTTON_X + BUTTON_WIDTH,
				NO_BUTTON_Y + BUTTON_HEIGHT)
	};		
	
	/**
	 * Chip highlight positions as {x, y}, in BET_1..BET_50 order. Y is relative to the bet panel
	 * until adjustToScreenHeight sets it from the chip rects.
	 */
	private static final int[][] BET_BUTTON_HIGHTLIGHT_OFFSET = {
		{ 19, 24 },
		{ 78, 31 },
		{ 138, 32 },
		{ 197, 31 },
		{ 258, 24 }
	};
	
	/**
	 * Sine and cosine for each whole degree, 360 entries each, rebuilt by the constructor;
	 * renderCardLabels reads SIN_LUT to sway the hand labels.
	 */
	private static double[] SIN_LUT = null;
	private static double[] COS_LUT = null;
	
	/**
	 * Settings flags written by the setters near the end of the class; all start off.
	 */
	private boolean		mSoundEnabled		= false;
	private boolean		mVibrationEnabled	= false;
	private boolean		mDisplayHintStar	= false;
	private boolean		mDisplayPerfectPlayWarning	= false;
	
	/**
	 * Cash granted at newGame. setStartingCash changes it, but the new amount only shows at the
	 * next newGame.
	 */
	private int mStartingCash				= 100;
	/**
	 * 0 selects the dollar sign, 1 the pound sign and any other value the euro sign; see
	 * setCurrency.
	 */
	private int mCurrency					= 0;
	
	private String mCurrencyStr = "$";

	/**
	 * Density and pixel size of the default display; density feeds every scale, unscale and draw
	 * helper.
	 */
	private DisplayMetrics mDisplayMetrics = null;
	
	private GameActivity mParent;
	
	private int mWidth;
	private int mHeight;
	
	/**
	 * Owns the cards, hands, rules and strategy advice. fromByteArray replaces it with a restored
	 * instance.
	 */
	private Game mGame;
	/**
	 * Must be supplied through setGameStats before newGame, setCurrency or the end of a round,
	 * since each of these calls into it.
	 */
	private GameStats mGameStats;
	
	private int mTurn;
	/**
	 * Each money value comes in a pair: the plain field is the real amount and the underscored one
	 * is what the screen shows. processFrame moves each shown value one step per frame toward the
	 * real one, so the figures count up or down.
	 */
	private Bet mBet;
	private Bet _mBet;
	private Bet mCash;
	private Bet _mCash;
	private Vector<Bet> mWinnings;
	private Vector<Bet> _mWinnings;
	/**
	 * Number of dealer cards whose deal animation has finished. renderDealerCards draws only
	 * these, so a card still flying from the shoe is drawn once, by its animation.
	 */
	private int mDealerCardsDealt;
	/**
	 * Per split hand, the number of cards that have landed; same role as mDealerCardsDealt.
	 */
	private Vector<Integer> mPlayerCardsDealt;
	/**
	 * Per hand, whether insurance or surrender has already been offered, so dealtFinalCard and the
	 * split path do not repeat an offer.
	 */
	private Vector<Boolean> mPlayerOfferedInsurance;
	private Vector<Boolean> mPlayerOfferedSurrender;
	
	/**
	 * Index of the active hand in the game and in every per-hand vector, and the count of hands on
	 * the table.
	 */
	private int mPlayerHand;
	private int mPlayerHandsDealt;

	/**
	 * Frames left in the hole-card flip; turnDealerCard sets 20 and renderDealerCards counts it
	 * down once per drawn frame.
	 */
	private int mTurnCardFrame;

	/**
	 * Set when the chip panel's slide-in animation ends; only then are the chips, Deal and Clear
	 * Bets drawn.
	 */
	private boolean mChipSelectorVisible;
	/**
	 * At most one offer is drawn at a time, with insurance first, then surrender, then even money.
	 */
	private boolean mInsuranceOfferVisible;
	private boolean mEvenMoneyOfferVisible;
	private boolean mDealerHasPeekedHoleCard;
	private boolean mSurrenderOfferVisible;
	
	/**
	 * While set, any key or touch only closes the table.
	 */
	private boolean mDisplayStrategyTable;
	
	/**
	 * White text paints have black twins drawn one unit lower and to the right as a shadow.
	 * Several are resized or recolored on each use, so every render method sets what it needs
	 * before drawing.
	 */
	private Paint mGameTextPaint;
	private Paint mGameTextShadowPaint;
	private Paint mBetTextPaint;
	private Paint mBetTextShadowPaint;
	private Paint mButtonDisabledPaint;
	private Paint mUITextPaint;
	private Paint mUITextShadowPaint;
	private Paint mGameHandTotal;
	private Paint mChipPaint;
	private Paint mInsurancePaint;
	
	/**
	 * mButtonDown is the button pressed and not yet released; it fires on release. mSelectedButton
	 * is the D-pad focus, drawn with a highlight.
	 */
	private int mButtonDown;
	private int mSelectedButton;
	
	/**
	 * Scratch strings rebuilt for each hand in renderPlayerCards.
	 */
	private String mBetStr;
	private String mInsuranceStr;
	/**
	 * Per-hand total text such as 7/17 or Blackjack!, built by calculateHandTotalStrings.
	 */
	private Vector<String> mPlayerTotalString;
	
	/**
	 * Every queued animation advances on every frame, so the queue runs them side by side rather
	 * than one after another. Start delays provide the sequencing, and list order only sets
	 * drawing order.
	 */
	private Vector<AnimatedObject> mAnimationQueue;
	/**
	 * Vibration length in milliseconds for button presses.
	 */
	private long mDefaultVibrateDuration	= 50;
	private Vibrator mVibrate;
	
	/**
	 * Month abbreviations indexed by Calendar.MONTH, which runs from 0 to 11.
	 */
	public static String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	
	/**
	 * Sets up per-round state, measures the display to fit the 320-wide layout, and creates the
	 * paints and lookup tables. The game does not start here; newGame must be called, after
	 * setGameStats, to open the table.
	 */
	public GameView(GameActivity context)
	{
		super(context);

		mParent					= context;
		mButtonDown 			= NO_BUTTON;
		mSelectedButton			= NO_BUTTON;
		mChipSelectorVisible 	= false;
		mTurn 					= PLACE_BETS;
		mBet 					= new Bet(0);
		_mBet 					= new Bet(0);
		mCash 					= new Bet(mStartingCash);
		_mCash 					= new Bet(mStartingCash);
		mWinnings 				= new Vector<Bet>();
		_mWinnings 				= new Vector<Bet>();
		mInsuranceStr 			= "";
		mBetStr 				= "";
		mAnimationQueue 		= new Vector<AnimatedObject>();
		mPlayerCardsDealt 		= new Vector<Integer>();
		mPlayerOfferedInsurance = new Vector<Boolean>();
		mPlayerOfferedSurrender = new Vector<Boolean>();
		mDisplayStrategyTable 	= false;
		mPlayerTotalString 		= new Vector<String>();
		mDisplayMetrics			= new DisplayMetrics();

		// Reads the display size and density through the Activity's window manager.
		mParent.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		// The layout fields are static and may still hold values from an earlier instance, so
		// width and height go back to 320 by 480 before measuring.
		GameView.SCREEN_WIDTH	= 320;
		GameView.SCREEN_HEIGHT	= 480;		
		
		// Height in logical units is pixels over density; 800 pixels at density 2 gives 400, which
		// becomes SCREEN_HEIGHT. Taller screens keep 480, and the width is never changed.
		if(mDisplayMetrics.heightPixels / mDisplayMetrics.density < 480)
			GameView.SCREEN_HEIGHT = (int)(mDisplayMetrics.heightPixels / mDisplayMetrics.density);
		
		// Margins that center the scaled table: a 1080-pixel-wide display at density 3 scales 320
		// to 960 and gets (1080 - 960) / 2 = 60 pixels on each side.
		GameView.SCREEN_OFFSET_Y = (mDisplayMetrics.heightPixels - scale(GameView.SCREEN_HEIGHT)) / 2;
		GameView.SCREEN_OFFSET_X = (mDisplayMetrics.widthPixels - scale(GameView.SCREEN_WIDTH)) / 2;
		
		// Runs only once SCREEN_HEIGHT is known, since it anchors the chip panel to the bottom and
		// switches to the compact layout below 480.
		adjustToScreenHeight();
		
		// Focus is needed for onKeyDown and onKeyUp to receive D-pad events.
		setFocusableInTouchMode(true);
		setFocusable(true); 

		// If the service lookup throws, mVibrate stays null.
		try
		{
			mVibrate =
				(Vibrator)mParent.getSystemService( Context.VIBRATOR_SERVICE );
		}
		catch(Exception e) {}

		mGame = new Game();

		// Text sizes are in logical units; drawText multiplies them by density at draw time.
		mGameTextPaint = new Paint();
		mGameTextPaint.setARGB(255, 255, 255, 255);
		mGameTextPaint.setAntiAlias(true);
		mGameTextPaint.setTextAlign(Paint.Align.CENTER);
		mGameTextPaint.setTextSize(18);
		mGameTextPaint.setTypeface(GameRes.mGameFont);

		mGameTextShadowPaint = new Paint();
		mGameTextShadowPaint.setARGB(255, 0, 0, 0);
		mGameTextShadowPaint.setAntiAlias(true);
		mGameTextShadowPaint.setTextAlign(Paint.Align.CENTER);
		mGameTextShadowPaint.setTextSize(18);
		mGameTextShadowPaint.setTypeface(GameRes.mGameFont);

		mBetTextPaint = new Paint();
		mBetTextPaint.setARGB(255, 255, 255, 255);
		mBetTextPaint.setAntiAlias(true);
		mBetTextPaint.setTextAlign(Paint.Align.RIGHT);
		mBetTextPaint.setTextSize(27);
		mBetTextPaint.setTypeface(GameRes.mGameFont);

		mBetTextShadowPaint = new Paint();
		mBetTextShadowPaint.setARGB(255, 0, 0, 0);
		mBetTextShadowPaint.setAntiAlias(true);
		mBetTextShadowPaint.setTextAlign(Paint.Align.RIGHT);
		mBetTextShadowPaint.setTextSize(27);
		mBetTextShadowPaint.setTypeface(GameRes.mGameFont);

		// Alpha 128 draws a bitmap half transparent, which marks a disabled button.
		mButtonDisabledPaint = new Paint();
		mButtonDisabledPaint.setAlpha(128);

		mUITextPaint = new Paint();
		mUITextPaint.setARGB(255, 255, 255, 255);
		mUITextPaint.setAntiAlias(true);
		mUITextPaint.setTextAlign(Paint.Align.RIGHT);
		mUITextPaint.setTextSize(18);
		mUITextPaint.setTypeface(GameRes.mGameFontBold);

		mUITextShadowPaint = new Paint();
		mUITextShadowPaint.setARGB(255, 0, 0, 0);
		mUITextShadowPaint.setAntiAlias(true);
		mUITextShadowPaint.setTextAlign(Paint.Align.RIGHT);
		mUITextShadowPaint.setTextSize(18);
		mUITextShadowPaint.setTypeface(GameRes.mGameFontBold);

		mGameHandTotal = new Paint();
		mGameHandTotal.setARGB(255, 0, 0, 0);
		mGameHandTotal.setAntiAlias(true);
		mGameHandTotal.setTextAlign(Paint.Align.CENTER);
		mGameHandTotal.setTextSize(15);
		mGameHandTotal.setTypeface(GameRes.mGameFontBold);
		
		mChipPaint = new Paint();
		mChipPaint.setAlpha(255);

		// Half-transparent black, used to dim the table behind offer banners and the strategy
		// table.
		mInsurancePaint = new Paint();
		mInsurancePaint.setARGB(128, 0, 0, 0);

		// One entry per degree from 0 to 359; Math.sin and Math.cos take radians, hence toRadians.
		SIN_LUT = new double[360];
		COS_LUT = new double[360];
		
		for (int i = 0; i < 360; i++)
		{
			SIN_LUT[i] = Math.sin(Math.toRadians(i));
			COS_LUT[i] = Math.cos(Math.toRadians(i));
		}
	}

	/**
	 * Anchors the five chip rects to the bottom edge at SCREEN_HEIGHT - BET_PANEL_HEIGHT plus each
	 * chip's own offset, so at height 480 the 1 chip starts at Y 421. On heights below 480 it also
	 * lifts the play buttons, player cards, hand pointers and banner, and rebuilds the rects that
	 * class load computed from the tall layout.
	 */
	public void adjustToScreenHeight()
	{
		mButtonRect[BET_1_BUTTON] = new Rect(
				BUTTONS_BET_X + 20,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 24,
				BUTTONS_BET_X + 20 + BUTTONS_BET_WIDTH,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 24 + BUTTONS_BET_HEIGHT);
		mButtonRect[BET_5_BUTTON] = new Rect(
				BUTTONS_BET_X + 79,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 31,
				BUTTONS_BET_X + 79 + BUTTONS_BET_WIDTH,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 31 + BUTTONS_BET_HEIGHT);
		mButtonRect[BET_10_BUTTON] = new Rect(
				BUTTONS_BET_X + 139,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 32,
				BUTTONS_BET_X + 139 + BUTTONS_BET_WIDTH,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 32 + BUTTONS_BET_HEIGHT);
		mButtonRect[BET_25_BUTTON] = new Rect(
				BUTTONS_BET_X + 199,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 31,
				BUTTONS_BET_X + 199 + BUTTONS_BET_WIDTH,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 31 + BUTTONS_BET_HEIGHT);
		mButtonRect[BET_50_BUTTON] = new Rect(
				BUTTONS_BET_X + 258,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 24,
				BUTTONS_BET_X + 258 + BUTTONS_BET_WIDTH,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT + 24 + BUTTONS_BET_HEIGHT);

		// Each chip highlight sits 7 units below the top of its chip's rect, so at SCREEN_HEIGHT
		// 480 the first one is at Y 428.
		for (int i = 0; i < BET_BUTTON_HIGHTLIGHT_OFFSET.length; i++)
			BET_BUTTON_HIGHTLIGHT_OFFSET[i][Y] = mButtonRect[BET_1_BUTTON + i].top + 7;

		// Compact layout: the action buttons rise to Y 375, the player cards rise 21 units to Y
		// 246, and the hand total moves left of the cards to X 53.
		if(GameView.SCREEN_HEIGHT < 480)
		{
			GameView.BUTTONS_Y						= 375;

			GameView.PLAYER_CARD_1_X				= 103;
			GameView.PLAYER_CARD_1_Y				= 267 - 21;
			GameView.PLAYER_CARD_2_X				= GameView.PLAYER_CARD_1_X + 35;
			GameView.PLAYER_CARD_2_Y				= GameView.PLAYER_CARD_1_Y + 9;
			GameView.PLAYER_CARD_X_INCREMENT		= 25;
			GameView.PLAYER_CARD_Y_INCREMENT		= 0;
			GameView.PLAYER_TOTAL_X					= GameView.PLAYER_CARD_1_X - 50;
			GameView.PLAYER_TOTAL_Y					= GameView.PLAYER_CARD_1_Y;
			GameView.PLAYER_HAND_LABEL_X			= (GameView.PLAYER_CARD_1_X - 3);
			GameView.PLAYER_HAND_LABEL_Y			= (GameView.PLAYER_CARD_1_Y + 53);
			GameView.PLAYER_HAND_X_OFFSET			= 250;
			GameView.PLAYER_BET_X					= GameView.PLAYER_CARD_1_X - 10;
			GameView.PLAYER_BET_Y					= GameView.PLAYER_CARD_1_Y + 0;
			GameView.PLAYER_INSURANCE_X				= GameView.PLAYER_CARD_1_X - 10;
			GameView.PLAYER_INSURANCE_Y				= GameView.PLAYER_CARD_1_Y + 38;
			GameView.PLAYER_WINNINGS_X				= GameView.PLAYER_CARD_1_X - 10;
			GameView.PLAYER_WINNINGS_Y				= GameView.PLAYER_CARD_1_Y + 76;
		
			GameView.BUTTONS_NEXTGAME_X				= (GameView.SCREEN_WIDTH - BUTTON_WIDTH) / 2;
			GameView.BUTTONS_NEXTGAME_Y				= GameView.BUTTONS_Y;
		
			GameView.BUTTONS_DEAL_X					= (GameView.SCREEN_WIDTH - BUTTON_WIDTH) / 2;
			GameView.BUTTONS_DEAL_Y					= 245;

			GameView.BUTTONS_CLEARBETS_X			= (GameView.SCREEN_WIDTH - BUTTON_WIDTH) / 2 + BUTTON_WIDTH + 15;
			GameView.BUTTONS_CLEARBETS_Y			= 245;

			GameView.BUTTONS_BET_X					= 0;
		
			GameView.HAND_POINTER_LEFT_X	= 30;
			GameView.HAND_POINTER_LEFT_Y	= 375 + 5;
			GameView.HAND_POINTER_RIGHT_X	= (GameView.SCREEN_WIDTH - 30 - HAND_POINTER_WIDTH);
			GameView.HAND_POINTER_RIGHT_Y	= 375 + 5;
			
			// These rects must be rebuilt from the new values; the static array entries were
			// computed once from the tall layout.
			mButtonRect[HIT_BUTTON] = new Rect(
					BUTTONS_X,
					BUTTONS_Y,
					BUTTONS_X + BUTTON_WIDTH,
					BUTTONS_Y + BUTTON_HEIGHT);
			mButtonRect[STAND_BUTTON] = new Rect(
					BUTTONS_X + BUTTON_WIDTH,
					BUTTONS_Y,
					BUTTONS_X + BUTTON_WIDTH * 2,
					BUTTONS_Y + BUTTON_HEIGHT);
			mButtonRect[DOUBLE_BUTTON] = new Rect(
					BUTTONS_X + BUTTON_WIDTH * 2,
					BUTTONS_Y,
					BUTTONS_X + BUTTON_WIDTH * 3,
					BUTTONS_Y + BUTTON_HEIGHT);
			mButtonRect[SPLIT_BUTTON] = new Rect(
					BUTTONS_X + BUTTON_WIDTH * 3,
					BUTTONS_Y,
					BUTTONS_X + BUTTON_WIDTH * 4,
					BUTTONS_Y + BUTTON_HEIGHT);

			mButtonRect[NEXTGAME_BUTTON] = new Rect(
					BUTTONS_NEXTGAME_X,
					BUTTONS_NEXTGAME_Y,
					BUTTONS_NEXTGAME_X + BUTTON_WIDTH,
					BUTTONS_NEXTGAME_Y + BUTTON_HEIGHT);
			mButtonRect[DEAL_BUTTON] = new Rect(
					BUTTONS_DEAL_X,
					BUTTONS_DEAL_Y,
					BUTTONS_DEAL_X + BUTTON_WIDTH,
					BUTTONS_DEAL_Y + BUTTON_HEIGHT);
			mButtonRect[CLEARBETS_BUTTON] = new Rect(
					BUTTONS_CLEARBETS_X,
					BUTTONS_CLEARBETS_Y,
					BUTTONS_CLEARBETS_X + BUTTON_WIDTH,
					BUTTONS_CLEARBETS_Y + BUTTON_HEIGHT);
			mButtonRect[LEFT_SPLIT_BUTTON] = new Rect(
					HAND_POINTER_LEFT_X,
					HAND_POINTER_LEFT_Y,
					HAND_POINTER_LEFT_X + HAND_POINTER_WIDTH,
					HAND_POINTER_LEFT_Y + HAND_POINTER_HEIGHT);
			mButtonRect[RIGHT_SPLIT_BUTTON] = new Rect(
					HAND_POINTER_RIGHT_X,
					HAND_POINTER_RIGHT_Y,
					HAND_POINTER_RIGHT_X + HAND_POINTER_WIDTH,
					HAND_POINTER_RIGHT_Y + HAND_POINTER_HEIGHT);
			
			// The banner and its Yes and No buttons rise 10 units.
			GameView.BIG_BANNER_X				= 12;
			GameView.BIG_BANNER_Y				= 155 - 10;
			GameView.BIG_BANNER_TEXT_X			= GameView.BIG_BANNER_X + 76;
			GameView.BIG_BANNER_TEXT_Y			= GameView.BIG_BANNER_Y + 33;
			GameView.YES_BUTTON_X				= GameView.BIG_BANNER_X + 65;
			GameView.NO_BUTTON_X				= GameView.BIG_BANNER_X + 164;
			GameView.YES_BUTTON_Y				= GameView.BIG_BANNER_Y + 61;
			GameView.NO_BUTTON_Y				= GameView.BIG_BANNER_Y + 61;

			// The insurance, surrender and even money offers each have a Yes id with No right
			// after it.
			for (int yes : new int[] { INSURANCE_YES_BUTTON, SURRENDER_YES_BUTTON, EVEN_MONEY_YES_BUTTON })
			{
				mButtonRect[yes] = new Rect(YES_BUTTON_X, YES_BUTTON_Y, YES_BUTTON_X + BUTTON_WIDTH, YES_BUTTON_Y + BUTTON_HEIGHT);
				mButtonRect[yes + 1] = new Rect(NO_BUTTON_X, NO_BUTTON_Y, NO_BUTTON_X + BUTTON_WIDTH, NO_BUTTON_Y + BUTTON_HEIGHT);
			}
		}
	}

	/**
	 * Starts a whole new session: resets the stats and hands-won count, resets the game, restores
	 * cash to mStartingCash, clears the bet, then slides the chip panel in. Depends on mGameStats
	 * being set.
	 */
	public void newGame()
	{
		mParent.resetHandsWon();
		mGameStats.resetGameStats();
		
		mPlayerCardsDealt.removeAllElements();
		// Every per-hand vector restarts with exactly one entry, for hand 0, so
		// elementAt(mPlayerHand) is valid before any deal.
		mPlayerCardsDealt.add(new Integer(0));
		
		mWinnings.removeAllElements();
		mWinnings.add(new Bet(0));
		_mWinnings.removeAllElements();
		_mWinnings.add(new Bet(0));
		
		mPlayerOfferedInsurance.removeAllElements();
		mPlayerOfferedInsurance.add(new Boolean(false));
		mPlayerOfferedSurrender.removeAllElements();
		mPlayerOfferedSurrender.add(new Boolean(false));

		mPlayerHand = 0;
		mPlayerHandsDealt = 1;
		mDealerCardsDealt = 0;
		
		mGame.resetGame();
		
		mCash.set(mStartingCash);
		_mCash.set(mStartingCash);
		
		mBet.set(0);
		_mBet.set(0);
		
		mChipSelectorVisible = false;
		
		mTurn = PLACE_BETS;
		
		// The chip panel slides from just below the screen up to SCREEN_HEIGHT - 83 over 20 frames
		// with no delay; its end sets mChipSelectorVisible.
		mAnimationQueue.add(
			new AnimatedObject(
				ANIM_SHOW_BETS,
				0,
				0,
				GameView.SCREEN_HEIGHT,
				0,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT,
				20,
				0));

		// With a D-pad the focus starts on the 1 chip; in touch mode nothing is focused.
		if (!isInTouchMode()) mSelectedButton = BET_1_BUTTON;
	}
	
	/**
	 * Opens the next round after the table is cleared, keeping the cash. The previous bet is
	 * placed again: if cash covers it the stake is taken from cash, otherwise the bet shrinks to
	 * all remaining cash, so a 25 bet with 10 in cash becomes a 10 bet with 0 cash.
	 */
	public void nextGame()
	{
		mParent.doAffiliateAd();
		
		mPlayerCardsDealt.removeAllElements();
		mPlayerCardsDealt.add(new Integer(0));
		
		mPlayerTotalString.removeAllElements();
		mPlayerTotalString.add(new String(""));
		
		mWinnings.removeAllElements();
		mWinnings.add(new Bet(0));
		_mWinnings.removeAllElements();
		_mWinnings.add(new Bet(0));
		
		mPlayerOfferedInsurance.removeAllElements();
		mPlayerOfferedInsurance.add(new Boolean(false));
		mPlayerOfferedSurrender.removeAllElements();
		mPlayerOfferedSurrender.add(new Boolean(false));

		mPlayerHand = 0;
		mPlayerHandsDealt = 1;
		mDealerCardsDealt = 0;
		
		mChipSelectorVisible = false;
		
		mTurn = PLACE_BETS;
	
		mAnimationQueue.add(
			new AnimatedObject(
				ANIM_SHOW_BETS,
				0,
				0,
				GameView.SCREEN_HEIGHT,
				0,
				GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT,
				20,
				0));
		
		// calculateWinnings returned the stake to cash after a win or push, and after a loss it
		// was already gone, so it is taken from cash again to stand as the new bet.
		if (mCash.isGreaterThanOrEqualTo(mBet))
			mCash.subtract(mBet);
		else
		{
			// mBet and mCash are replaced rather than set here, so other code must read the fields
			// rather than keep references to the old Bet objects.
			mBet = new Bet(mCash);
			mCash = new Bet(0);
		}

		
		mGame.newGame();
	}


	/**
	 * Passes the rule preferences to the game. List preferences are stored as strings and parsed
	 * to int, so a stored value that is not a number throws NumberFormatException; the argument
	 * order must match Game.applySettings.
	 */
	public void applySettings(SharedPreferences settings)
	{
		Resources r = getResources();

		mGame.applySettings(
			Integer.parseInt(settings.getString(r.getString(R.string.key_num_decks), "5")),
			settings.getBoolean(r.getString(R.string.key_hit_soft_17), true),
			Integer.parseInt(settings.getString(r.getString(R.string.key_double_rule), "0")),
			Integer.parseInt(settings.getString(r.getString(R.string.key_insurance_rule), "2")),
			settings.getBoolean(r.getString(R.string.key_dealer_peek), true),
			settings.getBoolean(r.getString(R.string.key_only_split_same_rank), false),
			settings.getBoolean(r.getString(R.string.key_no_45ten_split), false),
			settings.getBoolean(r.getString(R.string.key_hit_split_aces), false),
			settings.getBoolean(r.getString(R.string.key_resplit_aces), true),
			settings.getBoolean(r.getString(R.string.key_double_on_split), true),
			Integer.parseInt(settings.getString(r.getString(R.string.key_max_split_hands), "2")),
			settings.getBoolean(r.getString(R.string.key_split_aces), true),
			Integer.parseInt(settings.getString(r.getString(R.string.key_surrender_rule), "0")),
			Integer.parseInt(settings.getString(r.getString(R.string.key_shuffle), "1")));
	}
	
	/**
	 * Deals the opening cards. The shown bet and cash jump to the real values first, so no
	 * counting runs during the deal. The four animations alternate player, dealer, player, dealer
	 * at 0, 400, 800 and 1200 ms; each landing raises a card count, and the last,
	 * ANIM_DEALER_CARD_2, hands control to dealtFinalCard.
	 */
	public void deal()
	{
		_mBet.set(mBet);
		_mCash.set(mCash);

		mPlayerCardsDealt.removeAllElements();
		mPlayerCardsDealt.add(new Integer(0));
		
		mPlayerTotalString.removeAllElements();
		mPlayerTotalString.add(new String(""));
		
		mWinnings.removeAllElements();
		mWinnings.add(new Bet(0));
		_mWinnings.removeAllElements();
		_mWinnings.add(new Bet(0));
		
		mPlayerOfferedInsurance.removeAllElements();
		mPlayerOfferedInsurance.add(new Boolean(false));
		mPlayerOfferedSurrender.removeAllElements();
		mPlayerOfferedSurrender.add(new Boolean(false));
		
		mGame.deal(mBet, mCash);
		
		mPlayerHand = 0;
		mPlayerHandsDealt = 1;
		mDealerCardsDealt = 0;
		mDealerHasPeekedHoleCard = false;
		mSurrenderOfferVisible = false;
		mTurn = DEALING;

		// Drops anything still queued, such as chips still flying. activateButton queues the
		// hide-bets slide only after this method returns, so that slide is not cleared here.
		mAnimationQueue.removeAllElements();
		mAnimationQueue.add(
			new AnimatedObject(
					ANIM_PLAYER_CARD_1,
					0,
					SHOE_X,
					SHOE_Y,
					PLAYER_CARD_1_X,
					PLAYER_CARD_1_Y,
					25,
					0));
		// Dealer card 1 is the hole card; renderAnimatedObjects draws it face down while it flies.
		mAnimationQueue.add(
			new AnimatedObject(
					ANIM_DEALER_CARD_1,
					0,
					SHOE_X,
					SHOE_Y,
					DEALER_CARD_1_X,
					DEALER_CARD_1_Y,
					20,
					400));
		mAnimationQueue.add(
			new AnimatedObject(
					ANIM_PLAYER_CARD_2,
					1,
					SHOE_X,
					SHOE_Y,
					PLAYER_CARD_2_X,
					PLAYER_CARD_2_Y,
					25,
					800));
		mAnimationQueue.add(
			new AnimatedObject(
					ANIM_DEALER_CARD_2,
					1,
					SHOE_X,
					SHOE_Y,
					DEALER_CARD_2_X,
					DEALER_CARD_2_Y,
					20,
					1200));
		
		doSound(R.raw.card_deal_2x2);
	}
	
	/**
	 * Draws one card from the game and flies it to the next free slot, computed from the landed
	 * count: with 2 dealer cards down, the third goes to X 138 + 25 * 1 = 163. The token is the
	 * new card's index, which the renderer uses to fetch it. Any other destination only plays the
	 * sound.
	 */
	public void dealSingleCard(int destination)
	{
		if (destination == DEALER)
		{
			mGame.hitDealer();
			
			mAnimationQueue.add(
				new AnimatedObject(
						ANIM_DEALER_CARD,
						mGame.getDealerHand().getLastCardIndex(),
						SHOE_X,
						SHOE_Y,
						DEALER_CARD_2_X + (DEALER_CARD_X_INCREMENT * (mDealerCardsDealt - 1)),
						DEALER_CARD_2_Y,
						20,
						0));
		}
		else if (destination == PLAYER)
		{
			mGame.hit(mCash);
			
			mAnimationQueue.add(
				new AnimatedObject(
						ANIM_PLAYER_CARD,
						mGame.getPlayerHand().getLastCardIndex(),
						SHOE_X,
						SHOE_Y,
						PLAYER_CARD_2_X + (PLAYER_CARD_X_INCREMENT * (mPlayerCardsDealt.elementAt(mPlayerHand) - 1)),
						PLAYER_CARD_2_Y,
						25,
						0));
		}
		
		doSound(R.raw.card_deal_1);
	}
	
	/**
	 * Flips the hole card. The animation moves nothing and only times 20 frames; renderDealerCards
	 * draws the flip from mTurnCardFrame, and when the timer ends animationFinished lets the
	 * dealer draw or settles the round.
	 */
	public void turnDealerCard()
	{
		mAnimationQueue.add(
			new AnimatedObject(
					ANIM_TURN_DEALER_CARD,
					20,
					0));

		mTurnCardFrame = 20;
		doSound(R.raw.card_deal_1);
	}

	/**
	 * Ends the active hand. Split hands are played from the highest index down, so a hand above
	 * index 0 still has a hand to its left: a 35-frame pause shows its label, then moveHands(LEFT)
	 * brings that hand in. Only hand 0 passes play to the dealer.
	 */
	public void stand()
	{
		if (mPlayerHand > 0)
		{
			mTurn = PAUSE_SPLIT;
			
			mAnimationQueue.add(
				new AnimatedObject(
					ANIM_PAUSE_SPLIT,
					35,
					0));
		}
		else
		{
			mTurn = DEALER;
			
			turnDealerCard();

			// Focus moves to Next Game only while the D-pad is in use.
			if (mSelectedButton != NO_BUTTON)
				mSelectedButton = NEXTGAME_BUTTON;
		}
	}

	/**
	 * Splits the active hand. A second stake equal to mBet leaves cash, the current hand keeps one
	 * card, and a new one-card hand is inserted right after it and made active. Each per-hand
	 * vector gets an entry at that same index so all stay aligned. Two animations then slide the
	 * old hand's card 250 units left and the new hand's card from the second slot into the first.
	 */
	public void split()
	{
		mCash.subtract(mBet);
		mTurn = SPLITTING;
		if (mSelectedButton == SPLIT_BUTTON) mSelectedButton = HIT_BUTTON;
		
		mPlayerCardsDealt.setElementAt(new Integer(1), mPlayerHand);
		mPlayerHand++;
		mPlayerHandsDealt++;
		mPlayerCardsDealt.insertElementAt(new Integer(1), mPlayerHand);
		mWinnings.insertElementAt(new Bet(0), mPlayerHand);
		_mWinnings.insertElementAt(new Bet(0), mPlayerHand);
		mPlayerTotalString.insertElementAt("", mPlayerHand);
		mPlayerOfferedInsurance.insertElementAt(new Boolean(false), mPlayerHand);
		
		mGame.split(mBet, mCash);

		// With one card per hand, each string becomes the card's value, or 1/11 for an ace.
		calculateHandTotalStrings();
		
		// Token 0 is read from hand mPlayerHand - 1 and token 1 from the active hand;
		// animationFinished deals the new hand's second card when token 1 lands.
		mAnimationQueue.add(
			new AnimatedObject(
					ANIM_SPLIT_CARDS,
					0,
					PLAYER_CARD_1_X,
					PLAYER_CARD_1_Y,
					PLAYER_CARD_1_X - PLAYER_HAND_X_OFFSET,
					PLAYER_CARD_1_Y,
					25,
					0));
		
		mAnimationQueue.add(
			new AnimatedObject(
					ANIM_SPLIT_CARDS,
					1,
					PLAYER_CARD_2_X,
					PLAYER_CARD_2_Y,
					PLAYER_CARD_1_X,
					PLAYER_CARD_1_Y,
					25,
					0));
	}
	
	/**
	 * Slides every card of every hand 250 units so the neighboring hand becomes active, returning
	 * early at either end. While mTurn is a MOVING_HANDS state cards are drawn only through these
	 * animations, so each card gets its own. With two hands, hand 1 active and direction LEFT,
	 * hand 0 moves from offset -250 to 0 and hand 1 from 0 to 250, then mPlayerHand becomes 0.
	 */
	public void moveHands(int direction)
	{
		if (direction == LEFT)
		{
			if (mPlayerHand == 0) return;
		}
		else if (direction == RIGHT)
		{
			if (mPlayerHand == (mPlayerHandsDealt - 1)) return;
		}

		// Keeps D-pad focus on something visible. If the pointer in use will vanish because the
		// move reaches the last or first hand, focus goes to Next Game: with 3 hands and hand 1
		// active, moving right reaches hand 2 and the right pointer disappears. Any other focused
		// button becomes Stand.
		if (mSelectedButton == RIGHT_SPLIT_BUTTON)
		{
			if (mPlayerHand == (mPlayerHandsDealt - 2))
				mSelectedButton = NEXTGAME_BUTTON;
		}
		else if (mSelectedButton == LEFT_SPLIT_BUTTON)
		{
			if (mPlayerHand == 1)
				mSelectedButton = NEXTGAME_BUTTON;
		}
		else if (mSelectedButton != NO_BUTTON)
			mSelectedButton = STAND_BUTTON;
		
		// A move made after the round, while browsing results, ends back in FINISHED; a move made
		// during play ends by dealing the next hand's second card.
		if (mTurn == FINISHED)
			mTurn = MOVING_HANDS_FINSIHED;
		else
			mTurn = MOVING_HANDS;
		
		// Offset of hand 0 relative to the active hand; each later hand adds 250.
		int xo = -(mPlayerHand * PLAYER_HAND_X_OFFSET);
		
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		
		for (int hand = 0; hand < mPlayerHandsDealt; hand++)
		{
			int nCards = mPlayerCardsDealt.elementAt(hand);
			
			for (int card = 0; card < nCards; card++)
			{
				if (card == 0)
				{
					x1 = PLAYER_CARD_1_X + xo;
					y1 = PLAYER_CARD_1_Y;
				}
				else if (card == 1)
				{
					x1 = PLAYER_CARD_2_X + xo;
					y1 = PLAYER_CARD_2_Y;
				}
				else
				{
					x1 = PLAYER_CARD_2_X + xo + PLAYER_CARD_X_INCREMENT * (card - 1);
					y1 = PLAYER_CARD_2_Y + PLAYER_CARD_Y_INCREMENT * (card - 1);
				}
				
				if (direction == LEFT)
				{
					x2 = x1 + PLAYER_HAND_X_OFFSET;
					y2 = y1;
				}
				else
				{
					x2 = x1 - PLAYER_HAND_X_OFFSET;
					y2 = y1;
				}
				
				mAnimationQueue.add(
					new AnimatedObject(
							ANIM_MOVE_HAND,
							hand,
							card,
							x1,
							y1,
							x2,
							y2,
							25,
							0));				
			}
			
			xo += PLAYER_HAND_X_OFFSET;
		}
		
		if (direction == LEFT) mPlayerHand--;
		else mPlayerHand++;
		
		// Tells the game which hand is now active, so later calls for the active hand refer to it.
		mGame.selectHand(mPlayerHand, mCash);
	}

	/**
	 * Paints one frame and advances the game by one step. Inside the translate everything is in
	 * logical units, scaled by the draw helpers. Betting shows the chip panel; clearing, splitting
	 * and moving show only animated cards; every other state shows the full table, buttons, labels
	 * and any offer. Because processFrame runs here and invalidate asks for the next frame,
	 * animation speed follows the frame rate, and nothing advances until GameRes reports its
	 * resources loaded.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Clears the whole canvas to black, which also fills the margins.
		canvas.drawARGB(255, 0, 0, 0);
		
		// Shifts drawing by the pixel margins so the scaled table is centered.
		canvas.translate(GameView.SCREEN_OFFSET_X, GameView.SCREEN_OFFSET_Y);

		if (GameRes.resourcesLoaded)
		{
			drawBitmap(canvas, GameRes.mBackgroundBitmap, 0, 0, null);
		
			if (Game.ruleDealerHitsSoft17)
			{
				drawBitmap(
					canvas,
					GameRes.mBackgroundDealerHitsSoft17Bitmap,
					BG_DEALER_HITS_17_X,
					BG_DEALER_HITS_17_Y,
					null);
			}
			
			if (Game.ruleDealerInsurance > 0)
			{
				drawBitmap(
					canvas,
					GameRes.mBackgroundInsuranceBitmap,
					BG_INSURANCE_X,
					BG_INSURANCE_Y,
					null);
			}
			
			
			if (mTurn == PLACE_BETS)
			{
				if (mChipSelectorVisible)
				{
					drawBitmap(canvas, GameRes.mBackgroundChipSelectorUpBitmap, BUTTONS_BET_X, GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT, null);
				
					// A pressed chip is shown by drawing the pressed-panel image clipped to that
					// chip's rect, leaving the other chips in their normal look.
					if (mButtonDown >= BET_1_BUTTON && mButtonDown <= BET_50_BUTTON)
					{
						canvas.save();
						clipRect(canvas, mButtonRect[mButtonDown]);
					
						drawBitmap(canvas, GameRes.mBackgroundChipSelectorDownBitmap, BUTTONS_BET_X, GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT, null);
					
						canvas.restore();
					}

					// Shows _mBet, the counting value, not mBet.
					renderMoneyLabel(canvas, PLAYER_BET_X, PLAYER_BET_Y, R.string.ui_bet_label, _mBet.toString());

				
					// With no bet, Deal and Clear Bets are drawn half transparent; onTouchEvent
					// also refuses them then.
					if (mBet.isGreaterThanZero())
					{
						drawBitmap(canvas, (mButtonDown == DEAL_BUTTON ? GameRes.mDealButtonDownBitmap : GameRes.mDealButtonUpBitmap), BUTTONS_DEAL_X, BUTTONS_DEAL_Y, null);
						drawBitmap(canvas, (mButtonDown == CLEARBETS_BUTTON ? GameRes.mClearBetsButtonDownBitmap : GameRes.mClearBetsButtonUpBitmap), BUTTONS_CLEARBETS_X, BUTTONS_CLEARBETS_Y, null);
					}
					else
					{
						drawBitmap(canvas, (mButtonDown == DEAL_BUTTON ? GameRes.mDealButtonDownBitmap : GameRes.mDealButtonUpBitmap), BUTTONS_DEAL_X, BUTTONS_DEAL_Y, mButtonDisabledPaint);
						drawBitmap(canvas, (mButtonDown == CLEARBETS_BUTTON ? GameRes.mClearBetsButtonDownBitmap : GameRes.mClearBetsButtonUpBitmap), BUTTONS_CLEARBETS_X, BUTTONS_CLEARBETS_Y, mButtonDisabledPaint);
					}

					
					if (mSelectedButton == DEAL_BUTTON)
					{
						drawBitmap(canvas, GameRes.mButtonHighlightBitmap, BUTTONS_DEAL_X + BUTTON_HIGHLIGHTER_X_OFFSET, BUTTONS_DEAL_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
					}
					else if (mSelectedButton == CLEARBETS_BUTTON)
					{
						drawBitmap(canvas, GameRes.mButtonHighlightBitmap, BUTTONS_CLEARBETS_X + BUTTON_HIGHLIGHTER_X_OFFSET, BUTTONS_CLEARBETS_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
					}
					else if (mSelectedButton == BET_1_BUTTON)
					{
						drawBitmap(canvas, GameRes.mChipHighlightBitmap, BET_BUTTON_HIGHTLIGHT_OFFSET[0][X], BET_BUTTON_HIGHTLIGHT_OFFSET[0][Y], null);
					}
					else if (mSelectedButton == BET_5_BUTTON)
					{
						drawBitmap(canvas, GameRes.mChipHighlightBitmap, BET_BUTTON_HIGHTLIGHT_OFFSET[1][X], BET_BUTTON_HIGHTLIGHT_OFFSET[1][Y], null);
					}
					else if (mSelectedButton == BET_10_BUTTON)
					{
						drawBitmap(canvas, GameRes.mChipHighlightBitmap, BET_BUTTON_HIGHTLIGHT_OFFSET[2][X], BET_BUTTON_HIGHTLIGHT_OFFSET[2][Y], null);
					}
					else if (mSelectedButton == BET_25_BUTTON)
					{
						drawBitmap(canvas, GameRes.mChipHighlightBitmap, BET_BUTTON_HIGHTLIGHT_OFFSET[3][X], BET_BUTTON_HIGHTLIGHT_OFFSET[3][Y], null);
					}
					else if (mSelectedButton == BET_50_BUTTON)
					{
						drawBitmap(canvas, GameRes.mChipHighlightBitmap, BET_BUTTON_HIGHTLIGHT_OFFSET[4][X], BET_BUTTON_HIGHTLIGHT_OFFSET[4][Y], null);
					}

					// Game over: nothing bet and cash below 1 major unit, so no chip can be
					// placed. The banner is drawn 100 units above its usual place.
					if (mBet.isZero() && mCash.isLessThan(1, 0))
					{
						drawBitmap(canvas, GameRes.mBigBannerBitmap, BIG_BANNER_X, BIG_BANNER_Y - 100, null);
						drawBitmap(canvas, GameRes.mBigBannerGameOverBitmap, BIG_BANNER_TEXT_X, BIG_BANNER_TEXT_Y - 100, null);
					}
				}

				renderUI(canvas);
				renderAnimatedObjects(canvas);
			}
			else if (mTurn == CLEAR_TABLE)
			{
				renderUI(canvas);
				renderAnimatedObjects(canvas);
			}
			else if (mTurn == SPLITTING || mTurn == MOVING_HANDS || mTurn == MOVING_HANDS_FINSIHED)
			{
				renderUI(canvas);
				renderDealerCards(canvas);
				renderAnimatedObjects(canvas);
			}
			else
			{
				renderUI(canvas);
				renderDealerCards(canvas);
				// Puts the active hand at offset 0; hand h is drawn at (h - mPlayerHand) * 250.
				int xo = -(mPlayerHand * PLAYER_HAND_X_OFFSET);
				
				for (int h = 0; h < mPlayerHandsDealt; h++)
				{
					renderPlayerCards(canvas, h, xo);
					xo += PLAYER_HAND_X_OFFSET;
				}

				renderButtons(canvas);
				renderAnimatedObjects(canvas);
				// Labels are drawn after the cards so they sit on top.
				renderCardLabels(canvas);
				
				if (mInsuranceOfferVisible) renderInsurance(canvas);
				else if (mSurrenderOfferVisible) renderSurrender(canvas);
				else if (mEvenMoneyOfferVisible) renderEvenMoney(canvas);
			}
			
			// Back to raw pixels. The black bars hide anything drawn into the margins, such as
			// cards leaving the shoe above the table or neighboring split hands.
			canvas.translate(-GameView.SCREEN_OFFSET_X, -GameView.SCREEN_OFFSET_Y);

			if (GameView.SCREEN_OFFSET_Y > 0)
			{
				Paint p = new Paint();
				p.setARGB(255, 0, 0, 0);
				canvas.drawRect(0, 0, canvas.getWidth(), GameView.SCREEN_OFFSET_Y, p);
				canvas.drawRect(0, canvas.getHeight() - GameView.SCREEN_OFFSET_Y, canvas.getWidth(), canvas.getHeight(), p);
			}
			
			if (GameView.SCREEN_OFFSET_X > 0)
			{
				Paint p = new Paint();
				p.setARGB(255, 0, 0, 0);
				canvas.drawRect(0, 0, GameView.SCREEN_OFFSET_X, canvas.getHeight(), p);
				canvas.drawRect(canvas.getWidth() - GameView.SCREEN_OFFSET_X, 0, canvas.getWidth(), canvas.getHeight(), p);
			}
			
			// Drawn last, in raw pixels over the whole canvas.
			if (mDisplayStrategyTable)
				renderStrategyTable(canvas);

			processFrame();
			invalidate();
		}
	}
	

	/**
	 * Draws the cash counter right-aligned near the top-right of the background, with a small CASH
	 * tag to its left. measureText runs on the unscaled paint, so its width is already in logical
	 * units. Size, alignment and color are set on every call because renderButtons recolors
	 * mUITextPaint for its surrender hint.
	 */
	public void renderUI(Canvas c)
	{
		mUITextPaint.setTextSize(17);
		mUITextPaint.setTextAlign(Paint.Align.RIGHT);
		mUITextPaint.setARGB(255, 255, 255, 255);
		mUITextShadowPaint.setTextSize(17);
		mUITextShadowPaint.setTextAlign(Paint.Align.RIGHT);
		// Each text is drawn twice, the black copy one unit right and down as a shadow.
		drawText(c, mCurrencyStr + _mCash.toString(), unscale(GameRes.mBackgroundBitmap.getWidth()) - 11 + 1, 19, mUITextShadowPaint);
		drawText(c, mCurrencyStr + _mCash.toString(), unscale(GameRes.mBackgroundBitmap.getWidth()) - 11, 18, mUITextPaint);

		int x = unscale(GameRes.mBackgroundBitmap.getWidth()) - 11 - (int)mUITextPaint.measureText(mCurrencyStr + _mCash.toString()) - 3;
		
		mUITextPaint.setTextSize(10);
		mUITextPaint.setTextAlign(Paint.Align.RIGHT);
		mUITextShadowPaint.setTextSize(10);
		mUITextShadowPaint.setTextAlign(Paint.Align.RIGHT);
		drawText(c, "CASH", x + 1, 19, mUITextShadowPaint);
		drawText(c, "CASH", x, 18, mUITextPaint);
	}
	
	/**
	 * Draws one hand's landed cards, its total badge and its money labels at horizontal offset
	 * xoff. A hand whose first card would start past the right edge is skipped entirely.
	 */
	public void renderPlayerCards(Canvas c, int hand, int xoff)
	{
		if (PLAYER_CARD_1_X + xoff > GameView.SCREEN_WIDTH)
			return;
		
		int cardsDealt 		= mPlayerCardsDealt.elementAt(hand);
		String totalString 	= mPlayerTotalString.elementAt(hand);
		Bet winnings 		= mWinnings.elementAt(hand);
		Bet _winnings 		= _mWinnings.elementAt(hand);
		
		for (int i = 0; i < cardsDealt; i++)
		{
			Card card = mGame.getPlayerHand(hand).getCard(i);

			if (i == 0)
			{
				renderCard(c, card, xoff + PLAYER_CARD_1_X, PLAYER_CARD_1_Y, false);
			}
			else if (i == 1)
			{
				renderCard(c, card, xoff + PLAYER_CARD_2_X, PLAYER_CARD_2_Y, false);
			}
			else
			{
				renderCard(c, card, PLAYER_CARD_2_X + xoff + (i-1) * PLAYER_CARD_X_INCREMENT, PLAYER_CARD_2_Y + (i-1) * PLAYER_CARD_Y_INCREMENT,  false);
			}
		}

		mGameTextPaint.setTextAlign(Paint.Align.CENTER);
		mGameTextShadowPaint.setTextAlign(Paint.Align.CENTER);
		
		if (cardsDealt >= 2)
		{
			Hand ph = mGame.getPlayerHand();
			
			if (!ph.hasBlackjack())
			{
				// The badge straddles the right edge of the last card: card 2's X plus the card
				// width plus 25 per extra card, minus half the badge width and 6. For the active
				// hand it is pushed back inside the screen if it would overhang the right edge.
				int handTotalX = PLAYER_CARD_2_X + xoff + unscale(GameRes.mCardBackBitmap.getWidth()) + (PLAYER_CARD_X_INCREMENT * (cardsDealt-2)) - unscale(GameRes.mHandTotalBitmap.getWidth()) / 2 - 6;
				int handTotalY = PLAYER_CARD_2_Y - unscale(GameRes.mHandTotalBitmap.getHeight()) / 2 + 6;
				
				if (xoff == 0 && unscale(GameRes.mHandTotalBitmap.getWidth()) + handTotalX > GameView.SCREEN_WIDTH)
					handTotalX = GameView.SCREEN_WIDTH - unscale(GameRes.mHandTotalBitmap.getWidth());				
				
				drawBitmap(c, GameRes.mHandTotalBitmap, handTotalX, handTotalY, null);
				
				drawText(c, totalString, handTotalX + unscale(GameRes.mHandTotalBitmap.getWidth()) / 2, unscale(GameRes.mHandTotalBitmap.getHeight()) / 2 + handTotalY + 5, mGameHandTotal);
			}
		}


	
		// Stake and insurance amounts come from the game's record of this hand, not from mBet.
		mBetStr = mGame.getPlayerHand(hand).getBet().toString();
		mInsuranceStr = mGame.getPlayerHand(hand).getInsuranceBet().toString();
		
		// Winnings flags as settled in calculateWinnings: INSURANCE_WINS is the main bet lost with
		// insurance paid, EVEN_MONEY_WINS a push with insurance returned. Otherwise a zero amount
		// is a loss and a positive one a win. A red bet marks a lost stake.
		if (mTurn == FINISHED)
		{
			if (winnings.flag == Game.INSURANCE_WINS)
			{
				renderMoneyLabel(c, xoff + PLAYER_BET_X, PLAYER_BET_Y, R.string.ui_bet_label, mBetStr, true);
				renderMoneyLabel(c, xoff + PLAYER_WINNINGS_X, PLAYER_WINNINGS_Y, R.string.ui_winnings_label, _winnings.toString(), false);
			}
			else if (winnings.flag == Game.EVEN_MONEY_WINS)
			{
				renderMoneyLabel(c, xoff + PLAYER_BET_X, PLAYER_BET_Y, R.string.ui_bet_label, mBetStr, false);
				renderMoneyLabel(c, xoff + PLAYER_WINNINGS_X, PLAYER_WINNINGS_Y, R.string.ui_winnings_label, _winnings.toString(), false);
			}
			else if (winnings.flag == Game.SURRENDER)
			{
				// A surrender shows the bet in white and no winnings line.
				renderMoneyLabel(c, xoff + PLAYER_BET_X, PLAYER_BET_Y, R.string.ui_bet_label, mBetStr, false);
			}
			else if (winnings.flag == Game.PUSH_WINS)
			{
				renderMoneyLabel(c, xoff + PLAYER_BET_X, PLAYER_BET_Y, R.string.ui_bet_label, mBetStr, false);
				renderMoneyLabel(c, xoff + PLAYER_WINNINGS_X, PLAYER_WINNINGS_Y, R.string.ui_winnings_label, "0", false);
			}
			else if (winnings.isZero()) 
			{
				renderMoneyLabel(c, xoff + PLAYER_BET_X, PLAYER_BET_Y, R.string.ui_bet_label, mBetStr, true);
			}
			else
			{
				renderMoneyLabel(c, xoff + PLAYER_BET_X, PLAYER_BET_Y, R.string.ui_bet_label, mBetStr, false);
				renderMoneyLabel(c, xoff + PLAYER_WINNINGS_X, PLAYER_WINNINGS_Y, R.string.ui_winnings_label, _winnings.toString(), false);
			}
			
			// Insurance shows red unless it paid, which is the INSURANCE_WINS case.
			if (mGame.getPlayerHand(hand).hasTakenInsurance())
			{
				if (winnings.flag == Game.INSURANCE_WINS)
					renderMoneyLabel(c, xoff + PLAYER_INSURANCE_X, PLAYER_INSURANCE_Y, R.string.ui_insurance_label, mInsuranceStr, false);
				else
					renderMoneyLabel(c, xoff + PLAYER_INSURANCE_X, PLAYER_INSURANCE_Y, R.string.ui_insurance_label, mInsuranceStr, true);
			}
		}
		else
		{
			// During play the labels are plain white and no winnings are shown.
			renderMoneyLabel(c, xoff + PLAYER_BET_X, PLAYER_BET_Y, R.string.ui_bet_label, mBetStr);

			if (mGame.getPlayerHand(hand).hasTakenInsurance())
				renderMoneyLabel(c, xoff + PLAYER_INSURANCE_X, PLAYER_INSURANCE_Y, R.string.ui_insurance_label, mInsuranceStr);			
		}
	}	
	
	/**
	 * Draws the landed dealer cards. Card 0 is the hole card: it stays face down until the
	 * dealer's turn and any state after it, and is drawn face up from then on.
	 */
	public void renderDealerCards(Canvas c)
	{
		for (int i = 0; i < mDealerCardsDealt; i++)
		{
			Card card = mGame.getDealerHand().getCard(i);

			if (i == 0)
			{
				// Flip as mTurnCardFrame counts from 20 down to 1: over frames 20 to 11 the back
				// slides left by (20 - frame) * 2, up to 18 units, then over 10 to 1 slides back
				// by frame * 2. At frame 15 it is drawn at X 103 - 10 = 93. The face shows only
				// after the count reaches 0.
				if (mTurnCardFrame > 0)
				{
					if (mTurnCardFrame > 10)
						renderCard(c, card, DEALER_CARD_1_X - ((20-mTurnCardFrame) * 2), DEALER_CARD_1_Y, true);
					else
						renderCard(c, card, DEALER_CARD_1_X - (mTurnCardFrame * 2), DEALER_CARD_1_Y, true);
					
					mTurnCardFrame--;
				}
				else if (mTurn == DEALER || mTurn == FINISHED || mTurn == MOVING_HANDS_FINSIHED || mTurn == CLEAR_TABLE)
					renderCard(c, card, DEALER_CARD_1_X, DEALER_CARD_1_Y, false);
				else
					renderCard(c, card, DEALER_CARD_1_X, DEALER_CARD_1_Y, true);
			}
			else if (i == 1)
			{
				renderCard(c, card, DEALER_CARD_2_X, DEALER_CARD_2_Y, false);
			}
			else
			{
				renderCard(c, card, DEALER_CARD_2_X + (i-1) * PLAYER_CARD_X_INCREMENT, DEALER_CARD_2_Y + (i-1) * PLAYER_CARD_Y_INCREMENT,  false);
			}
		}

		// The dealer total shows only once the hole card is revealed.
		if (mTurn == DEALER || mTurn == FINISHED || mTurn == MOVING_HANDS_FINSIHED)
		{
			Hand ph = mGame.getDealerHand();
			
			if (!ph.hasBlackjack())
			{
				int handTotalX = DEALER_CARD_2_X + unscale(GameRes.mCardBackBitmap.getWidth()) + (DEALER_CARD_X_INCREMENT * (mDealerCardsDealt-2)) - unscale(GameRes.mHandTotalBitmap.getWidth()) / 2 - 6;
				int handTotalY = DEALER_CARD_2_Y - unscale(GameRes.mHandTotalBitmap.getHeight()) / 2 + 6;
				
				// The dealer badge is always clamped to the screen, since the dealer hand never
				// shifts.
				if (unscale(GameRes.mHandTotalBitmap.getWidth()) + handTotalX > GameView.SCREEN_WIDTH)
					handTotalX = GameView.SCREEN_WIDTH - unscale(GameRes.mHandTotalBitmap.getWidth());
				
				drawBitmap(c, GameRes.mHandTotalBitmap, handTotalX, handTotalY, null);
				drawText(c, Integer.toString(mGame.getDealerHand().getTotal()), handTotalX + unscale(GameRes.mHandTotalBitmap.getWidth()) / 2, unscale(GameRes.mHandTotalBitmap.getHeight()) / 2 + handTotalY + 5, mGameHandTotal);					
			}
		}
	}
	
	/**
	 * Horizontal sway of the result labels: counter steps 2 degrees per frame, giving an offset of
	 * up to 4 units either way and one full cycle every 180 frames.
	 */
	private double labelXOffset = 0.0;
	private int counter = 0;
	/**
	 * Picks a result label for the active player hand and, once the round is over, for the dealer.
	 * During play only a surrender, 21, bust, or the stand shown during a split pause gets a
	 * label.
	 */
	public void renderCardLabels(Canvas c)
	{
		Bitmap dRes = null, pRes = null;
		
		labelXOffset = SIN_LUT[counter] * 4;
		// Wraps to 0 before reaching 360, keeping the index inside SIN_LUT.
		counter = (counter + 2 >= 360 ? 0 : counter + 2);
		
		if (mTurn == PLAYER || mTurn == PAUSE_SPLIT)
		{
			Hand ph = mGame.getPlayerHand();
			
			if (ph.hasSurrendered())
				pRes = GameRes.mHandSurrenderBitmap;
			else if (ph.getTotal() == 21)
				pRes = GameRes.mHand21Bitmap;
			else if (ph.hasBust())
				pRes = GameRes.mHandBustBitmap;
			else if (mTurn == PAUSE_SPLIT)
				pRes = GameRes.mHandStandBitmap;
		}
		else if (mTurn == DEALER)
		{
			Hand ph = mGame.getPlayerHand();
			
			// In the dealer's turn the active hand always carries a label, STAND when nothing else
			// applies.
			if (ph.hasSurrendered())
				pRes = GameRes.mHandSurrenderBitmap;
			else if (ph.hasBlackjack())
				pRes = GameRes.mHandBlackjackBitmap;
			else if (ph.getTotal() == 21)
				pRes = GameRes.mHand21Bitmap;
			else if (ph.hasBust())
				pRes = GameRes.mHandBustBitmap;
			else
				pRes = GameRes.mHandStandBitmap;
		}
		else if (mTurn == FINISHED)
		{
			// At the end the dealer's label is chosen against the active hand only. Player 19
			// against dealer 18 shows LOSE for the dealer and WIN for the player; equal totals
			// show PUSH on both.
			Hand dh = mGame.getDealerHand();
			Hand ph = mGame.getPlayerHand();
			
			if (ph.hasSurrendered())
			{
				dRes = null;
				pRes = GameRes.mHandSurrenderBitmap;
			}
			else if (ph.hasTakenEvenMoney())
			{
				dRes = null;
				pRes = GameRes.mHandEvenMoneyBitmap;					
			}
			else if (ph.hasBlackjack())
			{
				// A player blackjack pushes against a dealer blackjack; otherwise the player shows
				// BLACKJACK and the dealer LOSE.
				if (dh.hasBlackjack())
				{
					pRes = GameRes.mHandPushBitmap;
					dRes = pRes;
				}
				else
				{
					dRes = GameRes.mHandLoseBitmap;
					pRes = GameRes.mHandBlackjackBitmap;
				}
			}
			else if (dh.hasBlackjack())
			{
				dRes = GameRes.mHandBlackjackBitmap;
				pRes = GameRes.mHandLoseBitmap;					
			}
			else if (ph.hasBust())
			{
				if (dh.hasBust())
				{
					// a busted hand loses even when the dealer busts too
					dRes = GameRes.mHandBustBitmap;
					pRes = GameRes.mHandBustBitmap;
				}
				else
				{
					dRes = GameRes.mHandWinBitmap;
					pRes = GameRes.mHandBustBitmap;
				}
			}
			else if (ph.getTotal() <= 21)
			{
				if (dh.hasBust())
				{
					dRes = GameRes.mHandBustBitmap;

					if (ph.getTotal() == 21)
						pRes = GameRes.mHand21Bitmap;
					else
						pRes = GameRes.mHandWinBitmap;
				}
				else if (dh.getTotal() < mGame.getPlayerHand().getTotal())
				{
					dRes = GameRes.mHandLoseBitmap;

					if (ph.getTotal() == 21)
						pRes = GameRes.mHand21Bitmap;
					else
						pRes = GameRes.mHandWinBitmap;
				}
				else if (dh.getTotal() == ph.getTotal())
				{
					pRes = GameRes.mHandPushBitmap;
					dRes = pRes;
				}
				else
				{
					if (dh.getTotal() == 21)
						dRes = GameRes.mHand21Bitmap;
					else
						dRes = GameRes.mHandWinBitmap;
					
					pRes = GameRes.mHandLoseBitmap;					
				}
			}
		}

		if (pRes != null)
			drawBitmap(c, pRes, PLAYER_HAND_LABEL_X + (int)labelXOffset, PLAYER_HAND_LABEL_Y, null);

		if (dRes != null)
			drawBitmap(c, dRes, DEALER_HAND_LABEL_X + (int)labelXOffset, DEALER_HAND_LABEL_Y, null);
	}
	
	/**
	 * Draws the card face up.
	 */
	public void renderCard(Canvas c, Card card, int x, int y)
	{
		renderCard(c, card, x, y, false);
	}	

	/**
	 * Draws the suit base, then a rank glyph cut from a strip 24 units per rank and clipped to
	 * 24x26: rank 3 shifts the strip 72 units left. Clubs and spades use the upper row, the others
	 * the row 28 units lower. A null card draws nothing unless the back is requested.
	 */
	public void renderCard(Canvas c, Card card, int x, int y, boolean drawCardBack)
	{
		if (drawCardBack)
		{
			drawBitmap(c, GameRes.mCardBackBitmap, x, y, null);
			return;
		}
		
		if (card != null)
		{
			int s = card.getSuitIndex();
			int v = card.getRank();
			
			drawBitmap(c, GameRes.mCardBaseBitmap[s], x, y, null);
			
			int textY	= y + 8;
			int textX	= x + 6;
			
			c.save();
			clipRect(c, textX, textY, textX + 24, textY + 26);
			
			if (s == Deck.CLUB || s == Deck.SPADE)
				drawBitmap(c, GameRes.mCardNumbersBitmap, textX - (v * 24), textY, null);				
			else
				drawBitmap(c, GameRes.mCardNumbersBitmap, textX - (v * 24), textY - 28, null);

			c.restore();
		}
	}
	
	/**
	 * Draws the action row during play, and the Next Game button and split pointers after the
	 * round. Hit, Double and Split are dimmed when the game disallows them; Stand is always live.
	 */
	public void renderButtons(Canvas c)
	{
		if (mTurn == PLAYER)
		{
			drawBitmap(c, (mButtonDown == HIT_BUTTON ? GameRes.mHitButtonDownBitmap : GameRes.mHitButtonUpBitmap), BUTTONS_X, BUTTONS_Y, (mGame.canHandHit() ? null : mButtonDisabledPaint));
			drawBitmap(c, (mButtonDown == STAND_BUTTON ? GameRes.mStandButtonDownBitmap : GameRes.mStandButtonUpBitmap), BUTTONS_X + BUTTON_WIDTH, BUTTONS_Y, null);
			drawBitmap(c, (mButtonDown == DOUBLE_BUTTON ? GameRes.mDoubleButtonDownBitmap : GameRes.mDoubleButtonUpBitmap), BUTTONS_X + BUTTON_WIDTH * 2, BUTTONS_Y, (mGame.canHandDouble() ? null : mButtonDisabledPaint));
			drawBitmap(c, (mButtonDown == SPLIT_BUTTON ? GameRes.mSplitButtonDownBitmap : GameRes.mSplitButtonUpBitmap), BUTTONS_X + BUTTON_WIDTH * 3, BUTTONS_Y, (mGame.canHandSplit() ? null : mButtonDisabledPaint));
		
			if (mSelectedButton == HIT_BUTTON)
			{
				drawBitmap(c, GameRes.mButtonHighlightBitmap, BUTTONS_X + BUTTON_HIGHLIGHTER_X_OFFSET, BUTTONS_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
			}
			else if (mSelectedButton == STAND_BUTTON)
			{
				drawBitmap(c, GameRes.mButtonHighlightBitmap, BUTTONS_X + BUTTON_WIDTH + BUTTON_HIGHLIGHTER_X_OFFSET, BUTTONS_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
			}
			else if (mSelectedButton == DOUBLE_BUTTON)
			{
				drawBitmap(c, GameRes.mButtonHighlightBitmap, BUTTONS_X + (BUTTON_WIDTH * 2) + BUTTON_HIGHLIGHTER_X_OFFSET, BUTTONS_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
			}
			else if (mSelectedButton == SPLIT_BUTTON)
			{
				drawBitmap(c, GameRes.mButtonHighlightBitmap, BUTTONS_X + (BUTTON_WIDTH * 3) + BUTTON_HIGHLIGHTER_X_OFFSET, BUTTONS_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
			}

			// The hint star appears only while no animation is running, so it is not shown in the
			// middle of a deal. Buttons are 75 units wide, so the star for Double sits at X 10 +
			// 56 + 150 = 216. Surrender has no button in the row; its star goes below the row with
			// a SURRENDER caption.
			if (mDisplayHintStar && mAnimationQueue.isEmpty())
			{
				int starX = BUTTONS_X + BUTTON_HINT_STAR_X_OFFSET;
				int starY = BUTTONS_Y + BUTTON_HINT_STAR_Y_OFFSET;
				boolean drawStar = false;
				
				if (mGame.mStrategyAction == StrategyAdvisor.HIT)
				{
					drawStar = true;
				}				
				else if (mGame.mStrategyAction == StrategyAdvisor.STAND)
				{
					drawStar = true;
					starX += BUTTON_WIDTH;
				}				
				else if (mGame.mStrategyAction == StrategyAdvisor.DOUBLE)
				{
					drawStar = true;
					starX += BUTTON_WIDTH * 2;
				}				
				else if (mGame.mStrategyAction == StrategyAdvisor.SPLIT)
				{
					drawStar = true;
					starX += BUTTON_WIDTH * 3;
				}				
				else if (mGame.mStrategyAction == StrategyAdvisor.SURRENDER)
				{
					drawStar = true;
					starX = BUTTONS_X; 
					starY = BUTTONS_Y + BUTTON_HEIGHT + 3;

					mUITextPaint.setTextSize(11);
					mUITextPaint.setTextAlign(Paint.Align.LEFT);
					mUITextPaint.setARGB(255, 253, 231, 0);
					mUITextShadowPaint.setTextSize(11);
					mUITextShadowPaint.setTextAlign(Paint.Align.LEFT);
					drawText(c, "SURRENDER", starX + 24 + 1, starY + 14 + 1, mUITextShadowPaint);
					drawText(c, "SURRENDER", starX + 24 + 1, starY + 14, mUITextPaint);
				}
			
				if (drawStar) drawBitmap(c, GameRes.mHintStarBitmap, starX, starY, null);
			}
		}
		else if (mTurn == FINISHED)
		{	
			drawBitmap(c, (mButtonDown == NEXTGAME_BUTTON ? GameRes.mNextGameButtonDownBitmap : GameRes.mNextGameButtonUpBitmap), BUTTONS_NEXTGAME_X, BUTTONS_NEXTGAME_Y, null);

			if (mSelectedButton == NEXTGAME_BUTTON)
			{
				drawBitmap(c, GameRes.mButtonHighlightBitmap, BUTTONS_NEXTGAME_X + BUTTON_HIGHLIGHTER_X_OFFSET, BUTTONS_NEXTGAME_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
			}

			// A left pointer appears when a hand lies to the left and a right pointer when a hand
			// lies to the right.
			if (mPlayerHand > 0)
			{
				if (mButtonDown == LEFT_SPLIT_BUTTON)
					drawBitmap(c, GameRes.mHandLeftDownBitmap, HAND_POINTER_LEFT_X, HAND_POINTER_LEFT_Y, null);
				else
					drawBitmap(c, GameRes.mHandLeftUpBitmap, HAND_POINTER_LEFT_X, HAND_POINTER_LEFT_Y, null);
				
				if (mSelectedButton == LEFT_SPLIT_BUTTON)
					drawBitmap(c, GameRes.mHandLeftHighlightBitmap, HAND_POINTER_LEFT_X + BUTTON_HIGHLIGHTER_X_OFFSET, HAND_POINTER_LEFT_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
			}

			if ((mPlayerHandsDealt - 1) > mPlayerHand)
			{
				if (mButtonDown == RIGHT_SPLIT_BUTTON)
					drawBitmap(c, GameRes.mHandRightDownBitmap, HAND_POINTER_RIGHT_X, HAND_POINTER_RIGHT_Y, null);
				else
					drawBitmap(c, GameRes.mHandRightUpBitmap, HAND_POINTER_RIGHT_X, HAND_POINTER_RIGHT_Y, null);

				if (mSelectedButton == RIGHT_SPLIT_BUTTON)
					drawBitmap(c, GameRes.mHandRightHighlightBitmap, HAND_POINTER_RIGHT_X + BUTTON_HIGHLIGHTER_X_OFFSET, HAND_POINTER_RIGHT_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
			}
		}
	}
	
	/**
	 * Draws each queued animation by id. Tokens are card indexes: player-card ids read the active
	 * hand, ANIM_MOVE_HAND uses token as hand and token2 as card, and ANIM_SPLIT_CARDS reads card
	 * 0 of the hand that was split (mPlayerHand - 1) or of the new hand. Timer-only ids such as
	 * ANIM_TURN_DEALER_CARD and ANIM_PAUSE_SPLIT draw nothing. An animation still waiting out its
	 * start delay is drawn at its start point.
	 */
	public void renderAnimatedObjects(Canvas c)
	{
		int queueLength = mAnimationQueue.size();
		
		for (int i = 0; i < queueLength; i++)
		{
			AnimatedObject ao = mAnimationQueue.elementAt(i);
			
			int id 	 = ao.id;
			int token  = ao.token;
			int token2 = ao.token2;
			
			if (id == ANIM_PEEK_DEALER_CARD)
			{
				drawBitmap(c, GameRes.mCardPeekBitmap, DEALER_CARD_PEEK_X, DEALER_CARD_PEEK_Y, null);
			}
			else if (id == ANIM_SHOW_BETS || id == ANIM_HIDE_BETS)
			{
				drawBitmap(c, GameRes.mBackgroundChipSelectorUpBitmap, ao.x, ao.y, null);
			}
			else if (id == ANIM_DEALER_CARD_1)
			{
				renderCard(c, mGame.getDealerHand().getCard(0), ao.x, ao.y, true);
			}
			else if (id == ANIM_DEALER_CARD_2 || id == ANIM_DEALER_CARD || id == ANIM_REMOVE_DEALER_CARD)
			{
				renderCard(c, mGame.getDealerHand().getCard(token), ao.x, ao.y, false);
			}
			else if (id == ANIM_PLAYER_CARD  || id == ANIM_PLAYER_CARD_2 || id == ANIM_PLAYER_CARD_1 || id == ANIM_REMOVE_PLAYER_CARD || id == ANIM_DEAL_SPLIT_CARD_2)
			{
				renderCard(c, mGame.getPlayerHand().getCard(token), ao.x, ao.y, false);
			}
			else if (id == ANIM_BET_CHIP)
			{
				// The chip fades as it flies, since its alpha runs from 255 to 0.
				mChipPaint.setAlpha(ao.a);
				drawBitmap(c, GameRes.mChipBitmap[token], ao.x, ao.y, mChipPaint);
			}
			else if (id == ANIM_SPLIT_CARDS)
			{
				if (token == 0)
					renderCard(c, mGame.getPlayerHand(mPlayerHand-1).getCard(0), ao.x, ao.y, false);
				else if (token == 1)
					renderCard(c, mGame.getPlayerHand().getCard(0), ao.x, ao.y, false);
			}
			else if (id == ANIM_MOVE_HAND)
			{
				renderCard(c, mGame.getPlayerHand(token).getCard(token2), ao.x, ao.y, false);
			}
		}
	}	
	
	public void renderMoneyLabel(Canvas c, int x, int y, int label_string_resource, String value) {
		renderMoneyLabel(c, x, y, label_string_resource, value, false);
	}
	
	/**
	 * Draws a right-aligned money block whose right edge is x: a small label at size 11, the value
	 * at size 24 below it, and the currency symbol at size 14 left of the value, with its baseline
	 * one ascent below the label line. isRed colors only the value; the paints go back to white at
	 * the start of the next call.
	 */
	public void renderMoneyLabel(Canvas c, int x, int y, int label_string_resource, String value, boolean isRed)
	{
		String label = getResources().getString(label_string_resource);
		
		mBetTextPaint.setTextSize(11);
		mBetTextShadowPaint.setTextSize(11);
		
		mBetTextPaint.setTypeface(GameRes.mGameFont);
		mBetTextShadowPaint.setTypeface(GameRes.mGameFont);
		
		mBetTextPaint.setARGB(255, 255, 255, 255);
		mBetTextShadowPaint.setARGB(255, 0, 0, 0);

		// ascent is negative, so its absolute value moves the baseline down from y by the text's
		// height above the baseline.
		int betY = y + (int)Math.abs(mBetTextPaint.ascent());
		
		drawText(c, label, x + 1, betY + 1, mBetTextShadowPaint);
		drawText(c, label, x, betY, mBetTextPaint);
		
		betY += (int)mBetTextPaint.descent();

		mBetTextPaint.setTextSize(24);
		mBetTextShadowPaint.setTextSize(24);
		
		mBetTextPaint.setTypeface(GameRes.mGameFontBold);
		mBetTextShadowPaint.setTypeface(GameRes.mGameFontBold);
		
		if (isRed) mBetTextPaint.setARGB(255, 200, 0, 0);
		
		int betY2 = (int)Math.abs(mBetTextPaint.ascent()) + betY - 3;
		
		drawText(c, value, x + 1, betY2 + 1, mBetTextShadowPaint);
		drawText(c, value, x, betY2, mBetTextPaint);
		
		int dollarX = x - (int)mBetTextPaint.measureText(value) - 2;
		mBetTextPaint.setTextSize(14);
		mBetTextShadowPaint.setTextSize(14);
		
		int dollarY = betY + (int)Math.abs(mBetTextPaint.ascent());
		
		drawText(c, mCurrencyStr, dollarX + 1, dollarY + 1, mBetTextShadowPaint);
		drawText(c, mCurrencyStr, dollarX, dollarY, mBetTextPaint);
	}

	/**
	 * Dims everything below the 26-unit cash bar, then shows the insurance banner with Yes and No.
	 * The hint star always marks No, which is also the answer activateButton treats as advised for
	 * insurance and even money.
	 */
	private void renderInsurance(Canvas c)
	{
		drawRect(c, 0, 26, GameView.SCREEN_WIDTH, GameView.SCREEN_HEIGHT, mInsurancePaint);
		
		drawBitmap(c, GameRes.mBigBannerBitmap, BIG_BANNER_X, BIG_BANNER_Y, null);
		drawBitmap(c, GameRes.mBigBannerInsuranceBitmap, BIG_BANNER_TEXT_X, BIG_BANNER_TEXT_Y, null);
		drawBitmap(c, (mButtonDown == INSURANCE_YES_BUTTON ? GameRes.mYesButtonDownBitmap : GameRes.mYesButtonUpBitmap), YES_BUTTON_X, YES_BUTTON_Y, null);
		drawBitmap(c, (mButtonDown == INSURANCE_NO_BUTTON ? GameRes.mNoButtonDownBitmap : GameRes.mNoButtonUpBitmap), NO_BUTTON_X, NO_BUTTON_Y, null);
		
		if (mSelectedButton == INSURANCE_NO_BUTTON)
			drawBitmap(c, GameRes.mButtonHighlightBitmap, NO_BUTTON_X + BUTTON_HIGHLIGHTER_X_OFFSET, NO_BUTTON_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
		else if (mSelectedButton == INSURANCE_YES_BUTTON)
			drawBitmap(c, GameRes.mButtonHighlightBitmap, YES_BUTTON_X + BUTTON_HIGHLIGHTER_X_OFFSET, YES_BUTTON_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
					
		if (mDisplayHintStar)
		{
			int starX = NO_BUTTON_X + BUTTON_HINT_STAR_X_OFFSET;
			int starY = NO_BUTTON_Y + BUTTON_HINT_STAR_Y_OFFSET;

			drawBitmap(c, GameRes.mHintStarBitmap, starX, starY, null);
		}
	}
	
	/**
	 * Same layout as renderInsurance, with the even money text.
	 */
	private void renderEvenMoney(Canvas c)
	{
		drawRect(c, 0, 26, GameView.SCREEN_WIDTH, GameView.SCREEN_HEIGHT, mInsurancePaint);

		drawBitmap(c, GameRes.mBigBannerBitmap, BIG_BANNER_X, BIG_BANNER_Y, null);
		drawBitmap(c, GameRes.mBigBannerEvenMoneyBitmap, BIG_BANNER_TEXT_X, BIG_BANNER_TEXT_Y, null);
		drawBitmap(c, (mButtonDown == EVEN_MONEY_YES_BUTTON ? GameRes.mYesButtonDownBitmap : GameRes.mYesButtonUpBitmap), YES_BUTTON_X, YES_BUTTON_Y, null);
		drawBitmap(c, (mButtonDown == EVEN_MONEY_NO_BUTTON ? GameRes.mNoButtonDownBitmap : GameRes.mNoButtonUpBitmap), NO_BUTTON_X, NO_BUTTON_Y, null);
		
		if (mSelectedButton == EVEN_MONEY_NO_BUTTON)
			drawBitmap(c, GameRes.mButtonHighlightBitmap, NO_BUTTON_X + BUTTON_HIGHLIGHTER_X_OFFSET, NO_BUTTON_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
		else if (mSelectedButton == EVEN_MONEY_YES_BUTTON)
			drawBitmap(c, GameRes.mButtonHighlightBitmap, YES_BUTTON_X + BUTTON_HIGHLIGHTER_X_OFFSET, YES_BUTTON_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
					
		if (mDisplayHintStar)
		{
			int starX = NO_BUTTON_X + BUTTON_HINT_STAR_X_OFFSET;
			int starY = NO_BUTTON_Y + BUTTON_HINT_STAR_Y_OFFSET;

			drawBitmap(c, GameRes.mHintStarBitmap, starX, starY, null);
		}
	}
	
	/**
	 * Same layout as renderInsurance, with the surrender text.
	 */
	private void renderSurrender(Canvas c)
	{
		drawRect(c, 0, 26, GameView.SCREEN_WIDTH, GameView.SCREEN_HEIGHT, mInsurancePaint);

		drawBitmap(c, GameRes.mBigBannerBitmap, BIG_BANNER_X, BIG_BANNER_Y, null);
		drawBitmap(c, GameRes.mBigBannerSurrenderBitmap, BIG_BANNER_TEXT_X, BIG_BANNER_TEXT_Y, null);
		drawBitmap(c, (mButtonDown == SURRENDER_YES_BUTTON ? GameRes.mYesButtonDownBitmap : GameRes.mYesButtonUpBitmap), YES_BUTTON_X, YES_BUTTON_Y, null);
		drawBitmap(c, (mButtonDown == SURRENDER_NO_BUTTON ? GameRes.mNoButtonDownBitmap : GameRes.mNoButtonUpBitmap), NO_BUTTON_X, NO_BUTTON_Y, null);

		if (mSelectedButton == SURRENDER_NO_BUTTON)
			drawBitmap(c, GameRes.mButtonHighlightBitmap, NO_BUTTON_X + BUTTON_HIGHLIGHTER_X_OFFSET, NO_BUTTON_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
		else if (mSelectedButton == SURRENDER_YES_BUTTON)
			drawBitmap(c, GameRes.mButtonHighlightBitmap, YES_BUTTON_X + BUTTON_HIGHLIGHTER_X_OFFSET, YES_BUTTON_Y + BUTTON_HIGHLIGHTER_Y_OFFSET, null);
					
		if (mDisplayHintStar)
		{
			int starX = NO_BUTTON_X + BUTTON_HINT_STAR_X_OFFSET;
			int starY = NO_BUTTON_Y + BUTTON_HINT_STAR_Y_OFFSET;

			// Surrender advice moves the star to Yes.
			if (mGame.mStrategyAction == StrategyAdvisor.SURRENDER)
			{
				starX = YES_BUTTON_X + BUTTON_HINT_STAR_X_OFFSET;
				starY = YES_BUTTON_Y + BUTTON_HINT_STAR_Y_OFFSET;

				drawBitmap(c, GameRes.mHintStarBitmap, starX, starY, null);
			}
			else
			{
				drawBitmap(c, GameRes.mHintStarBitmap, starX, starY, null);
			}
		}
	}
	
	/**
	 * Overlays the strategy chart in raw pixels, centered on the canvas, using offsets tuned for
	 * three density bands: up to 0.75, 1.5 and above, and everything between. Each cell shows the
	 * band of a blocks image picked by the table value, and the advised cell is lit by darkening
	 * the rest of its row and column.
	 */
	private void renderStrategyTable(Canvas c)
	{
		int STRATEGY_TABLE_X_OFFSET = 44;
		int STRATEGY_TABLE_Y_OFFSET = 32;
		int STRATEGY_TABLE_ROW_HEIGHT = 11;
		int STRATEGY_TABLE_COL_WIDTH = 21;
		int STRATEGY_TABLE_COL_SPACING = 0;
		int STRATEGY_TABLE_WIDTH = STRATEGY_TABLE_COL_WIDTH * 10;
		int STRATEGY_TABLE_HEIGHT = STRATEGY_TABLE_ROW_HEIGHT * 31;
		int STRATEGY_TABLE_HIGHLIGHT_X_OFFSET = -4;
		int STRATEGY_TABLE_HIGHLIGHT_Y_OFFSET = -5;
    	
    	if (mDisplayMetrics.density <= 0.75)
    	{
    		STRATEGY_TABLE_X_OFFSET = 32;
    		STRATEGY_TABLE_Y_OFFSET = 25;
    		STRATEGY_TABLE_ROW_HEIGHT = 8;
    		STRATEGY_TABLE_COL_WIDTH = 15;
    		STRATEGY_TABLE_COL_SPACING = 1;
    		STRATEGY_TABLE_WIDTH = (STRATEGY_TABLE_COL_WIDTH + STRATEGY_TABLE_COL_SPACING) * 10;
    		STRATEGY_TABLE_HEIGHT = STRATEGY_TABLE_ROW_HEIGHT * 31;
    		STRATEGY_TABLE_HIGHLIGHT_X_OFFSET = -4;
    		STRATEGY_TABLE_HIGHLIGHT_Y_OFFSET = -5;
    	}
    	else if (mDisplayMetrics.density >= 1.5)
    	{
    		STRATEGY_TABLE_X_OFFSET = 64;
    		STRATEGY_TABLE_Y_OFFSET = 47;
    		STRATEGY_TABLE_ROW_HEIGHT = 16;
    		STRATEGY_TABLE_COL_WIDTH = 29;
    		STRATEGY_TABLE_COL_SPACING = 2;
    		STRATEGY_TABLE_WIDTH = (STRATEGY_TABLE_COL_WIDTH + STRATEGY_TABLE_COL_SPACING) * 10;
    		STRATEGY_TABLE_HEIGHT = STRATEGY_TABLE_ROW_HEIGHT * 31;
    		STRATEGY_TABLE_HIGHLIGHT_X_OFFSET = -7;
    		STRATEGY_TABLE_HIGHLIGHT_Y_OFFSET = -8;
    	}
		
		c.drawRect(0, 0, c.getWidth(), c.getHeight(), mInsurancePaint);
		
		// Centered on the full canvas; the margins and density scaling are not applied here.
		int x = (c.getWidth() - GameRes.mStatTableBitmap.getWidth()) / 2;
		int y = (c.getHeight() - GameRes.mStatTableBitmap.getHeight()) / 2;
		
		c.drawBitmap(GameRes.mStatTableBitmap, x, y, null);

		int y1			= y + STRATEGY_TABLE_Y_OFFSET;
		int colWidth	= STRATEGY_TABLE_COL_WIDTH;
		int rowHeight	= STRATEGY_TABLE_ROW_HEIGHT;
		
		for (int row = 0; row < StrategyAdvisor.mTable.length; row++)
		{
			int x1 = x + STRATEGY_TABLE_X_OFFSET;
			
			for (int col = 0; col < 10; col++)
			{
				// Columns after the first step right by width plus spacing.
				if (col > 0) x1 += colWidth + STRATEGY_TABLE_COL_SPACING;
				
				// The blocks image stacks one band per value; drawing it shifted up by v rows
				// inside the cell clip shows band v. With v 2 and a row height of 11, the image is
				// drawn 22 pixels higher.
				int v = StrategyAdvisor.mTable[row][col];
				
				c.save();
				
				c.clipRect(x1, y1, x1 + colWidth, y1 + rowHeight);
				c.drawBitmap(GameRes.mStatTableBlocksBitmap, x1, y1 - v * rowHeight, null);
				
				c.restore();
			}

			y1 += rowHeight;
		}
		
		if (mGame.mStrategyAction != StrategyAdvisor.NONE)
		{
			// The position is {row, column}; negative entries skip the highlight.
			if (mGame.mStrategyActionPosition[0] >= 0 && mGame.mStrategyActionPosition[1] >= 0)
			{
				int actionX = x + STRATEGY_TABLE_X_OFFSET + mGame.mStrategyActionPosition[1] * (STRATEGY_TABLE_COL_WIDTH + STRATEGY_TABLE_COL_SPACING);
				int actionY = y + STRATEGY_TABLE_Y_OFFSET + mGame.mStrategyActionPosition[0] * STRATEGY_TABLE_ROW_HEIGHT;
				Paint p = new Paint();
				p.setARGB(128, 0, 0, 0);

				// Four dark strips cover the advised row left and right of the cell, from the
				// header column to the table's right edge, and the advised column above and below
				// it, from just above the first row to the last. What stays lit is a cross with
				// the advised cell at its center.
				c.drawRect(
					x + STRATEGY_TABLE_X_OFFSET - STRATEGY_TABLE_COL_WIDTH - STRATEGY_TABLE_COL_SPACING,
					actionY,
					actionX,
					actionY + STRATEGY_TABLE_ROW_HEIGHT,
					p);

				c.drawRect(
					actionX + STRATEGY_TABLE_COL_WIDTH + STRATEGY_TABLE_COL_SPACING,
					actionY,
					x + STRATEGY_TABLE_X_OFFSET + STRATEGY_TABLE_WIDTH,
					actionY + STRATEGY_TABLE_ROW_HEIGHT,
					p);

				c.drawRect(
					actionX,
					y + STRATEGY_TABLE_Y_OFFSET - STRATEGY_TABLE_ROW_HEIGHT - 2,
					actionX + STRATEGY_TABLE_COL_WIDTH + STRATEGY_TABLE_COL_SPACING,
					actionY,
					p);

				c.drawRect(
					actionX,
					actionY + STRATEGY_TABLE_ROW_HEIGHT,
					actionX + STRATEGY_TABLE_COL_WIDTH + STRATEGY_TABLE_COL_SPACING,
					y + STRATEGY_TABLE_Y_OFFSET + STRATEGY_TABLE_HEIGHT,
					p);

				c.drawBitmap(
					GameRes.mStatTableHighlight,
					actionX + STRATEGY_TABLE_HIGHLIGHT_X_OFFSET,
					actionY + STRATEGY_TABLE_HIGHLIGHT_Y_OFFSET,
					null);
			}
		}

	}
	
	/**
	 * Advances one frame: moves each shown money value one step toward its real value, then steps
	 * every animation and handles those that end. The step shrinks as the gap closes: 100 major
	 * units while the gap exceeds 100, 10 while it exceeds 10, then 1, and finally the whole minor
	 * remainder at once. Going from 100 to 250 takes +100, four +10 and ten +1, reaching 250 in 15
	 * frames.
	 */
	private void processFrame()
	{
		if (!_mBet.isEqualTo(mBet))
		{
			if (mBet.isGreaterThan(_mBet))
			{
				Bet diff1 = Bet.difference(mBet, _mBet);
				
				if (diff1.maj > 100)
					_mBet.add(100, 0);
				else if (diff1.maj > 10)
					_mBet.add(10, 0);
				else if (diff1.maj > 0)
					_mBet.add(1, 0);
				else
					_mBet.add(0, diff1.min);
			}
			else
			{
				Bet diff1 = Bet.difference(mBet, _mBet);
				
				if (diff1.maj > 100)
					_mBet.subtract(100, 0);
				else if (diff1.maj > 10)
					_mBet.subtract(10, 0);
				else if (diff1.maj > 0)
					_mBet.subtract(1, 0);
				else
					_mBet.subtract(0, diff1.min);
			}
		}
		
		if (!_mCash.isEqualTo(mCash))
		{
			if (mCash.isGreaterThan(_mCash))
			{
				Bet diff1 = Bet.difference(mCash, _mCash);
					
				if (diff1.maj > 100)
					_mCash.add(100, 0);
				else if (diff1.maj > 10)
					_mCash.add(10, 0);
				else if (diff1.maj > 0)
					_mCash.add(1, 0);
				else
					_mCash.add(0, diff1.min);
			}
			else
			{
				Bet diff1 = Bet.difference(mCash, _mCash);
				
				if (diff1.maj > 100)
					_mCash.subtract(100, 0);
				else if (diff1.maj > 10)
					_mCash.subtract(10, 0);
				else if (diff1.maj > 0)
					_mCash.subtract(1, 0);
				else
					_mCash.subtract(0, diff1.min);
			}
		}

		// Winnings labels count the same way; calculateWinnings resets each shown value to 0 so it
		// counts up from there.
		for (int i = 0; i < mWinnings.size(); i++)
		{
			Bet _winnings	= _mWinnings.elementAt(i);
			Bet winnings	= mWinnings.elementAt(i);
		
			if (!_winnings.isEqualTo(winnings))
			{
				if (winnings.isGreaterThan(_winnings))
				{
					Bet diff1 = Bet.difference(winnings, _winnings);
				
					if (diff1.maj > 100)
						_winnings.add(100, 0);
					else if (diff1.maj > 10)
						_winnings.add(10, 0);
					else if (diff1.maj > 0)
						_winnings.add(1, 0);
					else
						_winnings.add(0, diff1.min);
				}
				else
				{
					Bet diff1 = Bet.difference(winnings, _winnings);
				
					if (diff1.maj > 100)
						_winnings.subtract(100, 0);
					else if (diff1.maj > 10)
						_winnings.subtract(10, 0);
					else if (diff1.maj > 0)
						_winnings.subtract(1, 0);
					else
						_winnings.subtract(0, diff1.min);
				}
			}
		}

		// The size is read on each pass and i steps back after a removal, so no element is
		// skipped, and animations that animationFinished adds are stepped in the same frame.
		for (int i = 0; i < mAnimationQueue.size(); i++)
		{
			AnimatedObject ao = mAnimationQueue.elementAt(i);
			
			if (!ao.animate())
			{
				mAnimationQueue.removeElementAt(i--);
				animationFinished(ao);
			}
		}
	}

	/**
	 * Reacts to a finished animation. Card animations first raise the landed count of the active
	 * hand or the dealer, then the id picks the next step of the round. processFrame has already
	 * removed this object, so an empty queue here means it was the last of its group.
	 */
	private void animationFinished(AnimatedObject ao)
	{
		Log.d(getClass().getName(), ao.toString() + " finished!");
		
		int id = ao.id;
		// Read before the switch; the count belongs to the active hand.
		int playerCardsDealt = mPlayerCardsDealt.elementAt(mPlayerHand);
		
		switch(id)
		{
			case ANIM_PLAYER_CARD_1:
				playerCardsDealt++;
				mPlayerCardsDealt.setElementAt(new Integer(playerCardsDealt), mPlayerHand);
				break;
			case ANIM_PLAYER_CARD_2:
				playerCardsDealt++;
				mPlayerCardsDealt.setElementAt(new Integer(playerCardsDealt), mPlayerHand);
				break;
			case ANIM_DEALER_CARD_1:
				mDealerCardsDealt++;
				break;
			case ANIM_DEALER_CARD_2:
				mDealerCardsDealt++;
				break;
			case ANIM_PLAYER_CARD:
				playerCardsDealt++;
				mPlayerCardsDealt.setElementAt(new Integer(playerCardsDealt), mPlayerHand);
				break;
			case ANIM_DEALER_CARD:
				mDealerCardsDealt++;
				break;
			case ANIM_DEAL_SPLIT_CARD_2:
				playerCardsDealt++;
				mPlayerCardsDealt.setElementAt(new Integer(playerCardsDealt), mPlayerHand);
				break;
		}
		
		// Totals are only meaningful once the active hand has two cards; the call also refreshes
		// every other hand's string.
		if (playerCardsDealt >= 2) calculateHandTotalStrings();

		// The fourth opening card has landed, so offers and peeks can be decided.
		if (id == ANIM_DEALER_CARD_2)
		{
			dealtFinalCard();
		}
		else if (id == ANIM_DEAL_SPLIT_CARD_2)
		{
			// Index 1 is the dealer's face-up card and index 0 the hole card. A value of TEN is any
			// ten-valued card, matching the checks in dealtFinalCard.
			int dealerUpCard 			= mGame.getDealerHand().getCard(1).getValue();
			boolean alreadyOfferedInsurance = mPlayerOfferedInsurance.elementAt(mPlayerHand);

			// After a split card, insurance is offered only for a dealer ace without the peek
			// rule, if not yet offered for this hand and cash covers half the bet. Otherwise a
			// hand that can hit is played, except that a 21 that cannot double stands at once; a
			// hand that cannot hit stands.
			if (dealerUpCard == Card.ACE && !Game.ruleDealerPeeksHoleCard)
			{
				Bet insuranceBet = new Bet(mBet);
				insuranceBet.divideByTwo();
				
				if (Game.ruleDealerInsurance > 0 && !alreadyOfferedInsurance && mCash.isGreaterThanOrEqualTo(insuranceBet))
				{				
					mTurn = DEALING;
					mInsuranceOfferVisible = true;
					if (mSelectedButton != NO_BUTTON) mSelectedButton = INSURANCE_YES_BUTTON;

				}
				else if (mGame.getPlayerHand().canHit())
				{
					// A 21 that can still be doubled is left to the player; any other 21 stands.
					if (mGame.getPlayerHand().getTotal() == 21 && !mGame.getPlayerHand().canDoubleDown())
						stand();
					else
						mTurn = PLAYER;
				}
				else
				{
					stand();
				}
			}
			else if (mGame.getPlayerHand().canHit())
			{
				if (mGame.getPlayerHand().getTotal() == 21 && !mGame.getPlayerHand().canDoubleDown())
					stand();
				else
					mTurn = PLAYER;
			}
			else
			{
				stand();
			}
		}
		else if (id == ANIM_DEALER_CARD || id == ANIM_TURN_DEALER_CARD)
		{
			// The dealer draws one card per animation until the game reports the hand done; then
			// the round is settled.
			if (mGame.dealerNeedsMoreCards())
			{
				dealSingleCard(DEALER);
			}
			else
			{
				mTurn = FINISHED;
				calculateWinnings();
			}
		}		
		else if (id == ANIM_PLAYER_CARD)
		{
			if (mGame.getPlayerHand().hasBust())
		    {
		    	stand();
		    }
		    else if (mGame.getPlayerHand().hasBlackjack() || mGame.getPlayerHand().getTotal() == 21)
		    {
		    	stand();
		    }
		    else if (id == ANIM_PLAYER_CARD && mGame.getPlayerHand().hasDoubledDown())
		    {
		    	stand();
		    }
		}
		else if (id == ANIM_SHOW_BETS)
		{
			// Only now are the chip controls drawn.
			mChipSelectorVisible = true;
		}
		else if (id == ANIM_REMOVE_DEALER_CARD || id == ANIM_REMOVE_PLAYER_CARD)
	    {
	    	if (mAnimationQueue.isEmpty())
	    	{
	    		// Runs only when the queue is empty, so the new round's chip panel slide starts
	    		// with nothing else moving.
	    		nextGame();
	    	}
	    	
	    }
		else if (id == ANIM_SPLIT_CARDS)
		{
			// Only token 1, the new hand's card, moves play on: the turn goes to the player and
			// the active hand gets its second card.
			if (ao.token == 1)
			{
				mTurn = PLAYER;
				
				// The second card goes to the card-2 slot of the active hand, which sits centered
				// after the split.
				mAnimationQueue.add(
					new AnimatedObject(
							ANIM_DEAL_SPLIT_CARD_2,
							1,
							SHOE_X,
							SHOE_Y,
							PLAYER_CARD_2_X,
							PLAYER_CARD_2_Y,
							25,
							0));
				doSound(R.raw.card_deal_1);
			}
		}
		else if (id == ANIM_MOVE_HAND)
		{
			// Each card has its own move animation; only the last to finish acts.
			if (mAnimationQueue.isEmpty())
			{
				if (mTurn == MOVING_HANDS)
				{
					mTurn = PLAYER;
					
					mAnimationQueue.add(
						new AnimatedObject(
								ANIM_DEAL_SPLIT_CARD_2,
								1,
								SHOE_X,
								SHOE_Y,
								PLAYER_CARD_2_X,
								PLAYER_CARD_2_Y,
								25,
								0));
					doSound(R.raw.card_deal_1);
				}
				else if (mTurn == MOVING_HANDS_FINSIHED)
				{
					mTurn = FINISHED;
				}
			}
		}
		else if (id == ANIM_PAUSE_SPLIT)
		{
			// After the pause on a finished split hand, play moves to the hand on its left.
			moveHands(LEFT);			
		}
	}
	
	/**
	 * Decides what follows the opening deal from the up card (index 1) and hole card (index 0). An
	 * up card other than ten or ace counts as a checked hole card, which canSurrender reads. A
	 * player blackjack gets even money against an ace under insurance rule 2 and otherwise stands.
	 * An ace or ten may bring early surrender, an ace may bring insurance, and with the peek rule
	 * a dealer blackjack skips the player's turn. processSurrender(false) calls this again; the
	 * offered flags stop repeats.
	 */
	public void dealtFinalCard()
	{
		int dealerHoleCard 			= mGame.getDealerHand().getCard(0).getValue();
		int dealerUpCard 			= mGame.getDealerHand().getCard(1).getValue();
		boolean alreadyOfferedInsurance = mPlayerOfferedInsurance.elementAt(mPlayerHand);
		boolean alreadyOfferedSurrender = mPlayerOfferedSurrender.elementAt(mPlayerHand);
		
		if (dealerUpCard != Card.TEN && dealerUpCard != Card.ACE)
		{
			mDealerHasPeekedHoleCard = true;
		}
		
		if (mGame.getPlayerHand().hasBlackjack())
		{
			if (Game.ruleDealerInsurance == 2 && dealerUpCard == Card.ACE)
			{				
				mEvenMoneyOfferVisible = true;
				if (mSelectedButton != NO_BUTTON) mSelectedButton = EVEN_MONEY_YES_BUTTON;
			}
			else
			{
				stand();
			}
		}
		else if (dealerUpCard == Card.ACE)
		{
			if (!mGame.getPlayerHand().hasBlackjack())
			{
				// Insurance costs half the main bet, so a 20 bet needs 10 in cash.
				Bet insuranceBet = new Bet(mBet);
				insuranceBet.divideByTwo();
				
				if (Game.ruleSurrender == 1 && !alreadyOfferedSurrender)
				{
					mSurrenderOfferVisible = true;
					if (mSelectedButton != NO_BUTTON) mSelectedButton = SURRENDER_YES_BUTTON;
				}
				else if (Game.ruleDealerInsurance > 0 && !alreadyOfferedInsurance && mCash.isGreaterThanOrEqualTo(insuranceBet))
				{
					mInsuranceOfferVisible = true;
					if (mSelectedButton != NO_BUTTON) mSelectedButton = INSURANCE_YES_BUTTON;
				}
				else if (Game.ruleDealerPeeksHoleCard)
				{
					// Peeking under an ace: a ten-valued hole card means a dealer blackjack, so
					// the player's turn is skipped. The peek shows as a 40-frame image over the
					// hole card.
					mDealerHasPeekedHoleCard = true;
					mAnimationQueue.add(new AnimatedObject(ANIM_PEEK_DEALER_CARD, 40, 0));
					if (dealerHoleCard == Card.TEN)
						stand();
					else
						mTurn = PLAYER;
				}
				else
					mTurn = PLAYER;
			}
			else
			{
				mTurn = PLAYER;
			}
		}
		else if (dealerUpCard == Card.TEN)
		{
			if (Game.ruleSurrender == 1 && !alreadyOfferedSurrender)
			{
				mSurrenderOfferVisible = true;
				if (mSelectedButton != NO_BUTTON) mSelectedButton = SURRENDER_YES_BUTTON;
			}
			else if (Game.ruleDealerPeeksHoleCard)
			{
				// Under a ten, the peek looks for an ace in the hole.
				mDealerHasPeekedHoleCard = true;
				mAnimationQueue.add(new AnimatedObject(ANIM_PEEK_DEALER_CARD, 40, 0));
				if (dealerHoleCard == Card.ACE)
					stand();
				else
					mTurn = PLAYER;
			}
			else
			{
				mTurn = PLAYER;
			}
		}
		else
		{
			mTurn = PLAYER;
		}
	}

	/**
	 * Moves D-pad focus among the controls valid in the current state and, on center, presses the
	 * focused button; its action runs in onKeyUp. Any key first closes the strategy table. Keys
	 * not handled here go to View.onKeyDown and return its result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean keyProcessed = false;
		
		if (mDisplayStrategyTable)
		{
			mDisplayStrategyTable = false;			
			return true;
		}

		// Offers are shown only while mTurn is DEALING. Left and right toggle Yes and No; up or
		// down only picks Yes when nothing is focused.
		if (mTurn == DEALING)
		{
			if (mInsuranceOfferVisible)
			{
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					switch(mSelectedButton)
					{
					case INSURANCE_NO_BUTTON:
						mSelectedButton = INSURANCE_YES_BUTTON;
						break;
						
					case INSURANCE_YES_BUTTON:
						mSelectedButton = INSURANCE_NO_BUTTON;
						break;
								
					default:
						mSelectedButton = INSURANCE_YES_BUTTON;
						break;					
					}

					keyProcessed = true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				{
					if (mSelectedButton == NO_BUTTON)
					{
						mSelectedButton = INSURANCE_YES_BUTTON;
						keyProcessed = true;
					}
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				{
					mButtonDown = mSelectedButton;

					doSound(R.raw.button_click);
					
					if (mVibrationEnabled)
						mVibrate.vibrate(mDefaultVibrateDuration);
					
					keyProcessed = true;
				}
			}
			else if (mEvenMoneyOfferVisible)
			{
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					switch(mSelectedButton)
					{
					case EVEN_MONEY_NO_BUTTON:
						mSelectedButton = EVEN_MONEY_YES_BUTTON;
						break;
						
					case EVEN_MONEY_YES_BUTTON:
						mSelectedButton = EVEN_MONEY_NO_BUTTON;
						break;
								
					default:
						mSelectedButton = EVEN_MONEY_YES_BUTTON;
						break;					
					}

					keyProcessed = true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				{
					if (mSelectedButton == NO_BUTTON)
					{
						mSelectedButton = EVEN_MONEY_YES_BUTTON;
						keyProcessed = true;
					}
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				{
					mButtonDown = mSelectedButton;
					
					doSound(R.raw.button_click);
					
					if (mVibrationEnabled)
						mVibrate.vibrate(mDefaultVibrateDuration);
					
					keyProcessed = true;
				}
			}
			else if (mSurrenderOfferVisible)
			{
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					switch(mSelectedButton)
					{
					case SURRENDER_NO_BUTTON:
						mSelectedButton = SURRENDER_YES_BUTTON;
						break;
						
					case SURRENDER_YES_BUTTON:
						mSelectedButton = SURRENDER_NO_BUTTON;
						break;
								
					default:
						mSelectedButton = SURRENDER_YES_BUTTON;
						break;					
					}

					keyProcessed = true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				{
					if (mSelectedButton == NO_BUTTON)
					{
						mSelectedButton = SURRENDER_YES_BUTTON;
						keyProcessed = true;
					}
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				{
					mButtonDown = mSelectedButton;
					
					doSound(R.raw.button_click);

					if (mVibrationEnabled)
						mVibrate.vibrate(mDefaultVibrateDuration);
					
					keyProcessed = true;
				}
			}
		}
		else if (mTurn == PLAYER)
		{
			// Left and right walk Hit, Stand, Double and Split in a ring, skipping Double and
			// Split when the game forbids them or cash is below the bet. From Hit, left goes to
			// Split, else Double, else Stand.
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				switch(mSelectedButton)
				{
				case HIT_BUTTON:

					if (mGame.canHandSplit() && mCash.isGreaterThanOrEqualTo(mBet))
					{
						mSelectedButton = SPLIT_BUTTON;
					}
					else if (mGame.canHandDouble() && mCash.isGreaterThanOrEqualTo(mBet))
					{
						mSelectedButton = DOUBLE_BUTTON;
					}
					else
					{
						mSelectedButton = STAND_BUTTON;
					}
					break;
					
				case STAND_BUTTON:
					mSelectedButton = HIT_BUTTON;
					break;
					
				case DOUBLE_BUTTON:
					mSelectedButton = STAND_BUTTON;
					break;
					
				case SPLIT_BUTTON:
					if (mGame.canHandDouble() && mCash.isGreaterThanOrEqualTo(mBet))
					{
						mSelectedButton = DOUBLE_BUTTON;
					}
					else
					{
						mSelectedButton = STAND_BUTTON;
					}
					break;
					
				default:
					mSelectedButton = HIT_BUTTON;
					break;					
				}

				keyProcessed = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				switch(mSelectedButton)
				{
				case HIT_BUTTON:
					mSelectedButton = STAND_BUTTON;
					break;
				
				case STAND_BUTTON:
					if (mGame.canHandDouble() && mCash.isGreaterThanOrEqualTo(mBet))
					{
						mSelectedButton = DOUBLE_BUTTON;
					}
					else if (mGame.canHandSplit() && mCash.isGreaterThanOrEqualTo(mBet))
					{
						mSelectedButton = SPLIT_BUTTON;
					}
					else
					{
						mSelectedButton = HIT_BUTTON;
					}
					break;
					
				case DOUBLE_BUTTON:
					if (mGame.canHandSplit() && mCash.isGreaterThanOrEqualTo(mBet))
					{
						mSelectedButton = SPLIT_BUTTON;
					}
					else
					{
						mSelectedButton = HIT_BUTTON;
					}
					break;
					
				case SPLIT_BUTTON:
					mSelectedButton = HIT_BUTTON;
					break;
					
				default:
					mSelectedButton = HIT_BUTTON;
					break;					
				}

				keyProcessed = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				if (mSelectedButton == NO_BUTTON)
				{
					mSelectedButton = HIT_BUTTON;
					keyProcessed = true;
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				mButtonDown = mSelectedButton;
				
				doSound(R.raw.button_click);

				if (mVibrationEnabled)
					mVibrate.vibrate(mDefaultVibrateDuration);
				
				keyProcessed = true;
			}
		}
		else if (mTurn == PLACE_BETS)
		{
			// Left and right cycle the five chips with wrap-around, or toggle Deal and Clear Bets;
			// up and down swap between the chip row and Deal, choosing Deal only once a bet
			// exists.
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				switch(mSelectedButton)
				{
					case DEAL_BUTTON:
						mSelectedButton = CLEARBETS_BUTTON;
						break;
					case CLEARBETS_BUTTON:
						mSelectedButton = DEAL_BUTTON;
						break;
	
					case BET_1_BUTTON:
						mSelectedButton = BET_50_BUTTON;
						break;
					case BET_5_BUTTON:
						mSelectedButton = BET_1_BUTTON;
						break;
					case BET_10_BUTTON:
						mSelectedButton = BET_5_BUTTON;
						break;
					case BET_25_BUTTON:
						mSelectedButton = BET_10_BUTTON;
						break;
					case BET_50_BUTTON:
						mSelectedButton = BET_25_BUTTON;
						break;
								
					default:
						if (mBet.isZero())
							mSelectedButton = BET_1_BUTTON;
						else
							mSelectedButton = DEAL_BUTTON;
						break;					
				}
	
				keyProcessed = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				switch(mSelectedButton)
				{
					case DEAL_BUTTON:
						mSelectedButton = CLEARBETS_BUTTON;
						break;
					
					case CLEARBETS_BUTTON:
						mSelectedButton = DEAL_BUTTON;
						break;
	
					case BET_1_BUTTON:
						mSelectedButton = BET_5_BUTTON;
						break;
					case BET_5_BUTTON:
						mSelectedButton = BET_10_BUTTON;
						break;
					case BET_10_BUTTON:
						mSelectedButton = BET_25_BUTTON;
						break;
					case BET_25_BUTTON:
						mSelectedButton = BET_50_BUTTON;
						break;
					case BET_50_BUTTON:
						mSelectedButton = BET_1_BUTTON;
						break;
								
					default:
						if (mBet.isZero())
							mSelectedButton = BET_1_BUTTON;
						else
							mSelectedButton = DEAL_BUTTON;
						break;					
				}
		
				keyProcessed = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
					if (mSelectedButton == NO_BUTTON)
					{
						if (mBet.isZero())
							mSelectedButton = BET_1_BUTTON;
						else
							mSelectedButton = DEAL_BUTTON;

						keyProcessed = true;
					}
					else if (mSelectedButton == DEAL_BUTTON || mSelectedButton == CLEARBETS_BUTTON)
					{
						mSelectedButton = BET_1_BUTTON;
						keyProcessed = true;						
					}
					else if (mSelectedButton >= BET_1_BUTTON || mSelectedButton <= BET_50_BUTTON)
					{
						if (!mBet.isZero())
							mSelectedButton = DEAL_BUTTON;
						
						keyProcessed = true;						
					}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				mButtonDown = mSelectedButton;
	
				// Chips play their own sound in activateButton, so only Deal and Clear Bets click
				// here.
				if (mButtonDown == DEAL_BUTTON || mButtonDown == CLEARBETS_BUTTON)
					doSound(R.raw.button_click);
				
				if (mVibrationEnabled)
					mVibrate.vibrate(mDefaultVibrateDuration);
					
				keyProcessed = true;
			}
		}
		else if (mTurn == FINISHED)
		{
			// Left and right move between the left pointer, Next Game and the right pointer, each
			// pointer only when a hand lies that way.
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				if (mSelectedButton == NO_BUTTON)
				{
					mSelectedButton = NEXTGAME_BUTTON;
					keyProcessed = true;					
				}
				else if (mSelectedButton == NEXTGAME_BUTTON)
				{
					if (mPlayerHand > 0)
					{
						mSelectedButton = LEFT_SPLIT_BUTTON;
						keyProcessed = true;											
					}
				}
				else if (mSelectedButton == RIGHT_SPLIT_BUTTON)
				{
					mSelectedButton = NEXTGAME_BUTTON;
					keyProcessed = true;												
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				if (mSelectedButton == NO_BUTTON)
				{
					mSelectedButton = NEXTGAME_BUTTON;
					keyProcessed = true;					
				}
				else if (mSelectedButton == NEXTGAME_BUTTON)
				{
					if ((mPlayerHandsDealt - 1) > mPlayerHand)
					{
						mSelectedButton = RIGHT_SPLIT_BUTTON;
						keyProcessed = true;											
					}
				}
				else if (mSelectedButton == LEFT_SPLIT_BUTTON)
				{
					mSelectedButton = NEXTGAME_BUTTON;
					keyProcessed = true;												
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				if (mSelectedButton == NO_BUTTON)
				{
					mSelectedButton = NEXTGAME_BUTTON;
					keyProcessed = true;					
				}
			}

			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				mButtonDown = mSelectedButton;
				
				doSound(R.raw.button_click);

				if (mVibrationEnabled)
					mVibrate.vibrate(mDefaultVibrateDuration);
				
				keyProcessed = true;
			}
		}
		
		if (!keyProcessed)
			return super.onKeyDown(keyCode, event);

		return true;
	}

	/**
	 * Fires the pressed button on key release, but only if the focus has not moved off it since
	 * the press.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (mSelectedButton == mButtonDown && mButtonDown != NO_BUTTON)
		{
			activateButton(mButtonDown, false);
			mButtonDown = NO_BUTTON;
		}		
		else return super.onKeyUp(keyCode, event);
			
		return true;
	}


	/**
	 * A touch clears D-pad focus, marking touch as the input in use. The point is shifted by the
	 * margins but stays in pixels and is tested against density-scaled rects. On down, the last
	 * matching rect that the state allows becomes mButtonDown: chips always while betting, other
	 * controls only with no animation running, and the shared Yes and No rects by whichever offer
	 * is visible. On up, the pressed button fires wherever the finger is.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean isAnimating = !mAnimationQueue.isEmpty();
		mSelectedButton = NO_BUTTON;
			
		int x = (int)event.getX();
		int y = (int)event.getY();

		y -= GameView.SCREEN_OFFSET_Y;
		x -= GameView.SCREEN_OFFSET_X;

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (!mDisplayStrategyTable)
			{
				for (int i = 0; i < mButtonRect.length; i++)
				{
					// The three Yes and No pairs share rects, so the loop checks every entry and
					// the state filter picks the right id.
					if (scale(mButtonRect[i]).contains(x, y))
					{
						if (mTurn == PLACE_BETS)
						{
							// Chips can be added while earlier chips are still flying.
							if (i >= BET_1_BUTTON && i <= BET_50_BUTTON)
								mButtonDown = i;
							else if (!isAnimating && mBet.isGreaterThanZero() && (i == DEAL_BUTTON || i == CLEARBETS_BUTTON))
								mButtonDown = i;
						}
						else if (mTurn == DEALING && !isAnimating)
						{
							if (mInsuranceOfferVisible)
							{
								if (i == INSURANCE_YES_BUTTON || i == INSURANCE_NO_BUTTON)
									mButtonDown = i;	
							}
							else if (mEvenMoneyOfferVisible)
							{
								if (i == EVEN_MONEY_YES_BUTTON || i == EVEN_MONEY_NO_BUTTON)
									mButtonDown = i;	
							}
							else if (mSurrenderOfferVisible)
							{
								if (i == SURRENDER_YES_BUTTON || i == SURRENDER_NO_BUTTON)
									mButtonDown = i;	
							}
						}
						else if (mTurn == PLAYER && !isAnimating)
						{
							if (i == HIT_BUTTON && mGame.canHandHit())
								mButtonDown = i;
							else if (i == STAND_BUTTON)
								mButtonDown = i;
							else if (i == DOUBLE_BUTTON && mGame.canHandDouble())
								mButtonDown = DOUBLE_BUTTON;
							else if (i == SPLIT_BUTTON && mGame.canHandSplit())
								mButtonDown = SPLIT_BUTTON;
						}
						else if (mTurn == FINISHED && !isAnimating)
						{
							if (i == NEXTGAME_BUTTON)
								mButtonDown = i;
							else if (i == LEFT_SPLIT_BUTTON && mPlayerHand > 0)
								mButtonDown = i;
							else if (i == RIGHT_SPLIT_BUTTON && mPlayerHand < (mPlayerHandsDealt - 1))
								mButtonDown = i;
						}
					}
				}

				// Chips sound when they fire, so only other buttons click on press; vibration
				// applies to all.
				if (mButtonDown != NO_BUTTON)
				{
					if (mButtonDown != BET_1_BUTTON
							&& mButtonDown != BET_5_BUTTON
							&& mButtonDown != BET_10_BUTTON
							&& mButtonDown != BET_25_BUTTON
							&& mButtonDown != BET_50_BUTTON)
					doSound(R.raw.button_click);
				
					if (mVibrationEnabled)
						mVibrate.vibrate(mDefaultVibrateDuration);
				}
			}
			else
			{
				// A touch on the strategy table only closes it.
				mDisplayStrategyTable = false;		
			}

			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			activateButton(mButtonDown, false);
			mButtonDown = NO_BUTTON;
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Runs a button's action. During play or an offer it first works out the advised button: No
	 * for insurance and even money, Yes or No for surrender by the advisor, otherwise the button
	 * matching the advised action. With the perfect-play warning on and ignoreWarning false, a
	 * differing choice goes to the activity's warning and nothing else happens; otherwise
	 * GameStats records whether the choice matched.
	 */
	public void activateButton(int button, boolean ignoreWarning)
	{				
		if (button == NO_BUTTON) return;
		
		int action = mGame.mStrategyAction;
		int recommendedActionButton = -1;
		
		if (mSurrenderOfferVisible)
		{
			if (action == StrategyAdvisor.SURRENDER)
				recommendedActionButton = SURRENDER_YES_BUTTON;				
			else
				recommendedActionButton = SURRENDER_NO_BUTTON;				
		}
		else if (mInsuranceOfferVisible)
		{
			recommendedActionButton = INSURANCE_NO_BUTTON;				
		}
		else if (mEvenMoneyOfferVisible)
		{
			recommendedActionButton = EVEN_MONEY_NO_BUTTON;				
		}
		else
		{
			switch (action)
			{
			case StrategyAdvisor.HIT:
				recommendedActionButton = HIT_BUTTON;
				break;
			case StrategyAdvisor.STAND:
				recommendedActionButton = STAND_BUTTON;
				break;
			case StrategyAdvisor.DOUBLE:
				recommendedActionButton = DOUBLE_BUTTON;
				break;
			case StrategyAdvisor.SPLIT:
				recommendedActionButton = SPLIT_BUTTON;
				break;
			case StrategyAdvisor.SURRENDER:
				recommendedActionButton = SURRENDER_YES_BUTTON;				
				break;
			}
		}

		if (mTurn == PLAYER || mTurn == DEALING)
		{
			if (mDisplayPerfectPlayWarning && !ignoreWarning)
			{
				if (button != recommendedActionButton)
				{
					mParent.displayPerfectPlayWarning(button);
					return;
				}
			}
			
			// With no advised action the advised id stays -1, so every choice counts as not
			// matching.
			if (button != recommendedActionButton)
			{				
				mGameStats.takeAction(false);
			}
			else
				mGameStats.takeAction(true);
		}
		
		switch(button)
		{
		case HIT_BUTTON:
			if (mGame.canHandHit())
			{
				dealSingleCard(PLAYER);
			}
			break;
		case STAND_BUTTON:
			stand();
			break;
		case DOUBLE_BUTTON:
			// Doubling takes another stake from cash and deals one card; its landing ends the hand
			// through the doubled-down check in animationFinished.
			if (mGame.canHandDouble() && mCash.isGreaterThanOrEqualTo(mBet))
			{
				mCash.subtract(mBet);
				mGame.doubleDown();
				doSound(R.raw.chips2);
				dealSingleCard(PLAYER);
			}
			else
			{
				Toast t = Toast.makeText(mParent, R.string.ui_insufficent_cash_double, 3000);
				t.show();
			}
			break;
		case SPLIT_BUTTON:
			if (mGame.canHandSplit() && mCash.isGreaterThanOrEqualTo(mBet))
			{
				split();					
			}
			else
			{
				Toast t = Toast.makeText(mParent, R.string.ui_insufficent_cash_split, 3000);
				t.show();
			}
			break;
		case NEXTGAME_BUTTON:
			// Clearing sends the cards back to the shoe; the next round opens when they arrive.
			clearTable();
			if (mSelectedButton != NO_BUTTON)
				mSelectedButton = DEAL_BUTTON;
			
			break;
		case DEAL_BUTTON:
			if (mBet.isGreaterThanZero())
			{
				deal();

				// Queued after deal(), which empties the queue; the chip panel slides down out of
				// view over 20 frames.
				mAnimationQueue.add(
					new AnimatedObject(
						ANIM_HIDE_BETS,
						0,
						0,
						GameView.SCREEN_HEIGHT - BET_PANEL_HEIGHT,
						0,
						GameView.SCREEN_HEIGHT,
						20,
						0));

				mChipSelectorVisible = false;
				if (mSelectedButton != NO_BUTTON)
					mSelectedButton = HIT_BUTTON;
			}
			break;
		case CLEARBETS_BUTTON:
			// Returns the whole bet to cash at once; the shown counters then count it back.
			mCash.add(mBet);
			mBet.set(0, 0);
			if (mSelectedButton != NO_BUTTON)
				mSelectedButton = BET_1_BUTTON;
			break;
		case INSURANCE_YES_BUTTON:
			processInsurance(true);
			break;
		case INSURANCE_NO_BUTTON:
			processInsurance(false);
			break;
		case SURRENDER_YES_BUTTON:
			processSurrender(true);
			break;
		case SURRENDER_NO_BUTTON:
			processSurrender(false);
			break;
		case EVEN_MONEY_YES_BUTTON:
			processEvenMoney(true);
			break;
		case EVEN_MONEY_NO_BUTTON:
			processEvenMoney(false);
			break;
		case LEFT_SPLIT_BUTTON:
			moveHands(LEFT);
			break;
		case RIGHT_SPLIT_BUTTON:
			moveHands(RIGHT);
			break;
		case BET_1_BUTTON:
			// Each chip moves its value from cash to bet and flies a chip from its rect's top-left
			// to the bet label over 25 frames while alpha falls from 255 to 0. The token BET_x -
			// BET_1 picks the chip bitmap, 0 for the 1 chip.
			if (mCash.isGreaterThanOrEqualTo(1, 0))
			{
				doSound(R.raw.chips);
				mBet.add(1, 0);
				mCash.subtract(1, 0);
				mAnimationQueue.addElement(
						new AnimatedObject(
								ANIM_BET_CHIP,
								BET_1_BUTTON - BET_1_BUTTON,
								mButtonRect[BET_1_BUTTON].left,
								mButtonRect[BET_1_BUTTON].top,
								255,
								PLAYER_BET_X - CHIP_WIDTH,
								PLAYER_BET_Y,
								0, 25, 0));					
			}
			else
			{
				Toast t = Toast.makeText(mParent, R.string.ui_insufficent_cash, 3000);
				t.show();
			}
			break;
		case BET_5_BUTTON:
			if (mCash.isGreaterThanOrEqualTo(5, 0))
			{
				doSound(R.raw.chips);
				mBet.add(5, 0);
				mCash.subtract(5, 0);
				mAnimationQueue.addElement(
						new AnimatedObject(
							ANIM_BET_CHIP,
							BET_5_BUTTON - BET_1_BUTTON,
							mButtonRect[BET_5_BUTTON].left,
							mButtonRect[BET_5_BUTTON].top,
							255,
							PLAYER_BET_X - CHIP_WIDTH,
							PLAYER_BET_Y,
							0, 25, 0));					
			}
			else
			{
				Toast t = Toast.makeText(mParent, R.string.ui_insufficent_cash, 3000);
				t.show();
			}
			break;
		case BET_10_BUTTON:
			if (mCash.isGreaterThanOrEqualTo(10, 0))
			{
				doSound(R.raw.chips);
				mBet.add(10, 0);
				mCash.subtract(10, 0);
				mAnimationQueue.addElement(
						new AnimatedObject(
								ANIM_BET_CHIP,
								BET_10_BUTTON - BET_1_BUTTON,
								mButtonRect[BET_10_BUTTON].left,
								mButtonRect[BET_10_BUTTON].top,
								255,
								PLAYER_BET_X - CHIP_WIDTH,
								PLAYER_BET_Y,
								0, 25, 0));					
			}
			else
			{
				Toast t = Toast.makeText(mParent, R.string.ui_insufficent_cash, 3000);
				t.show();
			}
			break;
		case BET_25_BUTTON:
			if (mCash.isGreaterThanOrEqualTo(25, 0))
			{
				doSound(R.raw.chips);
				mBet.add(25, 0);
				mCash.subtract(25, 0);
				mAnimationQueue.addElement(
						new AnimatedObject(
								ANIM_BET_CHIP,
								BET_25_BUTTON - BET_1_BUTTON,
								mButtonRect[BET_25_BUTTON].left,
								mButtonRect[BET_25_BUTTON].top,
								255,
								PLAYER_BET_X - CHIP_WIDTH,
								PLAYER_BET_Y,
								0, 25, 0));					
			}
			else
			{
				Toast t = Toast.makeText(mParent, R.string.ui_insufficent_cash, 3000);
				t.show();
			}
			break;
		case BET_50_BUTTON:
			if (mCash.isGreaterThanOrEqualTo(50, 0))
			{
				doSound(R.raw.chips);
				mBet.add(50, 0);
				mCash.subtract(50, 0);
				mAnimationQueue.addElement(
						new AnimatedObject(
								ANIM_BET_CHIP,
								BET_50_BUTTON - BET_1_BUTTON,
								mButtonRect[BET_50_BUTTON].left,
								mButtonRect[BET_50_BUTTON].top,
								255,
								PLAYER_BET_X - CHIP_WIDTH,
								PLAYER_BET_Y,
								0, 25, 0));					
			}
			else
			{
				Toast t = Toast.makeText(mParent, R.string.ui_insufficent_cash, 3000);
				t.show();
			}
			break;
		}
	}
	
	/**
	 * Closes the insurance offer for the active hand; taking it charges half the bet. Play then
	 * goes on as after the deal: a blackjack stands, the peek rule ends the turn on a ten-valued
	 * hole card, a 21 that cannot double stands, a hand that cannot hit stands, and anything else
	 * is played.
	 */
	public void processInsurance(boolean takeInsurance)
	{
		// Marked first so the split path and dealtFinalCard do not offer it again.
		mPlayerOfferedInsurance.setElementAt(new Boolean(true), mPlayerHand);

		if (takeInsurance)
		{
			mGame.takeInsurance();
			
			Bet halfBet = new Bet(mBet);
			halfBet.divideByTwo();
			
			mCash.subtract(halfBet);
		}
		
		mInsuranceOfferVisible = false;

		if (mSelectedButton != NO_BUTTON)
			mSelectedButton = HIT_BUTTON;
		
		if (mGame.getPlayerHand().hasBlackjack())
		{
			stand();
		}
		else if (Game.ruleDealerPeeksHoleCard)
		{
			mDealerHasPeekedHoleCard = true;
			mAnimationQueue.add(new AnimatedObject(ANIM_PEEK_DEALER_CARD, 40, 0));
			if (mGame.getDealerHand().getCard(0).getValue() == Card.TEN)
				stand();
			else
				mTurn = PLAYER;
		}
		else if (mGame.getPlayerHand().canHit())
		{
			if (mGame.getPlayerHand().getTotal() == 21 && !mGame.getPlayerHand().canDoubleDown())
				stand();
			else
				mTurn = PLAYER;
		}
		else
		{
			stand();
		}
	}
	
	/**
	 * Either answer ends the hand, since only a player blackjack gets this offer.
	 */
	public void processEvenMoney(boolean takeEvenMoney)
	{
		if (takeEvenMoney)
		{
			mGame.takeEvenMoney();
		}
		
		mEvenMoneyOfferVisible = false;

		if (mSelectedButton != NO_BUTTON)
			mSelectedButton = STAND_BUTTON;

		stand();
	}
	
	/**
	 * Closes the surrender offer for the active hand. Surrendering tells the game and stands; on
	 * hand 0 stand() then sets DEALER, so the round settles through the hole-card flip. Declining
	 * re-runs dealtFinalCard, which now skips surrender and may offer insurance or peek.
	 */
	public void processSurrender(boolean surrender)
	{
		mPlayerOfferedSurrender.setElementAt(new Boolean(true), mPlayerHand);
		
		mSurrenderOfferVisible = false;
		
		if (surrender)
		{
			mTurn = FINISHED;
			mGame.surrender();
			stand();
		}
		else
		{
			dealtFinalCard();			
		}
	}
	
	/**
	 * Surrender request from outside the view; it goes through activateButton, so the warning and
	 * stats apply as for a button press.
	 */
	public void surrender()
	{
		activateButton(SURRENDER_YES_BUTTON, false);
	}
	
	/**
	 * Flies the active hand's cards and the dealer's cards back to the shoe, last card first: with
	 * 3 player cards, card 2 leaves at 100 ms and card 0 at 300 ms. Dealer cards follow the same
	 * rule plus 50 ms. animationFinished starts the next round when the last one lands.
	 */
	public void clearTable()
	{
		mTurn = CLEAR_TABLE;
		// Only the active hand's cards animate; in CLEAR_TABLE onDraw draws nothing else, so other
		// split hands simply disappear.
		int nCards = mGame.getPlayerHand().numCards();
		
		for (int i = 0; i < nCards; i++)
		{
			int x1 = 0;
			int y1 = 0;
			
			if (i == 0)
			{
				x1 = PLAYER_CARD_1_X;
				y1 = PLAYER_CARD_1_Y;
			}
			else if (i == 1)
			{
				x1 = PLAYER_CARD_2_X;
				y1 = PLAYER_CARD_2_Y;
			}
			else
			{
				x1 = PLAYER_CARD_2_X + PLAYER_CARD_X_INCREMENT * (i-1);
				y1 = PLAYER_CARD_2_Y + PLAYER_CARD_Y_INCREMENT * (i-1);
			}
			
			mAnimationQueue.add(
					new AnimatedObject(
							ANIM_REMOVE_PLAYER_CARD,
							i,
							x1,
							y1,
							SHOE_X,
							SHOE_Y,
							20,
							(nCards - i) * 100));
		}

		nCards = mGame.getDealerHand().numCards();
		
		for (int i = 0; i < mGame.getDealerHand().numCards(); i++)
		{
			int x1 = 0;
			int y1 = 0;
			
			if (i == 0)
			{
				x1 = DEALER_CARD_1_X;
				y1 = DEALER_CARD_1_Y;
			}
			else if (i == 1)
			{
				x1 = DEALER_CARD_2_X;
				y1 = DEALER_CARD_2_Y;
			}
			else
			{
				x1 = DEALER_CARD_2_X + PLAYER_CARD_X_INCREMENT * (i-1);
				y1 = DEALER_CARD_2_Y + PLAYER_CARD_Y_INCREMENT * (i-1);
			}

			mAnimationQueue.add(
					new AnimatedObject(
							ANIM_REMOVE_DEALER_CARD,
							i,
							x1,
							y1,
							SHOE_X,
							SHOE_Y,
							20,
							(nCards - i) * 100 + 50));
		}
	}

	/**
	 * Settles every hand: records stats, returns money to cash by outcome and stores the winnings
	 * for the labels. A surrender returns the hand's bet; an insurance win returns the insurance
	 * bet plus winnings while the main bet is lost; even money returns bet, insurance and
	 * winnings; a push or win returns the bet plus winnings; a loss returns nothing, since the
	 * stake left cash when it was bet.
	 */
	public void calculateWinnings()
	{
		boolean aPlayerHandWon = false;
		
		for (int hand = 0; hand < mPlayerHandsDealt; hand++)
		{
			Bet winnings = mGame.getPlayerWinnings(hand);
			mGameStats.handDealt();
			mGameStats.addBet(mGame.getPlayerHand(hand).getBet());
			mGameStats.addBet(mGame.getPlayerHand(hand).getInsuranceBet());
			mGameStats.addWinnings(winnings);
			
			// Blackjacks are counted apart from the outcome.
			if (mGame.getPlayerHand(hand).hasBlackjack())
				mGameStats.handBlackjack();
			
			if (winnings.flag == Game.SURRENDER)
			{
				mCash.add(mGame.getPlayerHand(hand).getBet());
				mGameStats.handSurrender();
			}
			else if (winnings.flag == Game.INSURANCE_WINS)
			{
				mCash.add(mGame.getPlayerHand(hand).getInsuranceBet());
				mCash.add(winnings);
				mGameStats.addLost(mGame.getPlayerHand(hand).getBet());
				mGameStats.handLost();
			}
			else if (winnings.flag == Game.EVEN_MONEY_WINS)
			{
				mCash.add(mGame.getPlayerHand(hand).getBet());
				mCash.add(mGame.getPlayerHand(hand).getInsuranceBet());
				mCash.add(winnings);
				mGameStats.handPush();
			}
			else if (winnings.flag == Game.PUSH_WINS || winnings.isGreaterThanZero())
			{
				mCash.add(mGame.getPlayerHand(hand).getBet());
				mCash.add(winnings);
				if (winnings.flag == Game.PUSH_WINS)
				{
					mGameStats.handPush();
				}
				else
				{
					mGameStats.handWon();
					aPlayerHandWon = true;
				}
			}
			else
			{
				// A loss records the stake and any insurance as lost.
				mGameStats.addLost(mGame.getPlayerHand(hand).getBet());
				mGameStats.addLost(mGame.getPlayerHand(hand).getInsuranceBet());
				mGameStats.handLost();
			}
			
			mWinnings.setElementAt(winnings, hand);
			// The shown winnings restart at 0 and count up in processFrame.
			_mWinnings.setElementAt(new Bet(0), hand);
		}
		
		// The activity hears of a win at most once per round, however many hands won.
		if (aPlayerHandWon)
		{
			mParent.handWon();
		}
	}
	
	/**
	 * Builds each hand's total text from its landed cards. One card shows its value, or 1/11 for
	 * an ace. More cards show Blackjack!, a soft total as low/high such as 7/17 for an ace and a
	 * six, or the plain total.
	 */
	public void calculateHandTotalStrings()
	{
		for (int hand = 0; hand < mPlayerHandsDealt; hand++)
		{
			String s;
			
			Hand h = mGame.getPlayerHand(hand);
			int cardsDealt = mPlayerCardsDealt.elementAt(hand);

			if (cardsDealt == 1)
			{
				if (h.getCard(0).getValue() == Card.ACE)
					s = "1/11";
				else
					s = "" + h.getCard(0).getValue();
			}
			else
			{
				int total = mGame.getPlayerHand(hand).getTotal();
				int lowtotal = mGame.getPlayerHand(hand).getLowestTotal();
				
				if (h.hasBlackjack())
					s = "Blackjack!";
				else if (h.isSoft() && total != lowtotal)
					s = lowtotal + "/" + total;
				else
					s = "" + total;
			}
			
			mPlayerTotalString.setElementAt(s, hand);
		}
	}
	
	public void displayStrategyTable()
	{
		mDisplayStrategyTable = true;
	}
	
	/**
	 * Serializes view state: the turn, then the game, bets and cash as length-prefixed blobs,
	 * count-prefixed lists for per-hand data, the flags, the focus and the animation queue.
	 * fromByteArray reads in exactly this order, so both must change together. Settings, sound,
	 * currency and starting cash are not included. On any exception it logs and returns null.
	 */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);

		try
		{
			os.writeInt(mTurn);
			
			byte[] data;

			// Each blob is written after its length so the reader can size its buffer.
			data = mGame.toByteArray();
			os.writeInt(data.length);
			os.write(data);

			data = mBet.toByteArray();
			os.writeInt(data.length);
			os.write(data);

			data = _mBet.toByteArray();
			os.writeInt(data.length);
			os.write(data);

			data = mCash.toByteArray();
			os.writeInt(data.length);
			os.write(data);

			data = _mCash.toByteArray();
			os.writeInt(data.length);
			os.write(data);
			
			int nWinnings = mWinnings.size();
			os.writeInt(nWinnings);
			
			for (int i = 0; i < nWinnings; i++)
			{				
				data = mWinnings.elementAt(i).toByteArray();
				os.writeInt(data.length);
				os.write(data);
			}

			nWinnings = _mWinnings.size();
			os.writeInt(nWinnings);
			
			for (int i = 0; i < nWinnings; i++)
			{				
				data = _mWinnings.elementAt(i).toByteArray();
				os.writeInt(data.length);
				os.write(data);
			}

			os.writeInt(mDealerCardsDealt);
			
			int nCards = mPlayerCardsDealt.size();
			os.writeInt(nCards);
			for (int i = 0; i < nCards; i++)
				os.writeInt(mPlayerCardsDealt.elementAt(i));

			int nHands = mPlayerOfferedInsurance.size();
			os.writeInt(nHands);
			for (int i = 0; i < nHands; i++)
				os.writeBoolean(mPlayerOfferedInsurance.elementAt(i));
			
			nHands = mPlayerOfferedSurrender.size();
			os.writeInt(nHands);
			for (int i = 0; i < nHands; i++)
				os.writeBoolean(mPlayerOfferedSurrender.elementAt(i));

			os.writeInt(mPlayerHand);
			os.writeInt(mPlayerHandsDealt);

			int nStrings = mPlayerTotalString.size();
			os.writeInt(nStrings);
			for (int i = 0; i < nStrings; i++)
				os.writeUTF(mPlayerTotalString.elementAt(i));

			os.writeInt(mTurnCardFrame);
			os.writeBoolean(mChipSelectorVisible);
			os.writeBoolean(mInsuranceOfferVisible);
			os.writeBoolean(mEvenMoneyOfferVisible);
			os.writeBoolean(mDealerHasPeekedHoleCard);
			os.writeBoolean(mSurrenderOfferVisible);
			os.writeBoolean(mDisplayStrategyTable);

			os.writeInt(mSelectedButton);
			
			// Animations are saved mid-flight; see AnimatedObject.toByteArray.
			os.writeInt(mAnimationQueue.size());
			
			for (int i = 0; i < mAnimationQueue.size(); i++)
			{
				AnimatedObject ao = mAnimationQueue.elementAt(i); 
			
				byte[] aoData = ao.toByteArray();

				os.writeInt(aoData.length);
				os.write(aoData);
			}
		
			return baos.toByteArray();
		}
        catch (Exception e)
        {
        	Log.e(getClass().getName(), e.toString());
        }
        
        return null;
	}

	/**
	 * Restores what toByteArray wrote, in the same order, replacing the game and every per-hand
	 * vector. Null input does nothing. An exception is logged and leaves the fields read so far in
	 * place. In touch mode the saved focus is dropped.
	 */
	public void fromByteArray(byte[] data)
	{
		if (data == null) return;

		DataInputStream is =
		    new DataInputStream(new ByteArrayInputStream(data));

	    try
		{
	    	mTurn = is.readInt();

	    	byte[] buffer;
	    	
			buffer = new byte[is.readInt()];
			is.read(buffer);
			mGame = new Game(buffer);
	    	
			buffer = new byte[is.readInt()];
			is.read(buffer);
			mBet = new Bet(buffer);

			buffer = new byte[is.readInt()];
			is.read(buffer);
			_mBet = new Bet(buffer);

			buffer = new byte[is.readInt()];
			is.read(buffer);
			mCash = new Bet(buffer);

			buffer = new byte[is.readInt()];
			is.read(buffer);
			_mCash = new Bet(buffer);

			mWinnings = new Vector<Bet>();
			int nWinnings = is.readInt();
			for (int i = 0; i < nWinnings; i++)
			{
				buffer = new byte[is.readInt()];
				is.read(buffer);
				mWinnings.addElement(new Bet(buffer));
			}
			
			_mWinnings = new Vector<Bet>();
			nWinnings = is.readInt();
			for (int i = 0; i < nWinnings; i++)
			{
				buffer = new byte[is.readInt()];
				is.read(buffer);
				_mWinnings.addElement(new Bet(buffer));
			}
			
			mDealerCardsDealt	= is.readInt();
			
			int nCards			= is.readInt();
			mPlayerCardsDealt	= new Vector<Integer>();
			
			for (int i = 0; i < nCards; i++)
				mPlayerCardsDealt.addElement(new Integer(is.readInt()));
			
			int nHands			= is.readInt();
			mPlayerOfferedInsurance	= new Vector<Boolean>();
			
			for (int i = 0; i < nHands; i++)
				mPlayerOfferedInsurance.addElement(new Boolean(is.readBoolean()));

			nHands			= is.readInt();
			mPlayerOfferedSurrender	= new Vector<Boolean>();
			
			for (int i = 0; i < nHands; i++)
				mPlayerOfferedSurrender.addElement(new Boolean(is.readBoolean()));

			mPlayerHand 		= is.readInt();
			mPlayerHandsDealt 	= is.readInt();

			int nStrings			= is.readInt();
			mPlayerTotalString		= new Vector<String>();
			
			for (int i = 0; i < nStrings; i++)
				mPlayerTotalString.addElement(is.readUTF());

			mTurnCardFrame			= is.readInt();
			mChipSelectorVisible	= is.readBoolean();
			mInsuranceOfferVisible	= is.readBoolean();
			mEvenMoneyOfferVisible	= is.readBoolean();
			mDealerHasPeekedHoleCard	= is.readBoolean();
			mSurrenderOfferVisible	= is.readBoolean();
			mDisplayStrategyTable	= is.readBoolean();

			mSelectedButton			= is.readInt();
			
			if (isInTouchMode())
				mSelectedButton = NO_BUTTON;
			
			int queueSize 			= is.readInt();
			mAnimationQueue	= new Vector<AnimatedObject>();
			
			for (int i = 0; i < queueSize; i++)
			{
				byte[] aoData = new byte[is.readInt()];
				is.read(aoData);
				
				AnimatedObject ao = new AnimatedObject(aoData);
				
				mAnimationQueue.addElement(ao);
			}
		}
	    catch (Exception e)
	    {
	    	Log.e(getClass().getName(), e.toString());
		}
	}

	/**
	 * Stores the state under the key state_data; a null bundle is returned unchanged.
	 */
	public Bundle saveState(Bundle outState)
	{
		if (outState != null)
		{
			outState.putByteArray("state_data", toByteArray());
			Log.d(getClass().getName(), "saveState() successful");
		}
	
		return outState;
	}

	public void restoreState(Bundle inState)
	{
		if (inState != null)
		{
			fromByteArray(inState.getByteArray("state_data"));
			Log.d(getClass().getName(), "restoreState() successful");
		}
	}	
	
	/**
	 * Splits milliseconds into hours, minutes and seconds, truncating: 3,725,000 gives 1h 2m 5s.
	 */
	public String formatTimeString(long t)
	{
		long hours = t / 3600000;
		long l = t - (hours * 3600000);
		long mins = l / 60000;
		long secs = ((l - (mins * 60000)) / 1000);

		return hours + "h " + mins + "m " + secs + "s";
	}

	public String formatDateString(long t)
	{
		Date d = new Date(t);
		
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		
		String am_pm = "";
		
		if (c.get(Calendar.AM_PM) == Calendar.AM)
			am_pm = "am";
		else if (c.get(Calendar.AM_PM) == Calendar.PM)
			am_pm = "pm";

		// Calendar.HOUR is 0 for both midnight and noon, so 0 is shown as 12; minutes are padded
		// to two digits.
		return c.get(Calendar.DATE) + " " + MONTHS[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR) + " " + (c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR)) + ":" + pad(c.get(Calendar.MINUTE)) + am_pm;
	}
	
	/**
	 * Pads to two digits, so 7 becomes 07.
	 */
	public String pad(int i)
	{
		if (i < 10)
			return "0" + Integer.toString(i);
		
		return Integer.toString(i);
	}
	
	public void setSound(boolean s)
	{
		mSoundEnabled = s;
	}
	
	public void setVibration(boolean v)
	{
		mVibrationEnabled = v;
	}
	
	/**
	 * Needs mGameStats set, since the symbol is passed on to it.
	 */
	public void setCurrency(int c)
	{
		mCurrency = c;
		
		if (mCurrency == 0)
			mCurrencyStr = "$";
		else if (mCurrency == 1)
			mCurrencyStr = "\u00a3";
		else
			mCurrencyStr = "\u20ac";
		
		mGameStats.setCurrencyString(mCurrencyStr);
	}
	
	/**
	 * Maps a preference index 0 to 6 to an amount; any other index throws. Takes effect at the
	 * next newGame.
	 */
	public void setStartingCash(int cash)
	{
		int[] cashAmounts = new int[] {
			100,
			250,
			500,
			1000,
			2500,
			5000,
			10000
		};

		mStartingCash = cashAmounts[cash];
	}
	
	public void setHint(boolean v)
	{
		mDisplayHintStar = v;
	}
	
	public void setPerfectPlayWarning(boolean v)
	{
		mDisplayPerfectPlayWarning = v;		
	}
	
	public void setGameStats(GameStats stats)
	{
		mGameStats = stats;
	}
	
	/**
	 * Plays only when sound is on and GameRes has a sound processor.
	 */
	public void doSound(int sound) {
		if (mSoundEnabled && GameRes.mSoundProcessor != null)
			GameRes.mSoundProcessor.playSound(sound);
	}
	
	/**
	 * Surrender is allowed only in the player's turn and only if the hand allows it. Rule 1 always
	 * allows it; rule 2 needs either no peek rule or a hole card already checked, which
	 * dealtFinalCard records. In DEALING it always returns false.
	 */
	public boolean canSurrender()
	{
		if (mTurn == PLAYER || mTurn == DEALING)
		{
			if (mGame.getPlayerHand().canSurrender())
			{
				Log.d(getClass().getName(), "CAN SURRENDER rule=" + Game.ruleSurrender + " (" + mDealerHasPeekedHoleCard + ")");
				if (mTurn == PLAYER)
				{
					if (Game.ruleSurrender == 1)
						return true;
					
					if (Game.ruleSurrender == 2 && (!Game.ruleDealerPeeksHoleCard || (Game.ruleDealerPeeksHoleCard && mDealerHasPeekedHoleCard))) return true;
				}
				
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * ACTIONS is indexed by the advised action code.
	 */
	public String getRecommendedActionString()
	{
		return StrategyAdvisor.ACTIONS[mGame.mStrategyAction];
	}
	
	public int getRecommendedAction()
	{
		return mGame.mStrategyAction;
	}
	
	/**
	 * Hints apply while offers are shown or during the player's turn.
	 */
	public boolean canDisplayHint()
	{
		if (mTurn == DEALING || mTurn == PLAYER) return true;
		
		return false;
	}
	
	public boolean hasSoftHand()
	{
		return mGame.getPlayerHand().isSoft();
	}
	
	public boolean isFirstCardAceOrEight()
	{
		return (mGame.getPlayerHand().getCard(0).getValue() == Card.ACE || mGame.getPlayerHand().getCard(0).getValue() == Card.EIGHT);
	}
	
	public int getTotal()
	{
		return mGame.getPlayerHand().getTotal();
	}
	
	public int getRemainingCards()
	{
		return mGame.getRemainingDeckCards();
	}
	
	public boolean isOfferingInsurance()
	{
		return mInsuranceOfferVisible;
	}
	
	public boolean isOfferingEarlySurrender()
	{
		return mSurrenderOfferVisible;
	}
	
	public boolean isOfferingEvenMoney()
	{
		return mEvenMoneyOfferVisible;
	}
	
	//************************************//
	// mDisplayMetrics methods
	//************************************//
	public final int scale(int v)
	{
		// Converts logical units to pixels by density, truncating: 103 at density 1.5 gives 154.
		// At density exactly 1 the input is returned.
		if (mDisplayMetrics.density == 1)
			return v;
		
		return (int)(v * mDisplayMetrics.density);
	}

	public final float scalef(int v)
	{
		if (mDisplayMetrics.density == 1)
			return v;
		
		return v * mDisplayMetrics.density;
	}
	
	/**
	 * At density 1 the same Rect is returned, otherwise a new one.
	 */
	public final Rect scale(Rect r)
	{
		if (mDisplayMetrics.density == 1)
			return r;

		return new Rect(
			(int)(r.left * mDisplayMetrics.density), 
			(int)(r.top * mDisplayMetrics.density), 
			(int)(r.right * mDisplayMetrics.density), 
			(int)(r.bottom * mDisplayMetrics.density));
	}
	
	/**
	 * Converts pixels back to logical units, truncating: a 480-pixel bitmap at density 1.5 is 320
	 * units.
	 */
	public final int unscale(int v)
	{
		if (mDisplayMetrics.density == 1)
			return v;
		
		return (int)(v / mDisplayMetrics.density);
	}
	
	/**
	 * Every draw helper takes logical coordinates and multiplies them by density; a null bitmap is
	 * skipped.
	 */
	public final void drawBitmap(Canvas c, Bitmap b, int x, int y, Paint p)
	{
		if (b == null)
			return;

		if (mDisplayMetrics.density != 1)
		{
			x = (int)(x * mDisplayMetrics.density);
			y = (int)(y * mDisplayMetrics.density);
		}

		c.drawBitmap(b, x, y, p);
	}
	
	/**
	 * Works on a copy of the paint, so scaling the text size leaves the caller's paint unchanged.
	 */
	public final void drawText(Canvas c, String txt, int x, int y, Paint p)
	{
		Paint tmp = new Paint(p);
		
		if (mDisplayMetrics.density != 1)
		{
			x = (int)(x * mDisplayMetrics.density);
			y = (int)(y * mDisplayMetrics.density);
			tmp.setTextSize(tmp.getTextSize() * mDisplayMetrics.density);
		}
		
		c.drawText(txt, x, y, tmp);
	}

	public final void drawRect(Canvas c, int l, int t, int r, int b, Paint p)
	{
		if (mDisplayMetrics.density != 1)
		{
			l = (int)(l * mDisplayMetrics.density);
			t = (int)(t * mDisplayMetrics.density);
			r = (int)(r * mDisplayMetrics.density);
			b = (int)(b * mDisplayMetrics.density);
		}
		
		c.drawRect(l, t, r, b, p);
	}
	
	public final void clipRect(Canvas c, Rect r)
	{
		clipRect(c, r.left, r.top, r.right, r.bottom);
	}
	
	/**
	 * The clip is scaled like every other coordinate.
	 */
	public final void clipRect(Canvas c, int l, int t, int r, int b)
	{
		if (mDisplayMetrics.density != 1)
		{
			l = (int)(l * mDisplayMetrics.density);
			t = (int)(t * mDisplayMetrics.density);
			r = (int)(r * mDisplayMetrics.density);
			b = (int)(b * mDisplayMetrics.density);
		}
		
		c.clipRect(l, t, r, b);
	}

	
	/**
	 * Moves a point and an alpha linearly from a start to an end over a fixed number of frames,
	 * beginning after a delay in milliseconds. Renderers read x, y and a, and use id and the
	 * tokens to decide what to draw. animate returns false on the first call after the last frame,
	 * which is when processFrame removes the object.
	 */
	private class AnimatedObject
	{
		public int id;
		public int token;
		public int token2;
		public int x;
		public int y;
		public int a;
	
		/**
		 * Per-frame steps and running values kept as doubles, so fractional steps add up without
		 * loss; x, y and a are their truncated copies.
		 */
		private double mxv;
		private double myv;
		private double mav;
		private double mx;
		private double my;
		private double ma;
		private int mx1;
		private int my1;
		private int ma1;
		private int mx2;
		private int my2;
		private int ma2;
		private int mFrameCount;
		private long mStartTime;
	
		/**
		 * Form with alpha, used for the fading chips.
		 */
		public AnimatedObject(int id, int token, int x1, int y1, int a1, int x2, int y2, int a2, int frameCount, long startDelay)
		{
			mxv = 0;
			myv = 0;
			mav = 0;
			mx = 0;
			my = 0;
			ma = 0;
			
			mStartTime = 0;
			
			this.id = 0;
			this.token = 0;
			this.token2 = 0;
			this.x = 0;
			this.y = 0;
			this.a = 0;

			mx1 = 0;
			my1 = 0;
			ma1 = 0;
			
			mx2 = 0;
			my2 = 0;
			ma2 = 0;
			
			mFrameCount = 0;
			
			_create(id, token, 0, x1, y1, a1, x2, y2, a2, frameCount, startDelay);
		}
	
		/**
		 * Form with a second token, used by ANIM_MOVE_HAND for hand and card; alpha stays 255.
		 */
		public AnimatedObject(int id, int token, int token2, int x1, int y1, int x2, int y2, int frameCount, long startDelay)
		{			
			mxv = 0;
			myv = 0;
			mav = 0;
			mx = 0;
			my = 0;
			ma = 0;
			
			mStartTime = 0;
			
			this.id = 0;
			this.token = 0;
			this.token2 = 0;
			this.x = 0;
			this.y = 0;
			this.a = 0;
			
			mx1 = 0;
			my1 = 0;
			ma1 = 0;
			
			mx2 = 0;
			my2 = 0;
			ma2 = 0;
			
			mFrameCount = 0;
			
			_create(id, token, token2, x1, y1, 255, x2, y2, 255, frameCount, startDelay);
		}
		
		/**
		 * Common form: a move at full alpha.
		 */
		public AnimatedObject(int id, int token, int x1, int y1, int x2, int y2, int frameCount, long startDelay)
		{			
			mxv = 0;
			myv = 0;
			mav = 0;
			mx = 0;
			my = 0;
			ma = 0;
			
			mStartTime = 0;
			
			this.id = 0;
			this.token = 0;
			this.token2 = 0;
			this.x = 0;
			this.y = 0;
			this.a = 0;
			
			mx1 = 0;
			my1 = 0;
			ma1 = 0;
			
			mx2 = 0;
			my2 = 0;
			ma2 = 0;
			
			mFrameCount = 0;
			
			_create(id, token, 0, x1, y1, 255, x2, y2, 255, frameCount, startDelay);
		}
	
		/**
		 * Timer form: nothing moves, so only the frame count and delay matter.
		 */
		public AnimatedObject(int id, int frameCount, long startDelay)
		{
			mxv = 0;
			myv = 0;
			mav = 0;
			mx = 0;
			my = 0;
			ma = 0;
			
			mStartTime = 0;
			
			this.id = 0;
			this.token = 0;
			this.token2 = 0;
			this.x = 0;
			this.y = 0;
			this.a = 0;
			
			mx1 = 0;
			my1 = 0;
			ma1 = 0;
			
			mx2 = 0;
			my2 = 0;
			ma2 = 0;
			
			mFrameCount = 0;
			
			_create(id, 0, 0, 0, 0, 0, 0, 0, 0, frameCount, startDelay);
		}
		
		/**
		 * Restores a saved animation; fields left unread stay at their defaults if reading fails.
		 */
		public AnimatedObject(byte[] data)
		{
			fromByteArray(data);
		}
		
		/**
		 * The step per frame is total change over the frame count, so 83 units over 20 frames is
		 * 4.15 per frame.
		 */
		private void _create(int id, int token, int token2, int x1, int y1, int a1, int x2, int y2, int a2, int frameCount, long startDelay)
		{
			this.id = id;
			this.token = token;
			this.token2 = token2;
			
			x = x1;
			y = y1;
			a = a1;
			mx1 = x1;
			my1 = y1;
			ma1 = a1;
			
			mx2 = x2;
			my2 = y2;
			ma2 = a2;
			
			mFrameCount = frameCount;
			mxv = (double)(x2 - x1) / mFrameCount;
			myv = (double)(y2 - y1) / mFrameCount;
			mav = (double)(a2 - a1) / mFrameCount;
			mx = x;
			my = y;
			ma = a;

			// The start time is absolute wall-clock time, so delays are measured in milliseconds,
			// not frames.
			mStartTime = System.currentTimeMillis() + startDelay;
		}
		
		/**
		 * Before the start time it returns true without moving. After that, each call adds one
		 * step, clamps alpha to 0 to 255 and uses up a frame.
		 */
		public boolean animate()
		{
			if (mStartTime <= System.currentTimeMillis())
			{
				// A frame count of zero ends the object before any step, so the step computed from
				// a zero count is never used.
				if (mFrameCount == 0)
					return false;
				
				mx += mxv;
				my += myv;
				
				if ((ma + mav) > 255)
					ma = 255;
				else if ((ma + mav) < 0)
					ma = 0;
				else
					ma += mav;
				
				x = (int) mx;
				y = (int) my;
				a = (int) ma;
				
				mFrameCount--;
			}
			
			return true;
		}
		
		/**
		 * Log text with the id's name; an id outside ANIM_STATES would throw.
		 */
		public String toString()
		{
			return "Object #" + id + " " + ANIM_STATES[id] + " (" + token + "): " + mx1 + "," + my1 + " -> " + mx2 + "," + my2;
		}
		
		/**
		 * Writes every field plus the current time, which fromByteArray uses to shift the start
		 * time; write errors are ignored.
		 */
		public byte[] toByteArray()
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(baos);

			try
			{
				os.writeInt(id);
				os.writeInt(token);
				os.writeInt(token2);
				os.writeInt(x);
				os.writeInt(y);
				os.writeInt(a);
				os.writeInt(mx1);
				os.writeInt(my1);
				os.writeInt(ma1);
				os.writeInt(mx2);
				os.writeInt(my2);
				os.writeInt(ma2);
				os.writeInt(mFrameCount);
				os.writeLong(mStartTime);
				os.writeLong(System.currentTimeMillis());
				os.writeDouble(mxv);
				os.writeDouble(myv);
				os.writeDouble(mav);
				os.writeDouble(mx);
				os.writeDouble(my);
				os.writeDouble(ma);				
			}
			catch (Exception e)
			{
				
			}
			
			return baos.toByteArray();
		}
		
		/**
		 * Reads the fields in exactly the order toByteArray writes them; read errors are ignored.
		 */
		public void fromByteArray(byte[] data)
		{
			if (data == null) return;

			DataInputStream is =
			    new DataInputStream(new ByteArrayInputStream(data));

		    try
			{
		    	id = is.readInt();
		    	token = is.readInt();
		    	token2 = is.readInt();
		    	x = is.readInt();
		    	y = is.readInt();
		    	a = is.readInt();
		    	mx1 = is.readInt();
		    	my1 = is.readInt();
		    	ma1 = is.readInt();
		    	mx2 = is.readInt();
		    	my2 = is.readInt();
		    	ma2 = is.readInt();
		    	mFrameCount = is.readInt();
		    	mStartTime = is.readLong();
		    	// shift the start time by the time elapsed since the state was saved
		    	mStartTime += (System.currentTimeMillis() - is.readLong());
		    	mxv = is.readDouble();
		    	myv = is.readDouble();
		    	mav = is.readDouble();
		    	mx = is.readDouble();
		    	my = is.readDouble();
		    	ma = is.readDouble();		    			    			    	
		    }
		    catch (Exception e)
		    {
		    	
			}
		}
	}
}
