/*
 * Edits the nickname and returns it, trimmed, under "nickname". The text listener shows the save
 * menu only when the trimmed input is non-empty and differs from the starting nickname. Tapping
 * the menu finishes with RESULT_OK. Nothing is saved here; the caller sends the update.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xtext.CEditText;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

/**
 * -用户昵称编辑
 */
public class UserNicknameEditorActivity extends BaseActivity {

    //输入框
    private CEditText mEditText;
    //昵称
    private String nickname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nickname_editor_layout);
        initView();
        initData();
        initActionBar(true, R.string.nick_name);
        createTextMenu(R.string.save);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mEditText = findView(R.id.user_nickname_editor_input_et);
        // Attached before initData, so the initial setText also runs this listener with equal text
        // and hides the menu.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String nick = mEditText.getText().toString().trim();
                // For example, with a starting nickname of "abc", the input " abc " trims to "abc"
                // and keeps the menu hidden.
                if (!StringUtils.isNullOrEmpty(nick) && !nick.equals(nickname)) {
                    setMenuVisible(true);
                } else {
                    setMenuVisible(false);
                }
            }
        });
    }

    private void initData() {
        nickname = AppData.getNickname();
        if (nickname == null) {
            // A null nickname becomes "" so the listener's equals check never compares against
            // null.
            nickname = "";
        }
        mEditText.setText(nickname);
        // Puts the cursor after the current text.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public void onMenuItemClick() {
        // Trimmed again here, so the returned value matches the text the listener checked.
        String nick = mEditText.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("nickname", nick);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

}
