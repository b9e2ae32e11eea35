package com.zennono.hula.core.event;

public class CommonEvent extends Event {
}
