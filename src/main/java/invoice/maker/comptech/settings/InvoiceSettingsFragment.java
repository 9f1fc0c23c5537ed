/*
 * Builds the invoice settings screen in code from plain and checkbox preferences backed by the
 * "myPref" shared preferences in AppUtils.prefs. Text values (prefix, notes, email message, Cc,
 * Bcc) are edited in InvoiceSettingsEditTextValue, which is told which one to edit by an int
 * "Value" extra. Tax and terms are edited in other activities launched for a result with request
 * codes 101 and 102. onActivityResult copies an OK result into the fields and commits it, so the
 * next launch starts from the saved values. The two checkboxes write their 1 or 0 flag as soon as
 * they change.
 */
package invoice.maker.comptech.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.InvoiceInfo;
import invoice.maker.comptech.activities.TaxInvInfo;

/**
 * Class for Invoice setting option
 */
public class InvoiceSettingsFragment extends PreferenceFragment {
	
	/**
	 * Codes sent as the "Value" extra to pick the field to edit: 0 prefix, 1 notes, 2 email
	 * message, 3 Cc, 4 Bcc. Changing a number here changes which field the editor opens.
	 */
	private final int prefixIndex = 0,notesIndex = 1,emailIndex = 2,ccIndex=3,bccIndex = 4;
	/**
	 * Working copies of the stored tax and terms values; they are sent to the editing activities
	 * and overwritten by onActivityResult.
	 */
	int taxType,terms;
	int taxInclusive=1;
	float taxRate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.prefs = getActivity().getSharedPreferences("myPref",Context.MODE_PRIVATE);
		// Defaults when nothing is stored: tax type 0, rate 0, inclusive flag 1 and terms 9;
		// onActivityResult uses the same defaults for missing extras.
		taxType = AppUtils.prefs.getInt("tax_type", 0);
		taxRate = AppUtils.prefs.getFloat("tax_rate", 0);
		taxInclusive = AppUtils.prefs.getInt("tax_is_inclusive", 1);
		terms = AppUtils.prefs.getInt("terms", 9);
		setPreferenceScreen(createScreen());
	}



	/**
	 * Create a PreferenceScreen object programmatically
	 * @return PreferenceScreen
	 */
	private PreferenceScreen createScreen(){
		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(getActivity());

		// prefix 
		Preference prefixPref = new Preference (getActivity());
		prefixPref.setKey("kPrefix");
		prefixPref.setTitle(getResources().getString(R.string.prefix));
		ps.addPreference(prefixPref);
		prefixPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("Value", prefixIndex);
				i.setClass(getActivity(), InvoiceSettingsEditTextValue.class);
				startActivity(i);
				return true;
			}
		});
		
		// Tax percent or flat
		Preference taxPref = new Preference (getActivity());
		taxPref.setKey("kTax");
		taxPref.setTitle(getResources().getString(R.string.tax));
		ps.addPreference(taxPref);
		taxPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("INV_TAX_TYPE", taxType);
				i.putExtra("INV_TAX_RATE", taxRate);
				i.putExtra("INV_TAX_IS_INCLUSIVE", taxInclusive);
				i.setClass(getActivity(),TaxInvInfo.class);
				// Request code 101 is matched in onActivityResult, which saves the returned tax
				// type, rate and inclusive flag.
				startActivityForResult(i, 101);
				return true;
			}
		});
		
		// Terms
		Preference termsPref= new Preference (getActivity());
		termsPref.setKey("kTerms");
		termsPref.setTitle(getResources().getString(R.string.terms));
		ps.addPreference(termsPref);
		termsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i=new Intent(getActivity(), InvoiceInfo.class);
				// FROM_PREF and IS_INVOICE tell InvoiceInfo how it was opened. The current terms
				// are passed so the editor starts from them, and code 102 routes the result back
				// to the terms branch.
				i.putExtra("FROM_PREF",true);
				i.putExtra("INV_TERMS_VAL",InvoiceSettingsFragment.this.terms);
				i.putExtra("IS_INVOICE", 1);
				startActivityForResult(i, 102);
				return true;
			}
		});
		
		
		// clients photograph
		CheckBoxPreference clientPhotoPref = new CheckBoxPreference(getActivity());
		clientPhotoPref.setKey("kClientPhoto");
		clientPhotoPref.setTitle(getResources().getString(R.string.show_client_photo));
		// The stored int flag, not the checkbox's own key, drives the initial state; a missing
		// value counts as 1, so client photos are shown by default.
		if(AppUtils.prefs.getInt("is_show_client_photo", 1)==1)
			clientPhotoPref.setChecked(true);
		else
			clientPhotoPref.setChecked(false);
		
		ps.addPreference(clientPhotoPref);

		clientPhotoPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only a Boolean value is written. Returning true in every case lets the checkbox
				// accept the change, so the box and the stored 1 or 0 stay in step.
				if(newValue instanceof Boolean){
					Boolean isChecked = (Boolean)newValue;
					Editor spe = AppUtils.prefs.edit();
					spe.putInt("is_show_client_photo", isChecked ? 1 : 0);
					spe.commit();	
				}
				
				return true;
			}
		});
		
		// is full paid?
		final CheckBoxPreference fullyPaidPref= new CheckBoxPreference(getActivity());
		fullyPaidPref.setKey("kFullyPaid");
		fullyPaidPref.setTitle(getResources().getString(R.string.fully_paid));
		// Defaults to 0 (not fully paid); the summary text is shown only while the box is ticked,
		// and the change listener below keeps that rule.
		if(AppUtils.prefs.getInt("is_fully_paid", 0)==1){
			fullyPaidPref.setChecked(true);
			fullyPaidPref.setSummary(getString(R.string.fully_paid_txt));
		}else{
			fullyPaidPref.setChecked(false);
			fullyPaidPref.setSummary("");
		}
		
		ps.addPreference(fullyPaidPref);

		fullyPaidPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if(newValue instanceof Boolean){
					Boolean isChecked = (Boolean)newValue;
					Editor spe = AppUtils.prefs.edit();
					// Starts at 0, so an unticked box stores 0 and clears the summary; a ticked
					// box stores 1 and restores the fully paid text.
					int isFullPaid=0;
					if(isChecked){
						isFullPaid=1;
						fullyPaidPref.setSummary(getString(R.string.fully_paid_txt));
					}
					else{
						fullyPaidPref.setSummary("");
					}
					spe.putInt("is_fully_paid", isFullPaid);
					spe.commit();
				}
				
				return true;
			}
		});
		
		// Email Message
		Preference emailMsgPref = new Preference (getActivity());
		emailMsgPref.setKey("kEmailMsg");
		emailMsgPref.setTitle(getResources().getString(R.string.email_msg));
		ps.addPreference(emailMsgPref);
		emailMsgPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("Value", emailIndex);
				i.setClass(getActivity(), InvoiceSettingsEditTextValue.class);
				startActivity(i);
				return true;
			}
		});
		
		// Email Cc
		Preference emailCcPref = new Preference (getActivity());
		emailCcPref.setKey("kEmailCc");
		emailCcPref.setTitle(getResources().getString(R.string.email_cc));
		ps.addPreference(emailCcPref);
		emailCcPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("Value", ccIndex);
				i.setClass(getActivity(), InvoiceSettingsEditTextValue.class);
				startActivity(i);
				return true;
			}
		});
		
		// Email Bcc
		Preference emailBccPref = new Preference (getActivity());
		emailBccPref.setKey("kEmailBcc");
		emailBccPref.setTitle(getResources().getString(R.string.email_bcc));
		ps.addPreference(emailBccPref);
		emailBccPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("Value", bccIndex);
				i.setClass(getActivity(), InvoiceSettingsEditTextValue.class);
				startActivity(i);
				return true;
			}
		});
		
		// Notes
		Preference notesPref = new Preference (getActivity());
		notesPref.setKey("kNotes");
		notesPref.setTitle(getResources().getString(R.string.notes));
		ps.addPreference(notesPref);
		notesPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("Value", notesIndex);
				i.setClass(getActivity(), InvoiceSettingsEditTextValue.class);
				startActivity(i);
				return true;
			}
		});
		
		return ps;

	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		Editor spe;
		// Each branch commits only on RESULT_OK, so a cancelled edit leaves both the fields and
		// the stored values unchanged; other request codes are ignored.
		switch (requestCode) {
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				taxType = i.getIntExtra("INV_TAX_TYPE", 0);
				taxRate = i.getFloatExtra("INV_TAX_RATE", 0);
				taxInclusive = i.getIntExtra("INV_TAX_INCLUSIVE", 1);
				spe = AppUtils.prefs.edit();
				spe.putInt("tax_type", taxType);
				spe.putFloat("tax_rate", taxRate);
				spe.putInt("tax_is_inclusive", taxInclusive);
				spe.commit();
			}
			break;
		case 102:
			if (resultCode == Activity.RESULT_OK) {
				// A result without the extra stores the default of 9, the same default onCreate
				// reads.
				terms = i.getIntExtra("INV_TERMS_VAL", 9);
				spe = AppUtils.prefs.edit();
				spe.putInt("terms", terms);
				spe.commit();
			}
			break;

		default:
			break;
		}
	}
}
