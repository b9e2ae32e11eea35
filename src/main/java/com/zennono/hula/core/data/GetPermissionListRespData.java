package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Permission;

import java.util.List;

import org.json.JSONObject;

/**
 * The permission catalog: {list}. A permission is {pid, type, subclass, name, icon, desc,
 * params, state}; params is a JSON object kept as text.
 */
public class GetPermissionListRespData extends BaseRespData {

    private List<Permission> mList;

    public List<Permission> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), GetPermissionListRespData::parsePermission);
    }

    private static Permission parsePermission(JSONObject json) {
        Permission permission = new Permission();
        permission.setPid(json.optInt("pid"));
        permission.setType(json.optInt("type"));
        permission.setSubclass(json.optInt("subclass"));
        permission.setName(json.optString("name"));
        permission.setIcon(json.optString("icon"));
        permission.setDesc(json.optString("desc"));
        permission.setParams(json.optString("params"));
        permission.setState(json.optInt("state"));
        return permission;
    }

}
