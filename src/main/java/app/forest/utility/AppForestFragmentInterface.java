/*
 * Declares one callback, fragmentBecameVisible, with no arguments.
 */
package app.forest.utility;

public interface AppForestFragmentInterface {
    public void fragmentBecameVisible();
}
