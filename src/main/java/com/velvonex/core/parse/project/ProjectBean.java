package com.velvonex.core.parse.project;

import com.velvonex.base.utils.Log;

import java.lang.reflect.Method;

/**
 * assets/xc_jh_sdk/project_config.json 的内容；class_name 是项目实现类
 */
public class ProjectBean {

    private String class_name;

    /**
     * 优先调用静态 getInstance()，没有时用无参构造；找不到类或创建失败返回 null
     */
    public Project invokeGetInstance() {
        Project project = null;
        try {
            Class<?> clazz = Class.forName(class_name);
            try {
                Method method = clazz.getDeclaredMethod("getInstance");
                method.setAccessible(true);
                project = (Project) method.invoke(null);
            } catch (NoSuchMethodException e) {
                project = (Project) clazz.newInstance();
            }
        } catch (Exception e) {
            Log.e("ProjectBean invokeGetInstance " + class_name + " fail: " + e);
        }
        return project;
    }
}
