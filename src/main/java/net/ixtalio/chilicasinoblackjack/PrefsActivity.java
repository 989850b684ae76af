/*
 * Edits blackjack settings stored in the named preferences file that the main menu also reads.
 * Each ListPreference stores a numeric string that indexes both its entries and a display array;
 * the display text is formatted into that preference's summary template. Picking a preset copies
 * one row of mPresets into the rule preferences, in mPresetsKeys order, and locks them, while
 * preset 6 unlocks them all. Summaries are set when the screen opens and then refreshed from each
 * new value in change listeners, or through updateSummaries after a preset is applied. The screen
 * is bound to a list view inside a custom inflated layout, not the default one.
 */
package net.ixtalio.chilicasinoblackjack;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

public class PrefsActivity extends PreferenceActivity {

	/**
	 * The main menu opens the same file to read the resume flag, so renaming this value splits the
	 * settings between two files.
	 */
	public static final String PREFS_NAME = "ace_roller_blackjack_prefs";		

	private View mPreferenceView;
	private ListView mPreferenceListView;

	private PreferenceScreen mPreferenceScreen;
	private ListPreference mCurrencyPref;
	private ListPreference mStartingCashPref;
	private ListPreference mPresetPref;
	private ListPreference mNumDecksPref;
	private ListPreference mDoubleRulePref;
	private ListPreference mInsuranceRulePref;
	private ListPreference mMaxSplitPref;
	private ListPreference mSurrenderRulePref;
	private ListPreference mShufflePref;        

	private Resources mRes;

	/**
	 * Keys of the preferences a preset controls; position k here matches column k of every
	 * mPresets row, so both must be reordered or extended together.
	 */
	private int [] mPresetsKeys = {R.string.key_num_decks,
			R.string.key_double_rule,
			R.string.key_insurance_rule,
			R.string.key_double_on_split,
			R.string.key_hit_soft_17,
			R.string.key_dealer_peek,
			R.string.key_split_aces,
			R.string.key_hit_split_aces,
			R.string.key_resplit_aces,
			R.string.key_only_split_same_rank,
			R.string.key_no_45ten_split,	
			R.string.key_max_split_hands,
			R.string.key_surrender_rule,
			R.string.key_shuffle};

	/**
	 * Preset values, one row per preset, in the order of mPresetsKeys.
	 */
	private Object [][] mPresets = {
			{new Integer(5),
				new Integer(0),
				new Integer(2),
				new Boolean(true),
				new Boolean(true),
				new Boolean(true),
				new Boolean(true),
				new Boolean(false),
				new Boolean(true),
				new Boolean(false),
				new Boolean(false),
				new Integer(2),
				new Integer(0),
				new Integer(1)},
				{new Integer(1),
					new Integer(0),
					new Integer(2),
					new Boolean(true),
					new Boolean(true),
					new Boolean(true),
					new Boolean(true),
					new Boolean(false),
					new Boolean(true),
					new Boolean(false),
					new Boolean(false),
					new Integer(2),
					new Integer(2),
					new Integer(1)},
					{new Integer(1),
						new Integer(2),
						new Integer(1),
						new Boolean(false),
						new Boolean(false),
						new Boolean(false),
						new Boolean(true),
						new Boolean(true),
						new Boolean(false),
						new Boolean(true),
						new Boolean(false),	
						new Integer(1),
						new Integer(0),
						new Integer(1)},						
						{new Integer(5),
							new Integer(0),
							new Integer(1),
							new Boolean(false),
							new Boolean(false),
							new Boolean(false),
							new Boolean(true),
							new Boolean(true),
							new Boolean(false),
							new Boolean(false),
							new Boolean(false),
							new Integer(1),
							new Integer(0),
							new Integer(1)},
							{new Integer(0),
								new Integer(0),
								new Integer(0),
								new Boolean(true),
								new Boolean(true),
								new Boolean(true),
								new Boolean(true),
								new Boolean(true),
								new Boolean(true),
								new Boolean(false),
								new Boolean(false),		
								new Integer(0),
								new Integer(1),
								new Integer(0)},
								{new Integer(15),
									new Integer(1),
									new Integer(2),
									new Boolean(false),
									new Boolean(false),
									new Boolean(false),
									new Boolean(false),
									new Boolean(false),
									new Boolean(false),
									new Boolean(true),
									new Boolean(false),		
									new Integer(1),
									new Integer(0),
									new Integer(1)}								
	};


	/**
	 * setSharedPreferencesName must run before addPreferencesFromResource so the XML preferences
	 * read and write PREFS_NAME; every findPreference lookup must finish before updateSummaries
	 * and the listeners use those fields, and binding the screen to the custom list view comes
	 * last.
	 */
	@Override
	protected void	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Store resources in a private var for easy access
		mRes = getResources();
		//Get the preference manager.
		PreferenceManager prefsMan = getPreferenceManager();
		//Set the preference manager name.
		prefsMan.setSharedPreferencesName(PREFS_NAME);
		//Instantiate the prefs layout
		mPreferenceView = getLayoutInflater().inflate(R.layout.preference_view, null);
		//Get the list view inside the prefs layout
		mPreferenceListView = (ListView) mPreferenceView.findViewById(android.R.id.list);
		//Add the preferences from the XML
		addPreferencesFromResource(R.xml.setting_preference);
		//Get the preference screen
		mPreferenceScreen = getPreferenceScreen();
		//Get the currency display listpref
		mCurrencyPref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_currency));
		//Get the starting cash display listpref
		mStartingCashPref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_starting_cash));					
		//Get the preset listpref
		mPresetPref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_preset));		
		//Get the number of decks listpref
		mNumDecksPref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_num_decks));		

		//Get the double rule listpref
		mDoubleRulePref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_double_rule));	

		//Get the insurance rule listpref
		mInsuranceRulePref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_insurance_rule));		

		//Get the max split listpref
		mMaxSplitPref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_max_split_hands));		

		//Get the surrender listpref
		mSurrenderRulePref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_surrender_rule));	

		//Get the shuffle listpref
		mShufflePref =
			(ListPreference) mPreferenceScreen.
			findPreference(mRes.getString(R.string.key_shuffle));

		//Update the summaries of all prefs
		updateSummaries();

		//Handle the currency choice changing
		mCurrencyPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					// Android calls this before the new value is saved, so the summary is built
					// from newValue; reading the preferences here would still return the old
					// choice.
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						// Entry values are stored as numeric strings, and the parsed number is
						// used directly as an index into the display array, so each value must lie
						// within that array.
						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mCurrencyPref.setSummary(
								String.format(
										mRes.getString(R.string.summary_currency),
										mRes.getStringArray(R.array.currency_displays)[index]));

						// Returning true lets the new value be saved; false would reject the
						// change.
						return true;						
					}
				}
		);
		
		//Handle the starting cash choice changing
		mStartingCashPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mStartingCashPref.setSummary(
								String.format(
										mRes.getString(R.string.summary_starting_cash),
										mRes.getStringArray(R.array.starting_cash_displays)[index]));

						return true;						
					}
				}
		);				
		
		//Handle the preset choice changing
		mPresetPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mPresetPref.setSummary(
								String.format(
										mRes.getString(R.string.summary_preset),
										mRes.getStringArray(R.array.preset_displays)[index]));

						// Applies the chosen preset's rule values and lock state. The preset value
						// itself is not yet saved here, but updateSummaries reads only the rule
						// keys, which setValueIndex and setChecked have already written.
						selectPreset(index);

						// Returning true lets the new preset choice be saved.
						return true;						
					}
				}
		);

		//Handle the num decks choice changing
		mNumDecksPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mNumDecksPref.setSummary(
								String.format(
										mRes.getString(R.string.summary_num_decks),
										mRes.getStringArray(R.array.num_decks_displays)[index]));

						// Returning true lets the new deck-count choice be saved.
						return true;						
					}
				}
		);		

		//Handle the double rule choice changing
		mDoubleRulePref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mDoubleRulePref.setSummary(
								String.format(
										mRes.getString(R.string.summary_double_rule),
										mRes.getStringArray(R.array.double_rule_displays)[index]));

						// Returning true lets the new double-rule choice be saved.
						return true;						
					}
				}
		);	

		//Handle the insurance rule choice changing
		mInsuranceRulePref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mInsuranceRulePref.setSummary(
								String.format(
										mRes.getString(R.string.summary_insurance_rule),
										mRes.getStringArray(R.array.insurance_rule_displays)[index]));

						// Returning true lets the new insurance-rule choice be saved.
						return true;						
					}
				}
		);			

		//Handle the max split choice changing
		mMaxSplitPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mMaxSplitPref.setSummary(
								String.format(
										mRes.getString(R.string.summary_max_split_hands),
										mRes.getStringArray(R.array.max_split_hands_displays)[index]));

						// Returning true lets the new split-limit choice be saved.
						return true;						
					}
				}
		);			

		//Handle the surrender rule choice changing
		mSurrenderRulePref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mSurrenderRulePref.setSummary(
								String.format(
										mRes.getString(R.string.summary_surrender_rule),
										mRes.getStringArray(R.array.surrender_rule_displays)[index]));

						// Returning true lets the new surrender-rule choice be saved.
						return true;						
					}
				}
		);			

		//Handle the shuffle choice changing
		mShufflePref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						int index = Integer.parseInt((String)newValue);

						//Update the summary.
						mShufflePref.setSummary(
								String.format(
										mRes.getString(R.string.summary_shuffle),
										mRes.getStringArray(R.array.shuffle_displays)[index]));

						// Returning true lets the new shuffle choice be saved.
						return true;						
					}
				}
		);				

		//Set properly the currency summary
		SharedPreferences settings = getPreferenceManager().getSharedPreferences();		
		// The string defaults here and in updateSummaries are display-array indexes used when a
		// key was never saved; for example, with no saved starting cash, index 3 is used.
		int index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_currency), "0")
		);
		mCurrencyPref.setSummary(
				String.format(
						mRes.getString(R.string.summary_currency),
						mRes.getStringArray(R.array.currency_displays)[index]));

		//Set properly the starting cash summary
		index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_starting_cash), "3")
		);
		mStartingCashPref.setSummary(
				String.format(
						mRes.getString(R.string.summary_starting_cash),
						mRes.getStringArray(R.array.starting_cash_displays)[index]));						

		//Set properly the preset summary		
		index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_preset), "0")
		);
		mPresetPref.setSummary(
				String.format(
						mRes.getString(R.string.summary_preset),
						mRes.getStringArray(R.array.preset_displays)[index]));

		//Disable the preset controls if needed
		String preset =
			prefsMan.getSharedPreferences().getString(
					mRes.getString(R.string.key_preset), "0");

		// Reapplied on every opening, so a stored preset other than 6 rewrites the rule values
		// from its table row and disables those controls.
		selectPreset(Integer.parseInt(preset));			

		//Bind the preferencesscreen to the layout
		mPreferenceScreen.bind(mPreferenceListView);
		//Set the adapter of the preference listview
		mPreferenceListView.setAdapter(mPreferenceScreen.getRootAdapter());
		//Finally set the content view
		setContentView(mPreferenceView);
	}

	/**
	 * Reads each rule's stored index, or a default index when the key is unset, and formats the
	 * matching display text into its summary. Currency, starting cash and the preset are left out;
	 * onCreate and their listeners set those summaries.
	 */
	public void updateSummaries() {
		SharedPreferences settings = getPreferenceManager().getSharedPreferences();

		//Set properly the summary		
		int index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_num_decks), "4")
		);
		mNumDecksPref.setSummary(
				String.format(
						mRes.getString(R.string.summary_num_decks),
						mRes.getStringArray(R.array.num_decks_displays)[index]));

		//Set properly the summary		
		index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_double_rule), "4")
		);
		mDoubleRulePref.setSummary(
				String.format(
						mRes.getString(R.string.summary_double_rule),
						mRes.getStringArray(R.array.double_rule_displays)[index]));		

		//Set properly the summary		
		index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_insurance_rule), "2")
		);
		mInsuranceRulePref.setSummary(
				String.format(
						mRes.getString(R.string.summary_insurance_rule),
						mRes.getStringArray(R.array.insurance_rule_displays)[index]));			

		//Set properly the summary		
		index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_max_split_hands), "2")
		);
		mMaxSplitPref.setSummary(
				String.format(
						mRes.getString(R.string.summary_max_split_hands),
						mRes.getStringArray(R.array.max_split_hands_displays)[index]));			

		//Set properly the summary		
		index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_surrender_rule), "2")
		);
		mSurrenderRulePref.setSummary(
				String.format(
						mRes.getString(R.string.summary_surrender_rule),
						mRes.getStringArray(R.array.surrender_rule_displays)[index]));				

		//Set properly the summary		
		index = Integer.parseInt(
				settings.getString(mRes.getString(R.string.key_shuffle), "1")
		);
		mShufflePref.setSummary(
				String.format(
						mRes.getString(R.string.summary_shuffle),
						mRes.getStringArray(R.array.shuffle_displays)[index]));								
	}

	/**
	 * For preset 6 every controlled preference is only re-enabled and keeps its current value. Any
	 * other preset writes mPresets[preset][k] into preference k and disables it. Rows exist only
	 * for 0 to 5, and each value must be a valid entry index for its ListPreference.
	 */
	public void selectPreset(int preset) {
		for (int k = 0; k < mPresetsKeys.length; k++) {
			Preference pref = mPreferenceScreen.findPreference(
					mRes.getString(mPresetsKeys[k]));

			if (preset == 6) {
				pref.setEnabled(true);
			} else {
				// The exact class name is compared, so a preference of a subclass would match
				// neither branch and would only be disabled.
				if (pref.getClass().getName().equals("android.preference.ListPreference")) {
					// Example: for preset 1 and k = 12, the surrender-rule key, setValueIndex(2)
					// selects and saves the third entry.
					int val = ((Integer)mPresets[preset][k]).intValue();
					((ListPreference)pref).setValueIndex(val);
				}
				else if (pref.getClass().getName().equals("android.preference.CheckBoxPreference")) {
					boolean val = ((Boolean)mPresets[preset][k]).booleanValue();
					((CheckBoxPreference)pref).setChecked(val);
				}
				// Rules set by a preset are locked so the table values stay in force until the
				// preset changes.
				pref.setEnabled(false);
			}
		}

		// Summaries are refreshed afterwards because setValueIndex saves values without triggering
		// the change listeners that would update the summary text.
		updateSummaries();
	}
}
