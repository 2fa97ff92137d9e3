/*
 * Handler that dispatchLuaEvent calls by event name; its returned string goes back to Lua.
 */
package com.pririfen.base;

public interface LuaEventListener {
    public  String OnLuaEvent(String event, String msg);
}
