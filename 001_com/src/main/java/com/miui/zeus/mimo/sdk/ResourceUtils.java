package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceUtils {

    /**
     * 传入type分类和资源的名字，返回对应的id
     *
     * @param type type分类
     * @param name 资源的名字
     * @return 返回对应的id
     */
    public static int getIdentifier(String type, String name) {
        // Looks up names in the app's own package. getIdentifier returns 0 when the name is not
        // found, so callers must check for 0.
        Context context = SdkGlobals.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }


    /**
     * 获取layout id
     *
     * @param name 资源名称
     * @return id
     */
    public static int getLayoutId(String name) {
        return getIdentifier("layout", name);
    }

    /**
     * 获取drawable id
     *
     * @param name 资源名称
     * @return id
     */
    public static int getDrawableId(String name) {
        return getIdentifier("drawable", name);
    }

    /**
     * 获取color id
     *
     * @param name 资源名称
     * @return id
     */
    public static int getColorId(String name) {
        return getIdentifier("color", name);
    }


    /**
     * 获取anim id
     *
     * @param name 资源名称
     * @return id
     */
    public static int getAnimId(String name) {
        return getIdentifier("anim", name);
    }

    /**
     * 获取id
     *
     * @param name 资源名称
     * @return id
     */
    public static int getViewId(String name) {
        return getIdentifier("id", name);
    }

    /**
     * Same as getViewId, under the name the interstitial and reward views use.
     */
    public static int getId(String name) {
        return getViewId(name);
    }

    /**
     * 获取style id
     *
     * @param name 资源名称
     * @return id
     */
    public static int getStyleId(String name) {
        return getIdentifier("style", name);
    }

    /**
     * 获取attr id
     *
     * @param name 资源名称
     * @return id
     */
    public static int getAttrId(String name) {
        return getIdentifier("attr", name);
    }



    /**
     * 查找一组styleable的id
     *
     * @param context 用于获取包名
     * @param name styleable名称
     * @return 对应的id数组，找不到时返回空数组
     */
    public static int[] getStyleableArray(Context context, String name) {
        try {
            // Styleable arrays have no getIdentifier lookup, so the generated R$styleable class is
            // read by reflection.
            Class<?> clz = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = clz.getFields();
            for (Field field : fields) {
                // The name match is exact and case-sensitive, and the first matching field wins.
                if (TextUtils.equals(field.getName(), name)) {
                    Object obj = field.get(null);
                    return (int[]) obj;
                }
            }
        } catch (Throwable throwable) {
            // ignore
        }
        // Reached when nothing matches or reflection fails, for example when the class is absent.
        // Callers then get an empty array.
        return new int[]{};
    }

    /**
     * 查找styleable中一个属性的下标，即TypedArray里的位置（R.styleable的int字段，如
     * "ShadowRelativeLayout_shadow_color"）
     *
     * @param context 用于获取包名
     * @param name styleable名称加下划线加属性名
     * @return 下标，找不到时返回-1
     */
    public static int getStyleableIndex(Context context, String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).getInt(null);
        } catch (Throwable throwable) {
            return -1;
        }
    }

    /**
     * 获取string id
     *
     * @param name 资源名称
     * @return id
     */
    public static int getStringId(String name) {
        return getIdentifier("string", name);
    }
}
