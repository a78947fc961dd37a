/*
 * Stores the manual in a manual folder under FileUtils2's root directory, with the zip kept as
 * TMP.zip and unpacked into an images subfolder. prepare downloads the zip only when the kept copy
 * does not already match the reply's md5, then verifies it and unzips it. buildImages maps the
 * reply's image names onto the images folder.
 */
package com.zaltavio.hbzy.manual;

import android.text.TextUtils;
import android.util.Log;

import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ManualDataStore implements ManualDataSource {

    private final String manualDir;
    private final String imagesDir;
    private final String zipPath;

    ManualDataStore() {
        manualDir = FileUtils2.getRootDir().getPath() + File.separator + "manual";
        imagesDir = manualDir + File.separator + "images";
        FileUtils2.ensureDir(imagesDir);
        // The zip keeps a fixed name, so each download overwrites the previous one and an earlier
        // matching download is reused.
        zipPath = manualDir + File.separator + "TMP.zip";
    }

    @Override
    public boolean prepare(ManualData.QueryResult result) {
        if (result == null || !result.isSuccessful()) return false;

        if (downloadIfNeeded(result)) {
            String md5 = result.getZipMd5();
            // An empty md5 in the reply skips verification; otherwise the zip is checked again
            // after any download, so a corrupted transfer fails here.
            if (TextUtils.isEmpty(md5) || FileUtils2.checkMd5(zipPath, md5)) {
                if (FileUtils2.unzip(zipPath, imagesDir)) {
                    DebugLog.logDebug("ImagesDataMgr", "prepareData: data is ready.");
                    return true;
                } else {
                    Log.e("ImagesDataMgr", "prepareData: unzip failed");
                }
            } else {
                Log.e("ImagesDataMgr", "prepareData: md5 mismatch.");
            }
        } else {
            Log.e("ImagesDataMgr", "prepareData: download zip failed. url->" + result.getZipDownloadUrl());
        }
        return false;
    }

    private boolean downloadIfNeeded(ManualData.QueryResult result) {
        if (!FileUtils2.ensureDir(imagesDir)) return false;

        return md5Matches(zipPath, result.getZipMd5())
                || HttpUtils.downloadFile(result.getZipDownloadUrl(), zipPath);
    }

    private boolean md5Matches(String zipPath, String md5) {
        return FileUtils2.checkMd5(zipPath, md5);
    }

    @Override
    public ManualData.ManualImages buildImages(ManualData.QueryResult result) {
        if (result == null) {
            return new ManualData.ManualImages();
        }
        return new ManualData.ManualImages(resolvePaths(imagesDir, result.getImages()));
    }

    private List<String> resolvePaths(String parentDir, List<String> paths) {
        // Returns null for a missing or empty list, which yields ManualImages that are not ready;
        // otherwise "a.png" becomes the images directory, a separator and "a.png".
        if (parentDir == null || paths == null || paths.isEmpty()) {
            return null;
        }
        List<String> resolved = new ArrayList<>(paths.size());
        for (String path : paths) {
            resolved.add(parentDir + File.separator + path);
        }
        return resolved;
    }
}
