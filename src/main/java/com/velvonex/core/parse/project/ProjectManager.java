/*
 * Loads the channel project named by the project_config.json asset under xc_jh_sdk. The
 * constructor, run once through init, parses that file with Gson into a ProjectBean, and
 * loadProject asks the bean for a Project instance and initializes it. getInstance returns null
 * until init has run, and getProject returns null until loadProject has run.
 */
package com.velvonex.core.parse.project;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.base.utils.FileUtils;
import com.velvonex.base.utils.Log;

import java.io.File;

/**
 * 此类负责加载对应 渠道/项目
 */
public class ProjectManager {

    private final String configFileDir = "xc_jh_sdk" + File.separator;
    private ProjectBean mProjectBean;
    private Project mProject;
    private static ProjectManager projectManager;

    public static ProjectManager init() {
        if (projectManager == null) {
            projectManager = new ProjectManager();
        }
        return projectManager;
    }

    public static ProjectManager getInstance(){
        return projectManager;
    }

    private ProjectManager() {
        parse();
    }

    private void parse() {
        String fileName = configFileDir + "project_config.json";
        StringBuilder config = FileUtils.readAssetsFile(fileName);

        // parse config json file
        if (!TextUtils.isEmpty(config.toString())) {
            try {
                // A parse error or a blank file is only logged, leaving mProjectBean null.
                mProjectBean = new Gson().fromJson(config.toString(), ProjectBean.class);
            } catch (Exception e) {
                Log.e(fileName + " parse exception: " + e);
            }
        } else {
            Log.e(fileName + " parse is blank.");
        }
    }

    public void loadProject() {
        mProject = mProjectBean.invokeGetInstance();
        if (mProject != null) {
            mProject.initProject();
        }
    }

    public Project getProject() {
        return mProject;
    }
}
