/*
 * Runs downloads in the background, starting one DownloadThread for each DownloadTask received in
 * a start intent. activeTasks holds the tasks in progress, and a task equal to one already held is
 * refused with a toast. finishTask removes a task and stops the service once the set is empty.
 */
package com.calbevex.simpletools.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.calbevex.simpletools.common.download.DownloadTask;
import com.calbevex.simpletools.common.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class DownloadService extends Service
{
    /**
     * Because this is a HashSet, duplicates are judged by DownloadTask's equals and hashCode.
     */
    Set<DownloadTask> activeTasks = new HashSet<DownloadTask>();

    // Drops a finished task and stops the service once no task is left
    static void finishTask(DownloadService service, DownloadTask task)
    {
        service.activeTasks.remove(task);
        if (service.activeTasks.size() == 0)
        {
            service.stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered; the service runs only through start intents.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        Logger.log("intent:" + intent);
        // The system can deliver a null intent when it restarts the service; such starts are
        // ignored.
        if (intent != null)
        {
            DownloadTask task = (DownloadTask) intent.getSerializableExtra("download_task");
            if (task != null)
            {
                if (activeTasks.add(task))
                {
                    new DownloadThread(this, task).start();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), task.getName() + getString(DownloadStrings.alreadyDownloading), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
