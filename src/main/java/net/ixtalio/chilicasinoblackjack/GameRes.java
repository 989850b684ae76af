/*
 * Holds the game's fonts, sounds and decoded bitmaps in static fields so every screen draws from
 * one shared copy. loadResources fills them from the app's assets and drawable resources, guarded
 * by resourcesLoaded, and purgeResources drops the bitmap references and the sound manager and
 * clears that flag so the next loadResources call decodes everything again. Fonts are created only
 * while still null and purgeResources does not clear them, so they are built at most once per
 * process unless creation fails. Callers read the fields directly, so bitmaps are null until a
 * load has run and again after a purge.
 */
package net.ixtalio.chilicasinoblackjack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import net.ixtalio.api.SimpleSoundManager;
import net.ixtalio.chilicasinoblackjack.game.Deck;

public class GameRes
{

	/**
	 * Regular typeface from fonts/timeless.ttf; it stays null if creating it from the asset
	 * throws, in which case the error is logged and loading carries on.
	 */
	public static Typeface mGameFont = null;

	/**
	 * Bold typeface from fonts/timeless_bold.ttf, loaded and guarded the same way as mGameFont.
	 */
	public static Typeface mGameFontBold = null;
	
	/**
	 * Created and loaded in loadResources from SOUND_RESOURCE_IDS, then released and set back to
	 * null in purgeResources, which lets the next load build a fresh manager.
	 */
	public static SimpleSoundManager mSoundProcessor = null;
	
	/**
	 * Raw sound resources handed to the SimpleSoundManager constructor together with the context
	 * before loadSounds runs.
	 */
	public static final int[] SOUND_RESOURCE_IDS = {
		R.raw.button_click,
		R.raw.card_deal_1,
		R.raw.card_deal_2x2,
		R.raw.check,
		R.raw.chips,
		R.raw.chips2,
		R.raw.chips3,
		R.raw.coin
	};
	
	/**
	 * True only after the whole bitmap block in loadResources ran without an exception;
	 * loadResources does nothing while it is true, and purgeResources resets it to false.
	 */
	public static boolean resourcesLoaded = false;
	
	/**
	 * Table backgrounds in plain, dealer-hits-soft-17 and insurance variants, followed by the chip
	 * selector in its up and down states.
	 */
	public static Bitmap mBackgroundInsuranceBitmap = null;
	public static Bitmap mBackgroundDealerHitsSoft17Bitmap = null;
	public static Bitmap mBackgroundBitmap = null;
	public static Bitmap mBackgroundChipSelectorUpBitmap = null;
	public static Bitmap mBackgroundChipSelectorDownBitmap = null;
	/**
	 * Indexed by the suit index, Deck.CLUB to Deck.HEART, as filled in loadResources.
	 */
	public static Bitmap[] mCardBaseBitmap = new Bitmap[4];
	public static Bitmap mCardNumbersBitmap = null;
	public static Bitmap mCardPeekBitmap = null;
	public static Bitmap mCardBackBitmap = null;
	/**
	 * Each button has a Down and an Up bitmap, decoded from the matching _down and _up drawables.
	 */
	public static Bitmap mHitButtonDownBitmap = null;
	public static Bitmap mHitButtonUpBitmap = null;
	public static Bitmap mStandButtonDownBitmap = null;
	public static Bitmap mStandButtonUpBitmap = null;
	public static Bitmap mDoubleButtonDownBitmap = null;
	public static Bitmap mDoubleButtonUpBitmap = null;
	public static Bitmap mSplitButtonDownBitmap = null;
	public static Bitmap mSplitButtonUpBitmap = null;
	public static Bitmap mHandPushBitmap = null;
	public static Bitmap mHandBlackjackBitmap = null;
	public static Bitmap mHandLoseBitmap = null;
	public static Bitmap mHandWinBitmap = null;
	public static Bitmap mHand21Bitmap = null;
	public static Bitmap mHandBustBitmap = null;
	public static Bitmap mNextGameButtonDownBitmap = null;
	public static Bitmap mNextGameButtonUpBitmap = null;
	public static Bitmap mDealButtonDownBitmap = null;
	public static Bitmap mDealButtonUpBitmap = null;
	public static Bitmap mYesButtonDownBitmap = null;
	public static Bitmap mYesButtonUpBitmap = null;
	public static Bitmap mNoButtonDownBitmap = null;
	public static Bitmap mNoButtonUpBitmap = null;
	public static Bitmap mClearBetsButtonDownBitmap = null;
	public static Bitmap mClearBetsButtonUpBitmap = null;
	/**
	 * Chip images in the order chip_1, chip_5, chip_10, chip_25, chip_50, so index 0 holds the 1
	 * chip and index 4 the 50 chip; loadResources replaces the array on each load and
	 * purgeResources sets it to null.
	 */
	public static Bitmap[] mChipBitmap = new Bitmap[5];
	public static Bitmap mBigBannerSurrenderBitmap = null;
	public static Bitmap mBigBannerInsuranceBitmap = null;
	public static Bitmap mBigBannerEvenMoneyBitmap = null;
	public static Bitmap mBigBannerBitmap = null;
	public static Bitmap mHandRightHighlightBitmap = null;
	public static Bitmap mHandLeftHighlightBitmap = null;
	public static Bitmap mHandRightDownBitmap = null;
	public static Bitmap mHandRightUpBitmap = null;
	public static Bitmap mHandLeftDownBitmap = null;
	public static Bitmap mHandLeftUpBitmap = null;
	public static Bitmap mHandEvenMoneyBitmap = null;
	public static Bitmap mButtonHighlightBitmap = null;
	public static Bitmap mHandSurrenderBitmap = null;
	public static Bitmap mHandStandBitmap = null;
	public static Bitmap mHintStarBitmap = null;
	public static Bitmap mChipHighlightBitmap = null;
	public static Bitmap mBigBannerGameOverBitmap = null;
	public static Bitmap mHandTotalBitmap = null;
	public static Bitmap mStatTableHighlight = null;
	public static Bitmap mStatTableBlocksBitmap = null;
	public static Bitmap mStatTableBitmap = null;
	
    /**
     * Drops every bitmap reference, including the card base and chip arrays, and releases the
     * sound manager, but leaves both fonts in place. Code reading these fields after this call
     * sees null until loadResources runs again.
     */
    public static void purgeResources()
    {
        // Cleared first so the next loadResources call passes its guard and decodes everything
        // again.
        resourcesLoaded = false;
        mBackgroundInsuranceBitmap = null;
        mBackgroundDealerHitsSoft17Bitmap = null;
        mBackgroundBitmap = null;
        mBackgroundChipSelectorUpBitmap = null;    	
        mBackgroundChipSelectorDownBitmap = null;
        // The array itself is dropped here, which is why loadResources allocates a new one before
        // filling it.
        mCardBaseBitmap = null;
        mCardNumbersBitmap = null;
        mCardPeekBitmap = null;
        mCardBackBitmap = null;
        mHitButtonUpBitmap = null;
        mHitButtonDownBitmap = null;
        mStandButtonUpBitmap = null;
        mStandButtonDownBitmap = null;
        mDoubleButtonUpBitmap = null;
        mDoubleButtonDownBitmap = null;
        mSplitButtonUpBitmap = null;
        mSplitButtonDownBitmap = null;
        mHandPushBitmap = null;
        mHandBlackjackBitmap = null;
        mHandLoseBitmap = null;
        mHandWinBitmap = null;
        mHand21Bitmap = null;
        mHandBustBitmap = null;
        mNextGameButtonUpBitmap = null;
        mNextGameButtonDownBitmap = null;
        mDealButtonUpBitmap = null;
        mDealButtonDownBitmap = null;
        mYesButtonUpBitmap = null;
        mYesButtonDownBitmap = null;
        mNoButtonUpBitmap = null;
        mNoButtonDownBitmap = null;
        mClearBetsButtonUpBitmap = null;
        mClearBetsButtonDownBitmap = null;
        mChipBitmap = null;
        mBigBannerSurrenderBitmap = null;
        mBigBannerInsuranceBitmap = null;
        mBigBannerEvenMoneyBitmap = null;
        mBigBannerBitmap = null;
        mHandRightHighlightBitmap = null;
        mHandLeftHighlightBitmap = null;
        mHandRightDownBitmap = null;
        mHandRightUpBitmap = null;
        mHandLeftDownBitmap = null;
        mHandLeftUpBitmap = null;
        mHandEvenMoneyBitmap = null;
        mButtonHighlightBitmap = null;
        mHandSurrenderBitmap = null;
        mHandStandBitmap = null;
        mHintStarBitmap = null;
        mChipHighlightBitmap = null;
        mBigBannerGameOverBitmap = null;
        mHandTotalBitmap = null;
        mStatTableHighlight = null;
        mStatTableBlocksBitmap = null;
        mStatTableBitmap = null;
        
        // releaseSounds runs only when a manager exists, and any exception it throws is swallowed
        // so the purge still reaches the garbage collection request.
        try
        {
        	if(mSoundProcessor != null)
        	{
        		mSoundProcessor.releaseSounds();
        		mSoundProcessor = null;
        	}
        }
        catch(Exception e) {}
        
        //We are done with gobs of bitmap right now, lets try to free some memory!
        System.gc();
    }
    
    /**
     * Decodes every game asset on the first call and on the first call after purgeResources; any
     * call while resourcesLoaded is true returns at once. Fonts, then sounds, then bitmaps are
     * loaded, each font in its own try block so a missing font is logged without stopping the
     * rest.
     */
    public static void loadResources(Context aContext)
    {
    	if(!resourcesLoaded)
    	{
	    	Resources resources = aContext.getResources();
	    	
	  		try
	  		{
	  			// The null check keeps a font that survived a purge instead of creating it again.
	  			if(mGameFont == null)
	  				mGameFont = Typeface.createFromAsset(aContext.getAssets(),"fonts/timeless.ttf");
	  		}
	  		catch(Exception e)
	  		{
	  			Log.e("GameRes.loadResources()", "Unable to load font: " + e.toString());
	  		}
	  		
	  		try
	  		{
	  			if(mGameFontBold == null)
	  				mGameFontBold = Typeface.createFromAsset(aContext.getAssets(),"fonts/timeless_bold.ttf");
	  		}
	  		catch(Exception e)
	  		{
	  			Log.e("GameRes.loadResources()", "Unable to load font: " + e.toString());
	  		}
	  		
	  		// A new manager is built only when none exists, so a repeat call after a failed bitmap
	  		// pass reuses the sounds already loaded.
	  		if(mSoundProcessor == null)
	  		{
	  			mSoundProcessor = new SimpleSoundManager(aContext,SOUND_RESOURCE_IDS);
	  			mSoundProcessor.loadSounds();
	  			mSoundProcessor.playSound(R.raw.silence);
	  		}
	  		
	  		// All bitmaps share one try block: if any step throws, fields assigned before it keep
	  		// their new bitmaps, later ones keep whatever they held, and resourcesLoaded stays
	  		// false.
	  		try
	  		{
	  			mBackgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg);
	  			mBackgroundDealerHitsSoft17Bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_dealer_hits_soft_17);
	  			mBackgroundInsuranceBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_insurance);
	  			mBackgroundChipSelectorUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_chip_selector_up);
	  			mBackgroundChipSelectorDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_chip_selector_down);
	  	    	mHitButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_hit_up);
	  	    	mHitButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_hit_down);
	  	    	mStandButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_stand_up);
	  	    	mStandButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_stand_down);
	  	    	mDoubleButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_double_up);
	  	    	mDoubleButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_double_down);
	  	    	mSplitButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_split_up);
	  	    	mSplitButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_split_down);
	  	    	mNextGameButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_nextgame_up);
	  	    	mNextGameButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_nextgame_down);
	  	    	mDealButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_deal_up);
	  	    	mDealButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_deal_down);
	  	    	mYesButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_yes_up);
	  	    	mYesButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_yes_down);
	  	    	mNoButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_no_up);
	  	    	mNoButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_no_down);
	  	    	mBigBannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.big_banner);
	  	    	mBigBannerEvenMoneyBitmap = BitmapFactory.decodeResource(resources, R.drawable.big_banner_even_money);
	  	    	mBigBannerInsuranceBitmap = BitmapFactory.decodeResource(resources, R.drawable.big_banner_insurance);
	  	    	mBigBannerSurrenderBitmap = BitmapFactory.decodeResource(resources, R.drawable.big_banner_surrender);
	  	    	mBigBannerGameOverBitmap = BitmapFactory.decodeResource(resources, R.drawable.big_banner_game_over);
	  	    	mClearBetsButtonUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_clearbets_up);
	  	    	mClearBetsButtonDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_clearbets_down);
	  	    	mHandLeftUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_left_up);
	  	    	mHandRightUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_right_up);
	  	    	mHandLeftHighlightBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_left_highlight);
	  	    	mHandRightHighlightBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_right_highlight);
	  	    	mHandLeftDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_left_down);
	  	    	mHandRightDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_right_down);
	  	    	mButtonHighlightBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_highlight);
	  	    	mChipHighlightBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_chip_highlight);
	  	    	// Statistics table image, read from the stat_table2 drawable, along with its
	  	    	// blocks and highlight overlays.
	  	    	mStatTableBitmap = BitmapFactory.decodeResource(resources, R.drawable.stat_table2);
	  	    	mStatTableBlocksBitmap = BitmapFactory.decodeResource(resources, R.drawable.stat_table_blocks);
	  	    	mStatTableHighlight = BitmapFactory.decodeResource(resources, R.drawable.stat_table_highlight);
	  			
				// Card art: the back, one base image per suit, a shared numbers image, and the
				// peek image decoded from card_check.
				mCardBackBitmap = BitmapFactory.decodeResource(resources, R.drawable.card_back);
				// A fresh array is needed because purgeResources sets mCardBaseBitmap to null; the
				// four suit constants from Deck serve as its indexes.
				mCardBaseBitmap = new Bitmap[4];
				mCardBaseBitmap[Deck.CLUB] = BitmapFactory.decodeResource(resources, R.drawable.card_base_clubs);
				mCardBaseBitmap[Deck.SPADE] = BitmapFactory.decodeResource(resources, R.drawable.card_base_spades);
				mCardBaseBitmap[Deck.DIAMOND] = BitmapFactory.decodeResource(resources, R.drawable.card_base_diamonds);
				mCardBaseBitmap[Deck.HEART] = BitmapFactory.decodeResource(resources, R.drawable.card_base_hearts);
				mCardNumbersBitmap = BitmapFactory.decodeResource(resources, R.drawable.card_numbers);
				mCardPeekBitmap = BitmapFactory.decodeResource(resources, R.drawable.card_check);
				mHandBustBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_bust);
				mHand21Bitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_21);
				mHandWinBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_win);
				mHandLoseBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_lose);
				mHandBlackjackBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_blackjack);
				mHandPushBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_push);
				mHandStandBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_stand);
				mHandSurrenderBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_surrender);
				mHandEvenMoneyBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_label_even_money);
				// Reallocated for the same reason as mCardBaseBitmap; the decode order below fixes
				// which denomination each index holds.
				mChipBitmap = new Bitmap[5];
				mChipBitmap[0] = BitmapFactory.decodeResource(resources, R.drawable.chip_1);
				mChipBitmap[1] = BitmapFactory.decodeResource(resources, R.drawable.chip_5);
				mChipBitmap[2] = BitmapFactory.decodeResource(resources, R.drawable.chip_10);
				mChipBitmap[3] = BitmapFactory.decodeResource(resources, R.drawable.chip_25);
				mChipBitmap[4] = BitmapFactory.decodeResource(resources, R.drawable.chip_50);
				mHintStarBitmap = BitmapFactory.decodeResource(resources, R.drawable.hint_star);
				mHandTotalBitmap = BitmapFactory.decodeResource(resources, R.drawable.hand_total);
				
				// Set only after the last decode, so the guard at the top skips loading only when
				// the whole block completed.
				resourcesLoaded = true;
	  		}
	  		catch(Exception e)
	  		{
	  		    //Loading failed; resourcesLoaded stays false so a later call tries again.
	  		}

    	}
    }
}
