package com.zaltavio.mail.model.db;

import io.realm.annotations.RealmModule;

/**
 * realm database modules
 */
@RealmModule
public class MailModules {
}
