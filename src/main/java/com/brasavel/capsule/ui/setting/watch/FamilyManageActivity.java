/*
 * Lists a holder's family members, reloading them with getFollowMemberForBaby2 in every onResume
 * and showing them through the inner adapter, with an origin-1 member moved to the top. When the
 * holder bean marks the user as admin, the add row opens InviteFamilyActivity, a tap on a member
 * opens AddAndSetMemberActivity and a long press asks to delete that member. The long-pressed
 * index is kept in mLongClickedPosition, where the dialog's delete request and the delete result
 * both read it. Coming back from either launched screen passes through onResume, which fetches the
 * list again.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.FamilyMemberBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.InviteFamilyActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class FamilyManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by the invite and edit screens; onActivityResult does nothing with it.
     */
    public static final int ADD_SET_REQUEST_CODE = 107;
    /**
     * Stays 0 when no holderBean extra is given; onApiResult then ignores every reply because
     * mHolder is null.
     */
    private long holderId = 0L;
    private HolderBean mHolder = null;
    @ViewInject(R.id.follow_member_list)
    private ListView mListView;
    private MyMemberAdapter mAdapter = null;
    private List<FamilyMemberBean> memberList = new ArrayList<>();
    /**
     * Set on long press and read both when the delete is confirmed and when its result arrives.
     */
    private int mLongClickedPosition = -1;
    private CustomAlertDialog deleteDialog;
    private FamilyMemberBean mMemberClick;
    /**
     * Taken from the holder bean; it controls the add row, the row arrow, tap-to-edit and
     * long-press delete.
     */
    private boolean isAdmin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightImg(R.layout.act_follow_member, R.string.settingFamily, R.drawable.add_family_icon, this);
        ViewUtils.inject(this);
        mHolder = (HolderBean) getIntent().getSerializableExtra("holderBean");
        if (mHolder != null) {
            isAdmin = mHolder.getIsAdmin();
            holderId = mHolder.getHolderId();
        }
        initListView();
        if (isAdmin) {
            LinearLayout addFamilyMember = (LinearLayout) findViewById(R.id.add_famalimember);
            addFamilyMember.setVisibility(View.VISIBLE);
            addFamilyMember.setOnClickListener(this);
        }
    }

    private void initListView() {
        mAdapter = new MyMemberAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOnItemLongClickListener(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here covers both the first load and the return from the invite and edit
        // screens.
        SWHttpApi.getFollowMemberForBaby2(this, holderId);
        ProgressHUD.showProgress(this, R.string.loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_famalimember:

                Intent intent = new Intent(this, InviteFamilyActivity.class);
                startActivityForResult(intent, ADD_SET_REQUEST_CODE);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onApiResult(boolean success, String errorMessage, ApiEnum apiType, ReturnBean<?> result, Object extra) {
        if (this.isFinishing() || mHolder == null) {
            return;
        }

        if (success) {
            ProgressHUD.dismissProgress(this);
            switch (apiType) {
                case GET_FOLLOW_MEMBER_FOR_BABY2:
                    memberList = (List<FamilyMemberBean>) result.getObject();
                    if (memberList.size() > 0) {
                        // The list needs no reordering when it has one member or when the first
                        // member already has origin 1.
                        if (memberList.size() == 1 || memberList.get(0).getOrigin() == 1) {

                            mAdapter.notifyDataSetChanged();
                        } else {
                            // 把管理员移到列表首位
                            List<FamilyMemberBean> temp = new ArrayList<FamilyMemberBean>();
                            FamilyMemberBean admin;
                            // Each origin-1 member is inserted at the front of temp, so when there
                            // are several, the last one found is the one moved up.
                            for (FamilyMemberBean member : memberList) {
                                if (1 == member.getOrigin()) {
                                    temp.add(0, member);
                                }

                            }
                            admin = temp.get(0);
                            memberList.add(0, admin);
                            // The moved member now appears twice; the LinkedHashSet keeps first
                            // occurrences in order, e.g. [B, A, C] becomes [A, B, A, C] and then
                            // [A, B, C].
                            LinkedHashSet h = new LinkedHashSet<FamilyMemberBean>();
                            h.addAll(memberList);
                            memberList.clear();
                            memberList.addAll(h);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case DELETE_FOLLOW_MEMBER_FOR_BABY2:
                    // Removes the row locally at the long-pressed index instead of fetching again,
                    // which relies on the list not having changed since the long press.
                    memberList.remove(mLongClickedPosition);
                    mAdapter.notifyDataSetChanged();
                    ProgressHUD.dismissProgress(this, true, R.string.deleteSuccess, new ProgressHUD.OnProgressDismissListener() {
                        @Override
                        public void onProgressDismiss(ProgressHUD progressHUD) {

                        }
                    });
                    break;
            }
        } else {
            // Delete failures and other failures show fixed messages; only add failures show the
            // server's text.
            if (apiType == ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2) {
                ProgressHUD.dismissProgress(this, false, R.string.deleteFailed);
            } else if (apiType == ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2) {
                ProgressHUD.dismissProgress(this, false, errorMessage);
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknownNetworkError);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads memberList from the activity directly, so a replaced list appears after the next
     * notifyDataSetChanged.
     */
    class MyMemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        class ViewHolder {
            public TextView name = null;
            public CircleImageView head = null;
            public TextView email = null;
            public ImageView admin;
            public ImageView arrow;
        }

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int ix) {
            return memberList.get(ix);
        }

        @Override
        public long getItemId(int ix) {
            return ix;
        }

        @Override
        public View getView(int ix, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(FamilyManageActivity.this).inflate(R.layout.act_follow_member_item, parent, false);
            }

            // A recycled row keeps its ViewHolder in its tag, so the view lookups run once per
            // inflated row.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.item_name);
                holder.email = (TextView) view.findViewById(R.id.item_phone);
                holder.admin = (ImageView) view.findViewById(R.id.iv_admin_bg);
                holder.head = (CircleImageView) view.findViewById(R.id.user_head_image);
                holder.arrow = (ImageView) view.findViewById(R.id.family_member_item_arrow);
                view.setTag(holder);
            }

            FamilyMemberBean member = memberList.get(ix);
            holder.name.setText(member.getName());
            // The arrow marks rows that open an edit screen, which only admins get.
            if (isAdmin) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            // Shows the email when there is one and the mobile number otherwise, both passed
            // through respaceJtoA.
            if (!StringUtil.isEmpty(member.getEmail())) {
                holder.email.setText(CommonUtils.respaceJtoA(member.getEmail()));
            } else {
                holder.email.setText(CommonUtils.respaceJtoA(member.getMobile()));
            }
            if (member.getOrigin() == 1) {
                holder.admin.setVisibility(View.VISIBLE);
            } else {
                holder.admin.setVisibility(View.GONE);
            }
            // The image is set in both branches because rows are recycled and would otherwise keep
            // an earlier member's photo.
            if (!CommonUtils.imageUrlIsNull(member.getPhotoUrl())) {
                ImageUtils.displayImage(FamilyManageActivity.this, holder.head, member.getPhotoUrl());
            } else {
                holder.head.setImageResource(R.drawable.default_user_face);

            }

            return view;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Non-admins get no response; admins open the edit screen with the member and the
            // holder id.
            if (isAdmin) {
                mMemberClick = memberList.get(position);
                Intent intent = new Intent(FamilyManageActivity.this, AddAndSetMemberActivity.class);
                intent.putExtra("mHolderMember", mMemberClick);
                intent.putExtra("holderId", holderId);
                startActivityForResult(intent, ADD_SET_REQUEST_CODE);
            }

        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAdmin) {
                mLongClickedPosition = position;
                showDialog();

            }

            // Returns true even for non-admins, so the long press is consumed and no tap follows
            // it.
            return true;
        }

        public void showDialog() {
            // The dialog is built once and reused; its delete handler reads mLongClickedPosition
            // at the moment it is pressed, so it targets the row long-pressed most recently.
            if (deleteDialog == null) {
                deleteDialog = new CustomAlertDialog(FamilyManageActivity.this) {
                    @Override
                    public void onRightBtnClick() {
                        ProgressHUD.showProgress(FamilyManageActivity.this, R.string.deleting);

                        SWHttpApi.deleteFollowMemberForBaby2(FamilyManageActivity.this, memberList.get(mLongClickedPosition).getFamilyNumberId());
                    }
                };
            }

            // The format string takes the member's name twice, then the holder's name.
            String msg = String.format(FamilyManageActivity.this.getResources().getString(R.string.inviteDeleteContactConfirm), memberList.get(
                    mLongClickedPosition).getName(), memberList.get(mLongClickedPosition).getName(), mHolder.getName());
            deleteDialog.setMsg(msg).setTitleVisible(false).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
            deleteDialog.show();

        }
    }
}
