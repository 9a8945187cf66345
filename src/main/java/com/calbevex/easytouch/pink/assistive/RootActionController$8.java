package com.calbevex.easytouch.pink.assistive;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calbevex.easytouch.communication.ContactUtils;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.bean.PanelContact;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;
import com.calbevex.easytouch.pink.helper.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class RootActionController$8 implements Runnable {
    final RootActionController controller;
    final Context context;

    public RootActionController$8(RootActionController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    /**
     * Synchronized, so overlapping runs on the same instance take turns. Any exception ends the
     * whole refresh silently, leaving later contacts unchanged.
     */
    @Override
    public synchronized void run() {
        try {
            ArrayList<PanelContact> contactBeans = MainPanelLogic.getInstance().getPanelContacts();
            ContactAppKeyDao contactAppKeyDao = new ContactAppKeyDao(context);
            ContentResolver cr = context.getContentResolver();
            HashMap<Integer, Integer> tempMap = ContactsHelper.loadContactVersions(cr);
            for (PanelContact contactBean : contactBeans) {
                int cid = contactBean.contactId;
                int version = contactBean.version;
                Integer newVersion = tempMap.get(cid);
                String cName = ContactsHelper.getContactName(cr, cid);
                // Only contacts whose current version is higher than the stored one are rewritten;
                // unknown contacts are skipped.
                if (newVersion != null && newVersion.intValue() > version) {
                    RootActionController.getInstance();
                    RootActionController.saveContactPanelItem(contactBean.panelType, contactBean.position, cid, cName, newVersion.intValue());
                    // App-key rows are rebuilt only for positive contact ids.
                    if (cid > 0) {
                        contactAppKeyDao.deleteByContactId(cid);
                        contactAppKeyDao.insertMissing(ContactUtils.loadContacts(context, cid));
                    }
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid);
                    // The old photo is removed first so that a null or recycled new photo leaves
                    // no stale cache entry.
                    ThemeManager.getInstance().bitmapCache.remove(uri.toString());
                    Bitmap bitmap = ContactsHelper.loadContactPhoto(cr, cid);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        ThemeManager.getInstance().bitmapCache.put(uri.toString(), bitmap);
                    }
                }
            }
            ArrayList<ContactInfo> cis = ContactsHelper.loadMainContacts(context, false);
            for (int i = 0; i < cis.size(); i++) {
                ContactInfo ci = cis.get(i);
                int cid2 = ci.contactId;
                Integer oldVersion = ContactsHelper.contactVersions.get(cid2);
                Integer newVersion2 = tempMap.get(cid2);
                // The version map is updated only when both old and new versions are known and the
                // new one is higher. Contacts not yet in contactVersions are never added here.
                if (!(newVersion2 == null || oldVersion == null || newVersion2.intValue() <= oldVersion.intValue())) {
                    ContactsHelper.contactVersions.put(cid2, newVersion2);
                    Uri uri2 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid2);
                    ThemeManager.getInstance().bitmapCache.remove(uri2.toString());
                    Bitmap bitmap2 = ContactsHelper.loadContactPhoto(cr, cid2);
                    if (bitmap2 != null && !bitmap2.isRecycled()) {
                        ThemeManager.getInstance().bitmapCache.put(uri2.toString(), bitmap2);
                    }
                }
            }
            ArrayList<ContactInfo> cis2 = ContactsHelper.loadExtraContacts(context, false);
            for (int i2 = 0; i2 < cis2.size(); i2++) {
                ContactInfo ci2 = cis2.get(i2);
                int cid3 = ci2.contactId;
                Integer oldVersion2 = ContactsHelper.contactVersions.get(cid3);
                Integer newVersion3 = tempMap.get(cid3);
                if (newVersion3 != null && oldVersion2 != null && newVersion3.intValue() > oldVersion2.intValue()) {
                    ContactsHelper.contactVersions.put(cid3, newVersion3);
                    Uri uri3 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid3);
                    ThemeManager.getInstance().bitmapCache.remove(uri3.toString());
                    Bitmap bitmap3 = ContactsHelper.loadContactPhoto(cr, cid3);
                    if (bitmap3 != null && !bitmap3.isRecycled()) {
                        ThemeManager.getInstance().bitmapCache.put(uri3.toString(), bitmap3);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
