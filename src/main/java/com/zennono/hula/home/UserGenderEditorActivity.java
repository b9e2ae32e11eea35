/*
 * Lets the user choose male or female and reports the choice back. The sex field starts from the
 * stored user model and changes when either row is clicked. setSelected redraws the check marks
 * from it. onActivityFinish sends "gender" only if it differs from the stored value.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;

public class UserGenderEditorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mMaleView;
    private ImageView mFemaleView;

    /**
     * 1 is male and 2 is female; any other stored value leaves both rows unchecked.
     */
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gender_editor_layout);
        sex = AppData.getUserModel().getSex();
        initView();
        // Must follow initView because setSelected uses both image views.
        setSelected();
        initActionBar(true, R.string.gender);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mMaleView = findView(R.id.user_gender_editor_male_iv);
        mFemaleView = findView(R.id.user_gender_editor_female_iv);
        findView(R.id.user_gender_editor_male_rl).setOnClickListener(this);
        findView(R.id.user_gender_editor_female_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_gender_editor_male_rl) {
            sex = 1;
            setSelected();
        } else if (id == R.id.user_gender_editor_female_rl) {
            sex = 2;
            setSelected();
        }
    }

    private void setSelected() {
        switch (sex) {
            case 1:
                mMaleView.setVisibility(View.VISIBLE);
                mFemaleView.setVisibility(View.GONE);
                break;
            case 2:
                mMaleView.setVisibility(View.GONE);
                mFemaleView.setVisibility(View.VISIBLE);
                break;
            // For example, a stored sex of 0 hides both check marks until a row is tapped.
            default:
                mMaleView.setVisibility(View.GONE);
                mFemaleView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected boolean onActivityFinish(int resultCode) {
        Intent intent = new Intent();
        // With no change the Intent has no "gender" extra, so the profile screen reads its default
        // of 0 and skips the save.
        if (sex != AppData.getUserModel().getSex()) {
            intent.putExtra("gender", sex);
        }
        setResult(RESULT_OK, intent);
        smoothFinish();
        return true;
    }

}
