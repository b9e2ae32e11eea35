/*
 * Edits the room description. It starts from the "data" extra and shows how many of 100 characters
 * remain. The save menu is shown only while the text differs from that starting value. Saving
 * returns the trimmed text as "result" with RESULT_OK.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;

/**
 * 语音房间简介设置
 */
public class VoiceRoomSettingContentActivity extends BaseActivity {

    /**
     * Used only to compute the remaining count; more text than this makes the label negative, for
     * example 103 characters show -3.
     */
    private static final int MAX_LENGTH = 100;

    private EditText mInputView;
    private TextView mNumberView;
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_content_layout);
        initActionBar(true, R.string.voice_room_setting_desc);
        createTextMenu(R.string.save);
        // getBundle fills mContent before initData uses it. The listener from initView is already
        // in place when initData sets the text, so it also runs for the initial value.
        getBundle(savedInstanceState);
        initView();
        initData();
        setLength();
    }


    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mInputView = findView(R.id.voice_room_setting_content_input_et);
        mNumberView = findView(R.id.voice_room_setting_content_number_tv);

        mInputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                setLength();
                // The compare uses the untrimmed text against mContent, while saving trims; adding
                // only trailing spaces therefore shows the menu even though the saved result
                // equals the original.
                if (!mInputView.getText().toString().equals(mContent)) {
                    setMenuVisible(true);
                } else {
                    setMenuVisible(false);
                }
            }
        });
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mContent = savedInstanceState.getString("data");
        } else {
            mContent = getIntent().getStringExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putString("data", mContent);
        super.onSaveInstanceState(outBundle);
    }


    private void initData() {
        // The cursor is placed at the end of the text so typing continues after the existing
        // description.
        mInputView.setText(StringUtils.replaceLine(mContent));
        mInputView.setSelection(mInputView.getText().length());
    }

    private void setLength() {
        int count = mInputView.getText().length();
        mNumberView.setText(String.valueOf(MAX_LENGTH - count));
    }

    @Override
    public void onMenuItemClick() {
        // The text is trimmed and passed through StringUtils.replaceLine before it is returned;
        // the caller reads it as "result" under request code 203.
        String result = mInputView.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("result", StringUtils.replaceLine(result));
        setResult(RESULT_OK, intent);
        smoothFinish();
    }
}
