/*
 * Supplies Retrofit service implementations backed by two lazily built, cached Retrofit instances.
 * Both share the base URL, an RxJava2 call adapter, and a converter that returns raw text for
 * String results and uses Gson otherwise. Both OkHttp clients run the same interceptor, which
 * appends company, device type and optional cc id query parameters read from the App singleton on
 * each request. Callers normally go through createService, which picks the authenticated instance.
 */
package ca.lantarix.b2b.user.api;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.utils.StringUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @see Retrofit
 */
public final class RetrofitProvider {
    /**
     * Each is created by its getter on first request and reused for the rest of the process.
     */
    private static Retrofit retrofit, authenticatedRetrofit;

    /**
     * Runs only while building the authenticated client, after its timeouts are set, so anything
     * added here affects that client alone.
     */
    private static void configureClient(OkHttpClient.Builder builder) {
    }

    /**
     * Adds the company id, device type and, when present, the cc id as query parameters to every request.
     */
    private static Interceptor authInterceptor() {
        // Values are read per request, so a changed company id or cc id applies without rebuilding
        // the client. addQueryParameter appends rather than replaces, so the path
        // userlogin/?login=Login goes out as
        // userlogin/?login=Login&company_id=...&device_type=android, plus cc_id when one is
        // stored.
        return chain -> {
            Request request = chain.request();
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            urlBuilder.addQueryParameter("company_id", App.getInstance().getCompanyId());
            urlBuilder.addQueryParameter("device_type", "android");
            String ccId = App.getInstance().getUserPreferences().getCcId();
            if (!StringUtils.isNullOrEmpty(ccId)) urlBuilder.addQueryParameter("cc_id", ccId);
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.url(urlBuilder.build());
            return chain.proceed(requestBuilder.build());
        };
    }

    /**
     * @param service - Class service to use.
     * @return created service.
     */
    public static <T> T createService(Class<T> service) {
        return createServiceFor(service, true);
    }

    /**
     * @param service - Class service to use.
     * @return created service.
     */
    public static <T> T createServiceFor(Class<T> service, boolean authenticated) {
        // The authenticated flag only chooses which cached Retrofit instance creates the service
        // proxy.
        return (authenticated ? getAuthenticatedRetrofit() : getRetrofit()).create(service);
    }

    /**
     * @return Sets up retrofit.
     */
    public static Retrofit getAuthenticatedRetrofit() {
        if (authenticatedRetrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(authInterceptor());
            builder.connectTimeout(2, TimeUnit.MINUTES);
            builder.readTimeout(2, TimeUnit.MINUTES);
            builder.writeTimeout(2, TimeUnit.MINUTES);
            configureClient(builder);
            // ApiUrls.baseUrl() is read once here, so setting the api.base.url property after the
            // first call has no effect on this instance.
            authenticatedRetrofit = new Retrofit.Builder().baseUrl(ApiUrls.baseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(builder.build()).
                            addConverterFactory(new StringOrGsonConverterFactory())
                    .build();
        }
        return authenticatedRetrofit;
    }

    /**
     * @return Sets up retrofit.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(authInterceptor());
            builder.connectTimeout(2, TimeUnit.MINUTES);
            builder.readTimeout(2, TimeUnit.MINUTES);
            builder.writeTimeout(2, TimeUnit.MINUTES);
            retrofit = new Retrofit.Builder().baseUrl(ApiUrls.baseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(builder.build()).
                            addConverterFactory(new StringOrGsonConverterFactory()).build();
        }
        return retrofit;
    }

    private static class StringOrGsonConverterFactory extends retrofit2.Converter.Factory {
        private final Converter<ResponseBody, String> stringConverter = ResponseBody::string;
        private final GsonConverterFactory gsonConverter = GsonConverterFactory.create();

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return gsonConverter.requestBodyConverter(type, parameterAnnotations, methodAnnotations,
                    retrofit);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            // Only an exact String return type gets the raw body text through
            // ResponseBody.string(), which reads the whole body into memory. For example,
            // Call<String> yields the text while Call<ClientProfile> is parsed by Gson.
            if (type == String.class) return stringConverter;
            return gsonConverter.responseBodyConverter(type, annotations, retrofit);
        }
    }
}
