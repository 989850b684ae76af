/*
 * Shows the game's main menu as a list, with a "resume" entry only when the shared preferences say
 * a saved game exists. A new or resumed game first loads shared game resources, off the UI thread
 * behind a spinner when they are not yet loaded, and then starts GameActivity with the matching
 * action extra. The resume flag, the menu adapter and the click-position mapping must agree, so
 * onCreate and onResume rebuild them together. The about dialog survives recreation through a flag
 * in the saved state. Destroying the activity purges the loaded resources, so the next launch
 * loads them again.
 */
package net.ixtalio.chilicasinoblackjack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import net.ixtalio.api.IxtalioTools;

public class MainMenuListActivity extends ListActivity {
	
	/**
	 * Dialog id used consistently by showDialog, onCreateDialog, onPrepareDialog and
	 * dismissDialog; those calls only refer to the same spinner because they share this value.
	 */
	private static final int PROGRESS_DIALOG = 0;
	private ProgressDialog mProgressDialog;	
	
	/**
	 * Load types passed from the menu through doLoadingStage into LoadingThread to pick
	 * startNewGame or resumeGame once resources are ready.
	 */
	private static final int LOAD_NEW_GAME = 0;
	private static final int LOAD_RESUME_GAME = 1;		
	
	private AlertDialog mAlert = null;
	private AlertDialog mNewGameAlert = null;
	/**
	 * Chooses which menu array is shown and whether clicked positions are shifted in
	 * onListItemClick, so it must be refreshed whenever the adapter is rebuilt.
	 */
	private boolean mResumeAvailable = false;
	
	/**
	 * Loads game resources off the UI thread and then launches the game. If loading throws, no
	 * game is started: the spinner is dismissed and a toast says so.
	 */
	private class LoadingThread extends java.lang.Thread {
		private int type = 0;
		private Context ctx;
		
		public LoadingThread(Context ctx, int type) {
			this.ctx = ctx;
			this.type = type;
		}	
		
		public void run(){
			try {				
				// On success the thread calls startNewGame or resumeGame itself, and those dismiss
				// the spinner before starting GameActivity.
				GameRes.loadResources(ctx);
				if (this.type == LOAD_NEW_GAME)
					startNewGame();
				else
					resumeGame();
			}
			catch(Exception e){
				//Cannot load resources
				runOnUiThread(new Runnable() {
					// Android UI objects must be touched on the main thread, so the spinner
					// dismissal and the toast are posted there from the worker thread.
					public void run() {
						dismissDialog(PROGRESS_DIALOG);
						Toast.makeText(ctx, "Cannot load the game, please try again", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(this.getClass().getName(), "Recreating Class");
		
		//check if can resume
		SharedPreferences settings =
			getSharedPreferences(PrefsActivity.PREFS_NAME, MODE_PRIVATE);
		mResumeAvailable = settings.getBoolean(GameActivity.CAN_RESUME_GAME, false);
		
		//get array of resources (either with or without "resume" menu item)
		ArrayAdapter<CharSequence> menuItemsAdapter = 
			ArrayAdapter.createFromResource(this,
					mResumeAvailable ? R.array.menu_items : R.array.menu_items_noresume,
					android.R.layout.simple_list_item_1);
		setListAdapter(menuItemsAdapter);	
		
		//Create About Dialog
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		// Built empty here; displayAbout sets its title, text, button and icon each time it is
		// shown.
		mAlert = dlgBuilder.create();
		
		//Create Yes No dialog confirming starting a new game		
		AlertDialog.Builder newGameBuilder = new AlertDialog.Builder(this);
		newGameBuilder.setTitle("Start New Game?");
		newGameBuilder.setMessage("Are you sure you want to start a new game?\n\nYour current game progress will be lost.");
		newGameBuilder.setIcon(android.R.drawable.ic_dialog_alert);		
		newGameBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {        	  
            	// Confirming goes through the same loading path as an unconfirmed new game.
            	doLoadingStage(LOAD_NEW_GAME);
            }
        });		

        newGameBuilder.setNegativeButton("No",null);		
		mNewGameAlert = newGameBuilder.create();	
		//End of New Game Dialog	     	
				
		setContentView(R.layout.main_menu_view);			
		
		// Reopens the about dialog when onSaveInstanceState recorded that it was showing before
		// the activity was recreated.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("about_alert"))
				displayAbout();				
		}			

	}
	
	@Override
	protected void	onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
			case PROGRESS_DIALOG:
				// Runs before every display of the spinner, while onCreateDialog builds it only
				// once and stores it in mProgressDialog.
				mProgressDialog.setMessage("Loading, please wait ...");
				break;
		}
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case PROGRESS_DIALOG:
				//Staged loading screen dialog
				mProgressDialog = new ProgressDialog(MainMenuListActivity.this);	
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog = mProgressDialog;
				break;
			default:
				dialog = null;				
		}
		return dialog;
	}
	
	public void doLoadingStage(int type) {
    	// When resources are already loaded the game starts at once on the UI thread, with no
    	// spinner; otherwise the spinner is shown before the thread starts, so the thread can
    	// always dismiss it.
    	if (GameRes.resourcesLoaded) {   		
    		if (type == LOAD_NEW_GAME)
    			startNewGame();
    		else
    			resumeGame();
    	} else {
    		showDialog(PROGRESS_DIALOG);
    		LoadingThread t = new LoadingThread(this, type);
    		t.start(); 
    	}		
	}
	
	public void startNewGame() {
		try {
			// dismissDialog throws IllegalArgumentException when the spinner was never shown
			// through showDialog, which happens on the already-loaded path; the exception is
			// logged so the game still starts.
			dismissDialog(PROGRESS_DIALOG);
		}
		catch(IllegalArgumentException iae) {
			Log.e(this.getClass().getName(),iae.toString());
		}		        			
		
		Intent i = new Intent(MainMenuListActivity.this, GameActivity.class);
		i.putExtra(GameActivity.GAME_ACTION, GameActivity.GAME_NEW);    		
		startActivity(i);							
	}
	
	public void resumeGame() {
		try {
			dismissDialog(PROGRESS_DIALOG);
		}
		catch(IllegalArgumentException iae) {
			Log.e(this.getClass().getName(),iae.toString());
		}		        			
		
		Intent i = new Intent(MainMenuListActivity.this, GameActivity.class);
		i.putExtra(GameActivity.GAME_ACTION, GameActivity.GAME_RESUME);    		
		startActivity(i);			
	}
    
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
                
        // The short menu has no resume row, so positions from 1 onward are shifted up by one onto
        // the full layout (0 new, 1 resume, 2 settings, 3 help, 4 about). Example: without resume,
        // tapping row 1 becomes 2 and opens settings.
        if (!mResumeAvailable && position >= 1)
        	position += 1;
        
        //Start New Game
        if (position == 0) {     
            // The overwrite warning is shown only when a resumable game exists, because only then
            // can progress be lost.
            if (mResumeAvailable)
            	mNewGameAlert.show();
            else 
            	doLoadingStage(LOAD_NEW_GAME);           
        }
        //Resume Game
        else if (position == 1) {
			doLoadingStage(LOAD_RESUME_GAME);
        }
        //Show Game Settings
        else if (position == 2) {
    		Intent i = new Intent(MainMenuListActivity.this, PrefsActivity.class);
    		// This request code must match the check in onActivityResult, which shows the settings
    		// toast.
    		int activityNum = 123;
    		startActivityForResult(i, activityNum);	        	

        }
        //Show About Dialog
		else if (position == 4) {
			displayAbout();		
		}
		//Show Help
		else if (position == 3) {
			Intent i = new Intent(MainMenuListActivity.this, HelpMenuListActivity.class);
			startActivity(i);			
		}        
    }
    
	public void displayAbout() {
		mAlert.setTitle(R.string.about_title);			
		String ver = getString(R.string.app_name) + "\n";
		// The version comes from IxtalioTools and is placed between the app name and the about
		// text.
		ver += "Version " + IxtalioTools.getVersionNumber(this) + "\n\n";		
		mAlert.setMessage(ver + getResources().getText(R.string.about_text));
		mAlert.setButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
				//nothing to do here
			}	
		});
		mAlert.setIcon(R.drawable.ixtalio_icon_white);		
		mAlert.show();		
	}	
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	Log.d(this.getClass().getName(),"onResume()");
    	
		//check if can resume
		SharedPreferences settings =
			getSharedPreferences(PrefsActivity.PREFS_NAME, MODE_PRIVATE);
		// Re-read on each return to the menu, so a game that has just been saved or finished adds
		// or removes the resume row.
		mResumeAvailable = settings.getBoolean(GameActivity.CAN_RESUME_GAME, false);
		
		//get array of resources (either with or without "resume" menu item)
		ArrayAdapter<CharSequence> menuItemsAdapter = 
			ArrayAdapter.createFromResource(this,
					mResumeAvailable ? R.array.menu_items : R.array.menu_items_noresume,
					android.R.layout.simple_list_item_1);
		setListAdapter(menuItemsAdapter);		
		
    	//Volume keys control the default stream on the main menu
        try {
			setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }
        catch (Exception e){
			Log.e(this.getClass().getName(),"Error setting volume control stream: " + e.toString());
        }    	
    	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	try {
	    	// The dialog is dismissed here and recreated from the flag in onCreate instead of
	    	// being carried across recreation; any exception is ignored so saving state still
	    	// completes.
	    	if (mAlert.isShowing()) {
	    		mAlert.dismiss();
	    		outState.putBoolean("about_alert", true);
	    	}
    	}
    	catch (Exception e) {
    		//it's okay
    	}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Releases the shared resources; GameRes.resourcesLoaded then decides whether the next
		// doLoadingStage shows the loading spinner.
		GameRes.purgeResources();
	}
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Shown whenever the settings screen returns, whatever its result code.
		if (requestCode == 123) {
			Toast t = Toast.makeText(this, R.string.ui_modified_settings, Toast.LENGTH_SHORT);
			t.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}     
}
