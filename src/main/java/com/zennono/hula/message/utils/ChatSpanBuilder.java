package com.zennono.hula.message.utils;

/**
 * Gives ChatTextParser the span for a name in a tip: link type 1 a member, 2 the friend
 * verification link.
 */
public interface ChatSpanBuilder {

    Object getSpan(int linkType, String name, int userId);
}
