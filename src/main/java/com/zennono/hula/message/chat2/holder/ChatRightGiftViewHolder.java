package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.IMExtendA;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

/**
 * Outgoing gift: int0 of the extend is the receiver, int1 the gift item.
 */
public class ChatRightGiftViewHolder extends ChatBubbleViewHolder {

    private ImageView mIconView;
    private TextView mTextView;

    public ChatRightGiftViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_right_gift_view);
        mIconView = itemView.findViewById(R.id.chat_item_right_gift_icon_iv);
        mTextView = itemView.findViewById(R.id.chat_item_right_gift_text_tv);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        IMExtendA extend = message.getIMExtend(IMExtendA.class);
        if (extend != null) {
            mTextView.setText(StringUtils.format(R.string.chat_gift_content, Users.getName(extend.getInt0()), extend.getInt2()));
            Item item = ItemDBManager.getInstance().getItem(extend.getInt1());
            if (item != null) {
                ImageLoader.load(getContext(), item.getIcon("icon1"), "_256x256", mIconView);
            } else {
                ImageLoader.clear(getContext(), mIconView);
            }
        }
        setState(message);
    }
}
