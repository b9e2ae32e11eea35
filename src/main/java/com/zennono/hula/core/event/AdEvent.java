package com.zennono.hula.core.event;

public class AdEvent extends Event {
}
