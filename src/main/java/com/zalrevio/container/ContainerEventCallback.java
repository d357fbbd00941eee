/*
 * Listener for container lifecycle events, each keyed by container id; onFail also carries the
 * failure code.
 */
package com.zalrevio.container;

@SuppressWarnings("unused")
public interface ContainerEventCallback {

    void onCreate(String id);

    void onDestroy(String id);

    void onShow(String id);

    void onHide(String id);

    /**
     * 容器操作失败
     */
    void onFail(String id, ContainerCode code);
}
