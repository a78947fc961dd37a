/*
 * Routes each persistence request for four model classes to the generated proxy class that matches
 * the model class. Every class-based method compares the class against the same four model classes
 * in the same order, calls the matching proxy's static method and casts the result back to the
 * caller's type. An unmatched class ends in the exception from getMissingProxyClassException. The
 * model class set is built once in a static block and shared, read-only, by every instance.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A RealmProxyMediator that contains all the information about which model classes are part of
 * this module.
 */
@RealmModule()
@SuppressWarnings("all")
class PrivateDatabaseModulesMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Read-only set of the four supported model classes, returned by getModelClasses without
     * copying; a model class must be added here and to every dispatch chain below, or lookups and
     * dispatch will disagree.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        // An initial capacity of 4 matches the number of classes added just below.
        Set<Class<? extends RealmModel>> modelClassesSet = new HashSet<Class<? extends RealmModel>>(4);
        modelClassesSet.add(com.zaltavio.hbzy.database.docs.DocumentCategoryObject.class);
        modelClassesSet.add(com.zaltavio.hbzy.database.msg.MessageSummaryObject.class);
        modelClassesSet.add(com.zaltavio.hbzy.database.docs.DocumentSummaryObject.class);
        modelClassesSet.add(com.zaltavio.hbzy.database.app.AppObject.class);
        // Wrapping in an unmodifiable view means a caller of getModelClasses gets an exception if
        // it tries to add or remove a class, so the shared set cannot drift.
        modelClasses = Collections.unmodifiableSet(modelClassesSet);
    }

    /**
     * Builds a new map on each call, pairing each model class with the schema its proxy expects;
     * no checkClass step is done because no class argument is taken.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(4);
        infoMap.put(com.zaltavio.hbzy.database.docs.DocumentCategoryObject.class, com_zaltavio_hbzy_database_docs_DocumentCategoryObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zaltavio.hbzy.database.msg.MessageSummaryObject.class, com_zaltavio_hbzy_database_msg_MessageSummaryObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zaltavio.hbzy.database.docs.DocumentSummaryObject.class, com_zaltavio_hbzy_database_docs_DocumentSummaryObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zaltavio.hbzy.database.app.AppObject.class, com_zaltavio_hbzy_database_app_AppObjectRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Delegates column lookup to the proxy's createColumnInfo, passing schemaInfo through
     * unchanged.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs the inherited class check before any comparison, so its own failure comes before
        // the missing-proxy exception.
        checkClass(clazz);
        if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentCategoryObject.class)) {
            return com_zaltavio_hbzy_database_docs_DocumentCategoryObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zaltavio.hbzy.database.msg.MessageSummaryObject.class)) {
            return com_zaltavio_hbzy_database_msg_MessageSummaryObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentSummaryObject.class)) {
            return com_zaltavio_hbzy_database_docs_DocumentSummaryObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zaltavio.hbzy.database.app.AppObject.class)) {
            return com_zaltavio_hbzy_database_app_AppObjectRealmProxy.createColumnInfo(schemaInfo);
        }
        // Reached only when the class passed the check but matched none of the four model classes.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns a fixed string per class instead of calling getSimpleName, so the name stays tied to
     * the model class even if the class is renamed.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentCategoryObject.class)) {
            return "DocumentCategoryObject";
        } else if (clazz.equals(com.zaltavio.hbzy.database.msg.MessageSummaryObject.class)) {
            return "MessageSummaryObject";
        } else if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentSummaryObject.class)) {
            return "DocumentSummaryObject";
        } else if (clazz.equals(com.zaltavio.hbzy.database.app.AppObject.class)) {
            return "AppObject";
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Proxy constructors take no arguments, so the realm, row, column info, default-value flag and
     * excluded fields are handed over through the shared object context instead.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        try {
            // The context must be filled before the proxy is constructed, since the constructor
            // has no other way to receive these values.
            realmObjectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);
            if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentCategoryObject.class)) {
                return clazz.cast(new com_zaltavio_hbzy_database_docs_DocumentCategoryObjectRealmProxy());
            } else if (clazz.equals(com.zaltavio.hbzy.database.msg.MessageSummaryObject.class)) {
                return clazz.cast(new com_zaltavio_hbzy_database_msg_MessageSummaryObjectRealmProxy());
            } else if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentSummaryObject.class)) {
                return clazz.cast(new com_zaltavio_hbzy_database_docs_DocumentSummaryObjectRealmProxy());
            } else if (clazz.equals(com.zaltavio.hbzy.database.app.AppObject.class)) {
                return clazz.cast(new com_zaltavio_hbzy_database_app_AppObjectRealmProxy());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            // Clearing in finally empties the context even when checkClass or the missing-proxy
            // exception throws, so a failed call leaves no row or realm behind for a later
            // newInstance.
            realmObjectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    /**
     * Accepts either a plain model object or its proxy; for example, an AppObject and its
     * generated proxy both resolve to AppObject.class and so take the same branch.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof io.realm.internal.RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentCategoryObject.class)) {
            return clazz.cast(com_zaltavio_hbzy_database_docs_DocumentCategoryObjectRealmProxy.copyOrUpdate(realm, (com.zaltavio.hbzy.database.docs.DocumentCategoryObject) obj, update, cache));
        } else if (clazz.equals(com.zaltavio.hbzy.database.msg.MessageSummaryObject.class)) {
            return clazz.cast(com_zaltavio_hbzy_database_msg_MessageSummaryObjectRealmProxy.copyOrUpdate(realm, (com.zaltavio.hbzy.database.msg.MessageSummaryObject) obj, update, cache));
        } else if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentSummaryObject.class)) {
            return clazz.cast(com_zaltavio_hbzy_database_docs_DocumentSummaryObjectRealmProxy.copyOrUpdate(realm, (com.zaltavio.hbzy.database.docs.DocumentSummaryObject) obj, update, cache));
        } else if (clazz.equals(com.zaltavio.hbzy.database.app.AppObject.class)) {
            return clazz.cast(com_zaltavio_hbzy_database_app_AppObjectRealmProxy.copyOrUpdate(realm, (com.zaltavio.hbzy.database.app.AppObject) obj, update, cache));
        }
        // Also reached for a subclass of a model class, because equals compares exact classes and
        // a subclass matches none of them.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * The cache maps objects already written to a long value, so the proxy insert methods can
     * share it while writing one object graph.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof io.realm.internal.RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentCategoryObject.class)) {
            com_zaltavio_hbzy_database_docs_DocumentCategoryObjectRealmProxy.insert(realm, (com.zaltavio.hbzy.database.docs.DocumentCategoryObject) object, cache);
        } else if (clazz.equals(com.zaltavio.hbzy.database.msg.MessageSummaryObject.class)) {
            com_zaltavio_hbzy_database_msg_MessageSummaryObjectRealmProxy.insert(realm, (com.zaltavio.hbzy.database.msg.MessageSummaryObject) object, cache);
        } else if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentSummaryObject.class)) {
            com_zaltavio_hbzy_database_docs_DocumentSummaryObjectRealmProxy.insert(realm, (com.zaltavio.hbzy.database.docs.DocumentSummaryObject) object, cache);
        } else if (clazz.equals(com.zaltavio.hbzy.database.app.AppObject.class)) {
            com_zaltavio_hbzy_database_app_AppObjectRealmProxy.insert(realm, (com.zaltavio.hbzy.database.app.AppObject) object, cache);
        } else {
            // Unlike the returning methods, this one has no value to return, so the throw sits in
            // a final else rather than after the chain.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * The cast to the superclass relies on realmObject being a proxy; a plain model object would
     * resolve to RealmObject or Object and fall through to the exception.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        // realmObject is a generated proxy here, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Each branch passes 0 as the current depth along with maxDepth and the shared cache, so
        // every copy starts at the top of the object graph.
        if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentCategoryObject.class)) {
            return clazz.cast(com_zaltavio_hbzy_database_docs_DocumentCategoryObjectRealmProxy.createDetachedCopy((com.zaltavio.hbzy.database.docs.DocumentCategoryObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zaltavio.hbzy.database.msg.MessageSummaryObject.class)) {
            return clazz.cast(com_zaltavio_hbzy_database_msg_MessageSummaryObjectRealmProxy.createDetachedCopy((com.zaltavio.hbzy.database.msg.MessageSummaryObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zaltavio.hbzy.database.docs.DocumentSummaryObject.class)) {
            return clazz.cast(com_zaltavio_hbzy_database_docs_DocumentSummaryObjectRealmProxy.createDetachedCopy((com.zaltavio.hbzy.database.docs.DocumentSummaryObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zaltavio.hbzy.database.app.AppObject.class)) {
            return clazz.cast(com_zaltavio_hbzy_database_app_AppObjectRealmProxy.createDetachedCopy((com.zaltavio.hbzy.database.app.AppObject) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns a fixed true; no field or argument is consulted.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
