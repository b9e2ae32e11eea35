package com.zennono.hula.home;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.PermissionDBManager;
import com.zennono.hula.core.db.mgt.VipDBManager;
import com.zennono.hula.core.db.model.Vip;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP: the user's own VIP level and the grades the app knows (synced catalog), each with its
 * price, days and the permissions it brings.
 */
public class VipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_layout);
        initActionBar(true, R.string.vip_title);

        TextView levelView = findView(R.id.vip_level_tv);
        levelView.setText(AppData.getVip() > 0 ? StringUtils.format(R.string.vip_level, AppData.getVip())
                : getString(R.string.vip_none));

        List<String> rows = new ArrayList<>();
        for (int vid : VipDBManager.getInstance().getList()) {
            Vip vip = VipDBManager.getInstance().getItem(vid);
            if (vip == null) {
                continue;
            }
            StringBuilder row = new StringBuilder(StringUtils.format(R.string.vip_level, vip.getLevel()))
                    .append("  ").append(StringUtils.format(R.string.vip_price, vip.getPrice(), vip.getDuration()));
            int[] permissions = JsonUtils.toIntArray(vip.getPermission());
            for (int i = 0; permissions != null && i < permissions.length; i++) {
                String name = PermissionDBManager.getInstance().getName(permissions[i]);
                row.append("\n· ").append(LanguageManager.getValue(LanguageManager.CONFIG_PERMISSION, name));
            }
            rows.add(row.toString());
        }
        ListView listView = findView(R.id.vip_list_lv);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_vip_layout, rows));
    }
}
