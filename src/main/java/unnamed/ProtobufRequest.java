/*
 * Volley request that sends a protobuf message as its body and parses the reply with the parser of
 * a given default instance. Callers get a Builder from builder(), set URL, method, request data
 * and listeners, then call build() and send(), which adds the request to the queue from
 * RequestQueueManager. Volley builds the body and parses the reply on its network thread. It then
 * delivers the result through deliverResponse, or a failure through the error listener, on the
 * main thread.
 */
package unnamed;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.polestar.core.base.net.RequestQueueManager;

/**
 * @desc: 以 protobuf 发送请求并解析应答的 Volley 请求
 */
public class ProtobufRequest<T extends MessageLite> extends Request<T> {

    /**
     * The builder stays referenced after build, so setter calls made on it later change what this
     * request sends and where it delivers.
     */
    private final Builder<T> builder;

    private ProtobufRequest(Builder<T> builder) {
        // Volley's Request keeps the error listener and calls it on network or parse failure; the
        // success listener stays in the builder and is used in deliverResponse.
        super(builder.method, builder.url, builder.errorListener);
        this.builder = builder;
    }

    public static <T extends MessageLite> Builder<T> builder(Context context, T defaultInstance) {
        return new Builder<>(context, defaultInstance);
    }

    public void send() {
        // The context is used only to reach the queue, which itself holds the application context.
        RequestQueueManager.getRequestQueue(builder.context).add(this);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-protobuf";
    }

    @Override
    public byte[] getBody() {
        // Serialized each time Volley asks for the body; requestData must have been set, or this
        // throws NullPointerException.
        return builder.requestData.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The default instance's parser yields a message of the same type as T, which keeps
            // the unchecked cast sound; malformed bytes become a ParseError that reaches the error
            // listener.
            T resp = (T) builder.defaultInstance.getParserForType().parseFrom(response.data);
            // Cache entries are derived from the response headers so that Volley can apply its
            // cache rules.
            return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
        } catch (InvalidProtocolBufferException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The success listener must have been set; it receives the parsed message.
        builder.successListener.onResponse(response);
    }

    public static final class Builder<T extends MessageLite> {
        private final Context context;
        private final T defaultInstance;
        private MessageLite requestData;
        private String url;
        /**
         * Defaults to 0, Volley's Request.Method.GET, which sends no body, so the protobuf body
         * goes out only with a method such as POST.
         */
        private int method;
        private Response.Listener<T> successListener;
        private Response.ErrorListener errorListener;

        private Builder(Context context, T defaultInstance) {
            this.context = context;
            this.defaultInstance = defaultInstance;
        }

        public Builder<T> setRequestData(MessageLite requestData) {
            this.requestData = requestData;
            return this;
        }

        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder<T> setSuccessListener(Response.Listener<T> successListener) {
            this.successListener = successListener;
            return this;
        }

        public Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public ProtobufRequest<T> build() {
            return new ProtobufRequest<>(this);
        }
    }
}
