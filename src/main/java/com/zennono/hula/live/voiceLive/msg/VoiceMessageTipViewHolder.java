/*
 * Shows a system tip line in the voice-room chat, where the whole item view is a TextView. The
 * content JSON's "text" code picks the message. Code 1 is a fixed welcome, and code 2 is a welcome
 * that names the user given by "uid", looked up in the user cache. A tap anywhere on the row
 * reports action 4.
 */
package com.zennono.hula.live.voiceLive.msg;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;

import org.json.JSONObject;

public class VoiceMessageTipViewHolder extends BaseViewHolder<VoiceLiveMessage> implements View.OnClickListener {
    private TextView mTextView;

    public VoiceMessageTipViewHolder(View itemView, SimpleViewListener mListener) {
        super(itemView, mListener);
        mTextView = (TextView) itemView;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(VoiceLiveMessage data, int position) {
        mTextView.setText(getTipText(data.getContent()));
    }

    /**
     * Returns null for empty or non-JSON content, for any code other than 1 or 2, and for an
     * uncached user. TextView shows null as empty text.
     */
    private String getTipText(String content) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        JSONObject obj = JsonUtils.toJsonObj(content);
        if (obj == null) {
            return null;
        }
        String text = null;
        switch (obj.optInt("text")) {
            case 1:
                text = getContext().getString(R.string.voice_room_welcome_message);
                break;
            case 2:
                int uid = obj.optInt("uid");
                UserRepository mUserRepository = Cache.getUserRepository();
                UserObject user = mUserRepository.get(uid);
                if (user != null) {
                    text = StringUtils.format(R.string.voice_room_welcome_member, Users.getName(user));
                } else {
                    // An uncached user triggers a cache update for that uid, and this bind shows
                    // nothing.
                    mUserRepository.update(uid);
                }
                break;
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        onViewAction(4);
    }
}
