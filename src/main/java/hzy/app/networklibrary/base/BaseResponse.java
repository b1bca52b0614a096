/*
 * A generic answer envelope read only through getters; T is each endpoint's payload, such as
 * PersonInfoBean for login.
 */
package hzy.app.networklibrary.base;

/** The backend's answer: code 0 is success, otherwise msg says what went wrong. */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
