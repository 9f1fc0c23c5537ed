/*
 * Home screen with a navigation drawer that swaps fragments into content_frame. onCreate asks for
 * missing permissions and loads ads. First-run users go on to BusinessInvSettings, and users with
 * a password who arrive without a true SUCCESS extra go to PasswordActivity; in both cases this
 * activity finishes. Otherwise it creates the Invoice folder tree on external storage, builds the
 * drawer from resource arrays and shows item 0. Back-stack entries are named by the entry count at
 * the time they are added, so the home entry is "0". Drawer clicks pop back to it before adding a
 * new fragment, which keeps the stack at most two deep.
 */
package invoice.maker.comptech.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.backup.BackupRestoreFragment;
import invoice.maker.comptech.backup.CalendarFragment;
import invoice.maker.comptech.backup.ClientListFragment;
import invoice.maker.comptech.backup.HomeFragment;
import invoice.maker.comptech.backup.InvoiceListFragment;
import invoice.maker.comptech.backup.ProductListFragment;
import invoice.maker.comptech.backup.ReportListFragment;
import invoice.maker.comptech.backup.SettingsListFragment;
import invoice.maker.comptech.settings.BusinessInvSettings;
import invoice.maker.comptech.settings.PasswordActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseAdActivity {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private android.support.v4.app.ActionBarDrawerToggle drawerToggle;

	/**
	 * currentTitle is shown while the drawer is closed; initialTitle, the activity title at
	 * startup, is shown while it is open.
	 */
	private CharSequence currentTitle;
	private CharSequence initialTitle;
	/**
	 * Indexed by drawer position, the same index the selectItem switches use, and also the source
	 * of the title.
	 */
	private String[] drawerTitles;
	private TypedArray drawerIcons;

	DrawerAdapter drawerAdapter;
	private ArrayList<DrawerItem> drawerItems;



	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_main;
	}


	/**
	 * One entry or fewer means only home, entry "0", remains, so back opens BackActivity through
	 * launchWithAd instead of emptying the frame. With two entries, popping returns to home, so
	 * item 0 and its title are restored first.
	 */
	@Override
	public void onBackPressed() {

		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			Intent intent = new Intent(this, BackActivity.class);
			launchWithAd(intent);
		} else {
			if (drawerList != null) {
				drawerList.setItemChecked(0, true);
			}
			if (this.drawerTitles != null) {

				setTitle(drawerTitles[0]);
			}
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		drawerToggle.onConfigurationChanged(newConfig);

	}

	String[] permissions = new String[] {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requests every permission not yet granted under code 100 and returns false if any were
     * requested. onCreate ignores the result, so startup carries on without waiting for the
     * answer.
     */
    private boolean ensurePermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String perm : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(perm);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    100);
            return false;
        }
        return true;
    }

    /**
     * Only the first result is looked at, and a denial changes nothing. Folder creation can then
     * fail, and that failure is swallowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayoutId());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ensurePermissions();

		loadBannerAd();
		createInterstitialAd();

		// AppUtils.prefs is a static field set here from the private "myPref" file before any flag
		// is read.
		AppUtils.prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);

		// The flag defaults to true, so any install that has not stored it opens settings. Calling
		// finish() takes this screen off the stack.
		if (AppUtils.prefs.getBoolean("IS_FIRST_TIME", true)) {

			Intent iSettings = new Intent(MainActivity.this,  BusinessInvSettings.class);
			startActivity(iSettings);
			finish();
		} else if(AppUtils.prefs.getBoolean("IS_PASSWORD_SETUP", false) && !getIntent().getBooleanExtra("SUCCESS", false)) {

			// Reached only when a password is set and the launching intent lacks a true SUCCESS
			// extra.
			Intent iSettings = new Intent(MainActivity.this,  PasswordActivity.class);
			iSettings.putExtra("FROM_HOME", true);
			startActivity(iSettings);
			finish();
		} else {


			/************ CREATE APP FOLDERS ********/

	    	if(AppUtils.isSdCardMounted()){

	    		AppUtils.externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	    		// mkdirs builds Invoice with its parents, and each subfolder uses mkdir, which
	    		// needs Invoice to exist. Failed creations return false or throw into the empty
	    		// catch, so startup never stops here.
	    		try {



	    			//Create Invoice Directory
	    			
	    			File mFolder = new File(AppUtils.externalPath, "Invoice");
	    			if (!mFolder.exists()) {
	    				mFolder.mkdirs();
	    			}

	    			//Create Backups Directory

	    			mFolder = new File(mFolder, "Backups");
	    			if (!mFolder.exists()) {
	    				mFolder.mkdir(); 
	    			}

	    			//Create Invoices PDF
	    			
	    			mFolder = new File(AppUtils.externalPath, "Invoice");
	    			mFolder = new File(mFolder, "invoices_pdf");
	    			if (!mFolder.exists()) {
	    				mFolder.mkdir(); 
	    			}
	    			//Create Estimates PDF
	    			
	    			mFolder = new File(AppUtils.externalPath, "Invoice");
	    			mFolder = new File(mFolder, "estimates_pdf");
	    			if (!mFolder.exists()) {
	    				mFolder.mkdir(); 
	    			}

	    			//Create Client Photos Directory

	    			mFolder = new File(AppUtils.externalPath, "Invoice");
	    			mFolder = new File(mFolder, "client_photo");
	    			if (!mFolder.exists()) {
	    				mFolder.mkdir(); 
	    			}

	    			//Create Reports HTML Folder

	    			mFolder = new File(AppUtils.externalPath, "Invoice");
	    			mFolder = new File(mFolder, "reports_html");
	    			if (!mFolder.exists()) {
	    				mFolder.mkdir(); 
	    			}



	    		} catch (Exception e) {

	    		}
	    	}
	    	/******************** CREATE APP FOLDERS ****************/	    	

	    	currentTitle = initialTitle = getTitle();
	    	// The same title array feeds both the full and the basic position mapping.
	    	drawerTitles = getResources().getStringArray(R.array.sliding_array_paid);
	    	drawerIcons = getResources().obtainTypedArray(R.array.drawer_array_icons);
	    	drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    	drawerList = (ListView) findViewById(R.id.list_slidermenu);

	    	drawerItems = new ArrayList<DrawerItem>();

	    	for (int i = 0; i < drawerTitles.length; i++)
	    	{
	    		// Title and icon are paired by index; getResourceId gives -1 where the icon array
	    		// has no entry at i.
	    		drawerItems.add(new DrawerItem(drawerTitles[i], drawerIcons.getResourceId(i, -1)));
	    	}


	    	// The TypedArray must not be used after recycle; its ids are already copied into
	    	// drawerItems.
	    	drawerIcons.recycle();
	    	drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

	    	drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItems);
	    	drawerList.setAdapter(drawerAdapter);
	    	drawerList.setOnItemClickListener(new DrawerClickListener());

	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	getSupportActionBar().setHomeButtonEnabled(true);
	    	getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_icon);
	    	// The font tag turns the title dark grey, and Html.fromHtml parses any markup inside
	    	// the title as well.
	    	getSupportActionBar().setTitle(Html.fromHtml("<font color='#282828'>"+ currentTitle+ "</font>"));
	    	// Swaps the action-bar title between open and closed states; invalidateOptionsMenu
	    	// makes the menu rebuild.
	    	drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(this, drawerLayout, R.drawable.drawer_icon, R.string.app_name, R.string.app_name)

	    	{
	    		@Override
	    		public void onDrawerClosed(View view) {
	    			MainActivity.this.getSupportActionBar().setTitle(Html.fromHtml("<font color='#282828'>"+ currentTitle+ "</font>"));
	    			MainActivity.this.invalidateOptionsMenu();
	    		}
	    		@Override
	    		public void onDrawerOpened(View drawerView) {
	    			MainActivity.this.getSupportActionBar().setTitle(Html.fromHtml("<font color='#282828'>"+ initialTitle+ "</font>"));
	    			MainActivity.this.invalidateOptionsMenu();
	    		}
	    	};

	    	drawerLayout.setDrawerListener(drawerToggle);

	    	// On recreation the FragmentManager restores its own fragments, so a first item is
	    	// added only on a fresh start.
	    	if (savedInstanceState == null) {
	    		if(AppUtils.isFullVersion(this))
	    			selectItemFull(0);

	    	else
		     	selectItemBasic(0);

	    }


		}

	}

	/**
	 * popBackStack("0", 0) pops every entry above the one named "0" and keeps home. For example, a
	 * stack of "0","1" becomes "0", and the new fragment is then added as "1". Clicking item 0 at
	 * count 1 adds nothing, so home stays.
	 */
	private class DrawerClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			MainActivity.this.getSupportFragmentManager().popBackStack(String.valueOf(0), 0);
			MainActivity.this.selectItemFull(position);

		}

	}

	/**
	 * Maps positions 0–8. Home is only created when the back stack is empty, and each entry is
	 * named by the count before it is added. The check mark, title and drawer close run even when
	 * no fragment was created.
	 */
	private void selectItemFull(int position) {

		Fragment fragment = null;
		Bundle args;

		switch (position) {

		case 0:
			if (this.getSupportFragmentManager().getBackStackEntryCount() < 1) {
				fragment = new HomeFragment();
			}
			break;
		case 1:
			args = new Bundle();
			// The same fragment serves both lists, told apart by IS_INVOICE 1 or 0.
			args.putInt("IS_INVOICE", 1);
			fragment = new InvoiceListFragment();
			fragment.setArguments(args);
			break;
		case 2:
			args = new Bundle();
			args.putInt("IS_INVOICE", 0);
			fragment = new InvoiceListFragment();
			fragment.setArguments(args);
			break;
		case 3:
			fragment = new CalendarFragment();
			break;

		case 4:

			fragment = new ReportListFragment();
			break;

		case 5:
			fragment = new ProductListFragment();
			break;
		case 6:
			fragment = new ClientListFragment();
			break;

		case 7:
			fragment = new BackupRestoreFragment();
			break;
		case 8:
			fragment = new SettingsListFragment();
			break;

		default:
			break;
		}

		if (fragment != null) {

			FragmentManager mFragmentManager = this.getSupportFragmentManager();
			mFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(String.valueOf(mFragmentManager.getBackStackEntryCount())).commit();
		}



		drawerList.setItemChecked(position, true);
		setTitle(drawerTitles[position]);
		drawerLayout.closeDrawer(drawerList);

	}

	/**
	 * Same flow as selectItemFull but without the calendar and reports screens, so positions 0–6
	 * map to different fragments.
	 */
	private void selectItemBasic(int position) {

		Fragment fragment = null;
		Bundle args;

		switch (position) {

		case 0:
			if (this.getSupportFragmentManager().getBackStackEntryCount() < 1) {
				fragment = new HomeFragment();
			}
			break;

		case 1:
			args = new Bundle();
			args.putInt("IS_INVOICE", 1);
			fragment = new InvoiceListFragment();
			fragment.setArguments(args);
			break;
		case 2:
			args = new Bundle();
			args.putInt("IS_INVOICE", 0);
			fragment = new InvoiceListFragment();
			fragment.setArguments(args);
			break;

		case 3:
			fragment = new ProductListFragment();
			break;
		case 4:
			fragment = new ClientListFragment();
			break;

		case 5:
			fragment = new BackupRestoreFragment();
			break;
		case 6:
			fragment = new SettingsListFragment();
			break;

		default:
			break;
		}

		if (fragment != null) {

			FragmentManager mFragmentManager = this.getSupportFragmentManager();
			mFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(String.valueOf(mFragmentManager.getBackStackEntryCount())).commit();
		}



		drawerList.setItemChecked(position, true);
		setTitle(drawerTitles[position]);
		drawerLayout.closeDrawer(drawerList);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);


		// Brings the drawer indicator in line with the drawer's state after any restore.
		drawerToggle.syncState();

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle takes the home button to open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Storing currentTitle lets onDrawerClosed bring it back; this path sets plain text, without
	 * the colour markup used elsewhere.
	 */
	@Override
	public void setTitle(CharSequence title) {
		currentTitle = title;
		getSupportActionBar().setTitle(currentTitle);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();

	}




	@Override
	public void onResume() {
		super.onResume();

	}


	@Override
	public void onPause() {
		super.onPause();

	}


	/**
	 * Reuses convertView when given one and fills the title and icon by position; the item id is
	 * the position.
	 */
	class DrawerAdapter extends BaseAdapter {

		private ArrayList<DrawerItem> items;
		private Context context;

		public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.drawer_list_item, null);
			}
			TextView txt = (TextView) convertView.findViewById(R.id.title);
			ImageView img = (ImageView) convertView.findViewById(R.id.icon);
			img.setImageResource(items.get(position).getIconRes());
			txt.setText(items.get(position).getTitle());

			return convertView;
		}
	}


	/**
	 * Holds one drawer row's title and icon resource id.
	 */
	class DrawerItem {

		private String title;
		private int iconRes;

		public DrawerItem(String title, int iconRes) {

			this.title = title;
			this.iconRes = iconRes;

		}
		public String getTitle() { return title; }
		public int getIconRes() { return iconRes; }


	}


}
