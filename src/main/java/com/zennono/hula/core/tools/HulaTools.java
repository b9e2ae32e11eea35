/*
 * Static helpers that put user and item data onto Android views: compound drawables, gender, VIP,
 * reward and price icons and labels, plus cover lookup, file URIs and nickname merging. The class
 * keeps no state of its own, and each method works alone. The cover getter and setter share
 * storage: the current user's cover lives in the dynamic settings JSON, and every other user's
 * cover lives in the disk cache. Small integer codes drive most choices: 1 and 2 pick male and
 * female, or gold and diamond.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.R;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class HulaTools {

    /**
     * Passing 0 for every slot removes the start, top, end and bottom drawables. The relative
     * variant places start and end by layout direction.
     */
    public static void clearDrawables(TextView tv) {
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * The padding is converted from dp to px before the drawable is set. clearDrawables does not
     * reset it, so it stays on the view.
     */
    public static void setDrawableStart(TextView tv, @DrawableRes int drawableRes, int paddingDp) {
        tv.setCompoundDrawablePadding(ScreenUtils.dipToPx(tv.getContext(), paddingDp));
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public static void setDrawableEnd(TextView tv, @DrawableRes int drawableRes, int paddingDp) {
        tv.setCompoundDrawablePadding(ScreenUtils.dipToPx(tv.getContext(), paddingDp));
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    /**
     * Code 1 shows the male icon and code 2 the female icon. Any other code, including 3, hides
     * the view. VISIBLE is set again in each shown case, so a view hidden earlier reappears.
     */
    public static void setUserGenderImage(ImageView iv, int gender) {
        switch (gender) {
            case 1:
                iv.setImageResource(R.drawable.gender_male);
                iv.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv.setImageResource(R.drawable.gender_female);
                iv.setVisibility(View.VISIBLE);
                break;
            case 3:
            default:
                iv.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setUserGenderImage, this never hides the view. Every code other than 1 shows the
     * female icon; for example, 0 shows the female icon.
     */
    public static void setUserGenderImage2(ImageView iv, int gender) {
        switch (gender) {
            case 1:
                iv.setImageResource(R.drawable.icon_gender_male);
                break;
            case 2:
                iv.setImageResource(R.drawable.icon_gender_female);
                break;
            case 0:
            case 3:
            default:
                iv.setImageResource(R.drawable.icon_gender_female);
        }
    }

    /**
     * Codes outside 0 to 3 leave the text untouched, so a reused view keeps its previous label.
     */
    public static void setGenderText(int gender, TextView tvGender) {
        switch (gender) {
            case 0:
            case 3:
                tvGender.setText("");
                break;
            case 1:
                tvGender.setText(R.string.gender_male);
                break;
            case 2:
                tvGender.setText(R.string.gender_female);
                break;
        }
    }

    /**
     * Levels outside 1 to 3 leave the previous image in place.
     */
    public static void setUserVipMedal(ImageView iv, int vipLevel) {
        switch (vipLevel) {
            case 1:
                iv.setImageResource(R.drawable.icon_vip_medal_1);
                break;
            case 2:
                iv.setImageResource(R.drawable.icon_vip_medal_2);
                break;
            case 3:
                iv.setImageResource(R.drawable.icon_vip_medal_3);
                break;
        }
    }

    /**
     * Returns null for 0 and for any unknown level, so callers must handle null.
     */
    public static String getUserVipName(Context context, int vipLevel) {
        switch (vipLevel) {
            case 1:
                return context.getString(R.string.vip_name_1);
            case 2:
                return context.getString(R.string.vip_name_2);
            case 3:
                return context.getString(R.string.vip_name_3);
            case 0:
            default:
                return null;
        }
    }

    /**
     * Unknown levels clear the text, so a reused view never shows an old VIP name.
     */
    public static void setUserVipName(TextView tvVipName, int vipLevel) {
        switch (vipLevel) {
            case 1:
                tvVipName.setText(R.string.vip_name_1);
                break;
            case 2:
                tvVipName.setText(R.string.vip_name_2);
                break;
            case 3:
                tvVipName.setText(R.string.vip_name_3);
                break;
            case 0:
            default:
                tvVipName.setText("");
        }
    }

    /**
     * The view is hidden only when both age and sex are 0.
     */
    public static void setUserGenderAge(TextView tvGenderAge, UserObject user) {
        if (user.getAge() == 0 && user.getSex() == 0) {
            tvGenderAge.setVisibility(View.GONE);
        } else {
            tvGenderAge.setVisibility(View.VISIBLE);
            // Any sex other than 1, including 0, gets the female drawable and background.
            if (user.getSex() == 1) {
                CompatUtils.setDrawableStart(tvGenderAge.getContext(), R.drawable.gender_male,
                        tvGenderAge);
                tvGenderAge.setBackgroundResource(R.drawable.gender_male_background);
            } else {
                CompatUtils.setDrawableStart(tvGenderAge.getContext(), R.drawable.gender_female,
                        tvGenderAge);
                tvGenderAge.setBackgroundResource(R.drawable.gender_female_background);
            }
            // With age 0 the whole view becomes GONE, even after the gender styling was applied.
            // For example, sex 1 with age 0 shows nothing.
            if (user.getAge() > 0) {
                tvGenderAge.setText(String.valueOf(user.getAge()));
                tvGenderAge.setVisibility(View.VISIBLE);
            } else {
                tvGenderAge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Strings longer than five characters keep their first six and gain "...". For example,
     * "abcdefgh" becomes "abcdef...", and a six-character "abcdef" also becomes "abcdef...". Null
     * is passed on to setText.
     */
    public static void setSignature(String signature, TextView tvSignature) {
        if (signature != null && signature.length() > 5) {
            signature = signature.substring(0, 6) + "...";
        }
        tvSignature.setText(signature);
    }

    /**
     * For the current user, the "cover" field is read from the dynamic settings JSON, and
     * optString yields "" when the field is absent. Other users are looked up in the disk cache
     * under "cover" plus the uid; for example, uid 42 uses "cover42".
     */
    public static String getUserCover(int uid) {
        if (uid == AppData.getUid()) {
            JSONObject dynamic = UserSetting.getDynamic();
            return dynamic != null ? dynamic.optString("cover") : null;
        } else {
            return DiskManager.get("cover" + uid);
        }
    }

    /**
     * Storage is asymmetric. For the current user the whole JSON string is stored. For others only
     * the extracted cover string is stored, or null when the input is empty or does not parse.
     */
    public static void setUserCover(int uid, String coverJson) {
        if (uid == AppData.getUid()) {
            UserSetting.setDynamic(coverJson);
        } else {
            String cover = null;
            if (!StringUtils.isEmpty(coverJson)) {
                JSONObject json = JsonUtils.toJsonObj(coverJson);
                if (json != null) {
                    cover = json.optString("cover");
                }
            }
            DiskManager.put("cover" + uid, cover);
        }
    }

    /**
     * Diamond wins over gold when both keys are present. A null or empty reward, or one with
     * neither key, clears both the icon and the text.
     */
    public static void setReward(ImageView ivIcon, TextView tvReward, JSONObject reward) {
        if (reward != null && reward.length() > 0) {
            if (reward.has("diamond")) {
                ivIcon.setImageResource(R.drawable.icon_item_diamond);
                tvReward.setTextColor(
                        ContextCompat.getColor(tvReward.getContext(), R.color.colorDiamond));
                tvReward.setText(String.valueOf(reward.optInt("diamond")));
                return;
            } else if (reward.has("gold")) {
                ivIcon.setImageResource(R.drawable.icon_item_gold);
                tvReward.setTextColor(
                        ContextCompat.getColor(tvReward.getContext(), R.color.colorGold));
                tvReward.setText(String.valueOf(reward.optInt("gold")));
                return;
            }
        }
        ivIcon.setImageDrawable(null);
        tvReward.setText(null);
    }

    /**
     * A missing exp, or an exp of zero or less, clears the text.
     */
    public static void setRewardExp(TextView tvExp, JSONObject reward) {
        if (reward != null && reward.has("exp")) {
            int exp = reward.optInt("exp");
            if (exp > 0) {
                tvExp.setText(String.valueOf(exp));
                return;
            }
        }
        tvExp.setText(null);
    }

    /**
     * The price string carries "type" and "count". Missing fields default to 0 through optInt, and
     * type 0 leaves the views unchanged.
     */
    public static void setItemPrice(ImageView ivIcon, TextView tvPrice, String price) {
        JSONObject json = JsonUtils.parseJsonObj(price);
        setItemPrice(ivIcon, tvPrice, json.optInt("type"), json.optInt("count"));
    }

    /**
     * Type 1 is gold and type 2 is diamond. Any other type leaves the icon, text and colour as
     * they were.
     */
    public static void setItemPrice(ImageView ivIcon, TextView tvPrice, int type, int count) {
        switch (type) {
            case 1:
                ivIcon.setImageResource(R.drawable.icon_item_gold);
                tvPrice.setText(String.valueOf(count));
                tvPrice.setTextColor(
                        ContextCompat.getColor(tvPrice.getContext(), R.color.colorGold));
                break;
            case 2:
                ivIcon.setImageResource(R.drawable.icon_item_diamond);
                tvPrice.setText(String.valueOf(count));
                tvPrice.setTextColor(
                        ContextCompat.getColor(tvPrice.getContext(), R.color.colorDiamond));
                break;
        }
    }

    /**
     * For example, cost {"count":5} with count 3 gives 15. A missing "count" or a null cost gives
     * 0.
     */
    public static int getTotalPrice(JSONObject cost, int count) {
        if (cost != null) {
            return cost.optInt("count") * count;
        }
        return 0;
    }

    /**
     * Uses the application context from App, so no caller context is needed. Unknown types return
     * null.
     */
    public static String getCurrencyText(int currencyType) {
        switch (currencyType) {
            case 1:
                return App.getContext().getString(R.string.gold);
            case 2:
                return App.getContext().getString(R.string.diamonds);
            default:
                return null;
        }
    }

    /**
     * On API 24 and later this returns a content URI from FileProvider, whose authority must match
     * the one declared for the provider: package name plus ".fileProvider". Older versions return
     * a file URI.
     */
    public static Uri getUri(Context context, String filePath) {
        File targetFile = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider", targetFile);
        } else {
            return Uri.fromFile(targetFile);
        }
    }

    /**
     * In Chinese the prefix follows the name with no space, so prefix "A" and name "B" give "BA".
     * Other languages give "A B".
     */
    public static String mergeNickname(String prefix, String name) {
        if (Language.isChinese()) return name + prefix;
        return prefix + " " + name;
    }
}
