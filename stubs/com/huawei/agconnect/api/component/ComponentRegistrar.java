package com.huawei.agconnect.api.component;

import java.util.List;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. A plug-in lists its components
 * through this.
 */
public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
