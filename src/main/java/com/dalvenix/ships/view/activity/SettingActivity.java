/*
 * Builds one radio button per entry of R.array.mapTypes and keeps the stored map type in step with
 * the checked button.
 */
package com.dalvenix.ships.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.view.base.BABaseActivity;

/**
 * Settings: the map type of the journey map, stored as its index in R.array.mapTypes.
 */
public class SettingActivity extends BABaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		RadioGroup groupMapType = (RadioGroup) findViewById(R.id.groupMapType);
		String[] mapTypes = getResources().getStringArray(R.array.mapTypes);
		for (int i = 0; i < mapTypes.length; i++) {
			RadioButton button = new RadioButton(this);
			// The id is the array index plus one, e.g. the second entry gets id 2; the initial
			// check and the listener shift by one the other way, so the stored value stays the
			// 0-based index.
			button.setId(i + 1);
			button.setText(mapTypes[i]);
			groupMapType.addView(button);
		}
		groupMapType.check(ShipSSharePreference.getInstance(this).getMapType() + 1);
		// Attached after the initial check, so restoring the stored choice writes nothing back.
		groupMapType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ShipSSharePreference.getInstance(SettingActivity.this).putMapType(checkedId - 1);
			}
		});
	}

	public void onClickBack(View v) {
		onKeyBack();
	}

	@Override
	public void onKeyBack() {
		finish();
	}
}
