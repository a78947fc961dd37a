// Stand-in for Realm Java's @RealmModule: marks the module classes given to RealmConfiguration.Builder.modules;
// the stand-in store keeps any RealmModel class, so it reads nothing from it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
}
