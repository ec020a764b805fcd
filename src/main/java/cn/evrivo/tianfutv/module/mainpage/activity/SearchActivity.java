/*
 * Search page. It shows saved search history and server-provided hot keywords as clickable tags,
 * and it turns an IME search or Enter press into a search. onCreate binds the views, builds both
 * tag adapters over the mHistoryString and mHotString lists, and starts the hot-keyword request.
 * onResume reloads history from the permanent cache under "history_key", where it is stored as
 * Gson JSON of a HistoryKey. Entering a keyword or tapping a tag opens SearchResultActivity with
 * the keyword in the "key" extra.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.application.MyApplication;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.mainpage.bean.HistoryKey;
import cn.evrivo.tianfutv.module.mainpage.bean.HotKeyReply;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 搜索页
 */
public class SearchActivity extends RootActivity {

    @Bind(R.id.flow_layout_history)
    TagFlowLayout mFlowLayoutHistory;
    @Bind(R.id.flow_layout_hot)
    TagFlowLayout mTagFlowLayoutHot;
    @Bind(R.id.edit_text)
    EditText mEditText;
    /**
     * Created and shown by loadData; each network callback cancels it.
     */
    private ProgressDialog mProgress;
    private TagAdapter mHotAdapter;
    private TagAdapter mHistoryAdapter;
    /**
     * Each adapter built in initFlowLayout holds this exact list instance. The lists must be
     * changed in place, with clear/addAll/add followed by notifyDataChanged; reassigning a field
     * would leave its tags showing the old list.
     */
    private List<String> mHotString = new ArrayList<>();
    private List<String> mHistoryString = new ArrayList<>();

    /**
     * The order matters. bind must run before initFlowLayout, which uses the bound layouts.
     * initFlowLayout must run before loadData, and before onResume's loadHistory, because both
     * call notifyDataChanged on the adapters it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        initFlowLayout();
        initEvent();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 搜索结果页也会保存搜索历史，回到前台时重新读取
        loadHistory();
    }

    /**
     * 加载搜索历史
     */
    private void loadHistory() {
        // A null default means no history has ever been saved, and the displayed list is then left
        // as is.
        String historyKey = CacheManager.getPermanent("history_key", String.class, null);
        if (historyKey != null) {
            HistoryKey historyKeys = new Gson().fromJson(historyKey, HistoryKey.class);
            // Clearing before addAll replaces the list with the cached one instead of appending
            // duplicates on every resume.
            mHistoryString.clear();
            mHistoryString.addAll(historyKeys.getData());
            mHistoryAdapter.notifyDataChanged();
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Shown before the request, so it covers the hot-keyword load until onError or onResponse
        // cancels it.
        mProgress = new ProgressDialog(SearchActivity.this);
        mProgress.show();
        OkHttpUtils.
                get().
                url("http://api.audio-portal.example/v2/?c=Album&a=load_search").
                build().
                execute(new Callback<HotKeyReply>() {
                    @Override
                    public HotKeyReply parseNetworkResponse(Response response) throws Exception {
                        // Runs before onResponse and converts the raw body into a HotKeyReply with
                        // Gson.
                        return new Gson().fromJson(response.body().string(), HotKeyReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(HotKeyReply response) {
                        mProgress.cancel();
                        // Code 200 replaces the hot keywords with the returned list. Codes 204 and
                        // 205 show the server's desc text. Any other code only closes the dialog
                        // and leaves the tags unchanged.
                        if (response.getCode() == 200) {
                            List<String> hotKeyList = response.getData();
                            mHotString.clear();
                            mHotString.addAll(hotKeyList);
                            mHotAdapter.notifyDataChanged();
                        } else if (response.getCode() == 204 || response.getCode() == 205) {
                            T.getInstance().showShort(response.getDesc());
                        }
                    }
                });
    }

    @OnClick({R.id.cancel, R.id.clear})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            // The key is overwritten with JSON for an empty list rather than removed, so a later
            // loadHistory reads it back as empty history.
            case R.id.clear:
                //删除历史 清空
                HistoryKey historyKeys = new HistoryKey();
                historyKeys.setData(new ArrayList<String>());
                CacheManager.setPermanent("history_key", new Gson().toJson(historyKeys));
                mHistoryString.clear();
                mHistoryAdapter.notifyDataChanged();
                break;
        }
    }

    private void initEvent() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts the keyboard's search action, which may arrive with a null keyEvent, or
                // a hardware Enter key. An Enter press delivers both ACTION_DOWN and ACTION_UP,
                // and only ACTION_DOWN passes, so a single press searches once.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                        (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    L.e("onEditorAction", "OnEditorActionListener");
                    String key = mEditText.getText().toString().trim();
                    // Blank or whitespace-only input does nothing, but the event is still
                    // consumed.
                    if (!TextUtils.isEmpty(key)) {
                        //保存历史
                        boolean isNew = true;
                        // The duplicate check is exact and case-sensitive on the trimmed text. For
                        // example, " news " matches a stored "news", while "News" is added as a
                        // new entry. New keywords are appended, so the history stays in
                        // oldest-first order.
                        for (String item : mHistoryString) {
                            if (item.equals(key)) {
                                isNew = false;
                                break;
                            }
                        }
                        if (isNew) {
                            mHistoryString.add(key);
                            mHistoryAdapter.notifyDataChanged();

                            HistoryKey historyKeys = new HistoryKey();
                            // The live history list is serialized, so the cache always holds the
                            // full list including the new keyword.
                            historyKeys.setData(mHistoryString);
                            CacheManager.setPermanent("history_key", new Gson().toJson(historyKeys));
                        }
                        // The results page opens even when the keyword was already in history.
                        Intent intent = new Intent(RootApplication.getContext(), SearchResultActivity.class);
                        intent.putExtra("key", key);
                        startActivity(intent);
                    }
                    // Returning true marks the action as handled.
                    return true;
                }
                return false;
            }
        });
    }

    private void initFlowLayout() {
        // Both adapters inflate the same flow_layout_text_view item without attaching it to the
        // parent; the tag layout adds it itself.
        mHistoryAdapter = new TagAdapter<String>(mHistoryString) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());
                TextView tv = (TextView) inflater.inflate(R.layout.flow_layout_text_view,
                        mFlowLayoutHistory, false);
                tv.setText(s);
                return tv;
            }
        };
        mFlowLayoutHistory.setAdapter(mHistoryAdapter);
        mFlowLayoutHistory.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // position indexes mHistoryString directly, which relies on the adapter displaying
                // that list in the same order.
                L.e("历史搜索", mHistoryString.get(position));
                Intent intent = new Intent(RootApplication.getContext(), SearchResultActivity.class);
                intent.putExtra("key", mHistoryString.get(position));
                startActivity(intent);
                return false;
            }
        });

        // The hot tags start empty and fill only when loadData gets a 200 reply.
        mHotAdapter = new TagAdapter<String>(mHotString) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());
                TextView tv = (TextView) inflater.inflate(R.layout.flow_layout_text_view,
                        mTagFlowLayoutHot, false);
                tv.setText(s);
                return tv;
            }
        };
        mTagFlowLayoutHot.setAdapter(mHotAdapter);
        mTagFlowLayoutHot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                L.e("热门搜索", mHotString.get(position));
                Intent intent = new Intent(RootApplication.getContext(), SearchResultActivity.class);
                intent.putExtra("key", mHotString.get(position));
                startActivity(intent);
                return false;
            }
        });

    }

}
