/*
 * Process-wide holder of shared collaborators, built once when the class loads. The static getters
 * all read from that single instance, so every caller gets the same objects. The no-argument
 * constructor wires the default set of collaborators. The private constructor only stores what it
 * is given.
 */
package ads.internal;

import java.util.Random;
import java.util.WeakHashMap;

import ads.internal.ac;
import ads.internal.cc;
import ads.internal.eb;
import ads.internal.ec;
import ads.internal.g8;
import ads.internal.i6;
import ads.internal.k6;
import ads.internal.p1_2;
import ads.internal.q1_2;
import ads.internal.r7;
import ads.internal.t5;
import ads.internal.u7;
import ads.internal.w4;
import ads.internal.z6;

public final class AdServiceLocator {
    /**
     * Created eagerly at class initialisation, so the getters never see a null instance.
     */
    private static AdServiceLocator instance = new AdServiceLocator();
    private final k6 cookieStore;
    private final z6 appSettings;
    private final ec networkMonitor;
    private final WeakHashMap<Object, String> contextCache;
    private final String clientVersion;
    private final ac adIdentifiers;
    private final g8 requestInfoProvider;
    private final Random random;
    private final cc timing;

    protected AdServiceLocator() {
        // Builds every default collaborator in one place, including the nested g8 with its eight
        // parts and a fresh WeakHashMap.
        this(new k6(), new g8(new u7(), new r7(), new eb(), new q1_2(), new t5(), new i6(), new w4(), new p1_2()), new ac(), new cc(), new ec(), k6.r(), new z6(0, 20088000, true), new Random(), new WeakHashMap());
    }

    /**
     * Only assigns the given collaborators; it checks none of them for null.
     */
    private AdServiceLocator(k6 cookieStore, g8 requestInfoProvider, ac adIdentifiers, cc timing, ec monitor, String clientVersion, z6 appSettings, Random random, WeakHashMap<Object, String> contextCache) {
        this.cookieStore = cookieStore;
        this.requestInfoProvider = requestInfoProvider;
        this.adIdentifiers = adIdentifiers;
        this.timing = timing;
        this.networkMonitor = monitor;
        this.clientVersion = clientVersion;
        this.appSettings = appSettings;
        this.random = random;
        this.contextCache = contextCache;
    }

    /**
     * Static access to the shared instance's collaborator; repeated calls return the same object.
     */
    public static k6 getCookieStore() {
        return instance.cookieStore;
    }

    public static g8 getRequestInfo() {
        return instance.requestInfoProvider;
    }

    public static cc getTiming() {
        return instance.timing;
    }

    public static ac getAdIdentifiers() {
        return instance.adIdentifiers;
    }

    public static ec getNetworkMonitor() {
        return instance.networkMonitor;
    }

    public static z6 getAppSettings() {
        return instance.appSettings;
    }

    public static Random getRandom() {
        return instance.random;
    }
}
