/*
 * Visibility callbacks: the status details pager sends visible to the selected page and hide to
 * its neighbours.
 */
package app.forest.utility;

public interface AppForestFragmentInterfaceDetails {
    public void fragmentBecameVisible();
    public void fragmentBecameHide();
}
