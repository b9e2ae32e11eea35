/*
 * Maps numeric text ids to strings from two parallel resource arrays, loaded into a static
 * SparseArray on first lookup and kept for the life of the process.
 */
package com.zennono.hula.fcm;

import android.content.Context;
import android.util.SparseArray;

import com.zennono.hula.R;
import com.zennono.hula.core.tools.KeyValueArray;

/**
 * FCM 语言
 */
public class FirebaseText extends KeyValueArray {

    private static SparseArray<String> sSparseArray;


    public static void check(Context context, int keysId, int valuesId) {
        // Loaded only once; later calls, even with other array ids, reuse the first table.
        if (sSparseArray == null) {
            sSparseArray = new SparseArray<>();
            int[] keys = context.getResources().getIntArray(keysId);
            String[] values = context.getResources().getStringArray(valuesId);

            // Keys and values pair by index; entries past the shorter array are dropped, and a
            // repeated key keeps the later value.
            int length = Math.min(keys.length, values.length);
            for (int i = 0; i < length; i++) {
                sSparseArray.put(keys[i], values[i]);
            }
        }
    }


    public static String getText(Context context, int key) {
        check(context, R.array.firebase_keys, R.array.firebase_values);
        return sSparseArray.get(key);
    }


}
