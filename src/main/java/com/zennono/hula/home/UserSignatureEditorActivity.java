/*
 * Edits the current user's signature with a live count of characters left out of 60, and returns
 * the result to the caller instead of saving it here. The starting value comes from the user
 * model, and the save menu shows only while the input differs from it. Saving trims the text,
 * passes it through StringUtils.replaceLine and returns it in the "signature" extra with
 * RESULT_OK.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class UserSignatureEditorActivity extends BaseActivity {

    private static final int MAX_LENGTH = 60;

    private EditText mEditText;
    private TextView mTextView;

    private String mSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signature_editor_layout);
        initView();
        initActionBar(true, R.string.character_signature);
        createTextMenu(R.string.save);
        initData();
        setLength(mSignature);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mEditText = (EditText) findView(R.id.user_signature_editor_input_et);
        mTextView = (TextView) findView(R.id.user_signature_editor_input_tv);
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = mEditText.getText().toString();
                // The comparison uses the untrimmed text, so adding only a trailing space still
                // counts as a change.
                if (!text.equals(mSignature)) {
                    setMenuVisible(true);
                } else {
                    setMenuVisible(false);
                }
                setLength(text);
            }
        });
    }

    private void setLength(String text) {
        // The count shown is 60 minus the current length. For example, 45 characters shows 15, and
        // a text longer than 60 would show a negative number.
        int length = MAX_LENGTH - text.length();
        mTextView.setText(String.valueOf(length));
    }

    private void initData() {
        mSignature = AppData.getUserModel().getSignature();
        mEditText.setText(StringUtils.replaceLine(mSignature));
        // Puts the cursor after the loaded text.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public void onMenuItemClick() {
        String signature = mEditText.getText().toString().trim();
        final Intent intent = new Intent();
        // The caller reads the result under the "signature" key.
        intent.putExtra("signature", StringUtils.replaceLine(signature));
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

}
