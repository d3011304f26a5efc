/*
 * Sends a server-to-server bid request for one ad slot and hands the result to a callback as a
 * parsed GDTS2SBiddingBean.Resp. requestBid reads a config flag on every call and chooses one of
 * two senders. The JSON sender fills a GdtBidRequestBean, converts it to a JSONObject, posts it
 * through the shared Volley queue and copies the response fields into a protobuf builder by hand.
 * The protobuf sender builds the Req message directly and lets ProtobufRequest parse the response.
 * One shared instance is created lazily through a holder class.
 */
package unnamed;

import static com.xmiles.game.commongamenew.StringDecoder.decode;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.googlecode.protobuf.format.JsonFormat;
import com.polestar.core.adcore.ad.loader.config.AdLoaderConfig;
import com.polestar.core.adcore.core.AdSdk;
import com.polestar.core.base.net.BaseNetController;
import com.polestar.core.base.net.NetCallback;
import com.polestar.core.base.net.NetUtils;
import com.polestar.core.base.net.RequestQueueManager;
import com.polestar.core.base.utils.StringUtils;
import com.polestar.core.gdtcore.bidding.pb.GDTS2SBiddingBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc: 广点通竞价客户端
 */
public final class GdtBiddingClient extends BaseNetController {

    /**
     * Returns at once; the listener is called later from the Volley response or error callback. It
     * is called straight away only if building or queueing the request throws. requestId is sent
     * only on this path, in device.requestId.
     */
    private void sendBidRequestJson(String appId, String spaceId, String advPlat, String requestId, NetCallback<GDTS2SBiddingBean.Resp> listener) {
        long currentTimeMillis = System.currentTimeMillis();
        GdtBidRequestBean req = new GdtBidRequestBean();
        // The request and its single impression each get their own generated id, so repeated calls
        // never reuse an id.
        req.id = IdUtils.generateId();
        GdtBidRequestBean.Imp imp = new GdtBidRequestBean.Imp();
        imp.id = IdUtils.generateId();
        imp.bidfloorcur = decode("");
        GdtBidRequestBean.Imp.Video video = new GdtBidRequestBean.Imp.Video();
        // The video size uses the app screen dimensions, while the device block below uses the
        // full screen height. Both device values are read again later as fallback creative sizes.
        video.h = ScreenUtils.getAppScreenHeight();
        video.w = ScreenUtils.getAppScreenWidth();
        imp.video = video;
        imp.tagid = spaceId;
        List<GdtBidRequestBean.Imp> imps = new ArrayList<>();
        imps.add(imp);
        req.imp = imps;
        GdtBidRequestBean.App app = new GdtBidRequestBean.App();
        app.id = appId;
        app.bundle = AppUtils.getAppPackageName();
        app.name = AppUtils.getAppName();
        req.app = app;
        GdtBidRequestBean.Device device = new GdtBidRequestBean.Device();
        device.ua = DeviceInfoUtils.getUserAgent();
        device.h = ScreenUtils.getScreenHeight();
        device.w = ScreenUtils.getAppScreenWidth();
        NetworkUtils.NetworkType current = NetworkUtils.getNetworkType();
        // 0 表示未知网络类型
        int connectionType = 0;
        // Maps the network type to a numeric code: ethernet 1, wifi 2, 2G 4, 3G 5, 4G 6. Any type
        // not listed here, such as no network, keeps 0.
        if (current == NetworkUtils.NetworkType.NETWORK_ETHERNET) {
            connectionType = 1;
        } else if (current == NetworkUtils.NetworkType.NETWORK_WIFI) {
            connectionType = 2;
        } else if (current == NetworkUtils.NetworkType.NETWORK_2G) {
            connectionType = 4;
        } else if (current == NetworkUtils.NetworkType.NETWORK_3G) {
            connectionType = 5;
        } else if (current == NetworkUtils.NetworkType.NETWORK_4G) {
            connectionType = 6;
        }
        device.connectiontype = connectionType;
        // The raw id is assigned to ifa inside the hash call, so ifaHash is always computed from
        // the exact value that is sent.
        device.ifaHash = HashUtils.hash(device.ifa = DeviceInfoUtils.getDeviceId(AdSdk.getApplication()));
        device.requestId = requestId;
        GdtBidRequestBean.Device.Geo geo = new GdtBidRequestBean.Device.Geo();
        geo.country = decode("");
        device.geo = geo;
        device.make = Build.MANUFACTURER;
        device.model = Build.MODEL;
        device.os = decode("");
        device.osv = Build.VERSION.RELEASE;
        device.devicetype = decode("");
        device.language = decode("");
        GdtBidRequestBean.Device.DeviceExt ext = new GdtBidRequestBean.Device.DeviceExt();
        ext.oaid = AdSdk.getParams().getOaid();
        ext.androidId = NetUtils.getAndroidId(AdSdk.getApplication());
        device.ext = ext;
        req.device = device;
        GdtBidRequestBean.Ext reqExt = new GdtBidRequestBean.Ext();
        reqExt.buyerId = advPlat;
        req.ext = reqExt;
        // Builds the full endpoint from the SDK host and two path parts. The same url is captured
        // by both callbacks for logging.
        final String url = NetUtils.buildUrl(NetUtils.getHost(), decode(""), decode(""));
        try {
            // fastjson serializes the bean to a string, which org.json then parses, because
            // JsonObjectRequest needs a JSONObject body. A failure here skips the enqueue and goes
            // to the outer catch.
            final JSONObject param = new JSONObject(JSON.toJSONString(req));
            AdLog.info(decode(""), decode(""));
            AdLog.debug(decode(""), decode("") + url);
            AdLog.debug(decode(""), decode("") + param.toString());
            AdLog.info(decode(""), decode(""));
            // The POST goes into the application-wide request queue. The success lambda receives
            // the response body already parsed as a JSONObject.
            RequestQueueManager.getRequestQueue(AdSdk.getApplication()).add(new JsonObjectRequest(Request.Method.POST, url, param, response -> {
                long currentTimeMillis1 = System.currentTimeMillis();
                AdLog.info(decode(""), decode(""));
                AdLog.debug(decode(""), decode("") + url);
                AdLog.debug(decode(""), decode("") + response.toString());
                AdLog.info(decode(""), decode(""));
                try {
                    final GDTS2SBiddingBean.Resp.Builder respBuilder = GDTS2SBiddingBean.Resp.newBuilder();
                    // Every string field is read with an empty-string default. Missing keys
                    // therefore reach the protobuf setters as "" rather than null, which those
                    // setters would reject.
                    respBuilder.setId(response.optString(decode(""), ""));
                    respBuilder.setBidid(response.optString(decode(""), ""));
                    respBuilder.setCur(response.optString(decode(""), ""));
                    respBuilder.setToken(response.optString(decode(""), ""));
                    respBuilder.setNbr(response.optString(decode(""), ""));
                    JSONArray seatBidArray = response.optJSONArray(decode(""));
                    // A missing or empty seat-bid array still produces a response, with no seats,
                    // and it is delivered through onSuccess.
                    if (seatBidArray != null && seatBidArray.length() > 0) {
                        for (int i = 0; i < seatBidArray.length(); i++) {
                            JSONObject seatBidObj = seatBidArray.optJSONObject(i);
                            if (seatBidObj != null) {
                                final GDTS2SBiddingBean.SeatBid.Builder seatBid = GDTS2SBiddingBean.SeatBid.newBuilder();
                                seatBid.setSeat(seatBidObj.optString(decode(""), ""));
                                JSONArray bidArray = seatBidObj.optJSONArray(decode(""));
                                if (bidArray != null && bidArray.length() > 0) {
                                    for (int j = 0; j < bidArray.length(); j++) {
                                        final JSONObject bidObj = bidArray.optJSONObject(j);
                                        // Null entries in the bid array are skipped rather than
                                        // failing the whole response.
                                        if (bidObj == null) continue;
                                        // The price is parsed from a string. A non-numeric value
                                        // throws NumberFormatException, which the catch below
                                        // turns into onFail, so the whole response is dropped.
                                        // When a bid has no height or width, the request's own
                                        // device values are used. For example, a bid without a
                                        // width gets the app screen width that was sent.
                                        seatBid.addBid(GDTS2SBiddingBean.Bid.newBuilder()
                                                .setPrice(Double.parseDouble(bidObj.optString(decode(""), decode(""))))
                                                .setLurl(bidObj.optString(decode(""), ""))
                                                .setNurl(bidObj.optString(decode(""), ""))
                                                .setId(bidObj.optString(decode(""), ""))
                                                .setImpid(bidObj.optString(decode(""), ""))
                                                .setCid(bidObj.optString(decode(""), ""))
                                                .setCrid(bidObj.optString(decode(""), ""))
                                                .setBundle(bidObj.optString(decode(""), ""))
                                                .setH(bidObj.optInt(decode(""), req.device.h))
                                                .setW(bidObj.optInt(decode(""), req.device.w))
                                                .build());
                                    }
                                }
                                // A seat is added even if none of its bids survived. Bids always
                                // stay grouped under the seat they came from.
                                respBuilder.addSeatbid(seatBid.build());
                            }
                        }
                    }
                    // onSuccess runs only after every seat and bid has been copied. A partly
                    // parsed response is never delivered.
                    listener.onSuccess(respBuilder.build());
                } catch (Exception e) {
                    // Any parse error is reported with the exception's message, which may be null.
                    listener.onFail(e.getMessage());
                }
                long finalLoadCost = System.currentTimeMillis() - currentTimeMillis1;
                if (finalLoadCost > 1692857719715L) {
                    System.out.println(finalLoadCost + "");
                }
            }, error -> {
                long currentTimeMillis1 = System.currentTimeMillis();
                // The decoded default message is used when Volley passes no error object. When
                // there is an error object, its message replaces the default.
                String errorMessage = decode("");
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                AdLog.info(decode(""), decode(""));
                AdLog.debug(decode(""), decode("") + url);
                AdLog.debug(decode(""), decode("") + errorMessage);
                AdLog.info(decode(""), decode(""));
                // On the error path, exactly one of onSuccess or onFail is called per request.
                listener.onFail(errorMessage);
                long finalLoadCost = System.currentTimeMillis() - currentTimeMillis1;
                if (finalLoadCost > 1692857719715L) {
                    System.out.println(finalLoadCost + "");
                }
            }));
        } catch (Exception e) {
            // This covers only the JSON conversion and the enqueue. Exceptions raised in the
            // callbacks are handled inside them.
            listener.onFail(e.getMessage());
        }

        long finalLoadCost = System.currentTimeMillis() - currentTimeMillis;
        if (finalLoadCost > 1692857719715L) {
            System.out.println(finalLoadCost + "");
        }
    }

    /**
     * Builds the same request content as the JSON path, but as protobuf messages. It sends no
     * requestId and no id hash, and it sets no request or impression ids. Values that come from
     * outside pass through StringUtils.safe before reaching the builders.
     */
    private void sendBidRequestProtobuf(String appId, String spaceId, String advPlat, NetCallback<GDTS2SBiddingBean.Resp> listener) {
        long currentTimeMillis = System.currentTimeMillis();
        // Uses the same network-type-to-code mapping as the JSON path. Both copies must be changed
        // together for the two wire formats to agree.
        int connectionType = 0;
        NetworkUtils.NetworkType current = NetworkUtils.getNetworkType();
        if (current == NetworkUtils.NetworkType.NETWORK_ETHERNET) {
            connectionType = 1;
        } else if (current == NetworkUtils.NetworkType.NETWORK_WIFI) {
            connectionType = 2;
        } else if (current == NetworkUtils.NetworkType.NETWORK_2G) {
            connectionType = 4;
        } else if (current == NetworkUtils.NetworkType.NETWORK_3G) {
            connectionType = 5;
        } else if (current == NetworkUtils.NetworkType.NETWORK_4G) {
            connectionType = 6;
        }
        GDTS2SBiddingBean.Ext ext = GDTS2SBiddingBean.Ext.newBuilder().setBuyerId(StringUtils.safe(advPlat)).build();
        GDTS2SBiddingBean.App app = GDTS2SBiddingBean.App.newBuilder().setId(StringUtils.safe(appId)).setBundle(StringUtils.safe(AppUtils.getAppPackageName())).setName(StringUtils.safe(AppUtils.getAppName())).build();
        GDTS2SBiddingBean.Imp imp = GDTS2SBiddingBean.Imp.newBuilder().setBidfloorcur(decode("")).setTagid(StringUtils.safe(spaceId)).setVideo(GDTS2SBiddingBean.Video.newBuilder().setH(ScreenUtils.getAppScreenHeight()).setW(ScreenUtils.getAppScreenWidth()).build()).build();
        GDTS2SBiddingBean.Device device = GDTS2SBiddingBean.Device.newBuilder().setUa(StringUtils.safe(DeviceInfoUtils.getUserAgent())).setH(ScreenUtils.getScreenHeight()).setW(ScreenUtils.getAppScreenWidth()).setConnectiontype(connectionType).setIfa(StringUtils.safe(DeviceInfoUtils.getDeviceId(AdSdk.getApplication()))).setMake(StringUtils.safe(Build.MANUFACTURER)).setModel(StringUtils.safe(Build.MODEL)).setOsv(StringUtils.safe(Build.VERSION.RELEASE)).setOs(decode("")).setDevicetype(decode("")).setLanguage(decode("")).setGeo(GDTS2SBiddingBean.Geo.newBuilder().setCountry(decode("")).build()).setExt(GDTS2SBiddingBean.DeviceExt.newBuilder().setOaid(StringUtils.safe(AdSdk.getParams().getOaid())).setAndroidId(StringUtils.safe(NetUtils.getAndroidId(AdSdk.getApplication()))).build()).build();
        // ProtobufRequest parses the response into a Resp using the default instance passed here.
        // The success lambda therefore needs no field-by-field mapping, unlike the JSON path.
        ProtobufRequest.builder(context, GDTS2SBiddingBean.Resp.getDefaultInstance()).setRequestData(GDTS2SBiddingBean.Req.newBuilder().setExt(ext).setApp(app).addImp(imp).setDevice(device).build()).setUrl(NetUtils.buildUrl(NetUtils.getHost(), decode(""), decode(""))).setMethod(Request.Method.POST).setSuccessListener(resp -> {
            long currentTimeMillis1 = System.currentTimeMillis();
            if (AdLog.isDebug()) {
                // The protobuf response is printed as text only in debug mode, so release builds
                // skip the formatting cost.
                AdLog.debug(decode(""), decode("") + JsonFormat.printToString(resp));
            }
            listener.onSuccess(resp);
            long finalLoadCost = System.currentTimeMillis() - currentTimeMillis1;
            if (finalLoadCost > 1692857719715L) {
                System.out.println(finalLoadCost + "");
            }
        }).setErrorListener(volleyError -> {
            long currentTimeMillis1 = System.currentTimeMillis();
            // Volley errors are passed on as their message.
            listener.onFail(volleyError.getMessage());
            long finalLoadCost = System.currentTimeMillis() - currentTimeMillis1;
            if (finalLoadCost > 1692857719715L) {
                System.out.println(finalLoadCost + "");
            }
        }).build().send();
        long finalLoadCost = System.currentTimeMillis() - currentTimeMillis;
        if (finalLoadCost > 1692857719715L) {
            System.out.println(finalLoadCost + "");
        }
    }

    /**
     * Returns the single instance. It is created when InstanceHolder is first loaded, which
     * happens on the first call here.
     */
    public static GdtBiddingClient getInstance() {
        long currentTimeMillis = System.currentTimeMillis();
        GdtBiddingClient instance = InstanceHolder.INSTANCE;
        long finalLoadCost = System.currentTimeMillis() - currentTimeMillis;
        if (finalLoadCost > 1692857719715L) {
            System.out.println(finalLoadCost + "");
        }
        return instance;
    }

    /**
     * The flag is read on each call, so switching the configuration affects the next bid without
     * recreating the client. advPlat becomes the buyer id on both paths.
     */
    public void requestBid(String appId, String spaceId, String advPlat, String requestId, NetCallback<GDTS2SBiddingBean.Resp> listener) {
        long currentTimeMillis = System.currentTimeMillis();
        // 根据配置选择 JSON 或 protobuf 方式请求
        if (AdLoaderConfig.getInstance().isJsonBiddingEnabled()) {
            sendBidRequestJson(appId, spaceId, advPlat, requestId, listener);
        } else {
            sendBidRequestProtobuf(appId, spaceId, advPlat, listener);
        }
        long finalLoadCost = System.currentTimeMillis() - currentTimeMillis;
        if (finalLoadCost > 1692857719715L) {
            System.out.println(finalLoadCost + "");
        }
    }

    /**
     * Returns null because both senders build their full URLs with NetUtils.buildUrl instead of
     * using a request path.
     */
    @Override
    protected String getRequestPath() {
        long currentTimeMillis = System.currentTimeMillis();
        long finalLoadCost = System.currentTimeMillis() - currentTimeMillis;
        if (finalLoadCost > 1692857719715L) {
            System.out.println(finalLoadCost + "");
        }
        return null;
    }

    /**
     * Being a nested holder class delays construction, and therefore the AdSdk.getApplication()
     * call, until getInstance is first used.
     */
    private static class InstanceHolder {
        private static final GdtBiddingClient INSTANCE = new GdtBiddingClient();
    }

    /**
     * Private, so getInstance is the only way to obtain a client. The application context is
     * handed to the base controller.
     */
    private GdtBiddingClient() {
        super(AdSdk.getApplication());
    }
}
