package com.zennono.hula.core.ui.widgets.span;

/**
 * Link found in text: a web address, mail address or phone number (the link type says which),
 * holding the text it was made from.
 */
public class UrlSpan extends LinkSpan {

    private final String mUrl;

    public UrlSpan(int linkType, String url, LinkSpanClickListener listener) {
        super(linkType, listener);
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
