/*
 * Lists starred and frequently contacted contacts that have a phone number, with one checkable row
 * per number, and keeps the checked numbers in the shared
 * ContactsSelectActivity.mSelectedNumberOfContacts. initViews starts an asynchronous query. When
 * the query completes, the handler passes the cursor to fillData, which turns each contact into
 * Contact rows in data, and the adapter then redraws from that same list. Row checkboxes,
 * select-all and cancel-all all edit the shared selection and rewrite the count label mCountView.
 * Numbers first added from this screen are also tracked in the static cacheCheckNums, which onStop
 * empties.
 */
package vc.lx.sms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vc.lx.sms.R;

public class ContactsFavoriteActivity extends AbstractContactsListActivity {
	/** Token for the QUERY of contacts data */
    private static final int QUERY_TOKEN = 42;

    /**
     * Position of Contacts._ID in CONTACTS_SUMMARY_PROJECTION; fillData reads the contact id by
     * this index rather than by column name.
     */
    private static final int SUMMARY_ID_COLUMN_INDEX = 0;
    /** The projection to use when querying the contacts database table */
    @SuppressWarnings("deprecation")
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        Contacts.STARRED,
        Contacts.TIMES_CONTACTED,
        Contacts.CONTACT_PRESENCE,
        Contacts.PHOTO_ID,
        Contacts.LOOKUP_KEY,
        Contacts.HAS_PHONE_NUMBER,
    };
    
    /**
     * Numbers that this screen itself added to the shared selection; it is static, so the list
     * outlives a single instance until onStop clears it.
     */
    protected static List<String> cacheCheckNums = new ArrayList<String>();
    
    /**
     * Static list that the ok button empties before the screen closes.
     */
    protected static List<String> cacheSecondNumList = new ArrayList<String>();
    
    /**
     * Returned by getCache; initViews empties it, and a non-empty cache makes onResume clear
     * mReady.
     */
    protected List<String> cache = new ArrayList<String>();
    
    private ContactsListAdapter mContactsListAdapter;
    
    /** Runs the contacts queries asynchronously. */
	private ContactsListQueryHandler mContactsListQueryHandler;
	
    
    @Override
    public void onClick(View v) {
    	// ok keeps the current selection and only drops cacheSecondNumList; back throws away the
    	// whole shared selection before closing, including numbers picked on other screens.
    	switch(v.getId()){
    	
		case R.id.ok:
			cacheSecondNumList.clear();
			finish();
			break;

		case R.id.back:
			ContactsSelectActivity.mSelectedNumberOfContacts.clear();
			finish();
			break;
    	}
    }
    
    /**
     * Rows built by fillData, one per phone number; the adapter is created on this same list, so
     * it sees rows as they are appended.
     */
    protected List<Contact> data = new ArrayList<Contact>();
    
    
    @Override
    protected void onStop() {
    	// Stops tracking numbers added from this screen whenever the activity leaves the
    	// foreground; the shared selection itself is kept.
    	cacheCheckNums.clear();
    	super.onStop();
    }


    /**
     * Left empty because this tab gets its rows from the query handler through fillData rather
     * than through this callback.
     */
    @Override
    public void initDatas(Cursor cursor) {
    }

    /**
     * Turns each contact row of the query cursor into list rows and closes every cursor it opened.
     * A contact with exactly two numbers becomes two rows that share the display name, each with
     * its own number and type. With one number, or more than two, it becomes one row holding the
     * number on the phone cursor's current row. A contact whose HAS_PHONE_NUMBER is 0 gets no
     * phone cursor and so adds no row.
     */
    private void fillData(Cursor cursor){
    	if(cursor != null) {
    		while (cursor.moveToNext()){
	        	Contact c = new Contact();
	        	c.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        	int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	        	Cursor phoneCursor = null;
	        	if(hasPhone !=0){
		    		long id = cursor.getLong(SUMMARY_ID_COLUMN_INDEX);
		    		phoneCursor = queryPhoneNumbers(id);
		    		if(phoneCursor != null){
		    			// the type is the phone type of the number on the phone cursor's current row
		    			c.type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		    			// Example: numbers A and B give row one (name, A, type of A); then the
		    			// cursor moves on and row two copies the name with B and B's type.
		    			if (phoneCursor.getCount() == 2){
		    				String name = c.name;
		    				c.number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    				data.add(c);
		    				phoneCursor.moveToNext();
		    				c = new Contact();
		    				c.number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    				c.type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		    				c.name = name;
		    				data.add(c);
		    			}else
		    				c.number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    		}
	        	}
	        	// Counts other than two add the single contact here; the two-number case has
	        	// already added both rows above. The phone cursor is closed in either case.
	        	if((phoneCursor != null) && (phoneCursor.getCount() != 2)){
	        		data.add(c);
	        	}
	        	if(phoneCursor != null){
	        		phoneCursor.close();
	        	}
	        }
	        
	        cursor.close();
    	}
        // Clears the inherited mReady flag once the rows are built.
        mReady = false;
    }

    
    /**
     * The   Adapter for listview.
     */
    class ContactsListAdapter extends BaseAdapter {
    	
    	private List<Contact> data = new ArrayList<Contact>();
    	

        public ContactsListAdapter(Context context,List<Contact> data) {
        	this.data = data;
        }
        
        /**
         * Swaps in a new list and redraws; when given this activity's data it is the same list
         * object, so the call only triggers the redraw.
         */
        public void changeData(List<Contact> data) {
            this.data = data;
            notifyDataSetChanged();
        }
        
        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
            if(data == null || data.size() == 0){
                return 0;
            }else{
                return data.size();
            }
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            // Row ids are positions, so a row's id changes when rows are inserted before it.
            return position;
        }

        /**
         * Reuses the row's ContactView holder when the view is recycled, then fills in the name,
         * the number and a readable phone type. The checkbox shows checked if the contact's own
         * isCheck is set, select-all is on, or the number is already in the shared selection. For
         * example, a row with isCheck false whose number is in the selection still shows checked.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ContactView contactView = null;
        	final Contact contact = data.get(position);
            if (convertView == null) {
            	contactView = new ContactView();
                 convertView = mInflater.inflate(R.layout.contact_item, null);
                contactView.mNameView = (TextView) convertView.findViewById(R.id.contact_name);
                contactView.mNumView = (TextView) convertView.findViewById(R.id.address);
                contactView.mTypeView = (TextView) convertView.findViewById(R.id.type);
                contactView.mCheckBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
                convertView.setTag(contactView);
            }else {
                contactView = (ContactView)convertView.getTag(); 
            }
            contactView.mNameView.setText(contact.name);
            contactView.mNumView.setText(contact.number);
            contactView.mTypeView.setText(getDisplayNameForPhoneType(getApplicationContext(),contact.type));
            
            // Detaches the listener left from this view's previous row, so the setChecked calls
            // below do not fire it and edit another contact's selection.
            contactView.mCheckBox.setOnCheckedChangeListener(null);
            if(contact.isCheck)
            	contactView.mCheckBox.setChecked(true);
            else contactView.mCheckBox.setChecked(false);
            
    		if(isSelectAll){
    			contactView.mCheckBox.setChecked(true);
    		}
            
    		if(ContactsSelectActivity.mSelectedNumberOfContacts.contains(contact.number)){
    			contactView.mCheckBox.setChecked(true);
    		}
    		
            contactView.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
  				
  				@Override
  				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  					if(isChecked){
  						 // The shared selection is a set; this check keeps cacheCheckNums to the
  						 // numbers first added from this screen.
  						 if(!ContactsSelectActivity.mSelectedNumberOfContacts.contains(contact.number)){
  							cacheCheckNums.add(contact.number);
  							ContactsSelectActivity.mSelectedNumberOfContacts.add(contact.number);
  						 }
  						contact.isCheck = true;
  					}else{
  						if(cacheCheckNums.contains(contact.number)){
  							cacheCheckNums.remove(contact.number);
  						}
  						// Unchecking removes the number from the shared selection even when it was
  						// first picked on another screen.
  						ContactsSelectActivity.mSelectedNumberOfContacts.remove(contact.number);
  						contact.isCheck = false;
  						// Unchecking ends select-all mode, which would redraw this row checked.
  						isSelectAll = false;
  					}
  					// Redraws every row so the select-all override and other rows with the same
  					// number reflect the change, then shows the new selection size, e.g. "(3)".
  					notifyDataSetChanged();
  					mCountView.setText("("+ ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
  				}
  			});
            return convertView;
        }
        
    }
    
    /**
     * Holder cached in each row view's tag so that getView avoids repeated findViewById lookups.
     */
    class ContactView {
        public TextView mNameView = null;
        public TextView mNumView = null;
        public TextView mTypeView = null;
        public CheckBox mCheckBox = null;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Refreshes the count, since the shared static selection can be edited by other screens
    	// while this one is hidden.
    	mCountView.setText("("+ ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
    	if((cache != null)&&(cache.size() > 0)){
    		mReady = false;
    	}
    }

    @Override
    public List<String> getCache() {
    	return this.cache;
    }

    /**
     * Starts the asynchronous query for frequently contacted and starred
     * contacts that have a phone number, and sets up the list adapter.
     */
    @Override
    public void initViews() {
    	// Right after this, getCache returns an empty list.
    	cache.clear();
    	
        mContactsListQueryHandler = new ContactsListQueryHandler(getContentResolver());
        // The strequent URI (getContactsUri) returns starred and frequently contacted contacts; the
        // selection keeps only those with at least one phone number.
        mContactsListQueryHandler.startQuery(QUERY_TOKEN, null, getContactsUri(),
                CONTACTS_SUMMARY_PROJECTION, Contacts.HAS_PHONE_NUMBER + "!= 0 ", null, null);
		// The adapter is built on data before the query returns, so the list starts empty and is
		// redrawn from the handler.
		mContactsListAdapter = new ContactsListAdapter(this, data);
		 setListAdapter(mContactsListAdapter);
    }
    
    /** The contacts this tab lists; the "all" tab lists every contact instead. */
    protected Uri getContactsUri() {
        return Contacts.CONTENT_STREQUENT_URI;
    }

    /**
     * The query completion handler for the asynchronous database calls for
     * querying the contacts.
     */
    private class ContactsListQueryHandler extends AsyncQueryHandler {
        public ContactsListQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
        	// Token 1 replaces the shared selection with column 1 of every row; QUERY_TOKEN builds
        	// the rows through fillData and redraws the adapter.
        	switch (token) {
        	case 1:
            	 ContactsSelectActivity.mSelectedNumberOfContacts.clear();
            	 while(c.moveToNext()){
            		 ContactsSelectActivity.mSelectedNumberOfContacts.add(c.getString(1));
            	 }
            	 setProgressBarIndeterminateVisibility(false);
             	break;
         	case QUERY_TOKEN:
         		fillData(c);
                 setProgressBarIndeterminateVisibility(false);
                 mContactsListAdapter.changeData(data);
         		mContactsListAdapter.notifyDataSetChanged();

         		break;
         	}
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	};
	
	@Override
	public void MenuMulitModel(){
        // Select-all checks every row and puts each listed number in the shared selection.
        isSelectAll = true;
        // isCheck is left unchanged; rows draw checked through isSelectAll and the shared
        // selection.
        for (Contact c : data) {
            ContactsSelectActivity.mSelectedNumberOfContacts.add(c.number);
        }
        mCountView.setText("("+ ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
        mContactsListAdapter.notifyDataSetChanged();
    }
    
	@Override
    public void MenuCacelModel(){
        isSelectAll = false;
        // Removes every listed number from the shared selection, even ones picked on another
        // screen, and unchecks each row.
        for (Contact c : data) {
            ContactsSelectActivity.mSelectedNumberOfContacts.remove(c.number);
            c.isCheck = false;
        }
        mCountView.setText("("+ ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
        mContactsListAdapter.notifyDataSetChanged();
    }
}
