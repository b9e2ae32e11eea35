package com.zennono.hula.core.event;

public class GameEvent extends Event {
}
