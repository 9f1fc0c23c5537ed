/*
 * Builds the general settings screen in code and keeps it in step with the "myPref" shared
 * preferences, which it loads into the static AppUtils.prefs on creation. onCreate reads the
 * stored date format and fiscal month, loads the currency symbol and month name arrays, then hands
 * createScreen's result to the fragment. Each entry either opens another activity or one of three
 * list dialogs. Every dialog choice is committed to the preferences at once and the matching
 * summary is rewritten. onResume re-reads the password flag because another screen changes that
 * value.
 */
package invoice.maker.comptech.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;

import java.util.Currency;
import java.util.Locale;

/**
 * Class for General Setting
 */
public class GeneralSettingsFragment extends PreferenceFragment {

	/**
	 * Cached copies of the stored "DateFormat" index (default 0) and "FiscalMonth" (default 1);
	 * dateFormat seeds the date summary when the screen is built.
	 */
	int dateFormat, fiscalMonth;
	/**
	 * currencySymbols is indexed by the position chosen in the currency dialog; backupOptions
	 * holds the labels of the backup count dialog, whose last entry is the localized unlimited
	 * text.
	 */
	String[] currencySymbols, monthNames, backupOptions;

	/**
	 * Kept as fields so the dialog callbacks and onResume can rewrite their summaries after the
	 * screen has been built.
	 */
	Preference passwordPref, backupPref,dateFormatPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reassigns the shared static handle every time the fragment is created, so every later
		// read and commit in this class goes to the "myPref" file in private mode.
		AppUtils.prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		dateFormat = AppUtils.prefs.getInt("DateFormat", 0);
		fiscalMonth = AppUtils.prefs.getInt("FiscalMonth", 1);

		currencySymbols = getResources().getStringArray(R.array.currency_symbol_arr);
		monthNames = getResources().getStringArray(R.array.monthStr);
		backupOptions = new String[] { "1", "3", "5", "10", "20", getString(R.string.unlimited) };

		// Must run after the fields above are loaded, because createScreen reads dateFormat and
		// AppUtils.prefs while building the summaries.
		setPreferenceScreen(createScreen());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Create a PreferenceScreen object programmatically
	 * 
	 * @return PreferenceScreen
	 */
	private PreferenceScreen createScreen() {

		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(getActivity());

		// Password
		passwordPref = new Preference(getActivity());
		passwordPref.setKey("kPass");
		passwordPref.setTitle(getResources().getString(R.string.password_setup));
		// The summary reflects the stored flag at build time; onResume repeats this check whenever
		// the fragment comes back to the front.
		if (AppUtils.prefs.getBoolean("IS_PASSWORD_SETUP", false)) {
			passwordPref.setSummary(getResources().getString(R.string.on));
		} else
			passwordPref.setSummary(getResources().getString(R.string.off));
		ps.addPreference(passwordPref);

		passwordPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent i = new Intent(getActivity(), PasscodeInvScreen.class);
				startActivity(i);
				return true;
			}
		});

		// Show date format setting option
		dateFormatPref = new Preference(getActivity());
		dateFormatPref.setKey("kDateFormat");
		dateFormatPref.setTitle(getString(R.string.select_date_format));
		// getSample turns the stored index into a formatted example, using the same getDateFormats
		// list that the date dialog's choices are saved against.
		dateFormatPref.setSummary(AppUtils.getSample(getActivity(),AppUtils.getDateFormats(),dateFormat));
		ps.addPreference(dateFormatPref);
		dateFormatPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDateFormatDialog();
				return true;
			}
		});

		// Select default currency symbol
		PreferenceCategory currencyCat = new PreferenceCategory(getActivity());
		currencyCat.setTitle(getResources().getString(R.string.currency));
		ps.addPreference(currencyCat);

		// The device locale's currency; its code is shown in the checkbox summary as the one used
		// when no manual choice is stored.
		Currency c = Currency.getInstance(Locale.getDefault());

		final CheckBoxPreference defaultCurrency = new CheckBoxPreference(getActivity());
		defaultCurrency.setKey("kDefaultCurrency");
		defaultCurrency.setTitle(getResources().getString(R.string.use_phone_currency));
		defaultCurrency.setSummary(getResources().getString(R.string.use_phone_default_currency) + " "
				+ c.getCurrencyCode());
		currencyCat.addPreference(defaultCurrency);

		// A stored CurrencyIndex of -1 means use the phone currency, so the checkbox starts ticked
		// and the manual option starts disabled; both tests read the same key and so always agree.
		if (AppUtils.prefs.getInt("CurrencyIndex", -1) == -1)
			defaultCurrency.setChecked(true);
		else
			defaultCurrency.setChecked(false);

		final Preference currencySetting = new Preference(getActivity());
		currencySetting.setKey("kCurrency");
		currencySetting.setTitle(getResources().getString(R.string.set_currency_manually));
		currencySetting.setSummary(getResources().getString(R.string.set_currency_manually_summary));
		currencyCat.addPreference(currencySetting);

		if (AppUtils.prefs.getInt("CurrencyIndex", -1) == -1)
			currencySetting.setEnabled(false);
		else
			currencySetting.setEnabled(true);

		defaultCurrency.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference arg0, Object newVal) {
				// Ticking the box resets the manual choice to -1 with an empty custom symbol.
				// Unticking writes nothing and only enables the manual option, so the stored index
				// stays at -1 until a choice is confirmed in showCurrencyDialog. Returning true
				// lets the checkbox take the new state.
				if (Boolean.parseBoolean(newVal.toString())) {
					Editor spe = AppUtils.prefs.edit();
					spe.putInt("CurrencyIndex", -1);
					spe.putString("CustomCurrencySymbol", "");
					spe.commit();
				}
				currencySetting.setEnabled(!Boolean.parseBoolean(newVal.toString()));
				return true;
			}
		});

		currencySetting.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showCurrencyDialog();
				return true;
			}
		});

		// Backup settings
		int bCount = AppUtils.getBackupCount();
		
		backupPref = new Preference(getActivity());
		backupPref.setKey("kNoOfBackup");
		backupPref.setTitle(getString(R.string.keep_no_of_backup));
		// A value of -1 from AppUtils.getBackupCount is shown as unlimited; any other value is
		// appended to the summary text after " : ", for example " : 5".
		if (bCount == -1)
			backupPref.setSummary(getString(R.string.unlimited));
		else
			backupPref.setSummary(getString(R.string.keep_no_of_backup_summary) + " : " + bCount);

		PreferenceCategory backupCat = new PreferenceCategory(getActivity());
		backupCat.setTitle(getResources().getString(R.string.backup_db));
		ps.addPreference(backupCat);
		backupCat.addPreference(backupPref);

		backupPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showBackupDialog();
				return true;
			}
		});

		return ps;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppUtils.prefs.getBoolean("IS_PASSWORD_SETUP", false))
			passwordPref.setSummary(getResources().getString(R.string.on));
		else
			passwordPref.setSummary(getResources().getString(R.string.off));
	}

	/**
	 * Show Dialog box for the number of backup file to keep at a time
	 */
	private void showBackupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setItems(backupOptions, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Editor spe = AppUtils.prefs.edit();
				// Stores the list position, not the count itself: choosing "10" stores 3 and
				// choosing the last, unlimited, entry stores 5. The summary is then rebuilt from
				// AppUtils.getBackupCount rather than from the label.
				spe.putInt("NumberOfBackupToKeep", which);
				spe.commit();

				int bCount = AppUtils.getBackupCount();
				if (bCount == -1)
					backupPref.setSummary(getString(R.string.unlimited));
				else
					backupPref.setSummary(getString(R.string.keep_no_of_backup_summary) + " : " + bCount);
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Show dialog box to select the date format
	 */
	private void showDateFormatDialog() {
		// Fixed example labels, one per format. The clicked position is stored as "DateFormat" and
		// later passed to AppUtils.getSample with AppUtils.getDateFormats, so this list must stay
		// in the same order as that one.
		String[] dateFormatArr = new String[]{   	
				getString(R.string.dec) + " 31, 2013",
				"12/31/2013",

				"31/12/2013",
				"2013/12/31",
				"2013-12-31",
				getString(R.string.dec) + "-31-2013",
				
				"12-31-2013",
				"31-12-2013",
				"12.31.2013",
				"31.12.2013",
				"2013.12.31"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.select_date_format))
				.setCancelable(true)
				.setItems(dateFormatArr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Editor spe = AppUtils.prefs.edit();
						spe.putInt("DateFormat", which);
						spe.commit();
						dateFormatPref.setSummary(AppUtils.getSample(getActivity(),AppUtils.getDateFormats(),which));
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog a = builder.create();
		a.show();
	}

	/**
	 * Show dialog box for currency
	 */
	private void showCurrencyDialog() {
		String[] opt_arr = getResources().getStringArray(R.array.currency_option);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Pre-checks the stored position; a stored -1 leaves every item unchecked. The item
		// listener is null, so clicking a row only moves the check mark, and nothing is saved
		// until OK.
		builder.setSingleChoiceItems(opt_arr, AppUtils.prefs.getInt("CurrencyIndex", -1), null).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog a = (AlertDialog) dialog;
						// Read from the dialog's list because no item listener tracked the choice;
						// a negative position means no row is checked and nothing is written.
						int selectedPosition = a.getListView().getCheckedItemPosition();
						// nothing was selected
						if (selectedPosition < 0) {
							return;
						}
						Editor spe = AppUtils.prefs.edit();
						spe.putInt("CurrencyIndex", selectedPosition);
						// Uses the same position in the currency symbol array, so currency_option
						// and currency_symbol_arr must list currencies in the same order.
						spe.putString("CustomCurrencySymbol", currencySymbols[selectedPosition]);
						spe.commit();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create().show();
	}

}
