/*
 * Splash screen that, once its screen is cleared, opens the main menu list and closes itself.
 */
package net.ixtalio.chilicasinoblackjack;

import android.content.Intent;
import android.os.Bundle;

import net.ixtalio.api.SplashScreenActivity;

public class Blackjack extends SplashScreenActivity {

	private boolean cleared = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void screenCleared() {
		// The flag keeps repeated screenCleared calls from starting the menu more than once.
		if(!cleared) {
            Intent i = new Intent(Blackjack.this, MainMenuListActivity.class);
            startActivity(i);
            finish();
			cleared = true;
		}
	}

}
