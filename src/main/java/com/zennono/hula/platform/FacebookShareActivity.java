/*
 * Runs a Facebook share with no visible UI of its own and reports the outcome on EventBus.
 * onCreate reads the share type and ShareInfo. Type 1 builds a Messenger generic template from
 * Config values, and any other type shares the ShareInfo media file as a photo with its title as
 * caption. Both dialogs report through one CallbackManager, which onActivityResult feeds before
 * the screen closes. Each outcome posts a ShareEvent with id 1701 carrying the share's id, its
 * type and a code: 1 for success, -1 for cancel and 0 for error.
 */
package com.zennono.hula.platform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class FacebookShareActivity extends BaseActivity {

    private CallbackManager mCallbackManager;
    /**
     * Both dialogs use this one callback. Each branch posts its event only when mShareInfo is
     * present and then closes the screen, so a share without ShareInfo still finishes but reports
     * nothing.
     */
    private FacebookCallback<Sharer.Result> mCallBack = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {
            showToast(R.string.share_success);
            if (mShareInfo != null) {
                ShareEvent event = new ShareEvent();
                event.setId(1701);
                event.put("moId", mShareInfo.getId());
                event.put("type", mShareInfo.getType());
                event.put("code", 1);
                EventBus.getDefault().post(event);
            }
            silentlyFinish();
        }

        @Override
        public void onCancel() {
            if (mShareInfo != null) {
                ShareEvent event = new ShareEvent();
                event.setId(1701);
                event.put("moId", mShareInfo.getId());
                event.put("type", mShareInfo.getType());
                event.put("code", -1);
                EventBus.getDefault().post(event);
            }
            silentlyFinish();
        }

        @Override
        public void onError(FacebookException e) {
            if (mShareInfo != null) {
                ShareEvent event = new ShareEvent();
                event.setId(1701);
                event.put("moId", mShareInfo.getId());
                event.put("type", mShareInfo.getType());
                event.put("code", 0);
                EventBus.getDefault().post(event);
            }
            silentlyFinish();
        }
    };

    /**
     * 1 selects Messenger; 0, which is the intent default, and any other value select the Facebook
     * photo dialog.
     */
    private int mType;
    private ShareInfo mShareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent_layout);
        // This must run before shareByType, which reads mType and mShareInfo. Saved state wins
        // over the intent, so a recreated activity keeps the same share.
        getBundle(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
        // Only a first launch opens a dialog. After recreation the dialog has already been shown,
        // so a fresh dialog of the same kind is only registered on the new callback manager. That
        // lets the result arriving in onActivityResult still reach mCallBack.
        if (savedInstanceState == null) {
            shareByType();
        } else if (mType == 1) {
            new MessageDialog(this).registerCallback(mCallbackManager, mCallBack);
        } else {
            new ShareDialog(this).registerCallback(mCallbackManager, mCallBack);
        }
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type");
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("share_info");
        } else {
            mType = getIntent().getIntExtra("type", 0);
            mShareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones getBundle reads back; renaming only one side loses the
        // share when the activity is recreated.
        outState.putInt("type",  mType);
        outState.putSerializable("share_info", mShareInfo);
        super.onSaveInstanceState(outState);
    }

    private void shareByType() {
        if (mType == 1) {
            shareToMessager();
        } else {
            shareToFacebook();
        }
    }

    private void shareToMessager() {
        // Content is built and shown only when Messenger can display a generic template. Otherwise
        // the screen closes at once.
        if (MessageDialog.canShow(ShareMessengerGenericTemplateContent.class)) {
            // The parts nest: the button goes into the single template element, and that element
            // together with the Config page id makes up the content.
            ShareMessengerURLActionButton button = new ShareMessengerURLActionButton.Builder()
                    .setTitle(Config.getShareMessagerBtn())
                    .setUrl(Uri.parse(Config.getShareMessagerUrl()))
                    .build();

            ShareMessengerGenericTemplateElement element = new ShareMessengerGenericTemplateElement.Builder()
                    .setTitle(Config.getShareMessagerTitle())
                    .setSubtitle(Config.getShareMessagerSubTitle())
                    .setImageUrl(Uri.parse(Config.getShareMessagerImage()))
                    .setButton(button)
                    .build();

            ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
                    .setPageId(Config.getShareMessagerPageId())
                    .setGenericTemplateElement(element)
                    .build();

            MessageDialog dialog = new MessageDialog(this);
            dialog.registerCallback(mCallbackManager, mCallBack);
            dialog.show(content);
        } else {
            silentlyFinish();
        }
    }

    private void shareToFacebook() {
        String path = mShareInfo.getMediaFile();
        // An empty media path, or a device that cannot show photo content, closes the screen with
        // nothing shared.
        if (!StringUtils.isEmpty(path) && ShareDialog.canShow(SharePhotoContent.class)) {
            // The whole file is decoded into one Bitmap here, synchronously, before the dialog
            // opens.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .setCaption(mShareInfo.getTitle())
                    .build();
            SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            ShareDialog dialog = new ShareDialog(this);
            dialog.registerCallback(mCallbackManager, mCallBack);
            dialog.show(sharePhotoContent);
        } else {
            silentlyFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager is null after onDestroy, so a late result is not forwarded. The screen
        // closes either way, after the callback has had its chance to post its event.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        silentlyFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCallbackManager = null;
    }

    @Override
    protected boolean onActivityFinish(int retCode) {
        // Posts the cancel code -1 whenever the base class runs this finish hook, then delegates
        // to it for the return value.
        if (mShareInfo != null) {
            ShareEvent event = new ShareEvent();
            event.setId(1701);
            event.put("moId", mShareInfo.getId());
            event.put("type", mShareInfo.getType());
            event.put("code", -1);
            EventBus.getDefault().post(event);
        }
        return super.onActivityFinish(retCode);
    }
    
}
