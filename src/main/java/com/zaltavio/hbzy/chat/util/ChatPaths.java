/*
 * Holds the IM server address and port, the file upload and download endpoints, and the local
 * storage folders. Each value is computed once, when the class is first loaded, from AppConfig,
 * ApiUrls and the FileUtils2 root directory.
 */
package com.zaltavio.hbzy.chat.util;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.group.ApiUrls;

public class ChatPaths {

    public static final String serverUrl = AppConfig.getHost(); // IMServer ip
    public static final int serverPort = AppConfig.getServerPort(); // IMServer port

    // 获取群组文件
    public static final String clubFileDownloadUrl = AppConfig.getBaseUrl() + "remote/appinterface/club/file/download?fileId=";

    // 手机上传群组文件夹
    public static final String groupFileUploadUrl = AppConfig.getBaseUrl() + "remote/appinterface/file/groupUpload";
    // 个人网盘上传
    public static final String netDiscUploadUrl = ApiUrls.fileBase + "netDiscUpload.action";


    /**
     * Every local folder is a fixed subfolder of the same root, so changing the root moves all of
     * them together.
     */
    public static final String picDir = FileUtils2.getRootDir() + "/IMpic"; // 图片目录
    public static final String thumbnailDir = FileUtils2.getRootDir()
            + "/IMpic_thumbNails"; // 缩略图
    public static final String localPicDir = FileUtils2.getRootDir()
            + "/IMLocalPic";
    public static final String fileDir = FileUtils2.getRootDir() + "/IMFile"; // 文件目录

    public static final String voiceDir = FileUtils2.getRootDir() + "/IMVoice"; // 语音目录
    public static final String customAvatarDir = FileUtils2.getRootDir() + "/IM_CUSTOMAVATAR"; // 自定义头像


}
