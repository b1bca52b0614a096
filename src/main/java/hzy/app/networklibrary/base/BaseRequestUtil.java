/*
 * Every backend call goes through request(), which subscribes on the IO scheduler and delivers on
 * the main thread. It drops answers once the owner is gone. A code of 0 goes to next. Any other
 * code goes to error with the server's message. A transport failure goes to error with a fixed
 * message. The client's interceptor adds the stored token to each request. nextInfoCommon and
 * errorInfoCommon then close the refresh layout, the state view and the loading dialog.
 */
package hzy.app.networklibrary.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import hzy.app.networklibrary.util.PrefsKt;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs the backend's requests and the common handling of their answers. The backend's base URL is
 * a setting: the system property "hzy.baseUrl", or setBaseUrl.
 */
public final class BaseRequestUtil {

    /**
     * Read when the class loads. If the system property is absent, the default shown here is used.
     */
    private static String baseUrl = System.getProperty("hzy.baseUrl", "http://localhost:8080/");
    /**
     * Null until the first request, so the interceptor sends no token before then.
     */
    private static Context appContext;

    /**
     * Declared after baseUrl, so static initialization already has the URL when this runs.
     */
    public static HttpApi httpApi = create(baseUrl);

    private BaseRequestUtil() {
    }

    public static HttpApi getHttpApi() {
        return httpApi;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        // Retrofit needs a base URL that ends in "/". For example, ".../api" becomes ".../api/".
        // The API is rebuilt, so fetch it with getHttpApi after this call.
        baseUrl = url.endsWith("/") ? url : url + "/";
        httpApi = create(baseUrl);
    }

    private static HttpApi create(String url) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            // The token is read on every call, so a new login applies without rebuilding the
            // client.
            String token = appContext == null ? "" : PrefsKt.getToken(appContext);
            if (!token.isEmpty()) {
                request.header("token", token);
            }
            return chain.proceed(request.build());
        }).build();
        return new Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(HttpApi.class);
    }

    /**
     * The four requestApi variants all run the same request().
     */
    public static <T> void requestApiString(Observable<BaseResponse<T>> api, BaseActivity ctx, Object owner, HttpObserver<? super T> observer) {
        request(api, ctx, owner, observer);
    }

    public static <T> void requestApiEntity(Observable<BaseResponse<T>> api, BaseActivity ctx, Object owner, HttpObserver<? super T> observer) {
        request(api, ctx, owner, observer);
    }

    public static <T> void requestApiList(Observable<BaseResponse<T>> api, BaseActivity ctx, Object owner, HttpObserver<? super T> observer) {
        request(api, ctx, owner, observer);
    }

    public static <T> void requestApiPageList(Observable<BaseResponse<T>> api, BaseActivity ctx, Object owner, HttpObserver<? super T> observer) {
        request(api, ctx, owner, observer);
    }

    /** Answers reach the observer on the main thread, and only while the owner is still alive. */
    @SuppressWarnings({"unchecked", "rawtypes", "ResultOfMethodCallIgnored"})
    private static <T> void request(Observable<BaseResponse<T>> api, BaseActivity ctx, Object owner, HttpObserver<? super T> observer) {
        // The application context is kept rather than the activity, so the interceptor can read
        // preferences without holding a screen.
        appContext = ctx.getApplicationContext();
        // The raw type lets the whole BaseResponse be passed to next even though the observer is
        // typed on T.
        HttpObserver raw = observer;
        api.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (!isAlive(owner)) {
                return;
            }
            // A code of 0 is success. Anything else is shown as the server's own message.
            if (response.getCode() == 0) {
                raw.next(response);
            } else {
                raw.error(response.getMsg());
            }
        }, throwable -> {
            if (isAlive(owner)) {
                raw.error("网络连接失败，请稍后重试");
            }
        });
    }

    private static boolean isAlive(Object owner) {
        if (owner instanceof Activity) {
            return !((Activity) owner).isDestroyed();
        }
        // An owner that is neither an activity nor a fragment, including null, always counts as
        // alive.
        return !(owner instanceof Fragment) || ((Fragment) owner).isAdded();
    }

    public static void nextInfoCommon(BaseActivity ctx, Object owner, SmartRefreshLayout srl) {
        nextInfoCommon(ctx, owner, srl, 0);
    }

    /** Ends the refresh layout, the page's loading state and the loading dialog. */
    public static void nextInfoCommon(BaseActivity ctx, Object owner, SmartRefreshLayout srl, int type) {
        endLoading(ctx, owner, srl);
    }

    public static void errorInfoCommon(BaseActivity ctx, Object owner, String errorInfo, SmartRefreshLayout srl) {
        errorInfoCommon(ctx, owner, errorInfo, srl, 0, true);
    }

    public static void errorInfoCommon(BaseActivity ctx, Object owner, String errorInfo, SmartRefreshLayout srl, int type) {
        errorInfoCommon(ctx, owner, errorInfo, srl, type, true);
    }

    /**
     * Ends the loading states and shows the error: type 0 as the page's error state with retry,
     * type 1 as a toast. isShow false keeps it silent.
     */
    public static void errorInfoCommon(BaseActivity ctx, Object owner, String errorInfo, SmartRefreshLayout srl, int type, boolean isShow) {
        // endLoading hides the state view, so it has to run before the error state is shown, or it
        // would hide the error.
        endLoading(ctx, owner, srl);
        if (!isShow) {
            return;
        }
        // Type 0 with a StateOwner shows the error state with retry. Any other type, or any other
        // owner, shows a toast, and an empty message shows nothing.
        if (type == 0 && owner instanceof StateOwner) {
            ((StateOwner) owner).showEmptyError(errorInfo);
        } else if (errorInfo != null && !errorInfo.isEmpty()) {
            Toast.makeText(ctx, errorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    private static void endLoading(BaseActivity ctx, Object owner, SmartRefreshLayout srl) {
        if (srl != null) {
            srl.finishRefresh();
            // Both calls are made, so the layout ends whether it was refreshing or loading more.
            srl.finishLoadmore();
        }
        if (owner instanceof StateOwner) {
            ((StateOwner) owner).hideEmptyView();
        }
        if (ctx != null) {
            ctx.showDialogLoading(false);
        }
    }
}
