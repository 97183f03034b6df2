package com.ralbetec.jalnoren.baseservice;

import com.jalnoren.base.AppModule;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered modules by name, in registration order.
 */
public final class AppModuleManager {
    private static final AppModuleManager INSTANCE = new AppModuleManager();

    private final Map<String, AppModule<?>> modules = new LinkedHashMap<>();

    private AppModuleManager() {
    }

    public static AppModuleManager get() {
        return INSTANCE;
    }

    public void register(AppModule<?> module) {
        modules.put(module.getModuleName(), module);
    }

    /**
     * The module's implementation, or null when no module has that name.
     */
    public Object getModule(String name) {
        AppModule<?> module = modules.get(name);
        return module == null ? null : module.getModuleImpl();
    }

    public Collection<AppModule<?>> getModules() {
        return modules.values();
    }
}
