package vc.lx.sms.data;

import android.content.Context;

import java.util.ArrayList;

/**
 * The recipients of one conversation, kept by number.
 */
public class ContactList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Numbers are separated by ';'; blank entries (such as after a trailing ';') are skipped.
	 */
	public static ContactList getByNumbers(String semiSepNumbers, boolean blocking, boolean replaceNumber,
			Context context) {
		ContactList list = new ContactList();
		for (String number : semiSepNumbers.split(";")) {
			number = number.trim();
			if (number.length() > 0) {
				list.add(number);
			}
		}
		return list;
	}

	public String[] getNumbers() {
		return toArray(new String[size()]);
	}
}
