/*
 * Adds a fixed User-Agent to every request. addHeader appends rather than replaces, so a
 * User-Agent already on the request is kept beside this one.
 */
package eu.privirel.mt.scan.api2;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Add a custom User-Agent header to all the requests
 */
public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.addHeader("User-Agent", "ScannerApp/Android");
        return chain.proceed(requestBuilder.build());
    }
}
