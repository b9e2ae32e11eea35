package com.zennono.hula.core.event;

public class CacheEvent extends Event {
}
