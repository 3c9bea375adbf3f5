/*
 * Converts values between Java and JavaScript for one frame and keeps what it creates on the way
 * so it can be closed together. toValue builds a JsValue message from a Java object: DOM event
 * targets and JS object wrappers go by their identifiers, numbers, booleans and strings are
 * copied, null becomes null-or-undefined, and any other Java object is registered as a proxy that
 * the page can call back into. toObject goes the other way: primitives and null become plain Java
 * values, while object and function identifiers, proxy identifiers and node info are wrapped or
 * resolved and JS object wrappers are recorded in jsObjects. close shuts jsObjects and the proxy
 * registry before the context itself.
 */
package com.teamdev.jxbrowser.frame.internal;

import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.dom.event.internal.EventTargetImpl;
import com.teamdev.jxbrowser.dom.internal.rpc.NodeInfo;
import com.teamdev.jxbrowser.internal.CloseableImpl;
import com.teamdev.jxbrowser.internal.CloseableMap;
import com.teamdev.jxbrowser.internal.ProtobufMessages;
import com.teamdev.jxbrowser.internal.rpc.JsObjectId;
import com.teamdev.jxbrowser.internal.rpc.JsObjectProxyId;
import com.teamdev.jxbrowser.internal.rpc.transport.Connection;
import com.teamdev.jxbrowser.js.JsFunctionCallback;
import com.teamdev.jxbrowser.js.internal.JsFunctionImpl;
import com.teamdev.jxbrowser.js.internal.JsObjectImpl;
import com.teamdev.jxbrowser.js.internal.rpc.JsValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public final class JsContext extends CloseableImpl {

    private final FrameImpl frame;

    private final PageContext pageContext;
    private final JsAccessibleObjects jsAccessibleObjects;
    /**
     * JS object wrappers keyed by their id, so closing the context closes each one; a second
     * registration under the same id replaces the first.
     */
    private final CloseableMap<JsObjectId, JsObjectImpl> jsObjects;

    private JsContext(FrameImpl frame, PageContext pageContext) {
        this.frame = frame;
        this.jsObjects = CloseableMap.wrap(new ConcurrentHashMap<>());
        this.pageContext = pageContext;
        this.jsAccessibleObjects = new JsAccessibleObjects();
    }

    /**
     * Null frame or page context fails here with NullPointerException, before any state is built.
     */
    static JsContext newInstance(FrameImpl frame, PageContext pageContext) {
        Preconditions.checkNotNull(frame);
        Preconditions.checkNotNull(pageContext);
        return new JsContext(frame, pageContext);
    }

    void registerJsObject(JsObjectImpl jsObject) {
        jsObjects.put(jsObject.id(), jsObject);
    }

    public FrameImpl frame() {
        return frame;
    }

    /**
     * Wrappers and proxied Java objects are closed first, then the context is marked closed.
     */
    @Override
    public void close() {
        jsObjects.close();
        jsAccessibleObjects.close();
        super.close();
    }

    Optional<Object> jsAccessibleObject(JsObjectProxyId proxyId) {
        return jsAccessibleObjects.getJavaObject(proxyId);
    }

    /**
     * The cast to T is unchecked, so a wrong T fails at the caller's assignment: a JS number comes
     * back as Double, and asking for Integer throws ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    public <T> T toObject(JsValue jsValue) {
        if (isConvertible(jsValue)) {
            return convert(jsValue);
        }
        return wrap(jsValue);
    }

    /**
     * EventTargetImpl must be tested before JsObjectImpl because it is passed to checkSameContext
     * and so is itself a JsObjectImpl; swapping the order would send event targets as plain object
     * ids instead of node info.
     */
    public JsValue toValue(@Nullable Object object) {
        JsValue.Builder builder = JsValue.newBuilder();
        if (object instanceof EventTargetImpl) {
            EventTargetImpl eventTarget = (EventTargetImpl) object;
            checkSameContext(eventTarget);
            builder.setNodeInfo(eventTarget.nodeInfo());
        } else if (object instanceof JsObjectImpl) {
            JsObjectImpl jsObject = (JsObjectImpl) object;
            checkSameContext(jsObject);
            builder.setObjectId(jsObject.id());
        } else if (object instanceof Number) {
            // Every Number is sent as a double, so large longs lose precision: 9007199254740993L
            // arrives as 9007199254740992.
            builder.setNumberValue(((Number) object).doubleValue());
        } else if (object instanceof Boolean) {
            builder.setBoolValue((Boolean) object);
        } else if (object instanceof String) {
            builder.setStringValue((String) object);
        } else if (object == null) {
            builder.setIsNullOrUndefined(true);
        } else if (object instanceof JsFunctionCallback) {
            // Callbacks become JS functions in the page, any other Java object becomes a proxy
            // object.
            JsObjectProxyId proxyId = registerJavaObject(object, true);
            builder.setFunctionCallbackId(proxyId);
        } else {
            JsObjectProxyId proxyId = registerJavaObject(object, false);
            builder.setObjectProxyId(proxyId);
        }
        return builder.build();
    }

    public Collection<JsValue> toValues(Object... objects) {
        Collection<JsValue> result = new ArrayList<>();
        for (Object object : objects) {
            result.add(toValue(object));
        }
        return result;
    }

    /**
     * Ids only mean something in the context that issued them, so an object from another context
     * (another frame) fails with IllegalArgumentException.
     */
    private void checkSameContext(JsObjectImpl jsObject) {
        Preconditions.checkArgument(jsObject.jsContext().equals(this));
    }

    /**
     * An object already registered reuses its id, so passing the same Java object twice creates
     * only one proxy in the frame; the lookup ignores isFunction.
     */
    private JsObjectProxyId registerJavaObject(Object object, boolean isFunction) {
        return jsAccessibleObjects.getId(object)
                                  .orElseGet(() -> {
                                      JsObjectProxyId id = isFunction ?
                                                           frame.createJsProxyFunction() :
                                                           frame.createJsProxyObject();
                                      jsAccessibleObjects.add(id, object);
                                      return id;
                                  });
    }

    private Connection connection() {
        return frame.renderProcess().connection();
    }

    private boolean isConvertible(JsValue jsValue) {
        // The null-or-undefined flag is checked before the value case and wins over it.
        if (jsValue.getIsNullOrUndefined()) {
            return true;
        }
        switch (jsValue.getValueCase()) {
            case NUMBER_VALUE:
            case STRING_VALUE:
            case BOOL_VALUE:
                return true;
            default:
                return false;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T convert(JsValue jsValue) {
        if (jsValue.getIsNullOrUndefined()) {
            return null;
        }
        JsValue.ValueCase valueCase = jsValue.getValueCase();
        if (valueCase == JsValue.ValueCase.BOOL_VALUE) {
            return (T) Boolean.valueOf(jsValue.getBoolValue());
        } else if (valueCase == JsValue.ValueCase.NUMBER_VALUE) {
            // Integral JS numbers also come back as Double, e.g. 42 becomes 42.0.
            return (T) Double.valueOf(jsValue.getNumberValue());
        } else if (valueCase == JsValue.ValueCase.STRING_VALUE) {
            return (T) jsValue.getStringValue();
        }
        throw new IllegalArgumentException(
                String.format("Couldn't convert %s to Java object", valueCase));
    }

    @SuppressWarnings("unchecked")
    private <T> T wrap(JsValue jsValue) {
        Object result = null;
        if (jsValue.getValueCase() == JsValue.ValueCase.OBJECT_ID) {
            result = new JsObjectImpl(connection(), this, jsValue.getObjectId());
        }
        if (jsValue.getValueCase() == JsValue.ValueCase.FUNCTION_ID) {
            result = new JsFunctionImpl(connection(), this, jsValue.getFunctionId());
        }
        if (jsValue.getValueCase() == JsValue.ValueCase.OBJECT_PROXY_ID) {
            // Returns the very Java instance that toValue registered, so a proxied object survives
            // a round trip unchanged; an unknown id leaves result null.
            Optional<Object> optionalObject = jsAccessibleObject(jsValue.getObjectProxyId());
            if (optionalObject.isPresent()) {
                result = optionalObject.get();
            }
        }
        if (jsValue.getValueCase() == JsValue.ValueCase.NODE_INFO) {
            NodeInfo nodeInfo = jsValue.getNodeInfo();
            // A default NodeInfo carries no node, so result stays null and the value is rejected
            // below.
            if (!ProtobufMessages.isDefault(nodeInfo)) {
                result = pageContext.domContext()
                                    .toNode(nodeInfo);
            }
        }
        if (result != null) {
            // Only JsObjectImpl results are recorded for closing; proxied Java objects and nodes
            // are returned as they are.
            if (result instanceof JsObjectImpl) {
                registerJsObject((JsObjectImpl)result);
            }
            return (T) result;
        }
        throw new IllegalArgumentException(
                String.format("Unsupported JS value type: %s", jsValue.getValueCase()));
    }
}
