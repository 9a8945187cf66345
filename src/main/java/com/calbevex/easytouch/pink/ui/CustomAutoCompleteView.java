/*
 * A search box made of an EditText above a ListView, inflated from custom_auto_complete_view.
 * Every text change runs the adapter's Filter on the current text so the list updates. A value
 * reaches OnValueSelectedListener when the IME search action fires with non-empty text, when the
 * confirm button is tapped, or when setCurrentValue is called. setAdapter is the call that wires
 * both the list and the filter; the "m" setters only replace fields.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;

public class CustomAutoCompleteView extends LinearLayout {
  
  private EditText inputView;
  
  private ListView listView;
  
  private SearchAdapter adapter;
  
  private Filter filter;
  
  private OnValueSelectedListener valueSelectedListener;
  
  /**
   * Merges Filterable and ListAdapter so one object can both back the list and supply the filter.
   */
  public interface SearchAdapter extends Filterable, ListAdapter {
  
  }
  
  public CustomAutoCompleteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    initView(context);
  }
  
  public CustomAutoCompleteView(Context context) {
    super(context);
    
    initView(context);
  }
  
  public EditText getAutoCompleteTextView() {
    return inputView;
  }
  
  /**
   * Replaces only the field; the watcher and editor listener stay on the inflated EditText, which
   * remains in the layout.
   */
  public void setAutoCompleteTextView(EditText autoCompleteTextView) {
    this.inputView = autoCompleteTextView;
  }
  
  public ListView getListView() {
    return listView;
  }
  
  public void setListView(ListView listView) {
    this.listView = listView;
  }
  
  public SearchAdapter getmAdapter() {
    return adapter;
  }
  
  /**
   * Unlike setAdapter, this leaves the ListView's adapter and the cached filter unchanged.
   */
  public void setmAdapter(SearchAdapter mAdapter) {
    this.adapter = mAdapter;
  }
  
  public Filter getmFilter() {
    return filter;
  }
  
  /**
   * The text watcher reads this field on each change, so a new filter applies from the next edit.
   */
  public void setmFilter(Filter mFilter) {
    this.filter = mFilter;
  }
  
  public OnValueSelectedListener getValueSelectedListener() {
    return valueSelectedListener;
  }
  
  public void setValueSelectedListener(OnValueSelectedListener valueSelectedListener) {
    this.valueSelectedListener = valueSelectedListener;
  }
  
  private void initView(Context context) {
    // Inflated with no parent, then added with this LinearLayout's default layout params.
    final View rootView = LayoutInflater.from(context).inflate(R.layout.custom_auto_complete_view, null);
    inputView = (EditText) rootView.findViewById(R.id.custom_auto_complete_tv);
    listView = (ListView) rootView.findViewById(R.id.custom_auto_complete_listview);
    inputView.addTextChangedListener(new FilterTextWatcher());
    inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returns true only for the search action with non-empty text and a listener set;
        // otherwise it returns false so the default editor handling proceeds.
        final boolean performed = actionId == EditorInfo.IME_ACTION_SEARCH;
        if (performed) {
          final String value = inputView.getText().toString();
          if (!TextUtils.isEmpty(value)) {
            if (valueSelectedListener != null) {
              valueSelectedListener.onValueSelected(value);

              return true;
            }
          }
        }
        
        return false;
      }
    });
    ImageView btnOK = (ImageView) rootView.findViewById(R.id.custom_auto_complete_confirm_btn);
    ImageView btnClear = (ImageView) rootView.findViewById(R.id.custom_auto_complete_clear_text);
    final ButtonClickListener buttonClickListener = new ButtonClickListener();
    btnOK.setOnClickListener(buttonClickListener);
    btnClear.setOnClickListener(buttonClickListener);
    addView(rootView);
  }
  
  /**
   * mAdapter must be non-null because getFilter is called on it; the filter is cached for the text
   * watcher.
   */
  public void setAdapter(SearchAdapter mAdapter) {
    this.adapter = mAdapter;
    listView.setAdapter(mAdapter);
    filter = mAdapter.getFilter();
  }
  
  /**
   * setText also triggers the text watcher, so the list is filtered, but no listener is notified.
   */
  public void setInitValue(CharSequence initValue) {
    inputView.setText(initValue);
  }
  
  /**
   * Notifies even when the new text is empty, unlike the IME search path.
   */
  public void setCurrentValue(CharSequence currentValue) {
    inputView.setText(currentValue);
    if (valueSelectedListener != null) {
      valueSelectedListener.onValueSelected(inputView.getText().toString());
    }
  }
  
  public void setOnValueSelectedListener(OnValueSelectedListener listener) {
    this.valueSelectedListener = listener;
  }
  
  public interface OnValueSelectedListener {
    void onValueSelected(String value);
  }
  
  private final class FilterTextWatcher implements TextWatcher {
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    /**
     * Filter stays null until setAdapter or setmFilter, so typing earlier changes nothing; Filter
     * runs its filtering off the UI thread and publishes results later.
     */
    @Override
    public final void afterTextChanged(Editable s) {
      if (filter != null) {
        filter.filter(inputView.getText());
      }
    }
  }
  
  private final class ButtonClickListener implements OnClickListener {
    @Override
    public final void onClick(View v) {
      switch (v.getId()) {
        // Reports the text even when empty, unlike the IME search action.
        case R.id.custom_auto_complete_confirm_btn:
          if (valueSelectedListener != null) {
            valueSelectedListener.onValueSelected(inputView.getText().toString());
          }
          break;
  
        case R.id.custom_auto_complete_clear_text:
          // Clearing also fires afterTextChanged, which filters on the empty text.
          inputView.setText("");
          break;
      }
    }
  }
}
