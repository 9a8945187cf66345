/*
 * Stores and reads the layout of three nine-slot panels (0, 1, 2) as integer preferences keyed
 * "main_panel_<panel>_<slot>". When a slot was never saved it falls back to defaults that depend
 * on the device. It also keeps per-slot favorite-app and shortcut strings joined by "_easytouch_",
 * and upgrades older single-underscore values when they are read. Slots whose stored value is 200
 * are resolved as contacts through RootActionController. A contact slot with no contact data is
 * reset to 0 and its contact entry cleared. Bulk helpers reset all defaults, migrate one slot
 * value and copy global favorite or setting preferences into per-panel keys.
 */
package com.calbevex.easytouch.pink.assistive;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.calbevex.easytouch.pink.bean.PanelContact;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.util.FileHelper;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;

public final class MainPanelLogic {
	private static final String tag = MainPanelLogic.class.getSimpleName();

	/**
	 * Shared instance, created by the first getInstance call and returned on every later call.
	 */
	public static MainPanelLogic instance = null;
	public static MainPanelLogic getInstance() {
		if (instance==null) {
			instance = new MainPanelLogic();
		}
		return instance;
	}

	public static int defaultPanel = 4;

	/**
	 * Returns a new list of exactly nine QuickActions, one for each slot from 0 to 8. The slot
	 * index goes into qa.type and the stored or default item value into qa.position. The other
	 * methods read them back the same way, and savePanelItem writes qa.position under the key
	 * built from qa.type.
	 */
	public final synchronized ArrayList<QuickAction> getPanelItems(final int panel) {
		ArrayList<QuickAction> panelItems = new ArrayList<QuickAction>();
		for(int i=0; i<9; i++) {
			// Example: panel 1, slot 3 with nothing saved falls back to getDefaultItemType(1, 3),
			// which is 13 on a non-tablet device.
			int type = PreferenceHelper.getInt("main_panel_"+panel+"_"+i, getDefaultItemType(panel, i));
			QuickAction qa = new QuickAction();
			qa.type = i;
			qa.position = type;
			panelItems.add(qa);
		}
		return panelItems;
	}

	// default item type for a slot of the given panel
	public static int getDefaultItemType(final int panel, final int slot) {
		// Panel 0 defines all nine slots. Panel 1 defines only slots 1, 3, 5, 7 and 8, and the
		// others fall through to 0. Panel 2 returns 200 for every slot, so its slots are read as
		// contact slots. Any other panel or slot yields 0.
		if (panel==0) {
			switch(slot) {
			case 0:
				return 16;
			case 1:
				return 902;

	    	case 2:
	    		String BRAND = Build.BRAND;
	    		// Returns 15 only when the SDK level is above 20 and Build.BRAND matches the fixed
	    		// name, ignoring case. A null or empty brand gives 3.
	    		if (android.os.Build.VERSION.SDK_INT>20 &&
	    				!TextUtils.isEmpty(BRAND) && BRAND.equalsIgnoreCase("samsung"))
	    			return 15;
	    		else
	    			return 3;

	    	case 3:
	    		// Returns 12 when the normalized display string contains the fixed token,
	    		// otherwise 20.
	    		String display = VendorUtils.getDisplayNormalized();
	    		if (display.contains("flyme5")) {
	    			return 12;
	    		} else
	    			return 20;

	    	case 4:
	    		return 8;
	    	case 5:
	    		return 7;
	    	case 6:
	    		return 6;

	    	case 7:
	    		return 10;
	    	case 8:
	    		// Returns 17 on Lollipop (API 21) and newer, and 15 below that.
	    		if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
	    			return 17;
	    		} else {
	    			return 15;
	    		}
	    	default:
	    		return 0;
			}
		}
		else if (panel==1) {
			if (slot==1)
				return 9;
			else if (slot==3) {
				// Tablets get 11 and other devices 13. If the tablet check throws, the exception
				// is logged and 13 is used.
				try {
					if (!Device.isTablet()) {
						return 13;
					} else {
						return 11;
					}
				} catch (Exception e) {
					Logger.log(tag, e);
					e.printStackTrace();
					return 13;
				}
			} else if (slot==5)
				return 20;
			else if (slot==7)
				return 10;
			else if (slot==8) {
				return 13;
			}
		} else if (panel==2) {
			return 200;
		}
		return 0;
	}

	/**
	 * Stores the value "pkg_easytouch_activity_easytouch_favorName" under
	 * "mainpanel_pkgname_acname_<favorName>". A null or empty activity is replaced by "xx". A null
	 * or empty package clears the value and deletes the cached icon instead. Example: ("3", "a.b",
	 * "a.b.Main") stores "a.b_easytouch_a.b.Main_easytouch_3".
	 */
	public static void setFavorite(Context context, String favorName, String newPkg, String newAc) {
		String prefKey = "mainpanel_pkgname_acname_"+favorName;
		if (newAc==null || newAc =="" || newAc.equals("")) {
			newAc = "xx";
		}
		if (newPkg == null || newPkg == "" || newPkg.equals("")) {
			PreferenceHelper.putString(prefKey, "");
			FileHelper.deleteDrawableIcon(favorName);
		} else {
			if (newPkg.equals("appRecommend")) {
				PreferenceHelper.putString(prefKey, newPkg+"_easytouch_"+newAc+"_easytouch_"+favorName);
			} else {
				PreferenceHelper.putString(prefKey, newPkg+"_easytouch_"+newAc+"_easytouch_"+favorName);
				// For any package other than "appRecommend", the activity icon is also cached
				// under favorName. If the activity cannot be found, the preference stays written
				// but no icon is saved.
				PackageManager pm = context.getApplicationContext().getPackageManager();
				ActivityInfo act;
				try {
					act = pm.getActivityInfo(new ComponentName(newPkg, newAc), 0);
					if (act!=null) {
						Drawable icon = act.loadIcon(pm);
						FileHelper.saveDrawableIcon(context, icon, favorName);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Logger.log(tag, e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the stored favorite string. A legacy "pkg_activity" value, meaning one without the
	 * "_easytouch_" marker but with an underscore, is converted to the new format and written
	 * back. New-format values and values without an underscore, including "", are returned
	 * unchanged.
	 */
	public static String loadFavorite(Context context, String prefKey) {
		String legacyPref = null;
		//check this symbol to see if it's in newer format
		String newPrefSymbol = "_easytouch_";
		//legacy format: pkg_ac
		ArrayList<String> pkgAc = new ArrayList<String>();
		String favorName = "mainpanel_pkgname_acname_"+prefKey;
		legacyPref = PreferenceHelper.getString(favorName, "");
		if (!legacyPref.contains(newPrefSymbol) && legacyPref.contains("_")) {
			// Only the first two underscore-separated parts are used, so "a_b_c" yields package
			// "a" and activity "b".
			String[] strs = legacyPref.split("_");
			String pkg = strs[0];
			String ac = strs[1];

			// The rewritten entry is stored but null is returned for this call; later calls return
			// the new-format value.
			if (pkg.equals("appRecommend")) {
				PreferenceHelper.putString(favorName, pkg+"_easytouch_"+ac+"_easytouch_"+prefKey);
				legacyPref = null;
			} else {
				PackageManager pm = context.getApplicationContext().getPackageManager();
				ActivityInfo act;
				try {
					// The preference is rewritten and the icon cached only if the activity
					// resolves. On failure null is returned and the legacy value is kept, so
					// conversion is attempted again on the next call.
					act = pm.getActivityInfo(new ComponentName(pkg, ac), 0);
					Drawable icon = act.loadIcon(pm);
					PreferenceHelper.putString(favorName, pkg+"_easytouch_"+ac+"_easytouch_"+prefKey);
					FileHelper.saveDrawableIcon(context, icon, prefKey);
					legacyPref = pkg+"_easytouch_"+ac+"_easytouch_"+prefKey;
				} catch (PackageManager.NameNotFoundException e) {
					Logger.log(tag, e);
					e.printStackTrace();
					legacyPref = null;
				}
			}
		}
		return legacyPref;
	}

	/**
	 * Stores "name_easytouch_intent_easytouch_favorName" under
	 * "mainpanel_intent_name_<favorName>". The icon for favorName is deleted on every call and is
	 * saved again only when shortcutName is non-empty. An empty shortcutName leaves the preference
	 * cleared. A non-empty shortcutName writes the joined value even when cleanIntentStr was
	 * empty.
	 */
	public static void setIntentShortcut(Context context, String favorName, String shortcutName, String cleanIntentStr, Bitmap icon) {
		String prefKey = "mainpanel_intent_name_"+favorName;
		new StringBuilder().append(prefKey).append("-----").append(cleanIntentStr).append("----").append(shortcutName);
		if (cleanIntentStr==null || cleanIntentStr =="" || cleanIntentStr.equals("")) {
			PreferenceHelper.putString(prefKey, "");
		}
		FileHelper.deleteDrawableIcon(favorName);
		if (shortcutName == null || shortcutName == "" || shortcutName.equals("")) {
			PreferenceHelper.putString(prefKey, "");
			FileHelper.deleteDrawableIcon(favorName);
		} else {
			PreferenceHelper.putString(prefKey, shortcutName+"_easytouch_"+cleanIntentStr+"_easytouch_"+favorName);
			FileHelper.saveShortcutIcon(context, icon, favorName);
		}
	}

	/**
	 * Returns "" when nothing is stored. A legacy "name_intent" value is rebuilt in the new format
	 * without writing it back. Example: "Mail_x" with favorName "2" gives
	 * "Mail_easytouch_x_easytouch_2".
	 */
	public static String getIntentName(String favorName) {
		String prefKey = "mainpanel_intent_name_"+favorName;
		String shortcutName = PreferenceHelper.getString(prefKey, "");
		String newPrefSymbol = "_easytouch_";
		if (!shortcutName.contains(newPrefSymbol) && shortcutName.contains("_")) {
			String[] strs = shortcutName.split("_");
			String name = strs[0];
			String intent = strs[1];
			shortcutName = name+newPrefSymbol+intent+newPrefSymbol+favorName;
		}
		return shortcutName;
	}

	/**
	 * Mirrors the key layout of getPanelItems. Being synchronized on the same instance, it cannot
	 * run in parallel with a read through getPanelItems.
	 */
	public final synchronized void savePanelItem(int panel, QuickAction qa) {
		PreferenceHelper.putInt("main_panel_"+panel+"_"+qa.type, qa.position);
	}

	/**
	 * Overwrites all 27 slot keys of panels 0 to 2 with defaults evaluated now, so the
	 * device-dependent choices reflect the current device.
	 */
	public static void resetPanelDefaults() {
		for(int i=0; i<9; i++) {
			int type = getDefaultItemType(0, i);
			PreferenceHelper.putInt("main_panel_0_"+i, type);

			type = getDefaultItemType(1, i);
			PreferenceHelper.putInt("main_panel_1_"+i, type);

			type = getDefaultItemType(2, i);
			PreferenceHelper.putInt("main_panel_2_"+i, type);
		}
	}

	public static void migratePanelItem() {
		// If the slot is unset on a tablet, the default 11 is read here and 13 is persisted in its
		// place.
		int old_pos3 = PreferenceHelper.getInt("main_panel_1_3", getDefaultItemType(1, 3));
		if (old_pos3==11) {
			PreferenceHelper.putInt("main_panel_1_3", 13);
		}
	}

	/**
	 * For every slot of fromPanel whose value is 1, copies the global "favor_<j>" and
	 * "favor_acname_<j>" entries for j from 1 to 8 into "favor_<panel>_<slot>_<j>" keys. A missing
	 * package defaults to "recommend_pn" for j 2 and to "" otherwise.
	 */
	public final void copyFavorites(Context context, final int fromPanel) {
		ArrayList<QuickAction> items = getPanelItems(fromPanel);
		for(int i=0; i<items.size(); i++) {
			QuickAction qa = items.get(i);
			int position = qa.position;
			int type = qa.type;
			if (position==1) {
				for(int j=1; j<9; j++) {
					// This check does not depend on j. Panel 0, slot 0 therefore copies all eight
					// entries or none, depending on whether AssistiveTouchLogic reports an upgrade
					// from an older version.
					if (fromPanel==0 && type==0) {
						if (!AssistiveTouchLogic.isUpdatedFromOldVersion(context.getApplicationContext())) {
							continue;
						}
					}
					String fromKey = "favor_"+fromPanel+"_"+type+"_"+j;
					String fromAcKey = "favor_acname_"+fromPanel+"_"+type+"_"+j;
					if (j == 2) {
						String pkgName = PreferenceHelper.getString("favor_"+j, "recommend_pn");
						String acName = PreferenceHelper.getString("favor_acname_"+j, "");
						PreferenceHelper.putString(fromKey, pkgName);
						PreferenceHelper.putString(fromAcKey, acName);
					} else {
						String pkgName = PreferenceHelper.getString("favor_"+j, "");
						String acName = PreferenceHelper.getString("favor_acname_"+j, "");
						PreferenceHelper.putString(fromKey, pkgName);
						PreferenceHelper.putString(fromAcKey, acName);
					}
				}
			}
		}
	}

	/**
	 * For every slot whose value is 10, copies "setting_1" to "setting_8" into
	 * "setting_<panel>_<slot>_<j>". An unset global setting defaults to its own index; for
	 * example, a missing "setting_3" copies 3.
	 */
	public final void copySettings(final int fromPanel) {
		ArrayList<QuickAction> items = getPanelItems(fromPanel);
		for(int i=0; i<items.size(); i++) {
			QuickAction qa = items.get(i);
			int position = qa.position;
			int type = qa.type;
			if (position==10) {
				for(int j=1; j<9; j++) {
					String fromKey = "setting_"+j;
					int value = PreferenceHelper.getInt(fromKey, j);
					String newKey = "setting_"+fromPanel+"_"+type+"_"+j;
					PreferenceHelper.putInt(newKey, value);
				}
			}
		}
	}

	/**
	 * Scans panels 0, 1 and 2 in that order and collects the number before the first "_etcontact_"
	 * in each contact slot's value, skipping negative ids. The same id can appear more than once.
	 * Contact slots with empty data are reset to 0 and their contact entry saved as -1, so this
	 * call also clears stale slots.
	 */
	public final ArrayList<Integer> getContactIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<QuickAction> items = getPanelItems(0);
		for(int i=0; i<items.size(); i++) {
			QuickAction qa = items.get(i);
			int position = qa.position;
			int type = qa.type;
			if (position==200) {
				String value = RootActionController.getInstance().
						loadContactPanelItem(0, type);
				if (value!=null && value!="") {
					String[] strs = value.split("_etcontact_");
					Integer contactId = Integer.valueOf(strs[0]);
					if (contactId.intValue()>=0) {
						ids.add(contactId);
					}
				} else {
					PreferenceHelper.putInt("main_panel_0_"+type, 0);
					RootActionController.getInstance()
							.saveContactPanelItem(0, type, -1, "", 0);
				}
			}
		}
		// Panel 1 is handled exactly like panel 0, using its own keys.
		items = getPanelItems(1);
		for(int i=0; i<items.size(); i++) {
			QuickAction qa = items.get(i);
			int position = qa.position;
			int type = qa.type;
			if (position==200) {
				String value = RootActionController.getInstance()
						.loadContactPanelItem(1, type);
				if (value!=null && value!="") {
					String[] strs = value.split("_etcontact_");
					Integer contactId = Integer.valueOf(strs[0]);
					if (contactId.intValue()>=0) {
						ids.add(contactId);
					}
				} else {
					PreferenceHelper.putInt("main_panel_1_"+type, 0);
					RootActionController.getInstance()
							.saveContactPanelItem(1, type, -1, "", 0);
				}
			}
		}

		// Panel 2 is handled the same way again.
		items = getPanelItems(2);
		for(int i=0; i<items.size(); i++) {
			QuickAction qa = items.get(i);
			int position = qa.position;
			int type = qa.type;
			if (position==200) {
				String value = RootActionController.getInstance().
						loadContactPanelItem(2, type);
				if (value!=null && value!="") {
					String[] strs = value.split("_etcontact_");
					Integer contactId = Integer.valueOf(strs[0]);
					if (contactId.intValue()>=0) {
						ids.add(contactId);
					}
				} else {
					PreferenceHelper.putInt("main_panel_2_"+type, 0);
					RootActionController.getInstance().
							saveContactPanelItem(2, type, -1, "", 0);
				}
			}
		}
		return ids;
	}

	/**
	 * Performs the same three-panel scan and cleanup as getContactIds, but returns PanelContact
	 * records carrying panel, slot, id and version.
	 */
	public final synchronized ArrayList<PanelContact> getPanelContacts() {
		ArrayList<PanelContact> contacts = new ArrayList<PanelContact>();
		ArrayList<QuickAction> mainPanels = getPanelItems(0);
		ArrayList<QuickAction> secondPanels = getPanelItems(1);
		ArrayList<QuickAction> contactPanel = getPanelItems(2);

		for(int i=0; i<mainPanels.size(); i++) {
			QuickAction qa = mainPanels.get(i);
			int position = qa.position;
			int type = qa.type;
			if (position==200) {
				String value = RootActionController.getInstance()
						.loadContactPanelItem(0, type);
				if (value!=null && value!="") {
					PanelContact pc = new PanelContact();
					String[] strs = value.split("_etcontact_");
					Integer contactId = Integer.valueOf(strs[0]);
					if (contactId.intValue()>=0) {
						pc.contactId = contactId;
						new StringBuilder("getAllPanelContactData PANEL_MAIN contactId = ")
								.append(contactId).toString();
						int version;
						// Only a four-part value carries a version, taken from its fourth part.
						// Any other shape is re-saved with its second part and version 0, and 0 is
						// reported. Example: "12_etcontact_Ann_etcontact_x_etcontact_3" gives id
						// 12 and version 3.
						if (strs.length==4) {
							version = Integer.valueOf(strs[3]);
						} else {
							RootActionController.getInstance().
									saveContactPanelItem(0, type, contactId,
											strs[1], 0);
							version = 0;
						}
						pc.version = version;
						new StringBuilder("getAllPanelContactData PANEL_MAIN strs.length = ")
								.append(strs.length).append(",version = ").append(version).toString();
						pc.panel = 0;
						pc.slot = type;
						contacts.add(pc);
					}
				} else {
					PreferenceHelper.putInt("main_panel_0_"+type, 0);
					RootActionController.getInstance().
							saveContactPanelItem(0, type, -1, "", 0);
				}
			}
		}
		// The second panel follows the same steps, with records tagged as panel 1.
		for(int i=0; i<secondPanels.size(); i++) {
			QuickAction qa = secondPanels.get(i);
			int position = qa.position;
			int type = qa.type;
			if (position==200) {
				String value = RootActionController.getInstance()
						.loadContactPanelItem(1, type);
				if (value!=null && value!="") {
					PanelContact pc = new PanelContact();
					String[] strs = value.split("_etcontact_");
					Integer contactId = Integer.valueOf(strs[0]);
					if (contactId.intValue()>=0) {
						pc.contactId = contactId;
						new StringBuilder("getAllPanelContactData PANEL_SECOND contactId = ")
								.append(contactId).toString();
						int version;
						if (strs.length==4) {
							version = Integer.valueOf(strs[3]);
						} else {
							RootActionController.getInstance()
									.saveContactPanelItem(1, type, contactId,
											strs[1], 0);
							version = 0;
						}
						pc.version = version;
						new StringBuilder("getAllPanelContactData PANEL_SECOND strs.length = ")
								.append(strs.length).append(",version = ").append(version).toString();
						pc.panel = 1;
						pc.slot = type;
						contacts.add(pc);
					}
				} else {
					PreferenceHelper.putInt("main_panel_1_"+type, 0);
					RootActionController.getInstance()
							.saveContactPanelItem(1, type, -1, "", 0);
				}
			}
		}

		// The contact panel follows the same steps, with records tagged as panel 2.
		for(int i=0; i<contactPanel.size(); i++) {
			QuickAction qa = contactPanel.get(i);
			int position = qa.position;
			int type = qa.type;
			if (position==200) {
				String value = RootActionController.getInstance()
						.loadContactPanelItem(2, type);
				if (value!=null && value!="") {
					PanelContact pc = new PanelContact();
					String[] strs = value.split("_etcontact_");
					Integer contactId = Integer.valueOf(strs[0]);
					if (contactId.intValue()>=0) {
						pc.contactId = contactId;
						new StringBuilder("getAllPanelContactData PANEL_CONTACT contactId = ")
								.append(contactId).toString();
						int version;
						if (strs.length==4) {
							version = Integer.valueOf(strs[3]);
						} else {
							RootActionController.getInstance()
									.saveContactPanelItem(2, type, contactId,
											strs[1], 0);
							version = 0;
						}
						pc.version = version;
						new StringBuilder("getAllPanelContactData PANEL_CONTACT strs.length = ")
								.append(strs.length).append(",version = ").append(version).toString();
						pc.panel = 2;
						pc.slot = type;
						contacts.add(pc);
					}
				} else {
					PreferenceHelper.putInt("main_panel_2_"+type, 0);
					RootActionController.getInstance()
							.saveContactPanelItem(2, type, -1, "", 0);
				}
			}
		}
		return contacts;
	}
}
