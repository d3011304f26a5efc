/*
 * Robolectric tests that call GdtBiddingClient.requestBid against a local BiddingServerStub, then
 * check both the bytes the server received and the parsed reply. setUp starts the server at price
 * 8.5, initialises AdSdk with an oaid, stores an Android ID and points NetUtils at the server.
 * Each test chooses protobuf or JSON through AdLoaderConfig before calling requestBid, and
 * tearDown stops the server.
 */
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;
import com.polestar.core.adcore.ad.loader.config.AdLoaderConfig;
import com.polestar.core.adcore.core.AdSdk;
import com.polestar.core.adcore.core.AdSdkParams;
import com.polestar.core.base.net.NetCallback;
import com.polestar.core.base.net.NetUtils;
import com.polestar.core.gdtcore.bidding.pb.GDTS2SBiddingBean;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.GdtBiddingClient;
import unnamed.HashUtils;

@RunWith(RobolectricTestRunner.class)
public class GdtBiddingClientTest {

    private BiddingServerStub server;
    private GDTS2SBiddingBean.Resp resp;
    /**
     * Holds the onFail message; String.valueOf turns a null message into "null", so a failure can
     * never look like "no answer yet".
     */
    private String failure;

    @Before
    public void setUp() throws Exception {
        server = new BiddingServerStub(8.5);
        AdSdk.init(RuntimeEnvironment.getApplication(), new AdSdkParams("oaid-1"));
        Settings.Secure.putString(AdSdk.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        NetUtils.setHost(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void requestBid(boolean json) throws InterruptedException {
        AdLoaderConfig.getInstance().setJsonBiddingEnabled(json);
        // Both are cleared before each call so that the wait loop and the asserts see only this
        // request's outcome, which matters when one test calls twice.
        resp = null;
        failure = null;
        GdtBiddingClient.getInstance().requestBid("app-1", "space-1", "buyer-1", "request-1",
                new NetCallback<GDTS2SBiddingBean.Resp>() {
                    @Override
                    public void onSuccess(GDTS2SBiddingBean.Resp data) {
                        resp = data;
                    }

                    @Override
                    public void onFail(String msg) {
                        failure = String.valueOf(msg);
                    }
                });
        // Callbacks arrive on the main looper, which Robolectric does not run by itself, so the
        // loop idles it every 10 ms until a callback fires or 10 seconds pass; after a timeout
        // both fields stay null.
        long deadline = System.currentTimeMillis() + 10_000;
        while (resp == null && failure == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void protobufBidComesBackFromServer() throws Exception {
        requestBid(false);
        assertNull(failure);
        // The server keeps the last body it received; parsing it checks that the call's arguments
        // and the oaid from AdSdkParams reached the request.
        GDTS2SBiddingBean.Req req = GDTS2SBiddingBean.Req.parseFrom(server.getLastBody());
        assertEquals("app-1", req.getApp().getId());
        assertEquals("space-1", req.getImp(0).getTagid());
        assertEquals("buyer-1", req.getExt().getBuyerId());
        assertEquals("oaid-1", req.getDevice().getExt().getOaid());
        GDTS2SBiddingBean.Bid bid = resp.getSeatbid(0).getBid(0);
        // The server copies tagid into crid, the imp's video size into w and h, and the app bundle
        // into each Bid, so these asserts show the request's own values coming back; the bundle
        // must be the test app's package name.
        assertEquals(8.5, bid.getPrice(), 0);
        assertEquals("space-1", bid.getCrid());
        assertEquals(req.getImp(0).getVideo().getW(), bid.getW());
        assertEquals(req.getImp(0).getVideo().getH(), bid.getH());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), bid.getBundle());
    }

    @Test
    public void jsonBidReachesServer() throws Exception {
        requestBid(true);
        assertNull(failure);
        assertNotNull(resp);
        JSONObject req = new JSONObject(new String(server.getLastBody(), StandardCharsets.UTF_8));
        assertEquals("app-1", req.getJSONObject("app").getString("id"));
        assertEquals("space-1", req.getJSONArray("imp").getJSONObject(0).getString("tagid"));
        assertEquals("buyer-1", req.getJSONObject("ext").getString("buyerId"));
        JSONObject device = req.getJSONObject("device");
        assertEquals("request-1", device.getString("requestId"));
        // ifaHash must be the MD5 hex of ifa exactly as it was sent, which ties both fields to one
        // value.
        assertEquals(HashUtils.hash(device.getString("ifa")), device.getString("ifaHash"));
    }

    @Test
    public void unreachableServerFailsInBothModes() throws Exception {
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so both modes must end in onFail.
        try (ServerSocket socket = new ServerSocket(0)) {
            NetUtils.setHost("http://127.0.0.1:" + socket.getLocalPort());
        }
        for (boolean json : new boolean[]{false, true}) {
            requestBid(json);
            assertNull(resp);
            assertNotNull(failure);
        }
    }

    @Test
    public void wifiIsSentAsConnectionType2() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ConnectivityManager shadow reports an active, connected Wi-Fi network, and the
        // request's connectiontype is expected to reflect that.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        requestBid(false);
        // Wi-Fi is expected to appear as 2 in the protobuf device's connectiontype.
        assertEquals(2, GDTS2SBiddingBean.Req.parseFrom(server.getLastBody()).getDevice().getConnectiontype());
    }
}
