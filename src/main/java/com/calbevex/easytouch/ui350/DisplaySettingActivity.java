/*
 * Settings screen with three seek bars that adjust values kept in AssistiveTouchLogic: a primary
 * alpha, a secondary alpha and a size. Each bar starts at the stored value. It writes back only in
 * onStopTrackingTouch, so dragging changes nothing until the finger is lifted. The alpha and size
 * changes are also broadcast with the new value in an extra, so running components can react; the
 * secondary alpha is stored silently. The toolbar's up arrow closes the screen.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.ui.AdjustArLanSeekBar;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.simpletools.common.BaseActivity;

public class DisplaySettingActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_system_setting);
        AnalyticsTracker.trackScreenView("display_setting");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        AdjustArLanSeekBar sbAlpha = (AdjustArLanSeekBar) findViewById(R.id.sb_alpha);
        // The primary alpha runs from 0 to 230. Values go in and out through AdjustArLanSeekBar's
        // ProgressAjustAr methods rather than plain progress.
        sbAlpha.setMax(230);
        // getInstance() is called only for its effect; the returned object is discarded, and
        // values are read and written through static methods.
        AssistiveTouchLogic.getInstance();
        sbAlpha.setProgressAjustAr(AssistiveTouchLogic.getAlpha());

        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar)
            {
                AssistiveTouchLogic.getInstance();
                // The value is stored before the broadcast is sent, so a receiver that reads
                // storage sees the new alpha.
                AssistiveTouchLogic.setAlpha(((AdjustArLanSeekBar) seekBar).getProgressAjustAr());
                Intent intent = new Intent(EasyTouchService.ACTION_SETTING_ALPHA_CHANGED);
                AssistiveTouchLogic.getInstance();
                AssistiveTouchLogic.setAlpha(((AdjustArLanSeekBar) seekBar).getProgressAjustAr());
                // The broadcast carries the same value under the "alpha" extra.
                intent.putExtra("alpha", ((AdjustArLanSeekBar) seekBar).getProgressAjustAr());
                getApplicationContext().sendBroadcast(intent);
                // Both alpha bars log the analytics event "change_gestures", while the size bar
                // logs "change_general".
                MobclickAgent.onEvent(getApplicationContext(), "change_gestures");
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress,
                                                boolean fromUser)
            {
            }
        });


        AdjustArLanSeekBar sbAlpha2 = (AdjustArLanSeekBar) findViewById(R.id.sb_alpha2);
        // The secondary alpha uses the full 0 to 255 range, unlike the 230 cap on the primary bar.
        sbAlpha2.setMax(255);
        AssistiveTouchLogic.getInstance();
        sbAlpha2.setProgressAjustAr(AssistiveTouchLogic.getSecondaryAlpha());

        sbAlpha2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar)
            {
                AssistiveTouchLogic.getInstance();
                // Stored only: no broadcast is sent, so listeners for the alpha action get no
                // notice of this value.
                AssistiveTouchLogic.setSecondaryAlpha(((AdjustArLanSeekBar) seekBar).getProgressAjustAr());
                MobclickAgent.onEvent(getApplicationContext(), "change_gestures");
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress,
                                                boolean fromUser)
            {
            }
        });

        AdjustArLanSeekBar sbSize = (AdjustArLanSeekBar) findViewById(R.id.sb_size);
        // The maximum is the dimension converted to pixels, so the range grows with screen
        // density. For example, a 60dp dimension gives a maximum of 180 at 3x density.
        sbSize.setMax(getResources().getDimensionPixelSize(R.dimen.size_float_button));
        AssistiveTouchLogic.getInstance();
        int size = AssistiveTouchLogic.getSize(getApplicationContext());
        sbSize.setProgressAjustAr(size);

        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar)
            {
                Intent intent = new Intent(EasyTouchService.ACTION_SETTING_SIZE_CHANGED);
                AssistiveTouchLogic.getInstance();
                // The size is stored before broadcasting ACTION_SETTING_SIZE_CHANGED, which
                // carries the same value under the "size" extra.
                AssistiveTouchLogic.setSize(((AdjustArLanSeekBar) seekBar).getProgressAjustAr());
                intent.putExtra("size", ((AdjustArLanSeekBar) seekBar).getProgressAjustAr());
                getApplicationContext().sendBroadcast(intent);
                MobclickAgent.onEvent(getApplicationContext(), "change_general");
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress,
                                                boolean fromUser)
            {
            }
        });
    }

    /**
     * The interface is implemented, but no view is handled here; the seek bars use their own
     * listeners.
     */
    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // The toolbar's up arrow arrives as android.R.id.home and simply finishes the screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
