package com.zennono.hula.core.event;

public class ShareEvent extends Event {
}
