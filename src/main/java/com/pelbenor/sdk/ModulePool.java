/*
 * Keeps at most one module per PelbenorModuleName in a HashMap. addModule keeps the first module
 * registered under a name and returns false for a duplicate or after destroy. getModule returns
 * null for an unknown name.
 */
package com.pelbenor.sdk;

import java.util.HashMap;

/**
 * 模块池
 *
 */
class ModulePool {
    private HashMap<Pelbenor.PelbenorModuleName, PelbenorModuleBase> mModules = null;

    public ModulePool() {
        mModules = new HashMap<Pelbenor.PelbenorModuleName, PelbenorModuleBase>();
    }

    public boolean addModule(Pelbenor.PelbenorModuleName moduleName, PelbenorModuleBase module) {
        boolean bRet = false;
        if (null == mModules) {
            return bRet;
        }

        if (!mModules.containsKey(moduleName)) {
            mModules.put(moduleName, module);
            bRet = true;
        }
        return bRet;
    }

    public boolean isHaveModule(Pelbenor.PelbenorModuleName moduleName) {
        return mModules.containsKey(moduleName);
    }

    public PelbenorModuleBase getModule(Pelbenor.PelbenorModuleName moduleName) {
        return (!isHaveModule(moduleName)) ? null : mModules.get(moduleName);
    }

    /**
     * Afterwards isHaveModule, getModule and a second destroy throw NullPointerException, and
     * addModule returns false.
     */
    public void destroy() {
        mModules.clear();
        mModules = null;
    }
}
