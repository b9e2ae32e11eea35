package com.zennono.hula.core.event;

public class ActEvent extends Event {
}
