/*
 * Registration step that collects the birth date. The DatePicker starts at today minus 13 years,
 * which is also its maximum. onDateChanged keeps the chosen year, month and day in fields. The
 * next button formats them as yyyy-MM-dd, stores the result in the registration data, saves it
 * through AppData with the value 2, and opens the gender step. The registration data is kept
 * across recreation through the instance state.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;

import com.zennono.hula.R;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.TimeUtils;

import java.util.Calendar;

public class BirthdayActivity extends BaseActivity implements DatePicker.OnDateChangedListener,
    View.OnClickListener {

  private DatePicker mDatePicker;
  private View mNextButton;

  private RegisterReqData mRegisterInfo;

  private int mYear;
  /**
   * The month is zero-based, as DatePicker and Calendar use it, so January is 0.
   */
  private int mMonth;
  private int mDay;

  @Override
  protected void onCreate(Bundle save) {
    super.onCreate(save);

    setContentView(R.layout.activity_entry_birthday_layout);
    getBundle(save);
    initViews();
    initDatePicker();
  }

  private void initViews() {
    findView(R.id.entry_back_button_view).setOnClickListener(this);

    mDatePicker = (DatePicker) findView(R.id.entry_birthday_calendar_view);
    // Stops the picker's inner fields from taking focus, so the date is changed through the picker
    // rather than typed in.
    mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    mNextButton = findView(R.id.entry_next_step_button);
    mNextButton.setOnClickListener(this);
  }

  private void getBundle(Bundle save) {
    if (save != null) {
      mRegisterInfo = (RegisterReqData) save.getSerializable("data");
    } else {
      mRegisterInfo = (RegisterReqData) getIntent().getSerializableExtra("data");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle save) {
    save.putSerializable("data", mRegisterInfo);
    super.onSaveInstanceState(save);
  }

  // Selectable range: between 13 and 80 years before today
  private void initDatePicker() {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(System.currentTimeMillis());
    cal.add(Calendar.YEAR, -13);

    // The fields start at the maximum date, so pressing next without touching the picker submits
    // that date.
    mYear = cal.get(Calendar.YEAR);
    mMonth = cal.get(Calendar.MONTH);
    mDay = cal.get(Calendar.DAY_OF_MONTH);

    long max = cal.getTimeInMillis();
    // cal is moved in place, so this 67 counts from the maximum date, not from today.
    cal.add(Calendar.YEAR, -67);
    long min = cal.getTimeInMillis();

    mDatePicker.setMinDate(min);
    mDatePicker.setMaxDate(max);
    mDatePicker.init(mYear, mMonth, mDay, this);
    mNextButton.setEnabled(true);
  }

  @Override
  public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    mYear = year;
    mMonth = monthOfYear;
    mDay = dayOfMonth;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.entry_back_button_view:
        smoothFinish();
        break;
      case R.id.entry_next_step_button:
        nextStep();
        break;
      default:
        break;
    }
  }

  private void nextStep() {
    // With no registration data, pressing next does nothing.
    if (mRegisterInfo != null) {
      // getInstance starts from the current moment and only the date fields are overwritten. The
      // time of day does not matter, because the format keeps only the date.
      final Calendar cal = Calendar.getInstance();
      cal.set(Calendar.YEAR, mYear);
      cal.set(Calendar.MONTH, mMonth);
      cal.set(Calendar.DAY_OF_MONTH, mDay);

      final String birth = TimeUtils.format(cal.getTime(), "yyyy-MM-dd");
      mRegisterInfo.setBirthday(birth);

      AppData.saveRegisterInfo(mRegisterInfo, 2);
      UserLog.postRegStep(mRegisterInfo, "birth_button");

      Navigation.startGenderActivity(this, mRegisterInfo);
    }
  }

  // The back key is swallowed on this registration step
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Other keys fall through to super, so the only way back is the back button view.
    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
  }
}
