/*
 * Connects nine configuration model classes to their per-class proxy types for the Realm storage
 * library. One unmodifiable set names the supported classes. Every other method checks the
 * requested class against the same nine cases and passes the call to the matching proxy's static
 * helper. A class outside the nine gets the exception from getMissingProxyClassException. Schema
 * description, column lookup, object construction, copying into a realm and detached copying all
 * go through this one dispatch point, so a new model class must be added to the set and to every
 * branch chain below.
 */
package io.realm;

import com.zenneto.data.model.config.Config;
import com.zenneto.data.model.config.ConfigDisplay;
import com.zenneto.data.model.config.ConfigField;
import com.zenneto.data.model.config.ConfigFormat;
import com.zenneto.data.model.config.ConfigGroup;
import com.zenneto.data.model.config.ConfigPage;
import com.zenneto.data.model.config.ConfigRelation;
import com.zenneto.data.model.config.ConfigValue;
import com.zenneto.data.model.config.ConfigValueSetup;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RealmModule
class ConfigModuleMediator extends RealmProxyMediator {

    /**
     * Set shared by every caller of getModelClasses. It is built once in the static block and
     * wrapped as unmodifiable, so callers cannot add or remove model classes through it.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The initial capacity of 9 matches the nine classes added below; a larger count still
        // works because the set grows as needed.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(9);
        modelClasses.add(ConfigDisplay.class);
        modelClasses.add(ConfigPage.class);
        modelClasses.add(ConfigField.class);
        modelClasses.add(ConfigFormat.class);
        modelClasses.add(ConfigValue.class);
        modelClasses.add(Config.class);
        modelClasses.add(ConfigRelation.class);
        modelClasses.add(ConfigValueSetup.class);
        modelClasses.add(ConfigGroup.class);
        // Only the unmodifiable view escapes, and the local set is not kept anywhere else, so the
        // published contents stay fixed.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on each call, keyed by model class, holding the schema each proxy expects.
     * Callers can compare it with the schema actually stored in a realm. Changing the map after it
     * is returned does not affect later calls.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A capacity of 9 again matches the nine entries put below.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(9);
        infoMap.put(ConfigDisplay.class, com_zenneto_data_model_config_ConfigDisplayRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConfigPage.class, com_zenneto_data_model_config_ConfigPageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConfigField.class, com_zenneto_data_model_config_ConfigFieldRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConfigFormat.class, com_zenneto_data_model_config_ConfigFormatRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConfigValue.class, com_zenneto_data_model_config_ConfigValueRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Config.class, com_zenneto_data_model_config_ConfigRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConfigRelation.class, com_zenneto_data_model_config_ConfigRelationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConfigValueSetup.class, com_zenneto_data_model_config_ConfigValueSetupRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConfigGroup.class, com_zenneto_data_model_config_ConfigGroupRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Returns the column-index description for one model class, built by that class's proxy from
     * the supplied schema info. The if-chain compares with equals on the exact class, so a
     * subclass of a model class matches no branch.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // checkClass runs before any branch, so its own handling of an unsupported class comes
        // before the fallback exception at the end of the chain.
        checkClass(clazz);

        if (clazz.equals(ConfigDisplay.class)) {
            return com_zenneto_data_model_config_ConfigDisplayRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ConfigPage.class)) {
            return com_zenneto_data_model_config_ConfigPageRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ConfigField.class)) {
            return com_zenneto_data_model_config_ConfigFieldRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ConfigFormat.class)) {
            return com_zenneto_data_model_config_ConfigFormatRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ConfigValue.class)) {
            return com_zenneto_data_model_config_ConfigValueRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Config.class)) {
            return com_zenneto_data_model_config_ConfigRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ConfigRelation.class)) {
            return com_zenneto_data_model_config_ConfigRelationRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ConfigValueSetup.class)) {
            return com_zenneto_data_model_config_ConfigValueSetupRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ConfigGroup.class)) {
            return com_zenneto_data_model_config_ConfigGroupRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached for any class not matched above. The exception comes from the base mediator,
            // so this mediator has a single place for that failure.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps each model class to its plain name. For example, Config.class gives "Config", and
     * ConfigValueSetup.class gives "ConfigValueSetup". The strings are fixed literals, so renaming
     * a model class does not change the name returned here.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(ConfigDisplay.class)) {
            return "ConfigDisplay";
        } else if (clazz.equals(ConfigPage.class)) {
            return "ConfigPage";
        } else if (clazz.equals(ConfigField.class)) {
            return "ConfigField";
        } else if (clazz.equals(ConfigFormat.class)) {
            return "ConfigFormat";
        } else if (clazz.equals(ConfigValue.class)) {
            return "ConfigValue";
        } else if (clazz.equals(Config.class)) {
            return "Config";
        } else if (clazz.equals(ConfigRelation.class)) {
            return "ConfigRelation";
        } else if (clazz.equals(ConfigValueSetup.class)) {
            return "ConfigValueSetup";
        } else if (clazz.equals(ConfigGroup.class)) {
            return "ConfigGroup";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates an empty proxy object for clazz, bound to the given realm, row and column info.
     * Those values are handed over through the shared object context rather than through
     * constructor arguments.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz,
                                                Object baseRealm,
                                                Row row,
                                                ColumnInfo columnInfo,
                                                boolean acceptDefaultValue,
                                                List<String> excludeFields) {
        // The context object comes from BaseRealm.objectContext and is filled in just before
        // construction, so a proxy built during this call can read the realm, row, column info,
        // default-value flag and excluded fields from it.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm arrives as Object and is cast to BaseRealm here. A caller that passes
            // anything else gets a ClassCastException before any proxy is created.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(ConfigDisplay.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigDisplayRealmProxy());
            } else if (clazz.equals(ConfigPage.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigPageRealmProxy());
            } else if (clazz.equals(ConfigField.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigFieldRealmProxy());
            } else if (clazz.equals(ConfigFormat.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigFormatRealmProxy());
            } else if (clazz.equals(ConfigValue.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigValueRealmProxy());
            } else if (clazz.equals(Config.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigRealmProxy());
            } else if (clazz.equals(ConfigRelation.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigRelationRealmProxy());
            } else if (clazz.equals(ConfigValueSetup.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigValueSetupRealmProxy());
            } else if (clazz.equals(ConfigGroup.class)) {
                return clazz.cast(new com_zenneto_data_model_config_ConfigGroupRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally means the context is emptied on every path out, including when
            // checkClass, a constructor or the missing-proxy exception throws. Stale row data then
            // cannot reach the next newInstance call.
            objectContext.clear();
        }
    }

    /**
     * Returns the same shared unmodifiable set on every call, never a copy.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into the realm, or updates a matching stored object when update is true. cache
     * and flags pass through to the proxy helper unchanged. The proxy helper receives that class's
     * column info from the realm's schema, cast to the proxy's own column-info type.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        // For example, a ConfigPage that is already a proxy resolves to ConfigPage.class through
        // getSuperclass and takes this chain's second branch. A plain new ConfigPage() resolves to
        // ConfigPage.class directly and takes the same branch.
        if (clazz.equals(ConfigDisplay.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigDisplayRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigDisplayRealmProxy.ConfigDisplayColumnInfo) realm.getSchema().getColumnInfo(ConfigDisplay.class), (ConfigDisplay) obj, update, cache, flags));
        } else if (clazz.equals(ConfigPage.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigPageRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigPageRealmProxy.ConfigPageColumnInfo) realm.getSchema().getColumnInfo(ConfigPage.class), (ConfigPage) obj, update, cache, flags));
        } else if (clazz.equals(ConfigField.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigFieldRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigFieldRealmProxy.ConfigFieldColumnInfo) realm.getSchema().getColumnInfo(ConfigField.class), (ConfigField) obj, update, cache, flags));
        } else if (clazz.equals(ConfigFormat.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigFormatRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigFormatRealmProxy.ConfigFormatColumnInfo) realm.getSchema().getColumnInfo(ConfigFormat.class), (ConfigFormat) obj, update, cache, flags));
        } else if (clazz.equals(ConfigValue.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigValueRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigValueRealmProxy.ConfigValueColumnInfo) realm.getSchema().getColumnInfo(ConfigValue.class), (ConfigValue) obj, update, cache, flags));
        } else if (clazz.equals(Config.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigRealmProxy.ConfigColumnInfo) realm.getSchema().getColumnInfo(Config.class), (Config) obj, update, cache, flags));
        } else if (clazz.equals(ConfigRelation.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigRelationRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigRelationRealmProxy.ConfigRelationColumnInfo) realm.getSchema().getColumnInfo(ConfigRelation.class), (ConfigRelation) obj, update, cache, flags));
        } else if (clazz.equals(ConfigValueSetup.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigValueSetupRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigValueSetupRealmProxy.ConfigValueSetupColumnInfo) realm.getSchema().getColumnInfo(ConfigValueSetup.class), (ConfigValueSetup) obj, update, cache, flags));
        } else if (clazz.equals(ConfigGroup.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigGroupRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_config_ConfigGroupRealmProxy.ConfigGroupColumnInfo) realm.getSchema().getColumnInfo(ConfigGroup.class), (ConfigGroup) obj, update, cache, flags));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes an unmanaged copy of realmObject, following linked objects no deeper than maxDepth,
     * with cache shared across the walk.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Unlike copyOrUpdate, this always takes the superclass, so realmObject must be a proxy
        // instance. A plain model object would resolve to its parent class, match no branch and
        // end in the missing-proxy exception.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(ConfigDisplay.class)) {
            // The 0 is the starting depth for the proxy's recursive copy. The object passed in
            // counts as depth 0, and links are followed while the depth stays within maxDepth.
            return clazz.cast(com_zenneto_data_model_config_ConfigDisplayRealmProxy.createDetachedCopy((ConfigDisplay) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ConfigPage.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigPageRealmProxy.createDetachedCopy((ConfigPage) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ConfigField.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigFieldRealmProxy.createDetachedCopy((ConfigField) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ConfigFormat.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigFormatRealmProxy.createDetachedCopy((ConfigFormat) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ConfigValue.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigValueRealmProxy.createDetachedCopy((ConfigValue) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Config.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigRealmProxy.createDetachedCopy((Config) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ConfigRelation.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigRelationRealmProxy.createDetachedCopy((ConfigRelation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ConfigValueSetup.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigValueSetupRealmProxy.createDetachedCopy((ConfigValueSetup) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ConfigGroup.class)) {
            return clazz.cast(com_zenneto_data_model_config_ConfigGroupRealmProxy.createDetachedCopy((ConfigGroup) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always reports true. This tells the library that the model classes have been changed to
     * route field access through their proxies.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
