package hzy.app.networklibrary.base;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;

import hzy.app.networklibrary.util.AppManager;
import hzy.app.networklibrary.util.AppUtil;
import hzy.app.networklibrary.util.PermissionRequester;
import hzy.app.networklibrary.util.PrefsKt;

/**
 * Base of every screen: sets getLayoutId() and calls initView() inside onCreate, shows the
 * loading, no-data and error-with-retry states over the screen, a loading dialog, and registers
 * with EventBus when the class has @Subscribe methods.
 */
public abstract class BaseActivity extends AppCompatActivity implements StateOwner {

    private TextView stateView;
    private Dialog loadingDialog;

    public abstract int getLayoutId();

    public abstract View getEmptyLayout();

    public abstract void initView();

    /** Called by the error state's retry tap. */
    public void retry() {
    }

    public BaseActivity getMContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        AppUtil.initDisplay(this);
        setContentView(getLayoutId());
        EventBusRegister.register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBusRegister.unregister(this);
        showDialogLoading(false);
        AppManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.onResult(this, requestCode, grantResults);
    }

    /** Whether a user is logged in. */
    public boolean isLoginOnly() {
        return PrefsKt.getUserId(this) != 0;
    }

    public ImmersionBar immersionBar() {
        return ImmersionBar.with(this);
    }

    public void showDialogLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this);
                loadingDialog.setContentView(new ProgressBar(this));
                loadingDialog.setCancelable(false);
            }
            if (!isFinishing()) {
                loadingDialog.show();
            }
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showEmptyLoading() {
        showState("加载中...", false);
    }

    public void showEmptyNoDataView() {
        showState("暂无数据", false);
    }

    @Override
    public void showEmptyError(String msg) {
        showState((msg == null || msg.isEmpty() ? "加载失败" : msg) + "，点击重试", true);
    }

    @Override
    public void hideEmptyView() {
        if (stateView != null) {
            stateView.setVisibility(View.GONE);
        }
    }

    /** The text currently shown by the state view, or null when it is hidden. */
    public CharSequence getEmptyStateText() {
        return stateView == null || stateView.getVisibility() != View.VISIBLE ? null : stateView.getText();
    }

    private void showState(String text, boolean retry) {
        if (stateView == null) {
            stateView = stateText(this);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(stateView, new FrameLayout.LayoutParams(-1, -1));
        }
        stateView.setText(text);
        stateView.setVisibility(View.VISIBLE);
        stateView.setOnClickListener(retry ? v -> {
            showEmptyLoading();
            retry();
        } : null);
    }

    static TextView stateText(android.content.Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.DKGRAY);
        view.setClickable(true);
        return view;
    }
}
