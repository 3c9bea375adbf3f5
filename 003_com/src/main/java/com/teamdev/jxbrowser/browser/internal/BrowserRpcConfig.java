/*
 * Builds the RPC connection for one browser by joining service stubs addressed by the browser's
 * id, a local connection for a fixed set of callback and event types, and the browser's frames
 * stub. create() first constructs the config and then calls connect(), which adds handlers for
 * browser closing, render process start and end, popups and downloads before returning the
 * connection. Render processes are tracked in a registry taken from the engine: they are added and
 * removed as the remote side reports them, and observers are notified asynchronously.
 */
package com.teamdev.jxbrowser.browser.internal;

import com.teamdev.jxbrowser.browser.event.BrowserClosing;
import com.teamdev.jxbrowser.browser.event.FrameCreated;
import com.teamdev.jxbrowser.browser.event.FrameDeleted;
import com.teamdev.jxbrowser.browser.event.SpellCheckCompleted;
import com.teamdev.jxbrowser.browser.internal.callback.StartRenderProcessCallback;
import com.teamdev.jxbrowser.browser.internal.callback.TerminateRenderProcessCallback;
import com.teamdev.jxbrowser.browser.internal.rpc.BrowserClosed;
import com.teamdev.jxbrowser.browser.internal.rpc.BrowserStub;
import com.teamdev.jxbrowser.browser.internal.rpc.OpenPopup;
import com.teamdev.jxbrowser.browser.internal.rpc.PopupCreatorStub;
import com.teamdev.jxbrowser.browser.internal.rpc.PrintServiceStub;
import com.teamdev.jxbrowser.browser.internal.rpc.RenderProcessStarted;
import com.teamdev.jxbrowser.browser.internal.rpc.RenderProcessTerminated;
import com.teamdev.jxbrowser.browser.internal.rpc.RenderProcessesStub;
import com.teamdev.jxbrowser.browser.internal.rpc.StartRenderProcess;
import com.teamdev.jxbrowser.browser.internal.rpc.TerminateRenderProcess;
import com.teamdev.jxbrowser.browser.internal.rpc.WebPageStub;
import com.teamdev.jxbrowser.callback.Callback;
import com.teamdev.jxbrowser.deps.com.google.common.collect.ImmutableSet;
import com.teamdev.jxbrowser.download.internal.DownloadsImpl;
import com.teamdev.jxbrowser.download.internal.rpc.StartDownload;
import com.teamdev.jxbrowser.event.Event;
import com.teamdev.jxbrowser.frame.internal.callback.InjectCssCallback;
import com.teamdev.jxbrowser.frame.internal.callback.InjectJsCallback;
import com.teamdev.jxbrowser.internal.rpc.BrowserId;
import com.teamdev.jxbrowser.internal.rpc.ContextMenuServiceStub;
import com.teamdev.jxbrowser.internal.rpc.DialogsStub;
import com.teamdev.jxbrowser.internal.rpc.LocalServiceConnection;
import com.teamdev.jxbrowser.internal.rpc.ProcessId;
import com.teamdev.jxbrowser.internal.rpc.RenderProcessId;
import com.teamdev.jxbrowser.internal.rpc.Service;
import com.teamdev.jxbrowser.internal.rpc.ServiceConnectionImpl;
import com.teamdev.jxbrowser.internal.rpc.UniversalServiceConnection;
import com.teamdev.jxbrowser.internal.rpc.stream.Interceptor;
import com.teamdev.jxbrowser.internal.rpc.transport.Connection;
import com.teamdev.jxbrowser.js.internal.rpc.JsDialogsStub;
import com.teamdev.jxbrowser.media.internal.rpc.MediaDeviceManagerStub;
import com.teamdev.jxbrowser.navigation.TimeoutException;
import com.teamdev.jxbrowser.net.internal.rpc.CertificateErrorHandlerStub;
import com.teamdev.jxbrowser.net.internal.rpc.ClientCertificateChooserStub;

/**
 * Holds all RPC connections and callbacks used by {@link BrowserImpl}.
 */
final class BrowserRpcConfig {

    private final BrowserImpl browser;
    private final BrowserId id;
    private final Connection connection;
    /**
     * The joined connection returned by create(); every handler in connect() is set on it.
     */
    private final UniversalServiceConnection rpc;
    /**
     * Taken from the engine, not the browser. It is read only by the render process callbacks,
     * which are installed after construction ends.
     */
    private final RenderProcesses renderProcesses;

    /**
     * The connection is fully built in the constructor before connect() installs handlers on it.
     */
    static UniversalServiceConnection create(BrowserImpl browser, Connection connection) {
        BrowserRpcConfig config = new BrowserRpcConfig(browser, connection);
        return config.connect();
    }

    @SuppressWarnings("Convert2MethodRef")
    private BrowserRpcConfig(BrowserImpl browser, Connection connection) {
        this.browser = browser;
        // id and connection must be assigned before rpc is built, because service() reads both
        // fields for each stub.
        this.id = browser.id();
        this.connection = connection;

        // The local connection gets the types from callbackTypes() and eventTypes(), while the
        // frames stub comes ready-made from the browser rather than from service().
        this.rpc =
                UniversalServiceConnection.with(connection)
                                          .and(service(BrowserStub::new))
                                          .and(service(WebPageStub::new))
                                          .and(service(DialogsStub::new))
                                          .and(service(PrintServiceStub::new))
                                          .and(service(JsDialogsStub::new))
                                          .and(service(PopupCreatorStub::new))
                                          .and(service(RenderProcessesStub::new))
                                          .and(service(ContextMenuServiceStub::new))
                                          .and(service(MediaDeviceManagerStub::new))
                                          .and(service(CertificateErrorHandlerStub::new))
                                          .and(service(ClientCertificateChooserStub::new))
                                          .and(new LocalServiceConnection(callbackTypes(),
                                                                          eventTypes()))
                                          .and(browser.framesStub())
                                          .build();

        this.renderProcesses = browser.engine().renderProcesses();
    }

    /**
     * Wraps a stub factory with this browser's id and the shared transport connection, so each
     * stub addresses this browser.
     */
    private <StubT extends Service> ServiceConnectionImpl<StubT> service(
            ServiceConnectionImpl.StubFactory<StubT> factory) {
        return new ServiceConnectionImpl<>(id, connection, factory);
    }

    private UniversalServiceConnection connect() {
        // Routes BrowserClosed events to the browser's closing handler before the other handlers
        // are set.
        rpc.setEventInterceptor(BrowserClosed.class, new BrowserImpl.ClosingHandler(browser));

        createRenderProcess();
        interceptPopups();
        interceptDownloads();

        return rpc;
    }

    private void createRenderProcess() {
        // For each started render process, it waits for that process's own connection, registers
        // the process, forwards the event to observers and then answers with an empty response.
        rpc.set(StartRenderProcessCallback.class,
                (params) -> {
                    RenderProcessStarted event = params.getEvent();
                    RenderProcessId renderProcessId = event.getRenderProcessId();
                    ProcessId pid = event.getRenderProcessPid();

                    // renderProcess() can throw TimeoutException. In that case the process is not
                    // registered and observers are not notified of this start.
                    renderProcesses.add(renderProcess(event, renderProcessId, pid));

                    browser.notifyObserversAsync(event);

                    return StartRenderProcess.Response.newBuilder().build();
                });

        rpc.set(TerminateRenderProcessCallback.class,
                (params) -> {
                    RenderProcessTerminated event = params.getEvent();
                    // An unknown id, such as one whose start timed out, leaves the registry
                    // unchanged, but observers are still notified below.
                    renderProcesses.renderProcess(event.getRenderProcessId()).ifPresent(
                            renderProcess -> {
                                // The process is closed first, then dropped from the registry.
                                renderProcess.close();
                                renderProcesses.remove(renderProcess);
                            }
                    );

                    browser.notifyObserversAsync(event);

                    return TerminateRenderProcess.Response.newBuilder().build();
                });
    }

    private RenderProcess renderProcess(RenderProcessStarted event,
                                        RenderProcessId renderProcessId,
                                        ProcessId pid) {
        // Blocks until the connection with the event's id shows up on the engine's connection
        // server, and throws TimeoutException if it doesn't.
        Connection connection =
                browser.engine().connectionServer()
                       .awaitConnection(event.getConnectionId())
                       .orElseThrow(() -> new TimeoutException(
                               "Failed to find connection within a timeout"
                       ));

        return new RenderProcess(connection, renderProcessId, pid);
    }

    /**
     * Before an OpenPopup request goes on, it creates a BrowserImpl for the popup id on this
     * browser's transport connection and engine. The new object isn't kept here.
     */
    private void interceptPopups() {
        rpc.setCallbackInterceptor(
                OpenPopup.Request.class,
                request -> {
                    BrowserId popupBrowserId = request.getPopupBrowserId();
                    new BrowserImpl(connection, browser.engine(), popupBrowserId);
                    return Interceptor.Action.PROCEED;
                });
    }

    private void interceptDownloads() {
        rpc.setCallbackInterceptor(
                StartDownload.Request.class,
                request -> {
                    // The cast requires the engine's downloads to be a DownloadsImpl, or it throws
                    // ClassCastException. The download's id and target are registered before the
                    // request goes on.
                    DownloadsImpl downloads = (DownloadsImpl) browser.engine().downloads();
                    downloads.registerDownload(
                            request.getDownloadId(), request.getDownloadTarget()
                    );

                    return Interceptor.Action.PROCEED;
                });
    }

    /**
     * Passed with eventTypes() to the LocalServiceConnection built in the constructor.
     */
    private ImmutableSet<Class<? extends Callback>> callbackTypes() {
        return ImmutableSet.of(InjectCssCallback.class, InjectJsCallback.class);
    }

    private ImmutableSet<Class<? extends Event>> eventTypes() {
        // Fully qualified names keep these public event types apart from the imported rpc classes
        // of the same simple names, which createRenderProcess() handles.
        return ImmutableSet.of(BrowserClosing.class,
                               com.teamdev.jxbrowser.browser.event.RenderProcessStarted.class,
                               com.teamdev.jxbrowser.browser.event.RenderProcessTerminated.class,
                               FrameCreated.class,
                               FrameDeleted.class,
                               SpellCheckCompleted.class);
    }
}
