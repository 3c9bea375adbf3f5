/*
 * Answers shared-memory open and close requests arriving over the GPU process connection by
 * calling the toolkit JNI library. The constructor subscribes to connection-created events and
 * also attaches at once if a GPU connection already exists. Each newly attached GPU connection
 * closes the previous RPC service, builds a new one and registers two callbacks: opening turns a
 * name and size into a native memory id returned in the response, and closing releases memory by
 * that id.
 */
package com.teamdev.jxbrowser.internal.memory;

import com.teamdev.jxbrowser.Closeable;
import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.engine.callback.internal.CloseMemoryCallback;
import com.teamdev.jxbrowser.engine.callback.internal.OpenMemoryCallback;
import com.teamdev.jxbrowser.engine.internal.EngineImpl;
import com.teamdev.jxbrowser.internal.ToolkitLibrary;
import com.teamdev.jxbrowser.internal.rpc.ConnectionCreated;
import com.teamdev.jxbrowser.internal.rpc.ConnectionId;
import com.teamdev.jxbrowser.internal.rpc.ConnectionType;
import com.teamdev.jxbrowser.internal.rpc.EngineId;
import com.teamdev.jxbrowser.internal.rpc.MemoryId;
import com.teamdev.jxbrowser.internal.rpc.ServiceConnection;
import com.teamdev.jxbrowser.internal.rpc.ServiceConnectionImpl;
import com.teamdev.jxbrowser.internal.rpc.transport.Connection;
import com.teamdev.jxbrowser.internal.rpc.transport.ConnectionServer;
import com.teamdev.jxbrowser.os.internal.rpc.CloseMemory;
import com.teamdev.jxbrowser.os.internal.rpc.MemoryInfo;
import com.teamdev.jxbrowser.os.internal.rpc.OpenMemory;
import com.teamdev.jxbrowser.os.internal.rpc.SharedMemoryManagerStub;

import java.util.Optional;

/**
 * Performs the tasks of opening and closing a shared memory for the GPU process.
 * <p>
 * The open/close commands come over the GPU process connection and are executed
 * using the "browsercore_toolkit" JNI library.
 */
public final class SharedMemoryManager {

    private final EngineId engineId;
    private final ToolkitLibrary toolkitLibrary;
    private final ConnectionServer connectionServer;
    private ServiceConnection<SharedMemoryManagerStub> rpc;

    public static SharedMemoryManager newInstance(EngineImpl engine) {
        Preconditions.checkNotNull(engine);
        return new SharedMemoryManager(engine);
    }

    private SharedMemoryManager(EngineImpl engine) {
        this.engineId = engine.id();
        this.toolkitLibrary = ToolkitLibrary.instance();
        this.connectionServer = engine.connectionServer();
        // Subscribing before querying the existing connection covers a GPU connection that appears
        // between the two calls.
        connectionServer.on(ConnectionCreated.class, this::onConnectionCreated);
        connectionServer.getConnection(ConnectionType.GPU).ifPresent(this::onGpuConnectionCreated);
    }

    private void onConnectionCreated(ConnectionCreated event) {
        if (event.getConnectionType().equals(ConnectionType.GPU)) {
            ConnectionId connectionId = event.getConnectionId();
            // Waits for the connection with this id; if the result is empty, nothing is attached.
            connectionServer.awaitConnection(connectionId)
                            .ifPresent(this::onGpuConnectionCreated);
        }
    }

    private void onGpuConnectionCreated(Connection connection) {
        // Closes the service bound to an earlier GPU connection, if any, so its callbacks stop
        // answering once a new connection takes over.
        rpc().ifPresent(Closeable::close);
        rpc = new ServiceConnectionImpl<>(engineId, connection, SharedMemoryManagerStub::new);
        rpc.set(OpenMemoryCallback.class, (OpenMemoryCallback) params -> {
            MemoryInfo memoryInfo = params.getMemoryInfo();
            // The native id is wrapped in a MemoryId for the response; the close callback below
            // passes such an id value to closeMemory.
            long memoryId = toolkitLibrary.openMemory(memoryInfo.getName(), memoryInfo.getSize());
            return OpenMemory.Response
                    .newBuilder()
                    .setId(MemoryId.newBuilder().setValue(memoryId).build())
                    .build();
        });
        rpc.set(CloseMemoryCallback.class, (CloseMemoryCallback) params -> {
            toolkitLibrary.closeMemory(params.getId().getValue());
            return CloseMemory.Response.getDefaultInstance();
        });
    }

    /**
     * Empty until the first GPU connection has been attached.
     */
    private Optional<ServiceConnection<SharedMemoryManagerStub>> rpc() {
        return Optional.ofNullable(rpc);
    }
}
