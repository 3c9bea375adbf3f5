/*
 * Builds the protobuf file descriptor for a family of frame RPC messages once, during class
 * initialization, and hands it out through getDescriptor. The static block parses an embedded
 * serialized descriptor against twelve dependency descriptors. It then walks the result by index
 * to fill a descriptor and a field accessor table for 18 top-level message types and for the 16
 * nested Request and Response types of eight of them. Message classes in the same package read
 * these package-private fields for reflective field access, and the parsed options are finally
 * refreshed with an extension registry so two custom options are recognized.
 */
package com.teamdev.jxbrowser.frame.internal.rpc;

import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors;
import com.teamdev.jxbrowser.deps.com.google.protobuf.EmptyProto;
import com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistry;
import com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistryLite;
import com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3;
import com.teamdev.jxbrowser.deps.com.google.protobuf.WrappersProto;
import com.teamdev.jxbrowser.deps.io.spine.option.OptionsProto;
import com.teamdev.jxbrowser.dom.internal.rpc.NodeInfoProto;
import com.teamdev.jxbrowser.event.internal.rpc.EventSubscriptionProto;
import com.teamdev.jxbrowser.internal.rpc.IdentifiersProto;
import com.teamdev.jxbrowser.js.internal.rpc.JsObjectProto;
import com.teamdev.jxbrowser.js.internal.rpc.JsValueProto;
import com.teamdev.jxbrowser.net.internal.rpc.NetworkProto;
import com.teamdev.jxbrowser.spellcheck.internal.rpc.SpellCheckingResultProto;
import com.teamdev.jxbrowser.ui.internal.rpc.GeometryProto;
import com.teamdev.protobuf.option.CSharpOptionsProto;

/**
 * Holder class with only static members. All of its state is set in the static initializer in a
 * fixed order, so the first access to any field or to getDescriptor triggers the whole build. The
 * JVM's class initialization lock ensures that build runs once even when several threads touch the
 * class at the same moment.
 */
public final class FrameProto {

  /**
   * Descriptor of the LoadUrlRequest message, the top-level type at index 0. Like every descriptor
   * field below, it is final, assigned exactly once in the static block, and package-private so
   * the message classes in this package can read it without a public accessor.
   */
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_LoadUrlRequest_descriptor;
  /**
   * Accessor table pairing the LoadUrlRequest descriptor with camel-case field names. The library
   * uses it to locate the message's getters and setters by reflection when fields are read or
   * written generically, for example through a field descriptor rather than a typed getter.
   */
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_LoadUrlRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_LoadHtmlRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_LoadHtmlRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_LoadDataRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_LoadDataRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_ExecuteJavaScriptRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_ExecuteJavaScriptRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_EditorCommand_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_EditorCommand_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_EditorCommandName_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_EditorCommandName_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_Location_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_Location_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_PointInspection_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_PointInspection_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InjectCss_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InjectCss_fieldAccessorTable;
  /**
   * Nested descriptors such as InjectCss.Request are not taken from the file's top-level list but
   * from their parent's nested types. This field can therefore only be assigned after the
   * InjectCss descriptor, which the static block guarantees by assigning the parent first.
   */
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InjectCss_Request_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InjectCss_Request_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InjectCss_Response_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InjectCss_Response_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InjectJs_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InjectJs_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InjectJs_Request_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InjectJs_Request_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InjectJs_Response_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InjectJs_Response_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_UpdateField_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_UpdateField_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_UpdateField_Request_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_UpdateField_Request_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_UpdateField_Response_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_UpdateField_Response_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_ReadField_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_ReadField_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_ReadField_Request_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_ReadField_Request_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_ReadField_Response_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_ReadField_Response_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_CanAccessMember_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_CanAccessMember_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_CanAccessMember_Request_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_CanAccessMember_Request_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_CanAccessMember_Response_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_CanAccessMember_Response_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_GetObjectType_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_GetObjectType_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_GetObjectType_Request_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_GetObjectType_Request_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_GetObjectType_Response_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_GetObjectType_Response_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InvokeMethod_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InvokeMethod_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InvokeMethod_Request_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InvokeMethod_Request_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_InvokeMethod_Response_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_InvokeMethod_Response_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_SpellCheckCompleted_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_SpellCheckCompleted_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_CreateJsProxyObjectRequest_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_CreateJsProxyObjectRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_ClosePageContext_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_ClosePageContext_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_ClosePageContext_Request_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_ClosePageContext_Request_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_teamdev_browsercore_frame_ClosePageContext_Response_descriptor;
  static final GeneratedMessageV3.FieldAccessorTable internal_static_teamdev_browsercore_frame_ClosePageContext_Response_fieldAccessorTable;
  /**
   * The parsed file descriptor that every lookup in the static block goes through. It is private
   * and non-final because it is assigned inside the static block; after that it is only read,
   * through getDescriptor.
   */
  private static Descriptors.FileDescriptor descriptor;

  static {
    // Serialized file descriptor that the library parses as a whole. The + between string literals
    // is a compile-time constant concatenation, so the array holds a single string. The pieces
    // must keep their order and content, since one shifted or altered byte breaks the parse and
    // with it the initialization of the whole class.
    String[] descriptorData = {
      "\n%teamdev/browsercore/frame/frame.proto\022\031teamdev.browsercore" +
      ".frame\032\033google/protobuf/empty.proto\032\036goog" +
      "le/protobuf/wrappers.proto\032\"teamdev/proto" +
      "/csharp_options.proto\032\033teamdev/proto/opt" +
      "ions.proto\032\'teamdev/browsercore/dom/node" +
      "_info.proto\032%teamdev/browsercore/js/js_va" +
      "lue.proto\032&teamdev/browsercore/js/js_obje" +
      "ct.proto\032%teamdev/browsercore/ui/geometry" +
      ".proto\032%teamdev/browsercore/net/network.p" +
      "roto\032%teamdev/browsercore/identifiers.pro" +
      "to\032,teamdev/browsercore/event_subscriptio" +
      "n.proto\032:teamdev/browsercore/spellcheck/s" +
      "pell_checking_result.proto\"M\n\016LoadUrlRequ" +
      "est\022.\n\010frame_id\030\001 \001(\0132\034.teamdev.browserc" +
      "ore.FrameId\022\013\n\003url\030\002 \001(\t\"\244\001\n\017LoadHtmlReq" +
      "uest\022.\n\010frame_id\030\001 \001(\0132\034.teamdev.browser" +
      "core.FrameId\022\014\n\004html\030\002 \001(\t\022\020\n\010base_url\030\003" +
      " \001(\t\022\017\n\007replace\030\004 \001(\010:0\332\213$,\022*com.teamdev" +
      ".jxbrowser.frame.LoadHtmlParams\"\361\001\n\017Load" +
      "DataRequest\022.\n\010frame_id\030\001 \001(\0132\034.teamdev." +
      "browsercore.FrameId\022\014\n\004data\030\002 \001(\t\022\025\n\rtex" +
      "t_encoding\030\003 \001(\t\022\020\n\010base_url\030\004 \001(\t\0224\n\tmi" +
      "me_type\030\005 \001(\0132!.teamdev.browsercore.net." +
      "MimeType\022\017\n\007replace\030\006 \001(\010:0\332\213$,\022*com.tea" +
      "mdev.jxbrowser.frame.LoadDataParams\"u\n\030E" +
      "xecuteJavaScriptRequest\022.\n\010frame_id\030\001 \001(" +
      "\0132\034.teamdev.browsercore.FrameId\022\023\n\013java_" +
      "script\030\002 \001(\t\022\024\n\014user_gesture\030\003 \001(\010\"j\n\rEd" +
      "itorCommand\022B\n\014command_name\030\001 \001(\0132,.team" +
      "dev.browsercore.frame.EditorCommandName\022" +
      "\025\n\rcommand_value\030\002 \001(\t\"Y\n\021EditorCommandNa" +
      "me\022.\n\010frame_id\030\001 \001(\0132\034.teamdev.browserco" +
      "re.FrameId\022\024\n\014command_name\030\002 \001(\t\"h\n\010Loca" +
      "tion\022.\n\010frame_id\030\001 \001(\0132\034.teamdev.browserc" +
      "ore.FrameId\022,\n\005point\030\002 \001(\0132\035.teamdev.bro" +
      "wsercore.ui.Point\"\352\002\n\017PointInspection\022.\n\010" +
      "frame_id\030\001 \001(\0132\034.teamdev.browsercore.Fra" +
      "meId\0222\n\013local_point\030\002 \001(\0132\035.teamdev.brow" +
      "sercore.ui.Point\0224\n\tnode_info\030\003 \001(\0132!.te" +
      "amdev.browsercore.dom.NodeInfo\0228\n\rurl_no" +
      "de_info\030\004 \001(\0132!.teamdev.browsercore.dom." +
      "NodeInfo\022\032\n\022absolute_image_url\030\005 \001(\t\022\031\n\021" +
      "absolute_link_url\030\006 \001(\t\022\033\n\023is_content_ed" +
      "itable\030\007 \001(\010:/\332\213$+\022)com.teamdev.jxbrowse" +
      "r.dom.PointInspection\"\200\004\n\tInjectCss\022,\n\006t" +
      "arget\030\001 \001(\0132\034.teamdev.browsercore.FrameI" +
      "d\022\023\n\tsubscribe\030\002 \001(\010H\000\022?\n\007request\030\003 \001(\0132" +
      ",.teamdev.browsercore.frame.InjectCss.Re" +
      "questH\000\022A\n\010response\030\004 \001(\0132-.teamdev.brow" +
      "sercore.frame.InjectCss.ResponseH\000\032\200\001\n\007R" +
      "equest\022.\n\010frame_id\030\001 \001(\0132\034.teamdev.brows" +
      "ercore.FrameId:E\332\213$A\022?com.teamdev.jxbrows" +
      "er.browser.callback.InjectCssCallback.Par" +
      "ams\032\237\001\n\010Response\022\024\n\ninject_css\030\001 \001(\tH\000\022*\n" +
      "\010continue\030\002 \001(\0132\026.google.protobuf.EmptyH\000" +
      ":G\332\213$C\022Acom.teamdev.jxbrowser.browser.cal" +
      "lback.InjectCssCallback.ResponseB\010\n\006actio" +
      "nB\007\n\005stage\"\255\003\n\010InjectJs\022,\n\006target\030\001 \001(\0132" +
      "\034.teamdev.browsercore.FrameId\022\023\n\tsubscri" +
      "be\030\002 \001(\010H\000\022>\n\007request\030\003 \001(\0132+.teamdev.br" +
      "owsercore.frame.InjectJs.RequestH\000\022@\n\010re" +
      "sponse\030\004 \001(\0132,.teamdev.browsercore.frame" +
      ".InjectJs.ResponseH\000\032\177\n\007Request\022.\n\010frame" +
      "_id\030\001 \001(\0132\034.teamdev.browsercore.FrameId:" +
      "D\332\213$@\022>com.teamdev.jxbrowser.browser.call" +
      "back.InjectJsCallback.Params\032R\n\010Response:" +
      "F\332\213$B\022@com.teamdev.jxbrowser.browser.call" +
      "back.InjectJsCallback.ResponseB\007\n\005stage\"\372" +
      "\004\n\013UpdateField\022,\n\006target\030\001 \001(\0132\034.teamdev" +
      ".browsercore.FrameId\022\023\n\tsubscribe\030\002 \001(\010H" +
      "\000\022A\n\007request\030\003 \001(\0132..teamdev.browsercore" +
      ".frame.UpdateField.RequestH\000\022C\n\010response" +
      "\030\004 \001(\0132/.teamdev.browsercore.frame.Updat" +
      "eField.ResponseH\000\032\311\001\n\007Request\022=\n\017object_" +
      "proxy_id\030\001 \001(\0132$.teamdev.browsercore.JsO" +
      "bjectProxyId\022\022\n\nfield_name\030\002 \001(\t\022.\n\005value" +
      "\030\003 \001(\0132\037.teamdev.browsercore.js.JsValue\022" +
      ";\n\017page_context_id\030\004 \001(\0132\".teamdev.brows" +
      "ercore.PageContextId\032\312\001\n\010Response\022)\n\007succ" +
      "ess\030\001 \001(\0132\026.google.protobuf.EmptyH\000\022D\n\014ac" +
      "cess_error\030\002 \001(\0162,.teamdev.browsercore.f" +
      "rame.MemberAccessErrorH\000\022D\n\014update_error" +
      "\030\003 \001(\0162,.teamdev.browsercore.frame.Member" +
      "UpdateErrorH\000B\007\n\005valueB\007\n\005stage\"\376\003\n\tRead" +
      "Field\022,\n\006target\030\001 \001(\0132\034.teamdev.browserc" +
      "ore.FrameId\022\023\n\tsubscribe\030\002 \001(\010H\000\022?\n\007requ" +
      "est\030\003 \001(\0132,.teamdev.browsercore.frame.Re" +
      "adField.RequestH\000\022A\n\010response\030\004 \001(\0132-.te" +
      "amdev.browsercore.frame.ReadField.Respon" +
      "seH\000\032\231\001\n\007Request\022=\n\017object_proxy_id\030\001 \001(" +
      "\0132$.teamdev.browsercore.JsObjectProxyId\022" +
      "\022\n\nfield_name\030\002 \001(\t\022;\n\017page_context_id\030\003" +
      " \001(\0132\".teamdev.browsercore.PageContextId" +
      "\032\204\001\n\010Response\0220\n\005field\030\001 \001(\0132\037.teamdev.b" +
      "rowsercore.js.JsValueH\000\022=\n\005error\030\002 \001(\0162," +
      ".teamdev.browsercore.frame.MemberAccessE" +
      "rrorH\000B\007\n\005valueB\007\n\005stage\"\226\004\n\017CanAccessMem" +
      "ber\022,\n\006target\030\001 \001(\0132\034.teamdev.browsercor" +
      "e.FrameId\022\023\n\tsubscribe\030\002 \001(\010H\000\022E\n\007reques" +
      "t\030\003 \001(\01322.teamdev.browsercore.frame.CanA" +
      "ccessMember.RequestH\000\022G\n\010response\030\004 \001(\0132" +
      "3.teamdev.browsercore.frame.CanAccessMemb" +
      "er.ResponseH\000\032\232\001\n\007Request\022=\n\017object_proxy" +
      "_id\030\001 \001(\0132$.teamdev.browsercore.JsObjectP" +
      "roxyId\022\023\n\013member_name\030\002 \001(\t\022;\n\017page_conte" +
      "xt_id\030\003 \001(\0132\".teamdev.browsercore.PageCon" +
      "textId\032\211\001\n\010Response\0224\n\003can\030\001 \001(\0162%.teamde" +
      "v.browsercore.frame.MemberTypeH\000\022>\n\006cann" +
      "ot\030\002 \001(\0162,.teamdev.browsercore.frame.Memb" +
      "erAccessErrorH\000B\007\n\005valueB\007\n\005stage\"\315\003\n\rGet" +
      "ObjectType\022,\n\006target\030\001 \001(\0132\034.teamdev.bro" +
      "wsercore.FrameId\022\023\n\tsubscribe\030\002 \001(\010H\000\022C\n" +
      "\007request\030\003 \001(\01320.teamdev.browsercore.fram" +
      "e.GetObjectType.RequestH\000\022E\n\010response\030\004 " +
      "\001(\01321.teamdev.browsercore.frame.GetObject" +
      "Type.ResponseH\000\032\205\001\n\007Request\022=\n\017object_pro" +
      "xy_id\030\001 \001(\0132$.teamdev.browsercore.JsObjec" +
      "tProxyId\022;\n\017page_context_id\030\002 \001(\0132\".teamd" +
      "ev.browsercore.PageContextId\032\\\n\010Response\022" +
      "\025\n\013object_type\030\001 \001(\tH\000\0220\n\005error\030\002 \001(\0132\037." +
      "teamdev.browsercore.js.JsErrorH\000B\007\n\005value" +
      "B\007\n\005stage\"\366\003\n\014InvokeMethod\022,\n\006target\030\001 \001(" +
      "\0132\034.teamdev.browsercore.FrameId\022\023\n\tsubsc" +
      "ribe\030\002 \001(\010H\000\022B\n\007request\030\003 \001(\0132/.teamdev." +
      "browsercore.frame.InvokeMethod.RequestH\000" +
      "\022D\n\010response\030\004 \001(\0132\60.teamdev.browsercore" +
      ".frame.InvokeMethod.ResponseH\000\032\310\001\n\007Reque" +
      "st\022=\n\017object_proxy_id\030\001 \001(\0132$.teamdev.bro" +
      "wsercore.JsObjectProxyId\022\023\n\013method_name\030" +
      "\002 \001(\t\022,\n\003arg\030\003 \003(\0132\037.teamdev.browsercore" +
      ".js.JsValue\022;\n\017page_context_id\030\004 \001(\0132\".te" +
      "amdev.browsercore.PageContextId\032E\n\010Respo" +
      "nse\0229\n\014return_value\030\001 \001(\0132#.teamdev.brows" +
      "ercore.js.ReturnValueB\007\n\005stage\"\332\001\n\023SpellC" +
      "heckCompleted\022.\n\010frame_id\030\001 \001(\0132\034.teamde" +
      "v.browsercore.FrameId\022\024\n\014checked_text\030\002 \001" +
      "(\t\022>\n\006result\030\003 \003(\0132..teamdev.browsercore" +
      ".frame.SpellCheckingResult:=\332\213$9\0227com.tea" +
      "mdev.jxbrowser.browser.event.SpellCheckCo" +
      "mpleted\"a\n\032CreateJsProxyObjectRequest\022.\n\010" +
      "frame_id\030\001 \001(\0132\034.teamdev.browsercore.Fra" +
      "meId\022\023\n\013is_function\030\002 \001(\010\"\304\002\n\020ClosePageC" +
      "ontext\022,\n\006target\030\001 \001(\0132\034.teamdev.browser" +
      "core.FrameId\022\023\n\tsubscribe\030\002 \001(\010H\000\022F\n\007req" +
      "uest\030\003 \001(\01323.teamdev.browsercore.frame.Cl" +
      "osePageContext.RequestH\000\022H\n\010response\030\004 \001" +
      "(\01324.teamdev.browsercore.frame.ClosePageC" +
      "ontext.ResponseH\000\032F\n\007Request\022;\n\017page_cont" +
      "ext_id\030\001 \001(\0132\".teamdev.browsercore.PageCo" +
      "ntextId\032\n\n\010ResponseB\007\n\005stage*@\n\nMemberTyp" +
      "e\022\033\n\027MEMBER_TYPE_UNSPECIFIED\020\000\022\n\n\006METHOD" +
      "\020\001\022\t\n\005FIELD\020\002*\224\001\n\021MemberAccessError\022#\n\037M" +
      "EMBER_ACCESS_ERROR_UNSPECIFIED\020\000\022\024\n\020OBJE" +
      "CT_NOT_FOUND\020\001\022\024\n\020MEMBER_NOT_FOUND\020\002\022\027\n\023" +
      "MEMBER_INACCESSIBLE\020\003\022\025\n\021AMBIGUOUS_MEMBE" +
      "RS\020\004*`\n\021MemberUpdateError\022#\n\037MEMBER_UPDA" +
      "TE_ERROR_UNSPECIFIED\020\000\022\020\n\014WRITING_NULL\020\001" +
      "\022\024\n\020CONVERSION_ERROR\020\0022\356\020\n\005Frame\022L\n\007Load" +
      "Url\022).teamdev.browsercore.frame.LoadUrlRe" +
      "quest\032\026.google.protobuf.Empty\022N\n\010LoadHtm" +
      "l\022*.teamdev.browsercore.frame.LoadHtmlReq" +
      "uest\032\026.google.protobuf.Empty\022N\n\010LoadData\022" +
      "*.teamdev.browsercore.frame.LoadDataReque" +
      "st\032\026.google.protobuf.Empty\022i\n\021ExecuteJava" +
      "Script\0223.teamdev.browsercore.frame.Execut" +
      "eJavaScriptRequest\032\037.teamdev.browsercore" +
      ".js.JsValue\022N\n\013GetDocument\022\034.teamdev.brow" +
      "sercore.FrameId\032!.teamdev.browsercore.do" +
      "m.NodeInfo\022E\n\007GetHtml\022\034.teamdev.browserco" +
      "re.FrameId\032\034.google.protobuf.StringValue\022" +
      "E\n\007GetName\022\034.teamdev.browsercore.FrameId\032" +
      "\034.google.protobuf.StringValue\022Z\n\007Inspect\022" +
      "#.teamdev.browsercore.frame.Location\032*.t" +
      "eamdev.browsercore.frame.PointInspection" +
      "\022\\\n\024ExecuteEditorCommand\022(.teamdev.browse" +
      "rcore.frame.EditorCommand\032\032.google.proto" +
      "buf.BoolValue\022b\n\026IsEditorCommandEnabled\022," +
      ".teamdev.browsercore.frame.EditorCommandN" +
      "ame\032\032.google.protobuf.BoolValue\022P\n\022GetSel" +
      "ectionAsText\022\034.teamdev.browsercore.FrameI" +
      "d\032\034.google.protobuf.StringValue\022R\n\024GetSel" +
      "ectionAsMarkup\022\034.teamdev.browsercore.Fram" +
      "eId\032\034.google.protobuf.StringValue\022H\n\014HasS" +
      "election\022\034.teamdev.browsercore.FrameId\032\032" +
      ".google.protobuf.BoolValue\022r\n\023CreateJsPro" +
      "xyObject\0225.teamdev.browsercore.frame.Crea" +
      "teJsProxyObjectRequest\032$.teamdev.browser" +
      "core.JsObjectProxyId\022u\n\027WhenSpellCheckCo" +
      "mpleted\022&.teamdev.browsercore.EventSubsc" +
      "ription\032..teamdev.browsercore.frame.Spell" +
      "CheckCompleted(\0010\001\022]\n\013OnInjectCss\022$.teamd" +
      "ev.browsercore.frame.InjectCss\032$.teamdev" +
      ".browsercore.frame.InjectCss(\0010\001\022Z\n\nOnInj" +
      "ectJs\022#.teamdev.browsercore.frame.InjectJ" +
      "s\032#.teamdev.browsercore.frame.InjectJs(\0010" +
      "\001\022o\n\021OnCanAccessMember\022*.teamdev.browserc" +
      "ore.frame.CanAccessMember\032*.teamdev.brows" +
      "ercore.frame.CanAccessMember(\0010\001\022i\n\017OnGet" +
      "ObjectType\022(.teamdev.browsercore.frame.Ge" +
      "tObjectType\032(.teamdev.browsercore.frame.G" +
      "etObjectType(\0010\001\022f\n\016OnInvokeMethod\022\'.team" +
      "dev.browsercore.frame.InvokeMethod\032\'.tea" +
      "mdev.browsercore.frame.InvokeMethod(\0010\001\022]" +
      "\n\013OnReadField\022$.teamdev.browsercore.frame" +
      ".ReadField\032$.teamdev.browsercore.frame.Re" +
      "adField(\0010\001\022c\n\rOnUpdateField\022&.teamdev.br" +
      "owsercore.frame.UpdateField\032&.teamdev.bro" +
      "wsercore.frame.UpdateField(\0010\001\022r\n\022OnClose" +
      "PageContext\022+.teamdev.browsercore.frame.C" +
      "losePageContext\032+.teamdev.browsercore.fra" +
      "me.ClosePageContext(\0010\001Bk\n(com.teamdev.jx" +
      "browser.frame.internal.rpcB\nFrameProtoP\001" +
      "\252\002 DotNetBrowser.Frame.Internal.Rpc\312\317$\014\n\n" +
      "FrameProtob\006proto3"
    };
    // Parses descriptorData and links it to the listed dependency descriptors, whose types the
    // embedded data refers to by fully qualified name. Calling each dependency's getDescriptor()
    // here also forces that class to initialize before this one continues. If the list does not
    // match the files the data depends on, the build throws; because this runs in a static
    // initializer, the failure surfaces as ExceptionInInitializerError on first use of FrameProto
    // and as NoClassDefFoundError on later uses.
    descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
      new Descriptors.FileDescriptor[]{
        EmptyProto.getDescriptor(),
        WrappersProto.getDescriptor(),
        CSharpOptionsProto.getDescriptor(),
        OptionsProto.getDescriptor(),
        NodeInfoProto.getDescriptor(),
        JsValueProto.getDescriptor(),
        JsObjectProto.getDescriptor(),
        GeometryProto.getDescriptor(),
        NetworkProto.getDescriptor(),
        IdentifiersProto.getDescriptor(),
        EventSubscriptionProto.getDescriptor(),
        SpellCheckingResultProto.getDescriptor(),
      });
    // Index 0 of getMessageTypes is the first top-level message in declaration order. The indices
    // 0 to 17 used below must follow the order in which the serialized data declares its messages,
    // so reordering the data without renumbering would bind each field to the wrong type. This
    // call only works because descriptor was assigned by the build just above.
    internal_static_teamdev_browsercore_frame_LoadUrlRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The name array lists the message's fields in declaration order, in upper camel case. Here
    // FrameId and Url become the base for accessors such as getFrameId and getUrl, which the
    // library resolves lazily when the message class first makes sure its accessors are
    // initialized.
    internal_static_teamdev_browsercore_frame_LoadUrlRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_LoadUrlRequest_descriptor,
        new String[]{"FrameId", "Url",});
    internal_static_teamdev_browsercore_frame_LoadHtmlRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Four names for LoadHtmlRequest, one per field. Adding a field to the message means adding
    // its camel-case name here at the matching position; otherwise names are paired with the wrong
    // fields or a lookup of a nonexistent method fails at runtime.
    internal_static_teamdev_browsercore_frame_LoadHtmlRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_LoadHtmlRequest_descriptor,
        new String[]{"FrameId", "Html", "BaseUrl", "Replace",});
    internal_static_teamdev_browsercore_frame_LoadDataRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // LoadDataRequest carries six names, the longest list among the plain request types. Multiword
    // names such as TextEncoding and MimeType are written exactly like the accessor suffixes they
    // produce, so getTextEncoding and getMimeType are what the library looks for.
    internal_static_teamdev_browsercore_frame_LoadDataRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_LoadDataRequest_descriptor,
        new String[]{"FrameId", "Data", "TextEncoding", "BaseUrl", "MimeType", "Replace",});
    internal_static_teamdev_browsercore_frame_ExecuteJavaScriptRequest_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // JavaScript and UserGesture follow the same convention, so the library expects accessors
    // named getJavaScript and getUserGesture on the message and its builder.
    internal_static_teamdev_browsercore_frame_ExecuteJavaScriptRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_ExecuteJavaScriptRequest_descriptor,
        new String[]{"FrameId", "JavaScript", "UserGesture",});
    // EditorCommand and EditorCommandName both list a CommandName entry. Each table resolves names
    // only against its own message class, so the same name in two types does not clash.
    internal_static_teamdev_browsercore_frame_EditorCommand_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_teamdev_browsercore_frame_EditorCommand_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_EditorCommand_descriptor,
        new String[]{"CommandName", "CommandValue",});
    internal_static_teamdev_browsercore_frame_EditorCommandName_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_teamdev_browsercore_frame_EditorCommandName_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_EditorCommandName_descriptor,
        new String[]{"FrameId", "CommandName",});
    // Location at index 6 pairs FrameId with Point; the table is otherwise identical in shape to
    // the earlier two-name requests.
    internal_static_teamdev_browsercore_frame_Location_descriptor =
      getDescriptor().getMessageTypes().get(6);
    internal_static_teamdev_browsercore_frame_Location_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_Location_descriptor,
        new String[]{"FrameId", "Point",});
    // PointInspection has seven names laid out one per line. The layout changes nothing: only the
    // order of the entries counts, and it must match the message's field order.
    internal_static_teamdev_browsercore_frame_PointInspection_descriptor =
      getDescriptor().getMessageTypes().get(7);
    internal_static_teamdev_browsercore_frame_PointInspection_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_PointInspection_descriptor,
        new String[]{
          "FrameId",
          "LocalPoint",
          "NodeInfo",
          "UrlNodeInfo",
          "AbsoluteImageUrl",
          "AbsoluteLinkUrl",
          "IsContentEditable",
        });
    // InjectCss starts the request and response shape that eight messages here share, each with
    // the same five entries. The library reads the names as fields first and then oneof groups, so
    // Stage, listed after the four field names, names a oneof rather than a field.
    internal_static_teamdev_browsercore_frame_InjectCss_descriptor =
      getDescriptor().getMessageTypes().get(8);
    internal_static_teamdev_browsercore_frame_InjectCss_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InjectCss_descriptor,
        new String[]{"Target", "Subscribe", "Request", "Response", "Stage",});
    // get(0) picks InjectCss's first nested type and get(1) its second. Every Request and Response
    // pair in this block relies on Request being declared before Response inside each parent;
    // swapping them in the data would cross the two accessor tables.
    internal_static_teamdev_browsercore_frame_InjectCss_Request_descriptor =
      internal_static_teamdev_browsercore_frame_InjectCss_descriptor.getNestedTypes().get(0);
    internal_static_teamdev_browsercore_frame_InjectCss_Request_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InjectCss_Request_descriptor,
        new String[]{"FrameId",});
    internal_static_teamdev_browsercore_frame_InjectCss_Response_descriptor =
      internal_static_teamdev_browsercore_frame_InjectCss_descriptor.getNestedTypes().get(1);
    // InjectCss.Response lists InjectCss and Continue, then Action. Action follows the two field
    // names and so is read as a oneof; setting one field of a oneof clears the others that belong
    // to it.
    internal_static_teamdev_browsercore_frame_InjectCss_Response_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InjectCss_Response_descriptor,
        new String[]{"InjectCss", "Continue", "Action",});
    internal_static_teamdev_browsercore_frame_InjectJs_descriptor =
      getDescriptor().getMessageTypes().get(9);
    internal_static_teamdev_browsercore_frame_InjectJs_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InjectJs_descriptor,
        new String[]{"Target", "Subscribe", "Request", "Response", "Stage",});
    internal_static_teamdev_browsercore_frame_InjectJs_Request_descriptor =
      internal_static_teamdev_browsercore_frame_InjectJs_descriptor.getNestedTypes().get(0);
    // InjectJs.Request lists only FrameId, matching InjectCss.Request; the two request types are
    // shaped alike.
    internal_static_teamdev_browsercore_frame_InjectJs_Request_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InjectJs_Request_descriptor,
        new String[]{"FrameId",});
    internal_static_teamdev_browsercore_frame_InjectJs_Response_descriptor =
      internal_static_teamdev_browsercore_frame_InjectJs_descriptor.getNestedTypes().get(1);
    // An empty name array means InjectJs.Response declares no fields and no oneofs. It still needs
    // its own descriptor and table so the message class can be built, parsed and reflected like
    // the others.
    internal_static_teamdev_browsercore_frame_InjectJs_Response_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InjectJs_Response_descriptor,
        new String[]{});
    internal_static_teamdev_browsercore_frame_UpdateField_descriptor =
      getDescriptor().getMessageTypes().get(10);
    internal_static_teamdev_browsercore_frame_UpdateField_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_UpdateField_descriptor,
        new String[]{"Target", "Subscribe", "Request", "Response", "Stage",});
    internal_static_teamdev_browsercore_frame_UpdateField_Request_descriptor =
      internal_static_teamdev_browsercore_frame_UpdateField_descriptor.getNestedTypes().get(0);
    // UpdateField.Request names ObjectProxyId, FieldName, Value and PageContextId. The same
    // pairing of an object proxy with a page context recurs in the ReadField, CanAccessMember,
    // GetObjectType and InvokeMethod requests below.
    internal_static_teamdev_browsercore_frame_UpdateField_Request_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_UpdateField_Request_descriptor,
        new String[]{"ObjectProxyId", "FieldName", "Value", "PageContextId",});
    internal_static_teamdev_browsercore_frame_UpdateField_Response_descriptor =
      internal_static_teamdev_browsercore_frame_UpdateField_descriptor.getNestedTypes().get(1);
    // UpdateField.Response lists Success, AccessError and UpdateError, followed by the oneof name
    // Value. At most one of the outcomes it groups can be set at a time, so a reply carries a
    // single result.
    internal_static_teamdev_browsercore_frame_UpdateField_Response_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_UpdateField_Response_descriptor,
        new String[]{"Success", "AccessError", "UpdateError", "Value",});
    internal_static_teamdev_browsercore_frame_ReadField_descriptor =
      getDescriptor().getMessageTypes().get(11);
    internal_static_teamdev_browsercore_frame_ReadField_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_ReadField_descriptor,
        new String[]{"Target", "Subscribe", "Request", "Response", "Stage",});
    internal_static_teamdev_browsercore_frame_ReadField_Request_descriptor =
      internal_static_teamdev_browsercore_frame_ReadField_descriptor.getNestedTypes().get(0);
    // ReadField.Request mirrors the UpdateField request without a value to write: an object proxy,
    // a field name and a page context.
    internal_static_teamdev_browsercore_frame_ReadField_Request_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_ReadField_Request_descriptor,
        new String[]{"ObjectProxyId", "FieldName", "PageContextId",});
    internal_static_teamdev_browsercore_frame_ReadField_Response_descriptor =
      internal_static_teamdev_browsercore_frame_ReadField_descriptor.getNestedTypes().get(1);
    // Field and Error followed by the oneof Value: as with UpdateField, a reply carries either the
    // read result or an error, not both.
    internal_static_teamdev_browsercore_frame_ReadField_Response_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_ReadField_Response_descriptor,
        new String[]{"Field", "Error", "Value",});
    internal_static_teamdev_browsercore_frame_CanAccessMember_descriptor =
      getDescriptor().getMessageTypes().get(12);
    internal_static_teamdev_browsercore_frame_CanAccessMember_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_CanAccessMember_descriptor,
        new String[]{"Target", "Subscribe", "Request", "Response", "Stage",});
    internal_static_teamdev_browsercore_frame_CanAccessMember_Request_descriptor =
      internal_static_teamdev_browsercore_frame_CanAccessMember_descriptor.getNestedTypes().get(0);
    // CanAccessMember.Request names a member rather than a field, so one request shape covers both
    // methods and fields of the proxied object.
    internal_static_teamdev_browsercore_frame_CanAccessMember_Request_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_CanAccessMember_Request_descriptor,
        new String[]{"ObjectProxyId", "MemberName", "PageContextId",});
    internal_static_teamdev_browsercore_frame_CanAccessMember_Response_descriptor =
      internal_static_teamdev_browsercore_frame_CanAccessMember_descriptor.getNestedTypes().get(1);
    // Can and Cannot followed by the oneof Value. Setting one of them in the grouped oneof clears
    // the other, so a reply answers yes or no only once.
    internal_static_teamdev_browsercore_frame_CanAccessMember_Response_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_CanAccessMember_Response_descriptor,
        new String[]{"Can", "Cannot", "Value",});
    internal_static_teamdev_browsercore_frame_GetObjectType_descriptor =
      getDescriptor().getMessageTypes().get(13);
    internal_static_teamdev_browsercore_frame_GetObjectType_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_GetObjectType_descriptor,
        new String[]{"Target", "Subscribe", "Request", "Response", "Stage",});
    // The nested lookup is split over two lines only for layout; it is the same get(0) lookup as
    // for the other Request types.
    internal_static_teamdev_browsercore_frame_GetObjectType_Request_descriptor =
      internal_static_teamdev_browsercore_frame_GetObjectType_descriptor.getNestedTypes()
            .get(0);
    internal_static_teamdev_browsercore_frame_GetObjectType_Request_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_GetObjectType_Request_descriptor,
        new String[]{"ObjectProxyId", "PageContextId",});
    internal_static_teamdev_browsercore_frame_GetObjectType_Response_descriptor =
      internal_static_teamdev_browsercore_frame_GetObjectType_descriptor.getNestedTypes()
            .get(1);
    internal_static_teamdev_browsercore_frame_GetObjectType_Response_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_GetObjectType_Response_descriptor,
        new String[]{"ObjectType", "Error", "Value",});
    internal_static_teamdev_browsercore_frame_InvokeMethod_descriptor =
      getDescriptor().getMessageTypes().get(14);
    internal_static_teamdev_browsercore_frame_InvokeMethod_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InvokeMethod_descriptor,
        new String[]{"Target", "Subscribe", "Request", "Response", "Stage",});
    internal_static_teamdev_browsercore_frame_InvokeMethod_Request_descriptor =
      internal_static_teamdev_browsercore_frame_InvokeMethod_descriptor.getNestedTypes().get(0);
    // InvokeMethod.Request adds Arg between MethodName and PageContextId; the position of each
    // name must keep matching the message's field order.
    internal_static_teamdev_browsercore_frame_InvokeMethod_Request_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InvokeMethod_Request_descriptor,
        new String[]{"ObjectProxyId", "MethodName", "Arg", "PageContextId",});
    internal_static_teamdev_browsercore_frame_InvokeMethod_Response_descriptor =
      internal_static_teamdev_browsercore_frame_InvokeMethod_descriptor.getNestedTypes().get(1);
    // InvokeMethod.Response lists only ReturnValue and no oneof name, unlike the other Response
    // types that group their outcomes.
    internal_static_teamdev_browsercore_frame_InvokeMethod_Response_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_InvokeMethod_Response_descriptor,
        new String[]{"ReturnValue",});
    internal_static_teamdev_browsercore_frame_SpellCheckCompleted_descriptor =
      getDescriptor().getMessageTypes().get(15);
    // SpellCheckCompleted at index 15 is a plain message with FrameId, CheckedText and Result and
    // no nested types.
    internal_static_teamdev_browsercore_frame_SpellCheckCompleted_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_SpellCheckCompleted_descriptor,
        new String[]{"FrameId", "CheckedText", "Result",});
    internal_static_teamdev_browsercore_frame_CreateJsProxyObjectRequest_descriptor =
      getDescriptor().getMessageTypes().get(16);
    // CreateJsProxyObjectRequest at index 16 lists FrameId and IsFunction; like the other plain
    // requests it has no nested types.
    internal_static_teamdev_browsercore_frame_CreateJsProxyObjectRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_CreateJsProxyObjectRequest_descriptor,
        new String[]{"FrameId", "IsFunction",});
    // ClosePageContext at index 17 is the last top-level message looked up here. A top-level
    // message appended at the end of the data would take index 18.
    internal_static_teamdev_browsercore_frame_ClosePageContext_descriptor =
      getDescriptor().getMessageTypes().get(17);
    internal_static_teamdev_browsercore_frame_ClosePageContext_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_ClosePageContext_descriptor,
        new String[]{"Target", "Subscribe", "Request", "Response", "Stage",});
    internal_static_teamdev_browsercore_frame_ClosePageContext_Request_descriptor =
      internal_static_teamdev_browsercore_frame_ClosePageContext_descriptor.getNestedTypes()
            .get(0);
    // ClosePageContext.Request carries only PageContextId, with no object proxy, unlike the other
    // page-context requests above.
    internal_static_teamdev_browsercore_frame_ClosePageContext_Request_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_ClosePageContext_Request_descriptor,
        new String[]{"PageContextId",});
    internal_static_teamdev_browsercore_frame_ClosePageContext_Response_descriptor =
      internal_static_teamdev_browsercore_frame_ClosePageContext_descriptor.getNestedTypes()
            .get(1);
    // ClosePageContext.Response is empty like InjectJs.Response: no fields and no oneofs, but it
    // still needs a descriptor and a table.
    internal_static_teamdev_browsercore_frame_ClosePageContext_Response_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_teamdev_browsercore_frame_ClosePageContext_Response_descriptor,
        new String[]{});
    // Builds a registry holding the two custom option extensions taken from the dependency
    // classes. internalUpdateFileDescriptor then re-reads the options stored in the descriptor
    // with this registry, so those option values can be read as typed extensions instead of
    // remaining unknown fields. It must run after the descriptor is built, since it updates that
    // object.
    ExtensionRegistry registry = ExtensionRegistry.newInstance();
    registry.add(CSharpOptionsProto.csharpFileOptions);
    registry.add(OptionsProto.is);
    Descriptors.FileDescriptor
      .internalUpdateFileDescriptor(descriptor, registry);
    // Each call's result is discarded; its only effect is to make sure the named dependency class
    // has been initialized.
    EmptyProto.getDescriptor();
    WrappersProto.getDescriptor();
    CSharpOptionsProto.getDescriptor();
    OptionsProto.getDescriptor();
    NodeInfoProto.getDescriptor();
    JsValueProto.getDescriptor();
    JsObjectProto.getDescriptor();
    GeometryProto.getDescriptor();
    NetworkProto.getDescriptor();
    IdentifiersProto.getDescriptor();
    EventSubscriptionProto.getDescriptor();
    SpellCheckingResultProto.getDescriptor();
  }

  /**
   * Private constructor keeps the class from being instantiated; everything in it is reached
   * statically.
   */
  private FrameProto() {}

  /**
   * The body is empty, so passing any registry leaves it unchanged; callers can still call it the
   * same way they would for a file that does declare extensions.
   */
  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }

  /**
   * The cast makes overload resolution pick the ExtensionRegistryLite version instead of this
   * method, so the call does not recurse; both overloads end at the same empty body.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {
    registerAllExtensions((ExtensionRegistryLite) registry);
  }

  /**
   * Returns the {@link Descriptors.FileDescriptor} which describes this Proto file.
   *
   * @return the built {@link Descriptors.FileDescriptor} instance.
   */
  public static Descriptors.FileDescriptor getDescriptor() {
    // Class initialization completes before any caller outside the class can run this method, so
    // outside callers always get the descriptor assigned in the static block. The lookups inside
    // the static block call it too, and rely on that assignment having already happened.
    return descriptor;
  }
}
