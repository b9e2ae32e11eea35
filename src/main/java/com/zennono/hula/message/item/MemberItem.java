package com.zennono.hula.message.item;

/**
 * A group member in the member lists: uid, shown name, avatar and the first letter it is
 * grouped under. Temp while the user is not cached yet.
 */
public class MemberItem {

    private int uid;
    private String name;
    private String avatar;
    private String letter;
    private boolean temp;

    public MemberItem() {
    }

    public MemberItem(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }
}
