package com.zennono.hula.message.chat2;

import com.zennono.hula.message.R;

/**
 * The "more" panel of the chat input: album, photo, video, call, name card and gift. An option is
 * known by its icon's drawable id.
 */
class ChatOptions {

    private static final int[] ICONS = {
            R.drawable.chat_option_album,
            R.drawable.chat_option_photo,
            R.drawable.chat_option_video,
            R.drawable.chat_option_call,
            R.drawable.chat_option_name_card,
            R.drawable.chat_option_gift
    };

    private static final int[] NAMES = {
            R.string.chat_option_album,
            R.string.chat_option_photo,
            R.string.chat_option_video,
            R.string.chat_option_call,
            R.string.chat_option_name_card,
            R.string.chat_option_gift
    };

    /**
     * Single and group chats have every option; other chats have no input, so none.
     */
    static int[] getOptions(int chatType) {
        return chatType == 1 || chatType == 2 ? ICONS : new int[0];
    }

    /**
     * @return the string id of the option's name
     */
    static int getName(int option) {
        int id = getId(option);
        return id > 0 ? NAMES[id - 1] : 0;
    }

    /**
     * @return 1 album, 2 photo, 3 video, 4 call, 5 name card, 6 gift, 0 unknown
     */
    static int getId(int option) {
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i] == option) return i + 1;
        }
        return 0;
    }
}
