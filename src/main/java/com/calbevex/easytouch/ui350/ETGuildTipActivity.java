package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchAccessibilityService;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.TutorialService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.BaseActivity;

public class ETGuildTipActivity extends BaseActivity implements View.OnClickListener
{
    private TextView messageView;

    private TextView iknowButton;
    private TextView feedbackView;

    /**
     * Read once in onCreate, then reused by onResume and dismissTip.
     */
    private int tipType;
    private ImageView bgImage;

    /**
     * Codes of 0 or below start nothing. The tip runs in a new task, so callers may pass a
     * non-Activity context such as the application context.
     */
    public static void showTip(Context context, int tipType) {
        if (tipType > 0) {
            Intent intent = new Intent(context, ETGuildTipActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", tipType);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.et_guildtip_layout);

        messageView = (TextView) findViewById(R.id.messageView);

        bgImage = (ImageView) findViewById(R.id.iv_baikuang);

        iknowButton = (TextView) findViewById(R.id.iknow);
        feedbackView = (TextView) findViewById(R.id.feedback);
        feedbackView.setOnClickListener(this);

        // A missing extra falls back to code 10, the only code that shows the background image.
        tipType = getIntent().getIntExtra("type", 10);

        if (tipType == 12) {
            messageView.setText(Html.fromHtml(getString(R.string.message_floatwindow_miui_v5)));
        } else if (tipType == 13) {
            messageView.setText(Html.fromHtml(getString(R.string.message_floatwindow_miui_v6)));
        } else if (tipType == 11) {
            messageView.setText(Html.fromHtml(getString(R.string.message_floatwindow_emui_23)));
        } else if (tipType == 10) {
            messageView.setText(Html.fromHtml(getString(R.string.message_floatwindow_emui_30)));
            bgImage.setVisibility(View.VISIBLE);
        } else if (tipType == 9) {
            // The first two display-string checks lead to the same HTML message; any other display
            // string gets a plain-text description.
            if(VendorUtils.getDisplayNormalized().contains("flymeos4")){
                messageView.setText(Html.fromHtml(getString(R.string.message_floatwindow_meizu)));
            }else if(VendorUtils.getDisplayNormalized().contains("flyme5")){
                messageView.setText(Html.fromHtml(getString(R.string.message_floatwindow_meizu)));
            }else{
                messageView.setText(getString(R.string.message_meizu3_floating_des));
            }

        } else if (tipType == 28) {
            messageView.setText(Html.fromHtml(getString(R.string.message_init_protect_oppo_color3)));
        }
        else if (tipType == 14 || tipType == 15) {
            // Codes 14 and 15 share one plain message; 15 is what ETAutoStartTip shows after its
            // type 20.
            messageView.setText(R.string.message_autostart_emui);
        }
        else if (tipType == 17) {
            messageView.setText(Html.fromHtml(getString(R.string.message_autostart_miui_v5)));

        } else if (tipType == 18) {
            messageView.setText(Html.fromHtml(getString(R.string.message_autostart_miui_v6)));
        }
        else if (tipType == 21) {
            // Two display-string matches share one message; otherwise the text falls back to a
            // message used by code 18.
            if(VendorUtils.getDisplayNormalized().contains("flymeos4")){
                messageView.setText(Html.fromHtml(getString(R.string.message_autostart_meizu)));
            }else if(VendorUtils.getDisplayNormalized().contains("flyme5")){
                messageView.setText(Html.fromHtml(getString(R.string.message_autostart_meizu)));
            }else{
                messageView.setText(Html.fromHtml(getString(R.string.message_autostart_miui_v6)));
            }
        }

        else if (tipType == 25) {
            messageView.setText(Html.fromHtml(getString(R.string.message_autostart_emui15)));
        }

        else if (tipType == 103)
        {
            messageView.setText(Html.fromHtml(getString(R.string.message_autostart_oppo_coloros2)));
        }
        else if (tipType == 104)
        {
            messageView.setText(Html.fromHtml(getString(R.string.message_autostart_oppo_coloros3)));
        }

        else if (tipType == 19) {
            messageView.setText(Html.fromHtml(getString(R.string.message_emui_guildtip_des)));
        } else if(tipType == 20) {
            // The hint changes depending on whether notification listener access is already
            // enabled.
            if (Boolean.valueOf(NotificationHelper.isNotificationListenerEnabled(this)))
                messageView.setText(R.string.str_notification_message_hint2);
            else
                messageView.setText(R.string.str_notification_message_hint);
        } else if(tipType == 33) {
                messageView.setText(R.string.str_notification_message_hint);
        } else if(tipType == 34) {
            // Four outcomes: accessibility service on or off, crossed with whether the display
            // string contains the token.
            if (Boolean.valueOf(BackKeyLogic.isAccessibilityServiceOn(this, this.getPackageName(), EasyTouchAccessibilityService.class.getName()))) {
                if(VendorUtils.getDisplayNormalized().contains("flyme5")){
                    messageView.setText(R.string.accessibility_message_hint_b_meizu);
                }else{
                    messageView.setText(R.string.accessibility_message_summary2);
                }
            }
            else{
                if(VendorUtils.getDisplayNormalized().contains("flyme5")){
                    messageView.setText(R.string.accessibility_message_hint_a_meizu);
                }else{
                    messageView.setText(R.string.str_notification_message_hint);
                }

            }
        } else if (tipType == 24) {
            if(VendorUtils.getDisplayNormalized().contains("flymeos4")){
                // Builds a numbered HTML message with an inline image. The ImageGetter resolves
                // only the one named source and returns null for any other.
                Spanned notiticationguilddes = Html.fromHtml(
                        "<font>" + getResources().getString(R.string.message_flyme4_guildtip_des) + "</font>"  + "<br>"
                                + " <font>2." + getResources().getString(R.string.custom_action_click) + "   </font> "
                                + "<img src='meizu'/>" + "<br>"
                                + "<font>3." + getResources().getString(R.string.message_emui_guildtip_des) + "</font>",
                        new Html.ImageGetter() {
                            public Drawable getDrawable(String source) {
                                Drawable drawable = null;
                                if (source.equals("meizu")) {
                                    drawable = getResources().getDrawable(R.drawable.ic_mz_app_big);
                                    //要设置图片的大小，否则图片无法显示
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                }
                                return drawable;
                            }
                        }, null);
                messageView.setText(notiticationguilddes);
            }else{
                messageView.setText(getString(R.string.message_meizu3_guildtip_des));
            }

        }else if(tipType == 101) {
            // Codes 101 and 102 hide the background here; the check after the chain would hide it
            // anyway.
            messageView.setText(Html.fromHtml(getString(R.string.message_autostart_samsung_memory)));
            bgImage.setVisibility(View.GONE);
        }
        else if(tipType == 102) {
            messageView.setText(Html.fromHtml(getString(R.string.message_autostart_samsung_smart)));
            bgImage.setVisibility(View.GONE);
        }
        else if(tipType == 26) {
            messageView.setText(R.string.message_emui15_app_protected_des);
        } else if (tipType == 27) {
            messageView.setText(Html.fromHtml(getString(R.string.message_init_protect_oppo_color2_smart)));
        } else if (tipType == 30) {
            messageView.setText(R.string.message_oppo_battery_des);
        } else if (tipType == 31) {
            messageView.setText(R.string.str_systemAlertWindow);
        } else if (tipType == 32) {
            messageView.setText(Html.fromHtml(getString(R.string.message_htc_battery_des)));
        }
        else if (tipType == 35) {
            messageView.setText(R.string.str_writingsettings);
        }

        // Whatever branch ran, every code except 10 ends with the background hidden.
        if (tipType != 10) {
            bgImage.setVisibility(View.GONE);
        }


        iknowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissTip();
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();


    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on the first show and on every return to this screen while the code is 10.
        if(tipType == 10 || tipType == 10 ){
            Intent intent = new Intent();
            intent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
            sendBroadcast(intent);
        }
    }

    public void rootViewClick(View view) {
        dismissTip();
    }

    @Override
    public void onBackPressed()
    {
        dismissTip();
    }

    public final void dismissTip() {
        // Float-window codes 9 to 13 and 28 ask TutorialService to run "check_floatwindow" before
        // the tip closes.
        if ((tipType >= 9 && tipType <= 13) || tipType == 28) {
            Intent intent = new Intent(this, TutorialService.class);
            intent.putExtra("action", "check_floatwindow");
            startService(intent);
        }
        finish();
        // For codes 9 to 13 below API 19, the whole process exits right after finish(); code 28
        // never takes this path.
        if (tipType >= 9 && tipType <= 13 && Build.VERSION.SDK_INT < 19) {
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Opens the feedback page with ACTION_VIEW. If starting it throws, for example because
            // no app handles the URI, a Snackbar anchored to messageView reports the error.
            case R.id.feedback:
                try {
                    Intent feedback = new Intent();
                    feedback.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://www.facebook.com/examplepage/");
                    feedback.setData(content_url);
                    startActivity(feedback);
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(messageView, getString(R.string.error_starting_activity_unknow), Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }
}
