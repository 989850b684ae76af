/*
 * Opens the settings activity and checks each summary built from the defaults. It checks the
 * presets that overwrite and lock the rule preferences, and the custom preset that unlocks them.
 * It then checks the help list, that every topic's asset page is present, and the title change
 * when one page loads another.
 */
package net.ixtalio.chilicasinoblackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;

import java.io.InputStream;

import net.ixtalio.chilicasinoblackjack.game.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The settings screen with its presets, and the help pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndHelpTest {

	/**
	 * The rule preferences a preset controls. The tests expect all of them disabled under a preset
	 * and enabled under custom.
	 */
	private static final int[] RULE_KEYS = { R.string.key_num_decks, R.string.key_double_rule, R.string.key_insurance_rule,
			R.string.key_double_on_split, R.string.key_hit_soft_17, R.string.key_dealer_peek, R.string.key_split_aces,
			R.string.key_hit_split_aces, R.string.key_resplit_aces, R.string.key_only_split_same_rank,
			R.string.key_no_45ten_split, R.string.key_max_split_hands, R.string.key_surrender_rule, R.string.key_shuffle };

	@After
	public void tearDown() {
		Table.reset();
	}

	private static Preference pref(PrefsActivity settings, int key) {
		return settings.getPreferenceScreen().findPreference(settings.getString(key));
	}

	/** Chooses a list entry as the list's dialog does. */
	private static void choose(ListPreference list, String value) {
		// A listener that rejects the value leaves the preference as it was.
		if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) list.setValue(value);
	}

	@Test
	public void settingsOpenWithEverySummaryFromTheDefaults() {
		PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		assertEquals("Playing in Dollars ($)", pref(settings, R.string.key_currency).getSummary());
		assertEquals("A new game starts with 1000", pref(settings, R.string.key_starting_cash).getSummary());
		assertEquals(settings.getResources().getStringArray(R.array.preset_displays)[0], pref(settings, R.string.key_preset).getSummary());
		assertEquals("6 decks in the shoe", pref(settings, R.string.key_num_decks).getSummary());
		assertEquals("Double on any two cards", pref(settings, R.string.key_double_rule).getSummary());
		assertEquals("Insurance and even money", pref(settings, R.string.key_insurance_rule).getSummary());
		assertEquals("Hands on the table: 3 hands", pref(settings, R.string.key_max_split_hands).getSummary());
		assertEquals("No surrender", pref(settings, R.string.key_surrender_rule).getSummary());
		assertEquals("Shuffle before every deal", pref(settings, R.string.key_shuffle).getSummary());
		// Under the default preset, every rule is locked.
		for (int key : RULE_KEYS) assertFalse(pref(settings, key).isEnabled());
	}

	@Test
	public void presetRewritesAndLocksTheRulesAndCustomUnlocksThem() {
		PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		ListPreference preset = (ListPreference) pref(settings, R.string.key_preset);
		// Preset 5 sets the deck list to value 15, shown as 16 decks, and unticks split aces. A
		// new game then reads 16 decks, double rule 1 and no split aces.
		choose(preset, "5");
		assertEquals("15", ((ListPreference) pref(settings, R.string.key_num_decks)).getValue());
		assertEquals("16 decks in the shoe", pref(settings, R.string.key_num_decks).getSummary());
		assertFalse(((CheckBoxPreference) pref(settings, R.string.key_split_aces)).isChecked());
		for (int key : RULE_KEYS) assertFalse(pref(settings, key).isEnabled());

		Table.newGame();
		assertEquals(16, Game.ruleNumDecks);
		assertEquals(1, Game.ruleDoubleDown);
		assertFalse(Game.ruleSplitAces);

		// Custom, "6", unlocks every rule and keeps the values the preset wrote.
		choose(preset, "6");
		for (int key : RULE_KEYS) assertTrue(pref(settings, key).isEnabled());
		assertEquals("15", ((ListPreference) pref(settings, R.string.key_num_decks)).getValue());
	}

	@Test
	public void helpListsItsTopicsAndEachOpensItsPage() throws Exception {
		HelpMenuListActivity help = Robolectric.buildActivity(HelpMenuListActivity.class).setup().get();
		String[] topics = help.getResources().getStringArray(R.array.help_menu_items);
		assertEquals("Help", help.getTitle().toString());
		assertEquals(topics.length, help.getListAdapter().getCount());
		for (int i = 0; i < topics.length; i++) {
			// Each topic needs an asset help<i>.html whose first byte read is above 0, so an empty
			// page fails.
			try (InputStream page = help.getAssets().open("help" + i + ".html")) {
				assertTrue(page.read() > 0);
			}
		}
		// Row 2 opens HelpViewActivity on help2.html. A later load of help3.html through its
		// WebViewClient retitles the page to topic 3.
		shadowOf(help.getListView()).performItemClick(2);
		Intent open = shadowOf(help).getNextStartedActivity();
		HelpViewActivity view = Robolectric.buildActivity(HelpViewActivity.class, open).setup().get();
		assertEquals("Help - " + topics[2], view.getTitle().toString());
		WebView page = (WebView) view.findViewById(R.id.info_text);
		assertEquals("file:///android_asset/help2.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onLoadResource(page, "file:///android_asset/help3.html");
		assertEquals("Help - " + topics[3], view.getTitle().toString());
	}
}
