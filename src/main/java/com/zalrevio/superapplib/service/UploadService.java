package com.zalrevio.superapplib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrevio.superapplib.common.http.NetWorkUtil;
import com.zalrevio.superapplib.entity.UploadPhotoTask;
import com.zalrevio.superapplib.utils.FileUploadUtil;
import com.zalrevio.superapplib.utils.FileUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Uploads the queued {@link UploadPhotoTask} rows one by one on a worker thread. A row leaves the
 * queue once uploaded or when its file is gone; a failed one stays for the next start.
 */
public class UploadService extends Service {

    private Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(this::drain, "upload_service");
            worker.start();
        }
        return START_NOT_STICKY;
    }

    private void drain() {
        FileUploadUtil fileUploadUtil = new FileUploadUtil();
        Set<Long> failed = new HashSet<>();
        boolean more = true;
        // Rows queued while a pass runs are picked up by the next pass.
        while (more && NetWorkUtil.getAPNType(this) != NetWorkUtil.NetType.noneNet) {
            more = false;
            for (UploadPhotoTask task : UploadPhotoTask.findAll()) {
                if (failed.contains(task.id)) continue;
                more = true;
                if (!FileUtil.isFileExists(task.filePath) || fileUploadUtil.uploadDataToAliYun(task.uploadType, task.appCode,
                        task.filePath, task.objectKey, task.isOriginal, task.maxK)) {
                    task.delete();
                } else {
                    failed.add(task.id);
                }
            }
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
