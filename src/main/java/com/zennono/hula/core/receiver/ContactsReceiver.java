/*
 * Watches the device contacts URI and forwards each change to a single listener stored in static
 * state. The call goes through a Handler so the listener runs on the looper of the thread that
 * first loaded this class. register replaces the stored listener and observer each time.
 */
package com.zennono.hula.core.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import com.zennono.hula.core.App;

public class ContactsReceiver {

    private static Uri uri = ContactsContract.Contacts.CONTENT_URI;

    private static ContactsObserver mContactsObserver;
    private static ContactsListener mContactsListener;
    private static Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mContactsListener != null) {
                mContactsListener.onContactsChanged();
            }
        }
    };

    public static void register(final Context context, ContactsListener lsn) {
        mContactsListener = lsn;
        // A second register without unregister overwrites the stored observer, so unregister can
        // remove only the most recent one.
        mContactsObserver = new ContactsObserver(mHandler);

        App.registerContentObserver(context, uri, mContactsObserver);
    }

    public static void unregister(Context context) {
        if (mContactsObserver != null) {
            App.unregisterContentObserver(context, mContactsObserver);
            mContactsObserver = null;
        }
    }

    public interface ContactsListener {
        void onContactsChanged();
    }

    private static class ContactsObserver extends ContentObserver {

        ContactsObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // handleMessage ignores the message contents, so each change produces one
            // onContactsChanged call.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1);
            }
        }
    }
}
