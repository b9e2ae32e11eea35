package com.zennono.hula.core.data;

/**
 * Password change: {oldWord, newWord}.
 */
public class UpdatePasswordReqData extends CommonGeneralReqData {

    public void setOldWord(String oldWord) {
        put("oldWord", oldWord);
    }

    public void setNewWord(String newWord) {
        put("newWord", newWord);
    }

}
