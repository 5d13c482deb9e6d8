/*
 * Fills plain Java objects from org.json values by reflection, matching each field declared by the
 * target class to the JSON key of the same name. fromJsonObject creates the instance, converts
 * each present value by the field's type and recurses into nested objects. fromJsonArray maps
 * arrays element by element through fromJsonObject, so the two methods call each other for nested
 * data. Fields absent or null in the JSON keep their default values, and inherited fields are not
 * visited.
 */
package com.branoro.iot.sdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json映射类
 */
public class JsonMapper {
    /**
     * 将json对象转换为java实体对象
     * @param <T>
     * @param jsonObject json对象
     * @param classType java类型
     * @param parent 父对象
     */
    public static <T> T fromJsonObject(JSONObject jsonObject, Class<T> classType, T parent) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {
        T returnObj = null;
        // A '$' in the class name marks a nested class. Its first declared constructor is called
        // with an outer-class instance as the single argument, reusing parent when it has that
        // class and otherwise creating one through the outer class's no-argument constructor.
        int pos = classType.getName().lastIndexOf("$");
        if (pos != -1) {
            Constructor<?> ctor = classType.getDeclaredConstructors()[0];
            ctor.setAccessible(true);
            String parentClsName = classType.getName().substring(0, pos);
            if (parent == null || !parent.getClass().getName().equals(parentClsName)) {
                parent = (T) Class.forName(parentClsName).newInstance();
            }
            returnObj = (T) ctor.newInstance(parent);
        } else {
            // Top-level classes need an accessible no-argument constructor.
            returnObj = classType.newInstance();
        }

        for (Field field : classType.getDeclaredFields()) {
            String key = field.getName();
            Class fieldClassType = field.getType();
            Class valueClass = null;

            Type fc = field.getGenericType();

            // For a field such as List<Device>, valueClass becomes Device and serves as the
            // element type if the JSON value is an array; non-generic fields leave it null.
            if(fc instanceof ParameterizedType) // 如果是泛型参数的类型
            {
                ParameterizedType pt = (ParameterizedType) fc;
                Type[] genericTypes = pt.getActualTypeArguments(); // 得到泛型里的class类型对象。
                if(genericTypes != null && genericTypes.length == 1) {
                    valueClass = (Class)genericTypes[0];
                }
            }

            T child = null;
            String valueOfKey = null;
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                // Dispatch goes by the text form of the value: text starting with '{' is mapped as
                // an object of the field's type, text starting with '[' as a list, and anything
                // else is parsed as a scalar. Example: "count": 12 into an int field gives
                // parseInt("12") = 12, while 12.5 throws NumberFormatException.
                valueOfKey = jsonObject.get(key).toString();
                if (valueOfKey.startsWith("{")) {
                    // The object being built is passed as parent, so an inner-class field is
                    // constructed with this object as its enclosing instance.
                    child = (T) fromJsonObject(jsonObject.getJSONObject(key), fieldClassType, returnObj);
                } else if (valueOfKey.startsWith("[")) {
                    child = (T) fromJsonArray(jsonObject.getJSONArray(key), valueClass, returnObj);
                } else {
                    if (fieldClassType == String.class){
                        child = (T) valueOfKey;
                    } else if (fieldClassType == int.class || fieldClassType == Integer.class){
                        child = (T) Integer.valueOf(Integer.parseInt(valueOfKey));
                    } else if (fieldClassType == float.class || fieldClassType == Float.class){
                        child = (T) Float.valueOf(Float.parseFloat(valueOfKey));
                    } else if (fieldClassType == double.class || fieldClassType == Double.class){
                        child = (T) Double.valueOf(Double.parseDouble(valueOfKey));
                    } else if (fieldClassType == boolean.class || fieldClassType == Boolean.class){
                        child = (T) Boolean.valueOf(Boolean.parseBoolean(valueOfKey));
                    } else if (fieldClassType == long.class || fieldClassType == Long.class){
                        child = (T) Long.valueOf(Long.parseLong(valueOfKey));
                    } else if(fieldClassType == BigDecimal.class){
                        child = (T) new BigDecimal(valueOfKey);
                    }else if(fieldClassType == BigInteger.class){
                        child = (T) new BigInteger(valueOfKey);
                    } else {
                        // Unsupported scalar types are logged and the field is left unchanged.
                        SlkLogger.logError("JsonParse", "no support classType : " + fieldClassType);
                    }
                }
            }

            if (child != null) {
                // setAccessible lets private fields be written, and Field.set unboxes the value
                // for primitive fields.
                field.setAccessible(true);
                field.set(returnObj, child);
            }
        }
        return returnObj;
    }

    /**
     * 将Json数组转换为java实体对象列表
     * @param jsonArray Json数组
     * @param classType java类型
     * @param parent 父对象
     */
    public static <T> List<T> fromJsonArray(JSONArray jsonArray, Class<T> classType, T parent) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {
        // Returns null rather than an empty list for a null or empty array, so a field mapped from
        // [] keeps its default. Every element must be a JSON object or getJSONObject throws
        // JSONException, and all elements share the same parent.
        List<T> list = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            list = new ArrayList<T>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                T object = fromJsonObject(jsonArray.getJSONObject(i), classType, parent);
                if (object != null) {
                    list.add(object);
                }
            }
        }
        return list;
    }
}
