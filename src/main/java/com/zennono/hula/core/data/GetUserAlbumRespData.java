package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A user's album: {list}. The params are also kept on disk and parsed again.
 */
public class GetUserAlbumRespData extends BaseRespData {

    private List<AlbumData> mList;

    public List<AlbumData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), AlbumData::new);
    }

}
