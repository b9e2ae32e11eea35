/*
 * Binds an incoming group invite row. It shows a fixed title and a description formatted with the
 * inviter's nickname from the repository. It also shows a group image built from the icon carried
 * in the message's IMExtendI extension. Taps on the invite bubble become action 6 along with the
 * tapped view, and long taps become action 7.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMExtendI;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftInviteViewHolder extends ChatMessageViewHolder {

    private TextView mTitleView;
    private TextView mDescView;
    private GroupImageView mImageView;
    private ChatGroup mGroup;


    public ChatLeftInviteViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        View textView = itemView.findViewById(R.id.chat_item_left_invite_view);
        mTitleView = (TextView) itemView.findViewById(R.id.chat_item_left_invite_title_tv);
        mDescView = (TextView) itemView.findViewById(R.id.chat_item_left_invite_desc_tv);
        mImageView = (GroupImageView) itemView.findViewById(R.id.chat_item_left_invite_image_iv);
        // Only the bubble gets listeners here; the whole row is not registered.
        textView.setOnClickListener(this);
        textView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        mTitleView.setText(R.string.chat_group_invite_title);
        IMExtendI extend = message.getIMExtend(IMExtendI.class);
        if (extend != null) {
            // The nickname stays empty when the uid is not positive, the user is unknown, or the
            // user has no nickname, and the text is still formatted.
            String nickName = "";
            if (extend.getUid() > 0) {
                UserObject user = mRepository.getUserInfo(extend.getUid());
                if (user != null && user.getNickName() != null) {
                    nickName = user.getNickName();
                }
            }
            String content = StringUtils.format(R.string.chat_group_invite_content, nickName);
            mDescView.setText(content);
            // The group is built on the first bind and again when a recycled row binds a message
            // with another icon. Binds with the same icon reuse it.
            if (mGroup == null || !StringUtils.equals(mGroup.getIcon(), extend.getIcon())) {
                mGroup = new ChatGroup();
                mGroup.setIcon(extend.getIcon());
            }
            // update(true) runs on every bind, for a reused group as well as a new one, before
            // getGroupIcon is read for the image view.
            mGroup.update(true);
            mImageView.load(mGroup.getGroupIcon(), true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_left_invite_view) {
            // Only this branch passes the tapped view along with the action number.
            onViewAction(6, view);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_invite_view) {
            onViewAction(7);
        }
        return super.onLongClick(view);
    }

}
