/*
 * Reads contacts from the device's phone contacts provider and then from the SIM card's contact
 * table, and merges them into one list. It keeps only rows whose number still has digits once
 * every other character is stripped. getLocalContacts puts phone entries first, then SIM entries,
 * then uses hasExist to drop repeats: of several entries with the same name and number, only the
 * last one stays. Each reader opens and closes its own cursor. If a reader hits an exception, the
 * stack trace is printed and that reader returns whatever it had gathered so far.
 */
package com.privovel.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.privovel.app.model.ContactBaseBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactGetUtil {

    private static final String TAG="ContactGetApi";
    /**
     * Both the phone provider query and the SIM query use this same two-column projection, so the
     * index constants below apply to either cursor.
     */
    private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;

    public static ArrayList<ContactBaseBean> getLocalContacts(Context mContext){
    	ArrayList<ContactBaseBean> contactList = new ArrayList<ContactBaseBean>();
    	
    	contactList.addAll(getPhoneContacts(mContext));
    	contactList.addAll(getSIMContacts(mContext));
    	
    	/**
    	 * 去重
    	 */
    	Iterator<ContactBaseBean> iterator = contactList.iterator();
    	// Removal goes through the iterator so the list can shrink while it is walked. Each check
    	// rescans the whole current list, so the pass is quadratic in the number of contacts.
    	while(iterator.hasNext()){
    		ContactBaseBean next = iterator.next();
    		// With entries A, B, A, the first A finds two matches and is removed. The later A then
    		// finds only itself and is kept, leaving B, A.
    		if(hasExist(contactList,next)){
    			iterator.remove();
    		}
    	}
    	
    	return contactList;
    }
    private static ArrayList<ContactBaseBean> getPhoneContacts(Context mContext){
        ArrayList<ContactBaseBean> contactList = new ArrayList<ContactBaseBean>();
        try{
            ContentResolver resolver = mContext.getContentResolver();
            // 获取手机联系人
            Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null,null);
            if (phoneCursor != null) {
                try {
                    while (phoneCursor.moveToNext()) {
                        // 得到手机号码
                        String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX).replaceAll("[^0-9]","");
                        if(StringUtil.isEmpty(phoneNumber))continue;
                        // 得到联系人名称
                        String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                        ContactBaseBean mContactBaseBean = new ContactBaseBean(contactName, phoneNumber);
                        contactList.add(mContactBaseBean);
                    }
                } finally {
                    phoneCursor.close();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return contactList;
    }

    private static ArrayList<ContactBaseBean> getSIMContacts(Context mContext){
        ArrayList<ContactBaseBean> contactList = new ArrayList<ContactBaseBean>();
        try{
            ContentResolver resolver = mContext.getContentResolver();
            // 获取Sims卡联系人
            Uri uri = Uri.parse("content://icc/adn");
            Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,null);
            if (phoneCursor != null) {
                try {
                    while (phoneCursor.moveToNext()) {
                        // 得到手机号码
                        String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX).replaceAll("[^0-9]", "");
                        if(StringUtil.isEmpty(phoneNumber))continue;
                        // 得到联系人名称
                        String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                        ContactBaseBean mContactBaseBean = new ContactBaseBean(contactName, phoneNumber);
                        contactList.add(mContactBaseBean);
                    }
                } finally {
                    phoneCursor.close();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return contactList;
    }
    
    private static boolean hasExist(List<ContactBaseBean> list,ContactBaseBean mContactBaseBean){
    	boolean flag = false;
    	// The count includes the candidate itself, so a count of two means at least one other
    	// entry shares the same name and number.
    	int count = 0;
    	for(ContactBaseBean o:list){
    		// Entries with a null name or phone never count as equal, so they are never removed as
    		// duplicates.
    		if(mContactBaseBean.getUserPhone()!=null&&mContactBaseBean.getUserName()!=null&&
    				o.getUserPhone()!=null&&o.getUserName()!=null){
    			if(mContactBaseBean.getUserPhone().equals(o.getUserPhone())&&mContactBaseBean.getUserName().equals(o.getUserName())){
    				count++;
    				if(count>=2){
    					flag = true;
    					break;
    				}
    			}
    		}
        }
    	
    	return flag;
    }
}
