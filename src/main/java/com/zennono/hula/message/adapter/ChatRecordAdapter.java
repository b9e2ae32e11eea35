/*
 * Searches one chat's stored messages for a keyword and shows each hit with the sender's avatar,
 * name and time, and the text with its first match coloured. search runs the query, replaces the
 * list, and keeps the keyword and a pattern that every bound row then reuses for highlighting.
 * Tapping a row opens that chat at the message and passes the keyword on.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRecordAdapter extends RecyclerView.Adapter<ChatRecordAdapter.ChatRecordViewHolder> {

    private Context mContext;

    private List<IMMessage> mDataList;

    private String mKeyword;

    /**
     * Built by search; while null, rows show plain text.
     */
    private Pattern mPattern;

    /**
     * Highlight colour, read once from resources in the constructor.
     */
    private int mLightColor;

    public ChatRecordAdapter(Context context) {
        this.mContext = context;

        this.mDataList = new ArrayList<>();

        mLightColor = CompatUtils.getColor(mContext, R.color.colorLightText);
    }

    public boolean search(String chatId, String key) {
        mKeyword = key;
        // Pattern.quote makes the keyword literal, so "a.b" matches only "a.b" and not "axb".
        // CASE_INSENSITIVE lets "Hi" match "hi".
        mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")", Pattern.CASE_INSENSITIVE);

        List<IMMessage> list = IMMessageDBManager.getInstance().searchText(AppData.getUid(), chatId, mKeyword);

        // The list is cleared only after the query returns, then refilled; the caller must notify
        // the adapter. Returns false when nothing matched.
        mDataList.clear();
        mDataList.addAll(list);

        return mDataList.size() > 0;
    }

    @Override
    public ChatRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_chat_record_layout, parent, false);
        return new ChatRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatRecordViewHolder holder, int position) {
        IMMessage message = mDataList.get(position);
        holder.bind(message);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ChatRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView title_tv;
        private TextView desc_tv;
        private TextView time_tv;

        private IMMessage mMessage;

        ChatRecordViewHolder(View itemView) {
            super(itemView);

            icon_iv = (ImageView) itemView.findViewById(R.id.chat_record_item_icon_iv);
            title_tv = (TextView) itemView.findViewById(R.id.chat_record_item_name_tv);
            desc_tv = (TextView) itemView.findViewById(R.id.chat_record_item_content_tv);
            time_tv = (TextView) itemView.findViewById(R.id.chat_record_item_time_tv);

            itemView.setOnClickListener(this);
        }

        public void bind(IMMessage message) {
            this.mMessage = message;

            // When the sender is not cached, the default avatar and name show and no update is
            // requested.
            UserObject object = Cache.getUserRepository().get(message.getFrom());
            if (object == null) {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                title_tv.setText(R.string.default_nick_name);
            } else {
                ImageLoader.loadNormal(mContext, object.getAvatarUrl(), icon_iv);
                title_tv.setText(Users.getName(object));
            }

            desc_tv.setText(getLightText(message.getContent()));

            time_tv.setText(DateTime.getDateTime(message.getTime()));
        }

        private CharSequence getLightText(String text) {
            if (text != null && mPattern != null) {
                Matcher matcher = mPattern.matcher(text);
                // Only the first occurrence is coloured. Example: text "hello Hello" with keyword
                // "hello" colours characters 0 to 5 only. Text where the pattern finds nothing
                // comes back unchanged.
                if (matcher.find()) {
                    SpannableString spannableString = new SpannableString(text);
                    ForegroundColorSpan span = new ForegroundColorSpan(mLightColor);
                    spannableString.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return spannableString;
                }
            }
            return text;
        }

        @Override
        public void onClick(View v) {
            // Uses the message's own chat id and target type and hands the keyword to the opened
            // chat room; the context must be a BaseActivity.
            Navigation.startChatRoomActivity((BaseActivity) mContext, mMessage.getChatId(), mMessage.getToType(), mMessage.getMoid(), mKeyword);
        }
    }

}
