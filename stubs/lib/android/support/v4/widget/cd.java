package android.support.v4.widget;

/**
 * Stand-in for the support library's refresh listener of {@link SwipeRefreshLayout} (shrunk name
 * {@code cd}): {@code a()} is called when the user pulls the list down.
 */
public interface cd {
    void a();
}
