package com.zennono.hula.core.ui.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.data.ActivityInfoData;
import com.zennono.hula.core.data.GetFeatureRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the screens of every module. Core can't import them, so each is started by class name
 * with the extras it reads. A request code given means the caller waits for the result.
 */
public class Navigation {

    private static final String P = "com.zennono.hula.";

    // ------------------------------ Helpers -------------------------------

    private static Intent intent(Context context, String className) {
        return new Intent().setClassName(context, P + className);
    }

    private static void start(Context context, String className) {
        start(context, intent(context, className));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void start(BaseActivity activity, String className, int requestCode) {
        activity.startActivityForResult(intent(activity, className), requestCode);
    }

    /**
     * The result goes to the fragment when one is given, else to the activity.
     */
    private static void start(BaseActivity activity, BaseFragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static void startUser(BaseActivity activity, String className, int requestCode, int uid) {
        activity.startActivityForResult(intent(activity, className).putExtra("uid", uid), requestCode);
    }

    private static void startGroup(BaseActivity activity, String className, int requestCode, String groupId) {
        activity.startActivityForResult(intent(activity, className).putExtra("group_id", groupId), requestCode);
    }

    private static void startChat(BaseActivity activity, String className, int requestCode, String chatId) {
        activity.startActivityForResult(intent(activity, className).putExtra("chat_id", chatId), requestCode);
    }

    /**
     * Action intents of the screens that other processes (the game) open.
     */
    public static Intent getIntent(String action) {
        return new Intent(action);
    }

    // ------------------------------ System screens -------------------------------

    public static void openPhotoCamera(BaseActivity activity, BaseFragment fragment, String path, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, HulaTools.getUri(activity, path));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, fragment, intent, requestCode);
    }

    public static void openVideoCamera(BaseActivity activity, BaseFragment fragment, String path, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, HulaTools.getUri(activity, path));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, fragment, intent, requestCode);
    }

    public static void openVideoPlayer(BaseActivity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(HulaTools.getUri(activity, path), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * The Play store page of this app; the web page when no store app is there.
     */
    public static void openGooglePlay(BaseActivity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static void openSetting(BaseActivity activity, BaseFragment fragment) {
        start(activity, fragment, new Intent(Settings.ACTION_SETTINGS), 0);
    }

    public static void openLocationSource(BaseActivity activity, BaseFragment fragment) {
        start(activity, fragment, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }

    public static void openPermission(BaseActivity activity) {
        openPermission(activity, null);
    }

    /**
     * The app's details page in the system settings, where permissions are granted.
     */
    public static void openPermission(BaseActivity activity, BaseFragment fragment) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        start(activity, fragment, intent, 0);
    }

    // ------------------------------ Entry -------------------------------

    public static void startMainActivity(BaseActivity activity, String params) {
        activity.startActivity(intent(activity, "MainActivity").putExtra("params", params));
    }

    public static void startEntryActivity(BaseActivity activity) {
        start(activity, "entry2.EntryActivity");
    }

    public static void startAccountActivity(BaseActivity activity) {
        start(activity, "entry2.AccountActivity");
    }

    public static void startPhoneActivity(BaseActivity activity, Account account) {
        activity.startActivity(intent(activity, "entry2.PhoneActivity").putExtra("data", account));
    }

    public static void startCaptchaActivity(BaseActivity activity, Account account) {
        activity.startActivity(intent(activity, "entry2.CaptchaActivity").putExtra("data", account));
    }

    public static void startNameActivity(BaseActivity activity, Account account, String code) {
        activity.startActivity(intent(activity, "entry2.NameActivity").putExtra("data", account).putExtra("code", code));
    }

    public static void startBirthdayActivity(BaseActivity activity, RegisterReqData data) {
        activity.startActivity(intent(activity, "entry2.BirthdayActivity").putExtra("data", data));
    }

    public static void startGenderActivity(BaseActivity activity, RegisterReqData data) {
        activity.startActivity(intent(activity, "entry2.GenderActivity").putExtra("data", data));
    }

    public static void startAvatarActivity(BaseActivity activity, RegisterReqData data) {
        activity.startActivity(intent(activity, "entry2.AvatarActivity").putExtra("data", data));
    }

    public static void startClipActivity(BaseActivity activity, String path, RegisterReqData data) {
        activity.startActivity(intent(activity, "entry2.ClipActivity").putExtra("image_path", path).putExtra("data", data));
    }

    public static void startFeatureActivity(BaseActivity activity, GetFeatureRespData data) {
        activity.startActivity(intent(activity, "entry2.FeatureActivity").putExtra("data", data));
    }

    /**
     * Returns the picked calling code as "result".
     */
    public static void startAreaCodeActivity(BaseActivity activity, int requestCode) {
        start(activity, "area.AreaCodeActivity", requestCode);
    }

    public static void startBrowserActivity(BaseActivity activity, String title, String url) {
        activity.startActivity(intent(activity, "web.BrowserActivity").putExtra("title_text", title).putExtra("url", url));
    }

    public static void startPaymentActivity(BaseActivity activity, int productId) {
        activity.startActivity(intent(activity, "platform.PaymentActivity").putExtra("id", productId));
    }

    public static void startQRCodeActivity(BaseActivity activity, int uid) {
        activity.startActivity(intent(activity, "code.QRCodeActivity").putExtra("uid", uid));
    }

    // ------------------------------ Media -------------------------------

    /**
     * The gallery returns "selected_list" (ArrayList of MediaInfo). "media_type" is one of
     * NavValues.MEDIA_TYPE_*.
     */
    private static Intent gallery(BaseActivity activity, int mediaType, boolean single, ArrayList<MediaInfo> selected) {
        return intent(activity, "media.activity.MediaGalleryActivity").putExtra("media_type", mediaType)
                .putExtra("is_single", single).putExtra("selected_list", selected);
    }

    public static void startMediaGalleryActivity(BaseActivity activity, int requestCode) {
        activity.startActivityForResult(gallery(activity, NavValues.MEDIA_TYPE_ALL, false, null), requestCode);
    }

    public static void startMediaGalleryActivity(BaseActivity activity, int requestCode, boolean single) {
        activity.startActivityForResult(gallery(activity, NavValues.MEDIA_TYPE_IMAGES, single, null), requestCode);
    }

    public static void startMediaGalleryActivity(BaseActivity activity, BaseFragment fragment, int requestCode, boolean single) {
        start(activity, fragment, gallery(activity, NavValues.MEDIA_TYPE_IMAGES, single, null), requestCode);
    }

    public static void startMediaGalleryActivity(BaseActivity activity, int requestCode, ArrayList<MediaInfo> selected) {
        activity.startActivityForResult(gallery(activity, NavValues.MEDIA_TYPE_ALL, true, selected), requestCode);
    }

    public static void startMediaGalleryActivity(BaseActivity activity, int requestCode, boolean single, ArrayList<MediaInfo> selected) {
        activity.startActivityForResult(gallery(activity, NavValues.MEDIA_TYPE_ALL, single, selected), requestCode);
    }

    public static void startMediaGalleryActivity(BaseActivity activity, int requestCode, int mediaType, ArrayList<MediaInfo> selected) {
        activity.startActivityForResult(gallery(activity, mediaType, false, selected), requestCode);
    }

    /**
     * One image, for the avatar of a new account.
     */
    public static void startMediaGalleryActivity2(BaseActivity activity, int requestCode) {
        activity.startActivityForResult(gallery(activity, NavValues.MEDIA_TYPE_IMAGES, true, null), requestCode);
    }

    public static void startMediaPreviewActivity(BaseActivity activity, int requestCode, int index, ArrayList<MediaInfo> selected) {
        activity.startActivityForResult(intent(activity, "media.activity.MediaPreviewActivity")
                .putExtra("index", index).putExtra("selected_list", selected), requestCode);
    }

    private static Intent display(BaseActivity activity, String suffix, int index, ArrayList<Rect> rects, ArrayList<MediaInfo> list) {
        return intent(activity, "media.activity.MediaDisplayActivity").putExtra("suffix", suffix)
                .putExtra("index", index).putParcelableArrayListExtra("rect_list", rects).putExtra("data", list)
                .putExtra("show_download", true);
    }

    /**
     * The images of a post, zoomed from their views.
     */
    public static void startMediaDisplayActivity(BaseActivity activity, String suffix, int index, ArrayList<Rect> rects, ArrayList<MediaInfo> list) {
        activity.startActivity(display(activity, suffix, index, rects, list).putExtra("show_index", true).putExtra("show_menu", true));
    }

    /**
     * The images and videos of a chat; the chat's media list can be opened from there.
     */
    public static void startMediaDisplayActivity(BaseActivity activity, String chatId, String suffix, int index, ArrayList<Rect> rects, ArrayList<MediaInfo> list) {
        activity.startActivity(display(activity, suffix, index, rects, list).putExtra("chat_id", chatId).putExtra("show_menu", true));
    }

    /**
     * One image (avatar, cover); a tap closes it.
     */
    public static void startMediaDisplayActivity(BaseActivity activity, String suffix, Rect rect, MediaInfo info) {
        ArrayList<Rect> rects = new ArrayList<>();
        rects.add(rect);
        ArrayList<MediaInfo> list = new ArrayList<>();
        list.add(info);
        activity.startActivity(display(activity, suffix, 0, rects, list).putExtra("fast_mode", true));
    }

    public static void startMediaDisplayActivity(BaseActivity activity, String suffix, Rect rect, String url) {
        MediaInfo info = new MediaInfo();
        info.setType(1);
        info.setUrl(url);
        startMediaDisplayActivity(activity, suffix, rect, info);
    }

    /**
     * @param fragment unused: the result goes to the activity
     */
    public static void startPictureClipActivity(BaseActivity activity, BaseFragment fragment, int requestCode, String title, String path, int style) {
        start(activity, fragment, intent(activity, "media.activity.PictureClipActivity").putExtra("title_text", title)
                .putExtra("image_path", path).putExtra("clip_style", style), requestCode);
    }

    public static void startPictureClipActivity(BaseActivity activity, int requestCode, String title, String path) {
        startPictureClipActivity(activity, null, requestCode, title, path, NavValues.CLIP_CIRCLE_STYLE);
    }

    // ------------------------------ Home -------------------------------

    public static void startHomePageActivity(BaseActivity activity, int requestCode, int uid) {
        startUser(activity, "home.HomePageActivityV2", requestCode, uid);
    }

    public static void startUserInfoEditorActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.UserInfoEditorActivity", requestCode);
    }

    public static void startUserAvatarEditorActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.UserAvatarEditorActivity", requestCode);
    }

    public static void startUserNicknameEditorActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.UserNicknameEditorActivity", requestCode);
    }

    public static void startUserGenderEditorActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.UserGenderEditorActivity", requestCode);
    }

    public static void startUserSignatureEditorActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.UserSignatureEditorActivity", requestCode);
    }

    /**
     * Returns the picked region as "result".
     */
    public static void startAreaSelectActivity(BaseActivity activity, int requestCode) {
        start(activity, "area.AreaSelectActivity", requestCode);
    }

    public static void startUserBlackListActivity(BaseActivity activity, int requestCode, int uid) {
        startUser(activity, "home.UserBlackListActivity", requestCode, uid);
    }

    public static void startUserRemarkSettingActivity(BaseActivity activity, int requestCode, int uid) {
        startUser(activity, "home.UserRemarkSettingActivity", requestCode, uid);
    }

    public static void startUserReportActivity(BaseActivity activity, int requestCode, int uid) {
        startUser(activity, "home.UserReportActivity", requestCode, uid);
    }

    public static void startUserProfitActivity(BaseActivity activity) {
        start(activity, "home.UserProfitActivity");
    }

    public static void startStoreActivity(BaseActivity activity) {
        start(activity, "home.StoreActivityV2");
    }

    public static void startVipActivity(BaseActivity activity) {
        start(activity, "home.VipActivity");
    }

    public static void startHelpActivity(BaseActivity activity) {
        start(activity, "home.HelpActivity");
    }

    public static void startTaskListActivity(BaseActivity activity, int gameId) {
        activity.startActivity(intent(activity, "home.TaskListActivity").putExtra("game_id", gameId));
    }

    public static void startSignBonusActivity(BaseActivity activity, ActivityInfoData data) {
        activity.startActivity(intent(activity, "home.SignBonusActivity").putExtra("data", data));
    }

    public static void startGiftRecordActivity(BaseActivity activity, int uid, boolean ranking) {
        activity.startActivity(intent(activity, "gift.GiftRecordActivity").putExtra("uid", uid).putExtra("bool", ranking));
    }

    public static void startSendGiftActivity(BaseActivity activity, String chatId, int chatType, int uid, int requestCode) {
        activity.startActivityForResult(intent(activity, "gift.SendGiftActivity").putExtra("chat_id", chatId)
                .putExtra("chat_type", chatType).putExtra("uid", uid), requestCode);
    }

    public static void startSettingActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.SettingActivity", requestCode);
    }

    public static void startSettingMessageActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.SettingMessageActivity", requestCode);
    }

    public static void startSettingDndActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.SettingDndActivity", requestCode);
    }

    public static void startSettingChatActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.SettingChatActivity", requestCode);
    }

    public static void startSettingPrivacyActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.SettingPrivacyActivity", requestCode);
    }

    public static void startSettingAccountAndSafetyActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.SettingAccountAndSafetyActivity", requestCode);
    }

    public static void startSettingBindAccountActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.SettingBindAccountActivity", requestCode);
    }

    public static void startSettingEditPasswordActivity(BaseActivity activity) {
        start(activity, "home.SettingEditPasswordActivity");
    }

    public static void startBlackListActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.BlackListActivity", requestCode);
    }

    public static void startAboutAppActivity(BaseActivity activity, int requestCode) {
        start(activity, "home.AboutAppActivity", requestCode);
    }

    public static void startSettingChatBackgroundActivity(BaseActivity activity, int requestCode, String chatId) {
        startChat(activity, "home.SettingChatBackgroundActivity", requestCode, chatId);
    }

    public static void startSettingSelectChatBackgroundActivity(BaseActivity activity, int requestCode, int index) {
        activity.startActivityForResult(intent(activity, "home.SettingSelectChatBackgroundActivity")
                .putExtra("background", index), requestCode);
    }

    public static void startSettingChatBackgroundPreviewActivity(BaseActivity activity, String path, int requestCode) {
        activity.startActivityForResult(intent(activity, "home.SettingChatBackgroundPreviewActivity")
                .putExtra("image_path", path), requestCode);
    }

    // ------------------------------ Contacts -------------------------------

    public static void startAddFriendActivity(BaseActivity activity, int requestCode) {
        start(activity, "contact.AddFriendActivity", requestCode);
    }

    public static void startSearchFriendActivity(BaseActivity activity, int requestCode) {
        start(activity, "contact.SearchFriendActivity", requestCode);
    }

    public static void startApplyListActivity(BaseActivity activity, int requestCode) {
        start(activity, "contact.ApplyListActivity", requestCode);
    }

    public static void startNearbyListActivity(BaseActivity activity) {
        start(activity, "contact.NearbyListActivity");
    }

    /**
     * @param uid unused: the screen lists the user's own new friends
     */
    public static void startNewFriendsActivity(BaseActivity activity, Integer uid, int requestCode) {
        start(activity, "contact.NewFriendsActivity", requestCode);
    }

    /**
     * A null uid lists the user's own followers.
     */
    public static void startFollowerListActivity(BaseActivity activity, Integer uid, int requestCode) {
        Intent intent = intent(activity, "contact.FollowerListActivity");
        if (uid != null) {
            intent.putExtra("uid", uid.intValue());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFollowingListActivity(BaseActivity activity, Integer uid, int requestCode) {
        Intent intent = intent(activity, "contact.FollowingListActivity");
        if (uid != null) {
            intent.putExtra("uid", uid.intValue());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFriendApplyActivity(BaseActivity activity, int requestCode, int uid, String nickname) {
        activity.startActivityForResult(intent(activity, "contact.FriendApplyActivity").putExtra("uid", uid)
                .putExtra("nickname", nickname), requestCode);
    }

    public static void startFriendValidationActivity(BaseActivity activity, int requestCode, int uid, String content) {
        activity.startActivityForResult(intent(activity, "contact.FriendValidationActivity").putExtra("uid", uid)
                .putExtra("content", content), requestCode);
    }

    /**
     * Picks contacts (operation 4). Returns "result" (one uid) or, for several, the new group as
     * "group_id".
     *
     * @param hidden uid left out of the list
     * @param single one contact only, returned as "result"
     */
    public static void startSelectContactsActivity(BaseActivity activity, int hidden, boolean single, int requestCode) {
        activity.startActivityForResult(intent(activity, "contact.SelectContactsActivity")
                .putExtra("operation", NavValues.SELECT_CONTACTS).putExtra("hidden", hidden)
                .putExtra("is_single", single), requestCode);
    }

    /**
     * Adds members to a group; its current members can't be picked again.
     */
    public static void startSelectContactsActivity(BaseActivity activity, String groupId, ArrayList<Integer> members, int requestCode) {
        activity.startActivityForResult(intent(activity, "contact.SelectContactsActivity")
                .putExtra("operation", NavValues.ADD_GROUP_MEMBERS).putExtra("group_id", groupId)
                .putIntegerArrayListExtra("selected_list", members), requestCode);
    }

    /**
     * Turns a one-to-one chat with uid into a group chat.
     */
    public static void startSingleToGroupActivity(BaseActivity activity, int operation, int uid, int requestCode) {
        activity.startActivityForResult(intent(activity, "contact.SelectContactsActivity")
                .putExtra("operation", operation).putExtra("uid", uid), requestCode);
    }

    public static void startSelectChatGroupActivity(BaseActivity activity, int requestCode) {
        start(activity, "message.SelectChatGroupActivity", requestCode);
    }

    // ------------------------------ Messages -------------------------------

    public static void startChatRoomActivity(BaseActivity activity, String chatId, int chatType) {
        activity.startActivity(chatRoom(activity, chatId, chatType));
    }

    public static void startChatRoomActivity(BaseActivity activity, BaseFragment fragment, String chatId, int chatType) {
        fragment.startActivity(chatRoom(activity, chatId, chatType));
    }

    /**
     * Opens a group chat with the user's rights in it.
     */
    public static void startChatRoomActivity(BaseActivity activity, String chatId, int chatType, int right) {
        activity.startActivity(chatRoom(activity, chatId, chatType).putExtra("right", right));
    }

    /**
     * Opens the chat at the message moId, with keyword marked.
     */
    public static void startChatRoomActivity(BaseActivity activity, String chatId, int chatType, String moId, String keyword) {
        activity.startActivity(chatRoom(activity, chatId, chatType).putExtra("id", moId).putExtra("keyword", keyword));
    }

    private static Intent chatRoom(BaseActivity activity, String chatId, int chatType) {
        return intent(activity, "message.chat2.ChatRoomActivity").putExtra("chat_id", chatId).putExtra("chat_type", chatType);
    }

    public static void startChatInfoActivity(BaseActivity activity, String chatId, int chatType, int requestCode) {
        activity.startActivityForResult(intent(activity, "message.ChatInfoActivity").putExtra("chat_id", chatId)
                .putExtra("chat_type", chatType), requestCode);
    }

    /**
     * @param type 1 apply, 2 invite
     */
    public static void startChatGroupInfoActivity(BaseActivity activity, ChatGroup group, int uid, int type, int requestCode) {
        activity.startActivityForResult(intent(activity, "message.ChatGroupInfoActivity").putExtra("data", group)
                .putExtra("id", uid).putExtra("type", type), requestCode);
    }

    public static void startChatGroupManagerActivity(BaseActivity activity, int requestCode, String groupId) {
        startGroup(activity, "message.ChatGroupManagerActivity", requestCode, groupId);
    }

    public static void startChatGroupNoticeActivity(BaseActivity activity, int requestCode, String groupId) {
        startGroup(activity, "message.ChatGroupNoticeActivity", requestCode, groupId);
    }

    public static void startChatGroupOwnerTransferActivity(BaseActivity activity, int requestCode, String groupId) {
        startGroup(activity, "message.ChatGroupOwnerTransferActivity", requestCode, groupId);
    }

    public static void startChatGroupRenameActivity(BaseActivity activity, String groupId, int requestCode) {
        startGroup(activity, "message.ChatGroupRenameActivity", requestCode, groupId);
    }

    public static void startChatGroupMoreMemberActivity(BaseActivity activity, String groupId, int requestCode) {
        startGroup(activity, "message.ChatGroupMemberActivity", requestCode, groupId);
    }

    public static void startChatGroupRemoveMemberActivity(BaseActivity activity, String groupId, int requestCode) {
        startGroup(activity, "message.ChatGroupMemberListActivity", requestCode, groupId);
    }

    /**
     * @param remind true to pick a member to mention, false to pick one for a gift
     */
    public static void startChatGroupRemindActivity(BaseActivity activity, int requestCode, String groupId, boolean remind) {
        activity.startActivityForResult(intent(activity, "message.ChatGroupRemindActivity").putExtra("group_id", groupId)
                .putExtra("bool", remind), requestCode);
    }

    /**
     * Picks members of a group for a call; returns the uids as "result".
     */
    public static void startSelectGroupMemberActivity(BaseActivity activity, String groupId, boolean start, List<Integer> members, int requestCode) {
        activity.startActivityForResult(intent(activity, "message.SelectGroupMemberActivity").putExtra("group_id", groupId)
                .putExtra("bool", start).putIntegerArrayListExtra("selected_list",
                        members == null ? null : new ArrayList<>(members)), requestCode);
    }

    public static void startChatRecordSearchActivity(BaseActivity activity, int requestCode, String chatId, int chatType) {
        activity.startActivityForResult(intent(activity, "message.ChatRecordSearchActivity").putExtra("chat_id", chatId)
                .putExtra("chat_type", chatType), requestCode);
    }

    public static void startChatRecordDateActivity(BaseActivity activity, int requestCode, String chatId) {
        startChat(activity, "message.ChatRecordDateActivity", requestCode, chatId);
    }

    public static void startChatRecordLinkActivity(BaseActivity activity, int requestCode, String chatId) {
        startChat(activity, "message.ChatRecordLinkActivity", requestCode, chatId);
    }

    public static void startChatRecordMediaActivity(BaseActivity activity, int requestCode, String chatId) {
        startChat(activity, "message.ChatRecordMediaActivity", requestCode, chatId);
    }

    public static void startChatRecordMemberActivity(BaseActivity activity, int requestCode, String groupId) {
        startGroup(activity, "message.ChatRecordMemberActivity", requestCode, groupId);
    }

    public static void startChatRecordMemberRecordActivity(BaseActivity activity, int requestCode, String groupId, int uid) {
        activity.startActivityForResult(intent(activity, "message.ChatRecordMemberRecordActivity")
                .putExtra("group_id", groupId).putExtra("uid", uid), requestCode);
    }

    /**
     * Shares or forwards to a chat the user picks.
     */
    public static void startSelectChatActivity(BaseActivity activity, ShareInfo info, int requestCode) {
        activity.startActivityForResult(intent(activity, "message.SelectTargetActivity").putExtra("share_info", info), requestCode);
    }

    public static void startSystemNotificationActivity(BaseActivity activity) {
        start(activity, "message.SystemNotificationActivity");
    }

    public static void startSingleCallActivity(Context context) {
        start(context, "call2.ui.SingleCallActivity");
    }

    public static void startGroupCallActivity(Context context) {
        start(context, "call2.ui.GroupCallActivity");
    }

    // ------------------------------ Search -------------------------------

    public static void startSearchActivity(BaseActivity activity, int requestCode) {
        start(activity, "search.SearchActivity", requestCode);
    }

    public static void startGlobalSearchActivity(BaseActivity activity, int requestCode, int searchType, String keyword) {
        activity.startActivityForResult(intent(activity, "search.GlobalSearchActivity").putExtra("search_type", searchType)
                .putExtra("keyword", keyword), requestCode);
    }

    /**
     * @param chatType unused: the records are looked up by chat id
     */
    public static void startSearchChatRecordActivity(BaseActivity activity, int requestCode, String chatId, int chatType, String keyword) {
        activity.startActivityForResult(intent(activity, "search.SearchChatRecordActivity").putExtra("chat_id", chatId)
                .putExtra("keyword", keyword), requestCode);
    }

    // ------------------------------ Discover -------------------------------

    public static void startDynamicMessageActivity(BaseActivity activity, int requestCode) {
        start(activity, "discover.moments.DynamicMessageActivity", requestCode);
    }

    public static void startDynamicAlbumActivity(BaseActivity activity, int uid) {
        activity.startActivity(intent(activity, "discover.moments.DynamicAlbumActivity").putExtra("uid", uid));
    }

    public static void startDynamicPostActivity(BaseActivity activity, ArrayList<MediaInfo> list) {
        activity.startActivity(intent(activity, "discover.moments.DynamicPostActivity").putExtra("media_list", list));
    }

    public static void startDynamicPostActivity(BaseActivity activity, ShareInfo info) {
        activity.startActivity(intent(activity, "discover.moments.DynamicPostActivity").putExtra("share_info", info));
    }

    public static void startMomentActivity(BaseActivity activity, String dynamicId, String commentId) {
        activity.startActivity(intent(activity, "discover.moments.MomentActivity").putExtra("id", dynamicId)
                .putExtra("comment_id", commentId));
    }

    public static void startMomentContentActivity(BaseActivity activity, String content) {
        activity.startActivity(intent(activity, "discover.moments.MomentContentActivity").putExtra("content", content));
    }

    public static void startTopicActivity(BaseActivity activity, String dynamicId) {
        startTopicActivity(activity, dynamicId, null);
    }

    public static void startTopicActivity(BaseActivity activity, String dynamicId, String commentId) {
        activity.startActivity(intent(activity, "discover.plaza.TopicActivity").putExtra("id", dynamicId)
                .putExtra("comment_id", commentId));
    }

    public static void startTopicListActivity(BaseActivity activity, String tid) {
        startTopicListActivity(activity, 0, tid);
    }

    /**
     * @param index the tab shown first
     */
    public static void startTopicListActivity(BaseActivity activity, int index, String tid) {
        activity.startActivity(intent(activity, "discover.plaza.TopicListActivity").putExtra("index", index).putExtra("id", tid));
    }

    public static void startTopicPostActivity(BaseActivity activity, MediaInfo info) {
        startTopicPostActivity(activity, null, info);
    }

    public static void startTopicPostActivity(BaseActivity activity, String subject, MediaInfo info) {
        activity.startActivity(intent(activity, "discover.plaza.TopicPostActivity").putExtra("subject", subject)
                .putExtra("media_info", info));
    }

    public static void startTopicPostActivity(BaseActivity activity, String subject, ShareInfo info) {
        activity.startActivity(intent(activity, "discover.plaza.TopicPostActivity").putExtra("subject", subject)
                .putExtra("share_info", info));
    }

    // ------------------------------ Games and ranking -------------------------------

    public static void startGameInfoActivity(BaseActivity activity, int gameId) {
        activity.startActivity(intent(activity, "lobby.GameInfoActivity").putExtra("game_id", gameId));
    }

    public static void startGameDataActivity(BaseActivity activity, int uid, int gameId) {
        activity.startActivity(intent(activity, "lobby.GameDataActivity").putExtra("uid", uid).putExtra("game_id", gameId));
    }

    public static void startGameFriendRankingActivity(BaseActivity activity, int gameId) {
        activity.startActivity(intent(activity, "lobby.GameFriendRankingActivity").putExtra("game_id", gameId));
    }

    public static void startGameStrategyListActivity(BaseActivity activity, int gameId) {
        activity.startActivity(intent(activity, "lobby.GameStrategyListActivity").putExtra("game_id", gameId));
    }

    public static void startGamePostsActivity(BaseActivity activity, String dynamicId) {
        activity.startActivity(intent(activity, "lobby.GamePostsActivity").putExtra("id", dynamicId));
    }

    public static void startRankingListActivity(BaseActivity activity) {
        startRankingListActivity(activity, 0);
    }

    public static void startRankingListActivity(BaseActivity activity, int index) {
        activity.startActivity(intent(activity, "ranking.RankingListActivityV3").putExtra("index", index));
    }

    public static void startRankingHelpActivity(BaseActivity activity) {
        start(activity, "ranking.RankingHelpActivity");
    }

    // ------------------------------ Voice rooms -------------------------------

    private static final String VOICE = "live.voiceLive.ui.";

    public static void startVoiceLiveActivity(Context context, int roomId) {
        start(context, intent(context, VOICE + "VoiceLiveRoomActivity").putExtra("id", roomId));
    }

    public static void startCreateVoiceRoomActivity(BaseActivity activity) {
        activity.startActivity(intent(activity, VOICE + "CreateVoiceRoomActivity").putExtra("operation", NavValues.CREATE_VOICE_ROOM));
    }

    public static void startUpdateVoiceRoomActivity(BaseActivity activity, int roomId, int level) {
        activity.startActivity(intent(activity, VOICE + "CreateVoiceRoomActivity").putExtra("operation", NavValues.UPGRADE_VOICE_ROOM)
                .putExtra("id", roomId).putExtra("room_level", level));
    }

    public static void startVoiceUserRoomListActivity(BaseActivity activity) {
        start(activity, VOICE + "VoiceUserRoomListActivity");
    }

    public static void startVoiceRecommendRoomListActivity(BaseActivity activity) {
        start(activity, VOICE + "VoiceRoomRecommendListActivity");
    }

    public static void startVoiceRoomRankingActivity(BaseActivity activity) {
        start(activity, VOICE + "VoiceRoomRankingActivity");
    }

    public static void startVoiceRoomMemberActivity(BaseActivity activity, int roomId, int level, int owner) {
        activity.startActivity(intent(activity, VOICE + "VoiceRoomMemberActivity").putExtra("id", roomId)
                .putExtra("room_level", level).putExtra("room_owner", owner));
    }

    public static void startVoiceRoomMusicListActivity(BaseActivity activity, int requestCode) {
        start(activity, VOICE + "VoiceRoomMusicListActivity", requestCode);
    }

    public static void startVoiceRoomAddMusicActivity(BaseActivity activity, int requestCode) {
        start(activity, VOICE + "VoiceRoomAddMusicActivity", requestCode);
    }

    public static void startVoiceRoomThemesActivity(BaseActivity activity, int roomId, int themeId) {
        activity.startActivity(intent(activity, VOICE + "VoiceRoomThemesActivity").putExtra("id", roomId)
                .putExtra("theme_id", themeId));
    }

    public static void startVoiceRoomSettingActivity(BaseActivity activity, int roomId) {
        activity.startActivity(intent(activity, VOICE + "VoiceRoomSettingActivity").putExtra("id", roomId));
    }

    public static void startVoiceRoomSettingTitleActivity(BaseActivity activity, String title, int requestCode) {
        activity.startActivityForResult(intent(activity, VOICE + "VoiceRoomSettingTitleActivity").putExtra("data", title), requestCode);
    }

    public static void startVoiceRoomSettingContentActivity(BaseActivity activity, String content, int requestCode) {
        activity.startActivityForResult(intent(activity, VOICE + "VoiceRoomSettingContentActivity").putExtra("data", content), requestCode);
    }

    public static void startVoiceRoomSettingTagActivity(BaseActivity activity, int tag, int requestCode) {
        activity.startActivityForResult(intent(activity, VOICE + "VoiceRoomSettingTagActivity").putExtra("id", tag), requestCode);
    }

    public static void startVoiceRoomSettingPermissionActivity(BaseActivity activity, int permission, int requestCode) {
        activity.startActivityForResult(intent(activity, VOICE + "VoiceRoomSettingPermissionActivity").putExtra("id", permission), requestCode);
    }
}
