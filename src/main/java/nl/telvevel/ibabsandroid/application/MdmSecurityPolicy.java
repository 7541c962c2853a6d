/*
 * Holds managed-configuration values read from an Android Bundle and answers the app's permission
 * questions from them. loadFromBundle overwrites all six settings and can refresh the login
 * screen. onApplicationStateChanged records the MDM state that isAuthorized checks. Login, network
 * and offline use are always allowed, and the device is never reported as compromised.
 */
package nl.telvevel.ibabsandroid.application;

import android.os.Bundle;

import nl.telvevel.ibabsandroid.ui.LoginActivity;

/**
 * ElreRo implementation of the SecurityPolicy
 */
public class MdmSecurityPolicy implements ISecurityPolicy {

	private String apiUrl = "";
	private String siteName = "";
	private String emailAddress = "";
	private String discoveryUrl = "";
	/**
	 * Before any bundle is loaded, mail is off and the strings are empty.
	 */
	private Boolean allowMailDocument = false;
	/**
	 * Starts as true here, but becomes false after loadFromBundle if the bundle lacks the key.
	 */
	private Boolean allowSavePassword = true;
	/**
	 * Starts as Authorized, so isAuthorized is true until a state change arrives.
	 */
	private MDMApplicationState mdmState = MDMApplicationState.Authorized;

	@Override
	public void onApplicationStateChanged(MDMApplicationState state) {
		AppLogger.debug(String.format("ElreRo applicationstate changed to %s", state));
		this.mdmState = state;
	}

    public boolean isAuthorized() {
        return mdmState == MDMApplicationState.Authorized;
    }

    public boolean isLoginAllowed() {
        return true;
    }

    public boolean isNetworkAllowed() {
        return true;
    }

	@Override
	public String getApiUrl() {
		return this.apiUrl;
	}

	@Override
	public String getSiteName() {
		return siteName;
	}

	@Override
	public String getEmailAddress() {
		return emailAddress;
	}

	/** The permissions and client settings are this policy's own settings. */
	public MdmSecurityPolicy getPermissions() {
		return this;
	}

	public MdmSecurityPolicy getClientSettings() {
		return this;
	}

	/** Documents, annotations and notes leave the app only when the managed setting allows mail. */
	public boolean canSendMail() {
		return allowMailDocument;
	}

	public boolean canOpenIn() {
		return allowMailDocument;
	}

	public boolean isMailNotesEnabled() {
		return allowMailDocument;
	}

	public String getDiscoveryUrl() {
		return discoveryUrl;
	}

	@Override
	public boolean isOfflineAllowed() {
		return true;
	}

	@Override
	public boolean isDeviceCompromised() {
		return false;
	}

	@Override
	public boolean loadFromBundle(Bundle appConfig, Boolean updateView) {
		// Missing keys fall back to empty strings or false. A reload from a sparse bundle
		// therefore clears values loaded earlier. For example, without "allowMailDocument",
		// canSendMail turns false.
		this.apiUrl = appConfig.getString("defaultApiUrl", "");
		this.siteName = appConfig.getString("defaultSiteName", "");
		this.emailAddress = appConfig.getString("emailaddress", "");
		this.discoveryUrl = appConfig.getString("defaultDiscoveryUrl", "");
		this.allowMailDocument = appConfig.getBoolean("allowMailDocument", false);
		this.allowSavePassword = appConfig.getBoolean("allowSavePassword", false);

        // updateView is unboxed here, so it must not be null. The login screen then shows this
        // policy's site.
        if(updateView){
        	LoginActivity.refreshLoginSite(this);
        }

		return true;
	}

}
