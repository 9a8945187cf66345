/*
 * Reads a contact's channels from the platform contacts provider and launches the matching call,
 * SMS, email or app action. Four parallel arrays share one index and tie each channel key to its
 * data MIME type, numeric code and icon name: index 0 is phone, 1 is SMS, 2 is email, and the rest
 * are third-party apps. queryContacts builds one ContactItem per channel, loadContacts turns that
 * map into a list, and saveContacts stores the lists per contact id through ContactAppKeyDao.
 * performAction dispatches on the channel key and broadcasts to EasyTouchService so the floating
 * button and panel are updated.
 */
package com.calbevex.easytouch.communication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;
import com.calbevex.easytouch.pink.db.DbHelper;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.permission.PermissionChecker;
import com.calbevex.easytouch.ui350.ContactListDialog;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactUtils {
	private static final String TAG = "ContactUtils";
	/**
	 * Index 1 (SMS) has no MIME type of its own, because queryContacts derives the SMS entry from
	 * phone rows.
	 */
	public final static String[] mimeTypes = {"vnd.android.cursor.item/phone_v2", null, "vnd.android.cursor.item/email_v2", "vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile", "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message", "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile", "vnd.android.cursor.item/vnd.com.whatsapp.profile", "vnd.android.cursor.item/vnd.com.tencent.mobileqq.voicecall.profile", "vnd.android.cursor.item/vnd.com.sgiggle.android.profile", "vnd.android.cursor.item/com.skype.android.chat.action"};
	/**
	 * The codes are not in ascending order, so they must always be read with the same index as
	 * channelKeys.
	 */
	public final static int[] codes = {300, 301, 302, 303, 309, 308, 305, 304, 306, 307};
	/**
	 * The last key holds several package names separated by commas. labelFor tries each name in
	 * turn, while codeFor, iconFor and mimeFor match only the whole string.
	 */
	public final static String[] channelKeys = {"phone", "sms", "email", "com.tencent.mm", "com.viber.voip", "org.telegram.messenger", "com.whatsapp", "com.tencent.mobileqq", "com.sgiggle.production","com.skype.raider,com.skype.polaris,com.skype.rover"};
	public final static String[] iconNames = {"selector_ic_mobilephone", "selector_ic_sms", "selector_ic_im_email" , "selector_ic_im_wechat", "selector_ic_im_viber", "selector_ic_im_telegram", "selector_ic_im_whatsapp", "selector_ic_im_qq","selector_ic_im_tango","selector_ic_im_skype" };

	/**
	 * The call runs only after the permission activity reports CALL_PHONE as granted. On denial
	 * the floating button is forced back into view; on grant that happens only if the call intent
	 * starts without an exception.
	 */
	public static void call(Context context, final String number) {
        PermissionActivity.launch(context, new PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    // ACTION_CALL places the call at once rather than opening the dialer, which is
                    // why CALL_PHONE is requested.
                    Uri uri = Uri.parse("tel:" + number);
                    Intent smsIntent = new Intent("android.intent.action.CALL", uri);
                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(smsIntent);
                    Intent intent = new Intent();
                    intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
                    intent.putExtra("force_show", 1);
                    context.sendBroadcast(intent);
                    return;
                } catch (Exception ex)  {
                    Logger.error(TAG, ex);
                }
                new StringBuilder("ContactUtils.startSms():No activity found to handle intent tel:").append(number);
            }

            @Override
            public void onDenied() {
                Intent intent = new Intent();
                intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
                intent.putExtra("force_show", 1);
                context.sendBroadcast(intent);
            }
        },  new String[]{Manifest.permission.CALL_PHONE},
                R.drawable.per_phone,
                R.string.dialog_info_phone,
                R.string.phone_request_permission_tip);
	}

	/**
	 * Opens a messaging app addressed to the number; a failure to start one is logged and ignored.
	 */
	public static void sendSms(Context context, String number) {
		try {
			Uri uri = Uri.parse("smsto:" + number);
			Intent smsIntent = new Intent("android.intent.action.SENDTO", uri);
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(smsIntent);

		} catch (Exception ex)  {
            Logger.error(TAG, ex);
		}

	}

	public static void sendEmail(Context context, String email) {
		try {
            // The bare mailto: data limits the handlers to email apps; the address travels in
            // EXTRA_EMAIL rather than in the URI.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
		} catch (Exception ex) {
            Logger.error(TAG, ex);
		}
	}
	
	/**
	 * Must run off the main thread, because on the main looper it returns at once and does
	 * nothing. With onlyIfEmpty true and rows already in the communication table, nothing is
	 * written. Otherwise each non-null contact id is queried and its items are passed to
	 * insertMissing. Any exception stops the remaining ids and is logged.
	 */
	public static void saveContacts(Context context, List<Integer> contactList, boolean onlyIfEmpty) {
		if(Looper.myLooper() == Looper.getMainLooper()) {
			return ;
		}
		 try {
			 if (contactList.size() > 0) {
			     ContactAppKeyDao contactManager = new ContactAppKeyDao(context);
                 if (onlyIfEmpty && contactManager.hasRows(DbHelper.communicationListTable)) {
			     } else {
				     for (Integer contact : contactList) {
                         if (contact != null) {
                            int contactId = contact;
                            List<ContactItem> items = loadContacts(context, contactId);
					        contactManager.insertMissing(items);
                         }
				     }
			     }
		      }
		   }catch(Exception ex) {
              Logger.error(TAG, ex);
              ex.printStackTrace();
		   }
	}

	public static List<ContactItem> loadContacts(Context context, int contactId ) {
		Map<String, ContactItem> contactInfo = queryContacts(context, contactId);
        // Returns null when the query failed. Otherwise it returns one item per distinct channel,
        // in HashMap iteration order, so the list order is not fixed.
        return contactInfo == null ? null : new ArrayList<ContactItem>() {{
            for (Object contactItem : contactInfo.keySet()) {
                add(contactInfo.get(contactItem.toString()));
            }
        }};
	}

	/**
	 * Walks every data row of the contact and matches its MIME type against mimeTypes. The
	 * labelled loop stops at the first matching index, or finishes with value still null when
	 * nothing matches. Phone and email rows are appended with commas to the item already in the
	 * map, while an app channel keeps only the first row seen. Returns null if the cursor is null
	 * or anything throws, and closes any cursor it opened.
	 */
	private static Map<String, ContactItem> queryContacts(Context context, int contactId) {
		Cursor phone = null;
		try {
			phone = queryPhoneInfo(context,contactId);

			if (phone != null) {
                Map<String, ContactItem> contactItems = new HashMap<String, ContactItem>();
				while (phone.moveToNext()) {
					String mimeType = phone.getString(phone.getColumnIndex(ContactsContract.Data.MIMETYPE));
					ContactItem item = null;
					String value = null;
                    String channel = null;
                    int typeCode = 0;
					loop:
                    for (int i = 0; i<mimeTypes.length; i++) {
                        if (i == 1) {
                            continue;  // skip sms here
                        }
						if (i == 0) {
                            // a phone number fills both the phone and the sms entry
							if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
                                channel = channelKeys[i];
                                String number = phone.getString(phone.getColumnIndex(ContactsContract.Data.DATA1));
                                item = contactItems.get(channelKeys[i]);
                                // Example: an existing value "555" plus the number "777" gives
                                // "555,777"; with no earlier item, join returns just the number.
                                value = join(item == null? null : item.value, number, ",");
                                typeCode = codes[i];
                                // put the sms value here
                                ContactItem sms = contactItems.get(channelKeys[1]);
                                // The SMS entry copies the phone entry's full joined value. It is
                                // created selected on the first phone row and rewritten on every
                                // later phone row.
                                if (sms == null) {
                                    sms = new ContactItem();
                                    sms.channel = channelKeys[1];
                                    sms.selected = true;
                                    sms.contactId = contactId;
                                }
                                sms.code = codes[1];
                                sms.value = value;
                                contactItems.put(channelKeys[1], sms);
                                break loop;
                            }
                            continue loop;
                        }

						if (i == 2) {
                            if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
								channel = channelKeys[i];
								String email = phone.getString(phone.getColumnIndex(ContactsContract.Data.DATA1));
                                item = contactItems.get(channelKeys[i]);
                                value = join(item == null? null : item.value, email, ",");
								typeCode = codes[i];
                                break loop;
							}
                            continue loop;
                        }

						// The remaining indexes are app entries, matched by exact MIME type; a
						// null mimeType never matches.
						if (mimeType != null && mimeType.equals(mimeTypes[i])) {
                            channel = channelKeys[i];
                            // A second row for an app channel that is already stored falls through
                            // the loop with value null, so it is dropped.
                            if (contactItems.containsKey(channel)) {
                                continue loop;
                            }
                            // An app channel stores the data row's id as its value, which
                            // performAction later appends to the data URI.
                            value = String.valueOf(phone.getInt(phone.getColumnIndex(ContactsContract.Data._ID)));
                            typeCode = codes[i];
                            break loop;
						}
					}


                    // Rows with no match or an empty value are skipped. Otherwise a new or
                    // existing item is filled in and marked selected, so earlier state for that
                    // channel in this query is overwritten.
                    if (value != null && !TextUtils.isEmpty(value)) {
                        if (item == null) {
						    item = new ContactItem();
					    }
					    item.channel = channel;
					    item.value = value;
					    item.code = typeCode;
					    item.selected = true;
					    item.contactId = contactId;
                        contactItems.put(item.channel, item);
                    }


				}
                return contactItems;
			}
		} catch (Exception ex) {
            Logger.error(TAG, ex);
            ex.printStackTrace();
        } finally {
			if (phone != null) {
				phone.close();
			}
		}
        return null;
	}

	/**
	 * Linear search of channelKeys; any channel that does not equal a whole key returns 0.
	 */
	public static int codeFor(String channel) {
        int code = 0;
        for(int i=0;i<channelKeys.length; i++) {
			if (channelKeys[i].equals(channel)) {
                code = codes[i];
                break;
			}
		}
        return code;
	}

	/**
	 * Phone, SMS and email labels come from string resources. A comma-separated key yields the
	 * label of the first listed package that is installed, and any other key is treated as a
	 * single package name. Returns null when no matching package is installed.
	 */
	public static String labelFor (String channel,Context context) {
        String label = null;
        if(channelKeys[1].equals(channel)) {
            label= context.getResources().getString(R.string.str_telephone_sms);
        } else if(channelKeys[0].equals(channel)) {
            label = context.getResources().getString(R.string.str_phone);
        } else if(channelKeys[2].equals(channel)) {
            label = context.getResources().getString(R.string.app_email);
        } else if ((channel.contains(","))) {
            String[] channelList = channel.split("\\,");
            for (int j = 0; j<channelList.length; j++) {
               label = appLabel(context, channelList[j]);
               if (!TextUtils.isEmpty(label)) {
                  break;
               }
            }
        } else {
			label = appLabel(context, channel);
		}

        return label;
	}

	/**
	 * Returns the drawable name for an exact channel key, or null when none matches.
	 */
	public static String iconFor(String channel) {
        String icon = null;
        loop:
		for(int i=0; i<channelKeys.length; i++) {
			if (channelKeys[i].equals(channel)) {
				icon = iconNames[i];
                break loop;
			}
		}

        return icon;
	}

	/**
	 * Returns null when the package is not installed, after logging the lookup failure.
	 */
	private static String appLabel (Context context,String channel) {
        String label = null;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo app = packageManager.getApplicationInfo(channel, 0);
            label = packageManager.getApplicationLabel(app).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e);
        }

        return label;
	}

	/**
	 * Same lookup as iconFor, but for the MIME type; SMS and unknown channels give null.
	 */
	private static String mimeFor(String channel) {

        String mimetype = null;
        loop1:
		for(int j=0; j<channelKeys.length; j++) {
			if (channelKeys[j].equals(channel)) {
				mimetype = mimeTypes[j];
                break loop1;
			}
		}

		return mimetype;
	}

    /**
     * Phone, SMS and email values can hold several comma-joined entries, and these open a
     * ContactListDialog where the user picks one to run the single-value action. Any other channel
     * is opened as a VIEW of the contact data row whose id is the value, typed with the channel's
     * MIME type.
     */
    public static void performAction(final Context context, String channel, String value, String dialogTitle) {
        if(channelKeys[0].equals(channel))  {
            if(!TextUtils.isEmpty(value)) {
                if(value.contains(",")) {
                    String[] numarray = value.split("\\,");
                    ArrayList<String> numList = new ArrayList<String>(Arrays.asList(numarray));
                    ContactListDialog dialog = new ContactListDialog(context,
                            numList, dialogTitle, new ContactListDialog.OnContactSelectedListener() {
                        @Override
                        public void onSelected(String item) {
                            ContactUtils.call(context, item);
                        }
                    });
                    dialog.show();
                } else {
                    call(context, value);
                    // Sent right after call(), before the permission result is known. If
                    // CALL_PHONE is already held, the touch panel is simply closed; otherwise the
                    // close action that also hides the button is used.
                    String updateAction = PermissionChecker.hasPermissions(context,
                            new String[]{Manifest.permission.CALL_PHONE}) ?
                            EasyTouchService.ACTION_CLOSE_TOUCH : EasyTouchService.ACTION_CLOSE_TOUCH_AND_HIDE_BUTTON;
                    Intent intent = new Intent();
                    intent.setAction(updateAction);
                    context.sendBroadcast(intent);
                }
            }
        } else if (channelKeys[1].equals(channel))  {
            if(!TextUtils.isEmpty(value)) {
                if(value.contains(",")) {
                    String[] numarray = value.split("\\,");
                    ArrayList<String> numList = new ArrayList<String>(Arrays.asList(numarray));
                    ContactListDialog dialog = new ContactListDialog(context,
                            numList, dialogTitle, new ContactListDialog.OnContactSelectedListener() {
                        @Override
                        public void onSelected(String item) {
                            ContactUtils.sendSms(context, item);
                        }
                    });
                    dialog.show();
                } else {
                    ContactUtils.sendSms(context, value);
                    // Only the single-value paths send the close broadcast; the multi-value
                    // branches leave that to the picked action.
                    sendUpdate(context);
                }
            }

        } else if (channelKeys[2].equals(channel)) {
            if(!TextUtils.isEmpty(value)) {
                if(value.contains(",")) {
                    String[] numarray = value.split("\\,");
                    ArrayList<String> numList = new ArrayList<String>(Arrays.asList(numarray));
                    ContactListDialog dialog2 = new ContactListDialog(context,
                            numList, dialogTitle, new ContactListDialog.OnContactSelectedListener() {
                        @Override
                        public void onSelected(String item) {
                            ContactUtils.sendEmail(context, item);
                        }
                    });
                    dialog2.show();
                } else {
                    ContactUtils.sendEmail(context, value);
                    sendUpdate(context);
                }
            }
        } else {
            String thisType = mimeFor(channel);
            try {
                Intent appIntent = new Intent("android.intent.action.VIEW");
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // value is the data row _ID stored by queryContacts, so this URI points at that
                // contact data row.
                Uri uri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, value);
                appIntent.setDataAndType(uri, thisType);
                context.startActivity(appIntent);
            } catch (Exception ex) {
                Logger.error(TAG, ex);
                ex.printStackTrace();
            }

            // The close broadcast is sent even when starting the activity failed.
            sendUpdate(context);
        }
    }

    private static void sendUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
        context.sendBroadcast(intent);
    }

    /**
     * Adds original and the separator only when original is non-empty: join(null, "a", ",") gives
     * "a", and join("a", "b", ",") gives "a,b".
     */
    private static String join(String original, String add, String separator) {
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(original)) {
            stringBuffer.append(original).append(separator);
        }
        return stringBuffer.append(add).toString();
    }

    /**
     * Selects _ID, MIMETYPE and DATA1 from every data row of the given contact id; the caller must
     * close the returned cursor.
     */
    private static Cursor queryPhoneInfo(Context context, int contactId) {
		return context.getContentResolver()
                .query(
				ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.Data._ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
				"contact_id = ? ",
				new String[]{String.valueOf(contactId)}, null);
	}
}
