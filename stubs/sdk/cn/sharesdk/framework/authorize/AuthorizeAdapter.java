// Stand-in for the social sign-in SDK's cn.sharesdk.framework.authorize.AuthorizeAdapter. It is a
// stand-in, not the vendor's class: there is no authorization page here, so nothing calls onCreate
// and hiding the logo has nothing to hide.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

	public AuthorizeAdapter() {
	}

	/** Called when the authorization page is created; subclasses customise it here. */
	public void onCreate() {
	}

	public void hideShareSDKLogo() {
	}
}
