package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;

/**
 * Room title editor: one line, given in "data"; save returns the trimmed title as "result".
 */
public class VoiceRoomSettingTitleActivity extends BaseActivity {

    private EditText mInputView;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_title_layout);
        initActionBar(true, R.string.voice_room_setting_title);
        createTextMenu(R.string.save);
        setMenuVisible(false);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mTitle = savedInstanceState != null ? savedInstanceState.getString("data") : getIntent().getStringExtra("data");
        mInputView = findView(R.id.voice_room_setting_title_input_et);
        mInputView.setText(mTitle);
        mInputView.setSelection(mInputView.getText().length());
        // save only shows for a changed, non-blank title
        mInputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String title = s.toString().trim();
                setMenuVisible(!title.isEmpty() && !title.equals(mTitle));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putString("data", mTitle);
        super.onSaveInstanceState(outBundle);
    }

    @Override
    public void onMenuItemClick() {
        Intent intent = new Intent();
        intent.putExtra("result", mInputView.getText().toString().trim());
        setResult(RESULT_OK, intent);
        smoothFinish();
    }
}
