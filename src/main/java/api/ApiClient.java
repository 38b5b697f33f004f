package api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the backend's base URL. The system property "reporter.baseUrl" (README) points the
 * app at another backend, such as the replacement in stubs/; without it URLs.BASE_URL is used.
 */
public class ApiClient {

    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("reporter.baseUrl", URLs.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // answers on the main thread, as Retrofit does by itself only when it sees a Dalvik VM
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
