/*
 * Lists the accounts stored in the local account database and lets the user log in with one, make
 * one the default, or delete it. On creation it calls App.finish, switches the app offline and
 * stops the service, then fills the adapter from AccountDBManager. Tapping a row hands that
 * account to a lazily created EntryManager. Tapping a row's menu icon opens a shared popup whose
 * actions write to the database first and then update the adapter's own copy of the list.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.App;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.menu.CommonMenuWindow;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

  private EntryManager mEntryManager;
  private AccountListAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private CommonMenuWindow mMenuWindow;

  @Override
  protected void onCreate(Bundle save) {
    super.onCreate(save);

    setContentView(R.layout.activity_entry_account_layout);
    initView();

    // These three calls run on every creation, before the list is loaded.
    App.finish(this);
    App.setOnline(false);
    App.stopService();

    initAdapter();
  }

  private void initView() {
    findView(R.id.entry_add_account_button).setOnClickListener(this);
    mRecyclerView = (RecyclerView) findView(R.id.entry_account_list_rv);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  /**
   * initData fills the list before setAdapter, so the RecyclerView's first layout already has the
   * rows.
   */
  private void initAdapter() {
    mAdapter = new AccountListAdapter();
    mAdapter.initData();
    mRecyclerView.setAdapter(mAdapter);
    UserLog.post("account_view");
  }

  /**
   * The EntryManager is built on the first login and reused for later taps until onDestroy
   * releases it.
   */
  private void startLogin(Account account) {
    if (mEntryManager == null) {
      mEntryManager = new EntryManager(this);
    }
    mEntryManager.loginWith(2, account);
    UserLog.postLogin(account, "account_login");
  }

  /**
   * The popup is built only once, with a width of 220dp and two entries. The listener is replaced
   * on every call, so its lambda captures the account whose menu was tapped. Without that, the
   * popup would keep acting on the first account it was opened for.
   */
  private void showMenuWindow(View anchor, final Account account) {
    if (mMenuWindow == null) {
      mMenuWindow = new CommonMenuWindow(this);
      mMenuWindow.setWidth(ScreenUtils.dipToPx(this, 220.0F));
      mMenuWindow.setIntData(new int[] {
          R.string.entry_menu_default,
          R.string.entry_menu_delete
      });
      mMenuWindow.refreshItem();
    }
    mMenuWindow.setListener((position, text) -> {
      // Entry 0 stamps the account with the current time and reloads the whole list from the
      // database. Any other entry deletes the account from the database and removes it from the
      // in-memory list by uid, with no reload.
      if (position == 0) {
        AccountDBManager.getInstance().updateTime(account.getUid(), System.currentTimeMillis());
        mAdapter.initData();
        mAdapter.notifyDataSetChanged();
        showToast(R.string.set_success);
      } else {
        AccountDBManager.getInstance().deleteItem(account.getUid());
        mAdapter.removeItem(account.getUid());
        mAdapter.notifyDataSetChanged();
      }
    });

    // The 14dp and 2dp offsets are converted to pixels for the current screen density.
    final int offsetX = ScreenUtils.dipToPx(this, 14.0F);
    final int offsetY = ScreenUtils.dipToPx(this, 2.0F);
    mMenuWindow.showAsDropDown(anchor, offsetX, offsetY);
  }

  /**
   * Only the add-account button is registered with this listener, so no id check is needed.
   */
  @Override
  public void onClick(View v) {
    Navigation.startEntryActivity(this);
  }

  @Override
  protected void onDestroy() {
    if (mEntryManager != null) {
      mEntryManager.onDestroy();
      mEntryManager = null;
    }
    super.onDestroy();
  }

  /**
   * The row and its menu icon share one click handler, which tells them apart by view id.
   */
  public class AccountItemViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    private ImageView mImageView;
    private TextView mTextView;
    private ImageView mMenuView;

    AccountItemViewHolder(View itemView) {
      super(itemView);
      mImageView = (ImageView) itemView.findViewById(R.id.entry_account_avatar_tv);
      mTextView = (TextView) itemView.findViewById(R.id.entry_account_name_tv);
      mMenuView = (ImageView) itemView.findViewById(R.id.entry_account_menu_tv);

      mMenuView.setOnClickListener(this);
      itemView.setOnClickListener(this);
    }

    public void bind(Account account) {
      // Avatar and name are set when the uid is found in the user cache, and cleared otherwise.
      UserObject user = Cache.getUserRepository().get(account.getUid());
      if (user != null) {
        ImageLoader.loadAvatar(AccountActivity.this, user.getAvatarUrl(), "_128x128", mImageView);
        mTextView.setText(user.getNickName());
      } else {
        ImageLoader.loadDefaultAvatar(AccountActivity.this, mImageView);
        mTextView.setText(null);
      }
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition is negative while the holder is being removed or a layout is pending.
      // Returning early avoids an out-of-range getItem.
      final int position = getAdapterPosition();
      if (position < 0) {
        return;
      }
      if (v.getId() != R.id.entry_account_menu_tv) {
        startLogin(mAdapter.getItem(position));
      } else {
        showMenuWindow(v, mAdapter.getItem(position));
      }
    }
  }

  /**
   * Holds its own copy of the accounts. Database changes show only after initData or removeItem
   * followed by notifyDataSetChanged.
   */
  public class AccountListAdapter extends RecyclerView.Adapter<AccountItemViewHolder> {

    private List<Account> mDataList = new ArrayList<>();

    AccountListAdapter() {
    }

    void initData() {
      // Clearing first keeps a reload from duplicating rows. A null or empty result leaves the
      // list empty.
      mDataList.clear();
      List<Account> list = AccountDBManager.getInstance().getAccountList();
      if (list != null && !list.isEmpty()) {
        mDataList.addAll(list);
      }
    }

    /**
     * Removes only the first account with a matching uid. If no account matches, the list is
     * unchanged.
     */
    void removeItem(int uid) {
      Iterator<Account> it = mDataList.iterator();
      while (it.hasNext()) {
        Account data = it.next();
        if (data.getUid() == uid) {
          it.remove();
          break;
        }
      }
    }

    Account getItem(int position) {
      return mDataList.get(position);
    }

    @Override
    public AccountItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(AccountActivity.this)
          .inflate(R.layout.item_entry_account_layout, parent, false);
      return new AccountItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AccountItemViewHolder holder, int position) {
      holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
      return mDataList.size();
    }
  }
}
