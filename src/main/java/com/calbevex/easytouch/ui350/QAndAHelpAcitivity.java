/*
 * Shows a help screen of twelve questions whose answers expand and collapse when tapped, logging
 * an analytics event each time an answer is opened. onCreate inflates the layout, sends clicks
 * from the bottom bar's back button and from every question view to onClick, and builds the styled
 * text of the twelfth answer. onClick either closes the screen or toggles the answer and divider
 * found inside the tapped question view. q_11 and q_12 use their own answer ids, while q_1 to q_10
 * share the generic content id. Exits through finish use a fade transition.
 */
package com.calbevex.easytouch.ui350;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.SuiCustomBottomBar;
import com.calbevex.simpletools.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Q&A Help page
 *
 */
public class QAndAHelpAcitivity extends BaseActivity implements View.OnClickListener {
	
    /**
     * Bar that holds the back button; its back click is routed to onClick, which closes the
     * screen.
     */
    private SuiCustomBottomBar bottomBar;
	/**
	 * Replaces the default closing animation with a fade; overridePendingTransition is called
	 * right after super.finish() so that it applies to this exit.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}
	
	@Override
	public void onClick(View v) {
        // Either id closes the screen; any other clicked view is treated as a question container
        // that holds its own answer and divider.
        if (v.getId() == R.id.Bottom_bar || v.getId() == R.id.BTN_bottom_back)
        {
            finish();
        }
        else {
    		if (v.getId() == R.id.q_12)
    		{
    			// Lookups run inside the clicked view rather than the whole layout, so each
    			// question layout must contain its own answer and line views; findViewById returns
    			// null for an id that is not there.
    			View content = v.findViewById(R.id.a_12_content);
    			View lineView = v.findViewById(R.id.line);
    			// A visible answer collapses, and a hidden one expands; only the expanding tap is
    			// logged.
    			if (content.getVisibility() == View.VISIBLE)
    			{
    				content.setVisibility(View.GONE);
    				lineView.setVisibility(View.GONE);
    			}
    			else{
    				content.setVisibility(View.VISIBLE);
    				lineView.setVisibility(View.VISIBLE);
    				// The event is sent twice: once with a question attribute map and once with
    				// the same name as a plain label.
    				HashMap<String, String> hashMap = new HashMap<String, String>();
    				hashMap.put("question", "uninstall");
    				MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    				MobclickAgent.onEvent(getApplicationContext(), "QA", "uninstall"); //U-mess 统计
    			}
    		}
    		else if (v.getId() == R.id.q_11)
    		{
    			View content = v.findViewById(R.id.a_11_content);
    			View lineView = v.findViewById(R.id.line);
    			if (content.getVisibility() == View.VISIBLE)
    			{
    				content.setVisibility(View.GONE);
    				lineView.setVisibility(View.GONE);
    			}
    			else{
    				content.setVisibility(View.VISIBLE);
    				lineView.setVisibility(View.VISIBLE);
    				// The task is queued on the main thread's message queue, so it runs after this
    				// click handler returns rather than inside it, once the answer has been made
    				// visible.
    				new Handler().post(new ScrollToBottomTask(this));
    				HashMap<String, String> hashMap = new HashMap<String, String>();
    				hashMap.put("question", "notification");
    				MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    				MobclickAgent.onEvent(getApplicationContext(), "QA", "notification"); //U-mess 统计
    			}
    		}
    		else{
    			// q_1 to q_10 follow one layout pattern in which the answer uses the generic
    			// content id, so one toggle serves all of them.
    			View content = v.findViewById(R.id.content);
    			View lineView = v.findViewById(R.id.line);
    			if (content.getVisibility() == View.VISIBLE)
    			{
    				content.setVisibility(View.GONE);
    				lineView.setVisibility(View.GONE);
    			}
    			else{
    				content.setVisibility(View.VISIBLE);
    				lineView.setVisibility(View.VISIBLE);
    				// The label is chosen by id only when an answer opens; for example, opening
    				// q_5 logs earn_coin, while closing it logs nothing.
    				switch (v.getId()) {
    				case R.id.q_1:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "miui");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "miui"); //U-mess 统计
    					break;
    					}
    				
    				case R.id.q_2:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "miui2");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "miui2"); //U-mess 统计
    					break;
    					}
    				case R.id.q_3:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "huawei");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "huawei"); //U-mess 统计
    					break;
    					}
    				case R.id.q_4:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "huawei2");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "huawei2"); //U-mess 统计
    					break;
    					}
    				case R.id.q_5:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "earn_coin");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "earn_coin"); //U-mess 统计
    					break;
    					}
    				case R.id.q_6:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "load_coin");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "load_coin"); //U-mess 统计
    					break;
    					}
    				case R.id.q_7:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "theme_install");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "theme_install"); //U-mess 统计
    					break;
    					}
    				case R.id.q_8:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "theme_download");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "theme_download"); //U-mess 统计
    					break;
    					}
    				case R.id.q_9:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "lockscreen");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "lockscreen"); //U-mess 统计
    					break;
    					}
    				case R.id.q_10:
    					{
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("question", "jinbi");
    					MobclickAgent.onEvent(getApplicationContext(), "QA", hashMap);//友盟统计
    					MobclickAgent.onEvent(getApplicationContext(), "QA", "jinbi"); //U-mess 统计
    					break;
    					}
    				}
    			}
    		}
        }
	}
	/**
	 * View for answer twelve, filled once in onCreate with the three-part styled text.
	 */
	private TextView answer12Text;
	/**
	 * Scroll view of the question list, assigned in onCreate; it is null before that.
	 */
	ScrollView qaScroll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById below, which would otherwise return null.
		setContentView(R.layout.activity_qanda_help);
        bottomBar = (SuiCustomBottomBar) findViewById(R.id.bottom_bar);
        bottomBar.setBackClickListener(this);
	
		// All twelve questions share this activity as their listener, and onClick tells them apart
		// by id.
		findViewById(R.id.q_1).setOnClickListener(this);
		findViewById(R.id.q_2).setOnClickListener(this);
		findViewById(R.id.q_3).setOnClickListener(this);
		findViewById(R.id.q_4).setOnClickListener(this);
		findViewById(R.id.q_5).setOnClickListener(this);
		findViewById(R.id.q_6).setOnClickListener(this);
		findViewById(R.id.q_7).setOnClickListener(this);
		findViewById(R.id.q_8).setOnClickListener(this);
		findViewById(R.id.q_9).setOnClickListener(this);
		findViewById(R.id.q_10).setOnClickListener(this);
		findViewById(R.id.q_11).setOnClickListener(this);
		findViewById(R.id.q_12).setOnClickListener(this);
		
		qaScroll = (ScrollView)findViewById(R.id.qascroll);
		answer12Text = (TextView) findViewById(R.id.a_12_content);
		String text12_1 = getString(R.string.a_12_1);
		String text12_2 = getString(R.string.a_12_2);
		String text12_3 = getString(R.string.a_12_3);
		// The three strings are joined, and spans are placed by their lengths; for example,
		// lengths 10, 6 and 8 give a plain range [0,10), a styled middle [10,16) and a plain tail
		// [16,24).
		SpannableString spannableString = new SpannableString(text12_1 + text12_2 + text12_3);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, text12_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new UnderlineSpan(), text12_1.length(), text12_1.length()+text12_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
		spannableString.setSpan(colorSpan, text12_1.length(), text12_1.length()+text12_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkClickListener covers exactly the underlined blue middle range, so the styled part
		// and the span's range match.
		spannableString.setSpan(new LinkClickListener(this), text12_1.length(), text12_1.length()+text12_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), text12_1.length()+text12_2.length(), text12_1.length()+text12_2.length()+text12_3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		answer12Text.setText(spannableString);
		// Without this movement method, taps inside the text are not delivered to clickable spans.
		answer12Text.setMovementMethod(LinkMovementMethod.getInstance());
	}	
}
