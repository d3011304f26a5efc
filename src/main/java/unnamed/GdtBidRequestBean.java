/*
 * Field-only model of a JSON bid request, with nested static classes for impressions, app, device
 * and buyer extension. The tests read these same keys back from the sent body: app.id,
 * imp[].tagid, ext.buyerId and device.requestId.
 */
package unnamed;

import java.util.List;

/**
 * @desc: 广点通竞价 JSON 请求
 */
public class GdtBidRequestBean {

    public String id;
    public List<Imp> imp;
    public App app;
    public Device device;
    public Ext ext;

    public static class Imp {
        public String id;
        public String bidfloorcur;
        public Video video;
        public String tagid;

        public static class Video {
            /**
             * Video size of the impression; the test server copies w and h into the Bid it returns
             * for this imp.
             */
            public int h;
            public int w;
        }
    }

    public static class App {
        public String id;
        public String bundle;
        public String name;
    }

    public static class Device {
        public String ua;
        public int h;
        public int w;
        public int connectiontype;
        public String ifa;
        /**
         * The JSON test expects this to equal HashUtils.hash of ifa, the MD5 hex of that exact
         * string.
         */
        public String ifaHash;
        public String requestId;
        public Geo geo;
        public String make;
        public String model;
        public String os;
        public String osv;
        public String devicetype;
        public String language;
        public DeviceExt ext;

        public static class Geo {
            public String country;
        }

        public static class DeviceExt {
            public String oaid;
            public String androidId;
        }
    }

    public static class Ext {
        public String buyerId;
    }
}
