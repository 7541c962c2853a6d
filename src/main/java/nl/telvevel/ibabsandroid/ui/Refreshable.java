/*
 * Declares a single refresh callback that takes no arguments.
 */
package nl.telvevel.ibabsandroid.ui;

public interface Refreshable {
	public void refresh();
}
