/*
 * Runs the third page of the bill form: a note field prefilled from the activity's remark, and a
 * delivery-time picker. Tapping layoutChoseTime opens the picker's date dialog; once a time is
 * set, the hint text is hidden and the picker is shown. The hint's visibility therefore records
 * whether a time has been chosen, which checkFullInput tests and clear resets. newInstance returns
 * one shared instance.
 */
package com.dalvenix.ships.view.fragment.shop.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.ships.interfaces.OnTimeSettedListener;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.view.activity.shop.CreateBillActivity;
import com.dalvenix.ships.view.fragment.BaseFragment;
import com.dalvenix.ships.widgets.TimePicker;

public class CreateBillPage3Fragment extends BaseFragment {
	CreateBillActivity mainActivity;
	TextView textViewTapToShose;
	TimePicker timePicker;
	RelativeLayout layoutChoseTime;
	
	/*
	 * Content
	 * */
	EditText editTextNote;
	private static CreateBillPage3Fragment createBillPage3Fragment;
	
	public static CreateBillPage3Fragment newInstance(){
		if (createBillPage3Fragment == null) {
			createBillPage3Fragment = new CreateBillPage3Fragment();
		}
		return createBillPage3Fragment;
	}
	
	/**
	 * Hides the picker and shows the hint again, so checkFullInput once more reports that no time
	 * is set; the null checks allow a call before onCreateView.
	 */
	public void clear()
	{
		if(editTextNote != null)
		{
			editTextNote.setText("");
		}
		if(textViewTapToShose != null)
		{
			textViewTapToShose.setVisibility(View.VISIBLE);
		}
		if(timePicker != null)
		{
			timePicker.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here because initData, called from onCreateView, reads mainActivity.remark.
		mainActivity = (CreateBillActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_bill_page3, container, false);
		
		layoutChoseTime = (RelativeLayout) view.findViewById(R.id.layoutChoseTime);
		textViewTapToShose = (TextView) view.findViewById(R.id.txtTabToChose);
		timePicker = (TimePicker) view.findViewById(R.id.timeTransfer);
		
		layoutChoseTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timePicker.showDatePicker();
			}
		});
		
		// This listener is the only place the hint is hidden, and hiding it is what marks a time
		// as chosen.
		timePicker.setOnTimeSettedListener(new OnTimeSettedListener() {
			
			@Override
			public void onTimeSetted() {
				textViewTapToShose.setVisibility(View.GONE);
				timePicker.setVisibility(View.VISIBLE);
			}
		});
		editTextNote = (EditText) view.findViewById(R.id.edittextNote);
		//init data
		initData();
		
		return view;
	}
	
	/*
	 * Init data
	 * */
	public void initData()
	{
		editTextNote.setText(mainActivity.remark);
	}
	
	/**
	 * Does not check whether a time was set; checkFullInput does that.
	 */
	public String getTimeTransfer()
	{
		return timePicker.getTime();
	}
	
	public String getNote()
	{
		return editTextNote.getEditableText().toString().trim();
	}
	
	public boolean checkFullInput()
	{
		boolean isFull = true;
		if(textViewTapToShose.getVisibility() == View.VISIBLE)
		{
			DialogUtility.showDialogAlert(mainActivity, "", "Vui lòng chọn thời gian giao!", "", null);
			isFull = false;
		}
		return isFull;
	}
	
}
