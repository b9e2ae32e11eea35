package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.ui.base.ViewData;

import java.util.List;

public interface EmitterListener {

    void onFailed(String desc);

    void onComplete(List<ViewData> list);
}
