package com.zaltavio.base.database;

import io.realm.annotations.RealmModule;

@RealmModule
public class ZaltavioRealmModules {
}
