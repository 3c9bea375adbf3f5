/*
 * Client stub that sends zoom-service calls over an RpcChannel. The public methods and the
 * prototype lookups pick service methods by their index in the first service of the zoom proto
 * descriptor. Index 0 sets the default zoom level and 1 gets it. Index 2 is an event subscription
 * whose responses are zoom-level-changed events. The static map ties that event class to method 2
 * so methodDescriptor can find it.
 */
package com.teamdev.jxbrowser.zoom.internal.rpc;

import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Empty;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Message;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcCallback;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcChannel;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcController;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcUtil;
import com.teamdev.jxbrowser.event.internal.rpc.EventSubscription;
import com.teamdev.jxbrowser.internal.rpc.Service;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Client stub of the zoom service.
 */
public final class ZoomServiceStub implements Service {

    /**
     * Keys are event classes; the static block registers a single entry, pointing at method index
     * 2.
     */
    private static final Map<Class, Descriptors.MethodDescriptor> classDescriptorMap = new HashMap<>();

    static {
        classDescriptorMap.put(
                ZoomLevelChanged.class,
                ZoomServiceProto.getDescriptor().getServices().get(0).getMethods().get(2)
        );
    }

    private final RpcChannel channel;

    public ZoomServiceStub(RpcChannel channel) {
        this.channel = channel;
    }

    /**
     * Sets the default zoom level.
     *
     * @param controller – the controller
     * @param request    – the request
     * @param done       – the callback
     */
    public void setDefaultZoomLevel(
            RpcController controller, ZoomLevelValue request,
            RpcCallback<Empty> done) {
        // The default instance serves as the response prototype. generalizeCallback adapts the
        // caller's typed callback to the channel's generic Message callback.
        channel.callMethod(
                descriptorForType().getMethods().get(0),
                controller, request, Empty.getDefaultInstance(),
                RpcUtil.generalizeCallback(
                        done,
                        Empty.class,
                        Empty.getDefaultInstance()
                )
        );
    }

    /**
     * Gets the default zoom level.
     *
     * @param controller – the controller
     * @param request    – the request
     * @param done       – the callback
     */
    public void getDefaultZoomLevel(RpcController controller, Empty request,
            RpcCallback<ZoomLevelValue> done) {
        channel.callMethod(
                descriptorForType().getMethods().get(1),
                controller, request, ZoomLevelValue.getDefaultInstance(),
                RpcUtil.generalizeCallback(
                        done,
                        ZoomLevelValue.class,
                        ZoomLevelValue.getDefaultInstance()
                )
        );
    }

    @Override
    public Descriptors.ServiceDescriptor descriptorForType() {
        // Every index used in this class assumes this service's method order. Reordering methods
        // in the proto would change which call each index reaches.
        return ZoomServiceProto.getDescriptor().getServices().get(0);
    }

    @Override
    public Message requestPrototype(Descriptors.MethodDescriptor method) {
        switch (method.getIndex()) {
            case 0:
                return ZoomLevelValue.getDefaultInstance();
            case 1:
                return Empty.getDefaultInstance();
            case 2:
                return EventSubscription.getDefaultInstance();
            default:
                // Only indexes 0 to 2 are handled; any other index throws here.
                throw new AssertionError("Can't get here.");
        }
    }

    @Override
    public Message responsePrototype(Descriptors.MethodDescriptor method) {
        switch (method.getIndex()) {
            case 0:
                return Empty.getDefaultInstance();
            case 1:
                return ZoomLevelValue.getDefaultInstance();
            case 2:
                return ZoomLevelChanged.getDefaultInstance();
            default:
                throw new AssertionError("Can't get here.");
        }
    }

    @Override
    public Optional<Descriptors.MethodDescriptor> methodDescriptor(Class eventClass) {
        // Matches when the requested class is the registered class or one of its supertypes, so
        // asking for a superclass of ZoomLevelChanged finds method 2. An unrelated class gives an
        // empty Optional.
        for (Map.Entry<Class, Descriptors.MethodDescriptor> entry : classDescriptorMap.entrySet()) {
            if (eventClass.isAssignableFrom(entry.getKey())) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }
}
