/*
 * Lets a doctor build or edit a prescription template. A template holds a named drug list with
 * doses and usage, a day/pack count, a frequency, a pack count, remarks and a prescription type.
 * The int in EXTRA_FROM picks one of four modes. The mode decides which views show and what saving
 * does. In the two FROM_ME modes the template is sent to the server as a new, modified or deleted
 * entry, and the screen closes on success. In the two FROM_RX modes a built template is handed to
 * NewRxActivity or returned to the caller. The drugInfos list is shared by the adapter, validation
 * and JSON building, and child activities change it by returning a row position. While the Edit
 * label reads "完成", edit mode is on and most actions are blocked.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.util.Utils;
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

public class CopyOfModelInfoActivity extends BaseActivity<JSONBaseEntity> {
    /**
     * Activity request codes, matched in onActivityResult. The dose and usage codes carry back the
     * row position that the adapter's listeners sent out.
     */
    private static final int REQUEST_CODE_MIDIFY_DOSE_TEMP = 1;
    private static final int REQUEST_CODE_MIDIFY_METHOD_TEMP = 2;

    private static final int REQUEST_CODE_FILL_DATA_FROM_MODEL = 3;
    private static final int REQUEST_CODE_ADD_DRUGS_FROM_SEARCH = 4;

    /**
     * Network request codes, matched in onSuccessResponse. They are a separate space from the
     * activity request codes above, so the shared value 1 does not clash.
     */
    private static final int DELETE_MODEL = 1;
    private static final int MODIFY_MODEL = 2;
    private static final int NEW_MODEL = 3;

    /**
     * Code for the drugstore check that must succeed before SearchDrugActivity is opened.
     */
    private static final int CHECK_CAN_ADD_DRUG = 4;

    /**
     * Intent keys callers use. difparse reads the template with the literal "model_info", which
     * equals EXTRA_MODEL_INFO.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_MODEL_INFO = "model_info";
    public static final String EXTRA_POSITION_IN_NEW_RX = "position";

    public static final String EXTRA_DRUGS_FROM_SEARCH = "drugs_from_search";


    /**
     * Values of EXTRA_FROM that select the mode in difparse and the branches taken by the confirm
     * and modify buttons.
     */
    public static final int FROM_ME_LIST = 1;
    public static final int FROM_ME_NEW = 2;
    public static final int FROM_RX_NEW = 3;
    public static final int FROM_RX_SELECT = 4;


    private TopbarBuilder.Builder builder;
    private LinearLayout selectAddDrugs;
    private LinearLayout toAddDrugs;
    private LinearLayout toAddModle;

    private LinearLayout dayAndTimeClick;
    private TextView dayAndTime;
    private String did;

    /**
     * Day and pack counts of the regimen. They start at 1, are replaced by a loaded template or by
     * the wheel dialog's OK button, and are written into the JSON unchanged.
     */
    private int day = 1;
    private int time = 1;
    /**
     * The dialog and wheel are created on each dayAndTimeClick, and the cancel and OK handlers
     * read these fields. Those buttons only exist inside that dialog, so the fields are set before
     * they are used.
     */
    private Dialog dialog;
    private WheelDayTime wheel;

    private TextView noDrug;
    private RelativeLayout addDrug;
    private EditText name;
    private TextView edit;

    private RadioButton rb1, rb2;
    private ImageView add_freq;
    private ImageView sub_freq;
    private EditText freq;
    private ImageView add_times;
    private ImageView sub_times;
    private EditText times;
    private EditText remarks;

    private TextView delete;
    private TextView modify;
    private TextView confirm;

    private ListView listView;
    /**
     * Single drug list, also held by the adapter. Removing from or adding to it changes the rows
     * shown once notifyDataSetChanged runs.
     */
    private ArrayList<DrugInfo> drugInfos = new ArrayList<>();

    private DrugAdapter adapter;

    // 从其他页面跳转进来的参数
    private int from;
    /**
     * Set only in FROM_ME_LIST and FROM_RX_SELECT modes. Delete and modify check it for null
     * before using its template id.
     */
    private RxModelListInfo bigModel;
    /**
     * Row index of the template inside the calling prescription screen, default -1. It is echoed
     * back as "extra_position" in FROM_RX_SELECT mode.
     */
    private int position;


    @Override
    public void initView() {
        setContentView(R.layout.activity_rx_model_info);
        builder = new TopbarBuilder.Builder(this).addBackFunction();

        // The doctor id is read once and sent with every request this screen makes.
        did = DbUtils.getCurrentLoginFunInfo().getDid();
        // 来自于哪个页面
        from = getIntent().getIntExtra(EXTRA_FROM, -1);
        position = getIntent().getIntExtra(EXTRA_POSITION_IN_NEW_RX, -1);


        selectAddDrugs = (LinearLayout) findViewById(R.id.selectAddDrugs);
        toAddDrugs = (LinearLayout) findViewById(R.id.toAddDrugs);
        toAddModle = (LinearLayout) findViewById(R.id.toAddModel);

        name = (EditText) findViewById(R.id.modelName);
        edit = (TextView) findViewById(R.id.edit);

        dayAndTime = (TextView) findViewById(R.id.dayAndTime);
        noDrug = (TextView) findViewById(R.id.noDrug);
        addDrug = (RelativeLayout) findViewById(R.id.addDrug);

        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);

        dayAndTimeClick = (LinearLayout) findViewById(R.id.dayAndTimeClick);
        dayAndTimeClick.setOnClickListener(this);
        add_freq = (ImageView) findViewById(R.id.add_freq);
        sub_freq = (ImageView) findViewById(R.id.sub_freq);
        add_times = (ImageView) findViewById(R.id.add_times);
        sub_times = (ImageView) findViewById(R.id.sub_times);
        add_freq.setOnClickListener(this);
        sub_freq.setOnClickListener(this);
        add_times.setOnClickListener(this);
        sub_times.setOnClickListener(this);

        freq = (EditText) findViewById(R.id.freq);
        times = (EditText) findViewById(R.id.times);

        remarks = (EditText) findViewById(R.id.remarks);
        delete = (TextView) findViewById(R.id.delete);
        modify = (TextView) findViewById(R.id.modify);
        confirm = (TextView) findViewById(R.id.confirm);


        listView = (ListView) findViewById(R.id.listView);
        // The adapter gets the same list object as drugInfos, so changes made through either
        // reference are seen by both.
        adapter = new DrugAdapter(this, drugInfos);
        listView.setAdapter(adapter);

        edit.setOnClickListener(this);
        addDrug.setOnClickListener(this);
        toAddModle.setOnClickListener(this);
        toAddDrugs.setOnClickListener(this);
        delete.setOnClickListener(this);
        modify.setOnClickListener(this);
        confirm.setOnClickListener(this);

        // Mode setup runs last because it uses the builder and the views found above.
        difparse();
    }

    // 刷新ui，主要是是否显示无药 和 是否显示编辑按钮
    private void refreshUi() {
        // Modify and confirm are enabled only when at least one drug exists, matching the "at
        // least one drug" rule in checkModelBeforeToDo.
        if (drugInfos.size() > 0) {
            noDrug.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);

            modify.setEnabled(true);
            confirm.setEnabled(true);

            listView.setVisibility(View.VISIBLE);
        } else {
            noDrug.setVisibility(View.VISIBLE);
            // An empty list resets the label to "编辑" and hides it. This keeps edit mode from
            // staying on with no rows to edit.
            edit.setText("编辑");
            edit.setVisibility(View.INVISIBLE);

            modify.setEnabled(false);
            confirm.setEnabled(false);

            listView.setVisibility(View.INVISIBLE);
        }
    }

    private void difparse() {
        // An unknown or missing "from" (default -1) matches no case, so the views keep their
        // layout defaults and the title is not set.
        switch (from) {
            case FROM_ME_LIST: {
                builder.setTitle("修改处方模板");
                selectAddDrugs.setVisibility(View.GONE);
                addDrug.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);

                delete.setVisibility(View.VISIBLE);
                modify.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);

                // Editing an existing template: the passed template fills the form, and delete
                // plus modify are the save actions.
                bigModel = (RxModelListInfo) getIntent().getSerializableExtra("model_info");
                fillData(bigModel);
            }
            break;

            case FROM_ME_NEW: {
                builder.setTitle("新建处方模板");
                selectAddDrugs.setVisibility(View.GONE);
                addDrug.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);

                modify.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);

                // A new template has nothing to load, so the UI only needs its empty-list state.
                refreshUi();
            }
            break;

            case FROM_RX_NEW: {
                builder.setTitle("新建处方模板");
                selectAddDrugs.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
                addDrug.setVisibility(View.GONE);

                delete.setVisibility(View.GONE);
                modify.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);

                refreshUi();
            }
            break;

            case FROM_RX_SELECT: {
                builder.setTitle("修改处方模板");
                selectAddDrugs.setVisibility(View.VISIBLE);
                addDrug.setVisibility(View.GONE);
                name.setVisibility(View.GONE);

                delete.setVisibility(View.GONE);
                modify.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);

                // Same loading as FROM_ME_LIST, but the result goes back through confirm instead
                // of the server.
                bigModel = (RxModelListInfo) getIntent().getSerializableExtra("model_info");
                fillData(bigModel);
            }
            break;
        }
    }


    /**
     * Copies a template into the form. A null info only refreshes the UI.
     */
    private void fillData(RxModelListInfo info) {
        if (info != null) {
            name.setText(info.getName());
            // 处方详情，只取第一个对象
            ArrayList<RxModelInfo> infos = info.getRx();
            // Only the first prescription entry of the template is used. Any further entries are
            // ignored.
            if (infos != null && infos.size() > 0) {
                RxModelInfo info1 = infos.get(0);
                remarks.setText(Utils.isEmpty(info1.getRemarks()) ? "" : info1.getRemarks());

                // 药品
                ArrayList<DrugInfo> drugs = info1.getDrugDoseFormBeanList();
                // The drug list is replaced only when the template has drugs. A template with an
                // empty drug list leaves the current rows in place.
                if (drugs != null && drugs.size() > 0) {
                    drugInfos.clear();
                    drugInfos.addAll(drugs);
                    adapter.notifyDataSetChanged();
                }

                // 处方类型
                if (info1.getPrescriptionType() == 1) {
                    // Type 1 checks rb1 and type 2 checks rb2. Any other value leaves both radio
                    // buttons as they were.
                    rb1.setChecked(true);
                    rb2.setChecked(false);
                } else if (info1.getPrescriptionType() == 2) {
                    rb1.setChecked(false);
                    rb2.setChecked(true);
                }

                // 频率相关
                day = info1.getDay();
                time = info1.getTime();
                // Shows the counts in the same pattern the wheel dialog writes. For example, day 3
                // and time 2 display as "3日2付".
                dayAndTime.setText(day + "日" + time + "付");

                freq.setText("" + info1.getFreq());
                times.setText("" + info1.getTimes());
            }
        }
        // Runs even when info is null, so the empty or filled state of the view is always
        // refreshed.
        refreshUi();
    }


    // 删除模板
    private void deleteRxModel(RxModelListInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("doctorId", did);
        params.put("token", FileStorage.getInstance().getValue("token"));
        // The server identifies the template to delete by its template id, and the doctor by id
        // plus the stored token.
        params.put("doctorPrescriptionTemplateId", info.getDoctorPrescriptionTemplateId());


        // On success, onSuccessResponse shows a toast and closes the screen.
        request(Common.RX_DELETE_MODEL, PUtils.requestMapParam4Http(params), DELETE_MODEL);
    }

    // 新建模板
    private void newRxModel(String modelName, String jsonString) {
        // "data" is the JSON array from getJsonStr and "name" is the trimmed template name.
        Map<String, String> params = new HashMap<>();
        params.put("doctorId", did);
        params.put("token", FileStorage.getInstance().getValue("token"));
        params.put("data", jsonString);
        params.put("name", modelName);

        request(Common.RX_NEW_MODEL, PUtils.requestMapParam4Http(params), NEW_MODEL);
    }

    // 修改模板
    private void modifyRxModel(RxModelListInfo info, String modelName, String jsonString) {
        // Same fields as a new template, plus the id of the template being replaced.
        Map<String, String> params = new HashMap<>();
        params.put("doctorId", did);
        params.put("token", FileStorage.getInstance().getValue("token"));
        params.put("data", jsonString);
        params.put("name", modelName);
        params.put("doctorPrescriptionTemplateId", info.getDoctorPrescriptionTemplateId());


        request(Common.RX_MODIFY_MODEL, PUtils.requestMapParam4Http(params), MODIFY_MODEL);
    }


    /**
     * 做完成/修改模板/新建模板 之前检查数据
     * 无论哪种模式下都需要的：频率，付数，至少一副药
     *
     * @param isCheckName 是否检验名字
     */
    private boolean checkModelBeforeToDo(boolean isCheckName) {
        // The name is only checked in the FROM_ME modes. The FROM_RX modes hide the name field and
        // pass false.
        if (isCheckName && Utils.isEmpty(name.getText().toString().trim())) {
            ToastUtils.showToast(CopyOfModelInfoActivity.this, "请填写处方名称！");
            name.requestFocus();
            return false;
        }

        // Checks run in order and stop at the first failure. The toast and focus point at that one
        // field.
        if (drugInfos.size() == 0) {
            ToastUtils.showToast(CopyOfModelInfoActivity.this, "请至少添加一副药品！");
            return false;
        }

        // An empty or zero frequency is rejected. A field reading "0" fails here even though the
        // minus button never produces it.
        if (Utils.isEmpty(freq.getText().toString().trim())
                || Integer.valueOf(freq.getText().toString().trim()) == 0) {
            ToastUtils.showToast(CopyOfModelInfoActivity.this, "请设置频率！");
            freq.requestFocus();
            return false;
        }

        if (Utils.isEmpty(times.getText().toString().trim())
                || Integer.valueOf(times.getText().toString().trim()) == 0) {
            ToastUtils.showToast(CopyOfModelInfoActivity.this, "请设置付数！");
            times.requestFocus();
            return false;
        }

        // 检查药品 计量 是否都有 ，
        if (drugInfos.size() > 0) {
            // Any dose below 0.0001 counts as unset. Drugs added from search start at 0.0, so each
            // needs a dose before saving.
            for (int i = 0; i < drugInfos.size(); i++) {
                if (drugInfos.get(i).getDose() < 0.0001) {
                    ToastUtils.showToast(CopyOfModelInfoActivity.this,
                            "请填写" + drugInfos.get(i).getName() + "的剂量！");
                    return false;
                }
            }
        }
        // Passing here also means freq and times hold non-zero integers, which getJsonStr and
        // buildRxModelListInfo parse.
        return true;
    }


    // 把页面的参数组装成json
    private String getJsonStr() {
        // 处方信息
        RxModelInfo info = new RxModelInfo();

        // 药品
        info.setDrugDoseFormBeanList(drugInfos);

        // 频率相关
        info.setDay(day);
        info.setTime(time);
        // Needs the numeric checks of checkModelBeforeToDo to have passed first, since this parses
        // the fields directly.
        info.setFreq(Integer.valueOf(freq.getText().toString().trim()));
        info.setTimes(Integer.valueOf(times.getText().toString().trim()));

        // 备注用法
        info.setRemarks(remarks.getText().toString().trim());

        // 处方类型
        if (rb1.isChecked()) {
            info.setPrescriptionType(1);
        } else {
            info.setPrescriptionType(2);
        }

        // The server format is a JSON array of prescriptions. This screen always sends a
        // one-element array holding the form's single entry.
        ArrayList<RxModelInfo> infos = new ArrayList<>();
        infos.add(info);
        Gson gson = new Gson();
        // The TypeToken gives Gson the element type of the list for serialization.
        String jsonString = gson.toJson(infos, new TypeToken<ArrayList<RxModelInfo>>() {
        }.getType());
        return jsonString;
    }

    /**
     * Builds the same one-element JSON array as getJsonStr and stores it in prescriptionListJson
     * for passing to another activity. The template name is not set here.
     */
    private RxModelListInfo buildRxModelListInfo(){
        RxModelListInfo rxModelListInfo = new RxModelListInfo();

        // 处方信息
        RxModelInfo info = new RxModelInfo();

        // 药品
        info.setDrugDoseFormBeanList(drugInfos);

        // 频率相关
        info.setDay(day);
        info.setTime(time);
        info.setFreq(Integer.valueOf(freq.getText().toString().trim()));
        info.setTimes(Integer.valueOf(times.getText().toString().trim()));

        // 备注用法
        info.setRemarks(remarks.getText().toString().trim());

        // 处方类型
        if (rb1.isChecked()) {
            info.setPrescriptionType(1);
        } else {
            info.setPrescriptionType(2);
        }

        ArrayList<RxModelInfo> infos = new ArrayList<>();
        infos.add(info);
        Gson gson = new Gson();
        String jsonString = gson.toJson(infos, new TypeToken<ArrayList<RxModelInfo>>() {
        }.getType());
        // The receiving screen gets the prescription as a JSON string inside the object, not as
        // fields.
        rxModelListInfo.setPrescriptionListJson(jsonString);

        return rxModelListInfo;
    }


    /**
     * Reacts by view id to each view registered with this activity in initView or the wheel
     * dialog.
     */
    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.cancel: {
                // Cancel discards the wheel selection, so day and time keep their previous values.
                dialog.dismiss();
            }
            break;

            // Only shown in the FROM_RX modes. Saving is blocked while edit mode is on.
            case R.id.confirm: {
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "请编辑完成后操作！");
                    break;
                }

                // 做完成之前检查
                if (checkModelBeforeToDo(false)) {
                    switch (from) {
                        // 进入NewRxActivity，带上组装好的模板并关闭当前页面
                        case FROM_RX_NEW: {
                            // A new template opens the prescription screen directly with the built
                            // template, then closes this one.
                            Intent intent = new Intent(this, NewRxActivity.class);
                            intent.putExtra("extra_model_info",buildRxModelListInfo());
                            startActivity(intent);
                            finish();
                        }
                        break;

                        // 返回组装好的模板并关闭当前页面
                        case FROM_RX_SELECT: {
                            // A selected template returns to the caller with the row position it
                            // came from, so the caller can replace that row.
                            Intent intent = new Intent();
                            intent.putExtra("extra_model_info_by_result",buildRxModelListInfo());
                            intent.putExtra("extra_position",position);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        break;
                    }
                }
            }
            break;

            case R.id.ok: {
                // The wheel values are copied only on OK. Its display text is then shown in the
                // same form that fillData writes.
                day = wheel.getDay();
                time = wheel.getTime();
                dialog.dismiss();
                dayAndTime.setText(wheel.getText());
            }
            break;

            // Opens the template list in pick mode 3. Its result fills this form through
            // REQUEST_CODE_FILL_DATA_FROM_MODEL.
            case R.id.toAddModel: {
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "编辑中无法添加模板");
                    break;
                }
                Intent intent = new Intent(this, RxModelActivity.class);
                intent.putExtra("extra_from", 3);
                startActivityForResult(intent, REQUEST_CODE_FILL_DATA_FROM_MODEL);
            }
            break;

            // Both add-drug entry points first ask the server whether the doctor has a drugstore.
            // SearchDrugActivity opens only from that response.
            case R.id.toAddDrugs:
            case R.id.addDrug: {
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "编辑中无法添加药品");
                    break;
                }

                // 通过接口检查是否开通药店
                Map<String, String> params = new HashMap<>();
                params.put("doctorId", did);
                params.put("token", FileStorage.getInstance().getValue("token"));


                // This request only checks; the drug search opens later, in onSuccessResponse, if
                // a drugstore id comes back.
                request(Common.RX_CONFIRM_DRUGSTORE, PUtils.requestMapParam4Http(params), CHECK_CAN_ADD_DRUG);
            }
            break;

            // Toggles edit mode using the label text. "编辑" shows a remove icon on each row and
            // "完成" hides them again.
            case R.id.edit: {
                if ("编辑".equals(edit.getText())) {
                    edit.setText("完成");
                    // 此时要显示出每行的减号
                    if (drugInfos.size() > 0) {
                        // The delete flag lives on each DrugInfo, so getView shows or hides each
                        // row's remove icon from the data.
                        for (int i = 0; i < drugInfos.size(); i++) {
                            drugInfos.get(i).setDeleteVisible(true);
                        }
                        adapter.notifyDataSetChanged();

                        refreshUi();
                    }
                } else if ("完成".equals(edit.getText())) {
                    edit.setText("编辑");
                    // 隐藏减号
                    if (drugInfos.size() > 0) {
                        for (int i = 0; i < drugInfos.size(); i++) {
                            drugInfos.get(i).setDeleteVisible(false);
                        }
                        adapter.notifyDataSetChanged();

                        refreshUi();
                    }
                }
            }
            break;

            // Builds a new bottom-aligned, full-width dialog with a day/time wheel each time. Its
            // cancel and OK buttons route back here.
            case R.id.dayAndTimeClick: {
                dialog = new Dialog(this, R.style.dialogstyle_width_full);
                View contentView = View.inflate(this,
                        R.layout.dialog_freq_time, null);
                // These listeners feed the cancel and ok cases above, which need the dialog and
                // wheel fields set here.
                contentView.findViewById(R.id.cancel).setOnClickListener(this);
                contentView.findViewById(R.id.ok).setOnClickListener(this);
                wheel = new WheelDayTime(this, contentView);

                dialog.setContentView(contentView);
                // Tapping outside closes the dialog like cancel, leaving day and time unchanged.
                dialog.setCanceledOnTouchOutside(true);
                Window win = dialog.getWindow();
                win.setGravity(Gravity.BOTTOM);
                win.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                win.setWindowAnimations(R.style.dialogstyle); // 添加动画

                dialog.show();
            }
            break;


            // Empty is read as 0, and the value only goes down while above 1, so the minus button
            // never goes below 1. For example, "3" becomes "2", while "1" or empty stay as they
            // are.
            case R.id.sub_freq: {
                String freqNum = freq.getText().toString().trim();
                if (Utils.isEmpty(freqNum)) {
                    freqNum = "0";
                }
                if (Integer.valueOf(freqNum) > 1) {
                    freqNum = (Integer.valueOf(freqNum) - 1) + "";
                    freq.setText(freqNum);
                }
            }
            break;

            // Empty is read as 0, so the first press on an empty field gives "1".
            case R.id.add_freq: {
                String freqNum = freq.getText().toString().trim();
                if (Utils.isEmpty(freqNum)) {
                    freqNum = "0";
                }
                freqNum = (Integer.valueOf(freqNum) + 1) + "";
                freq.setText(freqNum);
            }
            break;

            // Same rules as the frequency minus button: it stops at 1 and leaves an empty field
            // untouched.
            case R.id.sub_times: {
                String timesNum = times.getText().toString().trim();
                if (Utils.isEmpty(timesNum)) {
                    timesNum = "0";
                }
                if (Integer.valueOf(timesNum) > 1) {
                    timesNum = (Integer.valueOf(timesNum) - 1) + "";
                    times.setText(timesNum);
                }
            }
            break;

            // Same as the frequency plus button: an empty field becomes "1".
            case R.id.add_times: {
                String timesNum = times.getText().toString().trim();
                if (Utils.isEmpty(timesNum)) {
                    timesNum = "0";
                }
                timesNum = (Integer.valueOf(timesNum) + 1) + "";
                times.setText(timesNum);
            }
            break;

            // Only shown in FROM_ME_LIST mode, where bigModel is loaded. The server reply closes
            // the screen.
            case R.id.delete: {
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "编辑中无法删除模板");
                    break;
                }
                if (bigModel != null) {
                    deleteRxModel(bigModel);
                } else {
                    ToastUtils.showToast(CopyOfModelInfoActivity.this, "逻辑错误！");
                }
            }
            break;

            // Shown in the two FROM_ME modes. Here the name must be filled, and the mode decides
            // between updating and creating.
            case R.id.modify: {
                if ("完成".equals(edit.getText().toString())) {
                    ToastUtils.showToast(this, "编辑中无法保存模板");
                    break;
                }

                // 做完成之前检查
                if (checkModelBeforeToDo(true)) {
                    // In the FROM_RX modes this button is hidden, and no case here matches them.
                    switch (from) {
                        case FROM_ME_LIST:
                            if (bigModel != null) {
                                modifyRxModel(bigModel, name.getText().toString().trim(), getJsonStr());
                            } else {
                                ToastUtils.showToast(CopyOfModelInfoActivity.this, "逻辑错误！");
                            }
                            break;
                        case FROM_ME_NEW:
                            newRxModel(name.getText().toString().trim(), getJsonStr());
                            break;
                    }
                }
            }
            break;
        }
    }


    /**
     * Each child screen reports back here. Only RESULT_OK is handled, and a missing data intent
     * just shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ToastUtils.showToast(CopyOfModelInfoActivity.this, "返回数据为空！");
            } else {
                switch (requestCode) {
                    // Writes the new dose into the row the dose screen was opened for. The
                    // position comes back in the result and defaults to 0.
                    case REQUEST_CODE_MIDIFY_DOSE_TEMP: {
                        int position = data.getIntExtra("position", 0);
                        Double dose = data.getDoubleExtra("dose", 0.0);

                        drugInfos.get(position).setDose(dose);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                    // Same row-by-position pattern for usage, stored as the drug treatment name.
                    case REQUEST_CODE_MIDIFY_METHOD_TEMP: {
                        int position = data.getIntExtra("position", 0);
                        String method = data.getStringExtra("drugTreatmentName");

                        drugInfos.get(position).setDrugTreatmentName(method);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                    // A template picked from the list replaces the form contents through fillData.
                    case REQUEST_CODE_FILL_DATA_FROM_MODEL: {
                        RxModelListInfo info = (RxModelListInfo) data.getSerializableExtra(
                                "model_info");
                        if (info != null) {
                            fillData(info);
                        }
                    }
                    break;

                    // 把搜索到的药品转成drugInfos，然后刷新adapter
                    case REQUEST_CODE_ADD_DRUGS_FROM_SEARCH: {
                        // Each search result becomes a new drug row appended to the current list.
                        // Existing rows are kept.
                        SearchDrugEntity entity = (SearchDrugEntity) data
                                .getSerializableExtra(EXTRA_DRUGS_FROM_SEARCH);
                        if (entity != null) {
                            ArrayList<SearchDrugInfo> sInfos = entity.getList();
                            if (sInfos != null && sInfos.size() > 0) {
                                for (int i = 0; i < sInfos.size(); i++) {
                                    SearchDrugInfo sInfo = sInfos.get(i);
                                    DrugInfo dInfo = new DrugInfo();
                                    dInfo.setDrugId(sInfo.getDrugId());
                                    dInfo.setName(sInfo.getDrugName());
                                    dInfo.setPrice(sInfo.getPrice());
                                    dInfo.setUnitName(sInfo.getUnitName());
                                    // Dose 0.0 marks the dose as unset, so validation asks for a
                                    // dose before the template can be saved.
                                    dInfo.setDose(0.0);
                                    dInfo.setDrugTreatmentName("正常使用");


                                    drugInfos.add(dInfo);
                                }
                                // The UI is refreshed so the list, Edit label and save buttons
                                // appear once the first drug arrives.
                                adapter.notifyDataSetChanged();
                                refreshUi();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * Handles server replies by the network request code. The three template actions show a toast
     * and close the screen.
     */
    @Override
    public void onSuccessResponse(String jsonString, int ReqCode) {
        super.onSuccessResponse(jsonString, ReqCode);
        switch (ReqCode) {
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

            // The drugstore check counts as passed when the reply has obj.drugStoreId. That id is
            // passed to the search screen, whose result adds drugs.
            case CHECK_CAN_ADD_DRUG:
                try {
                    JSONObject dataObject = new JSONObject(jsonString);
                    if (dataObject.has("obj")) {
                        JSONObject objObject = dataObject.getJSONObject("obj");
                        // 开通
                        if (objObject.has("drugStoreId")) {
                            // If obj or drugStoreId is missing, nothing opens and no message is
                            // shown.
                            String drugStoreId = objObject.getString("drugStoreId");
                            // 进入SearchDrugActivity
                            Intent intent = new Intent();
                            intent.putExtra("drugStoreId", drugStoreId);
                            intent.setClass(this, SearchDrugActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_ADD_DRUGS_FROM_SEARCH);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged, and the search screen does not
                    // open.
                    e.printStackTrace();
                }
                break;
        }
    }

    // 药品适配器
    class DrugAdapter extends BaseAdapter {
        /**
         * Renders drugInfos rows. Its remove, dose and usage listeners act on the outer activity's
         * list and start its child screens.
         */
        private Context context;
        private ArrayList<DrugInfo> list;

        /**
         * The list passed in is the activity's drugInfos, so the outer code's changes show up
         * after notifyDataSetChanged.
         */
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
            // Standard view holder reuse: a row view is inflated only when none is recycled, and
            // its child views are cached in the tag.
            DrugViewHolder holder = null;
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

            // Every call rebinds all fields from the DrugInfo at this position, because a recycled
            // view may still show another row's data.
            DrugInfo info = list.get(position);
            holder.del.setVisibility(info.isDeleteVisible() ? View.VISIBLE : View.GONE);
            holder.name.setText(Utils.isEmpty(info.getName()) ? "" : info.getName());
            // The dose shows as a double, so an unset dose reads "0.0".
            holder.dose.setText("" + info.getDose());
            holder.notice.setText(Utils.isEmpty(info.getDrugTreatmentName()) ? "" : info.getDrugTreatmentName());

            // New listeners are created on each bind so they point at the row's current position,
            // not the one the recycled view first held.
            holder.myDelOnClickListener = new MyDelOnClickListener(position);
            holder.del.setOnClickListener(holder.myDelOnClickListener);

            holder.modifyDoseClickListener = new ModifyDoseClickListener(context, position);
            holder.dose.setOnClickListener(holder.modifyDoseClickListener);

            holder.methodOnClickListener = new ModifyMethodOnClickListener(context, position);
            holder.noticeClick.setOnClickListener(holder.methodOnClickListener);

            return convertView;
        }


        // 用于修改剂量
        class ModifyDoseClickListener implements View.OnClickListener {
            /**
             * Remembers the row position so the dose screen can send it back and onActivityResult
             * can update that row.
             */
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
                // The outer activity's startActivityForResult is used, so the result arrives in
                // its onActivityResult with the dose request code.
                startActivityForResult(intent, REQUEST_CODE_MIDIFY_DOSE_TEMP);
            }
        }


        // 用于修改用法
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

        // 删除按钮的回调
        class MyDelOnClickListener implements View.OnClickListener {
            /**
             * Holds the row index to remove from drugInfos.
             */
            private int position;

            public MyDelOnClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Removing shifts later rows up by one. The rebind after notifyDataSetChanged
                // gives their listeners the new positions.
                drugInfos.remove(position);
                DrugAdapter.this.notifyDataSetChanged();

                // Deleting the last drug switches the screen to its empty state and turns edit
                // mode off.
                refreshUi();
            }
        }


        /**
         * Caches a row's child views and its current listeners, and is stored as the row view's
         * tag.
         */
        class DrugViewHolder {
            int position;
            ImageView del;
            TextView name;
            TextView dose;
            TextView notice;
            LinearLayout noticeClick;

            MyDelOnClickListener myDelOnClickListener;
            ModifyDoseClickListener modifyDoseClickListener;
            ModifyMethodOnClickListener methodOnClickListener;
        }
    }
}
