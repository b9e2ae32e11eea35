package com.zennono.hula.core.event;

public class CallEvent extends Event {
}
