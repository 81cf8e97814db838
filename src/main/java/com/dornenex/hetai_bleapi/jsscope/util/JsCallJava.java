package com.dornenex.hetai_bleapi.jsscope.util;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The two halves of the page-to-app bridge for one class: the script that gives the page an
 * object named injectedName with one function per public static method of the class, and the
 * app side that runs the call each function sends through prompt(message, tag).
 * <p>
 * The page sends {"method": name, "args": [...]} and gets back {"code": 200, "result": value},
 * or {"code": 500, "result": reason}, on which the page's function throws. A method whose first
 * parameter is a WebView gets the calling view there and takes the page's arguments after it.
 * Methods are told apart by name and number of arguments.
 */
public class JsCallJava {

    private final String promptTag;
    private final List<Method> methods = new ArrayList<>();
    private final String preloadJs;

    public JsCallJava(String injectedName, Class injectedCls) {
        promptTag = "InjectedChromeClient:" + injectedName;
        List<String> names = new ArrayList<>();
        for (Method method : injectedCls.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                methods.add(method);
                if (!names.contains(method.getName())) {
                    names.add(method.getName());
                }
            }
        }

        StringBuilder js = new StringBuilder();
        js.append("(function(w){");
        js.append("if(w[").append(JSONObject.quote(injectedName)).append("])return;");
        js.append("var call=function(m,a){");
        js.append("var r=JSON.parse(prompt(JSON.stringify({method:m,args:Array.prototype.slice.call(a)}),")
                .append(JSONObject.quote(promptTag)).append("));");
        js.append("if(r.code!==200)throw new Error(r.result);");
        js.append("return r.result;};");
        js.append("var o={};");
        for (String name : names) {
            String quoted = JSONObject.quote(name);
            js.append("o[").append(quoted).append("]=function(){return call(").append(quoted).append(",arguments);};");
        }
        js.append("w[").append(JSONObject.quote(injectedName)).append("]=o;");
        js.append("})(window);");
        preloadJs = js.toString();
    }

    public String getPreloadJs() {
        return preloadJs;
    }

    /**
     * Whether a prompt() with this default value is a call of this bridge.
     */
    public boolean isCall(String defaultValue) {
        return promptTag.equals(defaultValue);
    }

    /**
     * Runs the call the page sent and returns the answer for the page.
     */
    public String call(WebView view, String message) {
        try {
            JSONObject json = new JSONObject(message);
            String name = json.getString("method");
            JSONArray args = json.getJSONArray("args");
            Method method = findMethod(name, args.length());
            if (method == null) {
                return answer(500, "no method " + name + " taking " + args.length() + " arguments");
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int arg = 0;
            for (int i = 0; i < types.length; i++) {
                if (i == 0 && takesView(method)) {
                    values[i] = view;
                } else {
                    values[i] = convert(types[i], args.get(arg++));
                }
            }
            return answer(200, method.invoke(null, values));
        } catch (InvocationTargetException e) {
            return answer(500, String.valueOf(e.getCause()));
        } catch (Exception e) {
            return answer(500, e.toString());
        }
    }

    private Method findMethod(String name, int argCount) {
        for (Method method : methods) {
            int count = method.getParameterTypes().length - (takesView(method) ? 1 : 0);
            if (method.getName().equals(name) && count == argCount) {
                return method;
            }
        }
        return null;
    }

    private static boolean takesView(Method method) {
        Class<?>[] types = method.getParameterTypes();
        return types.length > 0 && WebView.class.isAssignableFrom(types[0]);
    }

    private static Object convert(Class<?> type, Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        // boolean, JSONObject, JSONArray and Object take the parsed value as it is.
        return value;
    }

    private static String answer(int code, Object result) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("result", result == null ? JSONObject.NULL : result);
            return json.toString();
        } catch (JSONException e) {
            return "{\"code\":500,\"result\":" + JSONObject.quote(e.toString()) + "}";
        }
    }
}
