package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;

/**
 * The ways to add a friend: find a user by ID, the phone's address book, people nearby and
 * the own QR code.
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_layout);
        initActionBar(true, R.string.add_friends);

        findView(R.id.add_friend_search_tv).setOnClickListener(this);
        findView(R.id.add_friend_address_book_tv).setOnClickListener(this);
        findView(R.id.add_friend_nearby_tv).setOnClickListener(this);
        findView(R.id.add_friend_qr_code_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_friend_search_tv) {
            Navigation.startSearchFriendActivity(this, 132);
        } else if (id == R.id.add_friend_address_book_tv) {
            startActivity(new Intent(this, AddressBookActivity.class));
        } else if (id == R.id.add_friend_nearby_tv) {
            Navigation.startNearbyListActivity(this);
        } else if (id == R.id.add_friend_qr_code_tv) {
            Navigation.startQRCodeActivity(this, AppData.getUid());
        }
    }
}
