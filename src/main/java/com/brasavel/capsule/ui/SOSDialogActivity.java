package com.brasavel.capsule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;

/**
 * The SOS alarm of the watch in the long extra "holderId", shown as a dialog over whatever is open.
 * The home screen and the push receivers start it (NEW_TASK | CLEAR_TOP) and play the alarm sound.
 */
public class SOSDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.SW_Dialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sos_dialog);
		HolderBean holder = DBAdapter.getHolderById(this, getIntent().getLongExtra("holderId", 0));
		if (holder != null) {
			holder.showHeadOnImageView(this, (ImageView) findViewById(R.id.sos_holder_face));
			((TextView) findViewById(R.id.sos_message)).setText(getString(R.string.sosMessage, holder.getName()));
			((TextView) findViewById(R.id.sos_address)).setText(holder.getAddress());
		}
		findViewById(R.id.sos_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
