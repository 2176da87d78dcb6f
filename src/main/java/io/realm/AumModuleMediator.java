/*
 * Maps each of 26 persistent model classes to its proxy class so the Realm runtime can reach every
 * model through this one mediator. MODEL_CLASSES and the expected-schema map say which models
 * exist and what object schema each one expects. The other methods take a Class or an object, find
 * its entry by an exact equals test in a fixed if chain, and forward to the matching proxy's
 * static method or constructor. Every list and chain uses the same class order, and a class that
 * matches no branch ends in the exception from getMissingProxyClassException. The only shared
 * state touched is BaseRealm's object context, which newInstance fills before building a proxy and
 * clears afterwards.
 */
package io.realm;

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

/**
 * Realm module mediator extending RealmProxyMediator. The Realm base class calls the overrides
 * below whenever it has to go from a model Class to the proxy code for that model. The mediator
 * keeps no mutable state of its own: the class set is fixed and unmodifiable, and the schema map
 * is rebuilt on each call.
 */
@RealmModule
class AumModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of the 26 model classes this mediator serves. It is built once by the static
     * initializer below and shared by every instance. Each class in it has a branch in every
     * dispatch method and an entry in the schema map, and a class outside it has neither, so all
     * seven places must list the same models.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The 26 here is only an initial capacity hint, equal to the number of add calls that
        // follow. HashSet rounds it up to a 32-slot table. The set ignores a repeated add, so the
        // final size counts distinct classes only; with the list as it stands that is 26.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(26);
        // The add order mirrors the branch order of every method in this class. A HashSet keeps no
        // order, though, so code iterating getModelClasses sees the classes in an unspecified
        // sequence.
        modelClasses.add(com.zenneto.data.model.user.account.AccountFeatures.class);
        modelClasses.add(com.zenneto.data.model.user.instagram.User_InstagramInfo.class);
        modelClasses.add(com.zenneto.data.model.Notification.class);
        modelClasses.add(com.zenneto.data.model.user.UserMore.class);
        modelClasses.add(com.zenneto.data.model.util.Util_NextUrl.class);
        modelClasses.add(com.zenneto.data.model.thread.ThreadMessage.class);
        modelClasses.add(com.zenneto.data.model.user.account.AccountSubscription.class);
        modelClasses.add(com.zenneto.data.model.lab.LabArticle.class);
        modelClasses.add(com.zenneto.data.model.user.UserProfile.class);
        modelClasses.add(com.zenneto.data.model.Application.class);
        modelClasses.add(com.zenneto.data.model.user.account.Account.class);
        modelClasses.add(com.zenneto.data.model.user.User.class);
        modelClasses.add(com.zenneto.data.model.util.Util_Notification.class);
        modelClasses.add(com.zenneto.data.model.thread.Thread.class);
        modelClasses.add(com.zenneto.data.model.user.instagram.User_Instagram.class);
        modelClasses.add(com.zenneto.data.model.Hashtag.class);
        modelClasses.add(com.zenneto.data.model.util.Util_Timer.class);
        modelClasses.add(com.zenneto.data.model.News.class);
        modelClasses.add(com.zenneto.data.model.user.instagram.User_InstagramPicture.class);
        modelClasses.add(com.zenneto.data.model.user.other.User_CrossInfos.class);
        modelClasses.add(com.zenneto.data.model.user.UserProfileItem.class);
        modelClasses.add(com.zenneto.data.model.user.other.Users_List.class);
        modelClasses.add(com.zenneto.data.model.user.UserSummary.class);
        modelClasses.add(com.zenneto.data.model.user.account.AccountPromotedFeature.class);
        modelClasses.add(com.zenneto.data.model.Autopromo.class);
        modelClasses.add(com.zenneto.data.model.user.other.User_Picture.class);
        // The unmodifiable view makes add and remove calls through MODEL_CLASSES throw
        // UnsupportedOperationException. The local modelClasses is not reachable once this block
        // ends, so nothing can change the set behind the view.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new HashMap on each call, pairing each model class with the object schema its proxy
     * reports. Since the map is fresh and mutable, a caller may change it without affecting later
     * calls or MODEL_CLASSES. Its keys are the same 26 classes as in MODEL_CLASSES.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // The capacity hint of 26 matches the 26 put calls that follow; as with the set, it is
        // rounded up to a 32-slot table.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(26);
        // Each value comes from a static call on the model's proxy class, so the expected schema
        // for a model is supplied by its proxy, not built here. All 26 calls run again on every
        // invocation; no result is kept between calls.
        infoMap.put(com.zenneto.data.model.user.account.AccountFeatures.class, com_zenneto_data_model_user_account_AccountFeaturesRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.instagram.User_InstagramInfo.class, com_zenneto_data_model_user_instagram_User_InstagramInfoRealmProxy.getExpectedObjectSchemaInfo());
        // Notification and Util_Notification are separate keys with separate proxies; similar
        // names do not share an entry.
        infoMap.put(com.zenneto.data.model.Notification.class, com_zenneto_data_model_NotificationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.UserMore.class, com_zenneto_data_model_user_UserMoreRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.util.Util_NextUrl.class, com_zenneto_data_model_util_Util_NextUrlRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.thread.ThreadMessage.class, com_zenneto_data_model_thread_ThreadMessageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.account.AccountSubscription.class, com_zenneto_data_model_user_account_AccountSubscriptionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.lab.LabArticle.class, com_zenneto_data_model_lab_LabArticleRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.UserProfile.class, com_zenneto_data_model_user_UserProfileRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.Application.class, com_zenneto_data_model_ApplicationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.account.Account.class, com_zenneto_data_model_user_account_AccountRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.User.class, com_zenneto_data_model_user_UserRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.util.Util_Notification.class, com_zenneto_data_model_util_Util_NotificationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.thread.Thread.class, com_zenneto_data_model_thread_ThreadRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.instagram.User_Instagram.class, com_zenneto_data_model_user_instagram_User_InstagramRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.Hashtag.class, com_zenneto_data_model_HashtagRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.util.Util_Timer.class, com_zenneto_data_model_util_Util_TimerRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.News.class, com_zenneto_data_model_NewsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.instagram.User_InstagramPicture.class, com_zenneto_data_model_user_instagram_User_InstagramPictureRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.other.User_CrossInfos.class, com_zenneto_data_model_user_other_User_CrossInfosRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.UserProfileItem.class, com_zenneto_data_model_user_UserProfileItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.other.Users_List.class, com_zenneto_data_model_user_other_Users_ListRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.UserSummary.class, com_zenneto_data_model_user_UserSummaryRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.account.AccountPromotedFeature.class, com_zenneto_data_model_user_account_AccountPromotedFeatureRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.Autopromo.class, com_zenneto_data_model_AutopromoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zenneto.data.model.user.other.User_Picture.class, com_zenneto_data_model_user_other_User_PictureRealmProxy.getExpectedObjectSchemaInfo());
        // No key repeats among the puts, so the returned map holds 26 entries.
        return infoMap;
    }

    /**
     * Returns the column information for one model, built by that model's proxy from the supplied
     * schemaInfo. The class is validated first and then compared against each model in turn with
     * Class.equals. The match must be exact, so a subclass of a model class finds no branch and
     * reaches the exception at the end.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // The base class's check runs before the 26 comparisons, so whatever it rejects never
        // reaches the chain below.
        checkClass(clazz);

        // As an example, for User.class the tests for AccountFeatures through Account fail and the
        // twelfth test matches, so User costs twelve equals calls. User_Picture, listed last,
        // costs twenty-six.
        if (clazz.equals(com.zenneto.data.model.user.account.AccountFeatures.class)) {
            return com_zenneto_data_model_user_account_AccountFeaturesRealmProxy.createColumnInfo(schemaInfo);
        }
        // Only the proxy chosen by the match sees schemaInfo; the other 25 proxies are not called
        // at all.
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramInfo.class)) {
            return com_zenneto_data_model_user_instagram_User_InstagramInfoRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.Notification.class)) {
            return com_zenneto_data_model_NotificationRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.UserMore.class)) {
            return com_zenneto_data_model_user_UserMoreRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_NextUrl.class)) {
            return com_zenneto_data_model_util_Util_NextUrlRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.thread.ThreadMessage.class)) {
            return com_zenneto_data_model_thread_ThreadMessageRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.account.AccountSubscription.class)) {
            return com_zenneto_data_model_user_account_AccountSubscriptionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.lab.LabArticle.class)) {
            return com_zenneto_data_model_lab_LabArticleRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.UserProfile.class)) {
            return com_zenneto_data_model_user_UserProfileRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.Application.class)) {
            return com_zenneto_data_model_ApplicationRealmProxy.createColumnInfo(schemaInfo);
        }
        // Account is a different class from AccountFeatures, AccountSubscription and
        // AccountPromotedFeature. equals compares Class objects, not name prefixes, so the order
        // among these branches does not change which one matches.
        if (clazz.equals(com.zenneto.data.model.user.account.Account.class)) {
            return com_zenneto_data_model_user_account_AccountRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.User.class)) {
            return com_zenneto_data_model_user_UserRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_Notification.class)) {
            return com_zenneto_data_model_util_Util_NotificationRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.thread.Thread.class)) {
            return com_zenneto_data_model_thread_ThreadRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_Instagram.class)) {
            return com_zenneto_data_model_user_instagram_User_InstagramRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.Hashtag.class)) {
            return com_zenneto_data_model_HashtagRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_Timer.class)) {
            return com_zenneto_data_model_util_Util_TimerRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.News.class)) {
            return com_zenneto_data_model_NewsRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramPicture.class)) {
            return com_zenneto_data_model_user_instagram_User_InstagramPictureRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.other.User_CrossInfos.class)) {
            return com_zenneto_data_model_user_other_User_CrossInfosRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.UserProfileItem.class)) {
            return com_zenneto_data_model_user_UserProfileItemRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.other.Users_List.class)) {
            return com_zenneto_data_model_user_other_Users_ListRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.UserSummary.class)) {
            return com_zenneto_data_model_user_UserSummaryRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.account.AccountPromotedFeature.class)) {
            return com_zenneto_data_model_user_account_AccountPromotedFeatureRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.Autopromo.class)) {
            return com_zenneto_data_model_AutopromoRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zenneto.data.model.user.other.User_Picture.class)) {
            // This is the last of the 26 tests, reached only after 25 failed comparisons.
            return com_zenneto_data_model_user_other_User_PictureRealmProxy.createColumnInfo(schemaInfo);
        }
        // Reached when clazz got past checkClass but equals none of the 26 models. The base class
        // builds the exception and this method throws it, so a null ColumnInfo is never returned.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Maps a model class to a short name string. Each returned literal equals the simple Java name
     * of its class, and the 26 strings are all distinct, so the name alone tells the models apart.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Same validation as in createColumnInfo, done before any name is chosen.
        checkClass(clazz);

        // The names are string literals, so renaming or moving a model class leaves the returned
        // string unchanged.
        if (clazz.equals(com.zenneto.data.model.user.account.AccountFeatures.class)) {
            return "AccountFeatures";
        }
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramInfo.class)) {
            // Underscores stay part of the name: User_InstagramInfo is returned exactly as
            // written, with no change of case or separators.
            return "User_InstagramInfo";
        }
        if (clazz.equals(com.zenneto.data.model.Notification.class)) {
            return "Notification";
        }
        if (clazz.equals(com.zenneto.data.model.user.UserMore.class)) {
            return "UserMore";
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_NextUrl.class)) {
            // The package segment is not part of the result, so this model, which lives in the
            // util package, still gets only its simple name.
            return "Util_NextUrl";
        }
        if (clazz.equals(com.zenneto.data.model.thread.ThreadMessage.class)) {
            return "ThreadMessage";
        }
        if (clazz.equals(com.zenneto.data.model.user.account.AccountSubscription.class)) {
            return "AccountSubscription";
        }
        if (clazz.equals(com.zenneto.data.model.lab.LabArticle.class)) {
            return "LabArticle";
        }
        if (clazz.equals(com.zenneto.data.model.user.UserProfile.class)) {
            return "UserProfile";
        }
        if (clazz.equals(com.zenneto.data.model.Application.class)) {
            return "Application";
        }
        if (clazz.equals(com.zenneto.data.model.user.account.Account.class)) {
            return "Account";
        }
        // User is also the prefix of UserMore, UserProfile, UserProfileItem and UserSummary. The
        // match is on Class identity, so each of those classes gets only its own literal, never
        // this one.
        if (clazz.equals(com.zenneto.data.model.user.User.class)) {
            return "User";
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_Notification.class)) {
            // Util_Notification keeps its prefix, which keeps its name distinct from the
            // Notification literal returned earlier in the chain.
            return "Util_Notification";
        }
        // This is the model class com.zenneto.data.model.thread.Thread, not java.lang.Thread; the
        // fully qualified name keeps the two apart.
        if (clazz.equals(com.zenneto.data.model.thread.Thread.class)) {
            return "Thread";
        }
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_Instagram.class)) {
            return "User_Instagram";
        }
        if (clazz.equals(com.zenneto.data.model.Hashtag.class)) {
            return "Hashtag";
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_Timer.class)) {
            return "Util_Timer";
        }
        if (clazz.equals(com.zenneto.data.model.News.class)) {
            return "News";
        }
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramPicture.class)) {
            return "User_InstagramPicture";
        }
        if (clazz.equals(com.zenneto.data.model.user.other.User_CrossInfos.class)) {
            return "User_CrossInfos";
        }
        if (clazz.equals(com.zenneto.data.model.user.UserProfileItem.class)) {
            return "UserProfileItem";
        }
        if (clazz.equals(com.zenneto.data.model.user.other.Users_List.class)) {
            // The plural Users_List is returned exactly as spelled, unlike the singular User_
            // prefix used by the other models in the same package.
            return "Users_List";
        }
        if (clazz.equals(com.zenneto.data.model.user.UserSummary.class)) {
            return "UserSummary";
        }
        if (clazz.equals(com.zenneto.data.model.user.account.AccountPromotedFeature.class)) {
            return "AccountPromotedFeature";
        }
        if (clazz.equals(com.zenneto.data.model.Autopromo.class)) {
            return "Autopromo";
        }
        if (clazz.equals(com.zenneto.data.model.user.other.User_Picture.class)) {
            // User_Picture and User_InstagramPicture are separate classes with separate names;
            // this is the last test in the chain.
            return "User_Picture";
        }
        // Same fallback as in createColumnInfo: no name is made up for an unknown class.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Creates a new proxy object for the requested model. The realm, row, column info,
     * default-value flag and excluded field names are not passed to the proxy constructor. Within
     * this method they reach the new object only through the object context set below, so the
     * context is filled before construction and emptied afterwards.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object comes from BaseRealm, so other code reading BaseRealm.objectContext
        // sees it too. This method only borrows it for the length of the call.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The try block covers everything from setting the context to the final throw, so every
        // way out of the method passes through the clear in the finally block.
        try {
            // baseRealm arrives as Object and is cast to BaseRealm here. If it is of another type,
            // the cast throws ClassCastException inside the try and the finally block still runs.
            // excludeFields is passed as given.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Validation comes after the context is set, so even a rejected class leaves the
            // context filled until the finally block clears it.
            checkClass(clazz);

            // Each branch builds the proxy with its no-argument constructor. clazz.cast succeeds
            // because the proxy's superclass is the requested model type, and it returns the
            // object typed as E without an unchecked cast.
            if (clazz.equals(com.zenneto.data.model.user.account.AccountFeatures.class)) {
                return clazz.cast(new com_zenneto_data_model_user_account_AccountFeaturesRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramInfo.class)) {
                return clazz.cast(new com_zenneto_data_model_user_instagram_User_InstagramInfoRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.Notification.class)) {
                return clazz.cast(new com_zenneto_data_model_NotificationRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.UserMore.class)) {
                return clazz.cast(new com_zenneto_data_model_user_UserMoreRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.util.Util_NextUrl.class)) {
                return clazz.cast(new com_zenneto_data_model_util_Util_NextUrlRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.thread.ThreadMessage.class)) {
                return clazz.cast(new com_zenneto_data_model_thread_ThreadMessageRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.account.AccountSubscription.class)) {
                return clazz.cast(new com_zenneto_data_model_user_account_AccountSubscriptionRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.lab.LabArticle.class)) {
                return clazz.cast(new com_zenneto_data_model_lab_LabArticleRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.UserProfile.class)) {
                return clazz.cast(new com_zenneto_data_model_user_UserProfileRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.Application.class)) {
                return clazz.cast(new com_zenneto_data_model_ApplicationRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.account.Account.class)) {
                return clazz.cast(new com_zenneto_data_model_user_account_AccountRealmProxy());
            }
            // For example, newInstance(User.class, realm, row, info, false, list) sets the context
            // from those arguments, matches on the twelfth test and builds a new User proxy. The
            // finally block then clears the context before the caller receives that proxy.
            if (clazz.equals(com.zenneto.data.model.user.User.class)) {
                return clazz.cast(new com_zenneto_data_model_user_UserRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.util.Util_Notification.class)) {
                return clazz.cast(new com_zenneto_data_model_util_Util_NotificationRealmProxy());
            }
            // A new proxy is constructed on every call; no instance is cached or reused, whichever
            // class is requested.
            if (clazz.equals(com.zenneto.data.model.thread.Thread.class)) {
                return clazz.cast(new com_zenneto_data_model_thread_ThreadRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.instagram.User_Instagram.class)) {
                return clazz.cast(new com_zenneto_data_model_user_instagram_User_InstagramRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.Hashtag.class)) {
                return clazz.cast(new com_zenneto_data_model_HashtagRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.util.Util_Timer.class)) {
                return clazz.cast(new com_zenneto_data_model_util_Util_TimerRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.News.class)) {
                return clazz.cast(new com_zenneto_data_model_NewsRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramPicture.class)) {
                return clazz.cast(new com_zenneto_data_model_user_instagram_User_InstagramPictureRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.other.User_CrossInfos.class)) {
                return clazz.cast(new com_zenneto_data_model_user_other_User_CrossInfosRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.UserProfileItem.class)) {
                return clazz.cast(new com_zenneto_data_model_user_UserProfileItemRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.other.Users_List.class)) {
                return clazz.cast(new com_zenneto_data_model_user_other_Users_ListRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.UserSummary.class)) {
                return clazz.cast(new com_zenneto_data_model_user_UserSummaryRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.account.AccountPromotedFeature.class)) {
                return clazz.cast(new com_zenneto_data_model_user_account_AccountPromotedFeatureRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.Autopromo.class)) {
                return clazz.cast(new com_zenneto_data_model_AutopromoRealmProxy());
            }
            if (clazz.equals(com.zenneto.data.model.user.other.User_Picture.class)) {
                // Last branch of the chain; an unknown class falls through to the throw below.
                return clazz.cast(new com_zenneto_data_model_user_other_User_PictureRealmProxy());
            }
            // The exception is thrown from inside the try, so this path also runs the finally
            // block.
            throw getMissingProxyClassException(clazz);
        } finally {
            // Runs on every exit, whether a proxy was returned or an exception was thrown, so the
            // realm, row and column info set above do not stay in the shared context after this
            // call.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set instance on every call; no copy is made, and the set
     * cannot be changed through this reference.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Passes obj, the update flag, cache and flags to the copyOrUpdate method of the proxy for
     * obj's class. It adds the column info that realm's schema holds for that class, then casts
     * whatever the proxy returns back to E. This method neither reads nor alters cache and flags;
     * it only forwards them.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // For an unmanaged object made with new News(), obj is not a RealmObjectProxy, so clazz is
        // News.class. For a managed News proxy, clazz is its superclass, also News.class, and both
        // take the News branch. A null obj fails before this point, since obj.getClass() throws
        // NullPointerException. Unlike the methods above, this one does not call checkClass.
        if (clazz.equals(com.zenneto.data.model.user.account.AccountFeatures.class)) {
            // The column info is looked up from realm.getSchema() on every call and downcast to
            // the proxy's own nested ColumnInfo type, the type this proxy's copyOrUpdate takes as
            // a parameter.
            return clazz.cast(com_zenneto_data_model_user_account_AccountFeaturesRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_account_AccountFeaturesRealmProxy.AccountFeaturesColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.account.AccountFeatures.class), (com.zenneto.data.model.user.account.AccountFeatures) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramInfo.class)) {
            return clazz.cast(com_zenneto_data_model_user_instagram_User_InstagramInfoRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_instagram_User_InstagramInfoRealmProxy.User_InstagramInfoColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.instagram.User_InstagramInfo.class), (com.zenneto.data.model.user.instagram.User_InstagramInfo) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.Notification.class)) {
            return clazz.cast(com_zenneto_data_model_NotificationRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_NotificationRealmProxy.NotificationColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.Notification.class), (com.zenneto.data.model.Notification) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.UserMore.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserMoreRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_UserMoreRealmProxy.UserMoreColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.UserMore.class), (com.zenneto.data.model.user.UserMore) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.util.Util_NextUrl.class)) {
            return clazz.cast(com_zenneto_data_model_util_Util_NextUrlRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_util_Util_NextUrlRealmProxy.Util_NextUrlColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.util.Util_NextUrl.class), (com.zenneto.data.model.util.Util_NextUrl) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.thread.ThreadMessage.class)) {
            // The same pattern holds for each branch: the model class named in the equals test, in
            // the getColumnInfo lookup and in the cast of obj is always the same class.
            return clazz.cast(com_zenneto_data_model_thread_ThreadMessageRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_thread_ThreadMessageRealmProxy.ThreadMessageColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.thread.ThreadMessage.class), (com.zenneto.data.model.thread.ThreadMessage) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.account.AccountSubscription.class)) {
            return clazz.cast(com_zenneto_data_model_user_account_AccountSubscriptionRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_account_AccountSubscriptionRealmProxy.AccountSubscriptionColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.account.AccountSubscription.class), (com.zenneto.data.model.user.account.AccountSubscription) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.lab.LabArticle.class)) {
            return clazz.cast(com_zenneto_data_model_lab_LabArticleRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_lab_LabArticleRealmProxy.LabArticleColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.lab.LabArticle.class), (com.zenneto.data.model.lab.LabArticle) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.UserProfile.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserProfileRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_UserProfileRealmProxy.UserProfileColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.UserProfile.class), (com.zenneto.data.model.user.UserProfile) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.Application.class)) {
            return clazz.cast(com_zenneto_data_model_ApplicationRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_ApplicationRealmProxy.ApplicationColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.Application.class), (com.zenneto.data.model.Application) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.account.Account.class)) {
            return clazz.cast(com_zenneto_data_model_user_account_AccountRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_account_AccountRealmProxy.AccountColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.account.Account.class), (com.zenneto.data.model.user.account.Account) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.User.class)) {
            // An object whose class merely extends a model without being its proxy, such as a
            // plain subclass of User, keeps its own class as clazz. It matches no branch and
            // reaches the exception.
            return clazz.cast(com_zenneto_data_model_user_UserRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_UserRealmProxy.UserColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.User.class), (com.zenneto.data.model.user.User) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.util.Util_Notification.class)) {
            return clazz.cast(com_zenneto_data_model_util_Util_NotificationRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_util_Util_NotificationRealmProxy.Util_NotificationColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.util.Util_Notification.class), (com.zenneto.data.model.util.Util_Notification) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.thread.Thread.class)) {
            return clazz.cast(com_zenneto_data_model_thread_ThreadRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_thread_ThreadRealmProxy.ThreadColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.thread.Thread.class), (com.zenneto.data.model.thread.Thread) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.instagram.User_Instagram.class)) {
            return clazz.cast(com_zenneto_data_model_user_instagram_User_InstagramRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_instagram_User_InstagramRealmProxy.User_InstagramColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.instagram.User_Instagram.class), (com.zenneto.data.model.user.instagram.User_Instagram) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.Hashtag.class)) {
            return clazz.cast(com_zenneto_data_model_HashtagRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_HashtagRealmProxy.HashtagColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.Hashtag.class), (com.zenneto.data.model.Hashtag) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.util.Util_Timer.class)) {
            return clazz.cast(com_zenneto_data_model_util_Util_TimerRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_util_Util_TimerRealmProxy.Util_TimerColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.util.Util_Timer.class), (com.zenneto.data.model.util.Util_Timer) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.News.class)) {
            return clazz.cast(com_zenneto_data_model_NewsRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_NewsRealmProxy.NewsColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.News.class), (com.zenneto.data.model.News) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramPicture.class)) {
            return clazz.cast(com_zenneto_data_model_user_instagram_User_InstagramPictureRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_instagram_User_InstagramPictureRealmProxy.User_InstagramPictureColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.instagram.User_InstagramPicture.class), (com.zenneto.data.model.user.instagram.User_InstagramPicture) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.other.User_CrossInfos.class)) {
            return clazz.cast(com_zenneto_data_model_user_other_User_CrossInfosRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_other_User_CrossInfosRealmProxy.User_CrossInfosColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.other.User_CrossInfos.class), (com.zenneto.data.model.user.other.User_CrossInfos) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.UserProfileItem.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserProfileItemRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_UserProfileItemRealmProxy.UserProfileItemColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.UserProfileItem.class), (com.zenneto.data.model.user.UserProfileItem) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.other.Users_List.class)) {
            return clazz.cast(com_zenneto_data_model_user_other_Users_ListRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_other_Users_ListRealmProxy.Users_ListColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.other.Users_List.class), (com.zenneto.data.model.user.other.Users_List) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.UserSummary.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserSummaryRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_UserSummaryRealmProxy.UserSummaryColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.UserSummary.class), (com.zenneto.data.model.user.UserSummary) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.account.AccountPromotedFeature.class)) {
            return clazz.cast(com_zenneto_data_model_user_account_AccountPromotedFeatureRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_account_AccountPromotedFeatureRealmProxy.AccountPromotedFeatureColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.account.AccountPromotedFeature.class), (com.zenneto.data.model.user.account.AccountPromotedFeature) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.Autopromo.class)) {
            return clazz.cast(com_zenneto_data_model_AutopromoRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_AutopromoRealmProxy.AutopromoColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.Autopromo.class), (com.zenneto.data.model.Autopromo) obj, update, cache, flags));
        }
        else if (clazz.equals(com.zenneto.data.model.user.other.User_Picture.class)) {
            // User_Picture is the last of the 26 tests, reached only after 25 failed equals calls.
            return clazz.cast(com_zenneto_data_model_user_other_User_PictureRealmProxy.copyOrUpdate(realm, (com_zenneto_data_model_user_other_User_PictureRealmProxy.User_PictureColumnInfo) realm.getSchema().getColumnInfo(com.zenneto.data.model.user.other.User_Picture.class), (com.zenneto.data.model.user.other.User_Picture) obj, update, cache, flags));
        }
        else {
            // An else is used here, where the other methods fall through after independent ifs.
            // Every branch returns, so both forms behave the same.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds an unmanaged copy of a managed object through the proxy for its class, forwarding
     * maxDepth and cache. The class is taken from the superclass, so a plain model instance yields
     * the model's own parent class. That normally matches none of the 26 tests and ends in the
     * exception. A null realmObject throws NullPointerException at getClass.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because realmObject is a proxy generated by RealmProxy,
        // whose superclass is the model type
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Each branch passes 0 as the starting depth ahead of the caller's maxDepth, so every
        // top-level call starts at the same depth whatever the model. cache is the caller's map
        // and is handed on without being read here.
        if (clazz.equals(com.zenneto.data.model.user.account.AccountFeatures.class)) {
            return clazz.cast(com_zenneto_data_model_user_account_AccountFeaturesRealmProxy.createDetachedCopy((com.zenneto.data.model.user.account.AccountFeatures) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramInfo.class)) {
            return clazz.cast(com_zenneto_data_model_user_instagram_User_InstagramInfoRealmProxy.createDetachedCopy((com.zenneto.data.model.user.instagram.User_InstagramInfo) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.Notification.class)) {
            return clazz.cast(com_zenneto_data_model_NotificationRealmProxy.createDetachedCopy((com.zenneto.data.model.Notification) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.UserMore.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserMoreRealmProxy.createDetachedCopy((com.zenneto.data.model.user.UserMore) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_NextUrl.class)) {
            return clazz.cast(com_zenneto_data_model_util_Util_NextUrlRealmProxy.createDetachedCopy((com.zenneto.data.model.util.Util_NextUrl) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.thread.ThreadMessage.class)) {
            return clazz.cast(com_zenneto_data_model_thread_ThreadMessageRealmProxy.createDetachedCopy((com.zenneto.data.model.thread.ThreadMessage) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.account.AccountSubscription.class)) {
            return clazz.cast(com_zenneto_data_model_user_account_AccountSubscriptionRealmProxy.createDetachedCopy((com.zenneto.data.model.user.account.AccountSubscription) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.lab.LabArticle.class)) {
            return clazz.cast(com_zenneto_data_model_lab_LabArticleRealmProxy.createDetachedCopy((com.zenneto.data.model.lab.LabArticle) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.UserProfile.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserProfileRealmProxy.createDetachedCopy((com.zenneto.data.model.user.UserProfile) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.Application.class)) {
            return clazz.cast(com_zenneto_data_model_ApplicationRealmProxy.createDetachedCopy((com.zenneto.data.model.Application) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.account.Account.class)) {
            return clazz.cast(com_zenneto_data_model_user_account_AccountRealmProxy.createDetachedCopy((com.zenneto.data.model.user.account.Account) realmObject, 0, maxDepth, cache));
        }
        // For example, given a managed User proxy, getSuperclass returns User.class, the first
        // eleven tests fail, and this branch returns the proxy's copy cast to User.
        if (clazz.equals(com.zenneto.data.model.user.User.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserRealmProxy.createDetachedCopy((com.zenneto.data.model.user.User) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_Notification.class)) {
            return clazz.cast(com_zenneto_data_model_util_Util_NotificationRealmProxy.createDetachedCopy((com.zenneto.data.model.util.Util_Notification) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.thread.Thread.class)) {
            return clazz.cast(com_zenneto_data_model_thread_ThreadRealmProxy.createDetachedCopy((com.zenneto.data.model.thread.Thread) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_Instagram.class)) {
            return clazz.cast(com_zenneto_data_model_user_instagram_User_InstagramRealmProxy.createDetachedCopy((com.zenneto.data.model.user.instagram.User_Instagram) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.Hashtag.class)) {
            return clazz.cast(com_zenneto_data_model_HashtagRealmProxy.createDetachedCopy((com.zenneto.data.model.Hashtag) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.util.Util_Timer.class)) {
            return clazz.cast(com_zenneto_data_model_util_Util_TimerRealmProxy.createDetachedCopy((com.zenneto.data.model.util.Util_Timer) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.News.class)) {
            return clazz.cast(com_zenneto_data_model_NewsRealmProxy.createDetachedCopy((com.zenneto.data.model.News) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.instagram.User_InstagramPicture.class)) {
            return clazz.cast(com_zenneto_data_model_user_instagram_User_InstagramPictureRealmProxy.createDetachedCopy((com.zenneto.data.model.user.instagram.User_InstagramPicture) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.other.User_CrossInfos.class)) {
            return clazz.cast(com_zenneto_data_model_user_other_User_CrossInfosRealmProxy.createDetachedCopy((com.zenneto.data.model.user.other.User_CrossInfos) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.UserProfileItem.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserProfileItemRealmProxy.createDetachedCopy((com.zenneto.data.model.user.UserProfileItem) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.other.Users_List.class)) {
            return clazz.cast(com_zenneto_data_model_user_other_Users_ListRealmProxy.createDetachedCopy((com.zenneto.data.model.user.other.Users_List) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.UserSummary.class)) {
            return clazz.cast(com_zenneto_data_model_user_UserSummaryRealmProxy.createDetachedCopy((com.zenneto.data.model.user.UserSummary) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.account.AccountPromotedFeature.class)) {
            return clazz.cast(com_zenneto_data_model_user_account_AccountPromotedFeatureRealmProxy.createDetachedCopy((com.zenneto.data.model.user.account.AccountPromotedFeature) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.Autopromo.class)) {
            return clazz.cast(com_zenneto_data_model_AutopromoRealmProxy.createDetachedCopy((com.zenneto.data.model.Autopromo) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zenneto.data.model.user.other.User_Picture.class)) {
            // Last of the 26 branches; the cast of realmObject here cannot fail, since the equals
            // test above has just shown its proxy extends User_Picture.
            return clazz.cast(com_zenneto_data_model_user_other_User_PictureRealmProxy.createDetachedCopy((com.zenneto.data.model.user.other.User_Picture) realmObject, 0, maxDepth, cache));
        }
        // No checkClass call comes before this chain, so this throw is the only rejection an
        // unknown class meets in this method.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns the constant true. Nothing in this class reads the value, so its effect lies with
     * the RealmProxyMediator base class that declares the method.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
