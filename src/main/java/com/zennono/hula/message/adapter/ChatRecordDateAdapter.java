/*
 * Builds one calendar card per month in which a chat has messages, plus the current month, so a
 * day can be picked to jump into the chat. initData reads message times, adds the current time,
 * sorts them and walks them in order. setTimeRecord merges each time into the last card when year
 * and month match, or appends a new card. Because only the last card is checked, the ascending
 * sort is what keeps each month to one card. Tapping a day looks up a message id for that day and
 * opens the chat room.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.TimeRecord;
import com.zennono.hula.message.widgets.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ChatRecordDateAdapter extends RecyclerView.Adapter<ChatRecordDateAdapter.ChatRecordDateViewHolder> {

    private Context mContext;

    private List<TimeRecord> mDataList;

    private String mChatId;

    /**
     * Current year, compared with each card's year to find the current month.
     */
    private int mYear;

    /**
     * Current month as 1 to 12, compared with each card's month.
     */
    private int mMonth;

    public ChatRecordDateAdapter(Context context) {
        this.mContext = context;

        this.mDataList = new ArrayList<>();
    }

    public void initData(String chatId) {
        mChatId = chatId;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added here and subtracted again in onDaySelected.
        mMonth = calendar.get(Calendar.MONTH) + 1;

        List<Long> list = IMMessageDBManager.getInstance().getTimeList(AppData.getUid(), chatId, 1);
        // With no stored message times no cards are made, not even one for the current month.
        if (!list.isEmpty()) {
            // Adding now makes sure the current month's card exists and, as the largest time after
            // sorting, is processed last.
            list.add(System.currentTimeMillis());
            Collections.sort(list);
            for (Long time : list) {
                calendar.setTimeInMillis(time);
                setTimeRecord(calendar);
            }
        }
    }

    private void setTimeRecord(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        TimeRecord record = getTimeRecord(year, month);
        if (record == null) {
            record = addTimeRecord(year, month);
            // The weekday of the month's first day, 1 for Sunday, gives day 1's column.
            record.setFirst(TimeUtils.getFirstDayWeekOfMonth(year, month));

            mDataList.add(record);
        }

        // In the current month the card ends at the day being processed. Example: messages on days
        // 3 and 10 with today the 14th set days to 3, 10 and then 14, so the card shows 14 days
        // with index 13 checked. Other months show their full length with nothing checked.
        if (mYear == year && mMonth == month) {
            record.setDays(day);
            // Keeps the day of the latest time seen for that month.
            record.setDay(day);
            record.setChecked(day - 1);
        } else {
            record.setDays(TimeUtils.getMonthDays(year, month));
            record.setDay(day);
            record.setChecked(-1);
        }
    }

    /**
     * Looks only at the last card and relies on the sorted input; null tells setTimeRecord to make
     * a new card.
     */
    private TimeRecord getTimeRecord(int year, int month) {
        int count = mDataList.size();
        if (count > 0) {
            TimeRecord record = mDataList.get(count - 1);
            if (record.getYear() == year && record.getMonth() == month) {
                record.setYear(year);
                record.setMonth(month);

                return record;
            }
        }
        return null;
    }

    private TimeRecord addTimeRecord(int year, int month) {
        TimeRecord record = new TimeRecord();
        record.setYear(year);
        record.setMonth(month);

        return record;
    }

    @Override
    public ChatRecordDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_chat_record_date_layout, parent, false);
        return new ChatRecordDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatRecordDateViewHolder holder, int position) {
        TimeRecord record = mDataList.get(position);
        holder.bind(record);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ChatRecordDateViewHolder extends RecyclerView.ViewHolder implements CalendarView.OnDaySelectedListener {

        private CalendarView calendar_cv;

        private TextView title_tv;

        ChatRecordDateViewHolder(View itemView) {
            super(itemView);

            title_tv = (TextView) itemView.findViewById(R.id.chat_record_date_item_title_tv);
            calendar_cv = (CalendarView) itemView.findViewById(R.id.chat_record_date_item_calendar_cv);
            calendar_cv.setOnDaySelectedListener(this);
        }

        public void bind(TimeRecord record) {
            // Title is the year, a dash and the unpadded month number.
            title_tv.setText(record.getYear() + "-" + record.getMonth());

            calendar_cv.setDate(record.getYear(), record.getMonth(), record.getDays(), record.getFirst(), record.getChecked());
        }

        @Override
        public void onDaySelected(int year, int month, int day) {
            // getInstance starts at the current moment, so only year, month and day are replaced
            // and the time of day stays the current one.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, day);
            long time = calendar.getTimeInMillis();

            // The chat type is read from the database because the adapter stores only the chat id;
            // the context must be a BaseActivity for the navigation cast.
            String moid = IMMessageDBManager.getInstance().getMoId(AppData.getUid(), mChatId, time);
            int chatType = IMChatDBManager.getInstance().getChatType(AppData.getUid(), mChatId);
            Navigation.startChatRoomActivity((BaseActivity) mContext, mChatId, chatType, moid, "");
        }
    }

}
