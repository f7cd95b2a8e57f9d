/*
 * Lets the user search one drug store's drugs and collect a list of chosen drugs, which it hands
 * back to the caller. The screen switches between a search mode (result list, cancel button and
 * keyboard shown) and a selection mode (selectLayout shown). Touching the field enters search
 * mode. Pressing enter with non-empty text calls getData, whose reply is routed by the PRELOAD tag
 * into onSuccessResponse, which refills preloadDrugs. Tapping a result goes back to selection mode
 * and adds the drug to selectDrugs unless its drugId is already there. The ok button returns the
 * chosen drugs with RESULT_OK under the extra "drugs_from_search".
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.rx.SearchDrugEntity;
import com.ralroren.babamaidoctor.bean.rx.SearchDrugInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索药品
 *
 */
public class SearchDrugActivity extends BaseActivity<JSONBaseEntity> {

    /**
     * Request type tag: passed to request in getData and matched in onSuccessResponse to pick how
     * a reply is handled.
     */
    private static final int PRELOAD = 1;

    private ImageView back, delete;
    private TextView cancel, ok;
    private EditText search;
    /**
     * 选中的药品列表
     */
    private ListView listView;
    /**
     * Container for the chosen drugs, visible in selection mode and hidden while searching.
     */
    private LinearLayout selectLayout;
    /**
     * Shows search results; visible only in search mode.
     */
    private ListView preLoadListView;
    private SelectDrugAdapter selectDrugAdapter;
    private PreloadDrugAdapter preloadDrugAdapter;
    /**
     * 预加载的药品的数据
     */
    private ArrayList<SearchDrugInfo> preloadDrugs = new ArrayList<>();
    /**
     * 选中的药品的数据
     */
    private ArrayList<SearchDrugInfo> selectDrugs = new ArrayList<>();
    /**
     * Read from the launching intent's "drugStoreId" extra and sent with every search; it is null
     * when the caller leaves the extra out.
     */
    private String drugStoreId;

    @Override
    public void initView() {
        setContentView(R.layout.activity_rx_search);
        // The content view must be set before any findViewById below can find these views.
        drugStoreId = getIntent().getStringExtra("drugStoreId");
        back = (ImageView) findViewById(R.id.back);
        search = (EditText) findViewById(R.id.search);
        delete = (ImageView) findViewById(R.id.delete);
        cancel = (TextView) findViewById(R.id.cancel);
        selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
        preLoadListView = (ListView) findViewById(R.id.preLoadListView);
        listView = (ListView) findViewById(R.id.listView);
        ok = (TextView) findViewById(R.id.ok);
        // These four ids are handled by the switch in pressEvent.
        back.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        showSearchView();
                        break;
                }
                // Returning false lets the EditText still handle the touch itself, so it gains
                // focus and places the cursor.
                return false;
            }
        });
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of enter triggers a search, so one press sends one request;
                // returning false leaves the key event to the default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    /**搜索**/
                    String searchContent = search.getText().toString().trim();
                    // The text is trimmed first, so input made only of spaces, such as "   ", gets
                    // the toast and sends no request.
                    if (!TextUtils.isEmpty(searchContent)) {
                        Utils.hideSoftKeyBoard(SearchDrugActivity.this);
                        getData(searchContent);
                    } else {
                        ToastUtils.showToast(SearchDrugActivity.this, "请输入搜索内容");
                    }
                }
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The delete icon is shown only while the field has text, and is toggled only
                // between INVISIBLE and VISIBLE.
                if (s.length() > 0) {
                    if (delete.getVisibility() == View.INVISIBLE) {
                        delete.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (delete.getVisibility() == View.VISIBLE) {
                        delete.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both adapters hold the same list objects as the fields, so changing a field and calling
        // notifyDataSetChanged updates its list on screen.
        selectDrugAdapter = new SelectDrugAdapter(this, selectDrugs);
        listView.setAdapter(selectDrugAdapter);
        preloadDrugAdapter = new PreloadDrugAdapter(this, preloadDrugs);
        preLoadListView.setAdapter(preloadDrugAdapter);
        preLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a result always returns to selection mode, even when the drug is not
                // added.
                hideSearchView();
                SearchDrugInfo drugInfo = preloadDrugs.get(position);
                boolean b = true;
                // Duplicate check by drugId. The loop scans every chosen drug without breaking
                // early; for example, with A and B chosen, tapping B sets b to false and nothing
                // is added.
                for (int i = 0; i < selectDrugs.size(); i++) {
                    if (selectDrugs.get(i).getDrugId().equals(drugInfo.getDrugId())) {
                        b = false;
                    }
                }
                if (b) {
                    selectDrugs.add(drugInfo);
                    selectDrugAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 根据搜索内容重新加载预加载的药品
     */
    private void getData(String searchKey) {

        Map<String, String> params = new HashMap<>();
        params.put("searchKey", searchKey);
        params.put("drugStoreId", drugStoreId);
        // The reply comes back through onSuccessResponse with type PRELOAD.
        request(Common.RX_SEARCH_DRUG, PUtils.requestMapParam4Http(params), PRELOAD);
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            case PRELOAD:
                // The list is cleared before parsing. A reply with no list, an empty list or a
                // null parse result therefore leaves the results empty instead of showing the
                // previous search.
                preloadDrugs.clear();
                SearchDrugEntity drugEntity = new Gson().fromJson(jsonString, SearchDrugEntity.class);
                if (drugEntity != null) {
                    ArrayList<SearchDrugInfo> list = drugEntity.getList();
                    if (list != null && list.size() > 0) {
                        preloadDrugs.addAll(list);
                    }
                }
                // Notified in every case, so an empty result also clears the rows on screen.
                preloadDrugAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.back:
                // Back closes the screen without calling setResult.
                finish();
                break;
            case R.id.cancel:
                // Cancel leaves search mode but keeps the search text and the last results.
                hideSearchView();
                break;
            case R.id.ok:
                // With nothing selected it only shows a toast and stays open.
                if (selectDrugs.size() == 0) {
                    ToastUtils.showToast(this, "您还未添加药品！");
                    break;
                }
                // The chosen list is wrapped in a SearchDrugEntity so it travels as a single
                // intent extra.
                SearchDrugEntity searchDrugEntity = new SearchDrugEntity();
                searchDrugEntity.setList(selectDrugs);
                Intent intent = new Intent();
                intent.putExtra("drugs_from_search", searchDrugEntity);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.delete:
                // Clearing the text fires onTextChanged with length 0, which hides the delete
                // icon.
                search.setText("");
                break;
        }
    }

    /**
     * 隐藏搜索界面
     */
    private void hideSearchView() {

        Utils.hideSoftKeyBoard(this);
        cancel.setVisibility(View.INVISIBLE);
        preLoadListView.setVisibility(View.INVISIBLE);
        // The delete icon is hidden whatever the text is; showSearchView shows it again if text
        // remains.
        delete.setVisibility(View.INVISIBLE);
        selectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示搜索界面
     */
    private void showSearchView() {

        Utils.showSoftkeyboard(search);
        cancel.setVisibility(View.VISIBLE);
        preLoadListView.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.INVISIBLE);
        // Restores the delete icon that hideSearchView hid, but only when the field still holds
        // text.
        if (search.getText().toString().length() > 0) {
            delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 预加载的adapter
     */
    class PreloadDrugAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<SearchDrugInfo> drugs;

        /**
         * Keeps the caller's list reference, so it shows whatever preloadDrugs holds when
         * notified.
         */
        public PreloadDrugAdapter(Context context, ArrayList<SearchDrugInfo> drugs) {
            this.context = context;
            this.drugs = drugs;
        }

        @Override
        public int getCount() {
            return drugs.size();
        }

        @Override
        public Object getItem(int position) {
            return drugs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // View-holder pattern: a row is inflated only when no recycled view is offered, and
            // its name lookup is cached in the view's tag.
            PreloadDrugsViewHolder holder;
            if (convertView == null) {
                holder = new PreloadDrugsViewHolder();
                convertView = View.inflate(context, R.layout.item_rx_search_preload, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (PreloadDrugsViewHolder) convertView.getTag();
            }
            SearchDrugInfo info = drugs.get(position);
            // When Utils.isEmpty reports the name empty, the row shows an empty string.
            holder.name.setText(Utils.isEmpty(info.getDrugName()) ? "" : info.getDrugName());
            return convertView;
        }

        class PreloadDrugsViewHolder {
            TextView name;
        }
    }

    /**
     * 选中的药品列表的adapter
     */
    class SelectDrugAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<SearchDrugInfo> drugs;

        /**
         * Receives selectDrugs itself, so removing through drugs and through the field affects the
         * same list.
         */
        public SelectDrugAdapter(Context context, ArrayList<SearchDrugInfo> drugs) {
            this.context = context;
            this.drugs = drugs;
        }

        @Override
        public int getCount() {
            return drugs.size();
        }

        @Override
        public Object getItem(int position) {
            return drugs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SelectDrugsViewHolder holder;
            if (convertView == null) {
                holder = new SelectDrugsViewHolder();
                convertView = View.inflate(context, R.layout.item_rx_search, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.unit = (TextView) convertView.findViewById(R.id.unit);
                holder.delete = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (SelectDrugsViewHolder) convertView.getTag();
            }
            SearchDrugInfo info = drugs.get(position);
            holder.name.setText(Utils.isEmpty(info.getDrugName()) ? "" : info.getDrugName());
            // The unit is always set, so a recycled row never keeps the unit of the drug it showed
            // before.
            if (!Utils.isEmpty(info.getUnitName())) {
                holder.unit.setText(info.getUnitName());
            } else {
                holder.unit.setText("");
            }
            holder.delete.setTag(position);
            // A new listener is bound on every getView call, so a recycled row removes the item at
            // its current position. For example, with [A, B, C] chosen, deleting row 1 removes B
            // and redraws [A, C].
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDrugs.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class SelectDrugsViewHolder {
            TextView name;
            TextView unit;
            TextView delete;
        }
    }
}
