package com.huawei.agconnect.api.component;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. A named service that a registrar
 * offers: how to create its API, and the lifecycle that receives the host activity's calls.
 */
public class Component<T> {
    private final String name;
    private final Class<T> api;
    private final ComponentFactory<T> creator;
    private final ActivityLifecycle activityLifecycle;

    private Component(Builder<T> builder) {
        name = builder.name;
        api = builder.api;
        creator = builder.creator;
        activityLifecycle = builder.activityLifecycle;
    }

    public ComponentFactory<T> getCreator() {
        return creator;
    }

    public ActivityLifecycle getActivityLifecycle() {
        return activityLifecycle;
    }

    public interface ComponentFactory<T> {
        T create();
    }

    public static class Builder<T> {
        private String name;
        private Class<T> api;
        private ComponentFactory<T> creator;
        private ActivityLifecycle activityLifecycle;

        public Builder<T> setName(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> setApi(Class<T> api) {
            this.api = api;
            return this;
        }

        public Builder<T> setCreator(ComponentFactory<T> creator) {
            this.creator = creator;
            return this;
        }

        public Builder<T> setActivityLifecycle(ActivityLifecycle activityLifecycle) {
            this.activityLifecycle = activityLifecycle;
            return this;
        }

        public Component<T> build() {
            return new Component<>(this);
        }
    }
}
