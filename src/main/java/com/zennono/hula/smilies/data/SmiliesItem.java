package com.zennono.hula.smilies.data;

/**
 * One cell of a smilies page. For default emoji the icon is a drawable id as text; for custom
 * smilies it is an assets path, and anim is the path of the GIF.
 */
public class SmiliesItem {

    private String id;
    private String name;
    private String icon;
    private String anim;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAnim(String anim) {
        this.anim = anim;
    }
}
