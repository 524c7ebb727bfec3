// A plain stand-in for the ad SDK's ad request, which can't be had here.
package g1;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    final List<String> testDevices;

    private d_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        /** Adds a test device id. */
        public a_2 c(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public d_2 d() {
            return new d_2(testDevices);
        }
    }
}
