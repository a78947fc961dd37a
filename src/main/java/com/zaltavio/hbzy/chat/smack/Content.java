/*
 * Item of a structured chat message, filled by fastjson through JSON.parseArray in
 * ChatConversation. Each JSON key matches a public field name exactly, and every value, numbers
 * included, is kept as a string. One class covers several message kinds, including media, location
 * and to-do, so most fields are null for any one item. toString lists the fields for logging.
 */
package com.zaltavio.hbzy.chat.smack;

import com.ixmelor.android.IGsonEntity;

public class Content implements IGsonEntity {

    /**
     * getDisplayTitle in ChatConversation shows this field of the first item as a conversation's
     * title.
     */
    public String title;// 标题
    public String url;// 消息链接
    public String media_id;// 消息媒体的编号
    public String description;// 消息的描述
    public String size;// 媒体大小，byte
    public String pic_url;// 图片媒体的url
    public String icon;// 媒体文件的解释
    public String til;// 播放长度，秒
    public String msg;// 回复的消息内容

    /**
     * Coordinates stay text, so a caller must parse them to numbers itself.
     */
    public String lon;// 位置消息的经纬度
    public String lat;// 位置消息的经纬度
    public String len;// 地址位置信息的精度
    public String address;// 位置标签
    public String object_id;// 场所编号
    public String scene;// 地理位置扫描得到的场景编号，1唯一场景片，2交集场景片
    public String relation;// 场景与场所之间的关系，1 关联，0 非关联
    public String instructions;// 关联场所关闭时APP的提示文字
    public String contenttype;// 数据类型，01 地理位置

    public String event_id;// 推送消息的唯一id，也是查询详情时传入的参数

    /**
     * The fields from here to the end hold to-do item data and are null for other message kinds.
     */
    public String typeIcon;// 待办事项的消息小图标
    public String taskName;// 待办事项的待办名称
    public String systemName;// 待办事项的所属系统名称
    public String flatName; //待办事项的平台名称
    public String approvalTitle;//待办事项中的申请人
    public String realName;//待办事项中的审批单号

    @Override
    public String toString() {
        return "Content{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", media_id='" + media_id + '\'' +
                ", description='" + description + '\'' +
                ", size='" + size + "" + pic_url + '\'' +
                ", lon='" + lon + '\'' +
                ", lat='" + lat + '\'' +
                ", len='" + len + '\'' +
                ", address='" + address + '\'' +
                ", object_id='" + object_id + '\'' +
                ", scene='" + scene + '\'' +
                ", relation='" + relation + '\'' +
                ", instructions='" + instructions + '\'' +
                ", contenttype='" + contenttype + '\'' +
                ", event_id='" + event_id + '\'' +
                ", typeIcon='" + typeIcon + '\'' +
                ", taskName='" + taskName + '\'' +
                ", systemName='" + systemName + '\'' +
                ", flatName='" + flatName + '\'' +
                ", approvalTitle='" + approvalTitle + '\'' +
                ", realName='" + realName + '\'' +
                ", icon='" + icon + "" + til + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
