/*
 * Binds a HistoryListenFragment to its inflated view. bind looks up the swipe-refresh layout and
 * the list view by id and stores them in the fragment's fields, and it routes clicks on both
 * delete views to del(). unbind clears only the two view fields; the click listeners stay on the
 * views.
 */
package cn.evrivo.tianfutv.module.self.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class HistoryListenFragment$$ViewBinder<T extends HistoryListenFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.del_iv, "method 'del'");
        // ButterKnife's DebouncingOnClickListener ignores a second tap that arrives in the same
        // frame, so a quick double tap does not call del() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.del();
            }
        });
        view = finder.findRequiredView(source, R.id.del_tv, "method 'del'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.del();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mRefreshLayout = null;
        target.mListView = null;
    }
}
