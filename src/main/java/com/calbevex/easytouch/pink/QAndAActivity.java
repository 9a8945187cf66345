/*
 * Shows nine questions whose answers expand and collapse on tap, and logs an analytics event
 * through Umeng's MobclickAgent when an answer is opened. Each question view holds its own content
 * child, which onClick toggles. Every event uses the id QA with one question key that names the
 * topic.
 */
package com.calbevex.easytouch.pink;

import android.os.Bundle;
import android.view.View;

import com.calbevex.simpletools.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class QAndAActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_and_a);
        // Every q_ view must exist in activity_q_and_a, or findViewById returns null and this call
        // throws.
        findViewById(R.id.q_1).setOnClickListener(this);
        findViewById(R.id.q_2).setOnClickListener(this);
        findViewById(R.id.q_3).setOnClickListener(this);
        findViewById(R.id.q_4).setOnClickListener(this);
        findViewById(R.id.q_5).setOnClickListener(this);
        findViewById(R.id.q_6).setOnClickListener(this);
        findViewById(R.id.q_7).setOnClickListener(this);
        findViewById(R.id.q_8).setOnClickListener(this);
        findViewById(R.id.q_9).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // findViewById on v searches v and its descendants, so each question needs a content view
        // inside it; without one, content is null and the visibility check throws.
        View content = v.findViewById(R.id.content);
        // Tapping an open answer only hides it, and no event is logged.
        if (content.getVisibility() == View.VISIBLE) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            // Events are logged only on expanding, so opening, closing and reopening one answer
            // sends two events. Each case builds a fresh one-entry map whose value names the
            // topic; for example, q_6 sends question=root.
            switch (v.getId()) {
                case R.id.q_1:
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("question", "uninstall");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map1);
                    break;
                case R.id.q_2:
                    Map<String, String> map2 = new HashMap<>();
                    map2.put("question", "notification");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map2);
                    break;
                case R.id.q_3:
                    Map<String, String> map3 = new HashMap<>();
                    map3.put("question", "earn_coin");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map3);
                    break;
                case R.id.q_4:
                    Map<String, String> map4 = new HashMap<>();
                    map4.put("question", "load_coin");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map4);
                    break;
                case R.id.q_5:
                    Map<String, String> map5 = new HashMap<>();
                    map5.put("question", "lockscreen");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map5);
                    break;
                case R.id.q_6:
                    Map<String, String> map6 = new HashMap<>();
                    map6.put("question", "root");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map6);
                    break;
                case R.id.q_7:
                    Map<String, String> map7 = new HashMap<>();
                    map7.put("question", "theme_install");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map7);
                    break;
                case R.id.q_8:
                    Map<String, String> map8 = new HashMap<>();
                    map8.put("question", "theme_uninstall");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map8);
                    break;
                case R.id.q_9:
                    Map<String, String> map9 = new HashMap<>();
                    map9.put("question", "screenshot");
                    MobclickAgent.onEvent(getApplicationContext(), "QA", map9);
                    break;
                default:
                    break;
            }
        }
    }
}
