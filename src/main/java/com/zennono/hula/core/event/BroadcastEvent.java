package com.zennono.hula.core.event;

public class BroadcastEvent extends Event {
}
