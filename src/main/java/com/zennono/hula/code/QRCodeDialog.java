/*
 * Shows a centred dialog with a QR code for a user or a chat group, plus the matching name, avatar
 * and, for users, gender and area. The user overloads build a payload with the user's uid and the
 * viewer's uid. When there is an avatar, they draw the code only after Glide delivers it, with an
 * inline spinner in place of a dialog. The group overloads build a payload with the group id and
 * draw the code at once without an avatar image. One dialog can be shown again with other data, so
 * each show resets the views whose state differs between users and groups.
 */
package com.zennono.hula.code;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.transition.Transition;
import com.zennono.hula.area.AreaManager;
import com.zennono.hula.code.utils.QRCodeUtils;
import com.zennono.hula.code.utils.QRDataUtils;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.simple.SimpleBitmapTarget;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class QRCodeDialog extends Dialog {
    private GroupImageView mAvatarView;
    private TextView mNameView;
    private ImageView mGenderView;
    private TextView mAreaView;
    private ImageView mImageView;

    private TextView mTipView;
    private ImageView mLoadingView;

    public QRCodeDialog(Context context) {
        super(context, R.style.CommonDialog);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qr_code_layout);

        initView();
        initWindowSize();
    }

    private void initView() {
        mAvatarView = findViewById(R.id.qr_code_user_avatar_iv);
        mNameView = findViewById(R.id.qr_code_name_tv);
        mGenderView = findViewById(R.id.qr_code_gender_iv);
        mAreaView = findViewById(R.id.qr_code_area_tv);
        mImageView = findViewById(R.id.qr_code_image_iv);
        mTipView = findViewById(R.id.qr_code_tip_iv);
        mLoadingView = findViewById(R.id.qr_code_loading_iv);
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is the screen width minus 84dp; for example, a 1080px screen at density 3
            // gives 1080 − 252 = 828px.
            params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(),
                    84);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public void show(UserObject user) {
        // Unpacks the cached user into the field-based overload.
        show(user.getAvatarUrl(), user.getNickName(), user.getSex(), user.getRegion(), user.getUid());
    }

    public void show(String avatarUrl, String nickName, int sex, String region, int uid) {
        // The dialog is shown before its views are filled, so the spinner and the async load run
        // while it is visible.
        super.show();

        // The payload is final so the Glide callback can reuse it; it pairs the shown uid with the
        // viewer's uid under CODE_ID.
        final String data = QRDataUtils.synthesize(
                Config.getCodeUrl(),
                Config.TYPE_KEY, Config.TYPE_USER,
                Config.USER_KEY, uid,
                Config.CODE_ID, AppData.getUid());
        mAvatarView.load(avatarUrl, false);
        mNameView.setText(nickName);
        HulaTools.setUserGenderImage(mGenderView, sex);
        String area = AreaManager.getName(region, true);
        mAreaView.setText(area);
        mAreaView.setVisibility(StringUtils.isEmpty(area) ? View.GONE : View.VISIBLE);
        // Gender is made visible explicitly, because a previous group show hides it.
        mGenderView.setVisibility(View.VISIBLE);
        mTipView.setText(R.string.scan_code_make_friend);

        // An empty avatar URL falls back to the bundled default avatar decoded synchronously, so
        // no spinner is needed.
        if (StringUtils.isEmpty(avatarUrl)) {
            Bitmap logo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_default_avatar);
            mImageView.setImageBitmap(QRCodeUtils.createQRCodeBitmap(data, logo));
            mImageView.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.loadQRCode(getContext(), avatarUrl, "_128x128", new SimpleBitmapTarget() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    showLoading();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // The spinner is stopped and any QR image from a previous show is cleared.
                    mImageView.setImageDrawable(null);
                    dismissLoading();
                    String msg = getContext().getString(R.string.create_qr_code_failed);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResourceReady(Bitmap icon, Transition<? super Bitmap> transition) {
                    mImageView.setImageBitmap(QRCodeUtils.createQRCodeBitmap(data, icon));
                    mImageView.setVisibility(View.VISIBLE);
                    dismissLoading();
                }
            });
        }
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);

        // The spinner turns from 0 to 359 degrees around its own centre; 359 rather than 360
        // avoids repeating the same frame at the wrap.
        RotateAnimation animation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A repeat count of -1 means infinite, so the spinner turns every 800ms at constant speed
        // until dismissLoading clears it.
        animation.setRepeatCount(-1);
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());
        mLoadingView.setAnimation(animation);
        animation.startNow();
    }

    private void dismissLoading() {
        // The animation must be cleared, because hiding the view alone would leave it attached.
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    public void show(ChatGroup group) {
        // update(false) runs before the icon, name and gid are read.
        group.update(false);
        show(group.getGroupIcon(), group.getName(), group.getGid());
    }

    public void show(String[] avatars, String groupName, String gid) {
        super.show();

        // A null avatar array falls back to the placeholder drawable, and an empty name falls back
        // to the generic chat-group label.
        if (avatars != null) {
            mAvatarView.load(avatars, true);
        } else {
            mAvatarView.load(R.drawable.default_place_holder);
        }
        if (!StringUtils.isNullOrEmpty(groupName)) {
            mNameView.setText(groupName);
        } else {
            mNameView.setText(R.string.chat_group);
        }
        String data = QRDataUtils.synthesize(Config.getCodeUrl(),
                Config.TYPE_KEY, Config.TYPE_GROUP,
                Config.GROUP_KEY, gid,
                Config.CODE_ID, AppData.getUid());
        // Group codes are drawn synchronously without an avatar image, so no spinner is involved.
        mImageView.setImageBitmap(QRCodeUtils.createQRCodeBitmap(data));
        // Area and gender apply only to users and are hidden here, in case this dialog last showed
        // a user.
        mAreaView.setVisibility(View.GONE);
        mGenderView.setVisibility(View.GONE);
        mTipView.setText(R.string.scan_code_add_group);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
