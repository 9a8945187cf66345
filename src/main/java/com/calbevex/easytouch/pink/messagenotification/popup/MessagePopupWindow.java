/*
 * Shows one notification message as an overlay popup on the service's window manager, placed
 * beside a floating touch point. The constructor inflates a full-screen WindowView once, wires its
 * key and click listeners and adds it hidden. show fills the views from an EasyTouchMessage,
 * positions the inner dialog and makes the window visible, and dismiss hides it again. Dismissing
 * either only forgets the message or also removes the underlying notification and drops it from
 * EasyTouchService.messages, in both cases clearing this.message and
 * EasyTouchService.currentMessage together. removeWindow detaches the view, and nothing in this
 * class adds it back.
 */
package com.calbevex.easytouch.pink.messagenotification.popup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.ui.WindowView;
import com.calbevex.simpletools.common.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MessagePopupWindow
{
  private static final String TAG = "NotificationMessageWindow";
  private EasyTouchService service;
  private WindowView popupWindow;
  private View dialogLayout;
  private ImageView iconView;
  private TextView timeView;
  private TextView titleView;
  private TextView messageView;
  /**
   * Message currently on screen, or null after dismiss; the dialog click handler reads it to fire
   * its content intent, and dismiss uses it to find the notification to remove.
   */
  private EasyTouchMessage message;
  /**
   * Horizontal gap of 6dp between the anchor and the dialog; also subtracted twice, with offset,
   * from the dialog width.
   */
  private int margin;
  /**
   * 2dp kept between the flipped dialog and the anchor, and between the dialog and the bottom
   * limit.
   */
  private int smallMargin;
  /**
   * Read once from the platform dimen resource by name and subtracted from the usable height
   * unless the window spans the whole screen.
   */
  private int statusBarHeight;
  private int baseMargin;
  /**
   * Anchor y from the last show call; the layout listener clamps it to maxY before using it to
   * place a flipped dialog.
   */
  int yOffset;
  /**
   * Name of the dialog's background drawable, picked from the side (left or right) and from
   * whether the dialog opens downward or is flipped upward.
   */
  String popupPosition;
  
  /**
   * Builds the overlay once; the window fills the screen so taps outside the dialog reach the
   * window's own click listener.
   */
  public MessagePopupWindow(EasyTouchService service)
  {
    this.service = service;
    this.margin = DensityUtils.dip2px(this.service, 6.0F);
    this.smallMargin = DensityUtils.dip2px(this.service, 2.0F);
    this.baseMargin = this.smallMargin;
    this.statusBarHeight = Resources.getSystem().getDimensionPixelSize(
      Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    
    this.popupWindow = ((WindowView)View.inflate(this.service, R.layout.easytouch_message, null));
    WindowManager.LayoutParams popupWindowLayoutParams = new WindowManager.LayoutParams();
    AssistiveTouchLogic.getInstance();
    // The window type is chosen from the screen-off setting as read at construction, so a later
    // change of that setting does not affect this instance.
    if (AssistiveTouchLogic.isShowWhenScreenOff()) {
      popupWindowLayoutParams.type = 2010;
    } else {
      popupWindowLayoutParams.type = 2003;
    }
    popupWindowLayoutParams.width = -1;
    popupWindowLayoutParams.height = -1;
    popupWindowLayoutParams.windowAnimations = 0;
    popupWindowLayoutParams.dimAmount = 1.0F;
    popupWindowLayoutParams.format = -3;
    
    this.popupWindow.setLayoutParams(popupWindowLayoutParams);
    this.popupWindow.setOnWindowKeyListener(new View.OnKeyListener()
    {
      public final boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // Key code 4 dismisses with clearOnly true, leaving the notification in place; every other
        // key is reported as not consumed.
        boolean consumed = true;
        if (4 == keyCode) {
          MessagePopupWindow.this.dismiss(true);
        } else {
          consumed = false;
        }
        return consumed;
      }
    });
    this.dialogLayout = this.popupWindow.findViewById(R.id.lay_dialog_window);
    
    // Tapping the dialog fires the notification's content intent, then dismisses with clearOnly
    // false, which also removes the source notification.
    this.dialogLayout.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        if (MessagePopupWindow.this.message != null) {
          try
          {
            if (MessagePopupWindow.this.message.contentIntent != null) {
              MessagePopupWindow.this.message.contentIntent.send();
            }
          }
          catch (PendingIntent.CanceledException e)
          {
            Logger.error(MessagePopupWindow.TAG, e);
            e.printStackTrace();
          }
        }
        MessagePopupWindow.this.dismiss(false);
      }
    });
    // Taps outside the dialog dismiss while keeping the notification.
    this.popupWindow.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        MessagePopupWindow.this.dismiss(true);
      }
    });
    this.iconView = ((ImageView)this.popupWindow.findViewById(R.id.iv_icon));
    this.timeView = ((TextView)this.popupWindow.findViewById(R.id.tv_time));
    this.titleView = ((TextView)this.popupWindow.findViewById(R.id.tv_title));
    this.messageView = ((TextView)this.popupWindow.findViewById(R.id.tv_message));
    
    // The view is added a single time and kept hidden; show and dismiss only toggle its
    // visibility.
    this.service.windowManager.addView(this.popupWindow, popupWindowLayoutParams);
    this.popupWindow.setVisibility(View.GONE);
  }
  
  /**
   * Returns false when there is no view; otherwise relies on isShown, which needs the view and
   * every ancestor to be visible.
   */
  public final boolean isShowing()
  {
    return this.popupWindow == null ? false : this.popupWindow.isShown();
  }
  
  /**
   * clearOnly true forgets the message but leaves its notification and its entry in
   * EasyTouchService.messages; false also removes the notification and the list entry. Either way
   * the window is hidden first.
   */
  public final void dismiss(final boolean clearOnly)
  {
    if (this.popupWindow != null) {
      try
      {
        // Hiding is guarded so that an exception still lets the message state below be cleared.
        this.popupWindow.setVisibility(View.GONE);
      }
      catch (Exception e)
      {
        Logger.error(TAG, e);
      }
    }
    if (clearOnly)
    {
      EasyTouchService.currentMessage = null;
      this.message = null;
    }
    else if (this.message != null)
    {
      // go_pushtheme messages are cancelled directly through NotificationManager by
      // notificationId; NotificationManager.cancel only reaches notifications posted by this app.
      if ("go_pushtheme".equals(this.message.type))
      {
        NotificationManager nm = (NotificationManager)this.service.getSystemService("notification");
        nm.cancel(this.message.notificationId);
      }
      else
      {
        // Other messages are removed through the notification listener in this package, which
        // cancels by key from API 21 and by package, tag and id below it, so all four extras are
        // sent.
        Intent intent = new Intent("com.calbevex.easytouch.pink.command_remove_notification");
        intent.putExtra("pkgName", this.message.packageName);
        intent.putExtra("id", this.message.id);
        intent.putExtra("tag", this.message.tag);
        intent.putExtra("key", this.message.key);
        intent.setPackage(this.service.getPackageName());
        this.service.sendBroadcast(intent);
      }
      // Only this branch removes the message from the shared list; the clearOnly branch keeps it
      // there.
      EasyTouchService.messages.remove(this.message);
      
      EasyTouchService.currentMessage = null;
      this.message = null;
    }
  }
  
  /**
   * leftSide picks which side of the anchor (x, y) the dialog opens on; offset widens the
   * horizontal gap and is also the vertical allowance when flipping. A null message hides the
   * popup and returns without positioning.
   */
  public final void show(boolean leftSide, int x, int y, final int offset, EasyTouchMessage message)
  {
    if (message == null)
    {
      dismiss(true);
      return;
    }
    else
    {
      // The message being replaced is dropped from EasyTouchService.messages before the new one
      // takes its place.
      if (this.message != null) {
        EasyTouchService.messages.remove(this.message);
      }
      this.message = message;
      try
      {
        PackageManager pm = this.service.getPackageManager();
        // Throws NameNotFoundException when the source app is not installed; the catch repeats the
        // same filling without the app icon or label.
        ApplicationInfo appInfo = pm.getApplicationInfo(message.packageName, 0);
        if (message.icon != null)
        {
          this.iconView.setBackgroundDrawable(new BitmapDrawable(this.service.getResources(), message.icon));
        }
        else
        {
          Drawable iconDrawable = appInfo.loadIcon(pm);
          // The app icon is bounded to a 36dp square; a bitmap carried by the message is wrapped
          // as is.
          iconDrawable.setBounds(0, 0, DensityUtils.dip2px(this.service.getApplicationContext(), 36.0F), 
            DensityUtils.dip2px(this.service.getApplicationContext(), 36.0F));
          this.iconView.setBackgroundDrawable(iconDrawable);
        }
        if (TextUtils.isEmpty(message.title))
        {
          String label = appInfo.loadLabel(pm).toString();
          this.titleView.setText(label);
        }
        else
        {
          this.titleView.setText(message.title);
        }
        this.messageView.setText(message.text);
        // A time of 0 or less shows no time; otherwise it is formatted as HH:mm in the default
        // time zone.
        if (message.time <= 0L)
        {
          this.timeView.setText("");
        }
        else
        {
          SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
          String time = sdf.format(new Date(message.time));
          
          this.timeView.setText(time);
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        Logger.error(TAG, e);
        e.printStackTrace();
        // Without app info the icon is cleared unless the message carries its own bitmap, and the
        // package name replaces an empty title.
        this.iconView.setBackgroundDrawable(message.icon != null ? new BitmapDrawable(this.service.getResources(), message.icon) : null);
        this.titleView.setText(TextUtils.isEmpty(message.title) ? message.packageName : message.title);
        this.messageView.setText(message.text);
        this.timeView.setText(message.time <= 0L ? "" : new SimpleDateFormat("HH:mm").format(new Date(message.time)));
      }
    }
    final int[] screenSize = DisplayUtils.getScreenSize(this.service);
    
    // Uses the shorter screen side, so the dialog width is the same in portrait and landscape.
    int width = screenSize[0] > screenSize[1] ? screenSize[1] : screenSize[0];
    
    this.yOffset = y;
    // Leaves margin plus offset on each side; e.g. short side 1080, margin 18 and offset 60 give
    // 1080 - 2 * 78 = 924.
    int myWidth = width - (this.margin + offset) * 2;
    // On the left the dialog starts offset + margin to the right of x; on the right its right edge
    // ends margin to the left of x, e.g. x 1000, margin 18, width 924 gives x 58.
    if (leftSide)
    {
      x = offset + x + this.margin;
      this.popupPosition = "pop_leftup";
    }
    else
    {
      x = x - this.margin - myWidth;
      this.popupPosition = "pop_rightup";
    }
    final int HideY = offset;
    final boolean leftSide1 = leftSide;
    // The dialog starts baseMargin below the anchor; the listener may move it above.
    y = this.yOffset + this.baseMargin;
    
    AbsoluteLayout.LayoutParams dialogLayoutLayoutParams = (AbsoluteLayout.LayoutParams)this.dialogLayout.getLayoutParams();
    dialogLayoutLayoutParams.x = x;
    dialogLayoutLayoutParams.y = y;
    
    dialogLayoutLayoutParams.width = myWidth;
    dialogLayoutLayoutParams.height = -2;
    this.dialogLayout.setLayoutParams(dialogLayoutLayoutParams);
    
    // Final placement waits for layout because the dialog height depends on its wrapped text; the
    // listener removes itself after one pass.
    this.dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      public final void onGlobalLayout()
      {
        int maxY;
        // When the window is exactly as tall as the screen, the status bar is not subtracted from
        // maxY.
        if (screenSize[1] == MessagePopupWindow.this.popupWindow.getHeight()) {
          maxY = screenSize[1] - HideY;
        } else {
          maxY = screenSize[1] - MessagePopupWindow.this.statusBarHeight - HideY;
        }
        if (MessagePopupWindow.this.yOffset > maxY) {
          MessagePopupWindow.this.yOffset = maxY;
        }
        AbsoluteLayout.LayoutParams dialogLayoutLayoutParams = (AbsoluteLayout.LayoutParams)MessagePopupWindow.this.dialogLayout
          .getLayoutParams();
        // If the dialog would cross screen height minus status bar minus smallMargin, it is
        // flipped to end smallMargin above yOffset + HideY. E.g. screen 2340, status bar 72,
        // smallMargin 6 give a limit of 2262; yOffset 1994, HideY 60, height 400 put the bottom at
        // 2400, so y becomes 1994 + 60 - 400 - 6 = 1648.
        if (dialogLayoutLayoutParams.y + MessagePopupWindow.this.dialogLayout.getHeight() > screenSize[1] - MessagePopupWindow.this.statusBarHeight - MessagePopupWindow.this.smallMargin)
        {
          dialogLayoutLayoutParams.y = MessagePopupWindow.this.yOffset + HideY - MessagePopupWindow.this.dialogLayout.getHeight() - MessagePopupWindow.this.smallMargin;
          
          MessagePopupWindow.this.popupPosition = (leftSide1 ? "pop_leftdown" : "pop_rightdown");
        }
        ThemeManager drawableLoader = ThemeManager.getInstance();
        View view = MessagePopupWindow.this.dialogLayout;
        Context appContext = MessagePopupWindow.this.service.getApplicationContext();
        String drawableName = MessagePopupWindow.this.popupPosition;
        try
        {
          // When the current theme package is this app, the built-in drawable is used; otherwise
          // it is loaded through the theme, and any exception falls back to the built-in drawable.
          if (appContext.getPackageName().equals(ThemeManager.getCurrentThemePackage(appContext))) {
            drawableLoader.setBackground(view, drawableLoader.getDefaultDrawable(appContext, "drawable-hdpi", drawableName));
          } else if ("drawable-hdpi".equals("drawable-hdpi")) {
            drawableLoader.setBackground(view, drawableLoader.loadDrawable(appContext, "drawable-hdpi", drawableName));
          } else {
            drawableLoader.setBackground(view, drawableLoader.loadDrawable(appContext, "drawable-hdpi", drawableName));
          }
        }
        catch (Exception e)
        {
          Logger.error(ThemeManager.TAG, e);
          // fall back to the app's own drawable
          try
          {
            drawableLoader.setBackground(view, drawableLoader.getDefaultDrawable(appContext, "drawable-hdpi", drawableName));
          }
          catch (Exception e2)
          {
            Logger.error(ThemeManager.TAG, e2);
          }
        }
        
        // Reapplying the params commits a flipped y; removing the listener stops later layouts
        // from flipping the dialog again.
        MessagePopupWindow.this.dialogLayout.setLayoutParams(dialogLayoutLayoutParams);
        MessagePopupWindow.this.dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
    // Made visible after the listener is registered, so the layout pass this triggers runs the
    // placement above.
    this.popupWindow.setVisibility(View.VISIBLE);
  }
  
  /**
   * Detaches the overlay from the window manager; any exception is only logged.
   */
  public final void removeWindow()
  {
    if (this.service.windowManager != null) {
      try
      {
        this.service.windowManager.removeView(this.popupWindow);
      }
      catch (Exception e)
      {
        Logger.error(TAG, e);
        e.printStackTrace();
      }
    }
  }
}
