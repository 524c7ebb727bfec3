/*
 * Keeps the pool of download server ids, keyed "q1" to "q10", that AyatPlayer.resolveServerUrls
 * picks from. releaseServer takes a key out and queues its id, and a delayed refresh on the
 * Handler puts the oldest queued id back.
 */
package app.audio;

import android.os.Handler;

import java.util.HashMap;
import java.util.LinkedList;

public class ServerPool {

    private static ServerPool instance;
    public HashMap<String, String> serverIds = new HashMap<>();
    public LinkedList<String> queue = new LinkedList<>();
    /**
     * Built with no Looper argument, so the instance must first be created on a thread that has
     * one.
     */
    private Handler handler = new Handler();

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private ServerPool() {
        initServers();
    }

    public static ServerPool getInstance() {
        if (instance == null) {
            synchronized (ServerPool.class) {
                if (instance == null)
                    instance = new ServerPool();
            }
        }
        return instance;
    }

    /**
     * Restores only the head of the queue, so each posted refresh returns one id, in release
     * order.
     */
    public void refresh() {
        String server = queue.getFirst();
        queue.removeFirst();
        if (server != null)
            serverIds.put("q" + server, server);
    }

    public void initServers() {
        for (int i = 1; i < 11; i++) {
            String id = String.valueOf(i);
            serverIds.put("q" + id, id);
        }
    }

    public void releaseServer(String server) {
        // Unknown or already released keys are ignored and schedule nothing.
        String serverId = serverIds.get(server);

        if (serverId != null) {
            queue.add(serverId);
            serverIds.remove(server);
            // the server becomes available again after 30 minutes
            handler.postDelayed(refreshTask, 1800000L);
        }
    }

}
