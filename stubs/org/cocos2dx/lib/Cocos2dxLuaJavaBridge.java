// Stand-in for the Cocos2d-x Lua/Java bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge).
// There is no Lua VM here: every value sent to a Lua function is kept in `messages`, and
// handed to `luaSide` (the host playing the Lua part: the start or a test) when it is set.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

public class Cocos2dxLuaJavaBridge {

    /** Every value sent to Lua, in order of arrival. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /** The Lua side: receives (luaFunctionId, value) for each call when non-null. */
    public static BiConsumer<Integer, String> luaSide;

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        messages.add(value);
        BiConsumer<Integer, String> receiver = luaSide;
        if (receiver != null) {
            receiver.accept(luaFunctionId, value);
        }
        return 0;
    }
}
