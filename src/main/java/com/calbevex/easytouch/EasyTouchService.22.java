package com.calbevex.easytouch;
import android.app.Service;
import android.content.Intent;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.FloatButtonPosition;
import com.calbevex.easytouch.pink.util.StorageUtils;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import java.io.FileInputStream;
import java.util.ArrayList;

public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {

	static final String logTag;
    public static final String ACTION_FOREGROUND_NOTIFICATION;

    public static final String serviceAction;
    public static final String ACTION_EXIT_APP;
    public static final String ACTION_SETTING_ALPHA_CHANGED;
    public static final String ACTION_PANEL_INIT_FINISHED;
    public static final String ACTION_BROADCAST;

   

    public static int selectedIndex;

   
    
	// ====================== Main view ==============================//
	/**
	 * The floating button.
	 */
    public FloatImageButton floatButton;

    public View panelView;
    public View panelView2;
    public ViewPager panelPager;
    public MainPanelAdapter panelAdapter;
    /**
	 * The main panel table
	 */
	ViewGroup panelRoot;

	//========================SearchBar========================//
	RelativeLayout searchBgLayout;
	/**
	 * The main search layout
	 */
	RelativeLayout searchPanelLayout;
	private ImageView searchIcon; 
	private ImageView micButton;
	private ImageView arrowIcon;
	private TextView searchHintView;
	private ImageView closeButton;
	private RelativeLayout favorBackLayout;
	
	
	//====================GIF View======================//
	private GifMovieView gifView;
	/**
	 * The gif layout constrain the width and position
	 */
	private RelativeLayout contentLayout;
	
	// ====================== Pages indicator ==============================//
	public LinearLayout dotsLayout;
	private ImageView[] pageDots;

	// ====================== Others ==============================//
	AppConfig communicationPanel;
	/**
	 * The current panel id
	 */
	int currentPanelId;
	public AssistiveTouchLogic settings;
	ThemeManager resourceLoader;

	public int displayFlag;

	boolean screenshotPending = false;

	public Handler handler;

	private int gifDelay;

	private LocationLogic callHelper;

	LongPressPanelDialog dialog;
	

	public static long startTime;

	public final void updateItems(ArrayList<PanelItem> panelItemList, boolean isEditing) {
		boolean skinFlag, logicFlag;
		// Here the "searchHaveShown" default is false, while updateSearchBar defaults the same key
		// to true, so an unset preference shows the search bar differently in each.
		final boolean searchHaveShowFlag=PreferenceHelper.getBoolean("searchHaveShown", false);
		if (isEditing) {
			if (updateSearchPosition()) {
				String currentSkin = ThemeManager.getCurrentSkin(getApplicationContext());
				skinFlag = ThemeManager.getSkinVersion(currentSkin) > 12;
				ThemeManager.getInstance();
				logicFlag = ThemeManager.hasRelatoin(currentSkin);
				// && binds tighter than ||, so the skinned search background is used when the skin
				// version is above 12 and has no relation, or when the current skin is this app's
				// own package.
				if (skinFlag && !logicFlag || getPackageName().equals(ThemeManager.getCurrentSkin(getApplicationContext()))) {
					resourceLoader.setSkinBackground(searchBgLayout,getApplicationContext(), "drawable-hdpi", "search_bg");
					// The alpha is applied 10 ms later on the handler, so it acts on whatever
					// background the view holds by then; the null check covers the view being
					// cleared in the meantime.
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	if(searchBgLayout!=null){ 
				           		Drawable drawBg=searchBgLayout.getBackground();
				           		drawBg.setAlpha(settings.getSecondaryAlpha());
				           		searchBgLayout.invalidate();
				           	}
				        }
				    }, 10);
				} else {
					searchBgLayout.setBackgroundResource(R.color.transparent);
				}
				
				if(searchHaveShowFlag){
					resourceLoader.setSkinBackground(searchPanelLayout, getApplicationContext(),"drawable-hdpi","search_panel");
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				           	Drawable drawBg=searchPanelLayout.getBackground();
				           	drawBg.setAlpha(settings.getSecondaryAlpha());
				           	searchPanelLayout.invalidate();
				        }
				    }, 10);
					searchIcon.setVisibility(View.GONE);
					micButton.setVisibility(View.VISIBLE);
					arrowIcon.setVisibility(View.VISIBLE);
					searchHintView.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.VISIBLE);
					if (skinFlag && !logicFlag || getPackageName().equals(ThemeManager.getCurrentSkin(getApplicationContext()))) {
						resourceLoader.setSkinBackground(searchBgLayout,getApplicationContext(), "drawable-hdpi", "search_bg");
						handler.postDelayed(new Runnable() {
					        @Override
					        public void run() {
					           	if(searchBgLayout!=null){ 
					           		Drawable drawBg=searchBgLayout.getBackground();
					           		drawBg.setAlpha(settings.getSecondaryAlpha());
					           		searchBgLayout.invalidate();
					           	}
					        }
					    }, 10);
					} else {
						searchBgLayout.setBackgroundResource(R.color.transparent);
					}
				}else{
					searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
					searchIcon.setVisibility(View.VISIBLE);
					micButton.setVisibility(View.GONE);
					arrowIcon.setVisibility(View.GONE);
					searchHintView.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
					searchBgLayout.setBackgroundResource(R.color.transparent);
				}
				favorBackLayout.setBackgroundDrawable(null);
			}
		} else {
			favorBackLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
			// Outside edit mode the search background is hidden unless the search bar has been
			// shown, and the gif is placed below where the search bar would be.
			if(!searchHaveShowFlag){
				searchBgLayout.setVisibility(View.GONE);
			}
			closeButton.setVisibility(View.GONE);
			placeGifView(true, searchHaveShowFlag);
		}
		
		// Every item view's tag must be a QuickAction, or the cast throws.
		for (PanelItem panelItem : panelItemList) {
			QuickAction info = (QuickAction) panelItem.itemView.getTag();
			final int action = info.type;
			int location=info.position;
			panelItem.itemView.findViewById(R.id.label);
			final ImageView icon = (ImageView) panelItem.itemView.findViewById(R.id.icon);
			final ImageView deleteBtn = (ImageView) panelItem.itemView.findViewById(R.id.btn_delete);
			// Items at position 0 show the placeholder favorite icon and ripple only while
			// editing, and never show a delete button.
			if(location == 0){
				if (isEditing) {
					panelItem.itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
				}else{
					panelItem.itemView.setBackgroundDrawable(null);
				}
				if (isEditing) {
					resourceLoader.setSkinImage(icon, this, "drawable", "selector_ic_favor_null", 1);
				}else{
					icon.setImageDrawable(null);
				}
				deleteBtn.setVisibility(View.GONE);
			}else{
				// Other items keep the ripple only outside edit mode; their delete button shows
				// and is listened to only while editing.
				if (!isEditing) {
					panelItem.itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
				}else{
					panelItem.itemView.setBackgroundDrawable(null);
				}
				if (isEditing) {
					deleteBtn.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View view) {
			    			try {
			        			// The delete button's grandparent is expected to be the item's
			        			// LinearLayout; a failed cast is caught and logged.
			        			LinearLayout layout = (LinearLayout) view.getParent().getParent();
			        			if (layout != null) {
			        				resetPanelItem(layout);
			        			}
			    			} catch (Exception e) {
			    				Logger.error(logTag,e);
			    				e.printStackTrace();
			    			}
			            }
			        });	
				}else{
					deleteBtn.setOnClickListener(null);
				}
				deleteBtn.setVisibility(isEditing ? View.VISIBLE : View.GONE);
			}
		}
		int currentPosition = panelPager.getCurrentItem();
		// Remainders of the pager position, e.g. position 7 gives 7 % 2 = 1 here and 7 % 3 = 1
		// below.
		int firstPageItemCount = currentPosition % 2;
		int normalPageItemCount = currentPosition % 3;
		panelAdapter.refreshPanelFlags();
		int visiblePanelCount = panelAdapter.countVisiblePanels();
		if (isEditing) {
			if (visiblePanelCount == 0) {
				panelAdapter.notifyDataSetChanged();
				// With no visible panels in edit mode the pager still jumps to pageCount + 2, e.g.
				// 300 + 2 = 302, and dot 302 % 3 = 2.
				panelPager.a(MainPanelAdapter.pageCount + 2, false);
				updatePageIndicator((MainPanelAdapter.pageCount + 2) % 3);
			} else if (visiblePanelCount == 1){
				panelAdapter.notifyDataSetChanged();
				int panelType = panelAdapter.isPanelListEmpty(null);
				if (panelType == 2) {
					// The page offset is 30 plus the panel type (30, 31, 32) and the indicator
					// gets the same index modulo 3, e.g. pageCount 300 with type 2 gives page 332
					// and dot 332 % 3 = 2.
					panelPager.a(MainPanelAdapter.pageCount + 32, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 32) % 3);
				} else if (panelType == 0) {
					panelPager.a(MainPanelAdapter.pageCount + 30, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 30) % 3);
				} else {
					panelPager.a(MainPanelAdapter.pageCount + 31, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 31) % 3);
				}
			} else if (visiblePanelCount == 2){
				int panelType = panelAdapter.inflatePanelAt(null, firstPageItemCount);
				if (panelType == 2) {
					panelPager.a(MainPanelAdapter.pageCount + 32, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 32) % 3);
				} else if (panelType == 0) {
					panelPager.a(MainPanelAdapter.pageCount + 30, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 30) % 3);
				} else {
					panelPager.a(MainPanelAdapter.pageCount + 31, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 31) % 3);
				}
			}
		} else {
			if (visiblePanelCount == 0) {
				panelAdapter.notifyDataSetChanged();
			} else if (visiblePanelCount == 1){
				panelAdapter.notifyDataSetChanged();
				int panelType = panelAdapter.isPanelListEmpty(null);
				if (panelType == 2) {
					panelPager.a(MainPanelAdapter.pageCount + 32, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 32) % 3);
				} else if (panelType == 0) {
					panelPager.a(MainPanelAdapter.pageCount + 30, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 30) % 3);
				} else {
					panelPager.a(MainPanelAdapter.pageCount + 31, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 31) % 3);
				}
			} else if (visiblePanelCount == 2){
				int panelType = panelAdapter.inflatePanelForIndex(null, normalPageItemCount);
				if (panelType == 2) {
					if(panelAdapter.panel2Empty == true){
						// Outside edit mode with two visible panels, pages count back from
						// pageCount - 20 and the indicator uses modulo 2, e.g. 300 - 20 = 280
						// gives dot 0 and 281 gives dot 1.
						panelPager.a(MainPanelAdapter.pageCount - 20, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20) % 2);
					}else{
						panelPager.a(MainPanelAdapter.pageCount - 20, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20) % 2);
					}
				} else if (panelType == 0) {
					if(panelAdapter.panel0Empty != true && panelAdapter.panel1Empty != true){
						panelPager.a(MainPanelAdapter.pageCount - 20, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20) % 2);
					}else{
						panelPager.a(MainPanelAdapter.pageCount - 20 + 1, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20 + 1) % 2);
					}
				} else {
					if(panelAdapter.panel1Empty == true){
						panelPager.a(MainPanelAdapter.pageCount - 20, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20) % 2);
					}else{
						panelPager.a(MainPanelAdapter.pageCount - 20 + 1, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20 + 1) % 2);
					}
				}
			}
		}
	}


    /**
     * Returns true only when the gif layout, panel root and panel view exist and the panel has
     * layout params.
     */
    private boolean positionGifView(int layoutY) {
		boolean effect = false;
		if (contentLayout != null && panelRoot != null && panelView != null) {
			AbsoluteLayout.LayoutParams contentParam = (AbsoluteLayout.LayoutParams) contentLayout.getLayoutParams();
			// Without layout params the gif layout gets a default size_dialog by size_search box
			// at 0,0 before being positioned.
			if (contentParam == null)
				contentParam = new AbsoluteLayout.LayoutParams((int) getResources().getDimension(R.dimen.size_dialog), (int) getResources().getDimension(R.dimen.size_search), 0, 0);
			AbsoluteLayout.LayoutParams panelParam = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
			if (panelParam == null)
				return false;
			contentParam.y = layoutY;
			
			int padding = getResources().getDimensionPixelSize(R.dimen.size_project_padding_side);
			// Right-aligns the gif layout with the panel's right edge less the side padding, e.g.
			// panel x 40 and width 600, content width 500, padding 10 gives x = 130.
			contentParam.x = panelParam.width - contentParam.width + panelParam.x - padding;
			
			contentLayout.setLayoutParams(contentParam);
			effect = true;
		}
		
		return effect;
	}

	/**
	 * Shows the gif layout above the panel when there is room for it, otherwise hides it.
	 */
	private boolean placeGifView(boolean reCreate, boolean searchShowFlag) {
		// reCreate false only hides the gif layout and reports no placement.
		if (!reCreate) {
			contentLayout.setVisibility(View.GONE);
			return false;
		}
		// The gif is shown only while the stored "PlayGifTime" is above 0; with the default of 0
		// it is hidden.
		if (PreferenceHelper.getInt("PlayGifTime",0) > 0) {
			boolean effect = false;
			int heightGif = getResources().getDimensionPixelSize(R.dimen.size_playgif_height);
			//获取屏幕信息
			int[] padding = DisplayUtils.getScreenSize(getApplicationContext());
			int windowHeight = padding[1];
			
			int dialogWidth = getResources().getDimensionPixelSize(R.dimen.size_dialog);
			int dialogHeight = getResources().getDimensionPixelSize(R.dimen.size_search_height);
			int margin = getResources().getDimensionPixelSize(R.dimen.size_search_interval);
			int showSearch = dialogHeight - getResources().getDimensionPixelSize(R.dimen.size_search_padding_top_side) - margin;
			int justTabs = -getResources().getDimensionPixelSize(R.dimen.size_project_padding_top);
			int layoutY = -1;
			int panelX = 0;
			int panelY = 0;
			int offset;
			
			AbsoluteLayout.LayoutParams contentParam = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
			if (contentParam == null)
				return false;
			panelX = contentParam.x;
			panelY = contentParam.y;
			
			//在搜索栏的下方
			if (searchBgLayout != null && searchShowFlag)
				//showSearch是上边距离
				offset = showSearch;
			else
				offset = justTabs;
			// The gif sits above the panel: panel y minus the offset minus the gif height, e.g.
			// 400 - 50 - 200 = 150. justTabs is negative, so without the search bar the gif moves
			// down, e.g. 400 + 20 - 200 = 220.
			layoutY = panelY - offset - heightGif;
			if (layoutY >= 0) {
				contentParam.y = panelY;
				effect = positionGifView(layoutY);
				contentLayout.setVisibility(View.VISIBLE);
				return effect;
			} else {
				// When there is no room above, the panel's y in its layout params becomes offset +
				// gif height and the gif is put at 0, but only if the window height minus the
				// dialog width exceeds that sum.
				if ((windowHeight - dialogWidth) > (offset + heightGif)) {
					contentParam.y = offset + heightGif;
					effect = positionGifView(0);
					contentLayout.setVisibility(View.VISIBLE);
					return effect;
				}
			}
			contentLayout.setVisibility(View.GONE);
		} else 
			contentLayout.setVisibility(View.GONE);
		
		return false;
	}


    /**
	 * Decodes the gif file at the given path and starts playing it.
	 */
	public final synchronized void setGifSource(String bestSdCardPath,int totalTime) {
		if(bestSdCardPath != null){
			try {
				byte[] dataStream = AssistiveTouchLogic.readStreamBytes(new FileInputStream(bestSdCardPath));
				Movie movie = Movie.decodeByteArray(dataStream, 0, dataStream.length);
				new StringBuilder("setPlayGifSource movie=").append(movie);
				
				gifView.setMovie(movie);
				gifView.setMovieTime(0);
				gifView.getMovie().setTime(0);
				gifView.setPaused(false);
				// Set last, so any exception while reading or decoding leaves the previous delay
				// unchanged; the exception is only logged.
				gifDelay = totalTime;
			} catch (Exception e) {
				Logger.error(logTag,e);
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Refreshes the search bar backgrounds and visibility for the given mode.
	 */
	public final void updateSearchBar(boolean collectionFlag) {
		boolean skinFlag, logicFlag;
		// Same search bar refresh as in updateItems, without touching the panel items or the
		// pager.
		final boolean searchHaveShowFlag=PreferenceHelper.getBoolean("searchHaveShown", true);
		
		if (collectionFlag) {
			if (updateSearchPosition()) {
				String currentSkin = ThemeManager.getCurrentSkin(getApplicationContext());
				skinFlag = ThemeManager.getSkinVersion(currentSkin) > 12;
				ThemeManager.getInstance();
				logicFlag = ThemeManager.hasRelatoin(currentSkin);
				
				if (skinFlag && !logicFlag || getPackageName().equals(ThemeManager.getCurrentSkin(getApplicationContext()))) {
					resourceLoader.setSkinBackground(searchBgLayout,getApplicationContext(), "drawable-hdpi", "search_bg");
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	if(searchBgLayout!=null){ 
				           		Drawable drawBg=searchBgLayout.getBackground();
				           		drawBg.setAlpha(settings.getSecondaryAlpha());
				           		searchBgLayout.invalidate();
				           	}
				        }
				    }, 10);
				} else {
					searchBgLayout.setBackgroundResource(R.color.transparent);
				}
				
				if(searchHaveShowFlag){
					resourceLoader.setSkinBackground(searchPanelLayout, getApplicationContext(),"drawable-hdpi","search_panel");
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				           	Drawable drawBg=searchPanelLayout.getBackground();
				           	drawBg.setAlpha(settings.getSecondaryAlpha());
				           	searchPanelLayout.invalidate();
				        }
				    }, 10);
					searchIcon.setVisibility(View.GONE);
					micButton.setVisibility(View.VISIBLE);
					arrowIcon.setVisibility(View.VISIBLE);
					searchHintView.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.VISIBLE);
					if (skinFlag && !logicFlag || getPackageName().equals(ThemeManager.getCurrentSkin(getApplicationContext()))) {
						resourceLoader.setSkinBackground(searchBgLayout,getApplicationContext(), "drawable-hdpi", "search_bg");
						handler.postDelayed(new Runnable() {
					        @Override
					        public void run() {
					           	if(searchBgLayout!=null){ 
					           		Drawable drawBg=searchBgLayout.getBackground();
					           		drawBg.setAlpha(settings.getSecondaryAlpha());
					           		searchBgLayout.invalidate();
					           	}
					        }
					    }, 10);
					} else {
						searchBgLayout.setBackgroundResource(R.color.transparent);
					}
				}else{
					searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
					searchIcon.setVisibility(View.VISIBLE);
					micButton.setVisibility(View.GONE);
					arrowIcon.setVisibility(View.GONE);
					searchHintView.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
					searchBgLayout.setBackgroundResource(R.color.transparent);
				}
				favorBackLayout.setBackgroundDrawable(null);
			}
		} else {
			favorBackLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
			if(!searchHaveShowFlag){
				searchBgLayout.setVisibility(View.GONE);
			}
			closeButton.setVisibility(View.GONE);
			placeGifView(true, searchHaveShowFlag);
		}
	}


	public final void updatePageIndicator(int currentPanel) {
		panelAdapter.refreshPanelFlags();
		
		int mPageCount = panelAdapter.countVisiblePanels();
		// Edit mode, or any visible delete button, forces three dots whatever the visible panel
		// count.
		if (hasVisibleDeleteButton() || panelAdapter.editMode)
			mPageCount = 3;

		// One page or fewer hides the dots; otherwise every call removes and rebuilds all dot
		// views.
		if (mPageCount <= 1) {
			dotsLayout.setVisibility(View.GONE);
		} else {
			dotsLayout.setVisibility(View.VISIBLE);
			dotsLayout.removeAllViews();
			dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
			pageDots = new ImageView[mPageCount];
			for (int i = 0; i < mPageCount; i++) {
				ImageView mImageView = new ImageView(this);
				mImageView.setPadding(3, 0, 3, 0);
				pageDots[i] = mImageView;
				dotsLayout.addView(pageDots[i]);
			}
			String currentSkin=ThemeManager.getCurrentSkin(getApplicationContext());
			boolean skinFlag = ThemeManager.getSkinVersion(currentSkin) > 12;
			ThemeManager.getInstance();
			ThemeManager.hasRelatoin(currentSkin);
			for (int i = 0; i < mPageCount; i++) {
				String iconName;
				int iconDraw;
				// Only the dot at currentPanel % mPageCount is focused, e.g. 302 with 3 dots
				// focuses index 2; a negative currentPanel gives a negative remainder and no dot
				// matches.
				if (i == currentPanel % mPageCount) {
					iconName = "page_focused";
					iconDraw=R.drawable.page_focused;
				} else {
					iconName = "page_unfocused";
					iconDraw=R.drawable.page_unfocused;
				}
				// Skinned dot images are loaded only for skin versions above 12; older skins use
				// the built-in drawables.
				if (skinFlag) {
					resourceLoader.setSkinImage(pageDots[i], getApplicationContext(), "drawable-hdpi", iconName,1);
				} else {
					pageDots[i].setImageDrawable(getResources().getDrawable(iconDraw));
				}
			}
		}
	}
	
	
	/**
	 * Only the custom panel drives dot visibility here; on any other panel the dots are left as
	 * they are.
	 */
	public final void updateDotsVisibility() {
		if (currentPanelId == R.id.lay_main_custom) {
			panelAdapter.refreshPanelFlags();
			if (panelAdapter.countVisiblePanels() > 1) {
				dotsLayout.setVisibility(View.VISIBLE);
			} else {
				dotsLayout.setVisibility(View.GONE);
			}
		}
	}

	public final void finishPanelInit() {
		PanelInitBlankActivity.dismissProgress(getApplicationContext());
		// The finish broadcast is sent only while the stored second panel value is below 3,
		// including when it is unset.
		if (PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
			sendBroadcast(new Intent(ACTION_PANEL_INIT_FINISHED));
		}

		// Drops any pending message 15 from the handler queue.
		handler.removeMessages(15);
	}

	
	public final void updateFloatButtonLayout(WindowManager wm, WindowManager.LayoutParams wl) {
		wl.y = FloatButtonPosition.targetY;
		// The target y is saved before the layout is applied, so the stored position matches the
		// window even if the update throws.
		PreferenceHelper.putInt("float_button_y",wl.y);
		// Clears the adjusting flag before the window update.
		FloatButtonPosition.isAdjusting = false;
		floatButton.setLayoutParams(wl);
		floatButton.invalidate();
		wm.updateViewLayout(floatButton, wl);
	}
	
	public static boolean isWaitingSdCard() {
		long l = System.currentTimeMillis() - startTime;
		new StringBuilder("isWaitSDCardOk !SdCardUtils.isFirstSdMounted()=").append(!StorageUtils.isSdCardMounted());
		// True during the first 30 seconds after startTime, since 30 * SECOND_IN_MILLIS is 30000
		// ms.
		return l < 30 * DateUtils.SECOND_IN_MILLIS;
	}
	
	private void requestStoragePermission(PermissionCallback callback) {
		PermissionActivity.launch(this, 
				callback, 
				new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 
				R.drawable.per_storage, 
				R.string.dialog_info_screenshots, 
				R.string.screenshots_request_permission_tip);
	}
	
	/**
	 * The float button stays hidden while a screenshot is pending; the result tells whether it was
	 * made visible.
	 */
	private boolean showFloatButton() {
		boolean ret = false;
		if (!screenshotPending) {
			floatButton.setVisibility(View.VISIBLE);
			ret = true;
		}
		
		return ret;
	}

}
