/*
 * Confirmation dialog shown before sending an item into a chat. It shows the target user or group,
 * a preview of the item, and a field for an extra note. Callers pick the target with one setTarget
 * overload. They fill the preview with setMessage for text, or with a setContent overload for an
 * image box sized from the media's dimensions. Confirming passes the chat id, chat type and
 * trimmed note to the listener. Either button dismisses the dialog, while tapping outside does
 * not.
 */
package com.zennono.hula.message.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

import java.util.List;

public class SendToChatDialog extends Dialog implements View.OnClickListener {

    /**
     * Target chat id and kind: a user id string with type 1, or a group id with type 2. They are
     * null and 0 until setTarget runs.
     */
    private String mChatId;
    private int mChatType;
    private GroupImageView mIconView;
    private TextView mTargetView;
    private TextView mMessageView;
    private View mContentView;
    private ImageView mImageView;
    private View mArrowView;
    private EditText mAttachView;
    private TextView mCancelView;
    private TextView mConfirmView;

    private OnChatConfirmListener mListener;

    public SendToChatDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chat_layout);
        setCanceledOnTouchOutside(false);
        initView();
        initWindowSize();
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is centered and made 64 dp narrower than the screen, with height
            // following the content.
            params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 64);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void initView() {
        mIconView = findViewById(R.id.chat_to_icon_iv);
        mTargetView = findViewById(R.id.chat_to_name_tv);
        mMessageView = findViewById(R.id.chat_to_message_tv);
        mContentView = findViewById(R.id.chat_to_content_view);
        mArrowView = findViewById(R.id.chat_to_arrow_view);
        mImageView = findViewById(R.id.chat_to_image_iv);
        mAttachView = findViewById(R.id.chat_to_attach_et);
        mCancelView = findViewById(R.id.chat_to_cancel_tv);
        mConfirmView = findViewById(R.id.chat_to_confirm_tv);
        mCancelView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);
    }

    public void setTarget(UserObject userObject) {
        mChatId = String.valueOf(userObject.getUid());
        mChatType = 1;
        mIconView.load(userObject.getAvatarUrl(), false);
        mTargetView.setText(Users.getName(userObject));
    }

    public void setTarget(ChatGroup chatGroup) {
        mChatId = chatGroup.getGid();
        mChatType = 2;
        // The group is updated before its icon and name are read.
        chatGroup.update();
        mIconView.load(chatGroup.getGroupIcon(), true);
        mTargetView.setText(chatGroup.getGroupName());
    }

    public void setMessage(Context context, String message) {
        mContentView.setVisibility(View.GONE);
        mMessageView.setVisibility(View.VISIBLE);
        // Emoticons are drawn at 1.2 times the text size, e.g. 40 px text gives 48 px images.
        int size = (int)(mMessageView.getTextSize() * 1.2f);
        mMessageView.setText(SmiliesFactory.build(context, size, message));
    }

    public void setMessage(String message) {
        mContentView.setVisibility(View.GONE);
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
    }

    public void setContent(List<MediaInfo> mediaInfoList) {
        mContentView.setVisibility(View.VISIBLE);
        mMessageView.setVisibility(View.GONE);
        // Only the first item is previewed. With a null or empty list the image box is shown, but
        // no image, size or arrow is set.
        if (mediaInfoList != null && !mediaInfoList.isEmpty()) {
            MediaInfo mediaInfo = mediaInfoList.get(0);
            setContentSize(mediaInfo.getWidth(), mediaInfo.getHeight());
            setMediaInfo(mediaInfo.getFile(), mediaInfo.getUrl());
            mArrowView.setVisibility(mediaInfo.getType() == 2 ? View.VISIBLE : View.GONE);
        }
    }

    public void setContent(IMMessage message) {
        mContentView.setVisibility(View.VISIBLE);
        mMessageView.setVisibility(View.GONE);
        IMExtendM extendM = message.getIMExtend(IMExtendM.class);
        if (extendM != null) {
            setContentSize(extendM.getImageWidth(), extendM.getImageHeight());
            // The message URL serves both as the path checked for a local file and as the download
            // URL.
            setMediaInfo(message.getUrl(), message.getUrl());
            // The arrow overlay appears only for content type 3, as it does for media type 2 in
            // the list overload.
            mArrowView.setVisibility(message.getContentType() == 3 ? View.VISIBLE : View.GONE);
        }
    }

    public void setContent(String emotion) {
        mContentView.setVisibility(View.VISIBLE);
        mMessageView.setVisibility(View.GONE);
        mArrowView.setVisibility(View.GONE);
        // Zero sizes take the square branch of setContentSize.
        setContentSize(0, 0);
        // Emoticon gifs are loaded by name from the smilies folder.
        ImageLoader.loadGif(getContext(), "smilies/" + emotion + ".gif", mImageView);
    }

    private void setMediaInfo(String file, String netUrl) {
        // Lookup order is the local file if it exists, then the cache entry for the URL, then a
        // network load with the 256x256 size suffix.
        if (FileUtils.exists(file)) {
            ImageLoader.loadLocal(getContext(), file, mImageView);
        } else {
            String localPath = LocalCache.image(netUrl);
            if (StringUtils.isEmpty(localPath)) {
                ImageLoader.loadImage(getContext(), netUrl, "_256x256", mImageView);
            } else {
                ImageLoader.loadLocal(getContext(), localPath, mImageView);
            }
        }
    }

    /**
     * Fits the preview in a box 120 dp on the long side with the short side at least 60 dp. At 3x
     * density (360 px, minimum 180): 1000x500 gives 360x180; 300x100 keeps width 300 and raises
     * height 100 to 180; 500x1000 gives 180x360; square or unknown sizes give 360x360.
     */
    private void setContentSize(int width, int height) {
        int outWidth = ScreenUtils.dipToPx(getContext(), 120);
        int minSize = outWidth / 2;
        int outHeight;
        if (width != height && width > 0 && height > 0) {
            if (width > height) {
                double ratio = height * 1.0 / width;
                // A long side between 60 and 120 dp is kept. A longer one is capped at 120 dp, and
                // one of 60 dp or less is scaled up to 120 dp.
                if (width <= outWidth && width > minSize) {
                    outWidth = width;
                }
                outHeight = (int)(outWidth * ratio);
                if (outHeight < minSize) {
                    outHeight = minSize;
                }
            } else {
                double ratio = width * 1.0 / height;
                if (height <= outWidth && height > minSize) {
                    outWidth = height;
                }
                // For portrait images the bound applies to the height, and the width is then
                // scaled from it.
                outHeight = outWidth;
                outWidth = (int)(outHeight * ratio);
                if (outWidth < minSize) {
                    outWidth = minSize;
                }
            }
        } else {
            outHeight = outWidth;
        }

        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        params.width = outWidth;
        params.height = outHeight;
        mContentView.setLayoutParams(params);
    }

    public SendToChatDialog setListener(OnChatConfirmListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_to_cancel_tv) {
            dismiss();
        } else if (id == R.id.chat_to_confirm_tv) {
            if (mListener != null) {
                // The note is trimmed; an empty note is still passed on as an empty string.
                String message = mAttachView.getText().toString().trim();
                mListener.onChatConfirm(mChatId, mChatType, message);
            }
            dismiss();
        }
    }

    public interface OnChatConfirmListener {
        void onChatConfirm(String chatId, int chatType, String message);
    }
}
