/*
 * Maps the project config's class name to a Project by reusing ChannelBean's reflective factory,
 * with Project as the expected type.
 */
package com.velvonex.core.parse.project;

import com.velvonex.core.parse.channel.ChannelBean;

/**
 * assets/xc_jh_sdk/project_config.json 的内容；class_name 是项目实现类
 */
public class ProjectBean {

    private String class_name;

    /**
     * 与渠道相同的创建方式；找不到类或创建失败返回 null
     */
    public Project invokeGetInstance() {
        return ChannelBean.invokeGetInstance(class_name, Project.class);
    }
}
