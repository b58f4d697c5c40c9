/*
 * Runs a membership verification screen that shows a submission form, an assisted-verification
 * form or a status summary, depending on the state reported for the user. onCreate sends a
 * logged-out user to login; otherwise it asks VerifyProvider for the verification info, and
 * provider replies come back through onSuccess keyed by an integer opcode, where the verify-info
 * reply picks the view. Both forms poll their company field every two seconds through an Rx
 * interval to fetch name suggestions, while career and city pickers fill careerId and cityCode,
 * which a submission needs. City and district names are read from an asset JSON on a worker thread
 * and handed back to the main thread through a Handler.
 */
package com.teltavik.rtd.lngh.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.a.d.d;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.adapter.CommonAdapter;
import com.teltavik.rtd.lngh.databinding.ActivityVerifyBinding;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.entity.LiaoningBean;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.UserInfoProvider;
import com.teltavik.rtd.lngh.provider.VerifyProvider;
import com.teltavik.rtd.lngh.provider.model.QueryCareerItemDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCareerResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCityItemDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCityResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCompanyItemDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCompanyResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryIsSubmitResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryVerifyInfoResponseDTO;
import com.teltavik.rtd.lngh.provider.model.SubmitFastVerifyTwoRequestDTO;
import com.teltavik.rtd.lngh.provider.model.SubmitVerifyRequestDTO;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.teltavik.rtd.util2.ToastUtil;
import com.thirdparty.ui.window.ActivityStyler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provider replies arrive in onSuccess and app events in handleEvent; taps on the career label,
 * address label, submit button, status button and assist button are all routed to onClick.
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dismissed after a 399875 reply when it is non-null.
     */
    private Dialog dialog;


    /**
     * Used to hide the soft keyboard when the company address label is tapped.
     */
    private InputMethodManager inputMethodManager;
    //保存公司名称
    private ArrayList<String> companyNames;

    private ActivityVerifyBinding binding;

    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * Taken from the intent extra "type"; the value "name_pass" makes state "3" open the assist
     * form directly, and a 399879 reply resets it to "" so the next refresh takes the
     * queryIsSubmitted path instead.
     */
    private String fromType;
    /**
     * Handle of the running company-name poll; startCompanySearch and showAssistForm dispose it
     * before subscribing again, so at most one poll ticks, and onDestroy disposes it.
     */
    private Disposable disposable;

    private VerifyProvider presenter;
    /**
     * Latest verify-info reply; resetViews and showVerifySuccess read it, so those views must only
     * be built after a 398849 reply has set it.
     */
    private QueryVerifyInfoResponseDTO verifyInfo;
    /**
     * Parses the compact submit_time text of verifyInfo; displayDateFormat renders the same
     * instant with dashes, a space and colons between the fields.
     */
    SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    //记录职业相关参数
    private QueryCareerResponseDTO careerResponse;
    /**
     * Stays null until a career is picked; the submit button refuses to send while it is null.
     */
    private String careerId;
    //记录城市相关参数
    private QueryCityResponseDTO cityResponse;
    /**
     * Stays null until a city is picked; the submit button refuses to send while it is null.
     */
    private String cityCode;

    /**
     * Replaced by a new adapter on each 399617 reply rather than updated in place.
     */
    private ArrayAdapter<String> companyAdapter;

    private ArrayAdapter<String> assistCompanyAdapter;
    /**
     * Last company text sent as a query, or the last dropdown item chosen; the poll only queries
     * when the field text differs from it. Starting as "" means the first text of two or more
     * characters is queried at the next tick.
     */
    private String lastCompanyKeyword = "";
    private String lastAssistCompanyKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_verify);
        new ActivityStyler(this).apply(this);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom toolbar_title text shows.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        toolbarTitle.setText("入会认证");

        //如果没有登录,则退出
        if (!SessionStore.getInstance().isLoggedIn()) {
            ToastUtil.showLong(this, getString(R.string.pleaseLogin));
            openLoginPage();
            finish();
        } else {
            binding.loadingLayout.setVisibility(View.VISIBLE);
            // Pull-to-refresh is enabled only while the scroll view sits at its top, so a downward
            // drag inside scrolled content scrolls instead of refreshing.
            binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    binding.swipeRefreshLayout.setEnabled(binding.scrollView.getScrollY() == 0);

                }
            });
            binding.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A refresh re-queries the verify info; onSuccess stops the spinner when any
                    // reply arrives.
                    presenter.queryVerifyInfo();
                }
            });
            // Sets where the refresh spinner stops when pulled, 250 pixels down, without scaling
            // it.
            binding.swipeRefreshLayout.setProgressViewEndTarget(false, 250);

            binding.companyAddressLabel.setOnClickListener(this);
            binding.workLabel.setOnClickListener(this);
            binding.submitButton.setOnClickListener(this);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                fromType = extras.getString("type");
            }
            // The listener is attached before the first query so its reply reaches onSuccess.
            presenter = new VerifyProvider();
            presenter.setListener(this);
            presenter.queryVerifyInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // The poll is stopped first so no tick touches the binding after destruction; pending
        // Handler messages are cleared so a finished area load cannot open the city picker
        // afterwards.
        disposeSubscription();
        super.onDestroy();
        UserInfoProvider.getInstance().detachListener();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home arrow is handled here, acting like the back key; other items go to
        // the superclass.
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    @Override
    public void onSuccess(int opCode, Object netRspObj) {
        int stateCode = 0;
        // Every reply, whatever its opcode, first hides the loading layout and stops the refresh
        // spinner.
        binding.loadingLayout.setVisibility(View.INVISIBLE);
        binding.swipeRefreshLayout.setRefreshing(false);
        switch (opCode) {
            case 398849:
                verifyInfo = (QueryVerifyInfoResponseDTO) netRspObj;
                String state = verifyInfo.state;
                // Maps the state string to a number: "0" to "4" map to themselves and anything
                // else to -1, which reaches default and leaves the views as they are.
                switch (state) {
                    case "0"://姓名,身份证号未通过
                        stateCode = 0;
                        break;
                    case "1"://待审核
                        stateCode = 1;
                        break;
                    case "2"://审核未通过
                        stateCode = 2;
                        break;
                    case "3"://姓名身份证通过
                        stateCode = 3;
                        break;
                    case "4"://认证成功
                        stateCode = 4;
                        break;
                    default:
                        stateCode = -1;
                        break;
                }
                switch (stateCode) {
                    case 0://姓名,身份证号未通过
                    {
                        startCompanySearch();
                        break;
                    }
                    case 1://待审核
                    {
                        showPendingState();
                        break;
                    }
                    case 2://审核未通过
                    {
                        showVerifyFailed();
                        break;
                    }
                    case 3://姓名身份证通过
                    {
                        // With fromType "name_pass" the assist form opens at once; otherwise the
                        // submit status is requested, and the QueryIsSubmitResponseDTO branch
                        // below renders such a result through showVerifying.
                        if (!TextUtils.isEmpty(fromType) && fromType.equals("name_pass")) {
                            showAssistForm();
                        } else {
                            presenter.queryIsSubmitted();
                        }
                        break;
                    }
                    case 4://认证成功
                    {
                        showVerifySuccess();
                        // Besides showing success, posts event 22224 with "success" on the app
                        // EventBus for other listeners.
                        EventBus.getInstance().post(new EventData(22224, "success"));
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 398850:
                // This reply carries a String, shown as a long toast.
                ToastUtil.showLong(this, (String) netRspObj);
                break;
            case 399105:
                hideLoading();
                careerResponse = (QueryCareerResponseDTO) netRspObj;
                // Names are collected in list order so the index picked in showCareerPicker
                // matches the same entry of careerResponse.career_list.
                if (null != careerResponse && null != careerResponse.career_list) {
                    ArrayList<String> careerNames = new ArrayList<String>();
                    for (QueryCareerItemDTO item : careerResponse.career_list) {
                        careerNames.add(item.name);
                    }
                    showCareerPicker(careerNames);
                }
                break;
            case 399361:
                hideLoading();
                // Kept in cityResponse so showListDialog with type 18 can turn the tapped row
                // index back into a city_code.
                cityResponse = (QueryCityResponseDTO) netRspObj;
                if (null != cityResponse && null != cityResponse.city_list) {
                    ArrayList<String> cityNames = new ArrayList<String>();
                    for (QueryCityItemDTO item : cityResponse.city_list) {
                        cityNames.add(item.name);
                    }
                    showListDialog(cityNames, 18);
                }
                break;
            case 399617:
                QueryCompanyResponseDTO queryCompanyResponseDTO = (QueryCompanyResponseDTO) netRspObj;
                if (null != queryCompanyResponseDTO && null != queryCompanyResponseDTO.company_list) {
                    //更新下拉框
                    companyNames = new ArrayList<>();
                    for (QueryCompanyItemDTO companyItem : queryCompanyResponseDTO.company_list) {
                        companyNames.add(companyItem.name);
                    }
                    companyAdapter = new ArrayAdapter<>(this, R.layout.item_list_company
                            , companyNames);//创建一个数组适配器
                    binding.autoCompleteView.setAdapter(companyAdapter);
                    binding.autoCompleteView.showDropDown();
                    // Choosing a suggestion records it as the last keyword, so the next poll tick
                    // sees no change and does not query the chosen name again.
                    binding.autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            lastCompanyKeyword = (String) parent.getItemAtPosition(position);
                        }
                    });
                    companyAdapter.notifyDataSetChanged();
                }
                break;
            case 399618:
                // Mirrors the branch above for the assist form's field, recording picks in
                // lastAssistCompanyKeyword.
                QueryCompanyResponseDTO queryCompanyResponseDTO2 = (QueryCompanyResponseDTO) netRspObj;
                if (null != queryCompanyResponseDTO2 && null != queryCompanyResponseDTO2.company_list) {
                    //更新下拉框
                    companyNames = new ArrayList<>();
                    for (QueryCompanyItemDTO companyItem : queryCompanyResponseDTO2.company_list) {
                        companyNames.add(companyItem.name);
                    }
                    assistCompanyAdapter = new ArrayAdapter<>(this, R.layout.item_list_company
                            , companyNames);//创建一个数组适配器
                    binding.assistAutoCompleteView.setAdapter(assistCompanyAdapter);
                    binding.assistAutoCompleteView.showDropDown();
                    binding.assistAutoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            lastAssistCompanyKeyword = (String) parent.getItemAtPosition(position);
                        }
                    });
                    assistCompanyAdapter.notifyDataSetChanged();
                }
                break;
            case 399873:
                // Re-queries the status and shows a submitted toast, so the screen follows the
                // newly reported state.
                presenter.queryVerifyInfo();
                Toast.makeText(this, "您的信息已提交成功,请关注自己的认证状态", Toast.LENGTH_SHORT).show();
                hideLoading();
                break;
            case 399874:
                ToastUtil.showLong(this, (String) netRspObj);
                hideLoading();
                break;
            case 399875:
                // Besides showing the message, re-queries the status and closes dialog if one is
                // set.
                ToastUtil.showLong(this, (String) netRspObj);
                hideLoading();
                presenter.queryVerifyInfo();
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 399876:
                ToastUtil.showLong(this, (String) netRspObj);
                hideLoading();
                break;
            case 399877:
                QueryIsSubmitResponseDTO submitResponseDTO = (QueryIsSubmitResponseDTO) netRspObj;
                showVerifying(submitResponseDTO);
                break;
            case 399879:
                ToastUtil.showLong(this, "提交成功");
                // Clearing fromType stops the following state "3" reply from reopening the assist
                // form; it goes to queryIsSubmitted instead.
                fromType = "";
                presenter.queryVerifyInfo();
                hideLoading();
                break;
            case 399880:
                ToastUtil.showLong(this, (String) netRspObj);
                hideLoading();
                break;
            case 463121:
            // All four codes end the screen.
            case 463122:
            case 463123:
            case 463124:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleEvent(int eventCode, Object eventObject) {
        switch (eventCode) {
            // Both event codes send the user to login and close this screen.
            case 921601:
            case 921602:
                openLoginPage();
                finish();
                break;
            default:
                break;
        }
    }

    public void disposeSubscription() {
        // A null or already disposed handle is skipped, so repeated calls do nothing extra.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_verify_work:
                showLoading(getString(R.string.doingNetwork));
                presenter.queryCareer();
                break;
            case R.id.tv_verify_company_address:
                try {
                    // The keyboard is hidden first. The picker opens directly once areas are
                    // loaded; otherwise message 1 starts the background load and message 2 opens
                    // the picker when it finishes. Any exception here is swallowed.
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    if (areasLoaded) {
                        showCityPicker();
                    } else {
                        showLoading(getString(R.string.doingNetwork));
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                }
                break;

            case R.id.btn_submit_verify:
                // Checks run in order and stop at the first failure with its own toast: name, ID
                // number, career, company, city, then address detail.
                if (binding.nameEdit.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.userNameInputHint));
                } else if (!binding.idsEdit.getText().toString().matches("(^[0-9]{15}$)|([0-9]{17}([0-9]|X|x)$)")) {
                    ToastUtil.showLong(this, getString(R.string.idNumberInputHint));
                } else if (careerId == null) {
                    ToastUtil.showLong(this, getString(R.string.pleaseSelectYourCareer));
                } else if (binding.autoCompleteView.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.companyInputHint));
                } else if (cityCode == null) {
                    ToastUtil.showLong(this, getString(R.string.pleaseSelectYourCity));
                } else if (binding.companyAddressDetailEdit.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.verify_company_address_detail));
                } else {
                    showLoading(getString(R.string.doingNetwork));
                    // The loading indicator is already showing. When the network is unavailable
                    // nothing is sent, the indicator goes and a network error shows.
                    if (!NetworkUtils.isNetworkUnavailable()) {
                        SubmitVerifyRequestDTO submitVerifyRequestDTO = new SubmitVerifyRequestDTO();
                        submitVerifyRequestDTO.platform = "0";
                        submitVerifyRequestDTO.token = AppSession.token;
                        submitVerifyRequestDTO.user_name = binding.nameEdit.getText().toString();
                        submitVerifyRequestDTO.id_number = binding.idsEdit.getText().toString();
                        submitVerifyRequestDTO.city_code = cityCode;
                        submitVerifyRequestDTO.career_id = careerId;
                        submitVerifyRequestDTO.org_name = binding.autoCompleteView.getText().toString();
                        // The address sent is the picked city label with the typed detail appended
                        // directly, with no separator.
                        submitVerifyRequestDTO.address = binding.companyAddressLabel.getText().toString() + binding.companyAddressDetailEdit.getText().toString();
                        presenter.submitVerify(JSON.toJSONString(submitVerifyRequestDTO));
                    } else {
                        hideLoading();
                        ToastUtil.showShort(this, getString(R.string.netError));
                    }
                }
                break;

            case R.id.btn_verifying:
                // The action depends on the button text, which each status view sets: the confirm
                // text from showVerifySuccess reloads user info, the re-verify text from
                // showVerifyFailed reopens the form, and the assist text from showVerifying opens
                // the assist form.
                if (binding.verifyingButton.getText().toString().equals(getString(R.string.verify_verifying_sure_btn))) {
                    // The listener is set before the query; onDestroy detaches UserInfoProvider's
                    // listener again.
                    UserInfoProvider.getInstance().setListener(this);
                    UserInfoProvider.getInstance().queryUserInfo();
                } else if (binding.verifyingButton.getText().toString().equals(getString(R.string.verify_re_verify))) {
                    startCompanySearch();
                } else if (binding.verifyingButton.getText().toString().equals(getString(R.string.verify_assist_text_btn))) {
                    showAssistForm();
                }
                break;

            case R.id.btn_verifyAssist:
                // Company, helper name and phone are checked in that order; the first empty one
                // stops with a toast, and no field is checked beyond being non-empty.
                if (binding.assistAutoCompleteView.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.companyInputHint));
                } else if (binding.assistNameEdit.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.verify_assist_name));
                } else if (binding.assistPhoneEdit.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.verify_assist_phone));
                } else {
                    showLoading(getString(R.string.doingNetwork));
                    // Same offline handling as the main form: the loading indicator is hidden
                    // again and a network error toast replaces the request.
                    if (!NetworkUtils.isNetworkUnavailable()) {
                        SubmitFastVerifyTwoRequestDTO submitFastVerifyTwoRequestDTO = new SubmitFastVerifyTwoRequestDTO();
                        submitFastVerifyTwoRequestDTO.token = AppSession.token;
                        submitFastVerifyTwoRequestDTO.phone_number = binding.assistPhoneEdit.getText().toString();
                        submitFastVerifyTwoRequestDTO.company_name = binding.assistAutoCompleteView.getText().toString();
                        submitFastVerifyTwoRequestDTO.name = binding.assistNameEdit.getText().toString();
                        presenter.submitHelpVerify(JSON.toJSONString(submitFastVerifyTwoRequestDTO));
                    } else {
                        hideLoading();
                        ToastUtil.showShort(this, getString(R.string.netError));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 显示审核中的状态及协助认证入口
     */
    private void showVerifying(QueryIsSubmitResponseDTO submitResponseDTO) {
        // resetViews comes first so only the pieces set below end up visible: name and ID icons
        // show as confirmed, company and address as doubtful, plus the assist button.
        resetViews();
        binding.verifyingTitleText.setText(getString(R.string.verifying_text));
        binding.verifyingTitleText.setTextColor(getResources().getColor(R.color.color272727));
        binding.verifyingTitleText.setBackgroundResource(R.drawable.shape_verifying_bg);
        binding.nameIcon.setVisibility(View.VISIBLE);
        binding.idsIcon.setVisibility(View.VISIBLE);
        binding.companyIcon.setVisibility(View.VISIBLE);
        binding.companyAddressIcon.setVisibility(View.VISIBLE);
        binding.nameIcon.setImageResource(R.mipmap.icon_service_membership_correct);
        binding.idsIcon.setImageResource(R.mipmap.icon_service_membership_correct);
        binding.companyIcon.setImageResource(R.mipmap.icon_service_membership_doubti);
        binding.companyAddressIcon.setImageResource(R.mipmap.icon_service_membership_doubti);
        binding.protocol5View.setVisibility(View.VISIBLE);
        binding.verifyingButton.setVisibility(View.VISIBLE);
        binding.verifyingButton.setText(getString(R.string.verify_assist_text_btn));
        // A result of "0" adds a line built by replacing X in the template with helper_name and Y
        // with id.
        if (submitResponseDTO.result.equals("0")) {
            binding.protocolLineView.setVisibility(View.VISIBLE);
            binding.protocol6View.setVisibility(View.VISIBLE);
            String str = getString(R.string.verifying_protocol_6).replace("X", submitResponseDTO.helper_name).replace("Y", submitResponseDTO.id);
            SpannableString styledText = new SpannableString(str);
            // The red span starts at character 5 of the formatted text and runs for the helper
            // name's length; a three-character name colours indexes 5 to 7. It lines up with the
            // name only if the template's X sits at index 5.
            styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryRed)), 5, 5 + submitResponseDTO.helper_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            binding.protocol6View.setText(styledText);
        }
    }

    /**
     * 选择职业
     */
    private void showCareerPicker(ArrayList<String> labels) {

        // The callback uses option1 as an index into careerResponse.career_list to set careerId
        // and the label, which holds because labels were built in that same order.
        com.bigkoo.a.f.b_2 pvOptions = new com.bigkoo.a.b.a_2(this, new d() {
            @Override
            public void a(int option1, int option2, int option3, View v) {
                careerId = careerResponse.career_list.get(option1).career_id;
                binding.workLabel.setText(careerResponse.career_list.get(option1).name);
            }
        }).a();
        pvOptions.a("职业选择");
        pvOptions.a(labels);
        pvOptions.d();
    }

    /**
     * 显示选择框
     */
    private void showListDialog(List<String> labels, final int type) {
        // Shows labels in a list dialog; a tapped row index is mapped back through careerResponse
        // for type 17 or cityResponse for type 18. Lookup and dismiss errors are swallowed, so a
        // bad index closes the dialog without a selection.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_list, null);
        ListView listView = (ListView) linearLayout.findViewById(R.id.listDialogListView);

        CommonAdapter adapter = new CommonAdapter(this, labels);
        listView.setAdapter(adapter);

        // Created before the click listener is set so the listener can close it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(linearLayout).create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (type == 17) {//职业ID转换
                    try {
                        careerId = careerResponse.career_list.get(position).career_id;
                        binding.workLabel.setText(careerResponse.career_list.get(position).name);
                    } catch (Exception e) {
                    }
                } else if (type == 18) {//城市ID转换
                    try {
                        cityCode = cityResponse.city_list.get(position).city_code;
                        binding.companyAddressLabel.setText(cityResponse.city_list.get(position).name);
                    } catch (Exception e) {
                    }
                }
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        alertDialog.show();
    }

    /**
     * 显示认证表单，并按输入定时查询公司名称
     */
    private void startCompanySearch() {
        // Shows only the submission form, fills the phone label from the session account id, then
        // starts the company poll.
        binding.submitView.setVisibility(View.VISIBLE);
        binding.verifyingView.setVisibility(View.GONE);
        binding.verifyAssistView.setVisibility(View.GONE);
        binding.phoneLabel.setText(SessionStore.getInstance().getAccountId());
        // As in showAssistForm, an earlier poll is stopped before this one replaces its handle.
        disposeSubscription();
        //3秒后开始调用接口,之后每隔2秒调用
        Observable.interval(3, 2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Long value) {
                checkInput(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            // Runs on the main thread through observeOn. Typing "ab" sends one query at the next
            // tick, and later ticks send nothing until the text changes; text shorter than two
            // characters is never sent.
            public void checkInput(Long time) {
                //刷新公司名称
                if (!TextUtils.isEmpty(binding.autoCompleteView.getText().toString())
                        && !lastCompanyKeyword.equals(binding.autoCompleteView.getText().toString())
                        && binding.autoCompleteView.getText().toString().length() >= 2) {
                    lastCompanyKeyword = binding.autoCompleteView.getText().toString();
                    presenter.queryCompany(binding.autoCompleteView.getText().toString());
                }
            }
        });
    }

    /**
     * 显示协助认证表单
     */
    private void showAssistForm() {
        // Shows only the assist form, scrolls to the top and replaces any running poll with one on
        // the assist company field.
        binding.submitView.setVisibility(View.GONE);
        binding.verifyingView.setVisibility(View.GONE);
        binding.verifyAssistView.setVisibility(View.VISIBLE);
        binding.scrollView.smoothScrollTo(0, 0);
        disposeSubscription();
        //3秒后开始调用接口,之后每隔2秒调用
        Observable.interval(3, 2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Long value) {
                checkInput(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            // Same rule as the main form's poll, but on the assist field and through
            // queryCompanyDetail.
            public void checkInput(Long time) {
                //刷新公司名称
                if (!TextUtils.isEmpty(binding.assistAutoCompleteView.getText().toString())
                        && !lastAssistCompanyKeyword.equals(binding.assistAutoCompleteView.getText().toString())
                        && binding.assistAutoCompleteView.getText().toString().length() >= 2) {
                    lastAssistCompanyKeyword = binding.assistAutoCompleteView.getText().toString();
                    presenter.queryCompanyDetail(binding.assistAutoCompleteView.getText().toString());
                }
            }
        });
        // The assist submit button gets its click listener only when this form is shown.
        binding.verifyAssistButton.setOnClickListener(this);
    }

    /**
     * 审核中，待审核的状态
     */
    private void showPendingState() {
        // After the reset only the title and the third and fourth protocol lines are visible; no
        // field icons and no action button appear.
        binding.submitView.setVisibility(View.GONE);
        binding.verifyingView.setVisibility(View.VISIBLE);
        binding.verifyAssistView.setVisibility(View.GONE);
        resetViews();

        binding.verifyingTitleText.setText(getString(R.string.verifying_text));
        binding.verifyingTitleText.setTextColor(getResources().getColor(R.color.color272727));
        binding.verifyingTitleText.setBackgroundResource(R.drawable.shape_verifying_bg);
        binding.protocol3View.setVisibility(View.VISIBLE);
        binding.protocol4View.setVisibility(View.VISIBLE);
    }

    /**
     * 该用户审核未通过
     */
    private void showVerifyFailed() {
        // Every field icon shows failure, the seventh to ninth protocol lines appear, and the
        // action button gets the re-verify text that onClick maps to startCompanySearch.
        resetViews();
        binding.scrollView.smoothScrollTo(0, 0);
        binding.verifyingTitleText.setText(getString(R.string.verify_fail));
        binding.verifyingTitleText.setTextColor(Color.parseColor("#ffffff"));
        binding.verifyingTitleText.setBackgroundResource(R.drawable.shape_verifyfail_bg);
        binding.nameIcon.setVisibility(View.VISIBLE);
        binding.idsIcon.setVisibility(View.VISIBLE);
        binding.companyIcon.setVisibility(View.VISIBLE);
        binding.companyAddressIcon.setVisibility(View.VISIBLE);
        binding.nameIcon.setImageResource(R.mipmap.icon_service_membership_failure);
        binding.idsIcon.setImageResource(R.mipmap.icon_service_membership_failure);
        binding.companyIcon.setImageResource(R.mipmap.icon_service_membership_failure);
        binding.companyAddressIcon.setImageResource(R.mipmap.icon_service_membership_failure);
        binding.protocol7View.setVisibility(View.VISIBLE);
        binding.protocol8View.setVisibility(View.VISIBLE);
        binding.protocol9View.setVisibility(View.VISIBLE);
        binding.verifyingButton.setVisibility(View.VISIBLE);
        binding.verifyingButton.setText(getString(R.string.verify_re_verify));
    }

    /**
     * 该用户审核成功
     */
    private void showVerifySuccess() {
        // Every field icon shows confirmed and the second protocol line names the organisation;
        // the action button gets the confirm text that onClick uses to reload user info.
        resetViews();
        binding.verifyingTitleText.setText(getString(R.string.verify_success));
        binding.verifyingTitleText.setTextColor(Color.parseColor("#ffffff"));
        binding.verifyingTitleText.setBackgroundResource(R.drawable.shape_verifyfail_bg);
        binding.nameIcon.setVisibility(View.VISIBLE);
        binding.idsIcon.setVisibility(View.VISIBLE);
        binding.companyIcon.setVisibility(View.VISIBLE);
        binding.companyAddressIcon.setVisibility(View.VISIBLE);
        binding.nameIcon.setImageResource(R.mipmap.icon_service_membership_correct);
        binding.idsIcon.setImageResource(R.mipmap.icon_service_membership_correct);
        binding.companyIcon.setImageResource(R.mipmap.icon_service_membership_correct);
        binding.companyAddressIcon.setImageResource(R.mipmap.icon_service_membership_correct);
        binding.protocol1View.setVisibility(View.VISIBLE);
        binding.protocol2View.setVisibility(View.VISIBLE);
        // If org_name or verifyInfo is null the replace throws, and the catch fills in the fixed
        // word "公司" instead.
        try {
            String pro = getString(R.string.verifying_protocol_2).replace("X", verifyInfo.org_name);
            binding.protocol2View.setText(pro);
        } catch (Exception e) {
            String pro = getString(R.string.verifying_protocol_2).replace("X", "公司");
            binding.protocol2View.setText(pro);
        }
        binding.verifyingButton.setVisibility(View.VISIBLE);
        binding.verifyingButton.setText(getString(R.string.verify_verifying_sure_btn));
    }

    /**
     * 重置所有的View
     */
    private void resetViews() {
        // Every icon, protocol line and the action button are hidden and only verifyingView stays
        // visible, with the summary filled from verifyInfo; each status view then turns on just
        // its own pieces.
        binding.submitView.setVisibility(View.GONE);
        binding.verifyingView.setVisibility(View.VISIBLE);
        binding.verifyAssistView.setVisibility(View.GONE);
        binding.scrollView.smoothScrollTo(0, 0);
        binding.nameIcon.setVisibility(View.GONE);
        binding.idsIcon.setVisibility(View.GONE);
        binding.companyIcon.setVisibility(View.GONE);
        binding.companyAddressIcon.setVisibility(View.GONE);
        binding.protocol1View.setVisibility(View.GONE);
        binding.protocol2View.setVisibility(View.GONE);
        binding.protocol3View.setVisibility(View.GONE);
        binding.protocol4View.setVisibility(View.GONE);
        binding.protocol5View.setVisibility(View.GONE);
        binding.protocol6View.setVisibility(View.GONE);
        binding.protocol7View.setVisibility(View.GONE);
        binding.protocol8View.setVisibility(View.GONE);
        binding.protocol9View.setVisibility(View.GONE);
        binding.protocolLineView.setVisibility(View.GONE);
        binding.verifyingButton.setVisibility(View.GONE);
        // The action button's listener is set here, so every status view built on this reset
        // reacts to taps.
        binding.verifyingButton.setOnClickListener(this);
        binding.verifyingPhoneText.setText(SessionStore.getInstance().getAccountId());
        binding.verifyingNameText.setText(verifyInfo.user_name);
        binding.verifyingIdsText.setText(verifyInfo.id_number_mask);
        binding.verifyingCompanyText.setText(verifyInfo.org_name);
        binding.verifyingCompanyAddressText.setText(verifyInfo.address);
        try {
            // A null submit_time leaves the previous text in place; an unparseable one prints its
            // stack trace and also leaves it unchanged.
            if (null != verifyInfo.submit_time) {
                String dateString = verifyInfo.submit_time;
                Date date = compactDateFormat.parse(dateString);
                String displayText = displayDateFormat.format(date);
                binding.verifyingSubmitTimeText.setText(displayText);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when the area load starts and never cleared, so message 1 starts at most one loading
     * thread.
     */
    private Thread loadThread;
    /**
     * Becomes true on message 2, after loadAreas has filled liaoningBeans and areaNames; the
     * address click reads it to skip reloading.
     */
    private boolean areasLoaded = false;
    private ArrayList<LiaoningBean> liaoningBeans = new ArrayList<>();
    /**
     * Parallel to liaoningBeans: entry i holds the sub-area names of city i, in the same order.
     */
    private ArrayList<ArrayList<String>> areaNames = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null == loadThread) {
                        loadThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadAreas();
                            }
                        });
                        loadThread.start();
                    }
                    break;

                case 2:
                    areasLoaded = true;
                    hideLoading();

                    showCityPicker();
                    break;

                case 3:
                    Toast.makeText(VerifyActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 从assets中读取城市和区县数据
     */
    private void loadAreas() {
        // Runs on the worker thread: reads and parses the asset, builds areaNames city by city,
        // then posts message 2 so the picker opens on the main thread. Message 2 is posted after a
        // parse failure too, and the picker then shows the cities parsed before it.
        String area = readAssetFile(this, "liaoning.json");
        liaoningBeans = parseCities(area);
        for (int i = 0; i < liaoningBeans.size(); i++) {
            ArrayList<String> areas = new ArrayList<>();
            // getSub() must be non-null for every city; each sub entry contributes its name.
            for (int j = 0; j < liaoningBeans.get(i).getSub().size(); j++) {
                areas.add(liaoningBeans.get(i).getSub().get(j).getName());
            }
            areaNames.add(areas);
        }
        handler.sendEmptyMessage(2);
    }

    /**
     * 选择城市
     */
    private void showCityPicker() {
        com.bigkoo.a.f.b_2 pvOptions = new com.bigkoo.a.b.a_2(this, new d() {
            @Override
            public void a(int option1, int option2, int option3, View v) {
                // The label joins the city's picker text with the chosen sub-area name, but
                // cityCode comes from the city alone; option1 1 and option2 2 take
                // areaNames.get(1).get(2) for the label and the code of liaoningBeans.get(1).
                String tx = liaoningBeans.get(option1).getPickerViewText() + areaNames.get(option1).get(option2);
                cityCode = liaoningBeans.get(option1).getCode();
                binding.companyAddressLabel.setText(tx);
            }
        }).a("城市选择")
                .b(Color.BLACK)
                .c(Color.BLACK)
                .a(20)
                .a();
        pvOptions.a(liaoningBeans, areaNames);
        pvOptions.d();
    }

    /**
     * 从assets中读取json文件
     */
    public String readAssetFile(Context context, String fileName) {
        // Reads the asset line by line and closes the reader in finally, whether reading succeeded
        // or not.
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Lines are joined without newlines, which is fine for JSON. On a read error the partial
        // or empty text is returned.
        return result.toString();
    }

    public ArrayList<LiaoningBean> parseCities(String json) {
        ArrayList<LiaoningBean> cities = new ArrayList<>();
        try {
            // On any failure the stack trace is printed, message 3 is posted for the toast, and
            // beans parsed before the failure are still returned; an empty string from
            // readAssetFile fails here and yields an empty list.
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // Each element is re-serialised and parsed by fastjson into a LiaoningBean; a
                // non-object element gives a null from optJSONObject, which ends parsing in the
                // catch.
                LiaoningBean liaoningBean = JSON.parseObject(obj.toString(), LiaoningBean.class);
                cities.add(liaoningBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
        return cities;
    }

}
