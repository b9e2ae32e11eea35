package com.zennono.hula.core.event;

public class DynamicEvent extends Event {
}
