/*
 * Shows a full-screen, alphabetically sectioned list of the phone's contacts with a search box,
 * and reacts when the user picks an entry. A background thread loads the contacts and starred
 * contacts, groups them by first letter, and then posts message -1 to the main-thread
 * messageHandler, which installs the section adapter and side index. Each text edit posts the
 * query to a private HandlerThread. That thread matches names directly or by pinyin and returns at
 * most 30 hits as message 2001, or message 2002 when the query is empty. Picking a result,
 * cancelling or pressing back sends broadcasts to EasyTouchService and dismisses the dialog.
 * onStart and onStop hide and re-show the floating button, and onStop quits the search thread,
 * which onStart recreates.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.ContactSearchAdapter;
import com.calbevex.easytouch.pink.adapter.ContactSectionAdapter;
import com.calbevex.easytouch.pink.assistive.ContactsHelper;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.ui.FullShowListView;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.ui.SideCharIndex;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.PinyinConverter;
import com.calbevex.easytouch.pink.util.TextConverter;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.calbevex.simpletools.common.log.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactPickerDialog extends HomeKeyDialog implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private final int initialValue = -1;
    private EditText searchInput;
    private ListView contactsList;
    ContactSectionAdapter contactsAdapter;
    private ScrollView searchResultScroll;
    private FullShowListView searchResultList;
    private LinearLayout appListLayout;
    private RelativeLayout notFoundLayout;
    private ImageView clearSearchIcon;
    private ContactSearchAdapter searchAdapter;
    private RelativeLayout loadProgressLayout;
    private SideCharIndex sideIndex;
    private String panelName;
    private Button cancelButton;
    /**
     * Selects the pref key and the rating-prompt key used in messageHandler; the shown code uses
     * the values 0, 1 and 2.
     */
    private int panelType = 1;
    private QuickAction panelConfig;

    private ArrayList<ContactInfo> starredList;

    /**
     * Maps a section title to the contacts filed under it. It is filled on the loader thread and
     * read by the adapter only after message -1 arrives.
     */
    public HashMap<String, ArrayList<ContactInfo>> sectionMap = new HashMap<String, ArrayList<ContactInfo>>();
    /**
     * Fixed display order of sections: "*" holds starred contacts, "#" holds names whose first
     * letter is not A to Z, and then come A to Z. Indexes 0 and 1 are written directly by the
     * loader.
     */
    private String[] sectionLetters = {
            "*",
            "#",
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z"
    };
    /**
     * Parallel to sectionLetters; entry i becomes true once a contact lands in section i, and only
     * those letters survive into sectionTitles.
     */
    private boolean[] sectionUsed = new boolean[sectionLetters.length];
    /**
     * Holds all letters during grouping so they can be looked up, then is rebuilt to hold only the
     * used letters in sectionLetters order.
     */
    private ArrayList<String> sectionTitles = new ArrayList<String>();

    private Handler searchHandler;
    private HandlerThread searchThread;

    /**
     * Replaced wholesale by the loader thread. Searches that run before that happens walk this
     * empty initial list, so they report no matches.
     */
    ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
    private Context context;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the dialog. All view changes arrive here through the message codes handled in the
     * switch below.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Contacts finished loading. The progress panel goes away, and the adapter
                // receives this handler so that its rows can post messages back here.
                case -1:
                    loadProgressLayout.setVisibility(View.GONE);
                    contactsAdapter = new ContactSectionAdapter(sectionMap, sectionTitles,
                            context, panelName, messageHandler);
                    Handler touchHandler = messageHandler;
                    if (touchHandler != null) {
                        contactsAdapter.touchHandler = touchHandler;
                    }
                    contactsList.setAdapter(contactsAdapter);
                    // Replaces the idle-refresh scroll listener installed in onCreate, so from now
                    // on scrolling only updates the side index range.
                    contactsList.setOnScrollListener(ContactPickerDialog.this);
                    if (sectionTitles != null) {
                        sideIndex.setupWithList(contactsList, sectionTitles);
                    }
                    break;
                // Search results from the search thread: a non-empty list shows the result
                // scroller and hides both the full list and the not-found panel, while an empty
                // list shows only the not-found panel.
                case 2001:
                    @SuppressWarnings("unchecked")
                    ArrayList<ContactInfo> mList = (ArrayList<ContactInfo>) msg.obj;
                    if(mList != null && mList.size()>0) {
                        searchResultScroll.setVisibility(View.VISIBLE);
                        searchResultList.setVisibility(View.VISIBLE);
                        searchAdapter = new ContactSearchAdapter(context, mList, panelName, messageHandler);
                        searchResultList.setAdapter(searchAdapter);
                    /*
                     * 隐藏程序列表(显示search结果)
                     */
                        appListLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.GONE);
                    } else {
                        notFoundLayout.setVisibility(View.VISIBLE);
                        searchResultList.setVisibility(View.GONE);
                        searchResultScroll.setVisibility(View.GONE);
                        appListLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2002:
                    showAllContacts();
                    break;
                // Entry picked. It stores 200 as the config position both in memory and in the
                // pref "main_panel_<panelType>_<type>", for example "main_panel_1_5" when
                // panelType is 1 and type is 5. Then it broadcasts an icon change, reopens the
                // custom panel and closes the dialog. The clicked row is not consulted.
                case 1014: //选择
                    panelConfig.position = 200;
                    PreferenceHelper.putInt("main_panel_" + panelType + "_" + panelConfig.type, 200);
                    Intent intent1 = new Intent();
                    intent1.setAction(EasyTouchService.ACTION_SETTING_ICON_CHANGE);
                    context.sendBroadcast(intent1);
                    Intent n2Intent1 = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
                    n2Intent1.putExtra("panel_id", R.id.lay_main_custom);
                    context.sendBroadcast(n2Intent1);
                    dismiss();
                    break;
                case 1002:
                    Intent intent = new Intent("com.calbevex.easytouch.action.finish");
                    context.sendBroadcast(intent);
                    dismiss();
                    break;
                // Rating prompt: FiveStarLogic is created on first use, and the prompt key follows
                // panelType (0 gives "main_panel_1", 1 gives "main_panel_2", 2 gives
                // "main_panel_contact"). An analytics event is logged only when triggerPrompt
                // reports that the prompt was shown, and any other panelType does nothing.
                case 10000:
                    if (panelTipStore == null) {
                        panelTipStore = new FiveStarLogic(context);
                    }
                    if (panelType == 0) {
                        boolean needShow = panelTipStore.triggerPrompt("main_panel_1");
                        if (needShow) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("type", "mainpanel1");
                            MobclickAgent.onEvent(context, "pop_praisebox", params);
                        }
                    } else if (panelType == 1) {
                        boolean needShow = panelTipStore.triggerPrompt("main_panel_2");
                        if (needShow) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("type", "mainpanel2");
                            MobclickAgent.onEvent(context, "pop_praisebox", params);
                        }
                    } else if (panelType == 2) {
                        boolean needShow = panelTipStore.triggerPrompt("main_panel_contact");
                        if (needShow) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("type", "mainpanel_contact");
                            MobclickAgent.onEvent(context, "pop_praisebox", params);
                        }
                    }
                    break;

            }
        }

    };

    private FiveStarLogic panelTipStore;

    private ContactPickerDialog(Context context) {
        super(context, R.style.AppListDialog);
        this.context = context;
    }

    /**
     * The only public way in; panelName is passed on to both adapters, and panelConfig must be
     * non-null before message 1014 arrives.
     */
    public ContactPickerDialog(Context context, String panelName, QuickAction panelConfig, int panelType) {
        this(context);
        this.panelName = panelName;
        this.panelConfig = panelConfig;
        this.panelType = panelType;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.maindialogWindowAnim);
        // A system-alert window type lets the dialog appear over other apps without an owning
        // activity.
        getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.all_contacts_view);
        AnalyticsTracker.trackScreenView("contactslist");
        contactsList = (ListView) findViewById(R.id.lv_all_contacts);
        // Temporary listener that refreshes the adapter when scrolling goes idle (state 0).
        // Message -1 replaces it.
        contactsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0) {
                    scrollFlag = true;
                    if (contactsAdapter != null) {
                        contactsAdapter.notifyDataSetChanged();
                    }
                } else {
                    scrollFlag = true;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        sideIndex = (SideCharIndex) findViewById(R.id.all_contacts_sidebar);
        searchResultList = (FullShowListView) findViewById(R.id.lv_all_contacts_search_result);
        searchResultScroll = (ScrollView) findViewById(R.id.ll_all_contacts_search_result);
        appListLayout = (LinearLayout) findViewById(R.id.ll_app_list);
        searchInput = (EditText) findViewById(R.id.ed_all_contacts_search_words);
        clearSearchIcon = (ImageView) findViewById(R.id.iv_all_contacts_search_del_icon);
        notFoundLayout = (RelativeLayout) findViewById(R.id.ll_app_not_found);
        cancelButton = (Button) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.choose_app_title).setVisibility(View.VISIBLE);
        // Search work runs on its own looper, so that pinyin conversion over every contact stays
        // off the UI thread. onStop quits this thread, and onStart rebuilds it.
        searchThread = new HandlerThread("EasyTouch");
        searchThread.start();
        Looper threadLoop = searchThread.getLooper();
        searchHandler = new Handler(threadLoop) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 3001 carries the raw search text. The text is stripped of punctuation,
                    // trimmed and lowercased before matching, and a query that is blank after this
                    // yields an empty result list and so the not-found panel.
                    case 3001:
                        String searchWords = (String) msg.obj;
                        //检索联系人
                        if (searchWords.length() > 0) {
                            String syTpara = PinyinConverter.removePunctuation(searchWords.toString()).trim().toLowerCase();
                            //结果列表
                            ArrayList<ContactInfo> searchList = new ArrayList<ContactInfo>();
                            searchList.clear();
                            if (!StringUtils.isBlank(syTpara)) {
                                //判断搜索词是否是中文汉字（且仅有中文）
                                boolean isCharacter = String.valueOf(searchWords).matches("[\\u4E00-\\u9FA5]+");
                                int count = 0;
                                for (ContactInfo contact : contactList) {
                                    // Matching stops after 30 hits, which limits the size of the
                                    // result adapter.
                                    if (count < 30) {
                                        String tempName = contact.name;
                                        if (isCharacter) { //如果搜索词是中文汉字
                                            if (tempName.contains(syTpara)) { //联系人名称是否包含搜索词
                                                count++;
                                                searchList.add(contact);
                                            }
                                        } else {
                                            /**
                                             * 搜索词不是纯中文汉字：比较全拼和首字母
                                             */
                                            syTpara = PinyinConverter.toInitials(TextConverter.toSimplified(syTpara)).toLowerCase();
                                            // For a non-Chinese query, the initials of the query
                                            // are compared against both the full pinyin and the
                                            // initials of the name. For example, the query "zs"
                                            // matches a name whose initials are "zs".
                                            String fullName = PinyinConverter.toPinyin(TextConverter.toSimplified(contact.name)).toLowerCase();//全拼
                                            String initialName = PinyinConverter.toInitials(TextConverter.toSimplified(contact.name)).toLowerCase();//姓名首字母
                                            //全拼或首字母中是否有检索词
                                            if (fullName.contains(syTpara) || initialName.contains(syTpara)) {
                                                searchList.add(contact);
                                                count++;
                                            }
                                        }
                                    } else { //查询条目达到30条就结束查询
                                        break;
                                    }
                                }
                            } else {
                                searchList.clear();
                            }
                            Message objMsg = new Message();
                            objMsg.what = 2001;
                            objMsg.obj = searchList;
                            messageHandler.sendMessage(objMsg);
                        } else { //搜索框没有内容
                            // An empty query restores the full list through message 2002 on the
                            // main thread.
                            messageHandler.sendEmptyMessage(2002);
                        }
                        break;
                }
            }

        };
        loadProgressLayout = (RelativeLayout) findViewById(R.id.ll_app_load_progress);

        searchInput.addTextChangedListener(this);
        searchResultList.setOnItemClickListener(this);
        clearSearchIcon.setOnClickListener(this);
        // The selection action-mode callback applies from API 16 onward. Returning false from
        // onCreateActionMode stops the copy/paste bar from opening in the search box.
        if (Build.VERSION.SDK_INT > 15) {
            searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        }

        // Loads and groups the contacts off the main thread. It touches no views and ends by
        // posting message -1.
        new Thread(new Runnable() {

            @Override
            public void run() {
                contactList = ContactsHelper.getContacts(getContext(), true);
                starredList = ContactsHelper.getStarredContacts(getContext(), true);
                for (String letter : sectionLetters) {
                    sectionTitles.add(letter);
                }
                for (ContactInfo contact : contactList) { //联系人循环
                    // The section comes from the first non-blank character of the simplified name.
                    // A Chinese character is first turned into its pinyin initial, so a name
                    // starting with a character read "zhang" files under "Z".
                    String fullPinyin = PinyinConverter.getFirstNonBlankChar(context, TextConverter.toSimplified(contact.name));
                    if (PinyinConverter.isChineseChar(fullPinyin)) {
                        fullPinyin = PinyinConverter.getFirstNonBlankChar(context, PinyinConverter.toInitials(fullPinyin));
                    }
                    String section = fullPinyin.toUpperCase();
                    // "*" is excluded so that only starred contacts can fill that section.
                    // Anything not in A to Z, such as a name starting with "3", is filed under
                    // "#".
                    if (!"*".equals(section) && sectionTitles.contains(section)) {
                        final int index = sectionTitles.indexOf(section);
                        sectionUsed[index] = true;
                    } else {
                        sectionUsed[1] = true;
                        section = "#";
                    }

                    ArrayList<ContactInfo> firstCharList = sectionMap.get(section);
                    if (firstCharList == null) {
                        firstCharList = new ArrayList<ContactInfo>();
                        firstCharList.add(contact);
                        sectionMap.put(section, firstCharList);
                        continue;
                    }

                    firstCharList.add(contact);
                }
                // Starred contacts form the "*" section as a separate list, so a contact can
                // appear both there and under its letter.
                if (starredList != null && starredList.size() > 0) {
                    sectionMap.put("*", starredList);
                    sectionUsed[0] = true;
                }
                // Rebuilds the titles in fixed order from the used flags; for example, starred
                // contacts plus names under B and Z give "*", "B", "Z".
                sectionTitles.clear();
                for (int i = 0; i < sectionUsed.length; i++) {
                    if (sectionUsed[i]) sectionTitles.add(sectionLetters[i]);
                }
                messageHandler.sendEmptyMessage(-1);
            }

        }){

        }.start();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // onStop quits the thread, so after a restart a new thread is started. The new handler
        // forwards every message to the previous handler's dispatchMessage, which runs the same
        // search code on the new thread.
        if (searchThread != null && !searchThread.isAlive()) {
            final Handler searchLogic = searchHandler;
            searchThread = new HandlerThread("EasyTouch");
            searchThread.start();
            searchHandler = new Handler(searchThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    searchLogic.dispatchMessage(msg);
                    return true;
                }
            });
        }
        // The floating button is hidden while the dialog is visible; onStop sends the matching
        // show broadcast.
        Intent intent = new Intent();
        intent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
        intent.putExtra("quickhide", true);
        context.sendBroadcast(intent);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (searchThread != null) {
            searchThread.quit();
        }
        Intent intent = new Intent();
        intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
        intent.putExtra("force_show", 2);
        context.sendBroadcast(intent);
    }

    /**
     * Returns to the full contact list: both search views and the not-found panel are hidden, and
     * the list container is shown.
     */
    private void showAllContacts() {
                    /*
                     * 隐藏搜索结果列表（显示app列表）
                     */
        searchResultList.setVisibility(View.GONE);
        searchResultScroll.setVisibility(View.GONE);
        appListLayout.setVisibility(View.VISIBLE);
        notFoundLayout.setVisibility(View.GONE);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Dropping any queued search first means only the latest text is searched when the user
        // types faster than the matching runs.
        searchHandler.removeMessages(3001);
        Message msg = new Message();
        msg.what = 3001;
        msg.obj = s.toString();
        searchHandler.sendMessage(msg);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the box shows the full list at once, without waiting for the search thread.
        // afterTextChanged still posts the empty text, which comes back as message 2002 and shows
        // the same views.
        if (s.toString().length() == 0) {
                        /*
                         * 移除未执行的检索消息，显示程序列表
                         */
            searchHandler.removeMessages(3001);
            showAllContacts();
        }
    }

    @Override
    public final void onBackPressed() {
        // While search results or the not-found panel are showing, back clears the search instead
        // of closing the dialog.
        if (searchResultList.isShown() || notFoundLayout.isShown()) {
            searchInput.setText("");
            showAllContacts();
        } else {
            Intent n2Intent1 = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
            n2Intent1.putExtra("panel_id", R.id.lay_main_custom);
            context.sendBroadcast(n2Intent1);
            super.onBackPressed();
        }
    }

    /**
     * Static, so it is shared by every instance; the shown code only ever sets it to true.
     */
    public static boolean scrollFlag = true;

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the side index in step with the rows currently on screen.
        sideIndex.setVisibleRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(1014);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                // With the full list visible, cancel reopens the custom panel and then falls
                // through to dismiss. Otherwise it only clears the search and returns, leaving the
                // dialog open.
                if (contactsList.isShown()) {
                    Intent intent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
                    intent.putExtra("panel_id", R.id.lay_main_custom);
                    context.sendBroadcast(intent);
                } else {
                    showAllContacts();
                    searchInput.setText("");
                    return;
                }
            case R.id.bottom_bar:
            case R.id.BTN_bottom_back:
                dismiss();
                break;
        }
    }
}
