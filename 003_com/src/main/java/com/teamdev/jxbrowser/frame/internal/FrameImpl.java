/*
 * Represents one frame of a browser page and connects it to the renderer over a frame-scoped RPC
 * connection on the render process. The constructor installs handlers for requests coming from the
 * renderer: member access checks, field reads and writes, method invocation, object type queries,
 * CSS and JS injection decisions and page context closing. It also forwards spell-check events to
 * the browser. Most public operations first check that the frame is not closed, then send a
 * request carrying this frame's id through the frame stub, or through the browser stub for the
 * parent and children queries. Java objects exposed to JavaScript are resolved by proxy id through
 * the page context's JsContext, and reflection picks a public instance field or method that passes
 * isAccessibleFromJs. A static registry keyed by frame id turns ids returned by the renderer back
 * into frame instances; register fills it and unregister empties it.
 */
package com.teamdev.jxbrowser.frame.internal;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.internal.BrowserImpl;
import com.teamdev.jxbrowser.browser.internal.RenderProcess;
import com.teamdev.jxbrowser.browser.internal.rpc.BrowserStub;
import com.teamdev.jxbrowser.browser.internal.rpc.TargetFrame;
import com.teamdev.jxbrowser.deps.com.google.protobuf.BoolValue;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.PointInspection;
import com.teamdev.jxbrowser.dom.internal.rpc.NodeInfo;
import com.teamdev.jxbrowser.dom.internal.rpc.StorageType;
import com.teamdev.jxbrowser.frame.EditorCommand;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.frame.LoadDataParams;
import com.teamdev.jxbrowser.frame.LoadHtmlParams;
import com.teamdev.jxbrowser.frame.WebStorage;
import com.teamdev.jxbrowser.frame.internal.callback.CanAccessMemberCallback;
import com.teamdev.jxbrowser.frame.internal.callback.ClosePageContextCallback;
import com.teamdev.jxbrowser.frame.internal.callback.GetObjectTypeCallback;
import com.teamdev.jxbrowser.frame.internal.callback.InjectCssCallback;
import com.teamdev.jxbrowser.frame.internal.callback.InjectJsCallback;
import com.teamdev.jxbrowser.frame.internal.callback.InvokeMethodCallback;
import com.teamdev.jxbrowser.frame.internal.callback.ReadFieldCallback;
import com.teamdev.jxbrowser.frame.internal.callback.UpdateFieldCallback;
import com.teamdev.jxbrowser.frame.internal.rpc.CanAccessMember;
import com.teamdev.jxbrowser.frame.internal.rpc.ClosePageContext;
import com.teamdev.jxbrowser.frame.internal.rpc.CreateJsProxyObjectRequest;
import com.teamdev.jxbrowser.frame.internal.rpc.EditorCommandName;
import com.teamdev.jxbrowser.frame.internal.rpc.ExecuteJavaScriptRequest;
import com.teamdev.jxbrowser.frame.internal.rpc.FrameCreated;
import com.teamdev.jxbrowser.frame.internal.rpc.FrameStub;
import com.teamdev.jxbrowser.frame.internal.rpc.GetObjectType;
import com.teamdev.jxbrowser.frame.internal.rpc.InvokeMethod;
import com.teamdev.jxbrowser.frame.internal.rpc.LoadDataRequest;
import com.teamdev.jxbrowser.frame.internal.rpc.LoadHtmlRequest;
import com.teamdev.jxbrowser.frame.internal.rpc.LoadUrlRequest;
import com.teamdev.jxbrowser.frame.internal.rpc.Location;
import com.teamdev.jxbrowser.frame.internal.rpc.MemberAccessError;
import com.teamdev.jxbrowser.frame.internal.rpc.MemberType;
import com.teamdev.jxbrowser.frame.internal.rpc.MemberUpdateError;
import com.teamdev.jxbrowser.frame.internal.rpc.ReadField;
import com.teamdev.jxbrowser.frame.internal.rpc.SpellCheckCompleted;
import com.teamdev.jxbrowser.frame.internal.rpc.UpdateField;
import com.teamdev.jxbrowser.internal.CloseableImpl;
import com.teamdev.jxbrowser.internal.IdMap;
import com.teamdev.jxbrowser.internal.reflect.Fields;
import com.teamdev.jxbrowser.internal.reflect.Methods;
import com.teamdev.jxbrowser.internal.reflect.Types;
import com.teamdev.jxbrowser.internal.rpc.FrameId;
import com.teamdev.jxbrowser.internal.rpc.FrameIdList;
import com.teamdev.jxbrowser.internal.rpc.JsObjectProxyId;
import com.teamdev.jxbrowser.internal.rpc.PageContextId;
import com.teamdev.jxbrowser.internal.rpc.Protobuf;
import com.teamdev.jxbrowser.internal.rpc.ServiceConnectionImpl;
import com.teamdev.jxbrowser.internal.rpc.transport.Connection;
import com.teamdev.jxbrowser.internal.rpc.transport.RpcCallback;
import com.teamdev.jxbrowser.internal.string.StringPreconditions;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsAccessibleClasses;
import com.teamdev.jxbrowser.js.JsFunctionCallback;
import com.teamdev.jxbrowser.js.Json;
import com.teamdev.jxbrowser.js.internal.JsonImpl;
import com.teamdev.jxbrowser.js.internal.rpc.JsError;
import com.teamdev.jxbrowser.js.internal.rpc.JsValue;
import com.teamdev.jxbrowser.js.internal.rpc.ReturnValue;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.ui.Point;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import static com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions.checkArgument;
import static com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions.checkNotNull;
import static com.teamdev.jxbrowser.deps.com.google.common.collect.ImmutableList.toImmutableList;
import static com.teamdev.jxbrowser.internal.ProtobufMessages.isDefault;
import static com.teamdev.jxbrowser.internal.SystemProperties.hasProperty;
import static com.teamdev.jxbrowser.internal.Wrappers.unwrap;
import static java.lang.String.format;
import static java.util.stream.Collectors.toList;

/**
 * Represents an individual HTML frame, which is part of the multi-frame web document.
 */
public final class FrameImpl extends CloseableImpl implements Frame {

    /**
     * Registry shared by all frames of all browsers in the process. Only register and unregister
     * change it; the constructor does not add the frame, so a new frame cannot be found by id
     * until register is called.
     */
    private static final IdMap<FrameId, FrameImpl> frames = new IdMap<>();

    /**
     * Key in the static registry, target of the frame RPC connection, and the frame id set on
     * every outgoing request.
     */
    private final FrameId id;
    /**
     * Taken from the FrameCreated event and fixed for the life of the object.
     */
    private final boolean isMain;

    private final JsonImpl json;
    private final BrowserImpl browser;
    /**
     * Holds the page contexts that incoming requests and JsValues refer to by PageContextId; a
     * single context is closed by the ClosePageContext handler, and all are closed in close().
     */
    private final PageContexts pageContexts;

    /**
     * Both storages are built on the render process connection for this frame id and are closed
     * first in close().
     */
    private final WebStorageImpl localStorage;
    private final WebStorageImpl sessionStorage;

    private final RenderProcess renderProcess;
    /**
     * Frame-scoped connection that carries frame calls out and the renderer's callback requests
     * in; browserRpc below uses the browser's own connection and serves only the parent and
     * children queries.
     */
    private final ServiceConnectionImpl<FrameStub> rpc;
    private final ServiceConnectionImpl<BrowserStub> browserRpc;

    /**
     * Returns an empty Optional when no frame with this id is registered, for example before
     * register or after unregister.
     */
    public static Optional<FrameImpl> findImpl(FrameId frame) {
        checkNotNull(frame);
        Logger.debug(() -> "Finding frame with id: " + frame);
        return frames.find(frame);
    }

    /**
     * The identity map widens Optional<FrameImpl> to Optional<Frame>, since Optional is not
     * covariant.
     */
    public static Optional<Frame> find(FrameId frame) {
        checkNotNull(frame);
        return findImpl(frame).map(fr -> fr);
    }

    /**
     * Throws an IllegalStateException with no message when the id is not registered; children()
     * relies on this, so an unregistered child id makes children() fail.
     */
    public static FrameImpl of(FrameId id) {
        checkNotNull(id);
        return findImpl(id)
                .orElseThrow(IllegalStateException::new);
    }

    /**
     * Builds a frame from the renderer's creation event; the new frame is attached to the render
     * process but not yet put in the static registry.
     */
    public static FrameImpl onEvent(BrowserImpl browser, RenderProcess process,
                                    FrameCreated event) {
        return new FrameImpl(browser, process, event.getFrameId(), event.getIsMainFrame());
    }

    private FrameImpl(BrowserImpl browser, RenderProcess renderProcess,
                      FrameId frameId, boolean isMain) {
        this.id = checkNotNull(frameId);
        this.browser = checkNotNull(browser);
        this.renderProcess = checkNotNull(renderProcess);
        this.isMain = isMain;

        // Storages and the frame RPC use the render process connection, while browserRpc is built
        // on the browser's connection.
        Connection connection = renderProcess.connection();

        this.localStorage = new WebStorageImpl(connection, StorageType.LOCAL, frameId);
        this.sessionStorage = new WebStorageImpl(connection, StorageType.SESSION, frameId);
        // Both helpers receive this frame during construction.
        this.json = new JsonImpl(this);
        this.pageContexts = new PageContexts(this);

        browserRpc = new ServiceConnectionImpl<>(browser.id(), browser.connection(), BrowserStub::new);
        rpc = new ServiceConnectionImpl<>(frameId, connection, FrameStub::new);

        // Each cast picks the functional interface, which binds the matching processCallback
        // overload by parameter type; the value each handler returns is sent back as the reply to
        // the renderer.
        rpc.set(CanAccessMemberCallback.class, (CanAccessMemberCallback) this::processCallback);
        rpc.set(UpdateFieldCallback.class, (UpdateFieldCallback) this::processCallback);
        rpc.set(ReadFieldCallback.class, (ReadFieldCallback) this::processCallback);
        rpc.set(GetObjectTypeCallback.class, (GetObjectTypeCallback) this::processCallback);
        rpc.set(InvokeMethodCallback.class, (InvokeMethodCallback) this::processCallback);
        rpc.set(InjectCssCallback.class, (InjectCssCallback) this::processCallback);
        rpc.set(InjectJsCallback.class, (InjectJsCallback) this::processCallback);
        // Unlike the handlers above, this one replies through the action object instead of
        // returning a response message.
        rpc.set(ClosePageContextCallback.class, (ClosePageContextCallback) this::closePageContext);

        // Spell-check results for this frame are handed unchanged to the browser's observers.
        rpc.on(SpellCheckCompleted.class, browser::notifyObservers);

        // The frame joins the render process last, once the storages, connections and all handlers
        // are in place.
        renderProcess.addFrame(this);
    }

    /**
     * Closes the named page context and then calls proceed to acknowledge the request.
     */
    private void closePageContext(ClosePageContext.Request request, ClosePageContextCallback.Action tell) {
        PageContextId contextId = request.getPageContextId();
        pageContexts.close(contextId);
        tell.proceed();
    }

    /**
     * Delegates the injection decision to the InjectJsCallback registered on the browser; with
     * none registered, the answer is proceed.
     */
    private com.teamdev.jxbrowser.browser.callback.InjectJsCallback.Response processCallback(
            com.teamdev.jxbrowser.browser.callback.InjectJsCallback.Params params) {
        return browser.get(com.teamdev.jxbrowser.browser.callback.InjectJsCallback.class)
                      .map(callback -> callback.on(params))
                      .orElse(com.teamdev.jxbrowser.browser.callback.InjectJsCallback.Response.proceed());
    }

    /**
     * Same as the JS variant: uses the browser's InjectCssCallback if one is registered, otherwise
     * proceed.
     */
    private com.teamdev.jxbrowser.browser.callback.InjectCssCallback.Response processCallback(
            com.teamdev.jxbrowser.browser.callback.InjectCssCallback.Params params) {
        return browser.get(com.teamdev.jxbrowser.browser.callback.InjectCssCallback.class)
                      .map(callback -> callback.on(params))
                      .orElse(com.teamdev.jxbrowser.browser.callback.InjectCssCallback.Response.proceed());
    }

    /**
     * Resolves the proxy id in the request's page context. A JsFunctionCallback is called directly
     * whatever the method name, "Symbol.toPrimitive" (compared case-insensitively) gets the
     * primitive conversion, and any other name goes to reflective lookup. An exception from any of
     * these paths, including one thrown by the called Java method, is turned into a JsError reply
     * rather than escaping the handler. An unknown proxy id also yields a JsError, "No such java
     * object".
     */
    private InvokeMethod.Response processCallback(InvokeMethod.Request params) {
        JsObjectProxyId objectProxyId = params.getObjectProxyId();
        JsContext jsContext = pageContext(params.getPageContextId()).jsContext();
        Optional<Object> object = jsContext.jsAccessibleObject(objectProxyId);
        if (object.isPresent()) {
            try {
                String methodName = params.getMethodName();
                List<JsValue> args = params.getArgList();
                Object result;
                // The function check comes first, so a callback object receives every call,
                // including a "Symbol.toPrimitive" one.
                if (object.get() instanceof JsFunctionCallback) {
                    result = invokeCallbackMethod((JsFunctionCallback) object.get(), args);
                } else if (methodName.equalsIgnoreCase("Symbol.toPrimitive")) {
                    result = handleSymbolToPrimitive(object.get(), args);
                } else {
                    result = invokeMethod(object.get(), methodName, args);
                }
                // The result is converted in the JsContext of the request's page context.
                JsValue jsValue = jsContext.toValue(result);
                return invokeMethodResponse(jsValue);
            } catch (Exception e) {
                return invokeMethodErrorResponse(e);
            }
        }
        return invokeMethodResponse("No such java object");
    }

    private CanAccessMember.Response processCallback(CanAccessMember.Request params) {
        JsObjectProxyId objectProxyId = params.getObjectProxyId();
        JsContext jsContext = pageContext(params.getPageContextId()).jsContext();
        Optional<Object> optionalObject = jsContext.jsAccessibleObject(objectProxyId);
        if (!optionalObject.isPresent()) {
            return canAccessMemberResponse(MemberAccessError.OBJECT_NOT_FOUND);
        }
        Object object = optionalObject.get();
        if (object instanceof JsFunctionCallback) {
            return CanAccessMember.Response.newBuilder()
                                           .setCan(MemberType.METHOD)
                                           .build();
        }
        String memberName = params.getMemberName();
        // Every overload with this exact name counts here; parameter types are only compared
        // later, when the method is invoked.
        Set<Method> methodsByName = Methods.findMethods(object.getClass(),
                                                        method -> method.getName()
                                                                        .equals(memberName));
        Optional<Field> optionalField = Fields.findField(object.getClass(), memberName);

        boolean methodsPresent = !methodsByName.isEmpty();
        boolean fieldPresent = optionalField.isPresent();

        if (!methodsPresent && !fieldPresent) {
            return canAccessMemberResponse(MemberAccessError.MEMBER_NOT_FOUND);
        }
        // A single accessible overload is enough to count the name as an accessible method.
        boolean isAnyMethodAccessible = methodsByName
                .stream()
                .anyMatch(this::isAccessibleFromJs);
        boolean isFieldAccessible = optionalField.map(this::isAccessibleFromJs)
                                                 .orElse(false);

        if (isAnyMethodAccessible && isFieldAccessible) {
            return canAccessMemberResponse(MemberAccessError.AMBIGUOUS_MEMBERS);
        }
        if (isFieldAccessible) {
            return CanAccessMember.Response.newBuilder()
                                           .setCan(MemberType.FIELD)
                                           .build();
        }
        if (isAnyMethodAccessible) {
            return CanAccessMember.Response.newBuilder()
                                           .setCan(MemberType.METHOD)
                                           .build();
        }
        return canAccessMemberResponse(MemberAccessError.MEMBER_INACCESSIBLE);
    }

    /**
     * Writes a field from JavaScript. An unknown object and an unknown field name both return
     * OBJECT_NOT_FOUND, a field that fails isAccessibleFromJs returns MEMBER_INACCESSIBLE, and any
     * other field is passed to setFieldValue.
     */
    private UpdateField.Response processCallback(UpdateField.Request params) {
        JsContext jsContext = pageContext(params.getPageContextId()).jsContext();
        Optional<Object> object = jsContext.jsAccessibleObject(params.getObjectProxyId());
        if (object.isPresent()) {
            Optional<Field> optionalField = Fields.findField(object.get()
                                                                   .getClass(),
                                                             params.getFieldName());
            if (optionalField.isPresent()) {
                Field field = optionalField.get();
                if (isAccessibleFromJs(field)) {
                    return setFieldValue(jsContext, object.get(), field, params.getValue());
                } else {
                    return updateFieldResponse(MemberAccessError.MEMBER_INACCESSIBLE);
                }
            }
        }
        // Reached both when the proxy id is unknown and when the class has no field of that name.
        return updateFieldResponse(MemberAccessError.OBJECT_NOT_FOUND);
    }

    /**
     * Reads a field for JavaScript and converts its value in the request's JsContext. A missing
     * object or field returns OBJECT_NOT_FOUND. A field that fails the access rules, or that
     * reflection refuses with IllegalAccessException, returns MEMBER_INACCESSIBLE.
     */
    private ReadField.Response processCallback(ReadField.Request params) {
        JsContext jsContext = pageContext(params.getPageContextId()).jsContext();
        Optional<Object> object = jsContext.jsAccessibleObject(params.getObjectProxyId());
        if (!object.isPresent()) {
            return readFieldResponse(MemberAccessError.OBJECT_NOT_FOUND);
        }
        Optional<Field> optionalField = Fields.findField(object.get()
                                                               .getClass(), params.getFieldName());
        if (!optionalField.isPresent()) {
            // A missing field reports OBJECT_NOT_FOUND, as in the update handler.
            return readFieldResponse(MemberAccessError.OBJECT_NOT_FOUND);
        }
        Field field = optionalField.get();
        if (isAccessibleFromJs(field)) {
            try {
                Object value = field.get(object.get());
                JsValue jsValue = jsContext.toValue(value);
                return ReadField.Response.newBuilder()
                                         .setField(jsValue)
                                         .build();
            } catch (IllegalAccessException e) {
                return readFieldResponse(MemberAccessError.MEMBER_INACCESSIBLE);
            }
        }
        return readFieldResponse(MemberAccessError.MEMBER_INACCESSIBLE);
    }

    /**
     * Replies with the runtime class name from Class.getName, so a nested class appears as
     * "Outer$Inner". An exception is logged and its message is sent back as a JsError; an unknown
     * proxy id gets "No such java object".
     */
    private GetObjectType.Response processCallback(GetObjectType.Request params) {
        JsContext jsContext = pageContext(params.getPageContextId()).jsContext();
        Optional<Object> object = jsContext.jsAccessibleObject(params.getObjectProxyId());
        if (object.isPresent()) {
            try {
                String result = object.get()
                                      .getClass()
                                      .getName();
                return GetObjectType.Response.newBuilder()
                                             .setObjectType(result)
                                             .build();
            } catch (Exception e) {
                Logger.error("Failed to get class name", e);

                return getObjectTypeResponse(e.getMessage());
            }
        }
        return getObjectTypeResponse("No such java object");
    }

    /**
     * Implements JavaScript's Symbol.toPrimitive for a Java object and needs exactly one string
     * hint; otherwise checkArgument throws, and the caller turns that into a JsError. Hints are
     * compared case-insensitively: "number" gives NaN, while "string" and "default" give "[object
     * " plus the class name plus "]", e.g. "[object java.util.ArrayList]". Any other hint throws
     * IllegalArgumentException.
     */
    private Object handleSymbolToPrimitive(Object object, List<JsValue> args) {
        checkArgument(args.size() == 1);
        JsValue hint = args.get(0);
        checkArgument(hint.getValueCase() == JsValue.ValueCase.STRING_VALUE);
        String hintValue = hint.getStringValue();
        if (hintValue.equalsIgnoreCase("number")) {
            return Double.NaN;
        } else if (hintValue.equalsIgnoreCase("string")) {
            return "[object " + object.getClass()
                                      .getName() + "]";
        } else if (hintValue.equalsIgnoreCase("default")) {
            // Behave like a string.
            return "[object " + object.getClass()
                                      .getName() + "]";
        }
        throw new IllegalArgumentException("Unsupported 'Symbol.toPrimitive' hint: " + hintValue);
    }

    /**
     * Success reply: the converted value is wrapped in the ReturnValue's js_value case.
     */
    private InvokeMethod.Response invokeMethodResponse(JsValue value) {
        return InvokeMethod.Response.newBuilder()
                                    .setReturnValue(ReturnValue.newBuilder()
                                                               .setJsValue(value)
                                                               .build())
                                    .build();
    }

    /**
     * Error reply: the text becomes the message of the JsError that JavaScript receives.
     */
    private InvokeMethod.Response invokeMethodResponse(String message) {
        return InvokeMethod.Response.newBuilder()
                                    .setReturnValue(
                                            ReturnValue.newBuilder()
                                                       .setJsError(JsError.newBuilder()
                                                                          .setMessage(message)
                                                                          .build())
                                                       .build()
                                    ).build();
    }

    /**
     * A failure inside a reflectively called method arrives wrapped in InvocationTargetException,
     * so its cause is reported instead of the wrapper. The text is the exception's toString, then
     * " in ", then its top stack frame, e.g. "java.lang.IllegalStateException: bad in
     * pkg.Foo.bar(Foo.java:10)".
     */
    private InvokeMethod.Response invokeMethodErrorResponse(Exception e) {
        final String errorMessage;
        if (e instanceof InvocationTargetException) {
            final Throwable cause = e.getCause();
            errorMessage = cause.toString() + " in " + cause.getStackTrace()[0];
        } else {
            errorMessage = e.toString() + " in " + e.getStackTrace()[0];
        }
        return invokeMethodResponse(errorMessage);
    }

    /**
     * Sets the cannot case, which carries the reason access was refused.
     */
    private CanAccessMember.Response canAccessMemberResponse(MemberAccessError result) {
        return CanAccessMember.Response.newBuilder()
                                       .setCannot(result)
                                       .build();
    }

    /**
     * The two overloads fill different cases of the reply: this one an access error, the next one
     * an update error such as WRITING_NULL or CONVERSION_ERROR.
     */
    private UpdateField.Response updateFieldResponse(MemberAccessError result) {
        return UpdateField.Response.newBuilder()
                                   .setAccessError(result)
                                   .build();
    }

    private UpdateField.Response updateFieldResponse(MemberUpdateError result) {
        return UpdateField.Response.newBuilder()
                                   .setUpdateError(result)
                                   .build();
    }

    /**
     * Error reply for a field read.
     */
    private ReadField.Response readFieldResponse(MemberAccessError result) {
        return ReadField.Response.newBuilder()
                                 .setError(result)
                                 .build();
    }

    /**
     * Converts the incoming JsValue in the given context before writing. A null value for a
     * primitive field is rejected up front as WRITING_NULL. Without that check, Field.set would
     * throw IllegalArgumentException and the reply would be the less specific CONVERSION_ERROR.
     * Other IllegalArgumentExceptions from Field.set, such as a String set into an int field, map
     * to CONVERSION_ERROR, and IllegalAccessException maps to MEMBER_INACCESSIBLE. Success is
     * signalled with an empty message.
     */
    private UpdateField.Response setFieldValue(JsContext context,
                                               Object javaObject, Field field, JsValue newValue) {
        Object fieldValue = context.toObject(newValue);
        if (fieldValue == null && field.getType()
                                       .isPrimitive()) {
            return updateFieldResponse(MemberUpdateError.WRITING_NULL);
        }
        try {
            field.set(javaObject, fieldValue);
        } catch (IllegalAccessException e) {
            return updateFieldResponse(MemberAccessError.MEMBER_INACCESSIBLE);
        } catch (IllegalArgumentException e) {
            return updateFieldResponse(MemberUpdateError.CONVERSION_ERROR);
        }
        return UpdateField.Response.newBuilder()
                                   .setSuccess(Protobuf.empty())
                                   .build();
    }

    private GetObjectType.Response getObjectTypeResponse(String message) {
        return GetObjectType.Response.newBuilder()
                                     .setError(JsError.newBuilder()
                                                      .setMessage(message)
                                                      .build())
                                     .build();
    }

    /**
     * The node info must not be the default (empty) message; the DOM context comes from the page
     * context named in the node.
     */
    public DomContext domContext(NodeInfo nodeInfo) {
        checkArgument(!isDefault(nodeInfo));
        PageContextId contextId = nodeInfo.getPageContextId();
        return pageContext(contextId).domContext();
    }

    @Override
    public RenderProcess renderProcess() {
        return renderProcess;
    }

    /**
     * Calling close again does nothing. Storages are closed first, then the frame leaves the
     * render process, then its page contexts are closed, and only then is the frame marked closed.
     * The static registry is left untouched; removing the entry is the job of unregister.
     */
    @Override
    public void close() {
        if (isClosed()) {
            return;
        }
        localStorage.close();
        sessionStorage.close();
        renderProcess.removeFrame(this);
        pageContexts.closeAll();
        super.close();
    }

    public FrameId id() {
        return id;
    }

    @Override
    public Browser browser() {
        return browser;
    }

    @Override
    public boolean isMain() {
        return isMain;
    }

    /**
     * The reply is a string wrapper; getValue unwraps it.
     */
    @Override
    public String name() {
        checkNotClosed();
        return rpc.invoke(stub()::getName, id).getValue();
    }

    @Override
    public String html() {
        checkNotClosed();
        return rpc.invoke(stub()::getHtml, id).getValue();
    }

    /**
     * The URL must be non-null and not empty or blank, and this is checked before the closed
     * state.
     */
    @Override
    public void loadUrl(String url) {
        StringPreconditions.checkNotNullEmptyOrBlank(url);
        checkNotClosed();
        LoadUrlRequest request = LoadUrlRequest.newBuilder()
                                               .setFrameId(id)
                                               .setUrl(url)
                                               .build();
        rpc.invoke(stub()::loadUrl, request);
    }

    @Override
    public void loadHtml(String html) {
        // Validates the text here, then relies on the params overload for the closed check and the
        // request.
        StringPreconditions.checkNotNullEmptyOrBlank(html);
        loadHtml(LoadHtmlParams.newBuilder(html).build());
    }

    @Override
    public void loadHtml(LoadHtmlParams params) {
        checkNotNull(params);
        checkNotClosed();
        // The caller's params are unwrapped to the request message and copied with this frame's id
        // set, so the load always targets this frame.
        LoadHtmlRequest request = unwrap(params, LoadHtmlRequest.class)
                .toBuilder()
                .setFrameId(id)
                .build();
        rpc.invoke(stub()::loadHtml, request);
    }

    @Override
    public void loadData(LoadDataParams params) {
        checkNotNull(params);
        checkNotClosed();
        // Same pattern as loadHtml: the unwrapped request is rebuilt with this frame's id.
        LoadDataRequest request = unwrap(params, LoadDataRequest.class)
                .toBuilder()
                .setFrameId(id)
                .build();
        rpc.invoke(stub()::loadData, request);
    }

    /**
     * Executes JavaScript code within the context of this frame.
     *
     * @param javaScript the text of JavaScript to be executed on the web page
     */
    @Override
    public <T> T executeJavaScript(String javaScript) {
        // Rejects null and whitespace-only scripts, then runs the script synchronously with
        // userGesture set to false.
        checkNotNull(javaScript);
        checkArgument(!javaScript.trim().isEmpty());
        return executeJavaScript(javaScript, false);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void executeJavaScript(String javaScript, Consumer<?> callback) {
        checkNotNull(javaScript);
        checkArgument(!javaScript.trim().isEmpty());
        checkNotNull(callback);
        checkNotClosed();
        ExecuteJavaScriptRequest request = ExecuteJavaScriptRequest.newBuilder()
                                                                   .setFrameId(id)
                                                                   .setJavaScript(javaScript)
                                                                   .build();
        rpc.invokeAsync(stub()::executeJavaScript, request, new RpcCallback<JsValue>() {
            @Override
            public void onNext(JsValue value) {
                ((Consumer) callback).accept(jsContext(value).toObject(value));
            }
        });
    }

    /**
     * Unlike the single-argument overload, this one checks only for null, so an empty script is
     * sent as is. It blocks until the renderer answers, and the unchecked cast to T means a wrong
     * expected type shows up as a ClassCastException where the caller uses the result.
     */
    public <T> T executeJavaScript(String javaScript, boolean userGesture) {
        checkNotNull(javaScript);
        checkNotClosed();
        ExecuteJavaScriptRequest request = ExecuteJavaScriptRequest.newBuilder()
                                                                   .setFrameId(id)
                                                                   .setJavaScript(javaScript)
                                                                   .setUserGesture(userGesture)
                                                                   .build();
        JsValue result = rpc.invoke(stub()::executeJavaScript, request);
        return (T) jsContext(result).toObject(result);
    }

    /**
     * Sends both the command name and its value, and returns the boolean the renderer reports for
     * executing the command.
     */
    @Override
    public boolean execute(EditorCommand command) {
        checkNotNull(command);
        checkNotClosed();
        com.teamdev.jxbrowser.frame.internal.rpc.EditorCommand request =
                com.teamdev.jxbrowser.frame.internal.rpc.EditorCommand.newBuilder()
                                          .setCommandName(EditorCommandName.newBuilder()
                                                                           .setFrameId(id)
                                                                           .setCommandName(command.name()
                                                                                                  .value())
                                                                           .build())
                                          .setCommandValue(command.value())
                                          .build();
        return ((BoolValue) rpc.invoke(stub()::executeEditorCommand, request)).getValue();
    }

    @Override
    public boolean isCommandEnabled(EditorCommand.Name commandName) {
        checkNotClosed();
        EditorCommandName request = EditorCommandName.newBuilder()
                                                     .setFrameId(id)
                                                     .setCommandName(commandName.value())
                                                     .build();
        return ((BoolValue) rpc.invoke(stub()::isEditorCommandEnabled, request)).getValue();
    }

    /**
     * Printing goes through the browser, which receives this frame's id.
     */
    @Override
    public void print() {
        checkNotClosed();
        browser.print(id);
    }

    @Override
    public Json json() {
        checkNotClosed();
        return json;
    }

    @Override
    public WebStorage localStorage() {
        checkNotClosed();
        return localStorage;
    }

    @Override
    public WebStorage sessionStorage() {
        checkNotClosed();
        return sessionStorage;
    }

    /**
     * Each of the selection queries sends only the frame id and unwraps the wrapper value in the
     * reply.
     */
    @Override
    public boolean hasSelection() {
        checkNotClosed();
        return rpc.invoke(stub()::hasSelection, id).getValue();
    }

    @Override
    public String selectionAsText() {
        checkNotClosed();
        return rpc.invoke(stub()::getSelectionAsText, id).getValue();
    }

    @Override
    public String selectionAsHtml() {
        checkNotClosed();
        return rpc.invoke(stub()::getSelectionAsMarkup, id).getValue();
    }

    /**
     * A default (empty) NodeInfo reply means there is no document and yields an empty Optional;
     * otherwise the node is built as a Document in its own page context's DOM context.
     */
    @Override
    public Optional<Document> document() {
        checkNotClosed();
        NodeInfo response = rpc.invoke(stub()::getDocument, id);
        final @Nullable Document document;
        if (isDefault(response)) {
            document = null;
        } else {
            document = domContext(response).toNode(response, Document.class);
        }
        return Optional.ofNullable(document);
    }

    /**
     * The point is unwrapped to its RPC message and the renderer's inspection result is returned
     * directly.
     */
    @Override
    public PointInspection inspect(Point location) {
        checkNotNull(location);
        checkNotClosed();
        Location request = Location.newBuilder()
                                   .setFrameId(id)
                                   .setPoint(unwrap(location,
                                                    com.teamdev.jxbrowser.ui.internal.rpc.Point.class))
                                   .build();
        return rpc.invoke(stub()::inspect, request);
    }

    @Override
    public PointInspection inspect(int x, int y) {
        return inspect(Point.of(x, y));
    }

    /**
     * Asks the browser for the parent frame id; an id with no registered frame gives an empty
     * Optional.
     */
    @Override
    public Optional<Frame> parent() {
        checkNotClosed();
        TargetFrame request = TargetFrame.newBuilder()
                                         .setBrowserId(browser.id())
                                         .setTargetFrameId(id)
                                         .build();
        FrameId frameId = browserRpc.invoke(browser.browserStub()::getParentFrame, request);
        return findImpl(frameId)
                .map(frame -> frame);
    }

    /**
     * Fresh stub from the frame connection, used by every frame-scoped call.
     */
    private FrameStub stub() {
        return rpc.stub();
    }

    /**
     * Every child id returned by the browser must already be registered, because FrameImpl.of
     * throws IllegalStateException otherwise; the returned list is immutable.
     */
    @Override
    public List<Frame> children() {
        checkNotClosed();
        TargetFrame request = TargetFrame.newBuilder()
                                         .setBrowserId(browser.id())
                                         .setTargetFrameId(id)
                                         .build();
        FrameIdList frameList = browserRpc.invoke(browser.browserStub()::getChildFrames, request);
        return frameList.getFrameIdList()
                        .stream()
                        .map(FrameImpl::of)
                        .collect(toImmutableList());
    }

    /**
     * Removes this frame's id from the static registry, after which find, findImpl, of, parent and
     * children no longer resolve it.
     */
    public void unregister() {
        frames.remove(id);
    }

    /**
     * Makes this frame findable by id; it is package-private, unlike unregister.
     */
    void register() {
        frames.put(id, this);
    }

    /**
     * Has the renderer create a plain proxy object for this frame and returns its id; unlike most
     * operations, this does not check the closed state.
     */
    public JsObjectProxyId createJsProxyObject() {
        return newJsProxyObject(false);
    }

    /**
     * Same as createJsProxyObject, but the proxy is created as a callable function.
     */
    public JsObjectProxyId createJsProxyFunction() {
        return newJsProxyObject(true);
    }

    private JsObjectProxyId newJsProxyObject(boolean isFunction) {
        CreateJsProxyObjectRequest request = CreateJsProxyObjectRequest.newBuilder()
                                                                       .setFrameId(id)
                                                                       .setIsFunction(isFunction)
                                                                       .build();
        return rpc.invoke(rpc.stub()::createJsProxyObject, request);
    }

    /**
     * Converts each argument in the page context that the argument itself names and passes them
     * all to the callback; the number of arguments is not checked.
     */
    @Nullable
    private Object invokeCallbackMethod(JsFunctionCallback callback, List<JsValue> args) {
        Object[] javaParams = new Object[args.size()];
        for (int i = 0; i < args.size(); i++) {
            javaParams[i] = jsContext(args.get(i)).toObject(args.get(i));
        }
        return callback.invoke(javaParams);
    }

    /**
     * Returns {@code true} if parameter types and method parameters have similar counts and types,
     * {@code false} otherwise.
     */
    private static boolean match(Class<?>[] methodParamTypes, List<Object> params) {
        if (params.size() != methodParamTypes.length) {
            return false;
        }
        Iterator<Object> iterator = params.iterator();
        for (Class<?> methodParamType : methodParamTypes) {
            Object param = iterator.next();
            if (!Types.isAssignable(methodParamType, param)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts each of the passed parameters to a type compatible with the corresponding method
     * parameter type.
     *
     * @param methodParamTypes parameter type of target method
     * @param params           result of mapping JavaScript method parameters to Java types
     * @return compatible parameters
     */
    private static Object[] toMethodParams(Class<?>[] methodParamTypes, List<Object> params) {
        Object[] result = new Object[params.size()];
        for (int i = 0; i < params.size(); i++) {
            result[i] = Types.toCompatibleType(params.get(i), methodParamTypes[i]);
        }
        return result;
    }

    /**
     * The arguments are converted to Java objects once and reused for both matching and the call.
     * A candidate must have the exact name, pass isAccessibleFromJs and match by count and type.
     * More than one candidate throws with the list of candidates; none throws with a signature
     * built from the JavaScript argument kinds. Both exceptions become JsError replies in
     * processCallback.
     */
    @Nullable
    private Object invokeMethod(Object object, String methodName, List<JsValue> args)
            throws InvocationTargetException, IllegalAccessException {
        List<Object> params = args.stream()
                                  .map(jsValue -> jsContext(jsValue).toObject(jsValue))
                                  .collect(toList());
        Set<Method> methods = Methods.findMethods(object.getClass(), candidate ->
                methodName.equals(candidate.getName()) &&
                        isAccessibleFromJs(candidate) &&
                        match(candidate.getParameterTypes(), params));

        // For example, if both foo(Object) and foo(String) pass match for the argument "a", the
        // call is ambiguous and nothing is invoked.
        if (methods.size() > 1) {
            throw new IllegalArgumentException(errorMessage(methods));
        } else if (methods.isEmpty()) {
            throw new IllegalArgumentException(errorMessage(methodName, args));
        }

        Method method = methods.iterator()
                               .next();
        // With the system property present, isAccessibleFromJs also admits public methods of
        // non-public classes, which reflection would refuse to invoke with IllegalAccessException
        // unless made accessible first.
        if (hasProperty("jxbrowser.jsaccessible.off") && !method.isAccessible()) {
            method.setAccessible(true);
        }
        return method.invoke(object, toMethodParams(method.getParameterTypes(), params));
    }

    /**
     * Resolves a page context id through the frame's PageContexts.
     */
    private PageContext pageContext(PageContextId contextId) {
        return pageContexts.getInstance(contextId);
    }

    /**
     * Each JsValue carries its own page context id, so conversion uses that context rather than
     * necessarily the one in the request.
     */
    private JsContext jsContext(JsValue jsValue) {
        return pageContext(jsValue.getPageContextId()).jsContext();
    }

    /**
     * Lists each candidate on its own tab-indented line, using %n as the platform line separator.
     */
    private static String errorMessage(Set<Method> satisfiedMethods) {
        StringBuilder builder = new StringBuilder(
                "Method invocation failed. Several methods with a suitable signature are found.");
        satisfiedMethods.forEach(method -> builder.append(format("%n\t%s", method)));
        return builder.toString();
    }

    /**
     * Describes each argument by the Java types that could receive it: for the arguments "a" and
     * 1, the result is "Unsupported method signature: foo(Object|String,
     * Object|Number|Double|double)". Any other value case throws IllegalArgumentException at that
     * point, and the caller reports that exception in place of this message.
     */
    private String errorMessage(String methodName, List<JsValue> args) {
        StringBuilder stringBuilder = new StringBuilder("Unsupported method signature: ");
        stringBuilder.append(methodName)
                     .append("(");
        Iterator<JsValue> iterator = args.iterator();
        while (iterator.hasNext()) {
            JsValue arg = iterator.next();
            switch (arg.getValueCase()) {
                case BOOL_VALUE:
                    stringBuilder.append("Object|Boolean|boolean");
                    break;
                case NUMBER_VALUE:
                    stringBuilder.append("Object|Number|Double|double");
                    break;
                case STRING_VALUE:
                    stringBuilder.append("Object|String");
                    break;

                case NODE_INFO:
                case OBJECT_ID:
                case OBJECT_PROXY_ID:
                    stringBuilder.append("Object");
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported JsValue: " + arg);
            }
            if (iterator.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    private <T extends Member & AnnotatedElement> boolean isAccessibleFromJs(T member) {
        int memberModifiers = member.getModifiers();
        if (!Modifier.isPublic(memberModifiers) || Modifier.isStatic(memberModifiers)) {
            // Support only public, dynamic members.
            return false;
        }
        Class<?> declaringClass = member.getDeclaringClass();

        boolean isJsAccessibleOffPresent = hasProperty("jxbrowser.jsaccessible.off");
        if (!Modifier.isPublic(declaringClass.getModifiers()) && !isJsAccessibleOffPresent) {
            // The declaring class must be public unless JS access restrictions are turned off.
            return false;
        }

        boolean isMemberOrClassAnnotated =
                member.isAnnotationPresent(JsAccessible.class) ||
                        declaringClass.isAnnotationPresent(JsAccessible.class);

        boolean isClassWithOpenAccess = JsAccessibleClasses.contains(declaringClass);
        return isMemberOrClassAnnotated
                || isClassWithOpenAccess
                || isJsAccessibleOffPresent;
    }
}
