/*
 * Lets the user pick a birth date and hands the change back to the calling screen. The birthday
 * and age fields start from the stored user model and are replaced whenever the shared DateDialog
 * reports a date. onActivityFinish compares them with the stored value to decide whether the
 * result Intent carries them. Both clickable rows open the same picker.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.DateDialog;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;

public class UserBirthdayEditorActivity extends BaseActivity implements View.OnClickListener {

    //年令
    private TextView mAgeTextView;

    /**
     * Created lazily on the first showDatePicker call and reused after that; onDestroy dismisses
     * and clears it.
     */
    private DateDialog mDialog;

    //出生年月
    private String birthday;
    //年龄
    private int age;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_birthday_editor_layout);
        initView();
        initData();
        initActionBar(true, R.string.birth_day);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mAgeTextView = findView(R.id.user_birthday_editor_age_tv);
        findView(R.id.user_birthday_editor_age_rl).setOnClickListener(this);
        findView(R.id.user_birthday_editor_constellation_rl).setOnClickListener(this);
    }

    private void initData() {
        birthday = AppData.getUserModel().getBirthday();
        age = AppData.getUserModel().getAge();
        mAgeTextView.setText(StringUtils.format(R.string.unit_years, age));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The age row and the constellation row behave the same: both open the date picker.
        if (id == R.id.user_birthday_editor_age_rl) {
            showDatePicker();
        } else if (id == R.id.user_birthday_editor_constellation_rl) {
            showDatePicker();
        }
    }

    public void showDatePicker() {
        if (mDialog == null) {
            mDialog = new DateDialog(this);
        }
        // setDate is applied on every open with the current birthday field, so reopening shows the
        // last picked date. A max date of now keeps future dates out. The listener updates only
        // the local fields and the age label; nothing is saved here.
        mDialog.setTitleText(R.string.birth_day)
                .setDate(birthday, "yyyy-MM-dd")
                .setMaxDate(System.currentTimeMillis())
                .setListener((date)-> {
                    birthday = date;
                    age = TimeUtils.getAge(TimeUtils.toDate(birthday, "yyyy-MM-dd"));
                    mAgeTextView.setText(StringUtils.format(R.string.unit_years, age));
                }).show();
    }

    @Override
    protected boolean onActivityFinish(int resultCode) {
        Intent intent = new Intent();
        // Extras are added only for a real change. If the stored value is "1990-05-01" and the
        // user picked the same date, the Intent goes back empty. The result code is RESULT_OK
        // either way, so the caller must check for the extras.
        if (birthday != null && !birthday.equals(AppData.getUserModel().getBirthday())) {
            intent.putExtra("birthday", birthday);
            intent.putExtra("age", age);
        }
        setResult(RESULT_OK, intent);
        smoothFinish();
        // Returning true reports that this override has already finished the activity.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

}
