/*
 * Shows the user's system notification messages, newest first, in a RecyclerView and loads them
 * from the message database in pages of 20. initData fills the list with the newest page,
 * insertMessage puts one new message at the top, and nextPage appends an older page keyed on the
 * time of the last row. Each row is drawn by the view holder. It picks an icon from the game named
 * in the message's extension, a title from the numeric content title, and body text from the quest
 * table or the text parser. Clicks are reported to the listener by adapter position. None of the
 * loading methods notify the RecyclerView, so the caller refreshes it after each change.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtendA0;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.utils.SystemNotificationText;
import com.zennono.hula.message.utils.SystemTextParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知适配器
 */
public class SystemNotificationAdapter extends RecyclerView.Adapter<SystemNotificationAdapter.SystemNotificationViewHolder> {

    /**
     * Page size for both the first load and each older page.
     */
    private static final int COUNT = 20;

    private Context mContext;
    private List<IMMessage> mDataList;

    private SimpleOnItemClickListener mListener;

    private SystemTextParser mTextParser;

    /**
     * Set once an older page comes back empty; from then on nextPage makes no more database
     * queries. initData does not clear it.
     */
    private boolean mLastFlag;

    public SystemNotificationAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
        mTextParser = new SystemTextParser();
    }

    //初始化数据
    public void initData() {
        // Clearing first makes repeated calls replace the list instead of appending a second copy
        // of the newest page.
        mDataList.clear();
        List<IMMessage> dataList = IMMessageDBManager.getInstance().getPage(AppData.getUid(), "system_chat_notification", COUNT);
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(dataList);
        }
    }

    //插入消息
    public void insertMessage(String moid) {
        // Looks the message up by id for the current user; an id with no stored row leaves the
        // list unchanged.
        IMMessage imMessage = IMMessageDBManager.getInstance().getItem(AppData.getUid().intValue(), moid);
        insertMessage(imMessage);
    }

    private void insertMessage(IMMessage imMessage) {
        if (imMessage != null) {
            // Index 0 is the newest message, so new arrivals go to the front.
            mDataList.add(0, imMessage);
        }
    }

    //下一页数据
    public boolean nextPage() {
        if (!mLastFlag && getItemCount() > 0) {
            int size = getItemCount() - 1;

            // The last row is the oldest loaded message, and its time keys the query for the next
            // page. For example, if the oldest row has time T, up to 20 rows are requested
            // relative to T.
            IMMessage imMessage = mDataList.get(size);
            List<IMMessage> dataList = IMMessageDBManager.getInstance().getLastPage(AppData.getUid(), "system_chat_notification", COUNT, imMessage.getTime());
            // An empty result marks the end of history and returns false. A list that has already
            // ended or is empty also returns false without querying.
            if (!dataList.isEmpty()) {
                mDataList.addAll(dataList);
                return true;
            } else {
                mLastFlag = true;
            }
        }
        return false;
    }

    @Override
    public SystemNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_system_notification_layout, parent, false);
        return new SystemNotificationViewHolder(root);
    }

    @Override
    public void onBindViewHolder(SystemNotificationViewHolder holder, int position) {
        IMMessage message = getItem(position);
        holder.bind(message);
    }

    public IMMessage getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class SystemNotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconView;

        private TextView mTitleView;
        private TextView mContentView;
        private TextView mTimeView;

        SystemNotificationViewHolder(View itemView) {
            super(itemView);
            mIconView = (ImageView) itemView.findViewById(R.id.system_notification_icon_iv);
            mTitleView = (TextView) itemView.findViewById(R.id.system_notification_name_tv);
            mContentView = (TextView) itemView.findViewById(R.id.system_notification_content_tv);
            mTimeView = (TextView) itemView.findViewById(R.id.system_notification_time_tv);
            itemView.setOnClickListener(this);
        }

        void bind(IMMessage message) {
            // The parsed extension is set back on the message before the icon and text setters use
            // it.
            IMExtendA0 extend = message.getIMExtend(IMExtendA0.class);
            message.setIMExtend(extend);

            setIconView(extend);
            setTextView(extend, message.getIMContent());
            mTimeView.setText(DateTime.getRelativeTime(mContext, message.getTime()));
        }

        private void setIconView(IMExtendA0 extend) {
            // Icon choice: no extension, game id 0, no stored game, or a game without an icon all
            // fall back to the default system icon. Only a stored game with an icon shows that
            // game's icon.
            if (extend == null) {
                ImageLoader.loadRes(mContext, R.drawable.icon_system_notification, mIconView);
                return;
            }

            int gameId = extend.getGameId();
            Game game = gameId == 0 ? null : GameDBManager.getInstance().getItem(gameId);
            if (game == null) {
                ImageLoader.loadRes(mContext, R.drawable.icon_system_notification, mIconView);
            } else {
                GameIcon icon = game.getIcon();
                if (icon != null) {
                    ImageLoader.loadGameIcon(mContext, icon.getIcon(), mIconView);
                } else {
                    ImageLoader.loadRes(mContext, R.drawable.icon_system_notification, mIconView);
                }
            }
        }

        private void setTextView(IMExtendA0 extend, IMContent content) {
            if (content != null) {
                // Extension data of the content is parsed before either text setter reads the
                // content.
                content.parseExtend();
            }
            // Order matters. V1 may set the body from a quest, then V3 sets it again from the
            // parser whenever content exists, so quest text only stays when content is null.
            setTextViewV1(extend);
            setTextViewV3(content);
        }

        private void setTextViewV1(IMExtendA0 extend) {
            // Only an extension whose int0 is 1 is looked up as a quest, using int1 as the quest
            // id. A missing quest leaves the body text as it was.
            if (extend != null && extend.getInt0() == 1) {
                Quest quest = QuestDBManager.getInstance().getItem(extend.getInt1());
                if (quest != null) {
                    mContentView.setText(LanguageManager.optValue(LanguageManager.CONFIG_TASK, quest.getDesc(), "code"));
                }
            }
        }

        private void setTextViewV3(IMContent content) {
            if (content != null) {
                // A title that parses to a positive number, such as "3", picks text 3 from
                // SystemNotificationText; anything else shows the generic system notification
                // title.
                int type = StringUtils.parseInt(content.getTitle());
                if (type > 0) {
                    mTitleView.setText(SystemNotificationText.getText(type));
                } else {
                    mTitleView.setText(R.string.system_notification);
                }

                if (mTextParser != null) {
                    mContentView.setText(mTextParser.parse(content));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Reports the holder's current adapter position, so the listener can fetch the
                // message with getItem.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
