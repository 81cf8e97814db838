package com.dornenex.hetai_bleapi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * Robolectric with the stand-in server: one server for the whole JVM, started before any
 * application is created, and the app pointed at it through the health.server setting.
 */
public class StandInRunner extends RobolectricTestRunner {

    public static final StandInServer SERVER = start();

    private static StandInServer start() {
        try {
            StandInServer server = new StandInServer(0).start();
            System.setProperty("health.server", server.url());
            ProxySelector.setDefault(new LocalOnly(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    URI.create(server.url()).getPort())));
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No run reaches an outside address: a connection to any host but this one goes to the
     * stand-in as its proxy, which refuses it (e.g. the home screen's default ad card image).
     */
    private static final class LocalOnly extends ProxySelector {
        private final InetSocketAddress standIn;

        LocalOnly(InetSocketAddress standIn) {
            this.standIn = standIn;
        }

        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            return Collections.singletonList(new Proxy(uri.getScheme().startsWith("http") ? Proxy.Type.HTTP : Proxy.Type.SOCKS, standIn));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin")
                .doNotAcquireClass(StandInRunner.class)
                .build();
    }
}
