/*
 * Runs the payment endpoints asynchronously and turns each raw text reply into a ResultCallback
 * outcome. Before enqueuing a new call, every public operation cancels the previous call of its
 * own kind, which is kept in a dedicated field, so a replaced request that still reports back does
 * so with isCanceled true. Replies are read either with org.json by key or with Gson into response
 * classes. Results go to onSuccess, and everything else goes to onResult with the cancel flag, a
 * boolean and a message. The two checkout methods deliver an id string, and registerCard and
 * payPlan take a checkout id as their first argument.
 */
package ca.lantarix.b2b.user.payment2;

import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.payment.model.Card;
import ca.lantarix.b2b.user.payment.model.CardListResponse;
import ca.lantarix.b2b.user.payment.model.Subscription;
import ca.lantarix.b2b.user.payment.model.PaymentTransaction;
import ca.lantarix.b2b.user.payment.model.TransactionListResponse;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentRepository extends BaseApi {
    /**
     * Created once per repository from RetrofitProvider, and each of the ten operations below
     * issues its request through it.
     */
    private final PaymentApi api = RetrofitProvider.createService(PaymentApi.class);
    /**
     * One handle per operation holds its latest request; each stays null until that operation
     * first runs and is what cancelCall receives next time.
     */
    private Call<String> subscriptionDetailCall;
    private Call<String> subscribeCall;
    private Call<String> cardsCall;
    private Call<String> saveCardCheckoutCall;
    private Call<String> changeDefaultCardCall;
    private Call<String> checkoutCall;
    private Call<String> transactionHistoryCall;
    private Call<String> deleteCardCall;
    private Call<String> paymentCall;
    private Call<String> registrationCall;

    /**
     * Cancels only the cards, transaction history, subscription detail, registration and payment
     * requests; delete, default-card, subscribe and both checkout requests are left to finish.
     */
    public void cancelPendingRequests() {
        cancelCall(cardsCall);
        cancelCall(transactionHistoryCall);
        cancelCall(subscriptionDetailCall);
        cancelCall(registrationCall);
        cancelCall(paymentCall);
    }

    /**
     * Deletes a card and passes the server's msg to onSuccess when success is "1"; a readable
     * reply with any other success value goes to onResult with true, and an unreadable one goes
     * with false.
     */
    public void deleteCard(String cardId, String clientId, final ResultCallback<String> callback) {
        cancelCall(deleteCardCall);
        deleteCardCall = api.deleteCard(cardId, clientId);
        deleteCardCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Transport failures, including cancellation by a later request, arrive here with
                // false as the second argument.
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                // Declared outside the try so the catch can still pass whatever msg was read
                // before the failure; because msg is read before success here, a reply without
                // success still reports its msg.
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.body());
                    msg = StringUtils.nullToEmpty(jsonObject.getString("msg"));
                    boolean success = StringUtils.equalsTrimmed(jsonObject.getString("success"), "1");
                    if (success) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onResult(call.isCanceled(), true, orDefaultMessage(msg));
                    }
                } catch (Exception e) {
                    // A parse failure here passes false, as changeDefaultCard does, while
                    // registerCard, subscribeOrUnsubscribe and payPlan pass true in the same
                    // place.
                    callback.onResult(call.isCanceled(), false, orDefaultMessage(msg));

                }
            }
        });
    }

    public void createSaveCardCheckout(String clientId, String scheme,
                                       final ResultCallback<String> callback) {
        cancelCall(saveCardCheckoutCall);
        // The shopper result URL is the app's scheme followed by "://callback"
        saveCardCheckoutCall = api.createSaveCardCheckout(clientId, scheme + "://callback");
        saveCardCheckoutCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.body());
                    // The id is nested because msg is itself an object, so a reply of
                    // {"msg":{"id":"abc"}} delivers "abc".
                    JSONObject msg = jsonObject.getJSONObject("msg");
                    String id = msg.getString("id");
                    callback.onSuccess(id);
                } catch (Exception e) {
                    // Any parse problem, including a plain-string msg or a null body from a
                    // non-2xx reply, yields the fixed text "Api Error" instead of server text.
                    callback.onResult(call.isCanceled(), true, "Api Error");
                }
            }
        });
    }

    /**
     * Registers the card behind a save-card checkout and delivers a two-element array made of the
     * server msg and card_id.
     */
    public void registerCard(String checkOutId, String clientId,
                             final ResultCallback<String[]> callback) {
        cancelCall(registrationCall);
        registrationCall = api.registerSavedCard(checkOutId, clientId);
        registrationCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.body());
                    // Success is read first, then msg, then card_id, so a reply without msg
                    // reaches the catch with msg still null, and one without card_id reaches it
                    // with msg set, even when success was "1".
                    boolean success = StringUtils.equalsTrimmed(jsonObject.getString("success"), "1");
                    msg = StringUtils.nullToEmpty(jsonObject.getString("msg"));
                    String cardId = StringUtils.nullToEmpty(jsonObject.getString("card_id"));
                    if (success) {
                        // Index 0 is the message and index 1 is the card id.
                        String[] cardMsg = {msg, cardId};
                        callback.onSuccess(cardMsg);
                    } else {
                        callback.onResult(call.isCanceled(), true, orDefaultMessage(msg));
                    }
                } catch (Exception e) {
                    callback.onResult(call.isCanceled(), true, orDefaultMessage(msg));
                }
            }
        });
    }

    public void subscribe(String planId, String clientId, ResultCallback<String> callback) {
        subscribeOrUnsubscribe(planId, clientId, true, callback);
    }

    public void unsubscribe(String planId, String clientId, ResultCallback<String> callback) {
        subscribeOrUnsubscribe(planId, clientId, false, callback);
    }

    /**
     * Subscribe and unsubscribe share subscribeCall, so starting one cancels a pending call of the
     * other; the flag becomes the type query value "subscribe" or "unsubscribe".
     */
    private void subscribeOrUnsubscribe(String planId, String clientId,
                                        boolean subscribe,
                                        final ResultCallback<String> callback) {
        cancelCall(subscribeCall);
        String type = subscribe ? "subscribe" : "unsubscribe";
        subscribeCall = api.subscribeOrUnsubscribePlan( planId, type, clientId);
        subscribeCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.body());
                    msg = StringUtils.nullToEmpty(jsonObject.getString("msg"));
                    boolean success = StringUtils.equalsTrimmed(jsonObject.getString("success"), "1");
                    if (success) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onResult(call.isCanceled(), true, orDefaultMessage(msg));
                    }
                } catch (Exception e) {
                    callback.onResult(call.isCanceled(), true, orDefaultMessage(msg));
                }
            }
        });
    }

    /**
     * Parses the reply with Gson into CardListResponse and delivers its card list only when
     * isSuccess is true; every other outcome reports the fixed text "Api Failure".
     */
    public void loadCards(String clientId, final ResultCallback<List<Card>> callback) {
        cancelCall(cardsCall);
        cardsCall = api.getCards(clientId);
        cardsCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                try {
                    // A fresh Gson is built for each reply here, while the other Gson-based
                    // methods use the gson field from BaseApi; Gson returns null for a null body,
                    // so getCardList then throws and control moves to the catch.
                    Gson gson = new Gson();
                    CardListResponse response = gson.fromJson(httpResponse.body(), CardListResponse.class);
                    List<Card> cards = response.getCardList();
                    if (response.isSuccess()) {
                        callback.onSuccess(cards);
                    } else {
                        callback.onResult(call.isCanceled(), true, "Api Failure");
                    }
                } catch (Exception e) {
                    callback.onResult(call.isCanceled(), true, "Api Failure");
                }
            }
        });
    }

    /**
     * Opens a checkout for paying planId and delivers its id, read through the same nested msg
     * object as createSaveCardCheckout, with "Api Error" on any parse problem.
     */
    public void createPaymentCheckout(String planId,
                                      String scheme, String clientId,
                                      final ResultCallback<String> callback) {
        cancelCall(checkoutCall);
        // The shopper result URL is the app's scheme followed by "://callback"
        checkoutCall = api.createPaymentCheckout( planId, scheme + "://callback", clientId);
        checkoutCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.body());
                    JSONObject msg = jsonObject.getJSONObject("msg");
                    String id = msg.getString("id");
                    callback.onSuccess(id);
                } catch (Exception e) {
                    callback.onResult(call.isCanceled(), true, "Api Error");
                }
            }
        });
    }

    /**
     * Loads one page of transactions; page goes straight into the page query value with no checks
     * here.
     */
    public void loadTransactionHistory(String clientId, int page,
                                       final ResultCallback<List<PaymentTransaction>> callback) {
        cancelCall(transactionHistoryCall);
        transactionHistoryCall = api.getTransactionHistory(clientId, page);
        transactionHistoryCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                // Kept outside the try so the catch can hand transactionListMessage whatever was
                // parsed, which is still null when fromJson itself throws.
                TransactionListResponse response = null;
                try {
                    response = gson.fromJson(httpResponse.body(), TransactionListResponse.class);
                    List<PaymentTransaction> transactions = response.getTransactions();
                    // No success flag is checked, so any reply that Gson can read and whose
                    // getTransactions returns normally goes to onSuccess.
                    callback.onSuccess(transactions);
                } catch (Exception e) {
                    callback.onResult(call.isCanceled(), true, transactionListMessage(response));
                }

            }
        });
    }

    /**
     * Pays planId against a checkout; the arguments are reordered from this method's checkout,
     * plan, client into the client, plan, checkout order of payWithSavedCard.
     */
    public void payPlan(String checkOutId, String planId, String clientId,
                        final ResultCallback<String> callback) {
        cancelCall(paymentCall);
        paymentCall = api.payWithSavedCard( clientId, planId, checkOutId);
        paymentCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.body());
                    // Success is read before msg, so a reply without msg reaches the catch with
                    // msg null.
                    boolean success = StringUtils.equalsTrimmed(jsonObject.getString("success"), "1");
                    msg = StringUtils.nullToEmpty(jsonObject.getString("msg"));
                    if (success) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onResult(call.isCanceled(), true, orDefaultMessage(msg));
                    }
                } catch (Exception e) {
                    callback.onResult(call.isCanceled(), true, orDefaultMessage(msg));
                }
            }
        });
    }

    /**
     * Parses the reply into Subscription with the inherited gson and delivers it only when
     * isRatingValid accepts it; otherwise ratingMessage builds the text.
     */
    public void loadSubscriptionDetail(String clientId, final ResultCallback<Subscription> callback) {
        cancelCall(subscriptionDetailCall);
        subscriptionDetailCall = api.getSubscriptionDetail(clientId);
        subscriptionDetailCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Transport failures here pass true as the second argument, while the other
                // methods pass false.
                callback.onResult(call.isCanceled(), true, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                // Still null in the catch when fromJson throws, so ratingMessage can receive null.
                Subscription response = null;
                try {
                    response = gson.fromJson(httpResponse.body(), Subscription.class);
                    if (isRatingValid(response))
                        callback.onSuccess(response);
                    else
                        callback.onResult(call.isCanceled(), true, ratingMessage(response));
                } catch (Exception e) {
                    callback.onResult(call.isCanceled(), true, ratingMessage(response));
                }
            }
        });
    }

    /**
     * Makes cardId the client's default card, with the same success and msg handling as
     * deleteCard, including false on a parse failure.
     */
    public void changeDefaultCard(String cardId, String clientId, final ResultCallback<String> callback) {
        cancelCall(changeDefaultCardCall);
        changeDefaultCardCall = api.changeDefaultCard(cardId, clientId);
        changeDefaultCardCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.body());
                    msg = StringUtils.nullToEmpty(jsonObject.getString("msg"));
                    boolean success = StringUtils.equalsTrimmed(jsonObject.getString("success"), "1");
                    if (success) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onResult(call.isCanceled(), true, orDefaultMessage(msg));
                    }
                } catch (Exception e) {
                    callback.onResult(call.isCanceled(), false, orDefaultMessage(msg));
                }
            }
        });
    }
}
