package com.zaltavio.base.database;

import io.realm.RealmObject;

public class AppLogObject extends RealmObject {
    public long createdAt; //创建时间
    public String type; //日志类型
    public String text; //日志内容

    @Override
    public String toString() {
        return "AppLogObject{" +
                "createdAt=" + createdAt +
                ", type='" + type + '\'' +
                ", text='" + text + '\'' +
                '}';
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
