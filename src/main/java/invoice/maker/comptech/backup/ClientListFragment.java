/*
 * Lists the client records from InvoiceDatabase as rows built by hand under first-letter headers,
 * with a search box and a "show more" footer for paging. Each load goes through ClientLoadTask:
 * onPreExecute cancels the previous task and shows a progress dialog, doInBackground fills the
 * task's own row list through loadClients, and onPostExecute appends those rows to clients and
 * calls showClients, which draws only the entries from offset onward. The fields page, offset,
 * lastLetter and the contents of clients and listLayout are shared across loads, and they are
 * reset together before a fresh first page, as in onResume and afterTextChanged. Tapping a row
 * opens AddInvClient with that client's fields.
 */
package invoice.maker.comptech.backup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvClient;
import invoice.maker.comptech.dataholder.BusinessInfo;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClientListFragment extends Fragment {    
	InvoiceDatabase database;
	ArrayList<BusinessInfo> clients;
	LinearLayout listLayout;
	EditText searchView;
	CharSequence searchText;
	/**
	 * page counts "show more" taps; offset = page * pageSize is the index in clients where
	 * showClients starts drawing, so rows already on screen are not drawn again. For example,
	 * after two taps page is 2 and offset is 40.
	 */
	int page, offset, pageSize = 20;
	/**
	 * Set by loadClients in the background and read by showClients to decide whether to add the
	 * footer.
	 */
	boolean hasMore;
	/**
	 * Letter of the last header drawn; 0 means none yet, so the first row always gets a header. It
	 * is kept across pages, so a page that continues the same letter adds no second header.
	 */
	char lastLetter = 0;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.list, container, false);
		
		setHasOptionsMenu(true);
		// Opened here and closed in onDestroyView, which nulls the field so onResume can open a
		// new one.
		database = new InvoiceDatabase(getActivity());
		database.open();
		clients = new ArrayList<BusinessInfo>();
		listLayout = (LinearLayout)view.findViewById(R.id.row);
		
		searchView = (EditText)view.findViewById(R.id.searchView);
		searchView.setVisibility(View.VISIBLE);
		searchView.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only stored here; afterTextChanged reads it once the edit is complete.
				searchText = s;				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				if(clients != null)
					clients.clear();
				if(listLayout != null)
					listLayout.removeAllViews();
				
				// Paging state returns to the first page so the new query's rows are drawn from
				// offset 0 with fresh headers.
				page = 0;
				offset = 0;
				lastLetter = 0;
				
				// "-1" loads all search results at once, "0" starts paging from the first row
				if(searchText != null && !searchText.toString().trim().equals(""))
					new ClientLoadTask().execute(searchText.toString().trim(), "-1");
				else
					new ClientLoadTask().execute(searchText.toString().trim(), "0");
				
			}
		});
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.save_cancel_menu, menu);
		// The shared save/cancel menu is reused: cancel is hidden and the save item, with a "new"
		// icon, acts as the add-client button.
		MenuItem mi = menu.findItem(R.id.cancelBtn);
		mi.setVisible(false);
		
		mi = menu.findItem(R.id.saveBtn);
		mi.setIcon(R.drawable.ic_action_new);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.saveBtn) {
			
			// Unlike a row tap, no IS_UPDATE flag or client extras are sent.
			Intent intent = new Intent(getActivity(), AddInvClient.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs on the background thread and writes only into rows, not clients. mode is passed to
	 * queryClients with pageSize; this class uses -1 for one complete search load and any other
	 * value as the row offset of a page.
	 */
	private void loadClients(String searchText, int mode, ArrayList<BusinessInfo> rows){

		hasMore = true;
		Cursor cursor = database.queryClients(searchText, pageSize, mode);
	    if ((cursor != null) && (cursor.getCount() > 0)) {
			// A short page or a complete load ends paging. With exactly 20 clients and pageSize
			// 20, the first page keeps hasMore true; the next tap returns no rows and the else
			// branch sets it false.
			if(cursor.getCount() < pageSize || mode == -1)
				hasMore = false;
	    	
	    	while (cursor.moveToNext()) {
	        	BusinessInfo client = new BusinessInfo();
	        	
	        	// Columns are read by name; a missing one makes getColumnIndexOrThrow throw, which
	        	// doInBackground catches, and rows added before that point are still shown.
	        	client.setId(cursor.getInt(cursor.getColumnIndexOrThrow("client_id")));   		    		
	    		client.setName(cursor.getString(cursor.getColumnIndexOrThrow("client_name")));
	    		client.setImage(cursor.getString(cursor.getColumnIndexOrThrow("client_img")));
	    		client.setAddress1(cursor.getString(cursor.getColumnIndexOrThrow("client_address_1")));
	    		client.setAddress2(cursor.getString(cursor.getColumnIndexOrThrow("client_address_2")));
	    		client.setAddress3(cursor.getString(cursor.getColumnIndexOrThrow("client_address_3")));
	    		client.setShipName(cursor.getString(cursor.getColumnIndexOrThrow("client_ship_name")));
	    		client.setShipAddress1(cursor.getString(cursor.getColumnIndexOrThrow("client_ship_address_1")));
	    		client.setShipAddress2(cursor.getString(cursor.getColumnIndexOrThrow("client_ship_address_2")));
	    		client.setShipAddress3(cursor.getString(cursor.getColumnIndexOrThrow("client_ship_address_3")));
	    		client.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("client_phone")));
	    		client.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("client_mob")));
	    		client.setFax(cursor.getString(cursor.getColumnIndexOrThrow("client_fax")));
	    		client.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("client_email")));
	    		client.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("client_web")));
	    		rows.add(client);    		
	    	}
	    }else
	    	hasMore = false;
	    
	    if(cursor != null)
	    	cursor.close();
	}
	
	/**
	 * Runs on the UI thread from onPostExecute and appends views to listLayout without clearing
	 * it, so earlier pages stay on screen.
	 */
	private void showClients(final int mode){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                1);
		ImageView clientImg;
		TextView clientName;
		
		for(int i=offset;i<clients.size();i++){			
			View row = LayoutInflater.from(getActivity()).inflate(R.layout.client_item_row, null);
			row.setBackgroundColor(Color.WHITE);
			
            clientImg = (ImageView) row.findViewById(R.id.clientImg);
            // A default of 1 shows photos when the preference has never been set.
            if(AppUtils.prefs.getInt("is_show_client_photo", 1) == 1){
            	String imagePath = clients.get(i).getImage();
            	// Each thumbnail loads in its own task; the row is shown at once and its image
            	// fills in later.
            	if(imagePath != null && !imagePath.equals(""))
            		loadThumbnail(imagePath, clientImg);
            }else
            	clientImg.setVisibility(View.GONE);
            
            clientName = (TextView)row.findViewById(R.id.client_txt);
            clientName.setText(clients.get(i).getName());
            
            final View fRow = row;
            
            // Insert a letter header whenever the first letter of the name changes
			final char letter = firstLetterOf(clients.get(i).getName());
			// A header is added only when the letter changes from the previous row's. Names Adam,
			// anna, Bob give headers "a" and "b" because firstLetterOf lowercases.
			if(lastLetter != letter){
				lastLetter = letter;
				TextView letterView = new TextView(getActivity());
				letterView.setText(String.valueOf(letter));
				letterView.setTextColor(Color.DKGRAY);
				letterView.setPadding(5, 5, 5, 5);
				letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				listLayout.addView(letterView, params);
			}			
			
            View hr = new View(getActivity());
            hr.setBackgroundColor(Color.LTGRAY);			
			listLayout.addView(row);
			listLayout.addView(hr, lineParams);
			// The listener reads the client back from this tag.
			row.setTag(clients.get(i));
			row.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					BusinessInfo client = (BusinessInfo) fRow.getTag();
					
					Intent intent = new Intent();
					// IS_UPDATE with CLIENT_ID marks the launch as editing an existing client; the
					// extra keys differ from the cursor column names.
					intent.putExtra("IS_UPDATE", true);
					intent.putExtra("CLIENT_ID", client.getId());
					intent.putExtra("CLIENT_NAME", client.getName());
					intent.putExtra("CLIENT_IMAGE", client.getImage());
					intent.putExtra("CLIENT_ADDRESS_1", client.getAddress1());
					intent.putExtra("CLIENT_ADDRESS_2", client.getAddress2());
					intent.putExtra("CLIENT_ADDRESS_3", client.getAddress3());
					intent.putExtra("CLIENT_SHIPPING_NAME", client.getShipName());
					intent.putExtra("CLIENT_SHIP_ADDRESS_1", client.getShipAddress1());
					intent.putExtra("CLIENT_SHIP_ADDRESS_2", client.getShipAddress2());
					intent.putExtra("CLIENT_SHIP_ADDRESS_3", client.getShipAddress3());
					intent.putExtra("CLIENT_PHONE", client.getPhone());
					intent.putExtra("CLIENT_FAX", client.getFax());
					intent.putExtra("CLIENT_EMAIL", client.getEmail());
					intent.putExtra("CLIENT_MOB", client.getMobile());
					intent.putExtra("CLIENT_WEB", client.getWebsite());
					intent.setClass(getActivity(), AddInvClient.class);
					startActivity(intent);
				}
			});			
		}
		
		// The footer appears only for paged loads; a search load (mode -1) brings every match at
		// once.
		if(mode != -1 && hasMore){
			final TextView moreView = new TextView(getActivity());
			moreView.setText(getString(R.string.show_more) + "...");
			moreView.setTextColor(Color.DKGRAY);
			moreView.setPadding(20, 20, 20, 20);
			moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			moreView.setGravity(Gravity.CENTER_HORIZONTAL);
			listLayout.addView(moreView, params);
			moreView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(moreView != null)
						listLayout.removeView(moreView);
					
					// For example, the first tap gives page 1 and offset 20, which is passed as
					// the mode. The search text is empty because paged loads happen only for the
					// unfiltered list.
					page++;
					offset = page * pageSize;
					new ClientLoadTask().execute("", offset+"");
				}
			});
		}
	}
	
    /**
     * The latest load; the next one cancels it, so rows of an older search never reach clients.
     */
    ClientLoadTask loadTask;

    /**
     * args[0] is the search text and args[1] is the mode as a decimal string.
     */
    class ClientLoadTask extends AsyncTask<String, String, String> {
    	private ProgressDialog progressDialog;
    	/**
    	 * Stays -1 if parsing fails, so no footer is shown.
    	 */
    	int mode=-1;
    	// Filled in the background; onPostExecute appends them to clients on the UI thread.
    	ArrayList<BusinessInfo> rows = new ArrayList<BusinessInfo>();
    	
	    protected String doInBackground(String... args) {
	    	try {
	    		mode = Integer.parseInt(args[1]);
	    		loadClients(args[0], mode, rows);
	    	} catch (Exception e) {
				e.printStackTrace();
			}
	        return null;
	    }
	    
	    protected void onProgressUpdate(String... p) {
	    }
	    
	    protected void onPostExecute(String result) {
	       	if(progressDialog != null && progressDialog.isShowing()){
	       		progressDialog.dismiss();
	       		progressDialog = null;
	       	}
	       	
	       	// Rows are appended, not swapped in: clients grows page by page and offset indexes
	       	// into it.
	       	clients.addAll(rows);
	       	showClients(mode);	       	
	    }
	    
	    protected void onCancelled() {
	       	if(progressDialog != null)
	       		progressDialog.dismiss();
	    }
	    
	    protected void onPreExecute () {
	    	super.onPreExecute();
	    	if(loadTask != null)
	    		loadTask.cancel(true);
	    	loadTask = this;
	    	// A cancelable dialog can be closed with back; the task keeps running.
	    	progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading)+"....", true);
			progressDialog.setCancelable(true);
		}
	}
    
    public void loadThumbnail(String path, ImageView imageView){
		ThumbnailLoadTask task = new ThumbnailLoadTask(imageView);
		task.execute(path);
	}
    
    class ThumbnailLoadTask extends AsyncTask<String, String, Bitmap> {
		/**
		 * A weak reference keeps the pending task from holding the row's ImageView alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String imagePath = null;	    
		
	    public ThumbnailLoadTask(ImageView view) {
	    	imageViewReference = new WeakReference<ImageView>(view);
		}
		
	    protected Bitmap doInBackground(String... args) {
	    	Bitmap bitmap = null;
	    	imagePath = args[0];

			// On FileNotFoundException the bitmap stays null, and onPostExecute leaves the view
			// unchanged.
			try {
				bitmap = AppUtils.loadBitmap(getActivity(), Uri.fromFile(new File(imagePath)), AppUtils.getThumbnailSize(getActivity()));
			} catch (FileNotFoundException e) {				
				e.printStackTrace();
			}
			
	        return bitmap;
	    }
	    
	    protected void onPostExecute(Bitmap bitmap) {
	       	if (imageViewReference != null && bitmap != null) {
	       		final ImageView iView = imageViewReference.get();
	       		if (iView != null) {
	       			iView.setImageBitmap(bitmap);
	       		}
	       	}
	    }
	}
    
    @Override
    public void onResume() {    	
    	super.onResume();
    	if(database == null){
    		database = new InvoiceDatabase(getActivity());
    		database.open();
    	}
    	if(clients != null)
    		clients.clear();
    	if(listLayout != null)
    		listLayout.removeAllViews();
    	
    	// Each resume, including the return from AddInvClient, reloads the unfiltered first page
    	// from scratch, so edited or added clients appear.
    	page = 0;
		offset = 0;
		lastLetter = 0;
		new ClientLoadTask().execute("", "0");
    }
    
    @Override
    public void onDestroyView() {
    	// Nulling database lets onResume() know it must open a new one.
    	if(database != null){
    		database.close();
    		database = null;
    	}
    	super.onDestroyView();
    }
    
    /**
     * Lowercasing makes "B" and "b" share one header.
     */
    char firstLetterOf(String name){
    	return Character.toLowerCase(name.charAt(0));
    }
}
