package org.lanritix.xgemail;

/**
 * This class is for cpp-java interaction
 *
 */
public class CXGEmailCpp2Java {
    /**
     * Forwards to XGEmailHelper.SendEmail, so XGEmailHelper.Init must already have run.
     */
    public static void SendEmail(String strEmailSubject, String strEmailBody) {
        // The subject and body are passed through unchanged.
        XGEmailHelper.SendEmail(strEmailSubject, strEmailBody);
    }
}
