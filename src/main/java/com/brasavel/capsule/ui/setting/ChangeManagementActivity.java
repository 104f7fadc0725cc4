/*
 * Lists the members who follow one holder and lets the current user hand that holder's admin role
 * to one of them. initData reads the holder from the launching intent, requests the member list
 * and wires the RecyclerView adapter, and onApiResult routes each reply by its ApiEnum. A
 * confirmed change reloads the member list and the stored holder list through refreshData. The
 * changeAdminSuccessful flag is shared by the back key and the back icon, which open MainActivity
 * before finishing once a change has succeeded.
 */
package com.brasavel.capsule.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.FollowersNumberBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.RecyclerViweAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ChangeManagementActivity extends BaseActivity implements RecyclerViweAdapter.OnItemClickListener,
        View.OnClickListener {
    private static final String TAG = ChangeManagementActivity.class.getName();
    private RecyclerView mRecyclerView;
    private RecyclerViweAdapter mRecyclerViweAdapter;
    private List<FollowersNumberBean> mFollowersNumberBeanList = new ArrayList<>();
    private HolderBean mHolderBean;
    private List<HolderBean> mHolderList;
    private User mUser;
    /**
     * Set only by CHANG_MANAGMENT replies: true on success and false on failure, so a failed later
     * attempt clears an earlier success.
     */
    private boolean changeAdminSuccessful = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_management, R.string.setting_activity_change_mamagement);
        mRecyclerView = (RecyclerView) findViewById(R.id.follows_number_recyclerview);
        initData();
    }

    private void initData() {
        // The caller must put a HolderBean under "holderBean"; without it the getHolderId call on
        // the next lines throws.
        mHolderBean = (HolderBean) getIntent().getSerializableExtra("holderBean");
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getFollowersNumber(this, mHolderBean.getHolderId());
        mUser = App.getUser(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerViweAdapter = new RecyclerViweAdapter(this, mFollowersNumberBeanList);
        mRecyclerViweAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mRecyclerViweAdapter);
        // The back icon is the only view given this listener, so onClick below always handles a
        // tap on it.
        mIv_back.setOnClickListener(this);

    }

    @Override
    public void onApiResult(boolean result, String message, ApiEnum api, ReturnBean<?> returnBean, Object object) {
        super.onApiResult(result, message, api, returnBean, object);
        // The spinner is dismissed on every reply, including the holder-list reply, which never
        // showed one.
        ProgressHUD.dismissProgress(this);
        if (result) {
            switch (api) {
                case GET_FOLLOWERS_NUMBER:
                    if (mFollowersNumberBeanList != null) {
                        // Empties the previous list object, which on the first reply is the one
                        // the adapter was built with, before the field is pointed at the reply's
                        // list.
                        mFollowersNumberBeanList.clear();
                    }
                    mFollowersNumberBeanList = (List<FollowersNumberBean>) returnBean.getObject();
                    // A single member needs no reordering and goes to the adapter as received.
                    if (mFollowersNumberBeanList.size() == 1) {
                        mRecyclerViweAdapter.addList(mFollowersNumberBeanList);
                    } else {
                        // 管理员排在首位
                        List<FollowersNumberBean> tempList = new ArrayList<>();
                        // Each admin is inserted at index 0, so tempList.get(0) is the last admin
                        // in response order. With no admin (or no entry) the order stays as sent.
                        for (FollowersNumberBean member : mFollowersNumberBeanList) {
                            if ("1".equals(member.getIsAdmin())) {
                                tempList.add(0, member);
                            }
                        }
                        if (!tempList.isEmpty()) {
                            // The chosen admin is now both at index 0 and at its old place; the
                            // LinkedHashSet keeps only the first occurrence, so for [A, B(admin),
                            // C] the list becomes [B, A, B, C] and then [B, A, C].
                            mFollowersNumberBeanList.add(0, tempList.get(0));
                        }
                        LinkedHashSet<FollowersNumberBean> uniqueSet = new LinkedHashSet<>();
                        uniqueSet.addAll(mFollowersNumberBeanList);
                        mFollowersNumberBeanList.clear();
                        mFollowersNumberBeanList.addAll(uniqueSet);
                        mRecyclerViweAdapter.addList(mFollowersNumberBeanList);
                    }
                    break;
                case CHANG_MANAGMENT:
                    ToastUtil.show(this, R.string.change_successfully);
                    changeAdminSuccessful = true;
                    // Same replacement as for the member-list reply: the old list object is
                    // emptied before the reply's list is shown.
                    mFollowersNumberBeanList.clear();
                    mFollowersNumberBeanList = (List<FollowersNumberBean>) returnBean.getObject();
                    mRecyclerViweAdapter.addList(mFollowersNumberBeanList);
                    // Asks for the member list again, so the admin-first ordering above is rebuilt
                    // from fresh data.
                    refreshData();
                    break;
                case GET_HOLDER_LIST:
                    mHolderList = (List<HolderBean>) returnBean.getObject();
                    // An empty reply leaves the stored holders untouched; only a non-empty list
                    // replaces them.
                    if (mHolderList.size() > 0) {
                        DBAdapter.deleteAllHolder(this);
                        DBAdapter.saveHolders(this, mHolderList);
                    }
                    break;
            }
        } else {
            switch (api) {
                case CHANG_MANAGMENT:
                    changeAdminSuccessful = false;
                    break;
            }
            ToastUtil.show(this, R.string.failed);
        }
    }

    @Override
    public void onItemClick(View view) {
        int position = mRecyclerView.getChildAdapterPosition(view);
        // Position 0 is never offered, since after the reordering it holds an admin whenever the
        // reply marked one, or the only member.
        if (position != 0) {
            changManagerDialog(position);
        }
    }

    /**
     * 弹出dialog
     *
     * @param position
     */
    private void changManagerDialog(final int position) {
        // 布局装换器
        LayoutInflater inflater = LayoutInflater.from(this);
        // 把cancel_attention_dialog布局转换成View对象
        View dialogView = inflater.inflate(R.layout.cancel_attention_dialog, null);
        //取消按钮
        Button btn_sbgg = (Button) dialogView.findViewById(R.id.btn_sbgg);
        //确定按钮
        final Button btn_add = (Button) dialogView.findViewById(R.id.btn_add);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_title_second_line = (TextView) dialogView.findViewById(R.id.tv_title_second_line);
        tv_title_second_line.setVisibility(View.VISIBLE);
        // Position comes from the RecyclerView, so it matches an index in mFollowersNumberBeanList
        // only while the adapter shows that same list in that order.
        tv_title_second_line.setText(mFollowersNumberBeanList.get(position).getNickName());
        TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
        tv_title.setText(R.string.changmamager_title);
        // The "$" to "@" swap is for display only; the confirm handler sends the raw mobile value.
        tv_message.setText(mFollowersNumberBeanList.get(position).getMobile().replace("$", "@"));
        // 对话框
        final MessageDialog messageDialog = new MessageDialog(this, R.style.dw_dialog, dialogView);
        messageDialog.show();

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressHUD.showProgress(ChangeManagementActivity.this, R.string.loading);
                // The position is captured when the dialog opens, so the request targets the
                // member shown there even if the list is reloaded meanwhile.
                SWHttpApi.changManager(ChangeManagementActivity.this,
                        mFollowersNumberBeanList.get(position).getMobile(),
                        mUser.getId(), mHolderBean.getHolderId());
                // The dialog closes right after the request starts; the outcome arrives later
                // through onApiResult as CHANG_MANAGMENT.
                messageDialog.dismiss();
            }
        });
        btn_sbgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (changeAdminSuccessful) {
                // After a successful change, MainActivity is started before this screen finishes
                // instead of simply returning to the previous screen.
                startActivity(new Intent(this, MainActivity.class));
            }
            // The isFinishing check keeps finish from being called a second time on a screen that
            // is already closing.
            if (!isFinishing()) {
                finish();
            }
        }
        // Every key code is reported as handled here, not only the back key.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Repeats the back-key handling for the back icon.
        if (changeAdminSuccessful) {
            startActivity(new Intent(this, MainActivity.class));
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 刷新holder信息
     */
    private void refreshData() {
        SWHttpApi.getFollowersNumber(this, mHolderBean.getHolderId());
        // The current time, as "yyyy-MM-dd HH:mm:ss", is sent with the holder-list request.
        String currentTime = CommonUtils.time2Date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // With no stored user only the member list is reloaded; the holder list and its database
        // copy stay as they were.
        if (mUser != null) {
            SWHttpApi.getHolderList(this, mUser.getId(), currentTime);
        }
    }
}
