// A plain stand-in for the Play billing library's acknowledge parameters, which can't be had here.
package s0;

/**
 * Parameters of an acknowledgement: the purchase token.
 */
public class a_2 {
    public final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
