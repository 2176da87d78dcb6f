// Stand-in for Realm Java's in-memory store: the real library's native core cannot load on a desktop JVM.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * An open handle on the store of one configuration. Every handle of a configuration shares its store,
 * whose rows are the managed model instances themselves: queries return them, and writes to them are
 * what later queries see. Copying in cascades through linked models and lists of models, each becoming
 * a row of its own class. A failed transaction is not rolled back.
 */
public class Realm implements Closeable {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    static volatile String filesDir;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final Store store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            store = STORES.computeIfAbsent(configuration.path, p -> new Store());
        }
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir().getPath();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            transaction.execute(this);
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    /**
     * Runs the transaction at once on a handle of its own, then posts onSuccess to this thread's
     * Looper, so that it runs after the caller's code, as with the real background write.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        checkOpen();
        try (Realm realm = new Realm(configuration)) {
            realm.executeTransaction(transaction);
        }
        if (onSuccess == null) return;
        Looper looper = Looper.myLooper();
        if (looper != null) new Handler(looper).post(onSuccess::onSuccess);
        else onSuccess.onSuccess();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(() -> {
            synchronized (store) {
                return (List<E>) (List<?>) new ArrayList<>(store.rows(clazz));
            }
        });
    }

    /** Stores a copy of the object (or updates the row with its primary key) and returns the stored instance. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkCopyable(object);
        synchronized (store) {
            return upsert(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        Map<Object, Object> seen = new IdentityHashMap<>();
        synchronized (store) {
            for (E object : objects) {
                checkCopyable(object);
                out.add(upsert(object, seen));
            }
        }
        return out;
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    /** A deep copy detached from the store: changes to it are not stored. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (store) {
            return detach(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        Map<Object, Object> seen = new IdentityHashMap<>();
        synchronized (store) {
            for (E object : objects) out.add(detach(object, seen));
        }
        return out;
    }

    /** A new row holding only its primary key; throws if a row already has that key. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = requiredKey(clazz);
        synchronized (store) {
            for (Object row : store.rows(clazz)) {
                if (RealmQuery.same(get(key, row), primaryKeyValue)) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            E object = newInstance(clazz);
            set(key, object, primaryKeyValue);
            ((RealmObject) object).store = store;
            store.rows(clazz).add(object);
            return object;
        }
    }

    /** Deletes every row of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (store) {
            store.delete(new ArrayList<>(store.rows(clazz)));
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    @SuppressWarnings("unchecked")
    private <E> E upsert(E source, Map<Object, Object> seen) {
        Object target = seen.get(source);
        if (target != null) return (E) target;
        if (source instanceof RealmObject && ((RealmObject) source).store == store && store.holds(source)) {
            target = source;
        } else {
            Field key = primaryKey(source.getClass());
            if (key != null) {
                Object value = get(key, source);
                for (Object row : store.rows(source.getClass())) {
                    if (RealmQuery.same(get(key, row), value)) {
                        target = row;
                        break;
                    }
                }
            }
            if (target == null) {
                target = newInstance(source.getClass());
                ((RealmObject) target).store = store;
                store.rows(source.getClass()).add(target);
            }
        }
        seen.put(source, target);
        copyFields(source, target, v -> upsert(v, seen));
        return (E) target;
    }

    @SuppressWarnings("unchecked")
    private static <E> E detach(E source, Map<Object, Object> seen) {
        Object target = seen.get(source);
        if (target != null) return (E) target;
        target = newInstance(source.getClass());
        seen.put(source, target);
        copyFields(source, target, v -> detach(v, seen));
        return (E) target;
    }

    /** Copies the stored fields; linked models and the models in lists go through copy. */
    @SuppressWarnings("unchecked")
    private static void copyFields(Object source, Object target, Function<Object, Object> copy) {
        for (Field f : fields(source.getClass())) {
            Object v = get(f, source);
            if (RealmList.class.isAssignableFrom(f.getType())) {
                List<Object> items = new ArrayList<>();
                if (v != null) for (Object e : (List<Object>) v) items.add(e instanceof RealmModel ? copy.apply(e) : e);
                RealmList<Object> list = (RealmList<Object>) get(f, target);
                if (list == null) set(f, target, list = new RealmList<>());
                list.clear();
                list.addAll(items);
            } else {
                set(f, target, v instanceof RealmModel ? copy.apply(v) : v);
            }
        }
    }

    /** Deletes the managed elements from their store. */
    static void deleteAll(List<?> objects) {
        for (Object o : objects) {
            if (o instanceof RealmObject && ((RealmObject) o).store != null) {
                ((RealmObject) o).store.delete(objects);
                return;
            }
        }
    }

    /** The @PrimaryKey field, or null. */
    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    /** The @PrimaryKey field, which copyToRealmOrUpdate and createObject need. */
    private static Field requiredKey(Class<?> clazz) {
        Field key = primaryKey(clazz);
        if (key == null) throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.getName());
        return key;
    }

    private static void checkCopyable(Object object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        requiredKey(object.getClass());
    }

    /** The stored fields of a model: its own and its superclasses' up to RealmObject, without static, transient and @Ignore fields. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    out.add(f);
                }
            }
            return out;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments", e);
        }
    }

    /** The rows of one configuration, by class. */
    static final class Store {
        private final Map<Class<?>, List<Object>> rows = new HashMap<>();

        synchronized List<Object> rows(Class<?> clazz) {
            return rows.computeIfAbsent(clazz, c -> new ArrayList<>());
        }

        synchronized boolean holds(Object object) {
            for (Object row : rows(object.getClass())) if (row == object) return true;
            return false;
        }

        /** Removes the rows, then every link to them: link fields become null, lists drop them. */
        @SuppressWarnings("unchecked")
        synchronized void delete(Collection<?> objects) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(objects);
            for (List<Object> list : rows.values()) list.removeIf(gone::contains);
            for (List<Object> list : rows.values()) {
                for (Object row : list) {
                    for (Field f : fields(row.getClass())) {
                        Object v = get(f, row);
                        if (v instanceof RealmList) ((RealmList<Object>) v).removeIf(gone::contains);
                        else if (v instanceof RealmModel && gone.contains(v)) set(f, row, null);
                    }
                }
            }
        }
    }
}
