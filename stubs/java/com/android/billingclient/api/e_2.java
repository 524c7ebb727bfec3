// A plain stand-in for the Play billing library's product query parameters, which can't be had here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of a product details query: product ids and their type ("inapp" or "subs").
 */
public class e_2 {
    final List<String> skus;
    final String type;

    private e_2(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus = new ArrayList<>();
        private String type;

        public a_2 b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a_2 c(String type) {
            this.type = type;
            return this;
        }

        public e_2 a() {
            return new e_2(skus, type);
        }
    }
}
