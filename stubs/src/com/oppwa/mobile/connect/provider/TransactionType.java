// Stand-in for the OPPWA mobile SDK's TransactionType (a card-billing service, not available here).
package com.oppwa.mobile.connect.provider;

public enum TransactionType {
    SYNC, ASYNC
}
