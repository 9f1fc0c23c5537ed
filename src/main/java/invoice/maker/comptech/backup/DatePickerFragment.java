/*
 * Shows a DatePickerDialog set to the year, month and day given in setArguments, and reports the
 * chosen date to dateSetListener. Before Jelly Bean the listener is handed to the dialog itself.
 * From Jelly Bean on, the dialog gets no listener, and its own OK button calls it, while Cancel
 * only closes the dialog. setArguments and setDateSetListener must both be called before the
 * dialog is created.
 */
package invoice.maker.comptech.backup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

public class DatePickerFragment extends DialogFragment {
	
	/**
	 * month uses DatePicker's zero-based numbering; a key missing from the arguments leaves 0.
	 */
	private int year, month, day;
	DatePickerDialog.OnDateSetListener dateSetListener;
	
	private static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
	
	// On Jelly Bean and later the listener is invoked from the OK button instead
	private DatePickerDialog.OnDateSetListener resolveListener() {
	    if (!isJellyBeanOrLater()) {
	      return dateSetListener;
	    } else {
	      return null;
	    }
	}
	
	public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener){
		this.dateSetListener = dateSetListener;
	}
	
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	 public Dialog onCreateDialog(Bundle savedInstanceState) {	   

	    final DatePickerDialog dialog = new DatePickerDialog(
	        getActivity(),
	        resolveListener(),
	        year,
	        month,
	        day);
	   
	    if (isJellyBeanOrLater()) {
	      dialog.setButton(
	          DatePickerDialog.BUTTON_POSITIVE,
	          getActivity().getString(android.R.string.ok),
	          new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialogInterface, int i) {
	              // Clearing focus first makes the picker take in a value still being edited
	              // before the getters read it.
	              DatePicker datePicker = dialog.getDatePicker();
	              datePicker.clearFocus();
	              // Requires setDateSetListener to have been called; the reported month is
	              // zero-based.
	              dateSetListener.onDateSet(datePicker, datePicker.getYear(),
	                  datePicker.getMonth(), datePicker.getDayOfMonth());
	            }
	          }
	      );
	      dialog.setButton(
	          DatePickerDialog.BUTTON_NEGATIVE,
	          getActivity().getString(android.R.string.cancel),
	          new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialogInterface, int i) { }
	          }
	      );
	    }
  	    
	    return dialog;
	}
	
	 
	@SuppressLint("NewApi") public void setArguments(Bundle args) {
		super.setArguments(args);					    
		
		// args must not be null; a missing key reads as 0.
		year = args.getInt("year");
		month = args.getInt("month");
		day = args.getInt("day");
	}
}
