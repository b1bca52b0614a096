/*
 * A two-method callback for subclasses to implement; mContext keeps the screen passed to the
 * constructor so both callbacks can reach it.
 */
package hzy.app.networklibrary.base;

/** Receives one request's answer on the main thread: next for success, error with the message. */
public abstract class HttpObserver<T> {
    protected BaseActivity mContext;

    public HttpObserver(BaseActivity context) {
        mContext = context;
    }

    public abstract void next(BaseResponse<T> t);

    public abstract void error(String errorInfo);
}
