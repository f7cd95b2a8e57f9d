package com.ralroren.babamaidoctor.ui.patient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.Patient4Present;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatientConditionNoteActivity extends BaseActivity<JSONBaseEntity> {

    /**
     * Request type passed to request() in commitToServer and matched again in onSuccessResponse.
     */
    private static final int COMMIT = 1;
    /**
     * 选中图片列表
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    /**
     * 图片列表地址
     */
    private ArrayList<String> picsUrl = new ArrayList<String>();

    private EditText content;
    private ImageView disease_desc_img;
    private TextView send;
    private GridView pics;

    private PicAdapterwithLocal adapter;

    /**
     * Built lazily once in checkUnCommitParams and reused on later calls; alertDialogdel is
     * rebuilt on every deleteImg call.
     */
    private AlertDialog alertDialog;
    private AlertDialog alertDialogdel;

    /**
     * Used only for the preview in the delete dialog; the grid adapter builds its own options.
     */
    private DisplayImageOptions options;

    private Patient4Present patient;

    /**
     * setContentView must run before the findViewById calls. initData runs last because it writes
     * to content and adapter.
     */
    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();

        setContentView(R.layout.activity_patient_condition_note);

        new TopbarBuilder.Builder(this, "添加备注")
                .setLeftImageOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The top-bar back arrow goes through the same discard check as the
                        // hardware back key.
                        checkUnCommitParams();
                    }
                });

        content = (EditText) findViewById(R.id.content);

        disease_desc_img = (ImageView) findViewById(R.id.disease_desc_img);
        disease_desc_img.setOnClickListener(this);

        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);

        pics = (GridView) findViewById(R.id.pics);
        adapter = new PicAdapterwithLocal(this, picsUrl);
        pics.setAdapter(adapter);
        pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the placeholder, opens the picker with request code 1; taps
                // on photos do nothing.
                if (position == picsUrl.size() - 1) {
                    startActivityForResult(new Intent(PatientConditionNoteActivity.this,
                            SelectPictureActivity.class), 1);
                }
            }
        });

        pics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Any cell but the placeholder offers deletion. Returning true consumes the long
                // press so no click follows it.
                if (position != picsUrl.size() - 1) {
                    deleteImg(picsUrl.get(position));
                }

                return true;
            }
        });

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_full)
                .showImageForEmptyUri(R.drawable.img_default_full)
                .showImageOnFail(R.drawable.img_default_full).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initData();
    }

    private ImageView deleteImageView;

    /**
     * 删除图片
     */
    private void deleteImg(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.activity_patient_info_delete_img, null);
        deleteImageView = (ImageView) view.findViewById(R.id.pic);
        ImageLoaderUtils.LoadImage(options, url, deleteImageView);

        builder.setView(view);

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogdel.dismiss();
            }
        });
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogdel.dismiss();
                picsUrl.remove(url);
                adapter.notifyDataSetChanged();
            }
        });
        alertDialogdel = builder.create();
        alertDialogdel.show();

    }

    private void initData() {
        // The activity expects a "patient" extra; the same object later supplies followId and
        // remarkName to commitToServer.
        patient = (Patient4Present) getIntent().getSerializableExtra("patient");
        content.setText(patient.getRemarkDesc());
        // Puts the cursor after the existing text.
        content.setSelection(content.getText().toString().length());

        if (!Utils.isEmpty(patient.getRemarkPics())) {
            stringsUrlToList(patient.getRemarkPics());
        }
        // "add picture" placeholder, always kept as the last item
        picsUrl.add("drawable://2130837791");
        adapter.notifyDataSetChanged();
    }

    /**
     * 以逗号分隔的图片地址串
     * 
     * @param remarkPic
     */
    private void stringsUrlToList(String remarkPic) {
        String[] remarkPics = remarkPic.split(",");
        for (String pic : remarkPics) {
            if (!Utils.isEmpty(pic) && !"null".equals(pic)) {
                picsUrl.add(pic);
            }
        }
    }

    private List<String> getLocalPics() {
        List<String> result = new ArrayList<String>();
        for (String url : picsUrl) {
            if (!Utils.isEmpty(url) && url.startsWith("file://")) {
                result.add(url.replaceFirst("file://", ""));
            }
        }
        return result;
    }

    /**
     * 将非本地url包装成逗号分隔的串
     * 
     * @return
     */
    private String getStrs() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < picsUrl.size(); i++) {
            String url = picsUrl.get(i);
            if (!url.startsWith("file://")
                    && !url.startsWith("drawable://")) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(url);
            }
        }
        return sb.toString();
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);

        switch (id) {
            case R.id.disease_desc_img:
                startActivityForResult(new Intent(this, SelectPictureActivity.class), 1);
                break;
            case R.id.send:
                if (paramsValidate()) {
                    commitImgs(getLocalPics());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        checkUnCommitParams();
    }

    private void commitImgs(List<String> list) {
        Utils.uploadImage(list, new Utils.UploadCallBack() {

            @Override
            public void onSuccess(String result) {
                ULog.e("uploadImage", result);
                // afterImgCommited must run before commitToServer so getStrs includes the newly
                // returned urls.
                afterImgCommited(result);
                commitToServer();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFailure() {
                // picsUrl is left untouched on failure, so pressing send again uploads the same
                // local files.
                hideLoading();
                Toast.makeText(PatientConditionNoteActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void afterImgCommited(String pics) {
        List<String> temp = new ArrayList<String>();
        for (String url : picsUrl) {
            if (!url.startsWith("file://")
                    && !url.startsWith("drawable://")) {
                temp.add(url);
            }
        }
        picsUrl.clear();
        picsUrl.addAll(temp);

        for (String url : pics.split(",")) {
            if (!Utils.isEmpty(url)) {
                picsUrl.add(url);
            }
        }
        picsUrl.add("drawable://2130837791");
    }

    /**
     * Sends nothing when no DoctorFunInfo is stored under "current_doc_manage". remarkName is
     * passed through unchanged from the patient.
     */
    private void commitToServer() {
        DoctorFunInfo dfi = FileStorage.getInstance().getObjectValue("current_doc_manage",
                DoctorFunInfo.class);
        if (dfi != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("followId", patient.getFollowId());
            map.put("did", dfi.getDid());
            map.put("token", FileStorage.getInstance().getValue("token"));
            map.put("remarkName", patient.getRemarkName());
            map.put("remarkDesc", content.getText().toString());
            // By this point picsUrl should hold only remote urls and the placeholder, so the
            // string lists every picture kept.
            map.put("remarkPics", getStrs());

            request(Common.DOCTORREMARK, PUtils.requestMapParam4Http(map), COMMIT);
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            case COMMIT:
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setAction("update_conditionnote");
                intent.putExtra("remarkDesc", content.getText().toString());
                intent.putExtra("remarkPics", getStrs());
                lbm.sendBroadcast(intent);
                finish();
                break;
        }
    }

    private boolean paramsValidate() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ArrayList<String> selectedPictureTemp = new ArrayList<String>();
            for (String url : (ArrayList<String>) data
                    .getSerializableExtra("intent_selected_picture")) {
                selectedPictureTemp.add(wrapLocalUrl(url));
            }
            selectedPicture.addAll(selectedPictureTemp);
            picsUrl.addAll(selectedPictureTemp);

            picsUrl.remove("drawable://2130837791");
            picsUrl.add("drawable://2130837791");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If hasUnCommitParams is true, a confirm dialog appears before leaving; otherwise the
     * activity finishes at once.
     */
    private void checkUnCommitParams() {
        if (hasUnCommitParams()) {
            if (alertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("放弃正在编辑内容？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog = builder.create();
            }
            alertDialog.show();
        } else {
            finish();
        }
    }

    private boolean hasUnCommitParams() {
        return false;
    }

    /**
     * Keeps a reference to the caller's list instead of a copy, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    public static class PicAdapterwithLocal extends BaseAdapter {

        private Context mContext;
        private List<String> picsUrl;
        DisplayImageOptions options;

        public PicAdapterwithLocal(Context mContext, List<String> picsUrl) {
            this.mContext = mContext;
            this.picsUrl = picsUrl;
            options = ImageLoaderUtils.customDisplayImageOptions(R.drawable.img_default_full,
                    R.drawable.img_default_full);
        }

        @Override
        public int getCount() {
            return picsUrl.size();
        }

        @Override
        public Object getItem(int position) {
            return picsUrl.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listeners above use position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.activity_patient_info_picitem, null);
                viewHolder = new ViewHolder();
                viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The placeholder is drawn centred without cropping, while photos are cropped to fill
            // the cell.
            if (picsUrl.get(position).startsWith("drawable://")) {
                viewHolder.pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                viewHolder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageLoaderUtils.LoadImage(options, picsUrl.get(position), viewHolder.pic);
            return convertView;
        }

        class ViewHolder {
            private ImageView pic;
        }
    }

    private String wrapLocalUrl(String url) {
        return "file://" + url;
    }
}
