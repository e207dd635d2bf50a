/*
 * Builds a Retrofit service for the JSON endpoints on the application's secure domain and caches
 * it in static fields. getClient builds a new one when none exists, when no account number is
 * stored, or when a logged-in user's GPP number differs from the stored one. Every request gets
 * the standard headers plus an Accept header for JSON, basic logging, and a cookie jar scoped to
 * the domain. Endpoints return RxJava 2 Observables or Retrofit Calls, decoded with Gson.
 */
package com.galbenia.android;

import android.text.TextUtils;

import com.galbenia.android.booking.SearchLocation;
import com.galbenia.android.models.accountStatement.TransactionHistory;
import com.galbenia.android.models.extras.ExtrasData;
import com.galbenia.android.util.OkHttpClientUtil;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class JsonServiceClient {
    private static CarlsonMappService carlsonMappService;
    private static String storedAccountNumber;

    /**
     * If no user has logged in since startup, storedAccountNumber stays null and every call builds
     * a new client. After a user switch, the next call replaces the shared service.
     */
    public static CarlsonMappService getClient(final CarlsonApplication application) {
        //Singleton only if same user
        if (carlsonMappService == null || storedAccountNumber == null || (application.isLoggedIn() && !TextUtils.equals(storedAccountNumber, application.getSignedInUser().getGppNumber()))) {
            if (application.isLoggedIn()) {
                storedAccountNumber = application.getSignedInUser().getGppNumber();
            }
            // Setup the service client
            final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Logs only the request line and response status: headers carry the cookies and
            // bodies the member's account data.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            String domain = application.getSecureDomain().substring(application.getSecureDomain().lastIndexOf('/') + 1);
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();

                            // All of the original headers are replaced by the standard set before
                            // Accept is added. The method and body are carried over unchanged.
                            Request request =
                                    original.newBuilder().headers(OkHttpClientUtil.getStandardHeaders()).header("Accept", "application/json").method(original.method(), original.body()).build();

                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(interceptor)
                    .cookieJar(OkHttpClientUtil.getCookieJar(application, domain))
                    .build();

            // Endpoint paths in the interface are relative, so they resolve against this secure
            // domain.
            Retrofit client = new Retrofit.Builder()
                    .baseUrl(application.getSecureDomain())
                    .client(httpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            carlsonMappService = client.create(CarlsonMappService.class);
        }
        return carlsonMappService;
    }

    public interface CarlsonMappService {

        @GET("mapp/extras/extraData.do")
        Observable<ExtrasData> getExtrasData(@Query("language") String language);

        /**
         * The fixed suggest, single-search, JSONP and max-15 parameters are sent together with the
         * city query.
         */
        @GET("mweb/lcrExpSearch?suggest=true&singleSearch=true&jsonp=true&maxResults=15")
        Call<List<SearchLocation>> getLcrSearchResults(@Query("city") String searchTerm);

        @GET("mapp/myaccount/secure/loyalty/transactionHistory.do")
        Call<TransactionHistory> getTransactionHistory();
    }


}
