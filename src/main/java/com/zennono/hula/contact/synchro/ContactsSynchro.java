package com.zennono.hula.contact.synchro;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.ContactDBManager;
import com.zennono.hula.core.db.model.Contact;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录同步
 */
public class ContactsSynchro {

    /**
     * The handler is held softly so it can be collected. Once it is gone, postMessage drops every
     * message without error.
     */
    private static SoftReference<Handler> mHandler;
    private static int mTotalCount, mSyncCount;
    private static boolean mRunning;

    /**
     * Resets the counters, then starts an asynchronous query. AsyncQueryHandler needs a Looper on
     * the calling thread, and onQueryComplete runs on that thread.
     */
    public static void startSync(Handler handler) {
        mHandler = new SoftReference<>(handler);
        mTotalCount = 0;
        mSyncCount = 0;
        mRunning = true;
        readContacts();
    }

    private static class ContactsQueryHandler extends AsyncQueryHandler {

        ContactsQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Insertion order follows SORT_KEY_PRIMARY. When one normalized number appears under
            // several names, the first name wins.
            LinkedHashMap<String, String> phoneMap = new LinkedHashMap<>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String phoneNumber = cursor.getString(0);
                        if (phoneNumber != null) {
                            // Numbers are used as keys only after StringUtils.replaceSpace, so
                            // they match the local phone list only if that list holds numbers
                            // normalized the same way.
                            phoneNumber = StringUtils.replaceSpace(phoneNumber);
                            String contactName = cursor.getString(1);
                            if (!phoneMap.containsKey(phoneNumber)) {
                                phoneMap.put(phoneNumber, contactName);
                            }
                        }
                    }
                }
                cursor.close();
            }
            // This runs even when the cursor is null. The map is then empty and the sync ends at
            // once with 901.
            updateData(phoneMap);
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    private static void readContacts() {
        AsyncQueryHandler contactsQueryHandler = new ContactsQueryHandler(App.getContext().getContentResolver());
        // 读取通讯录数据字段
        String[] columns = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        // Token 0 and the null cookie are not read back in onQueryComplete.
        contactsQueryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
    }

    /**
     * Inserts only numbers not yet stored for this uid, then uploads every row still marked
     * unsynced.
     */
    private static void updateData(LinkedHashMap<String, String> phoneMap) {
        // 本地已存在的数据
        List<String> localList = ContactDBManager.getInstance().getPhoneList(AppData.getUid());
        int localSize = localList.size();
        String number;
        // 去重
        for (int i = 0; i < localSize; i++) {
            number = localList.get(i);
            if (phoneMap.containsKey(number)) {
                phoneMap.remove(number);
            }
        }
        // 通讯录无新数据
        if (phoneMap.size() == 0) {
            mRunning = false;
            // 通讯录同步完成
            Message msg = new Message();
            msg.what = 901;
            msg.obj = mTotalCount;
            postMessage(msg);
            return;
        }
        // 刷新本地通讯录
        List<Contact> contactList = new ArrayList<>();
        for (Map.Entry<String, String> entry : phoneMap.entrySet()) {
            Contact contact = new Contact();
            contact.setFid(0);
            contact.setName(entry.getValue());
            contact.setPhone(entry.getKey());
            contact.setFriend(0);
            // New rows start unsynced so getSyncCount and getSyncMap pick them up.
            contact.setSync(false);
            contact.setRegister(false);
            contact.setExtend("");
            contact.setTime(System.currentTimeMillis());
            contactList.add(contact);
        }
        ContactDBManager.getInstance().insertList(AppData.getUid(), contactList);

        // 开始同步
        mTotalCount = ContactDBManager.getInstance().getSyncCount(AppData.getUid(), false);
        if (mTotalCount == 0) {
            mRunning = false;
            // 通讯录已同步
            Message msg = new Message();
            msg.what = 901;
            msg.obj = mTotalCount;
            postMessage(msg);
            return;
        }

        // 通知开始同步
        Message msg = new Message();
        msg.what = 902;
        msg.obj = mTotalCount;
        postMessage(msg);

        // 开始循环同步
        loopSync();
    }

    /**
     * Sends batches of at most 50 rows, one request at a time. Each success calls this method
     * again from the callback.
     */
    private static void loopSync() {
        if (!mRunning) {
            return;
        }
        // 本地未同步成功的数据
        final LinkedHashMap<String, String> phoneMap = ContactDBManager.getInstance().getSyncMap(AppData.getUid(), false, 50);
        // Sends the final progress at once and delays completion by 1000 ms, so the last 903
        // arrives before 901.
        if (phoneMap == null || phoneMap.size() == 0) {
            mRunning = false;
            // 同步进度
            Message msg = new Message();
            msg.what = 903;
            msg.arg1 = mSyncCount;
            msg.arg2 = mTotalCount;
            postMessage(msg);
            // 通讯录同步完成
            msg = new Message();
            msg.what = 901;
            msg.obj = mTotalCount;
            postMessageDelayed(msg);
            return;
        }
        // 同步进度
        Message msg = new Message();
        msg.what = 903;
        msg.arg1 = mSyncCount;
        msg.arg2 = mTotalCount;
        postMessage(msg);
        // 同步到服务器
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // The payload maps phone number to contact name for this batch.
        reqData.put("contact", JsonUtils.toJsonObj(phoneMap));
        API.userApi((code, respData) -> {
            if (respData.isSuccess() && ((ResultRespData) respData).isResult()) {
                // 更新本地数据
                ContactDBManager.getInstance().updateSync(AppData.getUid(), phoneMap.keySet());
                mSyncCount += phoneMap.size();
                // 同步下一批
                loopSync();
            } else {
                // Rows in the failed batch stay unsynced and are picked up by the next startSync.
                mRunning = false;
                // 通讯录同步中断
                Message msg1 = new Message();
                msg1.what = 904;
                msg1.obj = mSyncCount;
                postMessage(msg1);
            }
        }, (byte) 30, reqData);
    }

    private static void postMessage(Message msg) {
        if (mHandler != null) {
            Handler handler = mHandler.get();
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    private static void postMessageDelayed(Message msg) {
        if (mHandler != null) {
            Handler handler = mHandler.get();
            if (handler != null) {
                handler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    /**
     * A request already sent still gets its callback. That callback may mark rows synced and add
     * to mSyncCount, but loopSync then returns because mRunning is false.
     */
    public static void stopSync() {
        // 通讯录同步中断
        try {
            if (mHandler != null) {
                mHandler.clear();
                mHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTotalCount = 0;
        mSyncCount = 0;
        mRunning = false;
    }
}
