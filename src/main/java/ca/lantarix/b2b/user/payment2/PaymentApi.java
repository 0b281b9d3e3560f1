/*
 * Declares the Retrofit GET endpoints for payments: paged transaction history, checkout creation
 * for a plan or for saving a card, subscribe and unsubscribe, card listing, deletion and
 * defaulting, payment with a saved card, and subscription detail. Every method returns
 * Call<String>, so the body comes back as raw text and PaymentRepository does the parsing. Each
 * argument is sent as a named query parameter, and every request carries client_id.
 */
package ca.lantarix.b2b.user.payment2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PaymentApi {

    @GET("payment/payment_tranaction_history?")
    Call<String> getTransactionHistory(@Query("client_id") String clientId, @Query("page") int page);

    @GET("payment/create_checkout_id_for_payment?")
    Call<String> createPaymentCheckout( @Query("plan_id")String planId,
                                        @Query("shopper_url")String shopperResultCallback,
                                        @Query("client_id") String clientId);

    @GET("payment/subscribe_unsubscribe_plan?")
    Call<String> subscribeOrUnsubscribePlan( @Query("plan_id")String planId, @Query("type")String type,@Query("client_id") String clientId);

    @GET("payment/change_default_card?")
    Call<String> changeDefaultCard(@Query("card_id") String cardId, @Query("client_id") String clientId);


    @GET("payment/create_checkout_id_for_savecard?")
    Call<String> createSaveCardCheckout( @Query("client_id") String clientId, @Query("shopper_url") String shopperResultCallback);

    /**
     * The two savecard_payment_request methods share one path and differ only in the fixed type
     * value written into the URL: registration here and payment below.
     */
    @GET("payment/savecard_payment_request?type=registration")
    Call<String> registerSavedCard(@Query("checkout_id") String checkoutId, @Query("client_id") String clientId);

    /**
     * The parameter order is client, plan, checkout.
     */
    @GET("payment/savecard_payment_request?type=payment")
    Call<String> payWithSavedCard(@Query("client_id") String clientId, @Query("plan_id") String planId, @Query("checkout_id") String checkoutId);

    @GET("payment/get_cards?")
    Call<String> getCards(@Query("client_id") String clientId);

    @GET("payment/subscription_detail?")
    Call<String> getSubscriptionDetail(@Query("client_id") String clientId);

    @GET("payment/delete_card?")
    Call<String> deleteCard(@Query("card_id") String cardId, @Query("client_id") String clientId);

}
