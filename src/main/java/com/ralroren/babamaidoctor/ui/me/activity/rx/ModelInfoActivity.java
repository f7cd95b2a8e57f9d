/*
 * Shows and edits one prescription template: a list of drugs with their doses and usage, plus a
 * day/dose count, a frequency, a number of doses, remarks and a prescription type. The intent's
 * "from" extra picks one of four modes in difparse, which sets the title, decides which buttons
 * show, and loads any template that was passed in through fillData. Clicks arrive in pressEvent.
 * Saving, deleting and the drugstore check go out as typed network requests whose replies are
 * handled in onSuccessResponse, while drug search, dose and usage edits and template picking come
 * back through onActivityResult by request code. The drugInfos list is shared by the activity and
 * DrugAdapter, so each change to it is followed by notifyDataSetChanged and usually refreshUi. The
 * edit button's label doubles as the edit-mode flag: while it reads "完成", confirm, add, template,
 * delete and save all refuse to act.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.rx.DrugInfo;
import com.ralroren.babamaidoctor.bean.rx.RxModelInfo;
import com.ralroren.babamaidoctor.bean.rx.RxModelListInfo;
import com.ralroren.babamaidoctor.bean.rx.SearchDrugEntity;
import com.ralroren.babamaidoctor.bean.rx.SearchDrugInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.utils.WheelDayTime;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方模板详情 从三个界面进行
 *      1、处方模板设置界面
 *      2、新增处方中——设置处方模板
 *      3、选择处方模板中
 *
 *  其中来自“1”的两种页面
 *        a、已设置好数据，可以修改、删除
 *        b、空
 */
public class ModelInfoActivity extends BaseActivity<JSONBaseEntity> {

    /**
     * Read in initView. If the extra is absent, from stays -1, no case in difparse matches, and
     * the layout keeps its defaults.
     */
    public static final String EXTRA_FROM = "from";
    public static final int FROM_ME_LIST = 1;       // 来自我的页面独立设置模板页面中的已有模板项（说明模板是已经建立好的）
    public static final int FROM_ME_NEW = 2;        // 来自我的页面中的增加新模板，说明模板是空白的
    public static final int FROM_RX_NEW = 3;        // 来自新增处方中的设置处方模板
    public static final int FROM_RX_SELECT = 4;     // 来自选择处方中选择了某个系统模板（结构是已经组织好的）

    /**
     * Key under which the search screen returns a SearchDrugEntity. It is read in onActivityResult
     * for REQUEST_CODE_ADD_DRUGS_FROM_SEARCH.
     */
    public static final String EXTRA_DRUGS_FROM_SEARCH = "drugs_from_search";
    /**
     * Carries a serialized RxModelListInfo. Only the FROM_ME_LIST and FROM_RX_SELECT modes read
     * it.
     */
    public static final String EXTRA_MODEL_INFO = "model_info";
    /**
     * Defaults to -1 when absent. In FROM_RX_SELECT mode it is handed back unchanged as
     * "extra_position" on confirm and on delete.
     */
    public static final String EXTRA_POSITION_IN_NEW_RX = "position";   // 某一对药品

    // 功能ID
    private String did;

    private int from;               // 标示作用，区分来源
    private int position;           // 标示作用，标识某一对配对药品在处方中的位置，（作为相关联的标识从NewRx传过来，回传给NewRx）

    private TopbarBuilder.Builder builder;

    private LinearLayout selectAddDrugs;    //选择添加药品和模板总布局

    private LinearLayout toAddDrugs;        //选择添加药品
    private LinearLayout toAddModle;        //选择添加模板

    private EditText name;                  //模板名称
    private TextView edit;                  //修改药品信息对应布局

    private RelativeLayout addDrug;         //增加药品

    private TextView delete;                //删除模板
    private TextView modify;                //保存模板
    private TextView confirm;               //确认信息

    private XListView listView;
    private View header;
    private View footer;
    private TextView noDrug;                //无药品数据提示框
    private DrugAdapter adapter;
    /**
     * This same list object is given to DrugAdapter. Every add, remove or field edit goes through
     * it and must be followed by adapter.notifyDataSetChanged.
     */
    private ArrayList<DrugInfo> drugInfos = new ArrayList<>();

    private Dialog dialog;
    /**
     * Created anew each time the day/time dialog opens. The ok handler reads it, so it is only set
     * once that dialog has been shown.
     */
    private WheelDayTime wheel;

    private TextView dayAndTime;
    /**
     * Both start at 1 and change only through a loaded template or the wheel dialog's OK. They are
     * written into the template as they are and are never parsed back from the dayAndTime label.
     */
    private int day = 1;
    private int time = 1;

    private LinearLayout dayAndTimeClick;

    private RadioButton rb1;
    private RadioButton rb2;

    private ImageView add_freq;
    private ImageView sub_freq;
    private ImageView add_times;
    private ImageView sub_times;

    private EditText freq;
    private EditText times;
    private EditText remarks;

    /**
     * Set only in FROM_ME_LIST and FROM_RX_SELECT modes. Its template id is what delete and modify
     * send, and both paths check it for null and show a toast instead of sending.
     */
    private RxModelListInfo bigModel;   // 所操作的大的单一模板数据

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult.
     */
    private final static int REQUEST_CODE_MIDIFY_DOSE_TEMP = 1;
    private final static int REQUEST_CODE_MIDIFY_METHOD_TEMP = 2;
    private final static int REQUEST_CODE_FILL_DATA_FROM_MODEL = 3;
    private final static int REQUEST_CODE_ADD_DRUGS_FROM_SEARCH = 4;

    /**
     * Request type tags passed to request() and dispatched in onSuccessResponse. They reuse the
     * values 1 to 4 of the request codes above, but the two sets go through different callbacks.
     */
    private final static int DELETE_MODEL = 1;
    private final static int MODIFY_MODEL = 2;
    private final static int NEW_MODEL = 3;
    private final static int CHECK_CAN_ADD_DRUG = 4;

    @Override
    public void initView() {
        setContentView(R.layout.activity_rx_model_info1);
        builder = new TopbarBuilder.Builder(this).addBackFunction();
        // Sent as doctorId with every request this screen makes.
        did = DbUtils.getCurrentLoginFunInfo().getDid();

        // -1 when missing, which makes difparse a no-op.
        from = getIntent().getIntExtra(EXTRA_FROM, -1);
        position = getIntent().getIntExtra(EXTRA_POSITION_IN_NEW_RX, -1);

        selectAddDrugs = (LinearLayout) findViewById(R.id.selectAddDrugs);

        toAddDrugs = (LinearLayout) findViewById(R.id.toAddDrugs);
        toAddModle = (LinearLayout) findViewById(R.id.toAddModel);


        name = (EditText) findViewById(R.id.modelName);
        edit = (TextView) findViewById(R.id.edit);         // 编辑——>完成

        addDrug = (RelativeLayout) findViewById(R.id.addDrug);
        delete = (TextView) findViewById(R.id.delete);
        modify = (TextView) findViewById(R.id.modify);
        confirm = (TextView) findViewById(R.id.confirm);
        listView = (XListView) findViewById(R.id.listView);
        // Both pulls are off because the list is held locally and never paged.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // Header and footer are inflated before addHeaderView, addFooterView and setAdapter. The
        // footer fields (rb1, rb2, freq, times, remarks, dayAndTime) must exist before difparse,
        // since fillData writes into them.
        initHeader();
        initFooter();
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        adapter = new DrugAdapter(this, drugInfos);
        listView.setAdapter(adapter);

        edit.setOnClickListener(this);
        addDrug.setOnClickListener(this);

        toAddModle.setOnClickListener(this);
        toAddDrugs.setOnClickListener(this);

        delete.setOnClickListener(this);
        modify.setOnClickListener(this);
        confirm.setOnClickListener(this);

        // 区别对待
        difparse();
    }

    /**
     * The header holds the empty-list hint, so the hint scrolls with the list and refreshUi
     * switches it on or off.
     */
    private void initHeader() {
        header = View.inflate(this, R.layout.view_rx_model_info_header, null);
        noDrug = (TextView) header.findViewById(R.id.noDrug);

    }

    /**
     * The footer holds the template-wide settings below the drug rows. Its clickable views are
     * wired to this activity so their clicks reach pressEvent.
     */
    private void initFooter() {
        footer = View.inflate(this, R.layout.view_rx_model_info_footer, null);
        dayAndTime = (TextView) footer.findViewById(R.id.dayAndTime);
        rb1 = (RadioButton) footer.findViewById(R.id.rb1);
        rb2 = (RadioButton) footer.findViewById(R.id.rb2);

        dayAndTimeClick = (LinearLayout) footer.findViewById(R.id.dayAndTimeClick);

        add_freq = (ImageView) footer.findViewById(R.id.add_freq);
        sub_freq = (ImageView) footer.findViewById(R.id.sub_freq);

        add_times = (ImageView) footer.findViewById(R.id.add_times);
        sub_times = (ImageView) footer.findViewById(R.id.sub_times);

        freq = (EditText) footer.findViewById(R.id.freq);
        times = (EditText) footer.findViewById(R.id.times);
        remarks = (EditText) footer.findViewById(R.id.remarks);

        dayAndTimeClick.setOnClickListener(this);
        add_freq.setOnClickListener(this);
        sub_freq.setOnClickListener(this);
        add_times.setOnClickListener(this);
        sub_times.setOnClickListener(this);
    }

    /**
     * 刷新显示界面，包括是否显示空药品提示框，保存和删除是否可用，以及ListView是否显示等
     */
    private void refreshUi() {
        // When the list has drugs, the edit toggle shows and save and confirm are enabled.
        if (drugInfos.size() > 0) {
            noDrug.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            modify.setEnabled(true);
            confirm.setEnabled(true);
            listView.setVisibility(View.VISIBLE);
        } else {
            // When the list is empty, the label is forced back to "编辑". Otherwise deleting the
            // last drug while in edit mode would leave the other actions blocked with the edit
            // button hidden.
            noDrug.setVisibility(View.VISIBLE);
            edit.setText("编辑");
            edit.setVisibility(View.INVISIBLE);
            modify.setEnabled(false);
            confirm.setEnabled(false);
            // The list stays visible in both branches because the header inside it carries the
            // noDrug hint.
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void difparse() {
        // FROM_ME_LIST loads a template with name, add, delete and save. FROM_ME_NEW starts blank
        // with name, add and save. FROM_RX_NEW shows the pick-drugs/pick-template bar and confirm.
        // FROM_RX_SELECT loads a template and shows that bar with delete and confirm.
        switch (from) {
            // 来自我的，所看
            case FROM_ME_LIST:
                builder.setTitle("修改处方模板");

                selectAddDrugs.setVisibility(View.GONE);
                addDrug.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                modify.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);

                // If the extra is missing, bigModel stays null; fillData skips filling but still
                // calls refreshUi.
                RxModelListInfo modelListInfo1 = (RxModelListInfo) getIntent().getSerializableExtra(EXTRA_MODEL_INFO);
                bigModel = modelListInfo1;
                fillData(modelListInfo1);
                break;
            // 来自我的，新增
            case FROM_ME_NEW:
                builder.setTitle("新建处方模板");

                selectAddDrugs.setVisibility(View.GONE);
                addDrug.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                modify.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);

                // With the list still empty, this disables save and hides the edit toggle.
                refreshUi();

                break;
            // 来自新增处方中
            case FROM_RX_NEW:
                builder.setTitle("新建处方模板");

                // Both RX modes hide the name field, which is why confirm validates with
                // isCheckName set to false.
                selectAddDrugs.setVisibility(View.VISIBLE);

                name.setVisibility(View.GONE);
                addDrug.setVisibility(View.GONE);

                delete.setVisibility(View.GONE);
                modify.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);

                refreshUi();
                break;
            // 来自选择处方 修改处方模板
            case FROM_RX_SELECT:
                builder.setTitle("修改处方模板");

                selectAddDrugs.setVisibility(View.VISIBLE);
                addDrug.setVisibility(View.GONE);
                name.setVisibility(View.GONE);

                delete.setVisibility(View.VISIBLE);
                modify.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);

                RxModelListInfo modelListInfo2 = (RxModelListInfo) getIntent().getSerializableExtra(EXTRA_MODEL_INFO);
                bigModel = modelListInfo2;
                fillData(modelListInfo2);
                break;

        }
    }

    /*
       解析数据，填充视图
     */
    private void fillData(RxModelListInfo modelListInfo) {
        // A null template fills nothing, but refreshUi at the end still runs.
        if (modelListInfo != null) {
            name.setText(modelListInfo.getName());
            ArrayList<RxModelInfo> arrayList = modelListInfo.getRx();
            if (arrayList != null && arrayList.size() > 0) {
                // Only the first entry of the rx list is read. getJsonStr and buildRxModelListInfo
                // likewise write a one-entry list.
                RxModelInfo modelInfo = arrayList.get(0);
                remarks.setText(Utils.isEmpty(modelInfo.getRemarks()) ? "" : modelInfo.getRemarks());
                ArrayList<DrugInfo> drugs = modelInfo.getDrugDoseFormBeanList();
                if (drugs != null && drugs.size() > 0) {
                    // The drugs are replaced, not merged, and only when the incoming list is
                    // non-empty. Picking a template through onActivityResult therefore overwrites
                    // drugs already added, while a template with no drugs leaves them in place.
                    drugInfos.clear();
                    drugInfos.addAll(drugs);
                    adapter.notifyDataSetChanged();
                }

                // Prescription types other than 1 or 2 leave both radio buttons as they were.
                if (modelInfo.getPrescriptionType() == 1) {
                    rb1.setChecked(true);
                    rb2.setChecked(false);
                } else if (modelInfo.getPrescriptionType() == 2) {
                    rb1.setChecked(false);
                    rb2.setChecked(true);
                }

                // For example, day 3 and time 2 display as "3日2付". The fields are set as well, so
                // a later save keeps these values.
                day = modelInfo.getDay();
                time = modelInfo.getTime();
                dayAndTime.setText(day + "日" + time + "付");
                freq.setText("" + modelInfo.getFreq());
                times.setText("" + modelInfo.getTimes());

            }
        }
        refreshUi();
    }

    // 删除某个处方模板
    private void deleteRxModel(RxModelListInfo modelListInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("doctorId", did);
        // The token is read from storage at call time, not cached in this activity.
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("doctorPrescriptionTemplateId", modelListInfo.getDoctorPrescriptionTemplateId());

        // The reply arrives in onSuccessResponse as DELETE_MODEL, which closes the screen.
        request(Common.RX_DELETE_MODEL, PUtils.requestMapParam4Http(map), DELETE_MODEL);
    }

    // 添加新的处方模板
    private void newRxModel(String rxModelName, String json) {
        // The name goes separately from the data JSON built by getJsonStr. Having no template id
        // is what makes this a create rather than an update.
        Map<String, String> map = new HashMap<>();
        map.put("doctorId", did);
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("data", json);
        map.put("name", rxModelName);

        request(Common.RX_NEW_MODEL, PUtils.requestMapParam4Http(map), NEW_MODEL);

    }

    // 修改某个新的处方模板
    private void modifyRxModel(RxModelListInfo modelListInfo, String rxModelName, String json) {
        // Same fields as newRxModel, plus the template id taken from bigModel.
        Map<String, String> map = new HashMap<>();
        map.put("doctorId", did);
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("data", json);
        map.put("name", rxModelName);
        map.put("doctorPrescriptionTemplateId", modelListInfo.getDoctorPrescriptionTemplateId());

        request(Common.RX_MODIFY_MODEL, PUtils.requestMapParam4Http(map), MODIFY_MODEL);

    }

    /*
      验证模板数据
     */
    private boolean checkModelBeforeToDo(boolean isCheckName) {

        // Checks run in a fixed order and stop at the first failure with a toast: name (only when
        // isCheckName is true), at least one drug, a non-zero frequency, a non-zero number of
        // doses, then each drug's dose.
        boolean b = true;
        if (Utils.isEmpty(name.getText().toString().trim()) && isCheckName) {
            ToastUtils.showToast(this, "请填写处方名称！");
            b = false;
            name.requestFocus();
        } else if (drugInfos.size() == 0) {
            ToastUtils.showToast(this, "请至少添加一副药品！");
            b = false;
        } else if (Utils.isEmpty(freq.getText().toString().trim())
                || Integer.valueOf(freq.getText().toString().trim()) == 0) {
            ToastUtils.showToast(this, "请设置频率！");
            b = false;
            freq.requestFocus();
        } else if (Utils.isEmpty(times.getText().toString().trim())
                || Integer.valueOf(times.getText().toString().trim()) == 0) {
            ToastUtils.showToast(this, "请设置付数！");
            b = false;
            times.requestFocus();
        } else {
            // A dose below 0.0001 counts as unset. Drugs added from search start at 0.0, so each
            // one needs a dose from ModifyDoseActivity before it can be saved. For example, a drug
            // at 0.0 stops the check with a toast naming that drug.
            if (drugInfos.size() > 0) {
                for (int i = 0; i < drugInfos.size(); i++) {
                    if (drugInfos.get(i).getDose() < 0.0001) {
                        ToastUtils.showToast(this, "请填写" + drugInfos.get(i).getName() + "的剂量！");
                        b = false;
                        break;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Builds the one-entry JSON array sent as "data" on create and modify. It parses freq and
     * times as integers, so callers run checkModelBeforeToDo first.
     */
    private String getJsonStr() {
        RxModelInfo modelInfo = new RxModelInfo();
        modelInfo.setDrugDoseFormBeanList(drugInfos);
        modelInfo.setDay(day);
        modelInfo.setTime(time);
        modelInfo.setFreq(Integer.valueOf(freq.getText().toString().trim()));
        modelInfo.setTimes(Integer.valueOf(times.getText().toString().trim()));
        modelInfo.setRemarks(remarks.getText().toString().trim());

        // Anything other than rb1 being checked, including neither button checked, maps to type 2.
        if (rb1.isChecked()) {
            modelInfo.setPrescriptionType(1);
        } else {
            modelInfo.setPrescriptionType(2);
        }

        ArrayList<RxModelInfo> arrayList = new ArrayList<>();
        arrayList.add(modelInfo);

        String json = new Gson().toJson(arrayList, new TypeToken<ArrayList<RxModelInfo>>(){}.getType());
        return json;
    }

    /**
     * Same content as getJsonStr, but wrapped with the template name and stored as
     * prescriptionListJson for handing to NewRxActivity or back to the caller. No template id and
     * no rx list are set.
     */
    private RxModelListInfo buildRxModelListInfo() {
        RxModelListInfo rxModelListInfo = new RxModelListInfo();
        RxModelInfo modelInfo = new RxModelInfo();
        modelInfo.setDrugDoseFormBeanList(drugInfos);
        modelInfo.setDay(day);
        modelInfo.setTime(time);
        modelInfo.setFreq(Integer.valueOf(freq.getText().toString().trim()));
        modelInfo.setTimes(Integer.valueOf(times.getText().toString().trim()));
        modelInfo.setRemarks(remarks.getText().toString().trim());

        if (rb1.isChecked()) {
            modelInfo.setPrescriptionType(1);
        } else {
            modelInfo.setPrescriptionType(2);
        }

        ArrayList<RxModelInfo> arrayList = new ArrayList<>();
        arrayList.add(modelInfo);

        rxModelListInfo.setName(name.getText().toString().trim());
        rxModelListInfo.setPrescriptionListJson(new Gson()
                .toJson(arrayList, new TypeToken<ArrayList<RxModelInfo>>() {}.getType()));
        return rxModelListInfo;
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        String str;
        int temp;
        switch (id) {
            // 确认，将模板资料带给上级页面 或 身份新增、修改处方
            case R.id.confirm:
                // Edit mode (label "完成") blocks confirm until the user leaves it.
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "请编辑完成后操作！");
                    break;
                }
                // false skips the name check, because the name field is hidden in the modes that
                // show confirm.
                if (checkModelBeforeToDo(false)) {
                    switch (from) {
                        // 从新增处方中来
                        case FROM_RX_NEW:
                            // FROM_RX_NEW opens a fresh NewRxActivity carrying the template and
                            // then closes this screen. FROM_RX_SELECT returns the template as a
                            // result instead. Other modes hide confirm, so the inner switch does
                            // nothing for them.
                            Intent intent1 = new Intent(this, NewRxActivity.class);
                            intent1.putExtra("extra_model_info", buildRxModelListInfo());
                            startActivity(intent1);
                            // 如果是新增处方中得模板数据，需要main退出，重新启动一个新的新增处方页面
                            finish();
                            break;
                        // 从选择处方中来  建立了一个新的处方，返回请求页面
                        case FROM_RX_SELECT:
                            // The position that came in is returned with the template, so the
                            // caller can tell which drug pair the result belongs to.
                            Intent intent2 = new Intent();
                            intent2.putExtra("extra_model_info_by_result", buildRxModelListInfo());
                            intent2.putExtra("extra_position", position);
                            setResult(RESULT_OK, intent2);
                            finish();
                            break;
                    }
                }
                break;
            // 编辑状态
            case R.id.edit:
                // Toggling the label flips deleteVisible on every drug, and the adapter shows or
                // hides each row's delete icon to match. The edit button is hidden when the list
                // is empty, so the empty case does not arise here.
                if ("编辑".equals(edit.getText())) {
                    edit.setText("完成");
                    if (drugInfos.size() > 0) {
                        for (int i = 0; i < drugInfos.size(); i++) {
                            drugInfos.get(i).setDeleteVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        refreshUi();
                    }
                } else if ("完成".equals(edit.getText())) {
                    edit.setText("编辑");
                    if (drugInfos.size() > 0) {
                        for (int i = 0; i < drugInfos.size(); i++) {
                            drugInfos.get(i).setDeleteVisible(false);
                        }
                        adapter.notifyDataSetChanged();
                        refreshUi();
                    }
                }
                break;
            // Opens the template list with extra_from 3. The chosen template returns under
            // REQUEST_CODE_FILL_DATA_FROM_MODEL and is loaded through fillData.
            case R.id.toAddModel:
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "编辑中无法添加模板");
                    break;
                }
                Intent intent4 = new Intent(this, RxModelActivity.class);
                intent4.putExtra("extra_from", 3);
                startActivityForResult(intent4, REQUEST_CODE_FILL_DATA_FROM_MODEL);
                break;
            // 从药店中添加药品 两个跳转
            case R.id.toAddDrugs:
            // Both add buttons first ask the server for the doctor's drugstore. The search screen
            // only opens from onSuccessResponse, and only when the reply carries obj.drugStoreId.
            case R.id.addDrug:
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "编辑中无法添加药品");
                    break;
                }
                Map<String, String> map = new HashMap<>();
                map.put("doctorId", did);
                map.put("token", FileStorage.getInstance().getValue("token"));

                request(Common.RX_CONFIRM_DRUGSTORE, PUtils.requestMapParam4Http(map),CHECK_CAN_ADD_DRUG);
                break;
            // 对日期
            case R.id.dayAndTimeClick:
                // A new dialog and wheel are built on each open. The dialog's ok and cancel
                // buttons are wired back to this activity, so they arrive here as R.id.ok and
                // R.id.cancel.
                dialog = new Dialog(this, R.style.dialogstyle_width_full);
                View view = View.inflate(this, R.layout.dialog_freq_time, null);
                view.findViewById(R.id.cancel).setOnClickListener(this);
                view.findViewById(R.id.ok).setOnClickListener(this);
                wheel = new WheelDayTime(this, view);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setWindowAnimations(R.style.dialogstyle);
                dialog.show();
                break;
            // Copies the wheel's day and time into the fields used when saving, and sets the label
            // from the wheel's own text.
            case R.id.ok:
                day = wheel.getDay();
                time = wheel.getTime();
                dialog.dismiss();
                dayAndTime.setText(wheel.getText());
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
            // An empty field is treated as 0. The value is decremented only when it is above 1, so
            // this button never goes below 1: "3" becomes "2", and "1" stays "1".
            case R.id.sub_freq:
                str = freq.getText().toString().trim();
                str = Utils.isEmpty(str) ? "0" : str;
                if (Integer.valueOf(str) > 1) {
                    temp = Integer.valueOf(str) - 1;
                    freq.setText("" + temp);
                }
                break;
            // An empty field is treated as 0, so the first press gives "1".
            case R.id.add_freq:
                str = freq.getText().toString().trim();
                str = Utils.isEmpty(str) ? "0" : str;
                temp = Integer.valueOf(str) + 1;
                freq.setText("" + temp);
                break;
            case R.id.sub_times:
                str = times.getText().toString().trim();
                str = Utils.isEmpty(str) ? "0" : str;
                if (Integer.valueOf(str) > 1) {
                    temp = Integer.valueOf(str) - 1;
                    times.setText("" + temp);
                }
                break;
            case R.id.add_times:
                str = times.getText().toString().trim();
                str = Utils.isEmpty(str) ? "0" : str;
                temp = Integer.valueOf(str) + 1;
                times.setText("" + temp);
                break;
            // 删除处方模板
            case R.id.delete:
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "编辑中无法删除模板");
                    break;
                }
                // FROM_ME_LIST deletes the template on the server. FROM_RX_SELECT discards the
                // template without any request and reopens NewRxActivity. Other modes hide delete.
                switch (from) {
                    // 从我的点进来，直接删除
                    case FROM_ME_LIST:
                        if (bigModel != null) {
                            deleteRxModel(bigModel);
                        } else {
                            ToastUtils.showToast(this, "逻辑错误！");
                        }
                        break;

                    // 从选择处方中来 修改处方 直接退出，作废，不回传
                    case FROM_RX_SELECT:

                        // The position is added only when one was passed in, that is, when it is
                        // not the -1 default.
                        Intent intent = new Intent(this, NewRxActivity.class);
                        if (position != -1) {
                            intent.putExtra("extra_position", position);
                        }
                        startActivity(intent);
                        finish();

                        break;

                }
                break;
            // 修改处方模板
            case R.id.modify:
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "编辑中无法保存模板");
                    break;
                }
                // true requires a name, because both modes that show save also show the name
                // field.
                if (checkModelBeforeToDo(true)) {
                    // FROM_ME_LIST updates the existing template and FROM_ME_NEW creates one.
                    // Success closes the screen in onSuccessResponse.
                    switch (from) {
                        // 我的 修改处方模板
                        case FROM_ME_LIST:
                            if (bigModel != null) {
                                modifyRxModel(bigModel, name.getText().toString().trim(), getJsonStr());
                            } else {
                                ToastUtils.showToast(this, "逻辑错误！");
                            }
                            break;
                        // 我的 新增处方模板
                        case FROM_ME_NEW:
                            newRxModel(name.getText().toString().trim(), getJsonStr());
                            break;

                    }
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored. RESULT_OK with no data only shows a toast.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                ToastUtils.showToast(this, "返回数据为空！");
            } else {
                switch (requestCode) {
                    case REQUEST_CODE_MIDIFY_DOSE_TEMP:
                        // The position is the one the row's listener sent out, and it indexes
                        // drugInfos directly. It falls back to 0 if the extra is absent.
                        int p = data.getIntExtra("position", 0);
                        Double dose = data.getDoubleExtra("dose", 0.0);
                        drugInfos.get(p).setDose(dose);
                        adapter.notifyDataSetChanged();
                        break;
                    case REQUEST_CODE_MIDIFY_METHOD_TEMP:
                        int p2 = data.getIntExtra("position", 0);
                        String drugTreatmentName = data.getStringExtra("drugTreatmentName");
                        drugInfos.get(p2).setDrugTreatmentName(drugTreatmentName);
                        adapter.notifyDataSetChanged();
                        break;
                    case REQUEST_CODE_FILL_DATA_FROM_MODEL:
                        // The literal "model_info" is the same key as EXTRA_MODEL_INFO.
                        RxModelListInfo modelListInfo1 = (RxModelListInfo) data.getSerializableExtra("model_info");
                        if (modelListInfo1 != null) {
                            fillData(modelListInfo1);
                        }
                        break;
                    case REQUEST_CODE_ADD_DRUGS_FROM_SEARCH:
                        // 将搜索选中的药品中尚未添加的加入列表
                        SearchDrugEntity entity = (SearchDrugEntity) data.getSerializableExtra(EXTRA_DRUGS_FROM_SEARCH);
                        if (entity != null) {
                            ArrayList<SearchDrugInfo> drugs = entity.getList();
                            if (drugs != null && drugs.size() > 0) {
                                // Drugs already in the list, matched by drugId, are skipped. For
                                // example, with A already listed and A and B returned, only B is
                                // added, with dose 0.0 and usage "正常使用".
                                for (int i = 0; i < drugs.size(); i++) {
                                    SearchDrugInfo info = drugs.get(i);
                                    boolean b = true;
                                    for (int j = 0; j < drugInfos.size(); j++) {
                                        if (drugInfos.get(j).getDrugId().equals(info.getDrugId())) {
                                            b = false;
                                        }
                                    }
                                    if (b) {
                                        DrugInfo drugInfo = new DrugInfo();
                                        drugInfo.setDrugId(info.getDrugId());
                                        drugInfo.setName(info.getDrugName());
                                        drugInfo.setPrice(info.getPrice());
                                        drugInfo.setUnitName(info.getUnitName());
                                        drugInfo.setDose(0.0);
                                        drugInfo.setDrugTreatmentName("正常使用");
                                        drugInfos.add(drugInfo);
                                    }
                                }
                                // The list is refreshed only when the search returned a non-empty
                                // list.
                                adapter.notifyDataSetChanged();
                                refreshUi();
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            // Delete, modify and create each show a toast and close the screen.
            case DELETE_MODEL:
                ToastUtils.showToast(this, "删除处方模板成功");
                finish();
                break;
            case MODIFY_MODEL:
                ToastUtils.showToast(this, "修改处方模板成功");
                finish();
                break;
            case NEW_MODEL:
                ToastUtils.showToast(this, "新建处方模板成功");
                finish();
                break;
            // Opens the drug search for the returned drugStoreId. If the reply lacks obj or
            // drugStoreId, nothing opens and no message is shown; a parse error is only printed.
            case CHECK_CAN_ADD_DRUG:
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    if (obj.has("obj")) {
                        JSONObject o = obj.getJSONObject("obj");
                        if (o.has("drugStoreId")) {
                            String drugStoreId = o.getString("drugStoreId");
                            Intent intent = new Intent();
                            intent.putExtra("drugStoreId", drugStoreId);
                            intent.setClass(ModelInfoActivity.this, SearchDrugActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_ADD_DRUGS_FROM_SEARCH);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }


    }

    /**
     * Binds rows from the same list object as drugInfos. Each bind attaches listeners that carry
     * the row's position back to the activity.
     */
    class DrugAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<DrugInfo> list;

        public DrugAdapter(Context context, ArrayList<DrugInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DrugViewHolder holder;
            // The holder is stored in the view's tag so recycled rows skip findViewById.
            // holder.position is set only on inflate; the listeners use the position passed to
            // getView instead.
            if (convertView == null) {
                holder = new DrugViewHolder();
                convertView = View.inflate(context, R.layout.item_rx_model_drug, null);
                holder.position = position;
                holder.del = (ImageView) convertView.findViewById(R.id.del);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.dose = (TextView) convertView.findViewById(R.id.dose);
                holder.notice = (TextView) convertView.findViewById(R.id.notice);
                holder.noticeClick = (LinearLayout) convertView.findViewById(R.id.noticeClick);
                convertView.setTag(holder);
            } else {
                holder = (DrugViewHolder) convertView.getTag();
            }
            DrugInfo drugInfo = list.get(position);

            // The delete icon follows the per-drug flag set by the edit toggle.
            holder.del.setVisibility(drugInfo.isDeleteVisible() ? View.VISIBLE : View.GONE);
            holder.name.setText(Utils.isEmpty(drugInfo.getName()) ? "" : drugInfo.getName());
            holder.dose.setText("" + drugInfo.getDose());
            holder.notice.setText(Utils.isEmpty(drugInfo.getDrugTreatmentName()) ? "" : drugInfo.getDrugTreatmentName());

            // The listeners are rebuilt on every bind, so a recycled view acts on the row it
            // currently shows rather than the one it was first inflated for.
            holder.myDelOnClickListener = new MyDelOnClickListener(position);
            holder.del.setOnClickListener(holder.myDelOnClickListener);

            holder.modifyDoseClickListener = new ModifyDoseClickListener(context, position);
            holder.dose.setOnClickListener(holder.modifyDoseClickListener);

            holder.methodOnClickListener = new ModifyMethodOnClickListener(context, position);
            holder.noticeClick.setOnClickListener(holder.methodOnClickListener);

            return convertView;
        }

        /**
         * Removes the drug at the position captured at bind time. It then notifies the adapter and
         * calls refreshUi, so the empty hint and the buttons update, and removing the last drug
         * also leaves edit mode.
         */
        class MyDelOnClickListener implements View.OnClickListener {

            private int position;

            public MyDelOnClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                drugInfos.remove(position);
                adapter.notifyDataSetChanged();
                refreshUi();
            }
        }

        /**
         * Caches the row's views and its three listeners so they are not looked up again when the
         * view is recycled.
         */
        class DrugViewHolder {
            private int position;
            private ImageView del;
            private TextView name;
            private TextView dose;
            private TextView notice;
            private LinearLayout noticeClick;
            MyDelOnClickListener myDelOnClickListener;
            ModifyDoseClickListener modifyDoseClickListener;
            ModifyMethodOnClickListener methodOnClickListener;
        }

        /**
         * Opens the dose editor with only the row position. The result, carrying that position and
         * the new dose, is written into drugInfos in onActivityResult.
         */
        class ModifyDoseClickListener implements View.OnClickListener {

            private Context context;
            private int position;

            public ModifyDoseClickListener(Context context, int position) {
                this.context = context;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ModifyDoseActivity.class);
                intent.putExtra("position", position);
                // This resolves to the outer activity's startActivityForResult, so the result
                // comes back to ModelInfoActivity.onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_MIDIFY_DOSE_TEMP);
            }
        }

        /**
         * Works like the dose listener, but for the usage text. The result comes back under
         * "drugTreatmentName".
         */
        class ModifyMethodOnClickListener implements View.OnClickListener {

            private Context context;
            private int position;

            public ModifyMethodOnClickListener(Context context, int position) {
                this.context = context;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ModifyMethodActivity.class);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_MIDIFY_METHOD_TEMP);
            }
        }
    }

}
