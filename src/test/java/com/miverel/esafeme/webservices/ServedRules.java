package com.miverel.esafeme.webservices;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miverel.esafeme.browser.app.MainApp;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import wsoutdoor.WsOutdoorServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: rules reach the app the way the companion app sends them, through the configuration
 * server stand-in, the BROWSER_PARAMETERS_UPDATED broadcast and the WS_Outdoor intent service.
 */
public class ServedRules {

    /**
     * Serves these rules on a free local port, points the ESAFEMEPRO_SERVER setting at them,
     * broadcasts the update and runs the WS_Outdoor intent that the broadcast starts.
     */
    public static void load(String rules) throws Exception {
        File file = File.createTempFile("rules", ".xml");
        Files.write(file.toPath(), rules.getBytes(StandardCharsets.UTF_8));
        WsOutdoorServer server = new WsOutdoorServer(0, file.toPath());
        try {
            setServer("127.0.0.1:" + server.getPort());
            broadcastAndRunService();
        } finally {
            server.stop();
            file.delete();
        }
    }

    public static void setServer(String server) {
        MainApp.context().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("ESAFEMEPRO_SERVER", server).commit();
    }

    /**
     * Broadcasts the companion app's update, runs the WS_Outdoor intent that it starts and lets the
     * result come back on the main looper.
     */
    public static void broadcastAndRunService() {
        MainApp.context().sendBroadcast(new Intent("com.miverel.esafemepro.BROWSER_PARAMETERS_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf((android.app.Application) MainApp.context()).getNextStartedService();
        Robolectric.buildIntentService(WS_Outdoor.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
