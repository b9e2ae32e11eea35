package com.zennono.hula.core.event;

public class FriendEvent extends Event {
}
