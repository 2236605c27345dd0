/*
 * Adds auth headers to outgoing requests. It looks up each request's host in the shared
 * AuthContext, and when a token is stored, sets X-TOKEN and X-DEVICE-ID. The device ID is read
 * from the shared reference at request time. Requests to other hosts pass unchanged. Every URL is
 * logged at info level.
 */
package eu.privirel.mt.scan.api2;

import eu.privirel.mt.scan.model.AuthContext;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Add X-TOKEN and X-DEVICE-ID headers to all authenticated requests.
 */
class TokenInterceptor implements Interceptor {
    private static final Logger log = LoggerFactory.getLogger(TokenInterceptor.class);

    private final AuthContext tokenStore;
    private final AtomicReference<String> deviceId;

    TokenInterceptor(AuthContext tokenStore, AtomicReference<String> deviceId) {
        this.tokenStore = tokenStore;
        this.deviceId = deviceId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        if(tokenStore.hasToken(host)) {
            Request.Builder builder = request.newBuilder();
            // header() replaces any value of the same name already on the request.
            builder.header("X-TOKEN", tokenStore.getToken(host));
            builder.header("X-DEVICE-ID", deviceId.get());
            request = builder.build();
        }

        log.info("[REQUEST] URL : {}", request.url());
        return chain.proceed(request);
    }
}
