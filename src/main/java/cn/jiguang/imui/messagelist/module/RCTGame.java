package cn.jiguang.imui.messagelist.module;

import cn.jiguang.imui.commons.models.IGame;
import cn.jiguang.imui.commons.models.IUser;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Describes a game link (url, name, icon) with an optional target user and serializes it for the
 * React Native bridge and for Gson. The target user is written as a nested object built by its own
 * serializer. When there is no target user its key is left out of both outputs.
 */
public class RCTGame extends RCTExtend implements IGame {

    private String url;
    private String name;
    private String icon;
    private RCTUser targetUser;

    /**
     * Constructor parameter names differ from the fields: gameUrl fills url, gameName fills name,
     * gameIcon fills icon; targetUser may be null.
     */
    public RCTGame(String gameUrl, String gameName, String gameIcon, RCTUser targetUser) {
        url = gameUrl;
        name = gameName;
        icon = gameIcon;
        this.targetUser = targetUser;
    }

    @Override
    WritableMap toWritableMap() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("url", url);
        writableMap.putString("name", name);
        writableMap.putString("icon", icon);
        // Without this check a null targetUser would throw NullPointerException; skipping it means
        // readers of the map must treat "targetUser" as possibly absent.
        if (targetUser != null) {
            writableMap.putMap("targetUser", targetUser.toWritableMap());
        }
        return writableMap;
    }


    @Override
    public JsonElement toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("url", url);
        json.addProperty("name", name);
        json.addProperty("icon", icon);
        // Same rule as toWritableMap so both forms agree: no "targetUser" key when none was given.
        if (targetUser != null) {
            json.add("targetUser", targetUser.toJSON());
        }
        return json;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public IUser getTargetUser() {
        return targetUser;
    }
}
