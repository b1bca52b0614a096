/*
 * Gives each screen a fixed lifecycle. onCreate registers the screen with AppManager and EventBus,
 * sets the layout and then calls initView, so a subclass must have its fields ready before
 * super.onCreate. onDestroy undoes those steps in reverse and closes the loading dialog. The
 * loading, no-data and error views come from one EmptyState, created lazily over the content root.
 * Its retry action calls retry(). BaseRequestUtil drives these state methods through StateOwner.
 */
package hzy.app.networklibrary.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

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

    private EmptyState emptyState;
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
        // The layout is set before EventBus registration and initView, so views exist when
        // initView looks them up.
        setContentView(getLayoutId());
        EventBusRegister.register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBusRegister.unregister(this);
        // The dialog is closed before the screen is destroyed, so its window does not outlive the
        // activity.
        showDialogLoading(false);
        AppManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are passed on to PermissionRequester, which matches them to the
        // requestCode.
        PermissionRequester.onResult(this, requestCode, grantResults);
    }

    /** Whether a user is logged in. */
    public boolean isLoginOnly() {
        // A stored user id of 0 means no user is logged in.
        return PrefsKt.getUserId(this) != 0;
    }

    public ImmersionBar immersionBar() {
        return ImmersionBar.with(this);
    }

    public void showDialogLoading(boolean show) {
        if (show) {
            // The dialog is created once and reused. It cannot be cancelled, so back does not hide
            // it while work runs.
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this);
                loadingDialog.setContentView(new ProgressBar(this));
                loadingDialog.setCancelable(false);
            }
            // A finishing screen does not open the dialog window.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showEmptyLoading() {
        state().loading();
    }

    public void showEmptyNoDataView() {
        state().noData();
    }

    @Override
    public void showEmptyError(String msg) {
        state().error(msg);
    }

    @Override
    public void hideEmptyView() {
        state().hide();
    }

    /** The text currently shown by the state view, or null when it is hidden. */
    public CharSequence getEmptyStateText() {
        return state().text();
    }

    private EmptyState state() {
        if (emptyState == null) {
            // The state view covers the whole content root. Retry calls go through this::retry, so
            // an override of retry takes effect.
            emptyState = new EmptyState(findViewById(android.R.id.content), this::retry);
        }
        return emptyState;
    }
}
