/*
 * Search results page. It shows two pages, album results at position 0 and voice results at
 * position 1, and a tab bar kept in step with the pager. The keyword arrives in the "key" intent
 * extra and is kept in the public mKey field. A new search typed here appends to the shared
 * "history_key" cache, updates mKey and calls refreshSelf on both fragments. initTabs is the
 * single place where tab highlighting is set, whether from a tab click, a page swipe or onCreate.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.widget.NoScrollViewPager;
import cn.evrivo.tianfutv.module.mainpage.bean.HistoryKey;
import cn.evrivo.tianfutv.module.mainpage.fragment.AlbumFragment;
import cn.evrivo.tianfutv.module.mainpage.fragment.VoiceFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */
public class SearchResultActivity extends RootActivity {

    @Bind(R.id.view_pager)
    NoScrollViewPager mViewPager;
    @Bind(R.id.album_tv)
    public TextView mAlbumTv;
    @Bind(R.id.album_v)
    View mAlbumV;
    @Bind(R.id.voice_tv)
    public TextView mVoiceTv;
    @Bind(R.id.voice_v)
    View mVoiceV;
    @Bind(R.id.edit_text)
    EditText mEditText;

    /**
     * Only indexes 0 and 1 are filled, by initViewPager and by the adapter's instantiateItem.
     */
    private Fragment[] mFragments = new Fragment[3];
    public String mKey;
    private ProgressDialog mProgress;
    private List<String> mHistoryString = new ArrayList<>();

    /**
     * initIntent runs before the layout so mKey is set before initUI copies it into the input box.
     * When the extra is missing, mKey is null, and setText(null) leaves the box empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);

        loadHistory();
        initEvent();
        initViewPager();
        initTabs(0);
        initUI();
    }

    /**
     * History is read once here, so that new keywords typed on this page can be checked for
     * duplicates and appended to the existing list before it is written back.
     */
    private void loadHistory() {
        //只是为了保存搜索历史
        String historyKey = CacheManager.getPermanent("history_key", String.class, null);
        if (historyKey != null) {
            HistoryKey historyKeys = new Gson().fromJson(historyKey, HistoryKey.class);
            mHistoryString.clear();
            mHistoryString.addAll(historyKeys.getData());
        }
    }

    /**
     * 隐藏输入法
     */
    private void hideSoftInput() {
        // Without a focused view that has a window token, there is no window to hide the keyboard
        // from, and the call is skipped. HIDE_NOT_ALWAYS leaves the keyboard open if it was shown
        // with SHOW_FORCED.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initEvent() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Same trigger rule as the search page: an IME search action, or Enter on
                // ACTION_DOWN only, so a hardware key press runs one search.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                        (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    L.e("onEditorAction", "OnEditorActionListener");
                    String key = mEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        //保存历史
                        boolean isNew = true;
                        for (String item : mHistoryString) {
                            if (item.equals(key)) {
                                isNew = false;
                                break;
                            }
                        }
                        // Duplicates are matched exactly on the trimmed text. Only a new keyword
                        // is appended and saved, as JSON of the full list.
                        if (isNew) {
                            mHistoryString.add(key);

                            HistoryKey historyKeys = new HistoryKey();
                            historyKeys.setData(mHistoryString);
                            CacheManager.setPermanent("history_key", new Gson().toJson(historyKeys));
                        }
                        // mKey is assigned before either refreshSelf call, so anything those calls
                        // read from mKey sees the new keyword.
                        mKey = key;
                        hideSoftInput();
                        ((AlbumFragment) mFragments[0]).refreshSelf();
                        //这个是声音的搜索页
                        ((VoiceFragment) mFragments[1]).refreshSelf();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initUI() {
        mEditText.setText(mKey);
    }

    private void initIntent() {
        mKey = getIntent().getStringExtra("key");
    }

    private void initViewPager() {
        // setScroll is called before the adapter is attached.
        mViewPager.setScroll(true);
        mFragments[0] = AlbumFragment.newInstance();
        mFragments[1] = VoiceFragment.newInstance();
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem is only consulted when the fragment manager has no fragment for that
                // position yet.
                return mFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 重建后显示的是恢复的页面，不是新建的
                mFragments[position] = (Fragment) super.instantiateItem(container, position);
                // Storing the instance actually hosted keeps mFragments in line with the pager, so
                // the casts in initEvent reach the visible fragments.
                return mFragments[position];
            }

            @Override
            public int getCount() {
                // Two pages: position 0 for albums and position 1 for voices, matching the indexes
                // that initTabs and selectTab use.
                return 2;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the page changes by swiping rather than by a tab
                // click.
                initTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick({R.id.album_tv, R.id.voice_tv, R.id.cancel})
    public void selectTab(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            // initTabs is called directly as well as through setCurrentItem, so the tabs are
            // updated even if no page-change callback fires.
            case R.id.album_tv:
                initTabs(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.voice_tv:
                initTabs(1);
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * For position 0, the album indicator is shown and its label turns #7CAA2F, while the voice
     * indicator becomes INVISIBLE and its label #333333. Position 1 is the reverse. INVISIBLE
     * keeps the indicator's space, so the tab bar does not shift. Any other value leaves both tabs
     * unhighlighted.
     */
    private void initTabs(int position) {
        mAlbumV.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        mVoiceV.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        mAlbumTv.setTextColor(position == 0 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
        mVoiceTv.setTextColor(position == 1 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
    }

}
