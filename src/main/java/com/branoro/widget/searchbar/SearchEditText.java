/*
 * Compound search field that inflates a layout holding a text input, a cancel button and a
 * background container, then wires them together at construction. The cancel button shows while
 * the text is non-empty and is gone otherwise. The keyboard's search action notifies an optional
 * EditorSearchListener. Tapping cancel clears any text and then calls an optional close listener.
 * Callers can add extra text watchers and reach the inner EditText directly.
 */
package com.branoro.widget.searchbar;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.olimpia.ac.R;

import java.util.Objects;

public class SearchEditText extends LinearLayout {

    private EditText mSearchET;
    private ImageButton mCancelIV;
    private EditorSearchListener mEditorSearchListener;
    private View.OnClickListener mOnCloseClick;
    private RelativeLayout rlSearch;

    public SearchEditText(@NonNull Context context) {
        this(context, null);
    }

    public SearchEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateContentViewWithContext(context);
    }

    /**
     * Inflation must come before registerListener, because the listeners attach to views found in
     * the freshly inflated layout; a null context is rejected up front.
     */
    private void inflateContentViewWithContext(@NonNull Context context) {
        Objects.requireNonNull(context, "context is null with SearchEditText");
        LayoutInflater.from(context).inflate(R.layout.uikit_wiget_search_edittext_layout, this, true);
        mSearchET = (EditText) findViewById(R.id.searchET);
        mCancelIV = findViewById(R.id.cancelIV);
        rlSearch = findViewById(R.id.rl_search);
        registerListener();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Background changes go to the inner container rather than this layout, so this relies on
        // rlSearch having been found during inflation.
        rlSearch.setBackgroundResource(resid);
    }

    public EditText getSearchEditText() {
        return mSearchET;
    }

    private void registerListener() {
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility is recomputed after every edit, so programmatic setText calls update
                // the button too.
                if (!TextUtils.isEmpty(s.toString())) {
                    mCancelIV.setVisibility(VISIBLE);
                } else {
                    mCancelIV.setVisibility(GONE);
                }
            }
        });


        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mEditorSearchListener != null) {
                        mEditorSearchListener.onSearchAction();
                    }
                }
                // Returning false leaves the action unconsumed, so default keyboard handling still
                // runs after the listener.
                return false;
            }
        });
        mCancelIV.setOnClickListener(view -> {
            // Text is reset only when there is some, while the close listener below runs on every
            // tap.
            if (null != mSearchET && !TextUtils.isEmpty(mSearchET.getText().toString())) {
                mSearchET.setText(Uri.EMPTY.toString());
            }
            if (null != mOnCloseClick) {
                mOnCloseClick.onClick(view);
            }
        });
    }

    /**
     * Watchers added here run alongside the built-in one that drives the cancel button.
     */
    public void addCustomTextWatcher(@NonNull TextWatcher textWatcher) {
        mSearchET.addTextChangedListener(textWatcher);
    }

    /**
     * Only one close listener is held; a later call replaces the earlier one.
     */
    public void addOnCloseClickListener(@NonNull View.OnClickListener listener) {
        mOnCloseClick = listener;
    }

    /**
     * Clears the focus of the search EditText.
     */
    public void clearEditTextFocus() {
        getSearchEditText().clearFocus();
    }

    public void setEditorSearchListener(EditorSearchListener listener) {
        mEditorSearchListener = listener;
    }


    public interface EditorSearchListener {
        void onSearchAction();
    }
}
