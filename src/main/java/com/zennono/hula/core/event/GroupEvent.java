package com.zennono.hula.core.event;

public class GroupEvent extends Event {
}
