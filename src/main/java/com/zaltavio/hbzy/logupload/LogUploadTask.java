/*
 * Uploads a log file to the server's log upload endpoint as a multipart POST while a horizontal
 * progress dialog is shown. onPreExecute opens the dialog on the UI thread. doInBackground builds
 * the body from app, device and user fields plus the prepared file, and sends it. A counting
 * entity reports bytes written, which become a percentage. onPostExecute closes the dialog, reads
 * "result" from the JSON reply and toasts the outcome, deleting the file after a success.
 */
package com.zaltavio.hbzy.logupload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.prestruction.log.FileLogger;
import com.ixmelor.android.util.DeviceInfo;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.LogService;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.UserSession;
import com.ixmelor.android.util.AppUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadTask extends AsyncTask<HttpResponse, Integer, String> {

    ProgressDialog progressDialog;
    /**
     * Set from the finished entity's content length before sending; the progress callback divides
     * by it.
     */
    long totalBytes;
    Context context;
    /**
     * Fixed once, at construction, from the configured base URL.
     */
    private String uploadUrl = AppConfig.getBaseUrl() + "remote/apprunlog/logfileupload";

    public LogUploadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在上传日志...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(HttpResponse... params) {
        String responseStr = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(uploadUrl);
        try {
            ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(
                    new ProgressMultipartEntity.ProgressListener() {

                        @Override
                        public void onProgress(long progress) {
                            // Converts written bytes into a 0 to 100 value for the dialog's
                            // default maximum; for example, 512 of 2048 bytes gives 25.
                            publishProgress((int) ((progress / (float) totalBytes) * 100));
                        }
                    });
            String version = AppUtils2.getVersionNameOf(context);
            String model = android.os.Build.MODEL + android.os.Build.VERSION.RELEASE;
            mpEntity.addPart("appOS ", new StringBody("android"));
            mpEntity.addPart("appVersion", new StringBody(version));
            mpEntity.addPart("modelVersion", new StringBody(model + "|v" + DeviceInfo.getOsVersion()));
            mpEntity.addPart("token", new StringBody(UserSession.CurrentUser.getToken()));
            mpEntity.addPart("empCode", new StringBody(UserSession.CurrentUser.getEmpCode()));

            // An empty path from prepareUploadFile makes the file part fail while being written,
            // which ends in the catch below.
            File file = new File(prepareUploadFile());
            mpEntity.addPart("file", new FileBody(file));

            // Read only after every part is added, and before execute, so the percentages cover
            // the whole body.
            totalBytes = mpEntity.getContentLength();

            httpPost.setEntity(mpEntity);
            // Progress callbacks fire while this call writes the body on the background thread;
            // publishProgress hands them to onProgressUpdate on the UI thread.
            HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);

            responseStr = EntityUtils.toString(httpResponse.getEntity());
        } catch (Exception e) {
            // Any failure leaves the response null, which is reported as an upload failure.
        }

        return responseStr;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String s) {

        progressDialog.dismiss();
        // Null or empty replies, invalid JSON and any result other than 1 all give the same
        // failure toast; optInt yields 0 when result is absent.
        if (!StringUtils.isEmptyOrNull(s)) {
            try {

                JSONObject jsonObject = new JSONObject(s);
                int result = jsonObject.optInt("result");
                if (result == 1) {
                    Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                    // Calls prepareUploadFile again and deletes whatever path it returns now: the
                    // recreated cache copy, or the file logger's own log when there is no copy.
                    new File(prepareUploadFile()).delete();
                } else {
                    Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    // Copies the service log into the upload cache folder and adds the file logger's log to the copy;
    // falls back to the file logger's log alone.
    private String prepareUploadFile() {
        // An empty path means there is no service log to copy.
        String fileName = new LogService().getLogFilePath();
        File logFile = FileLogger.getLogFile();
        if (!fileName.equals("")) {
            File sourceFile = new File(fileName);
            String dirPath = SmartFront.instance.getExternalCacheDir().getPath() + File.separator + "uploadlog";
            File dir = new File(dirPath);
            if (!dir.isDirectory()) {
                // If the first mkdirs call fails it is called once more; the result of the retry
                // is not checked.
                if (dir.mkdirs()) ;
                else dir.mkdirs();
            }
            // The copy keeps the source file's name, so every call targets the same path in the
            // cache folder.
            String destFile = dirPath + File.separator + sourceFile.getName();
            if (new LogService().copy(sourceFile, new File(destFile))) {
                if (logFile.exists()) {
                    FileLogger.writeToFile(readFileToString(logFile),new File(destFile));
                }
                return destFile;
            }
        }
        // Reached when there is no service log or the copy failed.
        if (logFile.exists()){
            return logFile.getPath();
        }
        // Empty when neither log exists.
        return "";
    }

    /**
     * Reads the file line by line and ends each line with "\n", so line endings become "\n" and a
     * final newline is added. The platform default charset is used. On an IOException the method
     * returns whatever text was read before the error, possibly an empty string.
     */
    public static String readFileToString(File file) {
        String fileText = "";
        try {
            InputStream fileInputStream = null;
            fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String text = "";
            while ((text = bufferedReader.readLine()) != null) {
                fileText += text + "\n";
            }
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileText;
    }
}
