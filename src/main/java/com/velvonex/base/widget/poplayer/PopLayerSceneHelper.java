/*
 * Lazily created singleton holding the most recent pop-layer scene string. updateScene overwrites
 * it, and getLastScene returns it, null until the first update.
 */
package com.velvonex.base.widget.poplayer;

public class PopLayerSceneHelper {

    private String lastScene;

    /**
     * Volatile, so the double-checked creation publishes a fully built instance.
     */
    private static volatile PopLayerSceneHelper mPopLayerSceneHelper = null;

    private PopLayerSceneHelper() {

    }

    public static PopLayerSceneHelper getInstance() {
        if (mPopLayerSceneHelper == null) {
            synchronized (PopLayerSceneHelper.class) {
                if (mPopLayerSceneHelper == null) {
                    mPopLayerSceneHelper = new PopLayerSceneHelper();
                }
            }
        }
        return mPopLayerSceneHelper;
    }

    public void updateScene(String scene) {
        this.lastScene = scene;
    }

    public String getLastScene() {
        return this.lastScene;
    }
}
