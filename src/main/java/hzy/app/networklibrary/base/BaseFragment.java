/*
 * Keeps one root view for the fragment's whole life. The first onCreateView wraps the inflated
 * layout in a FrameLayout, and later calls return that same view. A subclass calls initRootLayout
 * when it wants the page built, which must be after onCreateView. The EmptyState is created over
 * the root on first use. Before the root exists, the state methods do nothing. EventBus
 * registration spans onCreate to onDestroy, so events still arrive while the view is gone.
 */
package hzy.app.networklibrary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of every page. onCreateView inflates getLayoutId() once (isInitView); the subclass builds the
 * root lazily with initRootLayout(), which runs initView(view) then initData() (isInitRoot).
 * Loading, no-data and error-with-retry states show over the page.
 */
public abstract class BaseFragment extends Fragment implements StateOwner {

    private FrameLayout rootView;
    private EmptyState emptyState;
    private boolean initView;
    private boolean initRoot;
    /**
     * Paging starts at page 1, not yet at the last page. The subclass updates both.
     */
    private int pageNum = 1;
    private boolean lastPage;

    public abstract int getLayoutId();

    public abstract View getEmptyLayout();

    public abstract void initView(View view);

    public abstract void initData();

    public void retry() {
    }

    public void requestSearchData(boolean isFirst) {
    }

    public boolean isDisallowGeoLocation() {
        return false;
    }

    public void clickBottomRefresh() {
    }

    public View getMView() {
        return rootView;
    }

    public BaseActivity getMContext() {
        return (BaseActivity) getActivity();
    }

    public boolean isUserVisible() {
        return getUserVisibleHint();
    }

    public boolean isInitView() {
        return initView;
    }

    public boolean isInitRoot() {
        return initRoot;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusRegister.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the root means a recreated view keeps its state, and it skips inflating the
        // layout again.
        if (rootView == null) {
            rootView = new FrameLayout(inflater.getContext());
            inflater.inflate(getLayoutId(), rootView, true);
            initView = true;
        }
        return rootView;
    }

    public void initRootLayout() {
        // The flag is set before initView and initData run, so code they call already sees the
        // page as initialized.
        initRoot = true;
        initView(rootView);
        initData();
    }

    @Override
    public void onDestroy() {
        EventBusRegister.unregister(this);
        super.onDestroy();
    }

    public void showEmptyLoading() {
        if (state() != null) state().loading();
    }

    public void showEmptyNoDataView() {
        if (state() != null) state().noData();
    }

    @Override
    public void showEmptyError(String msg) {
        if (state() != null) state().error(msg);
    }

    @Override
    public void hideEmptyView() {
        if (state() != null) state().hide();
    }

    private EmptyState state() {
        // With no root yet, this stays null, which is why every state method checks for null
        // first.
        if (emptyState == null && rootView != null) {
            emptyState = new EmptyState(rootView, this::retry);
        }
        return emptyState;
    }
}
