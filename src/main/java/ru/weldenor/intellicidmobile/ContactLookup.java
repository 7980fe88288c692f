package ru.weldenor.intellicidmobile;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;

public class ContactLookup {

    private final static String TAG = ContactLookup.class.getSimpleName();

    private String name;
    private Boolean matched = false;

    /**
     * Both numbers are reduced to digits. The entered number also loses its first digit, so "+7
     * 912 345-67-89" becomes "9123456789". Only an 11-digit contact number is compared: its digits
     * from index 1 on are joined back into a string. On a match, matched and name are set as side
     * effects.
     */
    public Boolean matchNumber(String contactNumber, String phoneNumber, String contactName) {
        Boolean isMatch = false;
        contactNumber = contactNumber.replaceAll("\\D", "");
        phoneNumber = phoneNumber.replaceAll("\\D", "");
        phoneNumber = phoneNumber.substring(1);
        String[] contactNumberSub = contactNumber.split("");
        if (contactNumberSub.length == 11) {
            contactNumberSub = Arrays.copyOfRange(contactNumberSub, 1, contactNumberSub.length);
            contactNumber = contactNumberSub[0] + contactNumberSub[1]
                    + contactNumberSub[2] + contactNumberSub[3]
                    + contactNumberSub[4] + contactNumberSub[5]
                    + contactNumberSub[6] + contactNumberSub[7]
                    + contactNumberSub[8] + contactNumberSub[9];

            if (phoneNumber.equals(contactNumber)) {
                setMatched(true);
                isMatch = true;
                setName(contactName);
            }
        }
        return isMatch;
    }

    public void setMatched(Boolean matched){
        this.matched = matched;
    }

    public void setName(String contactName) {
        this.name = contactName;
    }

    public Boolean findContact(String phoneNumber) {
        Uri find = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Boolean finderResult;
        String[] projection = new String[] {ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        //проекция для выборки данных

        Cursor finderCursor = ApplicationContextProvider.getContext().getContentResolver().query(find, projection, null, null, null);
        //запрос к system contact provider, который возвращает указатель на данные системной книги

        try {

            // Only the first row the lookup returns is checked.
            if (finderCursor.moveToFirst()) {

                String contactName = finderCursor.getString(finderCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                if (matchNumber(finderCursor.getString(finderCursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER)), phoneNumber, contactName)) {
                    finderResult = true;
                } else {
                    finderResult = false;
                }
            } else {
                finderResult = false;
            }

        } catch (CursorIndexOutOfBoundsException e) {
            return false;
        } finally {
            if (finderCursor != null) {
                finderCursor.close();
            }
        }

        return finderResult;

    }

}
