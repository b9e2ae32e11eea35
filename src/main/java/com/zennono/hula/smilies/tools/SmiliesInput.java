/*
 * Static helpers that edit an EditText on behalf of the smilies panel. input inserts the Spannable
 * that SmiliesFactory builds for an id at the cursor, and refuses it if the text would pass the
 * limit of a SmiliesFilter on the editor. delete acts like a backspace: it removes a whole
 * bracketed smilie code when the text before the cursor ends in a known one, and otherwise removes
 * just one character.
 */
package com.zennono.hula.smilies.tools;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.widget.EditText;

import com.zennono.hula.smilies.factory.SmiliesFactory;

public class SmiliesInput {

    public static void input(Context context, EditText editor, int size, String id) {
        if (editor != null && id != null) {
            int textLen = editor.getText().length();
            // With no SmiliesFilter there is no limit.
            int maxLen = getMaxLength(editor);
            // The check uses the raw id length. An id of 5 characters in an editor limited to 140
            // that already holds 136 characters is rejected, since 141 > 140.
            if (textLen + id.length() > maxLen) return;
            int index = editor.getSelectionStart();
            Spannable emoji = SmiliesFactory.build(context, size, id);
            Editable editable = editor.getEditableText();
            // A cursor at the very end, or no selection (-1), falls through to append.
            if (index >= 0 && index < editable.length()) {
                editable.insert(index, emoji);
            } else {
                editable.append(emoji);
            }
        }
    }

    public static void delete(EditText editText) {
        if (editText == null) return;
        int index = editText.getSelectionStart();
        // With the cursor at 0 or no selection, nothing lies before the cursor, so there is
        // nothing to remove.
        if (index <= 0) return;
        String text = editText.getText().toString();
        // Nothing to delete
        if (text.length() == 0) return;
        String str = text.substring(0, index);
        // Get last ']' position
        int iEnd = str.lastIndexOf("]");
        // If has no ']'
        if (iEnd == -1) {
            editText.getEditableText().delete(index - 1, index);
            return;
        }
        // If ']' is not the last character
        if (iEnd < str.length() - 1) {
            editText.getEditableText().delete(index - 1, index);
            return;
        }
        // Get last '[' position
        int iLet = str.lastIndexOf("[");
        // If has no '['
        if (iLet == -1) {
            editText.getEditableText().delete(index - 1, index);
            return;
        }
        // Get smilie id
        String smilieId = str.substring(iLet, index);
        // Cannot find smilie
        if (!SmiliesFactory.contains(smilieId)) {
            editText.getEditableText().delete(index - 1, index);
            return;
        }
        // Is really smilie
        editText.getEditableText().delete(iLet, index);
    }

    // Get EditText max length from its SmiliesFilter, Integer.MAX_VALUE if none
    private static int getMaxLength(EditText editor) {
        InputFilter[] filters = editor.getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof SmiliesFilter) {
                    return ((SmiliesFilter) filter).getMaxLength();
                }
            }
        }
        return Integer.MAX_VALUE;
    }

}
