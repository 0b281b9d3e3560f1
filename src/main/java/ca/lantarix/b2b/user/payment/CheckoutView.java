/*
 * Lists what the checkout helpers need from their screen: showing loading and messages, the client
 * id, the provider mode, strings, access to the current intent, and starting the checkout activity
 * for a result.
 */
package ca.lantarix.b2b.user.payment;

import android.app.Activity;
import android.content.Intent;

import com.oppwa.mobile.connect.provider.Connect;

public interface CheckoutView {
    void showLoading();

    void onUnauthorized(CharSequence message);

    Activity getActivity();

    void showInternetIssue();

    String getClientId();

    void showMessageRes(int resId);

    String getReceiverPackageName();

    void hideLoading();

    Intent getIntent();

    Connect.ProviderMode getProviderMode();

    String getString(int resId);

    void setIntent(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
