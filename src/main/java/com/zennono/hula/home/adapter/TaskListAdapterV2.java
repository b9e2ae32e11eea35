/*
 * Feeds a RecyclerView with the user's quest entries. updateList copies in every entry whose state
 * is not 4, and sortList orders them. Each TaskViewHolder then looks up the matching Quest by qid
 * in QuestDBManager to fill in the title, description, progress, reward and a state-styled button.
 * The adapter's list is the only store that getItemCount, getItem and binding read, and
 * updateList, sortList and removeItem never notify the adapter, so callers must do that
 * afterwards. Taps on a row's button go to the shared listener with the row's adapter position.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.UserQuestData;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 任务列表数据Adapter
 */
public class TaskListAdapterV2 extends RecyclerView.Adapter<TaskListAdapterV2.TaskViewHolder> {

    private Context mContext;
    /**
     * Owned by the adapter and filled in place; updateList clears it instead of keeping the
     * caller's list, so later changes to that list do not reach the adapter.
     */
    private List<UserQuestData> mDataList;
    private SimpleOnItemClickListener mListener;

    public TaskListAdapterV2(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * A null or empty argument leaves the list empty. Example: entries with states [1, 4, 3] yield
     * two items, in the given order, until sortList is called.
     */
    public void updateList(List<UserQuestData> list) {
        mDataList.clear();
        if (list != null && !list.isEmpty()) {
            for (UserQuestData data : list) {
                // 取出状态不是4的任务
                if (data.getState() != 4) {
                    mDataList.add(data);
                }
            }
        }
    }

    public void sortList() {
        // 任务排序: 1.状态 - 已经完成并未领奖状态排前面（3），2.任务Id - 小的排前面
        Collections.sort(mDataList, (o1, o2) -> {
            // Entries with state 3 go before all others; when both or neither have state 3, ret
            // stays 0 and the qid decides. Example: (state 1, qid 5), (state 3, qid 9), (state 2,
            // qid 2) sort as qid 9, qid 2, qid 5. Collections.sort is stable, so equal qids keep
            // their order.
            int ret = 0;

            // 比较任务状态
            if (o1.getState() != o2.getState()) {
                // 已完成未领奖的优先排前面
                if (o1.getState() == 3) {
                    ret = -1;
                } else if (o2.getState() == 3) {
                    ret = 1;
                }
            }

            // 按照任务Id进行排序
            if (ret == 0) {
                // Integer.compare avoids the overflow that subtracting two large qids could give.
                ret = Integer.compare(o1.getQid(), o2.getQid());
            }
            return ret;
        });
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_layout, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public UserQuestData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Removes only the first entry with this qid; nothing is notified, so the caller must refresh
     * the view.
     */
    public void removeItem(int qid) {
        for (Iterator<UserQuestData> it = mDataList.iterator(); it.hasNext(); ) {
            UserQuestData data = it.next();
            if (data.getQid() == qid) {
                it.remove();
                break;
            }
        }
    }

    /**
     * ViewHolder
     */
    class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mProgressView;
        private TextView mTitleView;
        private TextView mContentView;
        private TextView mRewardView;
        private ImageView mRewardImage;
        private TextView mExpView;
        private TextView mReceiveBtn;

        /**
         * Looks up the row views once; only the receive button, not the whole row, triggers
         * onClick.
         */
        TaskViewHolder(View itemView) {
            super(itemView);
            mProgressView = (TextView) itemView.findViewById(R.id.task_item_progress_tv);
            mTitleView = (TextView) itemView.findViewById(R.id.task_item_title_tv);
            mContentView = (TextView) itemView.findViewById(R.id.task_item_content_tv);
            mRewardView = (TextView) itemView.findViewById(R.id.task_item_reward_tv);
            mRewardImage = (ImageView) itemView.findViewById(R.id.task_item_reward_iv);
            mExpView = (TextView) itemView.findViewById(R.id.task_item_exp_tv);
            mReceiveBtn = (TextView) itemView.findViewById(R.id.task_item_receive_btn);
            mReceiveBtn.setOnClickListener(this);
        }

        /**
         * The quest definition is fetched by qid on every bind, so name, params and reward come
         * from the database while progress and state come from the user data.
         */
        public void bind(UserQuestData data) {
            // 获取任务信息
            Quest quest = QuestDBManager.getInstance().getItem(data.getQid());
            if (quest != null) {
                // 设置任务内容
                setTaskTitle(quest.getName());
                setTaskContent(quest.getDesc());
                // 设置任务完成进度
                setTaskProgress(data.getProgress(), quest.getParams());
                // 设置任务奖励
                setTaskReward(quest.getReward());
                // 设置任务状态
                setTaskState(data.getState());

            } else {
                // Clears the texts when no quest matches, so a recycled holder does not show
                // another row's text.
                mProgressView.setText("");
                mTitleView.setText("");
                mRewardView.setText("");
                mExpView.setText("");
                mContentView.setText("");
                mReceiveBtn.setText("");
            }
        }

        /**
         * 设置任务奖励
         */
        private void setTaskReward(String reward) {
            // Clears the reward text, exp text and icon first, so a recycled row keeps nothing
            // when the reward is empty, unparseable or has no known key.
            mRewardView.setText("");
            mExpView.setText("");
            mRewardImage.setImageDrawable(null);
            if (!StringUtils.isEmpty(reward)) {
                // 任务奖励格式：{"diamond":3, "exp":5}
                JSONObject jsonObject = JsonUtils.toJsonObj(reward);
                if (jsonObject != null && jsonObject.length() > 0) {
                    // Only one currency is shown, and diamond wins over gold when both keys exist.
                    // Example: {"diamond":3, "exp":5} shows the diamond icon with 3 and an exp of
                    // 5.
                    if (jsonObject.has("diamond")) {
                        mRewardImage.setImageResource(R.drawable.icon_item_diamond);
                        // optInt yields 0 if the value is missing or not a number.
                        String diamond = String.valueOf(jsonObject.optInt("diamond"));
                        mRewardView.setText(StringUtils.format(R.string.number_prefix, diamond));

                    } else if (jsonObject.has("gold")) {
                        mRewardImage.setImageResource(R.drawable.icon_item_gold);
                        String gold = String.valueOf(jsonObject.optInt("gold"));
                        mRewardView.setText(StringUtils.format(R.string.number_prefix, gold));
                    }

                    // Experience is read apart from the currency branch, so it shows even when
                    // there is no diamond or gold key.
                    if (jsonObject.has("exp")) {

                        String exp = String.valueOf(jsonObject.optInt("exp"));
                        mExpView.setText(StringUtils.format(R.string.number_prefix, exp));
                    }
                }
            } else {
                mRewardView.setText("");
                mExpView.setText("");
            }
        }

        /**
         * 设置任务标题
         */
        private void setTaskTitle(String title) {
            // The raw name goes through LanguageManager.optValue under the task config with the
            // argument "code", and the returned text is what gets shown.
            title = LanguageManager.optValue(LanguageManager.CONFIG_TASK, title, "code");
            mTitleView.setText(title);
        }

        /**
         * 设置任务内容
         */
        private void setTaskContent(String desc) {
            desc = LanguageManager.optValue(LanguageManager.CONFIG_TASK, desc, "code");
            mContentView.setText(desc);
        }

        /**
         * 设置任务完成进度
         */
        private void setTaskProgress(int progress, String params) {
            // The progress text is taken against the count in the quest's params and capped at it.
            // Example: progress 7 with count 5 formats 5 and 5 through percent_content; a missing
            // count gives 0 for both.
            if (!StringUtils.isEmpty(params)) {
                JSONObject jsonObject = JsonUtils.toJsonObj(params);
                if (jsonObject != null) {
                    int count = jsonObject.optInt("count");
                    // 进度不超过目标数量
                    int percent = Math.min(progress, count);
                    String content = StringUtils.format(R.string.percent_content, percent, count);
                    mProgressView.setText(content);
                    return;
                }
            }
            // Empty params, or params JsonUtils cannot parse, fall back to the literal 0/0.
            mProgressView.setText("0/0");
        }

        /**
         * 设置任务状态
         */
        private void setTaskState(int state) {
            // State 3 gets the claim background, claim text and white text. State 4 and every
            // other state share the take background and button color and differ only in text.
            switch (state) {
                case 3:
                    mReceiveBtn.setBackgroundResource(R.drawable.task_claim_btn);
                    mReceiveBtn.setText(R.string.reward_item_claim);
                    mReceiveBtn.setTextColor(Color.WHITE);
                    break;

                case 4:
                    mReceiveBtn.setBackgroundResource(R.drawable.task_take_btn);
                    mReceiveBtn.setText(R.string.have_completed);
                    mReceiveBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorTaskButton));
                    break;

                default:
                    mReceiveBtn.setBackgroundResource(R.drawable.task_take_btn);
                    mReceiveBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorTaskButton));
                    mReceiveBtn.setText(R.string.accept_an_assignment);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                // removed or laid out; the value is passed to the listener as is.
                int position = getAdapterPosition();
                mListener.onItemClick(position);
            }
        }
    }
}
