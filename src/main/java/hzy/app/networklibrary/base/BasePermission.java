/*
 * Each permission name gets one callback: granted, denied with asking still allowed, or denied
 * with no further asking.
 */
package hzy.app.networklibrary.base;

/** The answer to a runtime permission request. */
public interface BasePermission {
    void grantPermission(String name);

    void deniedAskPermission(String name);

    void deniedNoAskPermission(String name);
}
