/*
 * Holds one app-wide string constant in a static field, read without creating an instance.
 */
package org.selrador.breathe;

/** A class to hold static values used by the app. */
public class Statics {

    /**
     * Exact literal; any changed character yields a different key.
     */
    public static final String GOOGLE_PLAY_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn3RtC+BOdbI+yppGXQY8tvQ9k4hWwVxLyRCSjgArtMofuQuEbVvI2CUooRMeo1koKvtDqHLyLjRzD/eYUf6YQQ0gNMRS8zNr24gte+f2R7TRJ4CAsVuAYVmZLUIFRMzwaogOzL5YN1N+nWHlmHf+N0UN8LaShnz0CEjipKisRjRLWCLObOwfohTpU6H/LfHVmtO+uY61fNigI9gZkIwCzANActgkwkjayQqQqhXJn8QwlSuLNKLxObtgccX5g3Lt+3Okfd/LgsmhqnJ1CbSG4PlH0mHfKIT5aJNwzNcDccVl5WSMUbaIdOdoKw15tqsadszbWE5pi6DFCY4IENk83QIDAQAB";
}
