/*
 * Lets request code end a loading state or show an error without knowing the screen's type.
 */
package hzy.app.networklibrary.base;

/** A screen or page whose state view BaseRequestUtil ends or turns into an error. */
public interface StateOwner {
    void hideEmptyView();

    void showEmptyError(String msg);
}
