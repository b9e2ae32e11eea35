package com.zennono.hula.core.event;

public class ApplyEvent extends Event {
}
