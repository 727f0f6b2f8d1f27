package vc.lx.sms.ui;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

// SKELETON
public abstract class AbstractContactsListActivity extends ListActivity implements View.OnClickListener {
	protected static final String[] MCALLPROJECTIONSTRINGS = new String[0];

	protected boolean mReady;
	protected TextView mCountView;
	protected boolean isSelectAll;
	protected LayoutInflater mInflater;

	class Contact {
		public String name;
		public String number;
		public int type;
		public boolean isCheck;
	}

	public void onClick(View v) {
	}

	protected Cursor queryPhoneNumbers(long contactId) {
		return null;
	}

	public static CharSequence getDisplayNameForPhoneType(Context context, int type) {
		return "";
	}

	protected void startQuery() {
	}

	public abstract void initViews();

	public abstract void initDatas(Cursor cursor);

	public abstract List<String> getCache();

	public abstract void MenuMulitModel();

	public abstract void MenuCacelModel();
}
