/*
 * Runs the app's setup, then one protobuf bid and one JSON bid against a local BiddingServerStub
 * priced at 12.0, printing each outcome instead of asserting it. It initialises AdSdk, stores an
 * Android ID, points NetUtils at the server and turns on debug logging. For each mode it sets
 * AdLoaderConfig, calls requestBid and idles the main looper until a callback sets the flag or 10
 * seconds pass.
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.googlecode.protobuf.format.JsonFormat;
import com.polestar.core.adcore.ad.loader.config.AdLoaderConfig;
import com.polestar.core.adcore.core.AdSdk;
import com.polestar.core.adcore.core.AdSdkParams;
import com.polestar.core.base.net.NetCallback;
import com.polestar.core.base.net.NetUtils;
import com.polestar.core.gdtcore.bidding.pb.GDTS2SBiddingBean;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.AdLog;
import unnamed.GdtBiddingClient;

/** The app's part: set up the SDK, then ask the stand-in bidding server for a bid by protobuf and by JSON. */
@RunWith(RobolectricTestRunner.class)
public class GdtBiddingExample {

    @Test
    public void run() throws Exception {
        BiddingServerStub server = new BiddingServerStub(12.0);
        // Sends the Log output that Robolectric captures, AdLog debug lines included, to standard
        // output.
        ShadowLog.stream = System.out;
        AdSdk.init(RuntimeEnvironment.getApplication(), new AdSdkParams("example-oaid"));
        Settings.Secure.putString(AdSdk.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-android-id");
        NetUtils.setHost(server.getBaseUrl());
        AdLog.setDebug(true);
        for (boolean json : new boolean[]{false, true}) {
            AdLoaderConfig.getInstance().setJsonBiddingEnabled(json);
            // A new flag for each mode, so the second wait is not ended by the first callback;
            // AtomicBoolean because the anonymous callback cannot reassign a local variable.
            AtomicBoolean done = new AtomicBoolean();
            GdtBiddingClient.getInstance().requestBid("example-app", "example-space", "example-buyer", "example-request",
                    new NetCallback<GDTS2SBiddingBean.Resp>() {
                        @Override
                        public void onSuccess(GDTS2SBiddingBean.Resp data) {
                            // JsonFormat prints the protobuf Resp as readable text in both modes.
                            System.out.println((json ? "JSON" : "protobuf") + " bid: " + JsonFormat.printToString(data));
                            done.set(true);
                        }

                        @Override
                        public void onFail(String msg) {
                            System.out.println("bid failed: " + msg);
                            done.set(true);
                        }
                    });
            long deadline = System.currentTimeMillis() + 10_000;
            while (!done.get() && System.currentTimeMillis() < deadline) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        server.stop();
    }
}
