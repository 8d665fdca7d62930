// Stand-in for Bazaar's in-app billing helper class IabResult (the store's billing service cannot
// be had here): the outcome of a billing call.
package ir.cafebazaar.pardakht.InAppBillingService.util;

public class IabResult {
    public static final int OK = 0;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != OK;
    }

    public String getMessage() {
        return message;
    }
}
