/*
 * Builds a date-grouped list of one chat's link messages and shows it in a RecyclerView with two
 * row kinds. initData reads link messages from the message database and turns them into records,
 * putting a date header record before the first message of each date. searchKeyword fills a second
 * list of matching records and sets the keyword and compiled pattern that both the adapter and the
 * link row holder read. getRecord and getItemCount pick the full or filtered list by whether the
 * keyword is empty, so clearSearch brings the full list back. Link rows colour the first keyword
 * match in their description and report taps to the listener.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameText;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.LinkRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRecordLinkAdapter extends BaseViewAdapter<BaseViewHolder<LinkRecord>> {

    /**
     * Records matching the current keyword; only shown while mKeyword is non-empty.
     */
    private List<LinkRecord> mRecordList = new ArrayList<>();
    /**
     * Full list in display order: each date header is followed by the link records of that date.
     */
    private List<LinkRecord> mDataList = new ArrayList<>();

    private String mKeyword;
    /**
     * Keyword quoted so regex characters match literally; the row holder reads it to colour the
     * match, and it is null when no search is active.
     */
    private Pattern mPattern;
    private int mLightColor;

    public ChatRecordLinkAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
        mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
    }

    /**
     * Walks messages in the order the query returns them, so a date gets one header, at the first
     * message that carries it. Example: messages on D1, D1, D2 give header D1, item, item, header
     * D2, item. A later message of an already seen date gets no header of its own. A null result
     * leaves the list as it was.
     */
    public void initData(String groupId) {
        // Used only as a set of dates that already have a header; the stored value is never read.
        Map<String, Integer> dateMap = new HashMap<>();
        List<IMMessage> msgList = IMMessageDBManager.getInstance().searchLink(AppData.getUid(), groupId);
        if (msgList != null) {
            String date;
            for (IMMessage msg : msgList) {
                date = DateTime.getDateTime(msg.getTime());
                if (!dateMap.containsKey(date)) {
                    dateMap.put(date, 1);
                    LinkRecord group = new LinkRecord();
                    group.setGroup(true);
                    group.setTime(date);
                    mDataList.add(group);
                }
                LinkRecord item = new LinkRecord();
                item.setFrom(msg.getFrom());
                item.setMoId(msg.getMoid());
                item.setTime(date);
                // The message content becomes the title, while the description that is shown and
                // searched comes from the extension, so a record without an extension has null
                // content and never matches a search.
                item.setTitle(msg.getContent());
                IMExtendS extend = msg.getIMExtend(IMExtendS.class);
                if (extend != null) {
                    item.setGameId(extend.getGameId());
                    item.setContent(extend.getDesc());
                }
                mDataList.add(item);
            }
        }
    }

    public void clearSearch() {
        mKeyword = null;
        mPattern = null;
        mRecordList.clear();
    }

    /**
     * Tests only non-header records, with a case-sensitive substring check on the description, so
     * search results contain no date rows. An empty keyword is still stored, but getRecord and
     * getItemCount treat it as no search and show the full list.
     */
    public void searchKeyword(String keyword) {
        mRecordList.clear();
        mKeyword = keyword;
        // The parentheses form a group around the quoted keyword, so the whole keyword is the span
        // that getLightText colours.
        mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")");
        for (LinkRecord item : mDataList) {
            if (!item.isGroup()) {
                String content = item.getContent();
                if (content != null && content.contains(keyword)) {
                    mRecordList.add(item);
                }
            }
        }
    }

    /**
     * The position must index the same list that getItemCount sizes, so both use the same
     * empty-keyword test.
     */
    private LinkRecord getRecord(int position) {
        return StringUtils.isEmpty(mKeyword) ? mDataList.get(position) : mRecordList.get(position);
    }

    @Override
    public BaseViewHolder<LinkRecord> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<LinkRecord> holder = null;
        View view;
        // View types come from getItemViewType: 1 for date headers and 2 for link rows; any other
        // value leaves holder null.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_record_link_title_layout, parent, false);
                holder = new ChatRecordTitleViewHolder(view, mListener);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_record_link_layout, parent, false);
                holder = new ChatRecordLinkViewHolder(view, mListener);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<LinkRecord> holder, int position) {
        holder.bind(getRecord(position), position);
    }

    @Override
    public int getItemCount() {
        return StringUtils.isEmpty(mKeyword) ? mDataList.size() : mRecordList.size();
    }

    @Override
    public int getItemViewType(int position) {
        LinkRecord link = getRecord(position);
        return link.isGroup() ? 1 : 2;
    }


    class ChatRecordTitleViewHolder extends BaseViewHolder<LinkRecord> {

        private TextView tv;

        ChatRecordTitleViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);
            // The root view of the header layout is itself the TextView.
            tv = (TextView) itemView;
        }

        @Override
        public void bind(LinkRecord item, int position) {
            tv.setText(item.getTime());
        }
    }

    class ChatRecordLinkViewHolder extends BaseViewHolder<LinkRecord> implements View.OnClickListener {
        private ImageView from_icon_iv, icon_iv;
        private TextView from_name_tv, from_time_tv, title_tv, content_tv;

        private int mGameId;

        ChatRecordLinkViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);
            from_icon_iv = (ImageView) itemView.findViewById(R.id.chat_record_link_from_icon_iv);
            from_time_tv = (TextView) itemView.findViewById(R.id.chat_record_link_from_time_tv);
            from_name_tv = (TextView) itemView.findViewById(R.id.chat_record_link_from_name_tv);

            icon_iv = (ImageView) itemView.findViewById(R.id.chat_record_link_icon_iv);
            title_tv = (TextView) itemView.findViewById(R.id.chat_record_link_title_tv);
            content_tv = (TextView) itemView.findViewById(R.id.chat_record_link_content_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(LinkRecord item, int position) {
            // When the sender is not in the cache, the row shows the default avatar and name and
            // asks the repository to update that user.
            UserObject user = Cache.getUserRepository().get(item.getFrom());
            if (user == null) {
                ImageLoader.loadDefaultAvatar(getContext(), from_icon_iv);
                from_name_tv.setText(R.string.default_nick_name);
                Cache.getUserRepository().update(item.getFrom());
            } else {
                ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), from_icon_iv);
                from_name_tv.setText(Users.getName(user));
            }
            from_time_tv.setText(item.getTime());
            title_tv.setText(GameText.parse(item.getTitle()));

            mGameId = item.getGameId();
            // Cleared first because holders are reused; without it, a record with no game or no
            // icon would keep the icon of the row bound before.
            icon_iv.setImageDrawable(null);
            Game game = GameDBManager.getInstance().getItem(mGameId);
            if (game != null) {
                GameIcon icon = game.getIcon();
                if (icon != null) {
                    ImageLoader.loadGameIcon(getContext(), icon.getIcon(), icon_iv);
                }
            }
            content_tv.setText(getLightText(GameText.parse(item.getContent())));

        }

        /**
         * Colours only the first match, and returns the plain text when there is no active search,
         * no content or no match. Example: keyword ab on xaby spans characters 1 to 3.
         */
        private CharSequence getLightText(String content) {
            if (mPattern != null && content != null) {
                Matcher matcher = mPattern.matcher(content);
                if (matcher.find()) {
                    SpannableString spanText = new SpannableString(content);
                    spanText.setSpan(
                            new ForegroundColorSpan(mLightColor),
                            matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return spanText;
                }
            }
            return content;
        }

        @Override
        public void onClick(View view) {
            // Resolves the record at click time, so it comes from whichever list is active then.
            // The position is -1 while the row is not bound to one.
            int position = getAdapterPosition();
            if (position >= 0) {
                // Action code 1 passes the tapped link record to the listener.
                onViewAction(1, getRecord(position));
            }
        }
    }
}
