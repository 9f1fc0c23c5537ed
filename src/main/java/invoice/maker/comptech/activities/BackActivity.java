/*
 * Rate-or-exit screen. The layout comes from getContentLayoutId, both buttons share one onClick,
 * and rateApp is inherited.
 */
package invoice.maker.comptech.activities;

import android.os.Bundle;
import android.view.View;

import invoice.maker.comptech.R;

/**
 * The leaving screen that MainActivity's Back on its last page opens: rate the app or leave it.
 * Back from here returns to MainActivity.
 */
public class BackActivity extends BaseAdActivity implements View.OnClickListener {

	@Override
	protected int getContentLayoutId() {
		// onCreate also uses this for setContentView, so changing it here changes both.
		return R.layout.activity_back;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayoutId());

		findViewById(R.id.rateBtn).setOnClickListener(this);
		findViewById(R.id.exitBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rateBtn:
			rateApp();
			break;
		case R.id.exitBtn:
			// Closes this screen and MainActivity below it.
			finishAffinity();
			break;
		}
	}
}
