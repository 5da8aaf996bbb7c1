package com.velvonex.core.parse.project;

/**
 * 项目（游戏）层的扩展点，由 project_config.json 的 class_name 指定，ProjectManager 加载后调用 initProject
 */
public abstract class Project {

    public abstract void initProject();
}
