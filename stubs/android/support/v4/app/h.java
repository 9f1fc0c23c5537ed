// Stands in for the Android support library's fragment (short name h): hands on to the
// framework's android.app.Fragment under the names the app calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class h extends android.app.Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	// The fragment's view; none by default.
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void a(Intent intent) {
		startActivity(intent);
	}

	public final String a(int resId) {
		return getString(resId);
	}

	public void g(Bundle args) {
		setArguments(args);
	}

	public final Bundle i() {
		return getArguments();
	}

	public final void c(boolean hasMenu) {
		setHasOptionsMenu(hasMenu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		a(menu, inflater);
	}

	public void a(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return a(item);
	}

	public boolean a(MenuItem item) {
		return false;
	}

	// The child fragment manager (a pager inside this fragment).
	public final m p() {
		return new m(getChildFragmentManager());
	}

	// The host activity.
	public final Activity m() {
		return getActivity();
	}

	public final Resources n() {
		return getResources();
	}

	@Override
	public void onResume() {
		super.onResume();
		u();
	}

	public void u() {
	}

	@Override
	public void onPause() {
		super.onPause();
		v();
	}

	public void v() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		w();
	}

	public void w() {
	}
}
