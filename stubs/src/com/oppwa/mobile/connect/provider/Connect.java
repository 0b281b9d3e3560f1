// Stand-in for the OPPWA mobile SDK's Connect (a card-billing service, not available here): only
// the provider mode the app chooses between.
package com.oppwa.mobile.connect.provider;

public class Connect {
    public enum ProviderMode {
        TEST, LIVE
    }
}
