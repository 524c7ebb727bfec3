package app.crashlytics;

/**
 * Breadcrumb registrar that cannot register handlers and only logs that it could not.
 */
public class CrashlyticsBreadcrumbRegistrar implements BreadcrumbHandlerRegistrar {
    /**
     * The handler argument is ignored, so breadcrumb events never reach it.
     */
    @Override
    public void registerHandler(BreadcrumbHandler handler) {
        com.google.firebase.crashlytics.internal.b_2.f().b("Could not register handler for breadcrumbs events.");
    }
}
