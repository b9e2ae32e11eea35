package com.zennono.hula.core.event;

public class UserEvent extends Event {
}
