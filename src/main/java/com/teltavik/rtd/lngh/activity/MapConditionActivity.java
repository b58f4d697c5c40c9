/*
 * Collects search filters for a map search and hands them to the list screen. onCreate copies
 * latitude and longitude from the launching intent, then initViews binds fourteen facility check
 * boxes, a keyword field and a flow tag layout holding four category tags. Each tag selection
 * replaces selectedTags and enables the facility boxes only while the first tag alone is chosen;
 * any other selection clears and disables them. Confirm turns the selected tag indices into a
 * 1-based comma list, fills a WorkerHomeCondition, serializes it to JSON and starts
 * MapSearchListActivity, while the back button just finishes.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.adapter.TagAdapter;
import com.teltavik.rtd.lngh.entity.WorkerHomeCondition;
import com.teltavik.rtd.lngh.widget.FlowTagLayout;
import com.thirdparty.ui.window.ActivityStyler;

import java.util.ArrayList;
import java.util.List;

public class MapConditionActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private CheckBox isWater, isMicrowave, isTableChair, isFan, isBox, isPower, isWc, isIceBox, isLockers,
			toolCase, isTv, isWifi, isBook, isBattery;
	private TextView confirmButton;
	private EditText searchText;

	private TagAdapter<String> tagAdapter;
	private FlowTagLayout tagLayout;

	/**
	 * Copied from the launching intent's extras and passed on unchanged; they stay null when the
	 * intent has no extras.
	 */
	private String latitude, longitude;
	/**
	 * Indices of the checked tags, replaced by the listener's list on each selection; it starts
	 * empty, so confirming before any tag is touched shows the toast.
	 */
	private List<Integer> selectedTags = new ArrayList<>();

	private void initViews() {
		isWater = (CheckBox) findViewById(R.id.isWater);
		isMicrowave = (CheckBox) findViewById(R.id.isMicrowave);
		isTableChair = (CheckBox) findViewById(R.id.isTableChair);
		isFan = (CheckBox) findViewById(R.id.isFan);
		isBox = (CheckBox) findViewById(R.id.isBox);
		isPower = (CheckBox) findViewById(R.id.isPower);
		isWc = (CheckBox) findViewById(R.id.isWc);
		isIceBox = (CheckBox) findViewById(R.id.isIceBox);
		isLockers = (CheckBox) findViewById(R.id.isLockers);
		toolCase = (CheckBox) findViewById(R.id.isToolCase);
		isTv = (CheckBox) findViewById(R.id.isTv);
		isWifi = (CheckBox) findViewById(R.id.isWifi);
		isBook = (CheckBox) findViewById(R.id.isBook);
		isBattery = (CheckBox) findViewById(R.id.isBattery);
        backButton = (ImageButton) findViewById(R.id.title_btn_left);
        backButton.setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.et_hot_search_text);
        confirmButton = (TextView) findViewById(R.id.title_btn_right);
        confirmButton.setOnClickListener(this);
        tagLayout = (FlowTagLayout) findViewById(R.id.ft_tag_container);
        tagAdapter = new TagAdapter<String>(this);
		tagLayout.setAdapter(tagAdapter);
        tagLayout.setTagCheckedMode(2);
		List<String> list = new ArrayList<>();
		list.add("劳动者之家");
		list.add("文化宫");
		list.add("疗养院");
		list.add("工会办公地点");
		// List order fixes each tag's index, 0 to 3, which confirm sends as category codes 1 to 4.
		tagAdapter.onlyAddAll(list);
		tagLayout.setOnTagSelectListener(new FlowTagLayout.OnTagSelectListener() {
			@Override
			public void onTagSelect(FlowTagLayout parent, List<Integer> selectedList, List<Integer> unselectedList) {
				// The listener's list is kept by reference rather than copied.
				selectedTags = selectedList;
				// facility filters only apply when the first category alone is selected
				if (selectedTags.contains(0) && selectedTags.size() == 1) {
					enableAllCheckboxes();
				} else {
					disableAllCheckboxes();
				}
			}
		});
	}

	/**
	 * Boxes come back unchecked, because disabling them earlier also cleared their checks.
	 */
	private void enableAllCheckboxes() {
		isWater.setEnabled(true);
		isMicrowave.setEnabled(true);
		isTableChair.setEnabled(true);
		isFan.setEnabled(true);
		isBox.setEnabled(true);
		isPower.setEnabled(true);
		isWc.setEnabled(true);
		isIceBox.setEnabled(true);
		isLockers.setEnabled(true);
		toolCase.setEnabled(true);
		isTv.setEnabled(true);
		isWifi.setEnabled(true);
		isBook.setEnabled(true);
		isBattery.setEnabled(true);
	}

	/**
	 * Unchecking as well as disabling matters: confirm reads only isChecked, so a box left checked
	 * while disabled would still add its filter to the condition.
	 */
	private void disableAllCheckboxes() {
		isWater.setChecked(false);
		isWater.setEnabled(false);
		isMicrowave.setChecked(false);
		isMicrowave.setEnabled(false);
		isTableChair.setChecked(false);
		isTableChair.setEnabled(false);
		isFan.setChecked(false);
		isFan.setEnabled(false);
		isBox.setChecked(false);
		isBox.setEnabled(false);
		isPower.setChecked(false);
		isPower.setEnabled(false);
		isWc.setChecked(false);
		isWc.setEnabled(false);
		isIceBox.setChecked(false);
		isIceBox.setEnabled(false);
		isLockers.setChecked(false);
		isLockers.setEnabled(false);
		toolCase.setChecked(false);
		toolCase.setEnabled(false);
		isTv.setChecked(false);
		isTv.setEnabled(false);
		isWifi.setChecked(false);
		isWifi.setEnabled(false);
		isBook.setChecked(false);
		isBook.setEnabled(false);
		isBattery.setChecked(false);
		isBattery.setEnabled(false);
	}

	@Override
	public void onSuccess(int id, Object result) {
	}

	@Override
	public void handleEvent(int actionId, Object obj) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
			case R.id.title_btn_right:
				// Builds the 1-based type list with a trailing comma, for example selected indices
				// 0 and 2 give "1,3,".
				StringBuilder s = new StringBuilder();
				for(int i =0;i<selectedTags.size();i++) {
					s.append(String.valueOf(selectedTags.get(i)+1)+",");
				}
				// An empty builder means no tag is selected, so nothing is sent.
				if(s.toString().equals("")){
					Toast.makeText(this,"请至少选择一个类别进行搜索", Toast.LENGTH_SHORT).show();
				} else {
					WorkerHomeCondition condition = new WorkerHomeCondition();
					condition.type = s.toString();
					condition.name = searchText.getText().toString().trim();
					condition.latGd = latitude;
					condition.lonGd = longitude;
					// Only checked boxes set their flag to "1"; unchecked ones leave that field of
					// the new condition untouched.
					if (isWater.isChecked()) {
						condition.isWater = "1";
					}
					if (isMicrowave.isChecked()) {
						condition.isMicrowave = "1";
					}
					if (isTableChair.isChecked()) {
						condition.isTableChair = "1";
					}
					if (isFan.isChecked()) {
						condition.isFan = "1";
					}
					if (isBox.isChecked()) {
						condition.isBox = "1";
					}
					if (isPower.isChecked()) {
						condition.isPower = "1";
					}
					if (isWc.isChecked()) {
						condition.isWc = "1";
					}
					if (isIceBox.isChecked()) {
						condition.isIceBox = "1";
					}
					if (isLockers.isChecked()) {
						condition.isLockers = "1";
					}
					if (toolCase.isChecked()) {
						condition.isToolCase = "1";
					}
					if (isTv.isChecked()) {
						condition.isTv = "1";
					}
					if (isWifi.isChecked()) {
						condition.isWifi = "1";
					}
					if (isBook.isChecked()) {
						condition.isBook = "1";
					}
					if (isBattery.isChecked()) {
						condition.isBattery = "1";
					}
					// The condition travels as a JSON string, which MapSearchListActivity parses
					// back into a WorkerHomeCondition.
					Intent intent = new Intent(this, MapSearchListActivity.class);
					intent.putExtra("condition", JSON.toJSONString(condition));
					intent.putExtra("latitude", String.valueOf(latitude));
					intent.putExtra("longitude", String.valueOf(longitude));
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_condition);
		new ActivityStyler(this).apply(this);
        if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			latitude = bundle.getString("latitude");
			longitude = bundle.getString("longitude");
		}
		// Must follow setContentView, because initViews looks up views in that layout.
		initViews();
	}
}
