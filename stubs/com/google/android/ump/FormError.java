/* Stand-in for Google User Messaging Platform consent, which cannot run here: ads may be requested, and no form is shown. */
package com.google.android.ump;

public class FormError {
    public int getErrorCode() { return 0; }

    public String getMessage() { return ""; }
}
