package com.zennono.hula.core.simple;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher with empty defaults; override only what is needed.
 */
public class SimpleTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
