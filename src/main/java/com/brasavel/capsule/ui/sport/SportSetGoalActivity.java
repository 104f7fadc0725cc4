/*
 * Lets the user type a step goal for one holder and sends it to the server with
 * SWHttpApi.updateSportGoal. A successful reply returns RESULT_OK with the goal under "playValue"
 * and closes the screen, which is how SportActivity knows to reload the goal.
 */
package com.brasavel.capsule.ui.sport;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;

public class SportSetGoalActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.et_goal_sport)
	private EditText goalSport;
	/**
	 * Last goal sent, which goes into the result intent once the server accepts it.
	 */
	private int goal;
	private long holderId;
	private String mGoalStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_set_goal, R.string.sportSport);
		ViewUtils.inject(this);
		holderId = getIntent().getLongExtra("holderId", holderId);
		goalSport.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// mGoalStep only marks that the field has been edited; onClick parses the field
				// text itself.
				mGoalStep = s.toString();
			}
		});
	}

	@OnClick(R.id.sport_goal_ok)
	@Override
	public void onClick(View v) {
		// Before any edit, mGoalStep is null and the click does nothing.
		if (mGoalStep != null) {
			try {
				// Integer.parseInt throws NumberFormatException for empty text, non-digits or
				// values outside int range. The catch below handles it.
				if (Integer.parseInt(goalSport.getText().toString()) <= Integer.MAX_VALUE) {
					goal = Integer.parseInt(goalSport.getText().toString());
					SWHttpApi.updateSportGoal(this, holderId, goal);
				}
			} catch (NumberFormatException e) {
				// empty or out-of-range input: nothing to submit
			}
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api,
			ReturnBean<?> r, Object object) {
		super.onApiResult(success, msg, api, r, object);
		// Any successful reply ends the screen; on failure the screen stays open for another try,
		// after the reply has been passed to the base class.
		if (success) {
			Intent upGoal = new Intent();
			upGoal.putExtra("playValue", goal);
			this.setResult(RESULT_OK, upGoal);
			finish();
		}
	}
}
