/*
 * Lists the alarm ringtones from the alarm_ring string array, marks the selected one and plays a
 * preview of it when its row is tapped. The selection starts from the RING_TYPE extra and is
 * returned under the same key when the right title button is pressed. Each tap releases the
 * previous SoundPool before creating a new one, and onDestroy releases the last one.
 */
package com.brasavel.capsule.ui.clock;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/**
 * 闹钟铃声的类
 * 
 */
public class ClockRingActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.list_footer_add)
	private RelativeLayout ringAdd;



	@ViewInject(R.id.clock_ring_list)
	private ListView ringList;

	private RingAdapter adapter;

	/**
	 * Ringtone names; a row's position is its ring type.
	 */
	private String[] rings;

	/**
	 * Index of the selected ringtone; 0 when the caller passes no RING_TYPE.
	 */
	private int type;

	private SoundPool soundPool;

	/**
	 * Stream id returned by play and used to stop the preview; 0 until a sound has played.
	 */
	private int currentPlayID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_clock_ring,
				R.string.alarmRingtone, R.string.infoSave, this);
		ViewUtils.inject(this);

		if (getIntent().hasExtra(ClockListActivity.RING_TYPE)) {
			type = getIntent().getIntExtra(ClockListActivity.RING_TYPE, 0);
		}
		rings = getResources().getStringArray(R.array.alarm_ring);
		adapter = new RingAdapter(this);
		ringList.setAdapter(adapter);
		ringList.setOnItemClickListener(new RingItemClickListener());

	}

	@OnClick(R.id.act_abs_btn_right)
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			Intent intent = new Intent();
			intent.putExtra(ClockListActivity.RING_TYPE, type);
			// The result code is RING_CODE, not ClockListActivity.RESULT_CODE, so the caller has to
			// check for RING_CODE to read RING_TYPE.
			setResult(ClockSettingActivity.RING_CODE, intent);
			finish();
			break;
		default:
			break;
		}
	}

	class RingAdapter extends BaseAdapter {

		private Context context;

		public RingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			if (rings != null) {
				return rings.length;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ring_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.ring_list_name);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.ring_type_choose_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is chosen from type, so calling notifyDataSetChanged after a tap moves the
			// mark to the new row.
			holder.name.setText(rings[position]);
			holder.icon
					.setImageResource(type == position ? R.drawable.icon_choose_choose
							: R.drawable.icon_choose_normal);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	class RingItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			type = position;
			adapter.notifyDataSetChanged();

			// The old pool is stopped and released before a new one is made, so only one preview
			// plays at a time.
			if (soundPool != null) {
				soundPool.stop(currentPlayID);
				soundPool.release();
			}
			playSound(ClockRingActivity.this, position);
		}

	}

	private void playSound(Context context, int soundID) {
		// At most one stream; the last argument is the sample-rate conversion quality.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
		// The sample plays once it has loaded. A loop value of 3 plays the sound four times in
		// total.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				currentPlayID = pool.play(sampleId, 1, 1, 1, 3, 1.0f);
			}
		});
		// Positions above 4 load no sound, so nothing plays.
		switch (soundID) {
		case 0:
			soundPool.load(context, R.raw.alarm_default, 1);
			break;
		case 1:
			soundPool.load(context, R.raw.alarm_1, 1);
			break;
		case 2:
			soundPool.load(context, R.raw.alarm_2, 1);
			break;
		case 3:
			soundPool.load(context, R.raw.alarm_3, 1);
			break;
		case 4:
			soundPool.load(context, R.raw.alarm_4, 1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is set to null so that it is not released a second time.
		if (soundPool != null) {
			soundPool.stop(currentPlayID);
			soundPool.release();
			soundPool = null;
		}
	}

}
