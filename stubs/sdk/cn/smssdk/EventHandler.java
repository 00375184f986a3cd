// Stand-in for the SMS verification SDK's cn.smssdk.EventHandler (no SMS service here; see SMSSDK).
// It is a stand-in, not the vendor's class: written from the app's callers only.
package cn.smssdk;

/**
 * Receives the answers of {@link SMSSDK}. Callers subclass it anonymously, override afterEvent and
 * call super.afterEvent first.
 */
public class EventHandler {

	public EventHandler() {
	}

	/**
	 * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
	 * @param result SMSSDK.RESULT_COMPLETE, or SMSSDK.RESULT_ERROR with a Throwable as data
	 * @param data   null on success, the Throwable on error
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
