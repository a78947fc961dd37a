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
}
