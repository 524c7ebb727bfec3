/*
 * Implements n1.b_2 and holds the given k4_2 handler.
 */
package ads.internal;

import ads.internal.k4_2;
import ads.internal.o4_2;

final class ResultCallbackStub implements n1.b_2 {
    private final k4_2 handler;

    ResultCallbackStub(o4_2 loader, k4_2 handler) {
        this.handler = handler;
    }
}
