package standin;

/** Lets a test answer one of the stand-in's services its own way (the stand-in keeps its routes to its package). */
public final class TestRoutes {

    private TestRoutes() {
    }

    public static void answer(ServiceStandIn server, String service, ServiceStandIn.Handler handler) {
        server.route(service, handler);
    }

    /** The handler the stand-in has for a service, to call from a test's own. */
    public static ServiceStandIn.Handler handler(ServiceStandIn server, String service) {
        return server.handler(service);
    }
}
