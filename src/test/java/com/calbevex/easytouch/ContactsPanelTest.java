package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calbevex.easytouch.communication.CommunicationSelectDialog;
import com.calbevex.easytouch.communication.ContactItem;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;
import com.calbevex.easytouch.pink.permission.PermissionMainActivity;
import com.calbevex.easytouch.pink.ui.ContactsDialog;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.ContactListDialog;
import com.calbevex.easytouch.ui350.ContactPickerDialog;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The contacts panel: the first start's contacts tip and permission fill its slots with the
 * starred contacts; a contact's tile opens the ways to reach the contact (call, text, e-mail,
 * messengers), which CommunicationSelectDialog chooses; ContactPickerDialog puts a contact in a
 * slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsPanelTest {

	/**
	 * The contacts provider's MIME type for an e-mail row; addData uses it to give Ann an extra
	 * channel.
	 */
	private static final String EMAIL = "vnd.android.cursor.item/email_v2";

	/**
	 * The Robolectric application, which every DAO and preference call in these tests shares.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone's contacts, readable, and calls allowed. */
	private static PhoneContacts allowedContacts() {
		// Contacts, call log and CALL_PHONE are granted before the provider is installed, so the
		// phone channel can start an ACTION_CALL; only the first test goes through the permission
		// screen.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
		return PhoneContacts.install();
	}

	/** Lets the loopers and the app's own threads run until the condition holds (a few seconds at most). */
	private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// 60 rounds of 100 ms of looper time plus a 30 ms sleep: about 6 s of looper time and 1.8
		// s of real time at most. The condition is checked only after an idle, so even one that
		// already holds costs one round.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return true;
			}
			Thread.sleep(30);
		}
		return false;
	}

	/** Opens the panel with a tap on the floating button and swipes to its contact page. */
	private static void openContactPage(EasyTouchService touch) {
		// One tap opens the panel; the contact page is the one left of the shown page, so the
		// pager is moved to getCurrentItem() - 1 directly instead of by a swipe.
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		touch.panelPager.setCurrentItem(touch.panelPager.getCurrentItem() - 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Taps the contact's tile; answers the communication panel's channel grid once it is filled. */
	private static AdapterView<?> openContact(final EasyTouchService touch, String name) throws Exception {
		// Every contact tile carries position 200, so the label is what tells two contacts apart.
		View tile = AppSteps.panelTile(touch.panelRoot, 200, name);
		assertNotNull(name + "'s tile", tile);
		AppSteps.tap(tile, 1);
		final AdapterView<?> channels = (AdapterView<?>) touch.panelRoot.findViewById(R.id.gv_communication_channels);
		// The channel grid is filled asynchronously; the panel's visible flag and the adapter must
		// both be set before the grid's count means anything.
		assertTrue(await(() -> touch.communicationPanel.visible && channels.getAdapter() != null));
		assertTrue(touch.panelRoot.findViewById(R.id.lay_communication).isShown());
		return channels;
	}

	/**
	 * Answers -1 when no row has that channel, which the tests use to assert that a channel is
	 * hidden.
	 */
	private static int indexOf(AdapterView<?> list, String channel) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (channel.equals(((ContactItem) list.getAdapter().getItem(i)).channel)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the channel, as a user taps its row or cell. */
	private static void use(AdapterView<?> list, String channel) {
		int index = indexOf(list, channel);
		assertTrue(channel + " is listed", index >= 0);
		// With a null view the item listener still gets the index as both position and id, as a
		// real tap on that row would give.
		list.performItemClick(null, index, index);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Consumes started activities until one with the action; once the queue is empty it answers
	 * null, so the caller's assertion fails instead of the loop spinning.
	 */
	private static Intent nextStartedAction(String action) {
		Intent intent;
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && !action.equals(intent.getAction()));
		return intent;
	}

	@Test
	public void firstStartTipAndPermissionFillTheContactPanelWithStarredContacts() throws Exception {
		// Only Ann is starred (third argument true), so only she should reach the panel; Bob is
		// the control.
		PhoneContacts contacts = PhoneContacts.install();
		int ann = contacts.addContact("Ann Lee", true, "5550101");
		contacts.addContact("Bob Stone", false, "5550202");
		ShadowSettings.setCanDrawOverlays(true);
		AssistiveTouchLogic.setGuideShown(app());
		ActivityController<ClientMainActivity> main = Robolectric.buildActivity(ClientMainActivity.class).setup();
		AppSteps.switchMain(main.get(), true);
		// The service is built from the intent the main switch started, since Robolectric does not
		// run a started service on its own.
		Robolectric.buildService(EasyTouchService.class, AppSteps.nextStartedService(EasyTouchService.class))
				.create().startCommand(0, 1);

		assertTrue("the contacts tip shows", await(() -> ShadowDialog.getLatestDialog() instanceof ContactsDialog));
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Closing the tip should start PermissionMainActivity; the test builds that screen itself
		// from the intent.
		Intent ask = AppSteps.nextStartedActivity(PermissionMainActivity.class.getName());
		assertNotNull("closing it asks for the contacts", ask);
		PermissionMainActivity screen = Robolectric.buildActivity(PermissionMainActivity.class, ask).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_open_permission).performClick();
		// the system asks; the user allows
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
		// The result is fed by hand with both codes 0 (granted), after the shadow already holds
		// the grants, so any check the app makes agrees with it.
		screen.onRequestPermissionsResult(1911, new String[]{Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALL_LOG}, new int[]{0, 0});

		assertTrue(await(() -> PreferenceHelper.getBoolean("isHaveInitContactPanel", false)));
		// Slot values read as id, "_etcontact_", name, "_etcontact_" and more; slot (2, 0) holds
		// Ann, slot (2, 1) is not Bob's, and main_panel_2_0 stores 200, the contact tile's
		// position.
		assertTrue(RootActionController.loadContactPanelItem(2, 0).startsWith(ann + "_etcontact_Ann Lee_etcontact_"));
		assertFalse("only starred contacts", RootActionController.loadContactPanelItem(2, 1).contains("Bob"));
		assertEquals(200, PreferenceHelper.getInt("main_panel_2_0", 0));
		List<ContactItem> channels = new ContactAppKeyDao(app()).queryByContactId(ann, true);
		// One number yields two channels, phone and sms, and both carry that number.
		assertEquals("phone and sms", 2, channels.size());
		assertEquals("5550101", channels.get(0).value);
	}

	@Test
	public void contactTileCallsTheContact() throws Exception {
		allowedContacts().addContact("Ann Lee", true, "5550101");
		EasyTouchService touch = AppSteps.startTouch();
		openContactPage(touch);

		use(openContact(touch, "Ann Lee"), "phone");
		Intent call = nextStartedAction(Intent.ACTION_CALL);
		assertNotNull("the contact is called", call);
		assertEquals("tel:5550101", call.getDataString());
		// Starting the call must also close the panel.
		assertFalse("the panel closes", touch.panelRoot.isShown());
	}

	@Test
	public void severalNumbersAreChosenFromContactListDialog() throws Exception {
		// Bob has two numbers, so the sms channel cannot choose one and opens ContactListDialog;
		// tapping index 1 texts the second number.
		allowedContacts().addContact("Bob Stone", true, "5550202", "5550203");
		EasyTouchService touch = AppSteps.startTouch();
		openContactPage(touch);

		use(openContact(touch, "Bob Stone"), "sms");
		Dialog numbers = ShadowDialog.getLatestDialog();
		assertTrue(numbers instanceof ContactListDialog);
		ListView list = (ListView) numbers.findViewById(R.id.lv_more_than_contacts);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent text = nextStartedAction(Intent.ACTION_SENDTO);
		assertEquals("smsto:5550203", text.getDataString());
		assertFalse(numbers.isShowing());
	}

	@Test
	public void contactsPanelOpensFromTheMainPanelAndGoesBack() throws Exception {
		allowedContacts().addContact("Ann Lee", true, "5550101");
		EasyTouchService touch = AppSteps.startTouch();
		openContactPage(touch);
		openContact(touch, "Ann Lee");

		touch.panelRoot.findViewById(R.id.iv_communication_back).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(touch.communicationPanel.visible);
		assertFalse(touch.panelRoot.findViewById(R.id.lay_communication).isShown());
		assertTrue(touch.panelRoot.findViewById(R.id.lay_main_custom).isShown());
	}

	@Test
	public void communicationSelectDialogSavesWhichChannelsShow() throws Exception {
		// The installed WhatsApp launcher plus a profile data row makes the messenger a channel;
		// with the number and e-mail, Ann shows four channels.
		AppSteps.installApp("com.whatsapp", "WhatsApp");
		PhoneContacts contacts = allowedContacts();
		final int ann = contacts.addContact("Ann Lee", true, "5550101");
		contacts.addData(ann, EMAIL, "ann@example.org");
		int chat = contacts.addData(ann, "vnd.android.cursor.item/vnd.com.whatsapp.profile", "5550101@s.whatsapp.net");
		final EasyTouchService touch = AppSteps.startTouch();
		openContactPage(touch);
		assertEquals(4, openContact(touch, "Ann Lee").getAdapter().getCount());

		// cancel: nothing is saved, the panel comes back
		touch.panelRoot.findViewById(R.id.btn_communication_edit).performClick();
		final Dialog select = ShadowDialog.getLatestDialog();
		assertTrue(select instanceof CommunicationSelectDialog);
		final ListView rows = (ListView) select.findViewById(R.id.communicationlistview);
		assertTrue(await(() -> rows.getAdapter() != null));
		assertEquals(4, rows.getAdapter().getCount());
		use(rows, "email");
		// Cancel after unticking e-mail must leave all four stored channels and bring the panel
		// back.
		select.findViewById(R.id.btn_cancle).performClick();
		assertTrue(await(() -> touch.communicationPanel.visible));
		assertEquals(4, new ContactAppKeyDao(app()).queryByContactId(ann, true).size());

		// OK: e-mail no longer shows for Ann
		touch.panelRoot.findViewById(R.id.btn_communication_edit).performClick();
		final Dialog again = ShadowDialog.getLatestDialog();
		final ListView rows2 = (ListView) again.findViewById(R.id.communicationlistview);
		assertTrue(await(() -> rows2.getAdapter() != null));
		use(rows2, "email");
		// OK stores the choice, so the stored channels drop to three and the panel's grid follows
		// without e-mail.
		again.findViewById(R.id.btn_ok).performClick();
		assertTrue(await(() -> new ContactAppKeyDao(app()).queryByContactId(ann, true).size() == 3));
		final AdapterView<?> channels = (AdapterView<?>) touch.panelRoot.findViewById(R.id.gv_communication_channels);
		assertTrue("the panel shows the saved choice", await(() -> touch.panelRoot.findViewById(R.id.lay_communication).isShown()
				&& channels.getAdapter().getCount() == 3));
		assertEquals(-1, indexOf(channels, "email"));

		// the messenger opens the contact's chat
		use(channels, "com.whatsapp");
		Intent open = nextStartedAction(Intent.ACTION_VIEW);
		// The messenger opens the contact's data row by its id, with the row's profile MIME type.
		assertEquals("content://com.android.contacts/data/" + chat, open.getDataString());
		assertEquals("vnd.android.cursor.item/vnd.com.whatsapp.profile", open.getType());
	}

	@Test
	public void contactPickerPutsASearchedContactInABlankSlot() throws Exception {
		PhoneContacts contacts = allowedContacts();
		contacts.addContact("Ann Lee", true, "5550101");
		final int wang = contacts.addContact("王小明", false, "5550202");
		contacts.addContact("Carl Dunn", false, "5550303");
		EasyTouchService touch = AppSteps.startTouch();
		openContactPage(touch);

		// a long press on the panel's top bar starts editing; a blank slot opens the slot editor
		touch.panelRoot.findViewById(R.id.top).performLongClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After the long press on the top bar starts editing, position 0 with a null label finds
		// the first shown blank tile; its type is the slot index used in the keys "2_" + slot and
		// "main_panel_2_" + slot.
		View blank = AppSteps.panelTile(touch.panelRoot, 0, null);
		final int slot = ((com.calbevex.easytouch.pink.bean.QuickAction) blank.getTag()).type;
		AppSteps.tap(blank, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_contacts).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		final Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ContactPickerDialog);
		final ListView sections = (ListView) picker.findViewById(R.id.lv_all_contacts);
		// The section keys are sorted before they are compared, so the map's own order does not
		// matter; "*" sorts before the letters and 王小明 falls under W.
		assertTrue(await(() -> sections.getAdapter() != null));
		// starred first, then one section a letter, Chinese names under their pinyin's
		assertEquals("[*, A, C, W]", ((ContactPickerDialog) picker).sectionMap.keySet().stream().sorted()
				.collect(java.util.stream.Collectors.toList()).toString());

		((EditText) picker.findViewById(R.id.ed_all_contacts_search_words)).setText("wxm");
		// Typing "wxm", the initials of the name's pinyin, must leave exactly one result.
		final ListView results = (ListView) picker.findViewById(R.id.lv_all_contacts_search_result);
		assertTrue("the pinyin initials find him", await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
		// The click goes to the result row's own view, which carries the row's handler.
		results.getAdapter().getView(0, null, results).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(picker.isShowing());
		assertTrue(RootActionController.loadContactPanelItemByKey("2_" + slot).startsWith(wang + "_etcontact_王小明"));
		assertEquals(200, PreferenceHelper.getInt("main_panel_2_" + slot, 0));
		// Putting the contact in a slot also stores his channels, which may happen off the main
		// thread, hence the poll.
		assertTrue(await(() -> !new ContactAppKeyDao(app()).queryByContactId(wang, true).isEmpty()));
	}
}
