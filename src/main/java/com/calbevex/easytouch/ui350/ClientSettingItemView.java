/*
 * Builds one settings row by inflating its child views into itself, reading title, description,
 * two icons, the switch state and the switch and divider flags from styled attributes, and showing
 * each optional child only when it has a value or its flag is set. Constructors that receive style
 * values store them before calling applyAttributes, because obtainStyledAttributes reads them
 * there. The getters hand out the inflated children so callers can change text, icons or the
 * switch after construction.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.Switch;
import com.calbevex.easytouch.pink.R;

public class ClientSettingItemView extends RelativeLayout {
    private CharSequence titleText;
    private CharSequence descriptionText;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView iconView;
    private ImageView rightIconView;
    private Switch switchView;
    private View dividerView;
    /**
     * Default style attribute and resource passed to obtainStyledAttributes; they stay 0 for the
     * constructors that don't receive them.
     */
    private int styleAttr;
    private int styleRes;

    public ClientSettingItemView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.styleAttr = defStyleAttr;
        this.styleRes = defStyleRes;
        applyAttributes(attributeSet);
    }

    public ClientSettingItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.styleAttr = defStyleAttr;
        applyAttributes(attributeSet);
    }

    public ClientSettingItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(attributeSet);
    }

    public ClientSettingItemView(Context context) {
        super(context);
        applyAttributes(null);
    }

    /**
     * Each constructor calls this exactly once, so each instance inflates its layout once; the
     * style fields must already be set when it runs.
     */
    private void applyAttributes(AttributeSet attributeSet) {
        int hideDescription;
        // The description starts hidden and is shown only when it has text.
        int descriptionVisibility = View.GONE;
        View.inflate(getContext(), R.layout.client_seting_item_view, this);
        // The indices read below are positions within the ClientSetingItem styleable, so
        // reordering that styleable changes which attribute each read gets.
        TypedArray obtainAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.ClientSetingItem, this.styleAttr, this.styleRes);
        this.titleText = obtainAttributes.getText(0);
        this.descriptionText = obtainAttributes.getText(1);
        Drawable drawable = obtainAttributes.getDrawable(2);
        Drawable rightDrawable = obtainAttributes.getDrawable(3);
        // Missing booleans default to false, so a row without these attributes has an unchecked,
        // hidden switch and no divider.
        boolean checked = obtainAttributes.getBoolean(4, false);
        boolean showSwitch = obtainAttributes.getBoolean(5, false);
        boolean showDivider = obtainAttributes.getBoolean(6, false);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.descriptionView = (TextView) findViewById(R.id.tv_des);
        this.iconView = (ImageView) findViewById(R.id.icon);
        this.rightIconView = (ImageView) findViewById(R.id.rightIcon);
        this.switchView = (Switch) findViewById(R.id.settingswitch);
        this.dividerView = findViewById(R.id.view);
        this.titleView.setText(this.titleText);
        this.descriptionView.setText(this.descriptionText);
        this.iconView.setImageDrawable(drawable);
        this.rightIconView.setImageDrawable(rightDrawable);
        this.switchView.setChecked(checked);
        // Null and empty text both count as missing; for example a description of "" gives
        // hideDescription 1, so the visibility stays GONE.
        if (this.descriptionText == null || TextUtils.isEmpty(this.descriptionText.toString())) {
            hideDescription = 1;
        } else {
            hideDescription = 0;
        }
        TextView textView = this.descriptionView;
        if (hideDescription == 0) {
            descriptionVisibility = 0;
        }
        textView.setVisibility(descriptionVisibility);
        // Icons are hidden when no drawable was given; the switch and divider show only when their
        // flags are true.
        this.iconView.setVisibility(drawable == null ? 8 : 0);
        this.rightIconView.setVisibility(rightDrawable == null ? 8 : 0);
        this.switchView.setVisibility(showSwitch ? 0 : 8);
        this.dividerView.setVisibility(showDivider ? 0 : 8);
        // Without a description the title may wrap to two lines; otherwise it scrolls on one line
        if (hideDescription != 0) {
            this.titleView.setSingleLine(false);
            this.titleView.setMaxLines(2);
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            return;
        }
        // With a description, the title stays on one line and marquees with no repeat limit (-1).
        this.titleView.setMaxLines(1);
        this.titleView.setSingleLine(true);
        this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.titleView.setMarqueeRepeatLimit(-1);
    }

    /**
     * These return the live child views, so changes made through them show in the row directly.
     */
    public Switch getSwitch() {
        return this.switchView;
    }

    public TextView getTitle() {
        return this.titleView;
    }

    public TextView getDescription() {
        return this.descriptionView;
    }

    public ImageView getIcon() {
        return this.iconView;
    }

    public ImageView getRightIcon() {
        return this.rightIconView;
    }
}
