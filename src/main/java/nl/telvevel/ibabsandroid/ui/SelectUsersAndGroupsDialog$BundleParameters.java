/*
 * Serializable holder for the dialog arguments; the listener field is transient, so it is lost
 * when the bundle is serialized.
 */
package nl.telvevel.ibabsandroid.ui;

import java.io.Serializable;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.employee.Authorization;

class SelectUsersAndGroupsDialog$BundleParameters implements Serializable {
	static final long serialVersionUID = 680737693L;
	public transient SelectUsersAndGroupsListener Listener;
	public Authorization Authorization;
	public List<String> SelectedUserIds;
	public List<String> SelectedGroupIds;
}
