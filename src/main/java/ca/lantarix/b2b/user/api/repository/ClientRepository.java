/*
 * Runs the client account requests of ClientApi asynchronously and reports each outcome through a
 * ResultCallback. Every operation keeps its in-flight Call in a field, cancels the previous one
 * before starting, and enqueues the new one. On response, it uses BaseApi helpers to decide
 * between onSuccess and onResult. Transport failures call onResult with the call's cancel flag and
 * false, while rejected responses call onResult with false, true and a message drawn from the
 * body. Multipart edits wrap text through buildTextBody and the file through buildImagePart.
 */
package ca.lantarix.b2b.user.api.repository;

import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.profile.model.BasicResponse;
import ca.lantarix.b2b.user.profile.model.ClientProfile;
import ca.lantarix.b2b.user.profile.model.ExtendedProfile;
import ca.lantarix.b2b.user.profile.model.MedicalInfo;
import ca.lantarix.b2b.user.data.common.Country;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration and login.
 *
 * @see BaseApi
 */

public class ClientRepository extends BaseApi {

    /**
     * Created once per repository through createService, so every request gets the authenticated
     * client's query parameters.
     */
    private final ClientApi api = RetrofitProvider.createService(ClientApi.class);

    /**
     * One slot per operation; register and registerWithReferral share registerCall, so starting
     * either cancels whichever registration is still running.
     */
    private Call<ClientProfile> loginCall, registerCall;
    private Call<BasicResponse> checkForgotCall, changePasswordCall;
    private Call<BasicResponse> logoutCall;
    private Call<ExtendedProfile> profileCall;
    private Call<ApiResponse> covPictureCall;
    /**
     * Medical reads and medical edits use separate slots, so saving does not cancel a pending
     * load.
     */
    private Call<MedicalInfo> medicalHistoryCall;
    private Call<ApiResponse> medicalEditCall;

    /**
     * @param email    - email.
     * @param password - password.
     * @param fcmToken - fcm token.
     */
    public void login(String email,
                      String password,
                      Country country,
                      String fcmToken,
                      ResultCallback<ClientProfile> response) {
        // Cancelling first means a second login drops the earlier request; the dropped call still
        // reaches onFailure with isCanceled() true, so the callback hears about it as a cancel.
        cancelCall(loginCall);
        // country must not be null, since its phone code is read here before any request is made;
        // it becomes the mobile_code form field.
        loginCall = api.login(country.getPhoneCode(), email,  password,  fcmToken);
        loginCall.enqueue(new Callback<ClientProfile>() {
            @Override
            public void onFailure(Call<ClientProfile> call, Throwable t) {
                // t.getMessage() may be null for exceptions without a message, and that null is
                // passed straight on.
                response.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ClientProfile> call, Response<ClientProfile> res) {
                // Retrofit gives a null body for non-2xx statuses, so an HTTP error lands here
                // too, and the outcome depends on how isAccountVerified and accountMessage handle
                // null.
                if (isAccountVerified(res.body())) {
                    response.onSuccess(res.body());
                } else {
                    // The second argument is true here and false in onFailure, which separates a
                    // server rejection from a failed transport.
                    response.onResult(false, true, accountMessage(res.body()));
                }
            }
        });
    }

    /**
     * @param email         - email.
     * @param mobile        - mobile.
     * @param password      - password.
     * @param country - country.
     * @param fcmToken      - fcm.
     * @param response      - response.
     */
    public void register(String name, String email, String password,
                         String mobile, Country country, String fcmToken,
                         ResultCallback<ClientProfile> response) {
        // Cancelling a previous registration first keeps only the latest attempt alive.
        cancelCall(registerCall);
        // The country supplies both the dialling code and the name, sent as mobile_code and
        // country.
        registerCall = api.register(name, email, password, mobile, country.getPhoneCode(),
                country.getName(), fcmToken);
        registerCall.enqueue(new Callback<ClientProfile>() {
            @Override
            public void onFailure(Call<ClientProfile> call, Throwable t) {
                response.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ClientProfile> call, Response<ClientProfile> res) {
                // Registration success is gated by the same verification check as login, so an
                // unverified new account goes to onResult with accountMessage.
                if (isAccountVerified(res.body())) {
                    response.onSuccess(res.body());
                } else {
                    response.onResult(false, true, accountMessage(res.body()));
                }
            }
        });
    }

    public void registerWithReferral(String name, String email, String password,
                                     String mobile, Country country, String fcmToken,
                                     String referralId, String saleCode,
                                     ResultCallback<ClientProfile> response) {
        // Shares registerCall with register, so this cancels a plain registration in flight, and
        // the reverse holds too.
        cancelCall(registerCall);
        registerCall = api.registerWithReferral(name, email, password, mobile, country.getPhoneCode(),
                country.getName(), fcmToken, referralId, saleCode);
        registerCall.enqueue(new Callback<ClientProfile>() {
            @Override
            public void onFailure(Call<ClientProfile> call, Throwable t) {
                response.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ClientProfile> call, Response<ClientProfile> res) {
                if (isAccountVerified(res.body())) {
                    response.onSuccess(res.body());
                } else {
                    response.onResult(false, true, accountMessage(res.body()));
                }
            }
        });
    }

    /**
     * @param mobileCode - mobile code.
     * @param mobile     - mobile.
     * @param response   - response.
     */
    public void checkForgotPassword(String mobileCode, String mobile, ResultCallback<String> response) {
        // Forgot-password and change-password each have their own call slot, so one never cancels
        // the other.
        cancelCall(checkForgotCall);
        // The mobile code is passed in by the caller here rather than taken from a Country.
        checkForgotCall = api.checkForgotPassword(mobileCode, mobile);
        checkForgotCall.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                response.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> res) {
                // The message is read before the success check, so the same text goes to either
                // branch.
                String msg = responseMessage(res.body());
                if (isSuccessResponse(res.body())) {
                    response.onSuccess(msg);
                } else {
                    response.onResult(false, true, msg);
                }
            }
        });
    }

    /**
     * @param password   - password.
     * @param mobileCode - mobile code.
     * @param mobile     - mobile.
     * @param response   - response.
     */
    public void changePassword(String mobileCode, String mobile, String password,
                               ResultCallback<String> response) {
        cancelCall(changePasswordCall);
        changePasswordCall = api.changePassword(mobileCode, mobile, password);
        changePasswordCall.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                response.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> res) {
                String msg = responseMessage(res.body());
                if (isSuccessResponse(res.body())) {
                    // A success passes on the server message rather than a body object, since the
                    // callback is typed to String.
                    response.onSuccess(msg);
                } else {
                    response.onResult(false, true, msg);
                }
            }
        });
    }

    /**
     * @param id       - id.
     * @param response - response.
     */
    public void getMedicalHistory(String id, ResultCallback<MedicalInfo> response) {
        cancelCall(medicalHistoryCall);
        medicalHistoryCall = api.getMedicalHistory(id);
        medicalHistoryCall.enqueue(new Callback<MedicalInfo>() {
            @Override
            public void onFailure(Call<MedicalInfo> call, Throwable t) {
                response.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<MedicalInfo> call, Response<MedicalInfo> res) {
                // Medical data uses its own check, isMedicalInfoOk, rather than the account or
                // success checks.
                if (isMedicalInfoOk(res.body())) {
                    response.onSuccess(res.body());
                } else {
                    response.onResult(false, true, medicalInfoMessage(res.body()));
                }
            }
        });
    }

    /**
     * @param clientId - client id.
     * @param token    - token.
     * @param response - callback.
     */
    public void logout(String clientId, String token, ResultCallback<String> response) {
        // Logout keeps its own slot, so it does not cancel an in-flight login or profile fetch.
        cancelCall(logoutCall);
        logoutCall = api.logout(clientId, token);
        logoutCall.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                response.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> res) {
                // Both branches take their text from responseMessage; only the callback method
                // differs.
                if (isSuccessResponse(res.body())) {
                    response.onSuccess(responseMessage(res.body()));
                } else {
                    response.onResult(false, true, responseMessage(res.body()));
                }
            }
        });
    }

    /**
     * @param id       - id.
     * @param response - response.
     */
    public void getProfile(String id, ResultCallback<ExtendedProfile> response) {
        // profileCall is also what cancelProfile acts on, so it must hold the latest fetch.
        cancelCall(profileCall);
        profileCall = api.getProfile(id);
        profileCall.enqueue(new Callback<ExtendedProfile>() {
            @Override
            public void onFailure(Call<ExtendedProfile> call, Throwable t) {
                response.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ExtendedProfile> call, Response<ExtendedProfile> res) {
                // The extended profile is judged by the same isAccountVerified check as login and
                // registration.
                if (isAccountVerified(res.body())) {
                    response.onSuccess(res.body());
                } else {
                    response.onResult(false, true, accountMessage(res.body()));
                }
            }
        });
    }

    /**
     * Lets a screen drop a pending profile fetch; if it was still running, the callback then gets
     * the canceled flag through onFailure.
     */
    public void cancelProfile() {
        cancelCall(profileCall);
    }

    /**
     * @param clientId            - client id.
     * @param idNumber            - id number.
     * @param name                - names.
     * @param gender              - gender.
     * @param countryCode         - country code.
     * @param mobile              - mobile.
     * @param address             - address.
     * @param country             - country.
     * @param vehicleRegNumber    - vehicle number.
     * @param profilePicture      - profile picture.
     * @param responseCallback    - response callback.
     */
    public void uploadCovPicture(String clientId, String idNumber, String name,
                                 String gender, String countryCode, String mobile,
                                 String address, String country, String vehicleRegNumber,
                                 File profilePicture, ResultCallback<String> responseCallback) {
        // Posts the whole profile through editProfile. The picture file goes in the cov_picture
        // part, and every other argument becomes a text part in the order the endpoint declares
        // them.
        cancelCall(covPictureCall);
        covPictureCall = api.editProfile(buildTextBody(clientId),
                buildTextBody(idNumber), buildTextBody(name), buildTextBody(gender),
                buildTextBody(countryCode), buildTextBody(mobile), buildTextBody(address),
                buildTextBody(country), buildTextBody(vehicleRegNumber),
                buildImagePart(profilePicture, "cov_picture"));
        covPictureCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Uses responseCallback for the same onResult and onSuccess contract as the other
                // methods.
                responseCallback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> res) {
                // On success the message comes straight from res.body().getMessage(), while
                // failures use errorMessage.
                if (isSuccess(res.body())) {
                    responseCallback.onSuccess(res.body().getMessage());
                } else {
                    responseCallback.onResult(false, true, errorMessage(res.body()));
                }
            }
        });
    }

    public void cancelCovPicture() {
        cancelCall(covPictureCall);
    }

    /**
     * @param clientId        - client id.
     * @param bloodType       - blood type.
     * @param allergens       - allergens.
     * @param doctor          - doctor..
     * @param doctorNumber    - doctor number.
     * @param medicalAid      - medical aid.
     * @param medicalPlanName - medical plan name.
     * @param medicalNumber   - medical number.
     * @param medicalAidPic   - pic.
     */
    public void editMedicalAid(String clientId, String bloodType,
                               String allergens, String doctor,
                               String doctorNumber, String medicalAid,
                               String medicalPlanName, String medicalNumber,
                               File medicalAidPic, ResultCallback<String> responseCallback) {
        // Follows the same cancel-then-enqueue pattern, sending the card image as the
        // medical_aid_card_front file part.
        cancelCall(medicalEditCall);
        medicalEditCall = api.editMedicalInfo(buildTextBody(clientId),
                buildTextBody(bloodType), buildTextBody(allergens), buildTextBody(doctor),
                buildTextBody(doctorNumber), buildTextBody(medicalAid), buildTextBody(medicalPlanName),
                buildTextBody(medicalNumber), buildImagePart(medicalAidPic, "medical_aid_card_front"));
        medicalEditCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                responseCallback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> res) {
                // errorMessage supplies the text for both outcomes here, computed once before the
                // success check.
                String msg = errorMessage(res.body());
                if (isSuccess(res.body())) {
                    responseCallback.onSuccess(msg);
                } else {
                    responseCallback.onResult(false, true, msg);
                }
            }
        });
    }

    /**
     * Cancels the stored forgot-password check, which then reports through onFailure as canceled
     * if it was still pending.
     */
    public void cancelCheckForgot() {
        cancelCall(checkForgotCall);
    }

    /**
     * Cancels the stored change-password call, so its onFailure reports a cancel if it was still
     * pending.
     */
    public void cancelChangePassword() {
        cancelCall(changePasswordCall);
    }
}
