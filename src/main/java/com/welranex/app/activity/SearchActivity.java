/*
 * Searches for users by name on one list that changes role. With an empty box, loadData shows the
 * hot users grid and the saved history. Typing runs a live search into userAdapter, and the
 * keyboard search key runs a search into resultAdapter. Each path swaps the list's adapter and
 * item-click listener, and all of them check searchSeq so that a late answer cannot overwrite a
 * newer view. Picking a user opens PictureOwnerActivity and saves a word to the history.
 */
package com.welranex.app.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.widget.adapter.SimpleListAdapter;
import com.welranex.app.adapter.HotSearchAdapter;
import com.welranex.app.adapter.SearchUserAdapter;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.SearchApi;
import com.welranex.app.bean.HotSearchBean;
import com.welranex.app.bean.SearchHistoryBean;
import com.welranex.app.bean.SearchUserBean;
import com.welranex.app.db.SearchHistoryDao;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.util.ListUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.StringUtils;
import com.welranex.app.util.ViewHelper;
import com.welranex.app.view.WrapGridView;

import java.util.List;

public class SearchActivity extends BaseActivity {
    private EditText searchEdit;
    private TextView cancelView;
    private View headerView;
    private View headerWrapper;
    private WrapGridView hotGrid;
    private ImageView deleteHistoryView;
    private ListView listView;
    private SearchHistoryDao historyManager;
    /**
     * Null until the history query first returns, and showHistory does nothing while it is null.
     */
    List<SearchHistoryBean> historyList;
    /** Raised by each change of the text and by the search key: an answer to an older one is stale. */
    private int searchSeq;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews(View contentView) {
        getToolbar().setVisibility(View.GONE);

        searchEdit = (EditText) findViewById(R.id.et_search);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        headerView = findViewById(R.id.ll_list_header);
        headerWrapper = findViewById(R.id.ll_header_wrapper);
        hotGrid = (WrapGridView) findViewById(R.id.gv_hot);
        deleteHistoryView = (ImageView) findViewById(R.id.iv_del_history);
        listView = (ListView) findViewById(R.id.lv);
        // With a header in the list, positions no longer line up with adapter indexes, so the
        // click handlers below look items up by row id instead.
        ViewHelper.addListHeader(listView, headerView);
        hotGrid.setAdapter(hotAdapter);
        historyManager = new SearchHistoryDao(this);
        // The search action on a single-line box is what makes the keyboard report
        // IME_ACTION_SEARCH to the listener below.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setLines(1);
    }

    @Override
    protected void bindListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The adapter is swapped only when it differs, so a repeat search does not
                    // reset a list that already shows results.
                    if (listView.getAdapter() != resultAdapter)
                        listView.setAdapter(resultAdapter);
                    // The search key searches the typed text; history rows carry no user id.
                    final int seq = ++searchSeq;
                    SearchApi.searchUsers(searchEdit.getText().toString(), new ResponseHandler<SearchUserBean>() {
                        @Override
                        public void onSuccess(LoadResult<SearchUserBean> response) {
                            if (seq != searchSeq) {
                                return;
                            }
                            resultAdapter.replaceAll(response.data.getList());
                        }
                    });
                    // The click listener is replaced straight away, before the response arrives. A
                    // click saves the typed text as history, not the picked user's name.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Rows with a negative id are ignored, and getItemAt is given the id
                            // rather than the position.
                            if (id >= 0) {
                                PictureOwnerActivity.start(parent.getContext(), resultAdapter.getItemAt(id).getUid());
                                SearchHistoryBean item = new SearchHistoryBean();
                                item.setWords(searchEdit.getText().toString());
                                historyManager.saveOrIncrement(item);
                            }
                        }
                    });
                }
                // Returning false leaves the key event unconsumed, so the default handling still
                // runs.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit raises the counter, clearing the box included. That makes any pending
                // live or key search stale before loadData captures the new value.
                final int seq = ++searchSeq;
                if (StringUtils.isNotEmpty(s)) {
                    if (listView.getAdapter() != userAdapter)
                        listView.setAdapter(userAdapter);
                    SearchApi.searchUsers(s.toString(), new ResponseHandler<SearchUserBean>() {
                        @Override
                        public void onSuccess(LoadResult<SearchUserBean> response) {
                            if (seq != searchSeq) {
                                return;
                            }
                            // The hot and history header is hidden only when results arrive, not
                            // while typing.
                            headerWrapper.setVisibility(View.GONE);
                            userAdapter.replaceAll(response.data.getList());
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                                    if (id >= 0) {
                                        final String uid = userAdapter.getItemAt(id).getUid();
                                        String nickname = userAdapter.getItemAt(id).getName();
                                        // Logs the pick with a handler that overrides nothing; the
                                        // screen opens without waiting for it.
                                        SearchApi.logHotSearchUser(uid, new ResponseHandler() {
                                        });
                                        PictureOwnerActivity.start(parent.getContext(), uid);
                                        SearchHistoryBean item = new SearchHistoryBean();
                                        // This path stores the user's nickname, while the
                                        // search-key path stores the typed text, so history can
                                        // hold either kind of word.
                                        item.setWords(nickname);
                                        historyManager.saveOrIncrement(item);
                                    }

                                }
                            });
                        }
                    });
                } else {
                    // An empty box returns the list to hot users and history.
                    loadData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PictureOwnerActivity.start(parent.getContext(), hotAdapter.getItemAt(id).getUid());
            }
        });
        deleteHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored words are deleted and the list is emptied at once. The hot grid stays
                // as it is.
                historyManager.deleteAll();
                userAdapter.reset();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Puts userAdapter back in place, because the search-key path may have left resultAdapter
        // on the list.
        listView.setAdapter(userAdapter);
        // The hot list has no counter check, so its answer is always applied.
        SearchApi.getHotSearchUsers(new ResponseHandler<HotSearchBean>() {
            @Override
            public void onSuccess(LoadResult<HotSearchBean> response) {
                hotAdapter.replaceAll(response.data.getList());
            }
        });
        // The counter is read, not raised. If the user types before the history query returns, the
        // history answer is dropped and the live results stay.
        final int seq = searchSeq;
        historyManager.queryHistorySorted(new ResponseHandler<List<SearchHistoryBean>>() {
            @Override
            public void onSuccess(LoadResult<List<SearchHistoryBean>> response) {
                if (seq != searchSeq) {
                    return;
                }
                historyList = response.data;
                showHistory();
            }
        });
    }

    /**
     * Each history word becomes a list item with only its name set. Tapping one writes the word
     * into the box, and that edit triggers onTextChanged and a live search for it.
     */
    private void showHistory() {
        if (historyList != null) {
            headerWrapper.setVisibility(View.VISIBLE);
            userAdapter.replaceAll(ListUtils.map(historyList, new ListUtils.Transformer<SearchHistoryBean, SearchUserBean.list>() {
                @Override
                public SearchUserBean.list transform(SearchHistoryBean word) {
                    SearchUserBean.list item = new SearchUserBean.list();
                    item.setName(word.getWords());
                    return item;
                }
            }));
            listView.setAdapter(userAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Logger.debug("+++id:" + id);
                    if (id >= 0)
                        searchEdit.setText(userAdapter.getItemAt(id).getName());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * userAdapter is shared by the history view and live results, and each row shows getName.
     */
    private SimpleListAdapter<SearchUserBean.list> userAdapter = new SimpleListAdapter<SearchUserBean.list>(new SimpleListAdapter.TextFormatter
            <SearchUserBean.list>() {
        @Override
        public String format(SearchUserBean.list item) {
            return item.getName();
        }
    });
    HotSearchAdapter<HotSearchBean.list> hotAdapter = new HotSearchAdapter<>(new ListUtils.Transformer<HotSearchBean.list, String>() {
        @Override
        public String transform(HotSearchBean.list input) {
            return input.getName();
        }
    });
    /**
     * Used only by the keyboard search path.
     */
    private SearchUserAdapter resultAdapter = new SearchUserAdapter();
}
