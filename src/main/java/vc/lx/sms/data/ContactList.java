package vc.lx.sms.data;

import android.content.Context;

// SKELETON
public class ContactList {
	private String[] mNumbers = new String[0];

	public static ContactList getByNumbers(String semiSepNumbers, boolean blocking, boolean replaceNumber,
			Context context) {
		ContactList list = new ContactList();
		list.mNumbers = semiSepNumbers.split(";");
		return list;
	}

	public String[] getNumbers() {
		return mNumbers;
	}
}
