/*
 * Stateless helpers that push voice room and user data into the given views, each setting
 * visibility, image, text or colour from one value. Most map a small code to a resource: room
 * levels 1 to 4, VIP levels 1 to 3, roles 1, 2 and 4, and mic permissions 0, 2, 3 and 4, with
 * other values hiding the view or, for mic permission, leaving it unchanged. Price and duration
 * helpers read JSON strings using the keys "type", "count" and "duration". Hidden states use GONE
 * when the view should free its space and INVISIBLE where the layout must keep its place.
 */
package com.zennono.hula.live.voiceLive.tools;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.live.R;

import org.json.JSONObject;

import java.util.Locale;

public class VoiceRoomViews {

    /**
     * 设置音频房间等级
     * <LI>1：一级
     * <LI>2：二级
     * <LI>3：三级
     * <LI>4：四级
     */
    public static void setVoiceRoomLevel(ImageView levelIv, int level) {
        // Levels 1 to 4 each show their badge; 0, negatives and anything above 4 hide the view
        // with GONE so it takes no space.
        switch (level) {
            case 1:
                levelIv.setVisibility(View.VISIBLE);
                levelIv.setImageResource(R.drawable.voice_room_level_1);
                break;
            case 2:
                levelIv.setVisibility(View.VISIBLE);
                levelIv.setImageResource(R.drawable.voice_room_level_2);
                break;
            case 3:
                levelIv.setVisibility(View.VISIBLE);
                levelIv.setImageResource(R.drawable.voice_room_level_3);
                break;
            case 4:
                levelIv.setVisibility(View.VISIBLE);
                levelIv.setImageResource(R.drawable.voice_room_level_4);
                break;
            default:
                levelIv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置音频房间标签
     */
    public static void setVoiceRoomTag(TextView tagTv, int[] tags) {
        // A null or empty array hides the label; otherwise only tags[0] is shown, e.g. {7, 3}
        // looks up the key "7" in the tag config and ignores 3.
        if (tags == null || tags.length <= 0) {
            tagTv.setVisibility(View.GONE);
        } else {
            tagTv.setVisibility(View.VISIBLE);
            // 默认取第一个标签
            String value = String.valueOf(tags[0]);
            String tag = LanguageManager.getValue(LanguageManager.CONFIG_TAG, value);
            tagTv.setText(tag);
        }
    }

    /**
     * 设置音频房间国旗
     */
    public static void setVoiceRoomFlag(ImageView flagIv, String countryCode) {
        if (!StringUtils.isEmpty(countryCode)) {
            // Upper-casing with Locale.ROOT turns "us" into "US" whatever the device language, so
            // the flag lookup key does not vary by locale.
            ImageLoader.loadFlag(flagIv.getContext(), countryCode.toUpperCase(Locale.ROOT), flagIv);
            flagIv.setVisibility(View.VISIBLE);
        } else {
            flagIv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置音频房间标题
     */
    public static void setVoiceRoomTitle(TextView titleTv, int createdBy, String title) {
        if (!StringUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            // An empty title falls back to the creator's nickname from the user cache; if that
            // user is not cached the title is set blank rather than left stale.
            UserObject createdUser = Cache.getUserRepository().get(createdBy);
            if (createdUser == null) {
                titleTv.setText("");
            } else {
                // 默认为用户名称
                titleTv.setText(createdUser.getNickName());
            }
        }
    }

    /**
     * 设置音频房间Id
     */
    public static void setVoiceRoomId(TextView idTv, int id) {
        // Zero is treated as no id and clears the text; any other value, including negatives, is
        // formatted into the id string.
        if (id != 0) {
            idTv.setText(StringUtils.format(R.string.voice_room_title_id, id));
        } else {
            idTv.setText("");
        }
    }

    /**
     * 设置音频房间Desc
     */
    public static void setVoiceRoomDesc(View descView, TextView desTv, String des) {
        // An empty description hides the whole container, and the text view keeps whatever it held
        // before.
        if (!StringUtils.isEmpty(des)) {
            descView.setVisibility(View.VISIBLE);
            desTv.setText(des);
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * 清空音频房间用户性别
     */
    public static void clearVoiceRoomUserGender(TextView userName, int dipToPx) {
        // The dp value is converted to pixels for the current density before being set as padding,
        // and all four compound drawables are removed.
        userName.setCompoundDrawablePadding(ScreenUtils.dipToPx(userName.getContext(), dipToPx));
        userName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * 设置音频房间用户性别
     */
    public static void setVoiceRoomUserGender(TextView userName, int gender, int dipToPx) {
        // Only gender 1 gives the male icon; 0 or any other code gives the female icon, placed in
        // the end slot so it follows the text in both LTR and RTL.
        int resource = gender == 1 ?
                R.drawable.live_gender_male : R.drawable.live_gender_female;
        userName.setCompoundDrawablePadding(ScreenUtils.dipToPx(userName.getContext(), dipToPx));
        userName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resource, 0);
    }

    /**
     * 设置音频房间用户性别
     */
    public static void setVoiceRoomUserGender(ImageView genderIv, int gender) {
        // Same gender rule as the TextView variant: 1 is male, anything else female.
        int resource = gender == 1 ?
                R.drawable.live_gender_male : R.drawable.live_gender_female;

        genderIv.setImageResource(resource);
    }

    /**
     * 设置音频房间VIP用户名称
     */
    public static void setVoiceRoomUserVipName(TextView userNameTv, UserObject user) {
        // user must not be null; the name comes from Users.getName and the colour from the VIP
        // level.
        int vip = user.getVip();

        userNameTv.setText(Users.getName(user));

        // VIP 1 to 3 get their own colour; 0 and any other level reset to white, which matters
        // when views are reused for different users.
        switch (vip) {
            case 1:
                userNameTv.setTextColor(ContextCompat.getColor(userNameTv.getContext(), R.color.colorVip1));
                break;
            case 2:
                userNameTv.setTextColor(ContextCompat.getColor(userNameTv.getContext(), R.color.colorVip2));
                break;
            case 3:
                userNameTv.setTextColor(ContextCompat.getColor(userNameTv.getContext(), R.color.colorVip3));
                break;
            default:
                userNameTv.setTextColor(ContextCompat.getColor(userNameTv.getContext(), R.color.white));
                break;
        }
    }

    /**
     * 设置音频房间用户勋章
     */
    public static void setVoiceRoomUserMedal(ImageView medalIv, int vip) {
        // Only VIP 1 to 3 show a medal; other values hide it with GONE.
        switch (vip) {
            case 1:
                medalIv.setVisibility(View.VISIBLE);
                medalIv.setImageResource(R.drawable.icon_vip_medal_1);
                break;
            case 2:
                medalIv.setVisibility(View.VISIBLE);
                medalIv.setImageResource(R.drawable.icon_vip_medal_2);
                break;
            case 3:
                medalIv.setVisibility(View.VISIBLE);
                medalIv.setImageResource(R.drawable.icon_vip_medal_3);
                break;
            default:
                medalIv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置直播房间观众边框
     */
    public static void setVoiceRoomUserBorder(RoundedImageView avatarIv, ImageView headIv,
                                              ImageView borderIv, View emptyIv, int vip) {
        // emptyIv is hidden in every branch. VIP 1 to 3 show a head ornament and border and tint
        // the avatar border with the level colour.
        switch (vip) {
            case 1:
                emptyIv.setVisibility(View.GONE);
                headIv.setVisibility(View.VISIBLE);
                borderIv.setVisibility(View.VISIBLE);

                headIv.setImageResource(R.drawable.voice_room_ornament_head_vip1);
                borderIv.setImageResource(R.drawable.voice_room_ornament_border_vip1);
                avatarIv.setBorderColorId(R.color.colorVip1);
                break;
            case 2:
                emptyIv.setVisibility(View.GONE);
                headIv.setVisibility(View.VISIBLE);
                borderIv.setVisibility(View.VISIBLE);

                headIv.setImageResource(R.drawable.voice_room_ornament_head_vip2);
                borderIv.setImageResource(R.drawable.voice_room_ornament_border_vip2);
                avatarIv.setBorderColorId(R.color.colorVip2);
                break;
            case 3:
                emptyIv.setVisibility(View.GONE);
                headIv.setVisibility(View.VISIBLE);
                borderIv.setVisibility(View.VISIBLE);

                headIv.setImageResource(R.drawable.voice_room_ornament_head_vip3);
                borderIv.setImageResource(R.drawable.voice_room_ornament_border_vip3);
                avatarIv.setBorderColorId(R.color.colorVip3);
                break;
            default:
                emptyIv.setVisibility(View.GONE);
                // Without VIP the head ornament is INVISIBLE so it keeps its layout space, while
                // the border image is GONE and the avatar border turns white.
                headIv.setVisibility(View.INVISIBLE);
                borderIv.setVisibility(View.GONE);

                avatarIv.setBorderColorId(R.color.white);
                break;
        }
    }

    /**
     * 设置直播房间座驾
     */
    public static void setVoiceRoomUserVehicle(ImageView vehicleIv, int vip) {
        // Only VIP 1 to 3 show a vehicle image; other values hide it with GONE.
        switch (vip) {
            case 1:
                vehicleIv.setVisibility(View.VISIBLE);
                vehicleIv.setImageResource(R.drawable.voice_room_message_vehicle_1);
                break;
            case 2:
                vehicleIv.setVisibility(View.VISIBLE);
                vehicleIv.setImageResource(R.drawable.voice_room_message_vehicle_2);
                break;
            case 3:
                vehicleIv.setVisibility(View.VISIBLE);
                vehicleIv.setImageResource(R.drawable.voice_room_message_vehicle_3);
                break;
            default:
                vehicleIv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置音频房间用户排名
     */
    public static void setVoiceRoomUserRanking2(View container, TextView rankTv, int ranking) {
        // Only positive rankings are shown; 0 or negatives hide the whole container rather than
        // just the number.
        if (ranking > 0) {
            rankTv.setText(String.valueOf(ranking));
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * 设置音频房间用户等级
     */
    public static void setVoiceRoomUserLevel(TextView levelTv, int level) {
        // No range check is made, so 0 or negatives are formatted as given.
        levelTv.setText(StringUtils.format(R.string.level_number, level));
    }

    /**
     * 设置音频房间用户角色
     */
    public static void setVoiceRoomUserRole(ImageView roleIv, int role) {
        // Role codes 1, 2 and 4 have icons; 3 and all other values hide the view.
        switch (role) {
            case 1:
                roleIv.setVisibility(View.VISIBLE);
                roleIv.setImageResource(R.drawable.voice_room_role_owner);
                break;
            case 2:
                roleIv.setVisibility(View.VISIBLE);
                roleIv.setImageResource(R.drawable.voice_room_role_admin);
                break;
            case 4:
                roleIv.setVisibility(View.VISIBLE);
                roleIv.setImageResource(R.drawable.voice_room_role_member);
                break;
            default:
                roleIv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置音频房间用户角色
     */
    public static void setVoiceRoomUserRole(ImageView iconIv, TextView labelTv, int role) {
        // Same role codes as the single-icon variant; each also sets its own label background and
        // text, and unknown codes hide both views.
        switch (role) {
            case 1:
                iconIv.setVisibility(View.VISIBLE);
                labelTv.setVisibility(View.VISIBLE);

                iconIv.setImageResource(R.drawable.voice_room_role_owner);
                labelTv.setBackgroundResource(R.drawable.voice_room_role_background1);
                labelTv.setText(R.string.voice_room_role_owner);
                break;
            case 2:
                iconIv.setVisibility(View.VISIBLE);
                labelTv.setVisibility(View.VISIBLE);

                iconIv.setImageResource(R.drawable.voice_room_role_admin);
                labelTv.setBackgroundResource(R.drawable.voice_room_role_background2);
                labelTv.setText(R.string.voice_room_role_admin);
                break;
            case 4:
                iconIv.setVisibility(View.VISIBLE);
                labelTv.setVisibility(View.VISIBLE);

                iconIv.setImageResource(R.drawable.voice_room_role_member);
                labelTv.setBackgroundResource(R.drawable.voice_room_role_background3);
                labelTv.setText(R.string.voice_room_role_member);
                break;
            default:
                iconIv.setVisibility(View.GONE);
                labelTv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置音频房间用户上麦权限
     */
    public static void setVoiceRoomMicPermission(TextView labelTv, int permission) {
        // Codes 0, 2, 3 and 4 set a label; any other code, such as 1, leaves the text exactly as
        // it was.
        switch (permission) {
            case 0:
                labelTv.setText(R.string.voice_room_mic_permission_everyone);
                break;
            case 2:
                labelTv.setText(R.string.voice_room_mic_permission_member);
                break;
            case 3:
                labelTv.setText(R.string.voice_room_mic_permission_admin);
                break;
            case 4:
                labelTv.setText(R.string.voice_room_mic_permission_owner);
                break;
            default:
                break;
        }
    }

    /**
     * 设置音频房间背景价格
     */
    public static void setVoiceRoomThemePrice(ImageView iconIv, TextView valueTv, String price) {
        // optInt yields 0 for a missing or non-numeric key, so a price without "type" falls to the
        // default branch. Example: {"type":2,"count":50} shows the diamond icon and "50" in the
        // diamond colour.
        JSONObject priceJson = JsonUtils.parseJsonObj(price);

        int unit = priceJson.optInt("type");
        int value = priceJson.optInt("count");
        switch (unit) {
            case 1:
                iconIv.setImageResource(R.drawable.icon_item_gold);
                valueTv.setText(String.valueOf(value));
                valueTv.setTextColor(ContextCompat.getColor(iconIv.getContext(), R.color.colorGold));

                iconIv.setVisibility(View.VISIBLE);
                valueTv.setVisibility(View.VISIBLE);
                break;
            case 2:
                iconIv.setImageResource(R.drawable.icon_item_diamond);
                valueTv.setText(String.valueOf(value));
                valueTv.setTextColor(ContextCompat.getColor(iconIv.getContext(), R.color.colorDiamond));

                iconIv.setVisibility(View.VISIBLE);
                valueTv.setVisibility(View.VISIBLE);
                break;
            default:
                // An unknown unit keeps both views INVISIBLE so the row's layout does not shift.
                iconIv.setVisibility(View.INVISIBLE);
                valueTv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 设置音频房间背景时长
     */
    public static void setVoiceRoomThemeDuration(TextView durationTv, String duration) {
        // Empty strings and JSON that toJsonObj cannot parse (returns null) both hide the label
        // with INVISIBLE. Example: {"duration":7} puts 7 into the duration string; a missing key
        // shows 0.
        if (!StringUtils.isEmpty(duration)) {
            JSONObject durationJson = JsonUtils.toJsonObj(duration);
            if (durationJson != null) {
                int timesDay = durationJson.optInt("duration");
                durationTv.setText(StringUtils.format(R.string.voice_room_theme_duration, timesDay));
                durationTv.setVisibility(View.VISIBLE);
            } else {
                durationTv.setVisibility(View.INVISIBLE);
            }
        } else {
            durationTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置音频房间礼物价格
     */
    public static void setVoiceRoomGiftPrice(TextView priceTv, String price) {
        // Same "type" and "count" keys as the theme price, but the currency icon is drawn as the
        // start compound drawable of the one text view.
        JSONObject priceJson = JsonUtils.parseJsonObj(price);

        int unit = priceJson.optInt("type");
        int value = priceJson.optInt("count");
        switch (unit) {
            case 1:
                priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_item_gold, 0, 0, 0);
                priceTv.setText(String.valueOf(value));
                priceTv.setTextColor(ContextCompat.getColor(priceTv.getContext(), R.color.colorGold));
                break;
            case 2:
                priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_item_diamond, 0, 0, 0);
                priceTv.setText(String.valueOf(value));
                priceTv.setTextColor(ContextCompat.getColor(priceTv.getContext(), R.color.colorDiamond));
                break;
            default:
                // Unknown units clear both the icon and the text instead of hiding the view.
                priceTv.setCompoundDrawablesRelative(null, null, null, null);
                priceTv.setText("");
                break;
        }
    }

    /**
     * 设置用户活跃时间
     */
    public static void setVoiceRoomUserActiveTime(TextView timeTv, long currentTime) {
        // A time of 0 means no activity is known and hides the label.
        if (currentTime == 0) {
            timeTv.setVisibility(View.GONE);
        } else {
            timeTv.setVisibility(View.VISIBLE);
            if (DateTime.isToday(currentTime)) {
                timeTv.setText(R.string.voice_room_active_today);
            } else {
                // Counts days from the given time to now; a count of zero or less still shows the
                // today label, while e.g. 3 is passed as the string "3" into the day label.
                int days = TimeUtils.getDays(currentTime, System.currentTimeMillis());
                if (days <= 0) {
                    timeTv.setText(R.string.voice_room_active_today);
                } else {
                    timeTv.setText(StringUtils.format(R.string.voice_room_active_day, String.valueOf(days)));
                }
            }
        }
    }
}
