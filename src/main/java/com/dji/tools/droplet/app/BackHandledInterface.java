/*
 * Lets a host activity learn which fragment should receive back-key handling.
 */
package com.dji.tools.droplet.app;

/**
 * 如果fragment有监听返回键事件，请使用这个接口
 *
 */
public interface BackHandledInterface {
    void setSelectedFragment(BaseFragment selectedFragment);
}
