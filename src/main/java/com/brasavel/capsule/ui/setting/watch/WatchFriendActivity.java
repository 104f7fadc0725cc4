/*
 * Shows the watch friends of one holder, passed in as the "holderBean" extra, and reloads them
 * from the server on every resume. Only when that holder reports admin rights are rows marked with
 * an arrow and made interactive. A tap opens HolderAddFriendActivity to edit the friend, and a
 * long press asks to confirm a deletion. Each request shows the progress HUD, and onApiResult then
 * replaces friendList, removes a row or swaps a row in. Removing and swapping both use
 * clickedPosition, recorded by the last tap or long press, so that index must still point at the
 * same friend when the server answers.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ImageUtils;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class WatchFriendActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.follow_member_list)
	private ListView mListView ;
	public static final int FRIEND_REQUEST_CODE = 113 ;
	public static final int FRIEND_RESULT_CODE = 114 ;
	@ViewInject(R.id.add_famalimember)
	private LinearLayout add_famalimember ;
	/**
	 * Stays 0 when no holder bean was passed; nonzero ids come only from the bean.
	 */
	private long holderId=0 ;
	/**
	 * Stays 0 without a logged-in user, and then a confirmed deletion sends no request.
	 */
	private long memberId=0 ;
	private HolderBean mHolder = null; 
	private MyFriendAdapter mAdapter = null;
	/**
	 * Replaced wholesale by the GET_WATCH_FRIEND_LIST result; the adapter reads this field on
	 * every call, so the new list shows after notifyDataSetChanged.
	 */
	private List<WatchFriendBean> friendList = new ArrayList<WatchFriendBean>() ;
	private WatchFriendBean mFriendLongClick ;
	private WatchFriendBean mFriendClick ;
	/**
	 * Edited friend returned by HolderAddFriendActivity, kept until UPDATE_WATCH_FRIEND succeeds
	 * so it can be put into the list.
	 */
	private WatchFriendBean backFriendBean ;
	private CustomAlertDialog deleteDialog;
	private boolean isAdmin ;
	private int clickedPosition ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_follow_member, R.string.settingFriend, true);
		ViewUtils.inject(this);
		// Later code needs a non-null mHolder: results are only handled with it, and the delete
		// message uses its name.
		mHolder = (HolderBean) getIntent().getSerializableExtra("holderBean"); 
		add_famalimember.setVisibility(View.GONE);
		if(mHolder != null){
			isAdmin = mHolder.isAdmin();
			holderId = mHolder.getHolderId();
		}
		User user =App.getUser(this) ;
		if(user != null){
			memberId = user.getId() ;
		} 
		initListView();
	}
	private void initListView(){
		mAdapter = new MyFriendAdapter();
		mListView.setAdapter(mAdapter);
		// Without these listeners, non-admin rows do nothing when tapped or held.
		if(isAdmin){
			//管理员拥有设置 宠物好友的权限
			mListView.setOnItemClickListener(mAdapter);
			mListView.setOnItemLongClickListener(mAdapter);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//获取好友列表
		SWHttpApi.getWatchFriendList(this, holderId, memberId, 1);
		ProgressHUD.showProgress(this, R.string.loading);
	}
	class MyFriendAdapter extends BaseAdapter implements
	AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
		class ViewHolder{
			CircleImageView image;
			TextView name ;
			ImageView gender ;
			ImageView arrow ;
		}
		@Override
		public int getCount() {
			return friendList != null ? friendList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return friendList != null ? friendList.get(position) : 0 ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Inflating with attachToRoot false lets the ListView attach the row itself.
				convertView = LayoutInflater.from(WatchFriendActivity.this).inflate(R.layout.act_watch_friend_item, parent ,false) ;
			}
			// The ViewHolder is cached in the row's tag, so recycled rows skip the findViewById
			// lookups.
			ViewHolder holder = (ViewHolder) convertView.getTag() ;
			if(holder == null){
				holder = new ViewHolder() ;
				holder.image = (CircleImageView) convertView.findViewById(R.id.watch_friend_image) ;
				holder.name = (TextView) convertView.findViewById(R.id.watch_friend_name) ;
				holder.gender = (ImageView) convertView.findViewById(R.id.watch_friend_gender) ;
				holder.arrow = (ImageView) convertView.findViewById(R.id.watch_friend_item_arrow) ;
				convertView.setTag(holder) ;
			}
			WatchFriendBean friendBean = friendList.get(position) ;
			ImageUtils.displayImage(WatchFriendActivity.this, holder.image,friendBean.getPhotoUrl());
			// Only the exact string "male" gets the male icon; any other gender value shows the
			// female icon.
			holder.gender.setBackgroundResource(friendBean.getGender().equals("male") ? R.drawable.icon_male : R.drawable.icon_female);
			holder.name.setText(friendBean.getNick());
			if(isAdmin){
				holder.arrow.setVisibility(View.VISIBLE);
			}else{
				holder.arrow.setVisibility(View.GONE);
			}
			return convertView;
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(isAdmin){
				mFriendLongClick = friendList.get(position);
				if(mFriendLongClick != null){
					//管理员长按可以删除
					if(holderId != 0){
						// clickedPosition is the row index that a successful DETELE_WATCH_FRIEND result
						// removes. When holderId is 0, clickedPosition keeps its previous value.
						clickedPosition = position ;
					}
					if(isAdmin){
						//管理员只能删除
						showDialog(mFriendLongClick.getMobile(), mFriendLongClick.getImUserID(), mFriendLongClick.getImFriendID(), mFriendLongClick.getNick());
					}
				}
			}
			// Returning true consumes the long press, so onItemClick does not also fire for the
			// same gesture.
			return true;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mFriendClick = friendList.get(position) ;
			// The tapped row index is kept in clickedPosition so that an UPDATE_WATCH_FRIEND result replaces
			// that same row.
			clickedPosition = position ;
			// The edit screen receives the friend as "mWatchFriend"; onActivityResult handles its
			// answer.
			Intent intent = new Intent(WatchFriendActivity.this, HolderAddFriendActivity.class);
			intent.putExtra("mWatchFriend", mFriendClick);
			startActivityForResult(intent, FRIEND_REQUEST_CODE);
		}
		}
	private void showDialog(String mobile,final String imUserID,final String imFriendID,String nick){
		// 每次重新创建，使确认删除的是当前长按的好友
		deleteDialog = new CustomAlertDialog(this) {
			@Override
			public void onRightBtnClick() {
				if(memberId != 0L){
					SWHttpApi.deleteWatchFriend(WatchFriendActivity.this, imUserID, imFriendID);
				}
				deleteDialog.dismiss();
				ProgressHUD.showProgress(WatchFriendActivity.this, R.string.loading) ;
			}
		};
		// The message format takes the nick twice and then the holder name; mHolder is non-null
		// here because long presses are only wired up for admins.
		String delInfo = String.format(getResources().getString(R.string.inviteDeleteFriendConfirm), nick,nick,mHolder.getName());
		deleteDialog.setMsg(delInfo).setTitleVisible(false).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
		deleteDialog.show();
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code alone, so any caller returning FRIEND_RESULT_CODE with a
		// "back_friendbean" extra starts an update.
		switch (resultCode) {
		case RESULT_CANCELED:
			
			break;
		case FRIEND_RESULT_CODE:
			//设置好友返回
			backFriendBean = (WatchFriendBean)data.getSerializableExtra("back_friendbean");
			Log.i("test", backFriendBean.getImUserID()+"*******"+backFriendBean.getImFriendID()+"**************"+backFriendBean.getNick()+"*********"+backFriendBean.getPhotoFlag());
			// The local row is only replaced once the server confirms, in onApiResult.
			SWHttpApi.updateWatchFriend(this, backFriendBean.getImUserID(), backFriendBean.getImFriendID(), backFriendBean.getNick(), backFriendBean.getPhotoFlag());
			ProgressHUD.showProgress(this, R.string.loading);
			break;

		default:
			break;
		}
	}
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum tag,
	 			ReturnBean<?> returnBean, Object obj) {
		if (isFinishing()) {
			return;
		}
		if(mHolder == null){
		}else{
			if (success) {
				// Any successful result dismisses the HUD before the tag-specific update.
				ProgressHUD.dismissProgress(this);
				switch (tag) {
				case GET_WATCH_FRIEND_LIST:
					//获取好友列表
					friendList = (List<WatchFriendBean>) returnBean.getObject();
					mAdapter.notifyDataSetChanged();
					break;
				case DETELE_WATCH_FRIEND:
					//删除好友
					friendList.remove(clickedPosition) ;
					mAdapter.notifyDataSetChanged();
					break;
				case UPDATE_WATCH_FRIEND:
					friendList.set(clickedPosition, backFriendBean) ;
					mFriendClick = backFriendBean ;
					mAdapter.notifyDataSetChanged();
					break ;
				default:
					break;
				}
			} else {
				// Failed deletions show a fixed message; other failures show the server's msg
				// text.
				if(tag == ApiEnum.DETELE_WATCH_FRIEND){
					ProgressHUD.dismissProgress(this, false, R.string.deleteFailed);
				}else{
					ProgressHUD.dismissProgress(this, false, msg);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
