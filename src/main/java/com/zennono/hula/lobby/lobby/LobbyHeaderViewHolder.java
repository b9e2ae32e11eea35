/*
 * Shows the user's avatar, name, level, gold and diamonds, reading them from AppData on every bind
 * rather than from the item's data. So updating AppData and then calling the adapter's
 * refreshHeaderBlock is how the header picks up new values. Tapping the avatar opens the user's
 * home page; tapping gold or diamonds opens the store.
 */
package com.zennono.hula.lobby.lobby;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

public class LobbyHeaderViewHolder extends BaseViewHolder implements View.OnClickListener {
    private ImageView mAvatarView;
    private TextView mGoldTextView;
    private TextView mDiamondTextView;
    private TextView mLevelView;
    private TextView mNameView;

    LobbyHeaderViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        // Only the avatar, gold and diamond views get click listeners; the name and level views do
        // not.
        mGoldTextView = itemView.findViewById(R.id.game_page_gold_tv);
        mDiamondTextView = itemView.findViewById(R.id.game_page_diamond_tv);
        mAvatarView = itemView.findViewById(R.id.game_page_icon_iv);
        mNameView = itemView.findViewById(R.id.game_page_name_tv);
        mLevelView = itemView.findViewById(R.id.game_page_level_tv);
        mAvatarView.setOnClickListener(this);
        mGoldTextView.setOnClickListener(this);
        mDiamondTextView.setOnClickListener(this);
    }

    @Override
    public void bind(Object data, int position) {
        // 头像
        ImageLoader.loadNormal(getContext(), AppData.getAvatarUrl(), mAvatarView);
        // 名字
        mNameView.setText(AppData.getNickname());
        // 等级
        mLevelView.setText(StringUtils.format(R.string.level_number, AppData.getLevel()));
        // 金币
        mGoldTextView.setText(NumUtils.getNumber(AppData.getGold()));
        // 钻石
        mDiamondTextView.setText(NumUtils.getNumber(AppData.getDiamond()));
    }

    @Override
    public void onClick(View v) {
        // Only three views share this listener, so the else branch covers exactly the gold and
        // diamond views.
        if (v.getId() == R.id.game_page_icon_iv) {
            onViewAction(Lobby.ACTION_USER_HOME_PAGE, AppData.getUid());
        } else {
            onViewAction(Lobby.ACTION_OPEN_STORE);
        }
    }
}
