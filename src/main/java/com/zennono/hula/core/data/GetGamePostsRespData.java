/*
 * Wraps a single post response: the raw response text is handed whole to Dynamic and parsed.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Dynamic;

public class GetGamePostsRespData extends BaseRespData {

    private Dynamic dynamic;

    public Dynamic getDynamic() {
        return dynamic;
    }

    @Override
    public void onSetParams(String params) {
        dynamic = new Dynamic(params).parseJson();
    }

}
