/*
 * Covers the launcher splash and the main menu. A touch starts the menu exactly once. The menu
 * lists four rows without a saved game and five with one, and each row starts a new or resumed
 * game, settings, help or the About dialog.
 */
package net.ixtalio.chilicasinoblackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash and the main menu: what they list and what each row starts. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@After
	public void tearDown() {
		Table.reset();
	}

	private static MainMenuListActivity menu(boolean canResume) {
		// The resume flag is committed before the activity is built, so the menu sees it when it
		// is created.
		Table.prefs().edit().putBoolean(GameActivity.CAN_RESUME_GAME, canResume).commit();
		return Robolectric.buildActivity(MainMenuListActivity.class).setup().get();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void splashStartsTheMainMenuOnceOnTouchOrTimeout() {
		Blackjack splash = Robolectric.buildActivity(Blackjack.class).setup().get();
		// The touch clears the splash at once. Idling past the 2000 ms SPLASH_TIME then lets the
		// timeout fire too, and no second start may follow.
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(MainMenuListActivity.class.getName(), className(shadowOf(splash).getNextStartedActivity()));
		assertTrue(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void menuWithoutASavedGameStartsANewGame() throws Exception {
		MainMenuListActivity menu = menu(false);
		ListAdapter rows = menu.getListAdapter();
		assertEquals(4, rows.getCount());
		assertEquals("New Game", rows.getItem(0).toString());
		assertEquals("About", rows.getItem(3).toString());
		shadowOf(menu.getListView()).performItemClick(0);
		Intent game = null;
		// The game start does not follow the click at once, so this polls up to 500 times, idling
		// the main looper and sleeping 10 ms on each pass.
		for (int i = 0; i < 500 && game == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			game = shadowOf(menu).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(GameActivity.class.getName(), className(game));
		assertEquals(GameActivity.GAME_NEW, game.getIntExtra(GameActivity.GAME_ACTION, -1));
	}

	@Test
	public void savedGameAddsResumeAndNewGameAsksFirst() {
		// Resources are loaded through a first menu, one without a saved game, before the menu
		// under test is built.
		GameRes.loadResources(menu(false));
		MainMenuListActivity menu = menu(true);
		assertEquals(5, menu.getListAdapter().getCount());
		assertEquals("Resume Game", menu.getListAdapter().getItem(1).toString());
		// Here row 1 is Resume Game and starts GameActivity with GAME_RESUME. Row 0, New Game,
		// starts nothing until the confirm dialog's positive button is clicked.
		shadowOf(menu.getListView()).performItemClick(1);
		assertEquals(GameActivity.GAME_RESUME, shadowOf(menu).getNextStartedActivity().getIntExtra(GameActivity.GAME_ACTION, -1));

		shadowOf(menu.getListView()).performItemClick(0);
		assertNull(shadowOf(menu).getNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameActivity.GAME_NEW, shadowOf(menu).getNextStartedActivity().getIntExtra(GameActivity.GAME_ACTION, -1));
	}

	@Test
	public void settingsRowOpensSettingsAndItsReturnShowsAToast() {
		MainMenuListActivity menu = menu(false);
		shadowOf(menu.getListView()).performItemClick(1);
		ShadowActivity.IntentForResult settings = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(PrefsActivity.class.getName(), className(settings.intent));
		// Even a cancelled return from settings must show the modified-settings toast.
		shadowOf(menu).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(menu.getString(R.string.ui_modified_settings), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpRowOpensHelpAndAboutShowsNameVersionAndText() {
		MainMenuListActivity menu = menu(false);
		shadowOf(menu.getListView()).performItemClick(2);
		assertEquals(HelpMenuListActivity.class.getName(), className(shadowOf(menu).getNextStartedActivity()));
		// Row 3, About, shows a dialog of the app name, version line and about text.
		shadowOf(menu.getListView()).performItemClick(3);
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("About", about.getTitle().toString());
		assertEquals("Blackjack\nVersion 1.0\n\n" + menu.getString(R.string.about_text), about.getMessage().toString());
	}
}
