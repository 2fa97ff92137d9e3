package cxx.com.yybrnn;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.albelio.aidl.PluginInterface;

import java.util.TreeMap;

/**
 * Stand-in for the plugin app cxx.com.yybrnn (service com.albelio.plugin.service), another
 * program that does the WeChat/QQ share and WeChat pay and can't be had here. Its service only
 * logs each request Bundle it receives, under the tag "CxxPlugin", with the keys in order.
 */
public class PluginService extends Service {
    private final PluginInterface.Stub binder = new PluginInterface.Stub() {
        @Override
        public void sendRequest(Bundle input) {
            TreeMap<String, Object> request = new TreeMap<>();
            for (String key : input.keySet()) {
                request.put(key, input.get(key));
            }
            Log.i("CxxPlugin", request.toString());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
