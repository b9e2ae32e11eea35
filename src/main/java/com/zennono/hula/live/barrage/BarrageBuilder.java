/*
 * Turns a BarrageItem into a banner view inside the given container: type 1 gives a VIP entry
 * banner, type 2 a gift banner. Each builder inflates its layout, adds it to the container itself
 * and fills it from user names, the room cache and the item database, so callers receive a view
 * already attached.
 */
package com.zennono.hula.live.barrage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

public class BarrageBuilder {

    /**
     * Any other type returns null, and the emitter then skips the item.
     */
    public View build(ViewGroup viewGroup, BarrageItem item) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = null;
        switch (item.getType()) {
            case 1:
                view = buildVip(layoutInflater, viewGroup, item);
                break;
            case 2:
                view = buildGift(layoutInflater, viewGroup, item);
                break;
        }
        return view;
    }

    private View buildVip(LayoutInflater layoutInflater, ViewGroup viewGroup, BarrageItem item) {
        // Inflated without attaching, so layout params come from the parent, then added
        // explicitly.
        View view = layoutInflater.inflate(R.layout.view_voice_room_vip_barrage_layout, viewGroup, false);

        TextView contentTv = view.findViewById(R.id.voice_room_barrage_content_tv);
        TextView titleTv = view.findViewById(R.id.voice_room_barrage_title_tv);
        ImageView medalIv = view.findViewById(R.id.voice_room_barrage_medal_iv);

        // The VIP level is turned into a display name and placed in the vip_user_barrage text.
        String vip = HulaTools.getUserVipName(viewGroup.getContext(), item.getVip());
        contentTv.setText(StringUtils.format(R.string.vip_user_barrage, vip));

        titleTv.setText(Users.getName(item.getUid()));
        HulaTools.setUserVipMedal(medalIv, item.getVip());
        // The medal shows only for a positive VIP level.
        medalIv.setVisibility(item.getVip() > 0 ? View.VISIBLE : View.GONE);

        // Attaching here matters: the emitter treats a non-empty container as a barrage still
        // playing.
        viewGroup.addView(view);

        // Consume clicks so they do not reach the views below
        view.setOnClickListener(v -> {

        });

        return view;
    }

    private View buildGift(LayoutInflater layoutInflater, ViewGroup viewGroup, BarrageItem item) {
        View view = layoutInflater.inflate(R.layout.view_voice_room_gift_barrage_layout, viewGroup, false);

        viewGroup.addView(view);

        View clickView = view.findViewById(R.id.voice_room_gift_barrage_click_view);
        TextView contentTv = view.findViewById(R.id.voice_room_gift_barrage_content_tv);
        TextView titleTv = view.findViewById(R.id.voice_room_gift_barrage_title_tv);
        ImageView iconIv = view.findViewById(R.id.voice_room_gift_barrage_icon_iv);
        TextView numberTv = view.findViewById(R.id.voice_room_gift_barrage_number_tv);
        TextView goBtn = view.findViewById(R.id.voice_room_gift_barrage_go_btn);

        String uName = Users.getName(item.getUid());
        String tName = Users.getName(item.getTarget());

        // The room may be absent from the cache; the title then shows room number 0.
        RoomObject roomObject = Cache.getRoomRepository().get(item.getRid());
        contentTv.setText(StringUtils.format(R.string.voice_room_gift_barrage_content, uName, tName));
        titleTv.setText(StringUtils.format(R.string.voice_room_gift_barrage_title, roomObject == null ? 0 : roomObject.getRoomId()));

        // Without a matching item record, the icon view keeps its layout default.
        Item gift = ItemDBManager.getInstance().getItem(item.getGift());
        if (gift != null) {
            String url = gift.getIcon("icon1");
            ImageLoader.loadBarrageImage(viewGroup.getContext(), url, "_128x128", iconIv);
        }

        numberTv.setText(StringUtils.format(R.string.number_prefix, item.getCount()));

        // The go button and tap target are active only while the user is in a live room other than
        // the barrage's room. When the user is in no room, or already in that room, the button is
        // hidden and taps are cleared.
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null && liveRoom.getRoomId() != item.getRid()) {
            goBtn.setVisibility(View.VISIBLE);
            clickView.setOnClickListener(v -> {
                Navigation.startVoiceLiveActivity(view.getContext(), item.getRid());
            });
        } else {
            goBtn.setVisibility(View.GONE);
            clickView.setOnClickListener(null);
        }

        return view;
    }
}
