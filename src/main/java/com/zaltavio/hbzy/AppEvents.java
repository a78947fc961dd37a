package com.zaltavio.hbzy;

public interface AppEvents {

    class DocumentCategoryChanged {
        public final String categoryId;

        public DocumentCategoryChanged(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public String toString() {
            return "DocumentCategoryChanged{" +
                    "categoryId='" + categoryId + '\'' +
                    '}';
        }
    }

    class DocumentCategory {
        public String categoryId;

        public DocumentCategory(String categoryId) {
            this.categoryId = categoryId;
        }
    }

    class DocumentAdded {}

    class AppsChangedEvent {}

    class FriendsChangedEvent {}

    /**
     * 收藏联系人列表有更新
     */
    class FavoriteContactsUpdated {}

    /**
     * 通讯录已从服务器初始化完毕
     */
    class ContactsSyncedEvent {}

    /**
     * 通讯录更新中包含当前用户自己的信息
     */
    class SelfUpdatedEvent {}

    /**
     * 登录结果：code 0 成功，1 用户名或密码错误，2 网络或服务错误
     */
    class LoginResultEvent {
        public final int code;
        public final String message;

        public LoginResultEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        public boolean needsLogin() {
            return code == 1;
        }

        public boolean hasError() {
            return code == 2;
        }

        @Override
        public String toString() {
            return "LoginResultEvent{code=" + code + ", message='" + message + "'}";
        }
    }

    class LogoutEvent {}

    /**
     * 手势密码解锁成功
     */
    class UnlockSuccessEvent {}

    /**
     * 已从服务器取得一次性指令
     */
    class PreinstructionFetchEvent {}
}
