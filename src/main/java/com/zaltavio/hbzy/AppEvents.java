/*
 * Defines the app's payload classes as nested types of one interface, so each class is implicitly
 * public and static. Most are empty marker classes whose type alone carries the meaning. The rest
 * carry a few fields that are set once in the constructor. Only DocumentCategory has a field that
 * is not final and can be changed after construction. No constructor checks its arguments, so null
 * strings and any numbers are stored as given.
 */
package com.zaltavio.hbzy;

public interface AppEvents {

    class DocumentCategoryChanged {
        public final String categoryId;

        public DocumentCategoryChanged(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public String toString() {
            // Prints the id in single quotes, e.g. an id of abc gives
            // DocumentCategoryChanged{categoryId='abc'}; a null id prints as 'null'.
            return "DocumentCategoryChanged{" +
                    "categoryId='" + categoryId + '\'' +
                    '}';
        }
    }

    class DocumentCategory {
        /**
         * Not final, so unlike DocumentCategoryChanged the id can be reassigned after the object
         * has been handed on.
         */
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

        /**
         * Each of the three checks matches exactly one code, so a code outside 0 to 2, such as 3,
         * makes isSuccess, needsLogin and hasError all return false.
         */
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
            // The message is quoted as given, so a null message prints as 'null'.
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

    /** 登录已失效，需要重新登录 */
    class LoginRequiredEvent {}

    /** 需要回到登录界面重新登录 */
    class ReLoginEvent {}

    /** 登录成功（不带结果码） */
    class SuccessEvent {}

    /** 账号已在其他设备登录 */
    class AccountLoggedOtherDeviceEvent {}

    /** 退出应用 */
    class ExitAppEvent {}

    /** 手势密码已设置 */
    class PasswordSetEvent {}

    /** 登录密码已修改 */
    class PasswordChangedEvent {}

    /** 会话连接检查完毕 */
    class ConnectionCheckedEvent {}

    /** 无需升级 */
    class NoUpgradeNeededEvent {}

    /** 设备绑定检查已通过 */
    class DeviceBindCheckPassedEvent {}

    /** 需要取得文档中心的文字 */
    class CMSWordFetchEvent {}

    /** 用户资料已更新 */
    class UpdateUserInfoEvent {}

    /**
     * 已取得用户资料：code "1" 表示本次取得已完成
     */
    class GetUserInfoEvent {
        public final String code;
        public final boolean success;

        public GetUserInfoEvent(String code, boolean success) {
            this.code = code;
            this.success = success;
        }

        /**
         * Reads only the success flag and never consults code, so code "1" with success false
         * still reports failure.
         */
        public boolean isSuccess() {
            return success;
        }
    }

    /** 首页配置已更新 */
    class HomeConfigUpdatedEvent {}

    /**
     * 通讯录已初始化；result 为本次初始化是否成功
     */
    class ContactsInitializedEvent {
        public final boolean result;

        public ContactsInitializedEvent(boolean result) {
            this.result = result;
        }
    }

    /** 通讯录同步结束 */
    class ContactsSyncFinishedEvent {}

    /** 通讯录需要刷新 */
    class RefreshContactsEvent {}

    /** 切换到通讯录页 */
    class ContactTabShownEvent {}

    /**
     * 选中了一个人员
     */
    class PersonSelectedEvent {
        public final String userCode;
        public final String userName;

        public PersonSelectedEvent(String userCode, String userName) {
            this.userCode = userCode;
            this.userName = userName;
        }
    }

    /** 待办数据有变化 */
    class OaDataChangedEvent {}

    /**
     * 待办与未读数量
     */
    class MessageCountEvent {
        /**
         * Both counts are stored as given with no range check, so zero or negative values pass
         * through unchanged.
         */
        public final int undoCount;
        public final int unreadCount;

        public MessageCountEvent(int undoCount, int unreadCount) {
            this.undoCount = undoCount;
            this.unreadCount = unreadCount;
        }
    }

    /**
     * 需要向用户申请一项权限
     */
    class PermissionRequestEvent {
        /**
         * The permission string is stored without any check, so an empty or null value is kept as
         * is.
         */
        public final String permission;

        public PermissionRequestEvent(String permission) {
            this.permission = permission;
        }
    }

    /**
     * 用户点击了推送消息的通知
     */
    class PushMessageClickEvent {
        public final long messageId;

        public PushMessageClickEvent(long messageId) {
            this.messageId = messageId;
        }
    }

    /** 从拜访主页返回 */
    class ReturnFromVisitHomepage {}

    /**
     * 当前文档分类已切换
     */
    class CurrentCategoryChangedEvent {
        public final String categoryId;

        public CurrentCategoryChangedEvent(String categoryId) {
            this.categoryId = categoryId;
        }
    }

    /** 当前用户的资料有变化 */
    class CurrentUserInformationHasChanged {}

    /** 群组名称已修改 */
    class UpdClubNameMsEvent {}

    /** 可以开始取数据了 */
    class ReadyToFetchData {}
}
