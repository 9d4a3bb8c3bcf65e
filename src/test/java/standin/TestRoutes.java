package standin;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Lets a test answer one of the stand-in's services its own way (the stand-in keeps its routes to its package). */
public final class TestRoutes {

    private TestRoutes() {
    }

    public static void answer(ServiceStandIn server, String service, ServiceStandIn.Handler handler) {
        server.route(service, handler);
    }

    /** Holds back the service's replies until the latch returned is counted down, as a slow network would. */
    public static CountDownLatch hold(ServiceStandIn server, String service) {
        CountDownLatch latch = new CountDownLatch(1);
        ServiceStandIn.Handler handler = server.handler(service);
        server.route(service, (call, s) -> {
            try {
                latch.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler.handle(call, s);
        });
        return latch;
    }
}
