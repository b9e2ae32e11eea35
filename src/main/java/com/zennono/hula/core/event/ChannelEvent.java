package com.zennono.hula.core.event;

public class ChannelEvent extends Event {
}
