/*
 * Stands in for the app's backend (the stub server): a business error, answered inside the
 * envelope with an infocode other than 1 and the reason as infomessage.
 */
package stubserver;

final class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The infocode of a business error; 1 is the only success code. */
	static final int FAILED = 0;

	final int infocode;

	ApiException(String message) {

		this(FAILED, message);
	}

	ApiException(int infocode, String message) {

		super(message);
		this.infocode = infocode;
	}
}
