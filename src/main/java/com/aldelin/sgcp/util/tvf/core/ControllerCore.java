/*
 * Reads a named XML resource into an ordered map of ViewAttribute keyed by resolved view id. It
 * also creates a fresh set of behavior components from BEHAVIORS, keyed by their @Type name, and
 * can fill a view through a named one-argument method found by reflection. The static prefix set
 * by setPrefix applies to every later read, so it has to be set before any prefixed table is read.
 * read reports a missing table with IllegalArgumentException and any parse failure with
 * IllegalStateException.
 */
package com.aldelin.sgcp.util.tvf.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.View;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.annotation.Type;
import com.aldelin.sgcp.util.tvf.IViewBehavioralControl;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorCheckBox;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorMultiOptional;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * 配置表的读取与行为组件的创建。
 * <p>
 * 名为Name的配置表是res/xml/tvf_name.xml（名称小写；设置了前缀时为tvf_前缀_name.xml），
 * 新增表单只需添加一个这样的文件。每个&lt;view&gt;节点描述一个控件，按文件中的顺序应用：
 * <ul>
 * <li>id：控件id的名称（必填）；key：数据源关键字，缺省同id</li>
 * <li>visible：visible、invisible或gone，缺省不改变</li>
 * <li>type：行为类型（optional、checkbox、multioptional），缺省为普通文本控件</li>
 * <li>requestKey：请求参数名；required、requiredRemind：是否必填及未填时的提示</li>
 * <li>validateMethoid：Utils中static boolean xxx(String)验证方法名；minLength、maxLength</li>
 * <li>addClearSelection：选项对话框末尾加“清除选择”；customMethod：填充数据时调用的控件方法名</li>
 * </ul>
 */
public class ControllerCore {
    /** 可用的行为组件，类型名取自各类的@Type */
    private static final Class<?>[] BEHAVIORS = {
            BehaviorOptional.class, BehaviorCheckBox.class, BehaviorMultiOptional.class
    };
    /**
     * When Utils.validateString rejects this value, no prefix segment is added to the table name.
     */
    private static String sPrefix;

    /**
     * 配置表中一个控件的属性
     */
    public static class ViewAttribute {
        /**
         * This stays 0 when the id name matches no id resource.
         */
        public int viewId;
        public String key;
        public String visible = "";
        public String type;
        public String requestKey;
        public boolean required;
        public String requiredRemind = "";
        public String validateMethoid;
        public int minLength = 0;
        public int maxLength = Integer.MAX_VALUE;
        public boolean addClearSelection;
        public String customMethod;
    }

    public static void setPrefix(String prefix) {
        sPrefix = prefix;
    }

    /**
     * 读取配置表，按控件id保存，顺序同配置文件
     */
    public static LinkedHashMap<Integer, ViewAttribute> read(String configName) {
        Context context = GlobalApplication.getInstance();
        Resources res = context.getResources();
        // Prefix "sub" with name "Visit" gives tvf_sub_visit; without a prefix the name is
        // tvf_visit. Lower-casing with Locale.US keeps the name independent of the device locale.
        String name = ("tvf_" + (Utils.validateString(sPrefix) ? sPrefix + "_" : "") + configName)
                .toLowerCase(Locale.US);
        int xmlId = res.getIdentifier(name, "xml", context.getPackageName());
        if (xmlId == 0) {
            throw new IllegalArgumentException("No view config named " + name);
        }
        LinkedHashMap<Integer, ViewAttribute> attrs = new LinkedHashMap<Integer, ViewAttribute>();
        XmlResourceParser parser = res.getXml(xmlId);
        try {
            // view elements are read at any depth, and all other events and elements are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"view".equals(parser.getName())) {
                    continue;
                }
                ViewAttribute attr = new ViewAttribute();
                String idName = parser.getAttributeValue(null, "id");
                attr.viewId = res.getIdentifier(idName, "id", context.getPackageName());
                attr.key = value(parser, "key", idName);
                attr.visible = value(parser, "visible", "");
                attr.type = parser.getAttributeValue(null, "type");
                attr.requestKey = parser.getAttributeValue(null, "requestKey");
                attr.required = Boolean.parseBoolean(parser.getAttributeValue(null, "required"));
                attr.requiredRemind = value(parser, "requiredRemind", "");
                attr.validateMethoid = parser.getAttributeValue(null, "validateMethoid");
                // A non-numeric minLength or maxLength throws NumberFormatException, which the
                // catch below wraps in IllegalStateException.
                attr.minLength = Integer.parseInt(value(parser, "minLength", "0"));
                attr.maxLength = Integer.parseInt(value(parser, "maxLength", String.valueOf(Integer.MAX_VALUE)));
                attr.addClearSelection = Boolean.parseBoolean(parser.getAttributeValue(null, "addClearSelection"));
                attr.customMethod = parser.getAttributeValue(null, "customMethod");
                // If two entries resolve to the same id, the later attributes win but the entry
                // keeps the first one's place in the order. All unresolved ids share key 0.
                attrs.put(attr.viewId, attr);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can not read the view config " + name, e);
        } finally {
            parser.close();
        }
        return attrs;
    }

    private static String value(XmlPullParser parser, String name, String defaultValue) {
        String value = parser.getAttributeValue(null, name);
        // defaultValue is used only for a missing attribute; an attribute present but empty stays
        // empty.
        return value == null ? defaultValue : value;
    }

    /**
     * 每次调用都新建各行为组件，每个控制器拥有自己的组件
     */
    public static HashMap<String, IViewBehavioralControl> getAllClasseInstanceInPkg() {
        HashMap<String, IViewBehavioralControl> controls = new HashMap<String, IViewBehavioralControl>();
        for (Class<?> c : BEHAVIORS) {
            try {
                // newInstance needs a public no-argument constructor. A class without @Type throws
                // NullPointerException here, which is wrapped in IllegalStateException like any
                // other creation failure.
                controls.put(c.getAnnotation(Type.class).type(), (IViewBehavioralControl) c.newInstance());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return controls;
    }

    /**
     * 调用配置中customMethod指定的控件方法（一个参数）填充数据
     *
     * @return 已由该方法填充时为true；未指定方法时为false
     */
    public static boolean invokeCustomMethod(ViewAttribute attr, View view, Object value) {
        if (!Utils.validateString(attr.customMethod)) {
            return false;
        }
        // getMethods covers public methods, inherited ones included, in no specified order. The
        // first one-argument overload with that name that succeeds wins, and one that throws is
        // logged while the search continues. If none succeeds the result is false, the same as
        // when no method is configured.
        for (Method m : view.getClass().getMethods()) {
            if (m.getName().equals(attr.customMethod) && m.getParameterTypes().length == 1) {
                try {
                    m.invoke(view, value);
                    return true;
                } catch (Exception e) {
                    Debug.Log(e);
                }
            }
        }
        return false;
    }
}
