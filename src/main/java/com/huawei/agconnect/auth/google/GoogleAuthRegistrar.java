/*
 * Registers Google sign-in with the AGConnect component system. It supplies one component named
 * "Google" that serves AuthApi.
 */
package com.huawei.agconnect.auth.google;

import com.huawei.agconnect.api.component.Component;
import com.huawei.agconnect.api.component.ComponentRegistrar;
import com.huawei.agconnect.auth.api.AuthApi;

import java.util.ArrayList;
import java.util.List;

public class GoogleAuthRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        List<Component<?>> componentList = new ArrayList<>();

        Component component = new Component.Builder().setName("Google")
                .setApi(AuthApi.class)
                .setCreator(new Component.ComponentFactory<AuthApi>() {
                    @Override
                    public AuthApi create() {
                        return GoogleAuth.getInstance();
                    }
                })
                .setActivityLifecycle(GoogleAuth.getInstance())
                .build();
        componentList.add(component);
        return componentList;
    }
}
