package com.zennono.hula.core.event;

public class VoiceEvent extends Event {
}
