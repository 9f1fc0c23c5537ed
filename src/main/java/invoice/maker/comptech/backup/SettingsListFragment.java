/*
 * Lists the settings_array labels as tappable rows and opens a settings screen chosen by the
 * tapped row's index.
 */
package invoice.maker.comptech.backup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.R;
import invoice.maker.comptech.settings.BusinessInvSettings;
import invoice.maker.comptech.settings.GeneralInvSettingsActivity;

public class SettingsListFragment extends android.support.v4.app.Fragment{

	LinearLayout container;

	private void showSettings(){
		// No null check here, so container must be assigned first, as onCreateView does.
		container.removeAllViews();
		

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

		String[] items = getActivity().getResources().getStringArray(R.array.settings_array);

		// One white label and one 1-pixel gray divider per item.
		for (int i = 0; i < items.length; i++) {
			TextView tv = new TextView(getActivity());
			tv.setTextColor(Color.WHITE);
			tv.setPadding(10, 20, 10, 20);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setText(items[i]);
			// The tag is the array position, so settings_array order must match cases 0 to 2 in
			// the click handler.
			tv.setTag(i);			
			final View line = new View(getActivity());
			line.setBackgroundColor(Color.LTGRAY);
			
			container.addView(tv, rowParams);
			container.addView(line, lineParams);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = (Integer) tv.getTag();
					Intent intent;
					// 0 opens GeneralInvSettingsActivity with GEN_SETTING true, 1 opens
					// BusinessInvSettings, and 2 opens GeneralInvSettingsActivity again with
					// GEN_SETTING false and the row's trimmed label as Title. Any other index does
					// nothing.
					switch (tag) {
					case 0:intent = new Intent(getActivity(), GeneralInvSettingsActivity.class);
					intent.putExtra("GEN_SETTING", true);
					startActivity(intent);
						break;
					case 1:startActivity(new Intent(getActivity(), BusinessInvSettings.class));
						break;
					case 2:
						intent = new Intent(getActivity(), GeneralInvSettingsActivity.class);
						intent.putExtra("GEN_SETTING", false);
						intent.putExtra("Title", tv.getText().toString().trim());
						startActivity(intent);
						break;
						}

				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list, container, false);
		// The container parameter shadows the field, so this.container is needed; showSettings
		// runs only after it is set.
		this.container = (LinearLayout) rootView.findViewById(R.id.row);
		showSettings();
		return rootView;
	}
		
}
