package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's JavaScript callback (io.dcloud, not served): the host hands one
 * to a module method, and invoke passes the result back to the page.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
